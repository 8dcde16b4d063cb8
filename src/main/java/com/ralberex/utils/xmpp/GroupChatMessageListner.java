package com.ralberex.utils.xmpp;

import com.ralberex.model.pojo.XMPPMessages;

/**
 * Receives the messages of the joined group chat room.
 */
public interface GroupChatMessageListner {

	/**
	 * An incoming room message, already parsed. Both methods are called on the main thread.
	 */
	void getMessage(XMPPMessages message);

	void sentMessage(XMPPMessages message);
}
