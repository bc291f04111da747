/*
 * Stand-in for the game's C++ side (cocos2d-x engine and game), which is not rebuilt here: a Robolectric
 * shadow of SdkJni that receives its native callbacks and logs them under the tag "CPP".
 */
package org.cocos2dx.cpp;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SdkJni.class)
public class ShadowSdkJni {
	@Implementation
	protected static void didInit() {
		Log.v("CPP", "didInit");
	}

	@Implementation
	protected static void didLogin(String uid, String token) {
		Log.v("CPP", "didLogin " + uid + " " + token);
	}

	@Implementation
	protected static void didLogout() {
		Log.v("CPP", "didLogout");
	}

	@Implementation
	protected static void didPay(int code) {
		Log.v("CPP", "didPay " + code);
	}
}
