package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS on its own thread. The caller polls busy, then reads result: 0 when the message
 * was sent, anything else when it was not.
 */
public final class Enemy implements Runnable {

	public volatile boolean busy;
	public volatile int result = -1;
	private String body;
	private String address;

	/**
	 * n is always 1: one message.
	 */
	public Enemy(String body, String address, int n) {
		this.body = body;
		this.address = address;
	}

	/**
	 * busy is set before this returns, so the next poll already sees the send running.
	 */
	public final void send() {
		this.busy = true;
		this.result = -1;
		new Thread(this).start();
	}

	public final void run() {
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(
					new StringBuffer().append("sms://").append(this.address).toString());
			TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(this.body);
			conn.send(msg);
			this.result = 0;
		} catch (Throwable e) {
			Log.log(new StringBuffer().append("SMS failed: ").append(e).toString());
			this.result = 1;
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (Throwable e) {
			}
		}
		this.busy = false;
	}
}
