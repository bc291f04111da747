/*
 * Checks SdkJni with Robolectric hosting AppActivity, and reads results from two log tags: "CPP"
 * for callbacks into the game and "SFOnline" for calls into the SDK. One GameServer serves the
 * whole class from a temporary folder. After each test the SDK is uninitialised, the user is
 * logged out and the paid flag is cleared, so no test leaks state into the next one. Results that
 * arrive on other threads are polled with waitLogs.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SdkJniTest {
	/**
	 * The folder the server reads update packages from; tests write .apk files into it before
	 * asking for them.
	 */
	static File folder;

	@BeforeClass
	public static void startServer() throws Exception {
		folder = Files.createTempDirectory("pkg").toFile();
		GameServer.start(folder);
	}

	@AfterClass
	public static void stopServer() {
		GameServer.stop();
	}

	@After
	public void reset() {
		SdkJni.uninit();
		SdkJni.logoutSuccess();
		SFOnlineHelper.paid = false;
	}

	/** Waits up to 5 s for count logs of the tag that start with the text. */
	static boolean waitLogs(String tag, String start, int count) throws InterruptedException {
		// 100 rounds of 50 ms give the 5 s limit; the log is read again each round because another
		// thread may still be adding to it.
		for (int i = 0; i < 100; i++) {
			int found = 0;
			for (String log : logs(tag)) {
				// Prefix matching counts "didLogin 10001 <token>" as didLogin, and the count is
				// cumulative over the test, so a second login needs count 2.
				if (log.startsWith(start)) {
					found++;
				}
			}
			if (found >= count) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	static List<String> logs(String tag) {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			logs.add(item.msg);
		}
		return logs;
	}

	@Test
	public void startInitsSdkAndGame() {
		Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(SdkJni.isInit());
		// After setup() the init answer that onCreate posted has already run, so didInit is the
		// only game callback.
		assertEquals(List.of("didInit"), logs("CPP"));
	}

	@Test
	public void lifecycleReachesSdk() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		controller.pause().stop().restart().resume().pause().stop().destroy();
		// onCreate and setLoginListener both come from creation; each later lifecycle step appears
		// exactly once, in the order it was driven.
		assertEquals(List.of("onCreate", "setLoginListener", "onResume", "onPause", "onStop", "onRestart",
				"onResume", "onPause", "onStop", "onDestroy"), logs("SFOnline"));
		assertFalse(SdkJni.isInit());
	}

	@Test
	public void channelFromManifest() {
		Robolectric.buildActivity(AppActivity.class).setup();
		// The channel number is expected to come from the meta-data of the manifest used in tests.
		assertEquals(80, SdkJni.getCustomChannel());
	}

	@Test
	public void exitAsksBeforeKill() {
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkJni.exit();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancel first: the dialog must close and the process must survive; only the second exit,
		// confirmed with OK, is expected to kill it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		SdkJni.exit();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Written after the activity starts; the server reads the file on each request, so this is
		// enough for the next call to download it.
		Files.write(new File(folder, "2.0.apk").toPath(), "package".getBytes());
		SdkJni.update("http://login.game.example/2.0.apk", "2.0");
		assertTrue(waitLogs("SHOW", "install", 1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		File file = new File(intent.getData().getPath());
		assertEquals("2.0.apk", file.getName());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The content "package" proves the bytes came through the server and were written to the
		// cached file.
		assertEquals("package", new String(Files.readAllBytes(file.toPath())));

		// Nothing listens on port 1 on localhost, so the connection fails, "download fail" is
		// logged and no second activity is started.
		SdkJni.update("http://127.0.0.1:1/2.1.apk", "2.1");
		assertTrue(waitLogs("SHOW", "download fail", 1));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loginChecksWithServerThenLogout() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkJni.login();
		assertTrue(waitLogs("CPP", "didLogin", 1));
		// Index 1, since didInit is index 0; the uid is the SDK's user 10001, and \S+ accepts the
		// random token.
		assertTrue(logs("CPP").get(1).matches("didLogin 10001 \\S+"));
		assertTrue(SdkJni.isLogin());
		SdkJni.logout();
		assertEquals("didLogout", logs("CPP").get(2));
		assertFalse(SdkJni.isLogin());
	}

	@Test
	public void loginBranches() throws Exception {
		// Only create(), so the posted init answer has not run yet: isInit is false when login is
		// called, and the login still ends in didLogin once the main looper is idled.
		Robolectric.buildActivity(AppActivity.class).create();
		SdkJni.login();
		assertFalse(SdkJni.isInit());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(waitLogs("CPP", "didLogin", 1));

		// A success for user 20002 is expected to be turned into a logout: didLogout becomes the
		// third CPP log.
		SdkJni.loginSuccess(new SFOnlineUser("local", "20002", "token"), null);
		assertEquals("didLogout", logs("CPP").get(2));
		assertFalse(SdkJni.isLogin());

		// A login error is expected to lead to a second didLogin.
		SdkJni.loginError("network");
		assertTrue(waitLogs("CPP", "didLogin", 2));

		SdkJni.loginSuccess(new SFOnlineUser("local", "10001", ""), null);
		assertTrue(waitLogs("CPP", "didLogout", 2));
		// An empty token is expected to end in a logout, which makes five CPP logs: didInit,
		// didLogin, didLogout, didLogin, didLogout.
		assertEquals(5, logs("CPP").size());
		assertFalse(SdkJni.isLogin());

		// With the server down the login check cannot be answered, and a logout is expected; the
		// server is shared by the class, so finally starts it again for later tests.
		GameServer.stop();
		try {
			SdkJni.login();
			assertTrue(waitLogs("CPP", "didLogout", 3));
			assertFalse(SdkJni.isLogin());
		} finally {
			GameServer.start(folder);
		}
	}

	@Test
	public void payReportsResult() {
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkJni.setPayment(new String[] { "order1", "宝石", "6" });
		SdkJni.pay();
		// The first pay runs with paid false and gives didPay 1; after this line the second gives
		// didPay 0.
		SFOnlineHelper.paid = true;
		SdkJni.pay();
		// Index 3 follows onCreate, setLoginListener and onResume; the price "6" is expected to
		// reach the SDK as 600, with count 1.
		assertEquals("pay 600 宝石 1 order1 http://login.game.example/game/notify_yijie.php", logs("SFOnline").get(3));
		assertEquals(List.of("didInit", "didPay 1", "didPay 0"), logs("CPP"));
	}

	@Test
	public void roleDataReachesSdk() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		// No role has been set yet, so this call is expected to log nothing, and seven logs add up
		// as follows: three from startup, two from submitRole(1) (setRoleData and enterServer),
		// one each for createrole and levelup.
		SdkJni.submitRole(1);
		SdkJni.setRole(new String[] { "", "勇者", "10", "1", "一区", "100", "", "2", "1700000000", "r123" });
		SdkJni.submitRole(1);
		SdkJni.submitRole(2);
		SdkJni.submitRole(3);
		List<String> logs = logs("SFOnline");
		assertEquals(7, logs.size());
		assertEquals("setRoleData 123 勇者 10 1 一区", logs.get(3));
		JSONObject json = new JSONObject(logs.get(4).substring("setData enterServer ".length()));
		// The role gives an empty party name, which is expected to be reported as 无帮派.
		assertEquals("无帮派", json.getString("partyName"));
		assertEquals("100", json.getString("balance"));
		assertTrue(logs.get(5).startsWith("setData createrole {"));
		assertTrue(logs.get(6).startsWith("setData levelup {"));
	}
}
