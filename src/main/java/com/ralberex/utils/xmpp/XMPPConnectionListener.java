package com.ralberex.utils.xmpp;

import org.jivesoftware.smack.Roster;

/**
 * The chat connection as the app uses it (implemented by XMPPService).
 */
public interface XMPPConnectionListener {

	/** Connects and logs in with the stored chat account; callers pass null. */
	void initConnection(Object object);

	void disConnect();

	void reconnectToServerInRegularInterval();

	boolean isConnected();

	void sendMessage(String message, String to);

	/**
	 * Goes to the room joined last; dropped when no room is joined.
	 */
	void sendMessageToGroup(String message);

	/** Joins the room of the alarm and, if message is not empty, sends it there. */
	void joinGroup(String alarmId, String message);

	void leaveGroup(String alarmId);

	/**
	 * Null unless connected and logged in.
	 */
	Roster getRoster();

	void unSubscribeRequests(String jid);

	/**
	 * One listener of each kind; registering replaces the previous one. Null stops delivery.
	 */
	void registerMessageListener(XMPPMessageListener listener);

	void registerGroupChatMessageListener(GroupChatMessageListner listener);
}
