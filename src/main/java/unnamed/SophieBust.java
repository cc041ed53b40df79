package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sophielo bust character.
 * 
 * 
 */
public final class SophieBust extends Mover {
	/**
	 * states, order is as in frame data.
	 * 
	 */
	private static final byte 
	/**
	 * idle state.
	 * */
	stateIdle = 0, 
	/**
	 * shrug state.
	 * */
	stateShrug = 1, 
	/**
	 * talk state.
	 * */
	stateTalk = 2, 
	/**
	 * disappear state.
	 * */
	stateDisappear = 3, 
	/**
	 * shift state.
	 * */
	stateShift = 4, 
	/**
	 * cynical state.
	 * */
	stateCynic = 5, 
	altCosIdle = 6, 
	altCosCynic = 7;
	
	/**
	 * current state.
	 * */
	private byte state = 0;
	
	/**
	 * busy bust image object.
	 * */
	private static Image bustImage = null, patchImage = null;
	
	/**
	 * busy sprite object.
	 * */
	private static Sprite sophieRes = null;
	
	/**
	 * The state value is used directly as the frame index, so state constants and frame data must
	 * keep the same order.
	 */
	private static final int[] stateFrames = {
		0,
		1,
		2,
		3,
		4,
		5,
		6,
		7
	};
	
	private byte patchShown = 0;
	private boolean cynic = false;

	/**
	 * constructs.
	 * @param x the x coordinate within sublevel
	 * @param y the y coordinate within sublevel
	 * */
	public SophieBust(int x, int y) {
		super(x, y);
		try {
			// bustImage is static, so every new bust reloads it and all instances share the latest
			// image.
			bustImage = Image.createImage("/face/bust_sophie_0.png");
			patchShown = (byte)0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The sprite is shared and built once until releaseResources clears it.
		if (sophieRes == null) sophieRes = new Sprite("/a/sophie");
		owner = sophieRes.newHandle();
		speed = 200;
	}
	
	/**
	 * draws the object.
	 * */
	@Override
	public final void paintSelf(Graphics g) {
		boolean flip = true;
		// Shrug is drawn unflipped, and talk only while audio plays. Disappear draws nothing here;
		// drawAt shows it.
		switch (state) {
		case stateShrug:
			flip = false;
			break;
		case stateTalk:
			if (!AudioController.isPlaying()) flip = false;
			break;
		case stateDisappear:
			return;
		default:
			break;
		}
		// The shadow is left out once the shrug animation has finished.
		if (state != stateShrug || !owner.finished) this.drawFrame(g, GameObject.shadowFrame);
		// Positions are in 1/64 pixel units, e.g. 640 >> 6 = 10, before the camera offset is
		// applied.
		owner.drawWithLoop(g, stateFrames[state], (x >> 6) - GameObject.cameraOffset.x, (y >> 6) - GameObject.cameraOffset.y, flip, 0);
	}
	
	/**
	 * updates the game object.
	 * */
	@Override
	public final void updateLogic() {
	}
	
	/**
	 * events
	 * 
	 * @param eventIndex event index
	 * @param direction a direction constant
	 */
	@Override
	public final void onEvent(byte eventIndex, byte direction) {
		switch (eventIndex) {
		case 0:
			if (this.isAlternate())  state = altCosCynic;
			else 
				state = altCosIdle;
			break;
		case 2:
			state = stateShrug;
		break;
		case 3:
			state = stateTalk;
		break;
		case 4:
			if (this.isAlternate()) state = stateCynic;
			else state = stateShift;
			speed = 128;
		break;
		default:
			break;
		}
		
		// Heading and lastEvent are updated for every event index, including ones that leave the
		// state unchanged.
		this.heading = direction;
		
		this.lastEvent = eventIndex;
	}
	
	/**
	 * jumps to new location.
	 * 
	 * @param eventIndex position ID
	 * @param direction a direction constant
	 */
	@Override
	public final void jumpToPath(byte eventIndex, byte direction) {
		moveToPath(eventIndex, direction);
		// moveToPath runs first, then state and speed are reset to match the current costume.
		if (this.isAlternate()) {
			state = stateCynic;
			speed = 128;
		} else {
			state = stateIdle;
			
			speed = 200;
		}
	}
	
	/**
	 * object blocks path?
	 * 
	 * @return yes or no
	 */
	@Override
	public final boolean isSolid() {
		// Event 0 never blocks. Events 1 to 3 block until their animation finishes. Any other
		// event always blocks.
		switch (lastEvent) {
		case 0:
			return false;
		case 1:
		case 2:
		case 3:
			// no longer blocks once the animation has finished
			if (owner.finished) return false;
		break;
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * never active.
	 */
	@Override
	public final boolean isActive() {
		return false;
	}
	
	/**
	 * get bust image.
	 * 
	 * @return bust image
	 */
	public final Image getImage() {
		return bustImage;
	}
	
	/**
	 * release memory.
	 * 
	 */
	public static void releaseResources() {
		bustImage = null;
		patchImage = null;
		sophieRes = null;
	}

	/**
	 * draw bust.
	 * 
	 * @param g graphics
	 * @param y vertical position
	 * @return 1 when success, 0 otherwise
	 */
	public final int drawLayer(Graphics g, int y) {
		if (bustImage != null) {
			Draw.drawImage(g, bustImage, (this.isAlternate()? 30 : 33), y, Graphics.LEFT | Graphics.BOTTOM);
			// ve patch
			if (!this.isAlternate() && patchShown == 1 && patchImage != null) {
				// The patch sits 67 px above the bust's bottom edge and is shown only in the
				// normal costume.
				Draw.drawImage(g, patchImage, 74, y
				- 67
				, Graphics.LEFT | Graphics.TOP);
			}
			return 1;
		}
		return 0;
	}
	
	/**
	 * hides self.
	 * 
	 */
	public final void hide() {
		state = stateDisappear;
		// The animation restarts so the disappear frames play from the beginning.
		owner.restart();
	}

	/**
	 * draw self at position.
	 * 
	 * @param g graphics
	 * @param midX x
	 * @param midY y
	 */
	public final void drawAt(Graphics g, int midX, int midY) {
		owner.drawWithLoop(g, stateFrames[stateDisappear], midX, midY, true, 0);
	}
	
	@Override
	public final void onEvent(int eventKindID, GameObject eventKinder) {
		switch (eventKindID) {
		case 0:
			if (this.isAlternate()) {
				this.state = altCosIdle;
				cynic = false;
				// reload img
				bustImage = null;
				// If loading fails, bustImage stays null and drawLayer returns 0.
				try {
					bustImage = Image.createImage("/face/bust_sophie_0.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			}
			// Any patch is hidden on this event, whether or not the costume changed.
			patchShown = (byte)0;
			
		break;
		case 1:
			if (!this.isAlternate() && patchShown != 1) {
				// The patch image is loaded once and kept. patchShown is set even in the alternate
				// costume, where drawLayer ignores it.
				if (patchImage == null)
				try {
					patchImage = Image.createImage("/face/bust_sophie_patch.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			patchShown = (byte)1;
		break;
		case 2:
			// Only the normal costume switches. From altCosIdle it moves to altCosCynic, otherwise
			// to stateCynic.
			if (!this.isAlternate()) {
				if (state == altCosIdle) state = altCosCynic;
				else
					state = stateCynic;
				cynic = true;
				// reload img
				bustImage = null;
				try {
					bustImage = Image.createImage("/face/bust_sophie_1.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
			}
			break;
		}
	}
	
	/**
	 * @return is mode alternate (cynical)
	 */
	private boolean isAlternate() {
		return cynic;
	}
}
