package com.fenvimex.platform.chat.model;

import org.json.JSONObject;

/**
 * One chat message as the chat server sends it: {"roomId", "fenvimexId", "message", "cid", ...},
 * with "errorCode" on the answer to a sent message.
 */
public class ChatMessage {
	private final JSONObject m_pJson;

	public ChatMessage(JSONObject json) {
		m_pJson = json;
	}

	public String getJsonString() {
		return m_pJson.toString();
	}

	public String getRoomId() {
		// Missing fields give null.
		return m_pJson.optString("roomId", null);
	}

	public String getMessage() {
		return m_pJson.optString("message", null);
	}

	public int getErrorCode() {
		// 0 when absent; ChatServer reads 0 as a successful send.
		return m_pJson.optInt("errorCode", 0);
	}
}
