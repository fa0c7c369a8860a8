/*
 * Callbacks a chat server makes toward its user: the presence list, incoming messages, send and
 * history acknowledgements with their parsed messages and raw JSON, and disconnection.
 */
package com.fenvimex.platform.chat.listener;

import com.fenvimex.platform.chat.model.ChatMessage;
import com.fenvimex.platform.chat.model.ChatServer;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IChatServerListener {

	public void onReceiveFriendPresences(ChatServer server, JSONObject json);
	
	public void onReceiveChatMessage(ChatMessage message);
	
	public void onAckSendMessage(boolean ack, ChatMessage message);
	
	public void onAckGetHistory(int count, ChatMessage msgList[], JSONArray json);
	
	public void onDisconnect(ChatServer server);
}
