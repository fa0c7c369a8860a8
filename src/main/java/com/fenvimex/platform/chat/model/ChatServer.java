/*
 * Opens one WebSocket connection and relays its frames to the registered listeners. connect()
 * builds the client, and once the handshake completes, the client goes online with the token. Each
 * incoming frame passes through receive(), which parses it and calls the listener method for its
 * event. The latest room list is kept between frames so that listeners registered later get it at
 * once; it is dropped again when the connection closes.
 */
package com.fenvimex.platform.chat.model;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.chat.ChatManager;
import com.fenvimex.platform.chat.ChatParamBuilder;
import com.fenvimex.platform.chat.listener.IChatServerListener;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One connection to a chat server. Each frame is one JSON object, {"event": name, "data": value}:
 * this side sends "online" (the token), "getHistory" and "sendMessage"; the server sends
 * "presences" ({"rooms":[{"roomId":..}]}), "history" ([error, [messages, newest first]]),
 * "ackSendMessage" (the message with its "errorCode") and "message" (a message of another player).
 */
public class ChatServer {
	private final String m_szUrl;
	private final String m_szToken;
	/**
	 * A copy-on-write list lets listeners be added or removed from other threads while a socket
	 * callback is looping over them.
	 */
	private final List<IChatServerListener> m_pListeners = new CopyOnWriteArrayList<IChatServerListener>();
	private WebSocketClient m_pSocket;
	/**
	 * Written on the socket's thread and read by registerEventListener on the caller's. It is null
	 * until the first "presences" frame and again after a close.
	 */
	private volatile JSONObject m_pPresences;

	public ChatServer(String szUrl, String szToken) {
		m_szUrl = szUrl;
		m_szToken = szToken;
	}

	/** A listener registered once the room list is known hears it at once. */
	public void registerEventListener(IChatServerListener listener) {
		m_pListeners.add(listener);
		// The field is read once into a local, so a close that nulls it between the check and the
		// call cannot pass null to the listener.
		JSONObject presences = m_pPresences;
		if (presences != null)
			listener.onReceiveFriendPresences(this, presences);
	}

	public void unregisterEventListener(IChatServerListener listener) {
		m_pListeners.remove(listener);
	}

	/** Opens the connection, unless it is open already, and goes online with the token. */
	public synchronized void connect() {
		// While a socket exists and is not closed, a repeated connect() does nothing. After a
		// close, a new client replaces the old one.
		if (m_pSocket != null && !m_pSocket.isClosed())
			return;
		try {
			m_pSocket = new WebSocketClient(new URI(m_szUrl)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					// "online" goes out only after the handshake, so it is the first frame on
					// every new connection.
					ChatServer.this.send("online", ChatParamBuilder.paramOnline(m_szToken));
				}

				@Override
				public void onMessage(String szFrame) {
					receive(szFrame);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					JLogger.d(ChatManager.LOG_TAG, "ChatServer closed: " + code + " " + reason);
					// Cleared so that a listener registered after the disconnect is not handed the
					// old room list.
					m_pPresences = null;
					for (IChatServerListener listener : m_pListeners)
						listener.onDisconnect(ChatServer.this);
				}

				@Override
				public void onError(Exception ex) {
					JLogger.e(ChatManager.LOG_TAG, "ChatServer error", ex);
				}
			};
			m_pSocket.connect();
		} catch (Exception ex) {
			JLogger.e(ChatManager.LOG_TAG, "ChatServer.connect " + m_szUrl, ex);
			// A bad URL or a failure to start is reported to listeners the same way as a closed
			// connection.
			for (IChatServerListener listener : m_pListeners)
				listener.onDisconnect(this);
		}
	}

	public void doGetHistory(int count, int offset, String roomId) {
		send("getHistory", ChatParamBuilder.paramGetHistory(count, offset, roomId));
	}

	public void doSendMessage(String roomId, String msg) {
		send("sendMessage", ChatParamBuilder.paramSendMessage(roomId, msg));
	}

	private void send(String szEvent, Object data) {
		try {
			JSONObject frame = new JSONObject();
			frame.put("event", szEvent);
			frame.put("data", data);
			// Any failure here, including a call made before connect() has created a socket, is
			// logged and the frame is dropped.
			m_pSocket.send(frame.toString());
		} catch (Exception ex) {
			JLogger.e(ChatManager.LOG_TAG, "ChatServer.send " + szEvent, ex);
		}
	}

	private void receive(String szFrame) {
		try {
			JSONObject frame = new JSONObject(szFrame);
			String szEvent = frame.getString("event");
			if ("presences".equals(szEvent)) {
				m_pPresences = frame.getJSONObject("data");
				for (IChatServerListener listener : m_pListeners)
					listener.onReceiveFriendPresences(this, m_pPresences);
			} else if ("history".equals(szEvent)) {
				JSONArray data = frame.getJSONArray("data");
				// Index 0 holds the error and is not read here; the whole data array goes to
				// listeners instead. For example, data [0,[a,b]] gives onAckGetHistory(2, [a,b],
				// data).
				JSONArray messages = data.getJSONArray(1);
				ChatMessage[] list = new ChatMessage[messages.length()];
				for (int i = 0; i < list.length; i++)
					list[i] = new ChatMessage(messages.getJSONObject(i));
				for (IChatServerListener listener : m_pListeners)
					listener.onAckGetHistory(list.length, list, data);
			} else if ("ackSendMessage".equals(szEvent)) {
				ChatMessage message = new ChatMessage(frame.getJSONObject("data"));
				// The send counts as successful when "errorCode" is 0 or missing, because
				// getErrorCode defaults to 0.
				for (IChatServerListener listener : m_pListeners)
					listener.onAckSendMessage(message.getErrorCode() == 0, message);
			} else if ("message".equals(szEvent)) {
				ChatMessage message = new ChatMessage(frame.getJSONObject("data"));
				for (IChatServerListener listener : m_pListeners)
					listener.onReceiveChatMessage(message);
			}
		} catch (Exception ex) {
			// A frame that does not parse, or lacks a field its event needs, is logged and
			// skipped. Unknown event names fall through without any notice.
			JLogger.e(ChatManager.LOG_TAG, "ChatServer.receive " + szFrame, ex);
		}
	}
}
