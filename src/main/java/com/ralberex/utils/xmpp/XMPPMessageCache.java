package com.ralberex.utils.xmpp;

import com.ralberex.model.pojo.XMPPMessages;

/**
 * A received chat message waiting to be stored: its JSON body, the parsed message and the sender id.
 */
public class XMPPMessageCache {

	private String msg;
	private XMPPMessages xMsg;
	private String senderId;

	/**
	 * Fields are fixed here; there are no setters. msg is the raw body and xMsg is its parsed
	 * form.
	 */
	public XMPPMessageCache(String msg, XMPPMessages xMsg, String senderId) {
		this.msg = msg;
		this.xMsg = xMsg;
		this.senderId = senderId;
	}

	public String getMsg() {
		return msg;
	}

	public XMPPMessages getxMsg() {
		return xMsg;
	}

	public String getSenderId() {
		return senderId;
	}
}
