// Stand-in for the Android Support Library (android.support.v4.view.ViewCompat).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

	public static void setFitsSystemWindows(View view, boolean fit) {
		view.setFitsSystemWindows(fit);
	}
}
