/*
 * Connects the native game layer to a channel SDK through static state only. init registers the
 * SDK's init and login listeners, and their callbacks set the _isInit, _isLogin and _userid flags
 * before reporting to native code through didInit, didLogin, didLogout and didPay. A login asked
 * for before init succeeds is held in _loginAfterInit and started again from initSuccess. A
 * channel login is checked against the game server on a background thread, and only a reply whose
 * state is "0" reaches didLogin; any other outcome logs the user out. pay reads the fields stored
 * by setPayment and submitRole reads the JSON built by setRole, so each setter must run before its
 * matching call.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkJni {
	/**
	 * Set by init and used by every SDK call and every runOnUiThread hop, so init must run before
	 * any other method here.
	 */
	private static Activity activity = null; 
	private static final String TAG = "SHOW";
	/**
	 * Ten slots filled by setPayment; doPay reads slot 0 as the order id, slot 1 as the product
	 * name and slot 2 as a whole-unit price.
	 */
	private static String[] payment = new String[] { "", "", "", "", "", "",
			"", "", "", "" };
	public static final String CP_LOGIN_CHECK_URL = "https://login.game.example/game/api.php?m=pay&a=uc_login";

	/** 初始化完成后是否需要自动登陆 */
	private static boolean _loginAfterInit = false;
	/** 是否初始化成功 */
	private static boolean _isInit = false;
	/** 是否登陆成功 */
	private static boolean _isLogin = false;
	/** 是否显示日志 */
	private static boolean _islogshow = true;
	/** 用户id */
	private static String _userid = null;
	/** 提交的用户信息 */
	private static JSONObject _senddata = null;

	/**
	 * Clears any pending deferred login, then starts the SDK. Result strings other than "success"
	 * or "fail" are ignored, so neither initSuccess nor initError runs for them.
	 */
	static void init(Activity activity){
		SdkJni.activity = activity;
		SdkJni._loginAfterInit = false;
		SdkJni.LogV("init go.................");
		SFOnlineHelper.onCreate(activity, new SFOnlineInitListener() {

			@Override
			public void onResponse(String result, String message) {
				if (result.equalsIgnoreCase("success")) {
					SdkJni.initSuccess();
				} else if (result.equalsIgnoreCase("fail")) {
					SdkJni.initError(message);
				}
			}
		});
		SFOnlineHelper.setLoginListener(activity, new SFOnlineLoginListener() {
			@Override
			public void onLoginFailed(String reason, Object customParams) {
				SdkJni.loginError(reason);
			}
			@Override
			public void onLoginSuccess(SFOnlineUser user, Object customParams) {
				SdkJni.loginSuccess(user, customParams);
			}
			@Override
			public void onLogout(Object customParams) {
				SdkJni.logoutSuccess();
			}
		});
	}

	/**
	 * Clearing the flag makes later doLogin calls wait for a new init instead of calling the SDK.
	 */
	static void uninit() {
		if (isInit()) {
			_isInit = false;
		}
		SFOnlineHelper.onDestroy(SdkJni.activity);
	}

	/**
	 * 下载更新包
	 */
	public static void update(final String url, final String versionName) {
		AppActivity.downloadPkg(url, versionName);
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	/**
	 * The lifecycle hooks forward to the SDK with the activity stored by init, not with one passed
	 * in.
	 */
	static void onStop() {
		SFOnlineHelper.onStop(activity);
	}

	static void onConfigurationChanged(Configuration configuration) {}

	static void onNewIntent(Intent intent) {}

	static void onPause() {
		SFOnlineHelper.onPause(activity);
	}

	static void onRestart() {
		SFOnlineHelper.onRestart(activity);
	}

	static void onResume() {
		SFOnlineHelper.onResume(activity);
	}

	static void onBackPressed() {
	}

	static void exit() {
		SdkJni.exitConfirm();

	}

	/**
	 * If the SDK has no exit dialog, the game shows its own prompt. If the SDK dialog confirms,
	 * the process is killed and the session fields are cleared; a cancel changes nothing.
	 */
	public static void exitConfirm() {
		 SFOnlineHelper.exit(activity,
		 new SFOnlineExitListener() {
		
		 @Override
		 public void onNoExiterProvide() {
		 JavaUtils.getInstance().showGameOverPrompt(SdkJni.activity);
		 }
		
		 @Override
		 public void onSDKExit(boolean exit) {
		 if (exit) {
			 JavaUtils.getInstance().killGame(
			 JavaUtils.KILL_TYPE.KILL_BY_PID);
			 SdkJni._userid = null;
			 SdkJni._isLogin = false;
			 SdkJni._senddata = null;
		 }
		 }
		 });

	  
	}

	/** =================================================登陆部分================================================================= */
	public static boolean isInit() {
		return _isInit;
	}

	public static boolean isLogin() {
		return  _isLogin;
	}

	/**
	 * Only the first success clears staged role data, sets the flag and notifies native code. A
	 * repeated callback skips that step but still starts a pending login. The deferred flag is not
	 * reset here, so any later init success logs in again.
	 */
	public static void initSuccess() {
		SdkJni.LogV("init ok.................");

		if (!isInit()) {
			_senddata = null;
			_isInit = true;
			didInit();
		}
		if(SdkJni._loginAfterInit){
			SdkJni.login();
		}
	}

	public static void initError(String error) {
		SdkJni.LogV("init fail: " + error + "................");
	}

	/**
	 * Hops to the UI thread because doLogin may call into the SDK.
	 */
	public static void login() {	
		SdkJni.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LogV("login go.................");
				doLogin();
			}
		});
		
	}

	/**
	 * Before init this only records the request, which initSuccess replays. After init it asks the
	 * SDK to show its login.
	 */
	public static void doLogin(){
		if(!isInit()){
			SdkJni.LogV("未初始化，等待初始化 .................");
			if(false == SdkJni._loginAfterInit){
				SdkJni._loginAfterInit = true;
			}
		}else{
			SdkJni.LogV("doLogin.................");
			SFOnlineHelper.login(SdkJni.activity, "Login");
		}
	}
	
	/**
	 * Accepts the user when no uid is recorded or the uid matches. Example: _userid "A" and a new
	 * login "B" trigger an SDK logout and clear _userid, so the next login is accepted whatever
	 * its uid.
	 */
	public static void loginSuccess(SFOnlineUser user, Object object) {

		
		SdkJni.LogV("login ok: /n --->>>uid= " + user.getChannelUserId()
				+ " /n --->>>token=***...");
		if (null == _userid || _userid.equals(user.getChannelUserId())) {
			_isLogin = true;
			_userid = user.getChannelUserId();
			loginCheck(user);
		} else {
			// 渠道曾经登陆成功过，而此次登陆的用户id和之前的用户id发生变化
			// 则自行注销渠道的登陆
			logout();
			_userid = null;
		}
	}

	public void logoutError(String msg, String content) {}

	/**
	 * Calls doLogin directly on the callback thread, so login is retried after every failure with
	 * no limit or delay.
	 */
	public static void loginError(String error) {
		SdkJni.LogV("login fail: " + error + "--->>> dologin .................");
		_userid = null;
		SdkJni.doLogin();
	}

	/**
	 * Runs the network check off the calling thread. A null response, a body that is not JSON, or
	 * any state other than "0" leads to an SDK logout, whose callback clears the session and
	 * notifies native code.
	 */
	public static void loginCheck(final SFOnlineUser user) {

		// 联网验证登陆
		Log.d("TAG", "LoginCheck user:" + user.toString());

		new Thread(new Runnable() {

			@Override
			public void run() {

				String loginurl = CP_LOGIN_CHECK_URL
						+ createLoginURL(user);
				Log.e("TAG", "url :" + CP_LOGIN_CHECK_URL);
				String result = executeHttpGet(loginurl);
				Log.e("TAG", "result->" + result);
				if (result == null) {
					// 请求失败，验证登陆不成功
					SdkJni.logout();
					return;
				}
				try {
					JSONObject js = new JSONObject(result);
					SdkJni.LogV("--->>>JSONObject:" + js.toString());
					// optString turns a numeric state into text, so both 0 and "0" count as
					// success.
					if ("0".equals(js.optString("state"))) {
						_userid = user.getChannelUserId();
						SdkJni.didLogin(user.getChannelUserId(), user.getToken());
					} else {
						SdkJni.logout();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 验证登陆不成功
					SdkJni.logout();
				}

			}
		}).start();

	}

	/**
	 * Returns the body with line breaks removed, because readLine drops terminators and the lines
	 * are joined directly. Any exception returns null, including the IOException getInputStream
	 * throws for HTTP error codes. Only a 5-second read timeout is set; connecting uses the
	 * default.
	 */
	public static String executeHttpGet(String urlString) {

		String result = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setReadTimeout(5000);
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader reader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}
	public static void logout() {
		SFOnlineHelper.logout(activity, "LoginOut");
	}

	/**
	 * Native code hears of the logout only while initialized; the session fields are cleared
	 * either way.
	 */
	public static void logoutSuccess() {
		SdkJni.LogV("logout ok.....................");
		_userid = null;
		_isLogin = false;
		_senddata = null;
		if ( SdkJni.isInit() ) {
			 didLogout();
		}
		
	}
	/******************************************************支付*************************************************/
	public static void pay(){
		SdkJni.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkJni.doPay();
			}
		});
	}
	
	/**
	 * The price is turned from whole units into cents, so "6" becomes 600. A non-numeric slot 2
	 * makes parseInt throw. Failure is reported to native code as code 1 and success as 0, while
	 * order-number callbacks are only logged.
	 */
	public static void doPay() {
		String prodName = payment[1];
		int unitPrice = Integer.parseInt(payment[2]) * 100;
		SdkJni.LogV("unitPrice。。。 = " + unitPrice);
		
		
		int count = 1;
		String cpOrderID = payment[0];
		String callBackUrl = "http://login.game.example/game/notify_yijie.php";
		
		SdkJni.LogV("unitPrice=" + unitPrice + " \n payment[1]=" + prodName +
				" \n count=" + count + " \n payment[0]=" + cpOrderID + " \n callBackUrl=" + callBackUrl);
		SFOnlineHelper.pay(SdkJni.activity,  unitPrice, prodName, count, cpOrderID, callBackUrl, new SFOnlinePayResultListener() {

			@Override
			public void onFailed(String remain) {
				SdkJni.LogV("onFailed remain: " + remain );
				SdkJni.paymentError(1);
			}

			@Override
			public void onOderNo(String orderNo) {
				SdkJni.LogV("onOderNo remain: " + orderNo );
			}

			@Override
			public void onSuccess(String remain) {
				SdkJni.LogV("onSuccess remain: " + remain );
				SdkJni.paymentSuccess();
			}
			
		});
		
	}

	/**
	 * Copies min(info.length, 10) entries. Extra entries are dropped, and a shorter array leaves
	 * the earlier values in the remaining slots.
	 */
	public static void setPayment(final String[] info) {
		SdkJni.LogV("----------------商品内容---------------");
		for (int i = 0; i < info.length && i < payment.length; i++) {
			payment[i] = info[i];
			SdkJni.LogV("payment[" + i + "] = " + payment[i] + " ......");
		}
	}

	public static void paymentSuccess() {
		SdkJni.LogV("pay ok--------------------");
		didPay(0);
	}

	public static void paymentError(int code) {
		SdkJni.LogV("pay fail code = " + code + "------------------");
		didPay(code);
	}

	/*** ***************************************************各种回调************************************************** */
	private static native void didInit();

	private static native void didLogin(String uid, String token);

	private static native void didLogout();

	private static native void didPay(int code);

	/**************************************************提交用户信息*****************************************************/
	@SuppressLint("SimpleDateFormat") public static void setRole(String[] role){

		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日hh时mm分ss秒");//设置日期格式
		Calendar calendar = Calendar.getInstance();
		System.out.println(df.format(calendar.getTime()));
		// The formatted date only goes to stdout; the millisecond value is what is stored.
		Long new_time = calendar.getTimeInMillis();
		
		
		// An empty party name is replaced with a placeholder meaning no guild.
		if(role[6].equals(null) || role[6].equals("")){
			role[6] = "无帮派";
		}
		// role: [1]角色名字 [2]角色等级 [3]区服ID [4]区服名字 [5]财富 [6]帮派名称 [7]vip [8]创建角色时间 [9]带前缀的角色ID
		
		_senddata = new JSONObject();
		try {
			// Drops the first character of role[9], so "S1024" is stored as "1024".
			_senddata.put("roleId", role[9].substring(1));
			_senddata.put("roleName", role[1]);
			_senddata.put("roleLevel", role[2]);
			_senddata.put("zoneId", role[3]);
			_senddata.put("zoneName", role[4]);
			_senddata.put("balance", role[5]);
			_senddata.put("vip", role[7]);
			_senddata.put("partyName", role[6]);
			_senddata.put("roleCTime", role[8]);
			// The level-change time is the current epoch milliseconds, stored as a string.
			_senddata.put("roleLevelMTime", new_time + "");
			LogV("roleId=" + role[9].substring(1) + " \n roleName=" +  role[1] + " \n roleLevel=" + role[2] + 
					" \n zoneId=" +  role[3] + " \n zoneName=" +   role[4] + 
					" \n balance=" + role[5] + " \n partyName=" + role[6] +
					" \n vip=" + role[7] + " \n roleCTime=" + role[8] + 
					" \n roleLevelMTime=" + calendar.getTimeInMillis()
					+" \n 角色id=" + role[9]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	//提交用户信息
	public static void submitRole(final int mode) {
		SdkJni.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SdkJni.doSubmitRole(mode);
			}
		});
		
	}

	/**
	 * Mode 1 also sets the SDK's basic role fields and then sends the full JSON as "enterServer";
	 * 2 sends "createrole" and 3 sends "levelup". Any other mode sends nothing but still logs
	 * success. setRole must have run first.
	 */
	public static void doSubmitRole(int mode) {
		if(SdkJni._senddata != null){
			switch(mode) {
				case 1:
					SFOnlineHelper.setRoleData(activity, SdkJni._senddata.optString("roleId"), 
							SdkJni._senddata.optString("roleName"), SdkJni._senddata.optString("roleLevel"), 
							SdkJni._senddata.optString("zoneId"), SdkJni._senddata.optString("zoneName"));
					SFOnlineHelper.setData(activity, "enterServer", SdkJni._senddata.toString());
					break;
				case 2:
					SFOnlineHelper.setData(SdkJni.activity, "createrole", SdkJni._senddata.toString());
					break;
				case 3:
					SFOnlineHelper.setData(SdkJni.activity, "levelup", SdkJni._senddata.toString());
					break;
		    	default:
		    		break;
			}
			SdkJni.LogV("角色数据提交成功...........................");
		}else{
			SdkJni.LogV("未能获取到角色数据，提交数据失败...........................");
		}	
	}

	/***************************************** 工具 *******************************************************/
	
	/**
	 * 生成登陆后验证 URL 所需参数，包含渠道的 uid 和 token，传到游戏服务器进行验证
	 */
	private static String createLoginURL(SFOnlineUser user) {
		// Starts with "&" because it is appended to a base URL that already has a query string.
		// Each value is URI-encoded, and version is sent empty.
		String params = "";
		params += "&channel_id=80";
		// 渠道 id
		params += "&channel=" + Uri.encode(user.getChannelId());
		// 渠道对应的用户 uid
		params += "&uid=" + Uri.encode(user.getChannelUserId());
		// 登陆返回的 session
		params += "&sid=" + Uri.encode(user.getToken());
		// 游戏客户端的版本号
		params += "&version=";
		
		return params;
	}

	/**
	 * 获取渠道号
	 */
	public static int getCustomChannel() {
		
		// Reads the manifest meta-data "custom.channel" twice, once for the log and once for the
		// result.
		SdkJni.LogV("当前登录的渠道号:->" + IUtils.getMetaDataInt(SdkJni.activity, "custom.channel") + "<-............");
		return IUtils.getMetaDataInt(SdkJni.activity, "custom.channel");
	}

	/**
	 * All logging here goes through this flag, so setting _islogshow to false silences it.
	 */
	static void LogV(final String content) {
		if (_islogshow) {
			Log.v(TAG, content);
		}
	}

	
}
