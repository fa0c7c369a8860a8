/*
 * Follows one chat room, named by roomId, and relays chat server events to the delegate held by
 * NBConnect. When the presence list arrives it looks for the room and either asks for the latest
 * 20 messages or reports the room as missing. While the loading flag is set, the history reply is
 * delivered as one list and then the flag is cleared. Live and acknowledged messages pass through
 * onReceiveChatMessage, which drops other rooms and holds back delivery while loading.
 */
package com.fenvimex.platform.chat.listener;

import com.fenvimex.platform.JLogger;
import com.fenvimex.platform.chat.ChatManager;
import com.fenvimex.platform.chat.model.ChatMessage;
import com.fenvimex.platform.chat.model.ChatServer;
import com.fenvimex.platform.data.NBChatDelegate;
import com.fenvimex.platform.data.NBConnect;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameRoomListener implements IChatServerListener{

    private String roomId = null;
    /**
     * While true, single messages are only logged and the next history reply is handed over as the
     * loaded room.
     */
    private boolean gameChatRoomLoading = false;

    /**
     * @return the gameChatRoomLoading
     */
    public boolean getGameChatRoomLoading() {
        return gameChatRoomLoading;
    }

    /**
     * @param gameChatRoomLoading the gameChatRoomLoading to set
     */
    public void setGameChatRoomLoading(boolean gameChatRoomLoading)
    {
        this.gameChatRoomLoading = gameChatRoomLoading;
    }
    
    /**
     * @return the roomId
     */
    public String getRoomId() {
        return roomId;
    }

    /**
     * @param roomId the roomId to set
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
    
    @Override
    public void onDisconnect(ChatServer server) {
    	// socket disconnection
    	
    	NBChatDelegate delegate = NBConnect.getInstance().getChatDelegate();
    	if(delegate != null)
    		delegate.chatDelegateRoomDisconnect();
    }

	@Override
	public void onReceiveFriendPresences(ChatServer server, JSONObject json) {
        // Stays false if the rooms array is missing or a lookup throws before the match, so those
        // cases also report the room as not found.
        boolean foundRoom = false;
        NBChatDelegate delegate = NBConnect.getInstance().getChatDelegate();
		try {
			JSONArray rooms = json.getJSONArray("rooms");
            for (int i=0; i<rooms.length(); i++)
            {
                String id = rooms.getJSONObject(i).getString("roomId");
                if (id.equals(roomId))
                {
                    foundRoom = true;
                    
                    // get recent chat history
                    server.doGetHistory(20, 0, roomId);
                    
                    break;
                }
            }
		} catch (Exception ex) {
			JLogger.d(ChatManager.LOG_TAG,"GameRoomListener > onReceiveFriendPresences EXCEPTION!", ex);			
		}
            
        if (delegate != null && !foundRoom)
        {
            // For room "abc" the error text is "abc:404".
            String errMsg = roomId + ":404";
            delegate.chatRoomLoadFailWithError(errMsg);
        }
	}
	
	@Override
	public void onReceiveChatMessage(ChatMessage message) {
		JLogger.d(ChatManager.LOG_TAG,"onReceiveChatMessage:　" + message.getJsonString());
        
        // Also drops everything when no room id has been set.
        if (roomId != null && roomId.equals(message.getRoomId()))
        {
            NBChatDelegate delegate = NBConnect.getInstance().getChatDelegate();
            if (delegate != null && gameChatRoomLoading)
            {
                JLogger.d(ChatManager.LOG_TAG,"onReceiveChatMessage, chat room loaded");
            }
            else if (delegate != null)
            {
                JLogger.d(ChatManager.LOG_TAG,"onReceiveChatMessage, normal message");
                delegate.chatDelegateMsgReceived(message.getJsonString());
            }            
        }
	}
	
	@Override
	public void onAckSendMessage(boolean ack, ChatMessage message) {
		
		if (ack==true) {
			JLogger.d(ChatManager.LOG_TAG,"GameRoomListener message sent (" + message.getErrorCode() + ") : " + message.getMessage());
            // Routes the acknowledged message through the same room and loading checks, so own
            // messages reach the delegate like incoming ones.
            onReceiveChatMessage(message);
		} else {
			JLogger.d(ChatManager.LOG_TAG,"GameRoomListener message unsent (" + message.getErrorCode() + ") : " + message.getMessage());			
		}
		
	}
	
	@Override
	public void onAckGetHistory(int count, ChatMessage msgList[],JSONArray json) {
		JLogger.d(ChatManager.LOG_TAG,"GameRoomListener onAckGetHistory (" + count + ") : ");	
		for (int i =0; i < msgList.length; i++) {
			JLogger.d(ChatManager.LOG_TAG,"GameRoomListener onAckGetHistory " + (i+1) +". " + msgList[i].getMessage());	
		}
        
        NBChatDelegate delegate = NBConnect.getInstance().getChatDelegate();
        if (delegate != null && gameChatRoomLoading)
        {
            try{
                // the message list is the second element of the response array
	            JSONArray msgsArray = json.getJSONArray(1);
	            delegate.chatRoomLoadedWithMessages(msgsArray.toString());
            }catch(Exception ex){
            	JLogger.e(ChatManager.LOG_TAG,"GameRoomListener onAckGetHistory EXCEPTION!", ex);
            }
        }
        // While the room loads, the history came in the list above and is not delivered again.
        for (int i = msgList.length-1; i > -1; --i) {
            onReceiveChatMessage(msgList[i]);
        }
        // Without a delegate the flag stays set, so a later history reply can still be delivered
        // as the loaded room.
        if (delegate != null)
            gameChatRoomLoading = false;
	}

}
