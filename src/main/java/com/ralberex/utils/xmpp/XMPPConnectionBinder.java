package com.ralberex.utils.xmpp;

import android.os.Binder;

/**
 * Binder of XMPPService: hands the bound screens the chat connection.
 */
public class XMPPConnectionBinder extends Binder {

	private XMPPConnectionListener service;

	public XMPPConnectionBinder(XMPPConnectionListener service) {
		this.service = service;
	}

	/**
	 * Every bound client gets this same service instance; works within this process only.
	 */
	public XMPPConnectionListener getService() {
		return service;
	}
}
