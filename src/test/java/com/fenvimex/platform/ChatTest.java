/*
 * Runs the platform chat against the stub chat server with two clients. One is the host activity,
 * set as the game's chat delegate; the other is a separate ChatServer connection acting as another
 * player. That player asks for history when it receives friend presences and queues what it hears,
 * so the test can wait on the queue. The host's reports are read through HostActivity.await, which
 * is given a text prefix.
 */
package com.fenvimex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvimex.platform.chat.listener.IChatServerListener;
import com.fenvimex.platform.chat.model.ChatMessage;
import com.fenvimex.platform.chat.model.ChatServer;
import com.fenvimex.platform.data.NBConnect;
import com.fenvimex.platform.data.NBDeviceAuth;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.OutsideServer;

@RunWith(HostRunner.class)
public class ChatTest {

	/** Another player in the room. */
	private static class Player implements IChatServerListener {
		final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();

		/**
		 * Asking for five history entries of the lobby when presences arrive produces the "joined"
		 * mark, which shows the connection reached the room.
		 */
		public void onReceiveFriendPresences(ChatServer server, JSONObject json) { server.doGetHistory(5, 0, "lobby"); }
		public void onReceiveChatMessage(ChatMessage message) { heard.add(message.getMessage()); }
		public void onAckSendMessage(boolean ack, ChatMessage message) { }
		public void onAckGetHistory(int count, ChatMessage[] msgList, JSONArray json) { heard.add("joined"); }
		public void onDisconnect(ChatServer server) { }
	}

	@Test
	public void loadsTheRoomSendsAndHearsTheServerClose() throws Exception {
		HostActivity host = HostActivity.start();
		NBConnect connect = NBConnect.getInstance();
		connect.setChatDelegate(host);

		JSONObject servers = NBDeviceAuth.GetInstance().requestChatServerList();
		Player other = new Player();
		ChatServer otherConnection = new ChatServer(servers.getJSONArray("server").getJSONObject(0).getString("server"), servers.getString("token"));
		otherConnection.registerEventListener(other);
		otherConnection.connect();
		// poll returns null after 20 seconds, which fails the check.
		assertEquals("joined", other.heard.poll(20, TimeUnit.SECONDS));

		connect.loadGameChat("nowhere");
		// An unknown room must report failure with the code 404.
		assertEquals("chat failed nowhere:404", HostActivity.await("chat"));
		connect.loadGameChat("lobby");
		assertTrue(HostActivity.await("chat").startsWith("chat loaded ["));

		connect.chatSendMessage("hello slayers");
		assertEquals("hello slayers", other.heard.poll(20, TimeUnit.SECONDS));
		// substring(5) drops the five characters of "chat ", leaving the sent message's JSON.
		JSONObject sent = new JSONObject(HostActivity.await("chat").substring(5));
		assertEquals("lobby", sent.getString("roomId"));
		assertEquals(Long.parseLong(connect.getFenvimexId()), sent.getLong("fenvimexId"));

		connect.loadGameChat("lobby");
		// substring(12) drops the twelve characters of "chat loaded ". The first history entry
		// must be the message just sent.
		JSONArray history = new JSONArray(HostActivity.await("chat loaded").substring(12));
		assertEquals("hello slayers", history.getJSONObject(0).getString("message"));

		// Closing every socket on the server's side must bring the host a disconnect report.
		for (WebSocket socket : OutsideServer.chat().getConnections())
			socket.close();
		// The history came with the loaded room only, not again as new messages.
		assertEquals("chat disconnect", HostActivity.await("chat"));
	}
}
