package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

// music (/sound/m<id>.mid) and sound effects (/sound/s<id>.mid) by id; volume 0 (off)..4, vibrate 0/1
public final class SoundPlayer {
	public int volume = 4;
	public int vibrate = 1;
	private boolean enabled = true;
	private javax.microedition.media.Player music;
	private javax.microedition.media.Player sound;

	// id -1 (no music for this stage) only stops the music
	public final void playMusic(int id, boolean loop) {
		stopAll(true);
		if (id >= 0) {
			music = open(new StringBuffer("/sound/m").append(id).append(".mid").toString(), loop);
		}
	}

	public final void playSound(int id, boolean loop) {
		stopAll(false);
		sound = open(new StringBuffer("/sound/s").append(id).append(".mid").toString(), loop);
	}

	private javax.microedition.media.Player open(String path, boolean loop) {
		if (volume == 0 || !enabled) {
			return null;
		}
		try {
			javax.microedition.media.Player p = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			p.realize();
			p.setLoopCount(loop ? -1 : 1);
			VolumeControl control = (VolumeControl) p.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume * 25);
			}
			p.start();
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static javax.microedition.media.Player close(javax.microedition.media.Player p) {
		if (p != null) {
			p.close();
		}
		return null;
	}

	// stops the effect, and the music too when withMusic
	public final void stopAll(boolean withMusic) {
		sound = close(sound);
		if (withMusic) {
			music = close(music);
		}
	}

	// releases an effect that has finished
	public final void update() {
		if (sound != null && sound.getState() != javax.microedition.media.Player.STARTED) {
			sound = close(sound);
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
