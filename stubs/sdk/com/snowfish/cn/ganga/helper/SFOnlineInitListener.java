/* Stand-in for the channel SDK's init listener (see SFOnlineHelper). */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
	void onResponse(String result, String message);
}
