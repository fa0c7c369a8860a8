package com.fenvimex.platform.data;

/**
 * Client who uses the game chat registers this delegate using setChatDelegate() in NBConnect.
 */
public interface NBChatDelegate {
	/** A new message in the loaded room, as the message's JSON text. */
	public void chatDelegateMsgReceived(String szMessage);

	/** The chat server connection was closed. */
	public void chatDelegateRoomDisconnect();

	/** The room was loaded; the recent history as a JSON array text. */
	public void chatRoomLoadedWithMessages(String szMessages);

	/** The room could not be loaded, as "roomId:code". */
	public void chatRoomLoadFailWithError(String szError);
}
