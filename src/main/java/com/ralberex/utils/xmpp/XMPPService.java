/*
 * Bound Android service that owns one Smack XMPP connection for one-to-one chat, a single alarm
 * group room and the roster. All network work runs on one executor thread, which orders connect,
 * send, join and leave calls and the changes to the shared connection and room fields. Listener
 * callbacks are posted to the main thread. Creation queues a login with chat credentials from
 * preferences; failures are broadcast, and reconnectToServerInRegularInterval retries every ten
 * seconds until login succeeds. Closing the connection drops the joined room, so screens must join
 * it again after a reconnect.
 */
package com.ralberex.utils.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Bound service that keeps the XMPP chat connection of the logged-in user (1:1 chat, alarm group rooms, roster).
 */
public class XMPPService extends Service implements XMPPConnectionListener {

	/**
	 * CONNECTION_LOST is sent on each failed retry, RECONNECT after a failed first connect or an
	 * error drop, and CONNECTED after each successful login.
	 */
	private static final String ACTION_CONNECTION_LOST = "com.ralberex.xmpp.muc";
	private static final String ACTION_RECONNECT = "com.ralberex.xmpp.muc.ping";
	private static final String ACTION_CONNECTED = "com.ralberex.xmpp.muc.status";
	private static final int RECONNECT_INTERVAL_SECONDS = 10;

	private final XMPPConnectionBinder binder = new XMPPConnectionBinder(this);
	/**
	 * Single worker thread: every task that touches connection or muc runs here in submission
	 * order.
	 */
	private ScheduledThreadPoolExecutor executor;
	private Handler mainHandler;
	/**
	 * volatile because isConnected and getRoster read it on the caller's thread while the executor
	 * replaces it.
	 */
	private volatile XMPPConnection connection;
	/**
	 * Keeps a second retry chain from starting; set on the caller's thread and cleared by
	 * reconnectTask once login succeeds.
	 */
	private volatile boolean reconnecting = false;
	/**
	 * The one joined group room, or null when none is joined.
	 */
	private MultiUserChat muc;
	private XMPPMessageListener messageListener;
	private GroupChatMessageListner groupChatMessageListener;

