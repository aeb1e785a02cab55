/*
 * Screen that only runs the shared base-activity setup and adds nothing of its own.
 */
package com.obdemex.meila;

import android.os.Bundle;

import com.obdemex.meila.base.BaseActivity;

public class CityListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
