package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Music: one MIDI track from the jar at a time, /sound/<name>.mid. A track that cannot be played
 * is logged and skipped; the game goes on without music.
 */
public final class Player {

	private javax.microedition.media.Player track;
	/** Name of the loaded track, null when none. */
	private String name;
	/** The last volume set; each new track starts at it. */
	private int level = 100;

	/**
	 * Stops and closes the current track.
	 */
	public final void stop() {
		if (this.track != null) {
			this.track.close();
			this.track = null;
		}
		this.name = null;
	}

	/**
	 * Loads track name; loop -1 repeats it forever. Only one track plays, so slot is always 0.
	 */
	public final void loadTrack(int slot, String name, int loop) {
		stop();
		try {
			InputStream in = getClass().getResourceAsStream(
					new StringBuffer().append("/sound/").append(name).append(".mid").toString());
			if (in == null) {
				Log.log(new StringBuffer().append("no track ").append(name).toString());
				return;
			}
			this.track = Manager.createPlayer(in, "audio/midi");
			this.track.realize();
			this.track.setLoopCount(loop);
			this.name = name;
			setVolume(this.level);
		} catch (Exception e) {
			Log.log(new StringBuffer().append("track ").append(name).append(" failed: ").append(e).toString());
			stop();
		}
	}

	/**
	 * Starts the loaded track.
	 */
	public final void start() {
		if (this.track == null) {
			return;
		}
		try {
			this.track.start();
		} catch (Exception e) {
			Log.log(new StringBuffer().append("play ").append(this.name).append(" failed: ").append(e).toString());
		}
	}

	/**
	 * Level 0 to 100 for the current track and the following ones.
	 */
	public final void setVolume(int level) {
		this.level = level;
		if (this.track == null) {
			return;
		}
		VolumeControl volume = (VolumeControl) this.track.getControl("VolumeControl");
		if (volume != null) {
			volume.setLevel(level);
		}
	}
}
