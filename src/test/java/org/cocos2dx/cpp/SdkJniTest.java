package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
	static File folder;
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		folder = Files.createTempDirectory("pkg").toFile();
		server = GameServer.start(folder);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@After
	public void reset() {
		SdkJni.uninit();
		SdkJni.logoutSuccess();
		SFOnlineHelper.paid = false;
	}

	/** Waits for a log of the tag that starts with the text, and returns it (null after 5 s). */
	static String waitLog(String tag, String start) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (String log : logs(tag)) {
				if (log.startsWith(start)) {
					return log;
				}
			}
			Thread.sleep(50);
		}
		return null;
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
		assertEquals(List.of("didInit"), logs("CPP"));
	}

	@Test
	public void lifecycleReachesSdk() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(List.of("onCreate", "setLoginListener", "onResume", "onPause", "onStop", "onRestart",
				"onResume", "onPause", "onStop", "onDestroy"), logs("SFOnline"));
		assertFalse(SdkJni.isInit());
	}

	@Test
	public void channelFromManifest() {
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals(80, SdkJni.getCustomChannel());
	}

	@Test
	public void exitAsksBeforeKill() {
		Robolectric.buildActivity(AppActivity.class).setup();
		SdkJni.exit();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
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
		Files.write(new File(folder, "2.0.apk").toPath(), "package".getBytes());
		SdkJni.update("http://login.game.example/2.0.apk", "2.0");
		assertNotNull(waitLog("SHOW", "install"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		File file = new File(intent.getData().getPath());
		assertEquals("2.0.apk", file.getName());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("package", new String(Files.readAllBytes(file.toPath())));

		SdkJni.update("http://127.0.0.1:1/2.1.apk", "2.1");
		assertNotNull(waitLog("SHOW", "download fail"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
