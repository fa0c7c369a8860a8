/*
 * Builds the JSON payloads for chat requests: the online payload is the token string parsed as a
 * JSON object, and the others are built from maps. Each builder logs any exception and returns
 * null instead of throwing.
 */
package com.fenvimex.platform.chat;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.data.NBConnect;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatParamBuilder {

	public static JSONObject paramOnline(String szToken) {

		JSONObject jsonParam = null;
		
		try {
			
			jsonParam = new JSONObject(szToken);
			
		} catch (Exception ex) {
			JLogger.d(ChatManager.LOG_TAG,"ChatParamBuilder > Online: Exception!",ex);		
		}
		
		return jsonParam;
	}
	
	public static JSONObject paramSendMessage(String roomId, String message) {
		JSONObject jsonParam = null;
		
		try {
			HashMap<String, Object> pMap;
			pMap = new HashMap<String, Object>();
			
			// cid is the send time in milliseconds.
			pMap.put("cid", System.currentTimeMillis());
			pMap.put("roomId", roomId);
			// A missing or non-numeric id makes parseInt throw, so the whole payload comes back
			// null.
			pMap.put("fenvimexId", Integer.parseInt(NBConnect.getInstance().getFenvimexId()));
			pMap.put("message", message);
			
			
			
			jsonParam = new JSONObject(pMap);
			
		} catch (Exception ex) {
			JLogger.d(ChatManager.LOG_TAG,"ChatParamBuilder > SendMessage: Exception!",ex);		
		}
		
		return jsonParam;
	}
	
	public static JSONObject paramGetHistory(int count, int offset, String roomId) {
		JSONObject jsonParam = null;
		
		try {
			HashMap<String, Object> pMap;
			pMap = new HashMap<String, Object>();
			pMap.put("count", count);
			pMap.put("offset", offset);
			
			// With no room id the key is left out entirely rather than sent as null.
			if (roomId != null)
			{
				pMap.put("roomId", roomId);
			}
			
			jsonParam = new JSONObject(pMap);
			
		} catch (Exception ex) {
			JLogger.d(ChatManager.LOG_TAG,"ChatParamBuilder > GetHistory: Exception!",ex);		
		}
		
		return jsonParam;
	}	
}
