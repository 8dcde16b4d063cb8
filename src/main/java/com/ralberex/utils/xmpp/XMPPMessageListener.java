package com.ralberex.utils.xmpp;

/**
 * Receives the incoming one-to-one chat messages of the XMPP connection.
 */
public interface XMPPMessageListener {

	/** from is the sender's JID, body the chat message JSON. */
	void getMessage(String from, String body);
}
