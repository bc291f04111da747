/*
 * Stand-in for the channel SDK (sign-in, billing, role data), which no registry serves: it logs each
 * call under the tag "SFOnline" and answers as the SDK would, with one local user and no billing.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
	private static final String TAG = "SFOnline";
	/** 计费替身默认未支付，只有测试可改为已支付 */
	public static boolean paid = false;
	private static SFOnlineLoginListener loginListener = null;

	public static void onCreate(Activity activity, final SFOnlineInitListener listener) {
		Log.v(TAG, "onCreate");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResponse("success", "");
			}
		});
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		Log.v(TAG, "setLoginListener");
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		Log.v(TAG, "login " + customParams);
		loginListener.onLoginSuccess(new SFOnlineUser("local", "10001", UUID.randomUUID().toString()), customParams);
	}

	public static void logout(Activity activity, Object customParams) {
		Log.v(TAG, "logout " + customParams);
		loginListener.onLogout(customParams);
	}

	public static void pay(Activity activity, int unitPrice, String itemName, int count, String cpOrderId,
			String callBackUrl, SFOnlinePayResultListener listener) {
		Log.v(TAG, "pay " + unitPrice + " " + itemName + " " + count + " " + cpOrderId + " " + callBackUrl);
		if (paid) {
			listener.onSuccess(cpOrderId);
		} else {
			listener.onFailed(cpOrderId);
		}
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		Log.v(TAG, "exit");
		listener.onNoExiterProvide();
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		Log.v(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Activity activity, String key, String value) {
		Log.v(TAG, "setData " + key + " " + value);
	}

	public static void onStop(Activity activity) {
		Log.v(TAG, "onStop");
	}

	public static void onPause(Activity activity) {
		Log.v(TAG, "onPause");
	}

	public static void onRestart(Activity activity) {
		Log.v(TAG, "onRestart");
	}

	public static void onResume(Activity activity) {
		Log.v(TAG, "onResume");
	}

	public static void onDestroy(Activity activity) {
		Log.v(TAG, "onDestroy");
	}
}
