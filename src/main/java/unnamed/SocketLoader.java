package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the socket resource loader: there is no resource server here, and ResourceCache
 * never builds one (it is initialised without a URL). It keeps the queue of requested ids and a
 * table of the resources that have arrived, each handed out once.
 */
public final class SocketLoader {

	private Vector requests = new Vector();
	private Hashtable finished = new Hashtable();

	/**
	 * Returns an arrived resource and forgets it, or null.
	 */
	public final synchronized Resource fetch(int id) {
		return (Resource) this.finished.remove(new Integer(id));
	}

	public final synchronized void request(int id) {
		Integer key = new Integer(id);
		if (!this.requests.contains(key)) {
			this.requests.addElement(key);
		}
	}

	public final synchronized void remove(int id) {
		Integer key = new Integer(id);
		this.requests.removeElement(key);
		this.finished.remove(key);
	}

	/**
	 * Drops the requests whose resource has arrived.
	 */
	public final synchronized void poll() {
		for (int i = this.requests.size() - 1; i >= 0; i--) {
			if (this.finished.containsKey(this.requests.elementAt(i))) {
				this.requests.removeElementAt(i);
			}
		}
	}
}
