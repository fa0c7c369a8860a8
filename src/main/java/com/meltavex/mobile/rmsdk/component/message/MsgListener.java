package com.meltavex.mobile.rmsdk.component.message;

/**
 * 消息监听器
 */
public interface MsgListener {
	/**
	 * 接到服务器确认更新消息时的回调
	 */
	void onMsgCountReceived(MessageCount msg);

}
