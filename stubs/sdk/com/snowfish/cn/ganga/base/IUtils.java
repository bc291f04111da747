/* Stand-in for the channel SDK's utilities (see SFOnlineHelper): reads the app's manifest meta-data. */
package com.snowfish.cn.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;

public class IUtils {
	public static int getMetaDataInt(Context context, String key) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt(key);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
