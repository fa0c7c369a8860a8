/*
 * Stand-in for the platform's chat server: a WebSocket server on 127.0.0.1 (its host name is in
 * stubs/hosts) that keeps rooms, their history and who is in them, and relays messages.
 * Each frame is one JSON object, {"event": name, "data": value}:
 *   client "online"      data: the token from the platform's chat server list, {"fenvimexId", "appId"}
 *   server "presences"   data: {"rooms":[{"roomId": id}, ...]}, the rooms this server keeps
 *   client "getHistory"  data: {"count", "offset", "roomId"}; the client joins the room
 *   server "history"     data: [error, [messages, newest first]]; error 0, or 404 for an unknown room
 *   client "sendMessage" data: {"cid", "roomId", "fenvimexId", "message"}
 *   server "ackSendMessage" data: the message with "errorCode" (0, 401 before "online", 404 unknown room)
 *   server "message"     data: a message sent by another client in the room
 */
package stubserver;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatStandIn extends WebSocketServer {
	private final String host;
	private final Map<String, List<JSONObject>> history = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, Set<WebSocket>> members = new ConcurrentHashMap<String, Set<WebSocket>>();
	private final Map<WebSocket, JSONObject> online = new ConcurrentHashMap<WebSocket, JSONObject>();
	private final CountDownLatch started = new CountDownLatch(1);

	public ChatStandIn(String host, String... rooms) throws InterruptedException {
		super(new InetSocketAddress("127.0.0.1", 0));
		this.host = host;
		for (String room : rooms) {
			history.put(room, Collections.synchronizedList(new ArrayList<JSONObject>()));
			members.put(room, ConcurrentHashMap.newKeySet());
		}
		setReuseAddr(true);
		start();
		started.await();
	}

	public String getUrl() {
		return "ws://" + host + ":" + getPort() + "/";
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		online.remove(conn);
		for (Set<WebSocket> room : members.values())
			room.remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		try {
			receive(conn, text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void receive(WebSocket conn, String text) throws Exception {
		JSONObject frame = new JSONObject(text);
		String event = frame.getString("event");
		if (event.equals("online")) {
			online.put(conn, frame.getJSONObject("data"));
			JSONArray rooms = new JSONArray();
			for (String room : history.keySet())
				rooms.put(new JSONObject().put("roomId", room));
			send(conn, "presences", new JSONObject().put("rooms", rooms));
		} else if (event.equals("getHistory")) {
			JSONObject data = frame.getJSONObject("data");
			String room = data.optString("roomId");
			List<JSONObject> messages = history.get(room);
			JSONArray list = new JSONArray();
			if (messages != null) {
				members.get(room).add(conn);
				synchronized (messages) {
					int offset = data.optInt("offset");
					for (int i = messages.size() - 1 - offset, n = 0; i >= 0 && n < data.optInt("count"); i--, n++)
						list.put(messages.get(i));
				}
			}
			send(conn, "history", new JSONArray().put(messages == null ? 404 : 0).put(list));
		} else if (event.equals("sendMessage")) {
			JSONObject message = frame.getJSONObject("data");
			String room = message.optString("roomId");
			List<JSONObject> messages = history.get(room);
			message.put("time", System.currentTimeMillis());
			int error = !online.containsKey(conn) ? 401 : messages == null ? 404 : 0;
			if (error == 0) {
				messages.add(new JSONObject(message.toString()));
				for (WebSocket other : members.get(room))
					if (other != conn)
						send(other, "message", message);
			}
			send(conn, "ackSendMessage", message.put("errorCode", error));
		}
	}

	private static void send(WebSocket conn, String event, Object data) throws Exception {
		conn.send(new JSONObject().put("event", event).put("data", data).toString());
	}
}
