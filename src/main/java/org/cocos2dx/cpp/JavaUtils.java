/*
 * Offers a lazily created singleton that asks the player, on the UI thread, to confirm leaving the
 * game, and on confirm kills the current process.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

public class JavaUtils {
	public enum KILL_TYPE {
		KILL_BY_PID
	}

	private static JavaUtils instance = null;

	public static JavaUtils getInstance() {
		if (instance == null) {
			instance = new JavaUtils();
		}
		return instance;
	}

	/**
	 * 询问是否退出游戏，确定则结束进程
	 */
	public void showGameOverPrompt(final Activity activity) {
		// Dialogs must be built on the UI thread, so the prompt is posted there and the method can
		// be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Cancel button has a null listener, so it only dismisses the dialog and the
				// process keeps running.
				new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								killGame(KILL_TYPE.KILL_BY_PID);
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	public void killGame(KILL_TYPE type) {
		if (type == KILL_TYPE.KILL_BY_PID) {
			// Killing its own pid ends the app at once, without running onDestroy.
			Process.killProcess(Process.myPid());
		}
	}
}
