// Stand-in for the WMA API (JSR 120, javax.wireless.messaging) that the phone provides; only what
// the game calls is declared (close comes from Connection).
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
