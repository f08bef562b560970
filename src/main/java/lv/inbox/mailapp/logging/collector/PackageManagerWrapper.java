/*
 * Wraps the context's PackageManager for crash reporting so that these lookups never throw. A
 * missing PackageManager or a RuntimeException makes hasPermission return false and getPackageInfo
 * return null. A missing package is logged at verbose level before null is returned.
 */
package lv.inbox.mailapp.logging.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class PackageManagerWrapper {
	private static final String TAG = PackageManager.class.getName();
	private final Context context;

	public PackageManagerWrapper(Context context) {
		this.context = context;
	}

	public boolean hasPermission(final String permission) {
		final PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
			} catch (RuntimeException e) {
				// don't want to fail because of this
			}
		}

		return false;
	}

	public PackageInfo getPackageInfo() {
		final PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				// Flags 0 request only the basic package record, which still includes versionCode
				// and versionName.
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
						0);
				return pi;
			} catch (PackageManager.NameNotFoundException e) {
				Log.v(TAG, "Failed to find PackageInfo for current App : "
						+ context.getPackageName());
			} catch (RuntimeException e) {
				// don't want to fail because of this
			}
		}

		return null;
	}
}
