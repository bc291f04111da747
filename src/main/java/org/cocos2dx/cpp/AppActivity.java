/*
 * Hosts the game on Android and passes each lifecycle and system callback on to SdkJni, always
 * after the Activity's own handling has run. The Activity created last is kept in a static field
 * so that the static downloadPkg can reach a Context. downloadPkg fetches an update package on a
 * background thread into the external cache, then asks the system to open it as an installable
 * package.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AppActivity extends Activity {
	/**
	 * Only onCreate assigns this, and nothing clears it, so downloadPkg works only after an
	 * activity has been created, and then it uses the latest one.
	 */
	private static AppActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before SdkJni.init, so anything init leads to can already find the activity.
		instance = this;
		SdkJni.init(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkJni.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkJni.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkJni.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SdkJni.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SdkJni.uninit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkJni.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkJni.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SdkJni.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SdkJni.onBackPressed();
	}

	/**
	 * 后台下载更新包，下载完成后交给系统安装
	 */
	public static void downloadPkg(final String url, final String versionName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The name comes from versionName, so "2.0" gives 2.0.apk in the external cache
				// dir; FileOutputStream truncates an existing file of that name.
				File file = new File(instance.getExternalCacheDir(), versionName + ".apk");
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int length;
					// Copies in 8 KiB chunks until read returns -1 at the end of the stream.
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
				} catch (IOException e) {
					// Returning here skips the Intent, so a failed download never starts the
					// installer; only this log line reports it.
					SdkJni.LogV("download fail: " + e);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// A file URI with the APK MIME type, so the system routes the file to its package
				// installer.
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				instance.startActivity(intent);
				SdkJni.LogV("install " + file);
			}
		}).start();
	}
}
