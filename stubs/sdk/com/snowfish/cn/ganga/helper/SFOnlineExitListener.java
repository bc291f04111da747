/* Stand-in for the channel SDK's exit listener (see SFOnlineHelper). */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onNoExiterProvide();

	void onSDKExit(boolean exit);
}
