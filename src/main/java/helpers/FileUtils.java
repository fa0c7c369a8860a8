package helpers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Package look-ups shared by the platform, the promo code and the page bridge. */
public final class FileUtils {

	private FileUtils() {
	}

	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}
}
