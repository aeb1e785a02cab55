/*
 * Subclass that adds nothing to NewsRadioListFragment's list and appointment actions.
 */
package com.obdemex.meila.fragment;

public class NewsFindJobListFragment extends NewsRadioListFragment {

}
