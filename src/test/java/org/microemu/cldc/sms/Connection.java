package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only "sms://" handler: MicroEmulator opens a scheme through the class
 * org.microemu.cldc.<scheme>.Connection, loaded by its own (the test classpath's) class loader.
 * Unless a test sets paid, it fails as the emulator does with no handler; when paid, every send
 * succeeds and is recorded in sent as "address text".
 */
public final class Connection implements ClosedConnection, MessageConnection, TextMessage {

	public static volatile boolean paid;
	public static final Vector sent = new Vector();
	private String address;
	private String text;

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!paid) {
			throw new ConnectionNotFoundException(name);
		}
		Connection conn = new Connection();
		conn.address = name.substring("sms://".length());
		return conn;
	}

	public Message newMessage(String type) {
		return this;
	}

	public void setPayloadText(String data) {
		this.text = data;
	}

	public void send(Message msg) {
		sent.addElement(this.address + " " + this.text);
	}

	public void close() {
	}
}
