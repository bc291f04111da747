/*
 * Plays one whole session in the order the game would: start, login, role, payment, logout,
 * update, exit, against a GameServer that serves a temporary folder. It prints what happens
 * instead of asserting. Login and the update finish on other threads, so the run waits for their
 * log lines before going on.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The start: Robolectric hosts AppActivity, and this plays the C++ game's calls on SdkJni. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		File folder = Files.createTempDirectory("pkg").toFile();
		// Placing 1.1.apk in the served folder lets the update URL below resolve to a real file,
		// so the download succeeds.
		Files.write(new File(folder, "1.1.apk").toPath(), "package".getBytes());
		GameServer.start(folder);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("channel: " + SdkJni.getCustomChannel());
		SdkJni.login();
		SdkJniTest.waitLogs("CPP", "didLogin", 1);
		SdkJni.setRole(new String[] { "", "勇者", "10", "1", "一区", "100", "", "2", "1700000000", "r123" });
		SdkJni.submitRole(1);
		SdkJni.setPayment(new String[] { "order1", "宝石", "6" });
		SdkJni.pay();
		SdkJni.logout();
		SdkJni.update("http://login.game.example/1.1.apk", "1.1");
		// "install" is logged only after startActivity, so once the line appears the installer
		// Intent has been recorded.
		SdkJniTest.waitLogs("SHOW", "install", 1);
		System.out.println("installer: " + shadowOf(activity).getNextStartedActivity());
		SdkJni.exit();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog button's click is delivered through the main looper, so the kill only happens
		// once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("killed: " + ShadowProcess.wasKilled(Process.myPid()));
		// Stopping frees ports 18080 and 443 so that another test class can start its own server.
		GameServer.stop();
	}
}
