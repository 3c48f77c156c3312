package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads one file at a time with an HTTP GET on its own thread.
 */
public final class HttpLoader implements Runnable {

	/** The bytes of the last finished download; null while running or after a failure. */
	public byte[] data;
	private int maxBytes;
	private String url;
	private boolean busy;

	/**
	 * A download longer than maxSize KB fails.
	 */
	public HttpLoader(int maxSize) {
		this.maxBytes = maxSize * 1024;
	}

	public final synchronized boolean isBusy() {
		return this.busy;
	}

	/**
	 * Returns the finished download once; later calls return null.
	 */
	public final byte[] takeResult() {
		byte[] result = this.data;
		this.data = null;
		return result;
	}

	/**
	 * Returns false, and starts nothing, while a download is running.
	 */
	public final synchronized boolean start(String url) {
		if (this.busy) {
			return false;
		}
		this.busy = true;
		this.data = null;
		this.url = url;
		new Thread(this).start();
		return true;
	}

	public final void run() {
		byte[] result = null;
		HttpConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpConnection) Connector.open(this.url);
			conn.setRequestMethod(HttpConnection.GET);
			if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
				in = conn.openInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0 && out.size() <= this.maxBytes) {
					out.write(buf, 0, n);
				}
				if (out.size() <= this.maxBytes) {
					result = out.toByteArray();
				}
			}
		} catch (Exception e) {
			Log.log(new StringBuffer().append("HTTP failed: ").append(this.url).append(" ").append(e).toString());
		}
		try {
			if (in != null) {
				in.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
		}
		synchronized (this) {
			this.data = result;
			this.busy = false;
		}
	}
}
