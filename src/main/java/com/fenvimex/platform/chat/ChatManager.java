/*
 * Keeps one ChatServer per server URL behind a lazily created process-wide instance.
 * getServerWithLowestCount reads a JSON server list, picks the entry with the smallest count, and
 * hands its URL plus the list's shared token to getServer. getServer reuses the cached server for
 * a known URL or creates and caches a new one.
 */
package com.fenvimex.platform.chat;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.chat.model.ChatServer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatManager {
	private static ChatManager         					s_cInstance   				= null;
	private HashMap<String, ChatServer>					m_pMapChatServer			= null;
	public static final String							LOG_TAG						= "WebSocket";

	private ChatManager() {
		m_pMapChatServer	= new HashMap<String, ChatServer>();
	}

	public static ChatManager							GetInstance() {
		if( s_cInstance == null)
			s_cInstance = new ChatManager();
		return s_cInstance;
	}
	
	public ChatServer									getServer(String szURL, String szToken) {
		ChatServer pServer =  m_pMapChatServer.get(szURL);
		// The token only matters on this first creation; later calls with the same URL return the
		// cached server whatever token they pass.
		if (pServer == null) {
			pServer = new ChatServer(szURL, szToken);
			m_pMapChatServer.put(szURL, pServer);
		}
		return pServer;
	}
		
	public ChatServer									getServerWithLowestCount(JSONObject jsonServerList) {
		JSONArray pServers;
		String szServerURL, szToken;
		ChatServer pServer = null;
		szServerURL = null;
		szToken = null;
		try {
			pServers = jsonServerList.getJSONArray("server");
			if (pServers != null) {
				int iSize = pServers.length();
				JSONObject jsonServer = null;
				JSONObject jsonTmp;
				for (int i = 0; i < iSize; ++i) { 
					jsonTmp = pServers.getJSONObject(i);
					// Strict less-than keeps the earliest of equal counts: counts 5, 2, 2 select
					// index 1.
					if (jsonServer != null) {
						if (jsonTmp.getInt("count") < jsonServer.getInt("count")) {
							jsonServer = jsonTmp;
						}
					} else {
						jsonServer = jsonTmp;
					}
				}
				
				// An empty array returns null without creating a server.
				if (jsonServer == null) {
					NullPointerException npe = new NullPointerException("Unable to get server url!");
					JLogger.d(LOG_TAG,"ChatManager > getServerWithLowestCount error",npe);
					return pServer;
				}

				szServerURL = jsonServer.getString("server");
				szToken = jsonServerList.getString("token");
				
				
			}
		} catch (Exception ex) {
			JLogger.d(LOG_TAG,"ChatManager > getServerWithLowestCount: exception!",ex);
		}
		JLogger.d(LOG_TAG,"ChatManager > getServerWithLowestCount SERVER: "+szServerURL);
		JLogger.d(LOG_TAG,"ChatManager > getServerWithLowestCount TOKEN: "+szToken);
		// If parsing threw, the URL and token are still null here and are passed on as they stand.
		pServer = getServer(szServerURL, szToken);
		
		
		return pServer;
	}
}
