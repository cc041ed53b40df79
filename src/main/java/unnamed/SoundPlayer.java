package unnamed;

import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

// music (/sound/m<id>.mid) and sound effects (/sound/s<id>.mid) by id; volume 0 (off)..4, vibrate 0/1
public final class SoundPlayer {
	public int volume = 4;
	public int vibrate = 1;
	private boolean enabled = true;
	private final Hashtable players = new Hashtable();
	private javax.microedition.media.Player music;
	private javax.microedition.media.Player sound;
	// the effect asked for during this frame, started by update()
	private String request;
	private boolean requestLoop;

	// id -1 (no music for this stage) only stops the music
	public final void playMusic(int id, boolean loop) {
		stopAll(true);
		if (id >= 0) {
			music = start(new StringBuffer("/sound/m").append(id).append(".mid").toString(), loop);
		}
	}

	public final void playSound(int id, boolean loop) {
		request = new StringBuffer("/sound/s").append(id).append(".mid").toString();
		requestLoop = loop;
	}

	public final void update() {
		String path = request;
		if (path != null) {
			stopAll(false);
			sound = start(path, requestLoop);
		}
	}

	// players are created once per file and restarted from the beginning
	private javax.microedition.media.Player start(String path, boolean loop) {
		if (volume == 0 || !enabled) {
			return null;
		}
		try {
			javax.microedition.media.Player p = (javax.microedition.media.Player) players.get(path);
			if (p == null) {
				p = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
				p.realize();
				players.put(path, p);
			}
			p.setLoopCount(loop ? -1 : 1);
			VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume * 25);
			}
			p.setMediaTime(0);
			p.start();
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static javax.microedition.media.Player stop(javax.microedition.media.Player p) {
		try {
			if (p != null) {
				p.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// stops the effect (and a pending one), and the music too when withMusic
	public final void stopAll(boolean withMusic) {
		request = null;
		sound = stop(sound);
		if (withMusic) {
			music = stop(music);
		}
	}

	public final boolean isPlaying() {
		return music != null && music.getState() == javax.microedition.media.Player.STARTED;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setVolume(int volume) {
		this.volume = volume;
		if (volume == 0) {
			stopAll(true);
		}
	}

	public final void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}

	// options row: LEFT/RIGHT just pressed step the volume within 0..4
	public final void adjustVolume() {
		if (KeyState.isJustPressed(KeyState.LEFT) && volume > 0) {
			setVolume(volume - 1);
		} else if (KeyState.isJustPressed(KeyState.RIGHT) && volume < 4) {
			setVolume(volume + 1);
		}
	}

	public final void toggleVibrate() {
		if (KeyState.isJustPressed(KeyState.LEFT | KeyState.RIGHT)) {
			vibrate ^= 1;
		}
	}
}
