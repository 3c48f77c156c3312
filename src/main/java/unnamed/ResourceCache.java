/*
 * Caches resources by id and loads missing ones from bundled /data/<id>.dat files, then from an
 * HTTP loader, then from a socket loader. Requests that cannot be served at once go into a pending
 * list, which one worker thread started by init retries in run. Memory is budgeted by the pixel
 * area of cached Sprites, and the oldest entries in cacheOrder are evicted first. The HTTP loader
 * handles one download at a time, and header records the id it was started for so that the
 * finished bytes can be matched back to that id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ResourceCache implements Runnable {

	public static String baseUrl = "http://192.168.12.205/res/";
	private static HttpLoader loader = null;
	private static SocketLoader remoteLoader = null;
	private static boolean running = true;
	/**
	 * Type byte followed by the big-endian id of the download in flight; writeHeader sets it and
	 * loadResource reads it back.
	 */
	public static byte[] header = new byte[3];
	public static byte typeMarker = 0;
	public static byte groupType = 2;
	public static Hashtable cache = new Hashtable();
	public static Vector cacheOrder = new Vector();
	public static int cacheSize = 0;
	/**
	 * Budget in pixels, counted as width times height of each cached Sprite; other resource types
	 * count as zero.
	 */
	public static int cacheLimit = 360000;
	private static Vector pending = new Vector();
	private static Thread worker = null;
	public static boolean paused;
	public static Object lock = new Object();
	public static long idleTicks = 0L;

	public static final void init(String url, int maxSize, int maxBufferSize) {
		remoteLoader = null;
		if (url != null) {
			baseUrl = url;
			loader = new HttpLoader(maxSize);
		} else {
			loader = null;
		}
		cacheLimit = maxBufferSize;
		running = true;
		if (worker == null) {
			worker = new Thread(new ResourceCache());
			worker.start();
		}
	}

	/**
	 * Example: id 300 gives header[1] = 1 and header[2] = 44, which loadResource decodes as 256 +
	 * 44 = 300.
	 */
	private static void writeHeader(byte type, short id) {
		header[0] = type;
		header[1] = (byte) ((id & 0xFF00) >> 8);
		header[2] = (byte) (id & 0xFF);
	}

	public static final Resource get(int id, boolean blocking) {
		// Negative ids are never loaded or queued.
		if (id < 0) {
			return null;
		}
		Resource res;
		if ((res = getCached(id)) != null) {
			return res;
		}

		Resource found;
		if (blocking && (found = loadResource(id, blocking, true)) != null) {
			return found;
		}

		// Once the cache is more than 10000 pixels over its limit, non-blocking requests are not
		// queued at all; with a limit of 360000 this happens at a size of 370001.
		if (!blocking && cacheLimit + 10000 < cacheSize) {
			return null;
		}

		Integer reqId = new Integer(id);
		// Each id is queued at most once, however many callers ask for it.
		if (!pending.contains(reqId)) {
			pending.addElement(reqId);
			Log.log(new StringBuffer().append("add reqId").append(id).toString());
		}

		if (blocking) {
			// 超时机制，防止主线程无限等待
			long startTime = System.currentTimeMillis();
			while (getCached(id) == null) {
				if (System.currentTimeMillis() - startTime > 60000L) { // 60秒超时
					Log.log(new StringBuffer()
							.append("异常，主线程载入资源超时：").append(id).toString());
					Log.log(new StringBuffer()
							.append("资源下载超时，请退出重登并检查网络!").append(id).toString());
					return null;
				}
				// The worker cannot drain its own queue while it waits here, so it loads inline;
				// any other thread polls the cache every 50 ms.
				if (Thread.currentThread() == worker) {
					loadResource(id, blocking, false);
				} else {
					ThreadUtil.sleep(50L);
				}
			}
			return getCached(id);
		}
		return null;
	}

	public static final AnimationResource fetchSprite(int id, boolean blocking) {
		Resource res;
		if ((res = get(id, blocking)) != null) {
			return (AnimationResource) res;
		}
		return null;
	}

	public static final AnimationResource getSprite(int id) {
		return fetchSprite(id, true);
	}

	public static final void evict(int id) {
		Integer key = new Integer(id);
		// An evicted Sprite no longer counts toward cacheSize, as in store's own eviction.
		Resource evicted = getCached(id);
		if (evicted instanceof Sprite) {
			cacheSize -= ((Sprite) evicted).getWidth() * ((Sprite) evicted).getHeight();
		}
		cache.remove(key);
		for (int i = 0; i < cacheOrder.size(); i++) {
			if (((Integer) cacheOrder.elementAt(i)).intValue() == id) {
				cacheOrder.removeElementAt(i);
			}
		}
	}

	private static Resource loadResource(int id, boolean blocking, boolean forceLocal) {
		// 1. Check memory again
		Resource res;
		if ((res = getCached(id)) != null) {
			return res;
		}

		// 资源id 表示id序号 即文件序号
		int fileId = id;
		DataInputStream input = null;
		int targetId = id;
		InputStream stream;

		// 2. Try load local. If local, targetId is same as id
		synchronized (lock) {
			if ((stream = lock.getClass().getResourceAsStream(
					new StringBuffer().append("/data/").append(fileId).append(
					".dat").toString())) != null) {
				input = new DataInputStream(stream);
			}
		}

		// 3. If no local file, try HTTP
		if (!forceLocal && input == null) {
			byte[] httpData = null;
			if (loader != null && !loader.isBusy() && loader.data != null) {
				// The finished download may have been started for a different id than the one
				// asked for now, so it is decoded under the id recorded in header.
				httpData = loader.takeResult();
				// the id of the finished download is taken from the request header
				targetId = (header[1] << 8 & 0xFF00) + (header[2] & 0xFF);
				Log.log(new StringBuffer().append("ID changed:").append(id).append("->").append(targetId).toString());
				writeHeader(typeMarker, (short)0); // Reset header
			}
			if (httpData != null) {
				input = new DataInputStream(new ByteArrayInputStream(httpData));
			}
		}

		// 4. Load Resource Data
		if (input != null) {
			try {
				Resource r = Resource.read(input);
				if (r != null) {
					// store keys the entry by the id read from the data, so the cache answers for
					// the requested id only when the file's own id matches it.
					store(targetId, r);
				}
				Log.log(new StringBuffer().append("Get res : id=").append(targetId).toString());
				input.close();
			} catch (IOException ex) {
				Log.log(new StringBuffer().append("从数据流创建资源时出错：").append(targetId).toString());
				ex.printStackTrace();
			}
		}

		// 5. If failed, try socket
		Resource found = getCached(id); // Re-check cache (read result might have put it)

		if (!forceLocal && found == null && remoteLoader != null && (found = remoteLoader.fetch(id)) != null) {
			store(found.id, found);
		}

		if (found != null) {
			return found;
		}

		// 6. Start HTTP if missing
		if (!forceLocal) {
			if (loader != null) {
				if (loader.isBusy()) {
					if (blocking) {
						// Only one HTTP download can run at a time, so a blocking caller waits for
						// the current one to finish before starting its own.
						while (loader.isBusy()) {
							ThreadUtil.sleep(50L);
						}
					} else {
						return null; // 不阻塞直接返回
					}
				}

				if (!loader.start(new StringBuffer().append(baseUrl).append(fileId).append(".dat").toString())) {
					Log.log("异常，HTTP下载启动失败！请检查是否有多线程调用readRes存在");
					Log.log("资源同步异常，请退出重登!");
					return null;
				}

				// Recorded after a successful start, so that the later call that takes the result
				// knows which id the bytes belong to.
				writeHeader(groupType, (short) id);

				if (!blocking) {
					return null;
				}
				// blocking
				while (loader.isBusy()) {
					if (Thread.currentThread() == worker) {
						ThreadUtil.sleepWorker(50L);
					} else {
						ThreadUtil.sleep(50L);
					}
				}
				// When the download yields no data, the worker returns null, while any other
				// thread falls through and tries again through get.
				if (loader.data == null) {
					if (Thread.currentThread() == worker) return null;

					Log.log("主线程下载资源，不允许返回非空，强制下载！");
				}
				// get re-enters loadResource, and step 3 there takes the finished bytes from the
				// loader.
				return get(id, true);
			}

			// Socket logic
			if (remoteLoader != null) {
				remoteLoader.request(fileId);
				idleTicks = 0L;
			}

			if (!blocking) {
				return null;
			}

			// Blocking wait for socket
			Resource resource = null;
			long startTime = System.currentTimeMillis();
			while (true) {
				if (resource != null) {
					return null;
				}
				if ((resource = remoteLoader.fetch(fileId)) != null) {
					store(id, resource);
					return resource;
				}
				// poll
				if (Thread.currentThread() == worker) {
					ThreadUtil.sleepWorker(50L);
				} else {
					ThreadUtil.sleep(50L);
				}
				if (System.currentTimeMillis() - startTime > 25000L) { // 25s timeout
					break;
				}
			}
			// Timeout
			remoteLoader.remove(fileId);
			Log.log(new StringBuffer().append("socket 载入资源超时移除ID：").append(fileId).toString());
			return null;
		}
		return null;
	}



	private static void store(int id, Resource res) {
		// Keyed by the id carried in the resource itself, whatever id the caller passed.
		Integer key = new Integer(res.id);
		cache.put(key, res);
		cacheOrder.addElement(new Integer(res.id));

		if (res instanceof Sprite) {
			Sprite s = (Sprite) res;
			cacheSize += s.getWidth() * s.getHeight();

			// Evicts from the front of cacheOrder, the oldest entry, until the total fits.
			// Example: limit 360000 with 350000 already cached and a 200x100 image added gives
			// 370000, so old entries are removed until the sum is at most 360000. Non-Sprite
			// entries are removed along the way but free nothing.
			while (cacheSize > cacheLimit) {
				// Eviction waits for as long as paused is set.
				while (ResourceCache.paused) {
					ThreadUtil.sleepWorker(50L);
				}
				// 清理旧缓存
				Integer removeId = (Integer) cacheOrder.elementAt(0);
				Resource r = (Resource) cache.get(removeId);
				if (r instanceof Sprite) {
					Sprite oldS = (Sprite) r;
					cacheSize -= oldS.getWidth() * oldS.getHeight();
				}
				cache.remove(removeId);
				cacheOrder.removeElementAt(0);
			}
		}

		// the new image alone did not fit into the cache
		if (cacheOrder.size() <= 0) {
			Log.log(new StringBuffer().append("资源缓存不足于放下一张单张图片：").append(res.id).toString());
			cacheSize = 0;
		}
	}



	private static Resource getCached(int id) {
		Integer key = new Integer(id);
		if (cache.containsKey(key)) {
			return (Resource) cache.get(key);
		}
		return null;
	}



	public final void run() {
		while (running) {
			// Ids that load are dropped from pending, and the rest stay for the next pass 20 ms
			// later.
			if (pending.size() > 0) {
				for (int i = 0; i < pending.size(); i++) {
					int pId = ((Integer) pending.elementAt(i)).intValue();
					if (loadResource(pId, false, false) != null) {
						if (i >= 0 && i < pending.size()) {
							pending.removeElementAt(i);
						}
					}
				}
				ThreadUtil.sleepWorker(20L);
			} else {
				ThreadUtil.sleepWorker(50L);
				idleTicks++;

				if (remoteLoader != null) {
					// 每隔一段时间轮询
					if (idleTicks > 600L) {
						remoteLoader.poll();
						idleTicks = 0L;
					}
				}
			}
		}
	}
}
