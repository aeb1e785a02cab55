// Stand-in for the Android Support Library (android.support.v4.app.ActivityCompat):
// hands on to the platform's runtime-permission API (API 23+).
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Below API 23 this does nothing, unlike the support library, which then hands results to
		// the activity's callback.
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(permissions, requestCode);
		}
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
	}
}
