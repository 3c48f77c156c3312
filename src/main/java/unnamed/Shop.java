package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A record store addressed by the caller's own ids (orders start at 2). RMS never reuses a record
 * id, so record 1 holds a header that maps each caller id to the RMS record holding its data:
 * an int count, then pairs of ints (id, record id).
 */
public final class Shop {

	private RecordStore store;
	/** Caller id (Integer) to RMS record id (Integer). */
	private Hashtable ids = new Hashtable();

	/**
	 * Opens an existing store and returns false if there is none. A store already open under the
	 * name stays open.
	 */
	public final boolean openStore(String name) {
		try {
			if (this.store != null) {
				if (this.store.getName().equals(name)) {
					return true;
				}
				close();
			}
			this.store = RecordStore.openRecordStore(name, false);
			readHeader();
			return true;
		} catch (Exception e) {
			// no store, or one without a readable header
			close();
			return false;
		}
	}

	/**
	 * Creates and opens the store; its header takes record 1.
	 */
	public final void createStore(String name) {
		close();
		try {
			this.store = RecordStore.openRecordStore(name, true);
			this.ids.clear();
			if (this.store.getNumRecords() == 0) {
				byte[] header = headerBytes();
				this.store.addRecord(header, 0, header.length);
			} else {
				readHeader();
			}
		} catch (Exception e) {
			Log.log(new StringBuffer().append("cannot create store ").append(name).append(": ").append(e).toString());
			close();
		}
	}

	/**
	 * The data stored under id, or null.
	 */
	public final byte[] readRecord(int id) {
		Integer recordId = (Integer) this.ids.get(new Integer(id));
		if (this.store == null || recordId == null) {
			return null;
		}
		try {
			return this.store.getRecord(recordId.intValue());
		} catch (RecordStoreException e) {
			return null;
		}
	}

	public final void writeRecord(int id, byte[] data) {
		if (this.store == null) {
			return;
		}
		Integer key = new Integer(id);
		Integer recordId = (Integer) this.ids.get(key);
		try {
			if (recordId != null) {
				this.store.setRecord(recordId.intValue(), data, 0, data.length);
			} else {
				this.ids.put(key, new Integer(this.store.addRecord(data, 0, data.length)));
				writeHeader();
			}
		} catch (Exception e) {
			Log.log(new StringBuffer().append("cannot write record ").append(id).append(": ").append(e).toString());
		}
	}

	public final void deleteRecord(int id) {
		Integer recordId = (Integer) this.ids.remove(new Integer(id));
		if (this.store == null || recordId == null) {
			return;
		}
		try {
			this.store.deleteRecord(recordId.intValue());
			writeHeader();
		} catch (Exception e) {
			Log.log(new StringBuffer().append("cannot delete record ").append(id).append(": ").append(e).toString());
		}
	}

	public final void close() {
		if (this.store != null) {
			try {
				this.store.closeRecordStore();
			} catch (RecordStoreException e) {
				Log.log(new StringBuffer().append("close failed: ").append(e).toString());
			}
			this.store = null;
		}
		this.ids.clear();
	}

	private void readHeader() throws RecordStoreException, IOException {
		this.ids.clear();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(1)));
		for (int n = in.readInt(); n > 0; n--) {
			int id = in.readInt();
			this.ids.put(new Integer(id), new Integer(in.readInt()));
		}
		in.close();
	}

	private void writeHeader() throws RecordStoreException, IOException {
		byte[] header = headerBytes();
		this.store.setRecord(1, header, 0, header.length);
	}

	private byte[] headerBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(this.ids.size());
		for (Enumeration e = this.ids.keys(); e.hasMoreElements();) {
			Integer id = (Integer) e.nextElement();
			out.writeInt(id.intValue());
			out.writeInt(((Integer) this.ids.get(id)).intValue());
		}
		out.close();
		return bytes.toByteArray();
	}
}