	@Override
	public void onCreate() {
		super.onCreate();
		executor = new ScheduledThreadPoolExecutor(1);
		// On shutdown, retries scheduled for later are cancelled, while tasks already due still
		// run.
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		mainHandler = new Handler(Looper.getMainLooper());
		// Queues the first login as soon as the service exists, before any screen binds.
		initConnection(null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// disConnect only queues the close; shutdown still lets that due task run before the
		// thread stops.
		disConnect();
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public void initConnection(Object object) {
		executor.execute(new Runnable() {
			public void run() {
				// A failed first attempt is only broadcast; no retry is scheduled until
				// reconnectToServerInRegularInterval is called.
				if (!connect()) {
					sendBroadcast(new Intent(ACTION_RECONNECT));
				}
			}
		});
	}

	@Override
	public void disConnect() {
		executor.execute(new Runnable() {
			public void run() {
				closeConnection();
			}
		});
	}

	@Override
	public void reconnectToServerInRegularInterval() {
		// While a retry chain is active, further calls do nothing.
		if (!reconnecting) {
			reconnecting = true;
			executor.execute(reconnectTask);
		}
	}

	/**
	 * Each failure broadcasts CONNECTION_LOST and reschedules this task 10 seconds later; the
	 * chain stops on success or once the executor is shut down, and in the shut-down case
	 * reconnecting stays true.
	 */
	private final Runnable reconnectTask = new Runnable() {
		public void run() {
			if (connect()) {
				reconnecting = false;
			} else if (!executor.isShutdown()) {
				sendBroadcast(new Intent(ACTION_CONNECTION_LOST));
				executor.schedule(this, RECONNECT_INTERVAL_SECONDS, TimeUnit.SECONDS);
			}
		}
	};

	@Override
	public boolean isConnected() {
		// Reads the volatile field once so all three checks see the same connection while the
		// executor may swap it.
		XMPPConnection conn = connection;
		// A connection that is open but not logged in counts as not connected.
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	@Override
	public void sendMessage(final String message, final String to) {
		executor.execute(new Runnable() {
			public void run() {
				// Messages sent while offline are logged and dropped, not queued.
				if (!isConnected()) {
					LogUtils.errorMsg("XMPP not connected, message to " + to + " not sent");
					return;
				}
				Message msg = new Message(to, Message.Type.chat);
				msg.setBody(message);
				connection.sendPacket(msg);
			}
		});
	}

	@Override
	public void sendMessageToGroup(final String message) {
		executor.execute(new Runnable() {
			public void run() {
				if (muc == null) {
					LogUtils.errorMsg("XMPP no group joined, group message not sent");
					return;
				}
				try {
					muc.sendMessage(message);
					// The sent body is parsed back so the screen can show its own message; a body
					// that is not JSON is still sent but not echoed.
					final XMPPMessages xMsg = parseGroupMessage(message);
					// Posted to the main thread so the listener can touch views.
					mainHandler.post(new Runnable() {
						public void run() {
							if (groupChatMessageListener != null && xMsg != null) {
								groupChatMessageListener.sentMessage(xMsg);
							}
						}
					});
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void joinGroup(final String alarmId, final String message) {
		executor.execute(new Runnable() {
			public void run() {
				if (!isConnected()) {
					return;
				}
				String room = alarmId + "@conference." + SharedPreferencesUtils.readString(XMPPService.this, "chat_server_domain", "");
				try {
					// The current room is kept when it is joined and its JID matches, ignoring
					// case; otherwise it is left and the new one joined, so at most one room is
					// joined at a time.
					if (muc == null || !muc.isJoined() || !muc.getRoom().equalsIgnoreCase(room)) {
						if (muc != null && muc.isJoined()) {
							muc.leave();
						}
						muc = new MultiUserChat(connection, room);
						// The listener is added before joining, so no message delivered during the
						// join is missed.
						muc.addMessageListener(groupPacketListener);
						muc.join(SharedPreferencesUtils.readString(XMPPService.this, "chatUserName", ""));
					}
					if (message != null && message.length() > 0) {
						muc.sendMessage(message);
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					// After a failed join or send the room is forgotten, so the next joinGroup
					// starts from scratch.
					muc = null;
				}
			}
		});
	}

	@Override
	public void leaveGroup(String alarmId) {
		executor.execute(new Runnable() {
			public void run() {
				if (muc != null) {
					// Leaving is skipped when offline, but the room is forgotten either way.
					if (muc.isJoined() && isConnected()) {
						muc.leave();
					}
					muc = null;
				}
			}
		});
	}

	@Override
	public Roster getRoster() {
		// Runs on the caller's thread, not the executor; null when offline.
		if (!isConnected()) {
			return null;
		}
		return connection.getRoster();
	}

	@Override
	public void unSubscribeRequests(final String jid) {
		executor.execute(new Runnable() {
			public void run() {
				if (!isConnected()) {
					return;
				}
				Presence unsubscribe = new Presence(Presence.Type.unsubscribe);
				unsubscribe.setTo(jid);
				connection.sendPacket(unsubscribe);
				Presence unsubscribed = new Presence(Presence.Type.unsubscribed);
				unsubscribed.setTo(jid);
				connection.sendPacket(unsubscribed);
			}
		});
	}

	@Override
	public void registerMessageListener(XMPPMessageListener listener) {
		// One listener of each kind: registering replaces the previous one, and null stops
		// delivery because the posted callbacks check for it.
		this.messageListener = listener;
	}

	@Override
	public void registerGroupChatMessageListener(GroupChatMessageListner listener) {
		this.groupChatMessageListener = listener;
	}

	/** Connects and logs in with the chat account stored at login; runs on the executor. */
	private boolean connect() {
		// Returns at once when already logged in, so extra retries cost nothing.
		if (isConnected()) {
			return true;
		}
		// Any earlier connection is torn down first, which also forgets the joined room.
		closeConnection();
		String userName = SharedPreferencesUtils.readString(this, "chatUserName", "");
		String password = SharedPreferencesUtils.readString(this, "chatPassword", "");
		String domain = SharedPreferencesUtils.readString(this, "chat_server_domain", "");
		// The port is stored as text and defaults to 5222; a non-numeric value makes parseInt
		// throw NumberFormatException.
		String port = SharedPreferencesUtils.readString(this, "chatserver_port", "5222");
		// Without a stored user name or domain no attempt is made; an empty password is still
		// tried.
		if (userName.length() == 0 || domain.length() == 0) {
			return false;
		}
		// The domain serves as both host and service name.
		ConnectionConfiguration config = new ConnectionConfiguration(domain, Integer.parseInt(port), domain);
		// Smack's own reconnection is off; reconnectTask does the retrying.
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		try {
			conn.connect();
			// Listeners are added before login, so no chat message that arrives right after login
			// is missed.
			conn.addConnectionListener(connectionListener);
			conn.addPacketListener(chatPacketListener, new MessageTypeFilter(Message.Type.chat));
			conn.login(userName, password);
		} catch (XMPPException e) {
			LogUtils.errorMsg("XMPP connection failed: " + e.getMessage());
			// The failed connection is detached and closed, so it cannot report
			// connectionClosedOnError later.
			conn.removeConnectionListener(connectionListener);
			if (conn.isConnected()) {
				conn.disconnect();
			}
			return false;
		}
		// Published only after login succeeds.
		connection = conn;
		sendBroadcast(new Intent(ACTION_CONNECTED));
		return true;
	}

	private void closeConnection() {
		// The room belongs to the old connection, so it goes with it.
		muc = null;
		XMPPConnection conn = connection;
		// The field is cleared before disconnecting, so other threads stop using it at once.
		connection = null;
		if (conn != null) {
			// Removing the listener first means no later event from this old connection reaches
			// connectionListener.
			conn.removeConnectionListener(connectionListener);
			if (conn.isConnected()) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Maps short JSON keys to XMPPMessages fields, with an empty string for each missing key;
	 * {"text":"hi","sid":"7"} gives message "hi", sender id "7" and empty strings elsewhere.
	 * Returns null when the body is not a JSON object.
	 */
	private XMPPMessages parseGroupMessage(String body) {
		try {
			JSONObject data = new JSONObject(body);
			XMPPMessages xMsg = new XMPPMessages();
			xMsg.setType(data.optString("type", ""));
			xMsg.setMessage(data.optString("text", ""));
			xMsg.setAlarmId(data.optString("alarmid", ""));
			xMsg.setSenderImagePath(data.optString("simagepath", ""));
			xMsg.setMediaPath(data.optString("murl", ""));
			xMsg.setReceiverId(data.optString("rid", ""));
			xMsg.setChatType(data.optString("ctype", ""));
			xMsg.setTimeStamp(data.optString("ts", ""));
			xMsg.setSenderId(data.optString("sid", ""));
			xMsg.setSenderName(data.optString("sname", ""));
			xMsg.setGender(data.optString("sgender", ""));
			xMsg.setIsSpecial(data.optString("special", ""));
			xMsg.setThumbPath(data.optString("thumbnail_path", ""));
			xMsg.setBlockedByMe(data.optString("blockbyme", ""));
			xMsg.setWhomIBlocked(data.optString("whomiblock", ""));
			return xMsg;
		} catch (JSONException e) {
			LogUtils.errorMsg("XMPP group message is not JSON: " + body);
			return null;
		}
	}

	/**
	 * Chat-type messages arrive on a Smack thread and are handed raw to the one-to-one listener on
	 * the main thread.
	 */
	private final PacketListener chatPacketListener = new PacketListener() {
		public void processPacket(Packet packet) {
			final Message message = (Message) packet;
			if (message.getBody() == null) {
				return;
			}
			mainHandler.post(new Runnable() {
				public void run() {
					if (messageListener != null) {
						messageListener.getMessage(message.getFrom(), message.getBody());
					}
				}
			});
		}
	};

	/**
	 * Group messages are parsed here, off the main thread; bodies that are not JSON are dropped.
	 */
	private final PacketListener groupPacketListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			if (message.getBody() == null) {
				return;
			}
			final XMPPMessages xMsg = parseGroupMessage(message.getBody());
			if (xMsg == null) {
				return;
			}
			mainHandler.post(new Runnable() {
				public void run() {
					if (groupChatMessageListener != null) {
						groupChatMessageListener.getMessage(xMsg);
					}
				}
			});
		}
	};

	/**
	 * Only an error drop is acted on, by broadcasting RECONNECT; a normal close and Smack's
	 * reconnection events are ignored, since that reconnection is turned off.
	 */
	private final ConnectionListener connectionListener = new ConnectionListener() {
		public void connectionClosed() {
		}

		public void connectionClosedOnError(Exception e) {
			LogUtils.errorMsg("XMPP connection lost: " + e.getMessage());
			sendBroadcast(new Intent(ACTION_RECONNECT));
		}

		public void reconnectingIn(int seconds) {
		}

		public void reconnectionSuccessful() {
		}

		public void reconnectionFailed(Exception e) {
		}
	};
}
