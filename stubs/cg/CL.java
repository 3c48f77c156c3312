// Stand-in for the listener interface of an outside SDK that cannot be had: the callbacks the
// SDK makes into the MIDlet, as MainMIDlet implements them.
package cg;

import javax.microedition.midlet.MIDletStateChangeException;

public interface CL {

	void cgconstart();

	void cgappstart() throws MIDletStateChangeException;

	void cgpau();

	void cgdes(boolean unconditional) throws MIDletStateChangeException;

	/** Game start. */
	void onGS() throws MIDletStateChangeException;

	void onEx();
}
