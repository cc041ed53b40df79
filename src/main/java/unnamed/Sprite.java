/*
 * Loads and draws frame-based sprites for a MIDP display: each Sprite holds image banks, frame
 * sets of positioned image regions, and animations that step through frame sets as they are drawn.
 * Data comes from a per-sprite .png/.dat resource pair through the constructors, or from one
 * packed resource through loadAll or loadAllFlagged, which give every parsed sprite the same
 * image-bank array. The inner FrameSet and Animation objects reach their sprite's banks and frame
 * sets through the static accessors. The static fields are rewritten by each bulk load and read
 * while it parses.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	/**
	 * Used only by the bulk loaders, which fill the sprite through readDataStream and assign
	 * images afterwards.
	 */
	private Sprite() {
	}

	/**
	 * The .png must load first: readStream reads the .dat's leading section into the image bank
	 * that loadPng created.
	 */
	public Sprite(String s) {
		loadPng((new StringBuffer()).append(s).append(".png").toString());
		loadDat((new StringBuffer()).append(s).append(".dat").toString());
	}

	public Sprite(Image image, String s) {
		images = new ImageBank[1];
		images[0] = new ImageBank(image);
		loadDat((new StringBuffer()).append(s).append(".dat").toString());
	}

	/**
	 * Despite the names, frameIndex selects an animation and frameCount is the number of
	 * animations. Indices at or above that count fall back to animation 0. Switching to a
	 * different animation restarts it at its first frame and unpauses it. Reselecting the current
	 * one keeps its progress, so calling this on every draw does not reset playback.
	 */
	public final void setFrame(byte anim) {
		if (anim >= frameCount) {
			anim = 0;
		}
		frameIndex = anim;
		if (lastFrame != frameIndex) {
			lastFrame = frameIndex;
			animations[frameIndex].setFrame((byte) 0);
			animations[frameIndex].paused = false;
		}
	}

	public final void setLoop(boolean flag) {
		animations[frameIndex].loop = flag;
	}

	private void loadPng(String s) {
		try {
			images = new ImageBank[1];
			images[0] = new ImageBank(s);
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return;
	}

	/**
	 * A missing resource yields a null stream, which readStream turns into a one-part,
	 * one-animation default.
	 */
	private void loadDat(String s) {
		InputStream inputstream = getClass().getResourceAsStream(s);
		readStream(inputstream);
		if (inputstream != null) {
			try {
				inputstream.close();
				return;
			} catch (IOException ioexception) {
				ioexception.printStackTrace();
			}
			return;
		} else {
			return;
		}
	}

	private void readStream(InputStream inputstream) {
		if (inputstream != null) {
			try {
				// The image bank consumes its own leading section of the .dat, so the frame-set
				// count follows it.
				images[0].read(inputstream);
				// Read as a byte and folded into 0..255, so a count byte of 200 gives 200 frame
				// sets, not -56.
				partCount = (byte) inputstream.read();
				if (partCount < 0) {
					partCount += 256;
				}
				frameSets = new FrameSet[partCount];
				for (int i = 0; i < partCount; i++) {
					frameSets[i] = new FrameSet();
					frameSets[i].readStream(inputstream);
				}

				// Unlike the frame-set count, this count is not folded and stays in -128..127.
				frameCount = (byte) inputstream.read();
				animations = new Animation[frameCount];
				for (int j = 0; j < frameCount; j++) {
					animations[j] = new Animation();
					animations[j].readStream(inputstream);
					animations[j].setFrameSets(frameSets);
				}

			} catch (Exception exception1) {
				exception1.printStackTrace();
			}
			return;
		}
		// no data file: a single frame set and a single default animation
		partCount = 1;
		try {
			frameSets = new FrameSet[partCount];
			for (int k = 0; k < partCount; k++) {
				frameSets[k] = new FrameSet();
				frameSets[k].readStream(null);
			}

			frameCount = 1;
			animations = new Animation[frameCount];
			for (int l = 0; l < frameCount; l++) {
				animations[l] = new Animation();
				animations[l].initDefault();
				animations[l].setFrameSets(frameSets);
			}

		} catch (Exception exception2) {
			exception2.printStackTrace();
		}
	}

	/**
	 * Parses one sprite record of the packed format: a skipped int, an unsigned frame-set count
	 * with the frame sets, then a signed animation count with the animations. Images are not part
	 * of the record.
	 */
	private void readDataStream(DataInputStream datainputstream) {
		try {
			datainputstream.readInt();
			partCount = datainputstream.readByte();
			if (partCount < 0) {
				partCount += 256;
			}
			frameSets = new FrameSet[partCount];
			for (int i = 0; i < partCount; i++) {
				frameSets[i] = new FrameSet();
				frameSets[i].readDataStream(datainputstream);
				// skip the data blocks that follow each frame set
				int j = datainputstream.readByte() & 0xff;
				for (int k = 0; k < j; k++) {
					int l = datainputstream.readByte() & 0xff;
					for (int j1 = 0; j1 < l; j1++) {
						datainputstream.readShort();
						datainputstream.readShort();
						datainputstream.readShort();
						datainputstream.readShort();
					}

				}

				// Second skipped block: per group, a count of records of two shorts each.
				int i1 = datainputstream.readByte() & 0xff;
				for (int k1 = 0; k1 < i1; k1++) {
					int l1 = datainputstream.readByte() & 0xff;
					for (int i2 = 0; i2 < l1; i2++) {
						datainputstream.readShort();
						datainputstream.readShort();
					}

				}

			}

			frameCount = datainputstream.readByte();
			animations = new Animation[frameCount];
			for (int i = 0; i < frameCount; i++) {
				animations[i] = new Animation();
				animations[i].readDataStream(datainputstream);
				animations[i].setFrameSets(frameSets);
			}

		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
	}

	/**
	 * Packed layout: sprite count, the sprite records, bank count, then the banks. shared is
	 * cleared so no bank indices are recorded, and flagged is set before each bank is read. On an
	 * exception the array is returned as far as it was filled.
	 */
	public static Sprite[] loadAll(String s) {
		shared = false;
		java.io.InputStream inputstream = "".getClass().getResourceAsStream(s);
		DataInputStream datainputstream = null;
		try {
			sprites = new Sprite[(datainputstream = new DataInputStream(inputstream)).readByte()];
			for (int i = 0; i < sprites.length; i++) {
				sprites[i] = new Sprite();
				sprites[i].readDataStream(datainputstream);
			}

			ImageBank banks[] = new ImageBank[datainputstream.readByte()];
			for (int j = 0; j < banks.length; j++) {
				flagged = true;
				banks[j] = new ImageBank();
				banks[j].read(datainputstream);
			}

			// Every sprite gets the same banks array, so bank indices in any frame set point into
			// this one list.
			for (int k = 0; k < sprites.length; k++) {
				sprites[k].images = banks;
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (datainputstream != null) {
				try {
					datainputstream.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
			}
		}
		return sprites;
	}
	
	/**
	 * Like loadAll, but sprites marked in wanted record the bank indices their parts use into
	 * flags. Each bank is then read with flagged true only if its index was recorded. wanted needs
	 * an entry for every sprite in the resource.
	 */
	public static Sprite[] loadAllFlagged(String s, boolean wanted[]) {
		for (int k = 0; k < flags.length; k++) {
		    flags[k] = -1;
		}
		java.io.InputStream inputstream =  "".getClass().getResourceAsStream(s);
		DataInputStream datainputstream  = null;
		try {
			sprites = new Sprite[(datainputstream = new DataInputStream(inputstream)).readByte()];
			for (int l = 0; l < sprites.length; l++) {
				// Set before the sprite is constructed, since FrameSet.readDataStream checks it
				// while parsing.
				shared = wanted[l];
				sprites[l] = new Sprite();
				sprites[l].readDataStream(datainputstream);
			}

			ImageBank banks[] = new ImageBank[datainputstream.readByte()];
			for (int i1 = 0; i1 < banks.length; i1++) {
				flagged = false;
				// The scan stops at the first -1, the end of the recorded entries. Example: flags
				// 2,0,-1,... gives banks 0 and 2 flagged and bank 1 not.
				for (int j1 = 0; j1 < flags.length; j1++) {
					if (flags[j1] == i1) {
						flagged = true;
						break;
					}
					if (flags[j1] == -1) {
						break;
					}
				}

				banks[i1] = new ImageBank();
				banks[i1].read(datainputstream);
			}

			for (int k1 = 0; k1 < sprites.length; k1++) {
				sprites[k1].images = banks;
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (datainputstream != null) {
				try {
					datainputstream.close();
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
				}
			}
		}
		return sprites;
	}

	private void drawFrame(Graphics g, int x, int y, short mask) {
		animations[frameIndex].draw(g, x, y, mask);
	}

	/**
	 * Selects the animation, sets its looping and draws it, advancing its playback by one tick.
	 */
	public final void drawWithLoop(Graphics g, byte frame, int x, int y, boolean loop, short mask) {
		setFrame(frame);
		setLoop(loop);
		drawFrame(g, x, y, mask);
	}

	/**
	 * Draws the given frame of an animation directly, without ticking it; the animation's current
	 * frame becomes that frame.
	 */
	public final void drawSequence(Graphics g, byte seq, byte frame, int x, int y, short mask) {
		animations[seq].drawAt(g, frame, x, y, mask);
	}

	public final Viewport newHandleAt(int anim, boolean loop, int transform) {
		return new Viewport(this, anim, loop, transform);
	}

	public final Viewport newHandle() {
		return new Viewport(this);
	}

	public final int getFrameCount() {
		return animations[frameIndex].frameCount;
	}

	public final int getAnimationCount() {
		return frameCount;
	}

	/**
	 * Returns the animation's own table of frame-set index and duration pairs, not a copy.
	 */
	public final byte[][] getFrames(int anim) {
		return animations[anim].frameTable;
	}

	public final boolean isFinished(int i) {
		return animations[frameIndex].isFinished(i);
	}
	
	/**
	 * Returns the live static array: FrameSet.readDataStream writes into it while a flagged load
	 * is running.
	 */
	public static int[] getFlags() {
        return flags;
    }
	
	   public static ImageBank[] getImages(Sprite s) {
	        return s.images;
	    }
	   
	   public static FrameSet[] getFrameSets(Sprite s) {
	        return s.frameSets;
	    }
	   public static void   setFrameSets(Sprite s, FrameSet[] fs) {
	         s.frameSets = fs;
	    }

	/**
	 * One drawable frame: a list of parts, each an image region from a bank placed at an offset
	 * with its own transform bits.
	 */
	final class FrameSet {

		public final Sprite owner;
		private byte headerA[];
		private byte headerB[];
		private byte partCount;
		/**
		 * Per part: 0 is x offset, 1 is y offset, 2 is region index, 3 is the transform byte, 4 is
		 * the bank index.
		 */
		private short parts[][];

		public final void readStream(InputStream is) {
			if (is != null) {
				try {
					is.read(headerA, 0, 4);
					is.read(headerB, 0, 4);
					partCount = (byte) is.read();
					parts = new short[partCount][5];
					for (int l = 0; l < partCount; l++) {
						for (int i1 = 0; i1 < 4; i1++) {
							// The offsets stay signed bytes, while the region index and transform
							// byte are folded into 0..255.
							parts[l][i1] = (byte) is.read();
							if (i1 > 1 && parts[l][i1] < 0) {
								parts[l][i1] += 256;
							}
						}

						parts[l][4] = 0;
					}

				} catch (Exception exception1) {
					exception1.printStackTrace();
				}
				return;
			} else {
				partCount = 1;
				parts = new short[1][5];
				parts[0][0] = 0;
				parts[0][1] = 0;
				parts[0][2] = 0;
				parts[0][3] = 0;
				parts[0][4] = 0;
				return;
			}
		}

		public final void readDataStream(DataInputStream datainputstream) throws IOException {
			partCount = datainputstream.readByte();
			parts = new short[partCount][5];
			for (int i = 0; i < partCount; i++) {
				// Record layout: a skipped byte, bank index, region index and transform byte as
				// unsigned bytes, then x and y as shorts.
				datainputstream.readByte();
				parts[i][4] = datainputstream.readByte();
				parts[i][2] = datainputstream.readByte();
				parts[i][3] = datainputstream.readByte();
				if (parts[i][4] < 0) {
					parts[i][4] += 256;
				}
				if (parts[i][2] < 0) {
					parts[i][2] += 256;
				}
				if (parts[i][3] < 0) {
					parts[i][3] += 256;
				}
				parts[i][0] = datainputstream.readShort();
				parts[i][1] = datainputstream.readShort();
				// Adds the bank index to flags at the first free slot unless it is already there.
				// With ten slots, further distinct indices go unrecorded.
				if (Sprite.shared) {
					for (int j = 0; j < Sprite.getFlags().length; j++) {
						if (Sprite.getFlags()[j] == -1) {
							Sprite.getFlags()[j] = parts[i][4];
							break;
						}
						if (Sprite.getFlags()[j] == parts[i][4]) {
							break;
						}
					}

				}
			}

		}

		/**
		 * Region columns 0..3 are passed to drawRegion as source x, y, width and height. mask is
		 * the caller's transform and s1 the part's own, shifted so that byte bits 0x10, 0x20 and
		 * 0x40 line up with 0x1000, 0x2000 and 0x4000.
		 */
		public final void draw(Graphics g, int x, int y, short mask) {
		    if(partCount == 0)
		        return;
			for (int i = 0; i < partCount; i++) {
				short s = mask;
				short s1 = (short)(parts[i][3] << 8); 
				short s2 = parts[i][0];
				short s3 = parts[i][1];
				// 0x2000 mirrors the x offset around the origin. Example: x 5 and width 10 give
				// -15, so the part spans -15..-5 instead of 5..15. A part with 0x1000 uses the
				// region height, since its axes are swapped.
				if((mask & 0x2000) != 0)
					if((s1 & 0x1000) != 0)
						s2 = (short)-(s2 + Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][3]);
					else
						s2 = (short)-(s2 + Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][2]);
				if((mask & 0x4000) != 0)
					if((s1 & 0x1000) != 0)
						s3 = (short)-(s3 + Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][2]);
					else
						s3 = (short)-(s3 + Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][3]);
				// 0x1000 in mask turns the offset a quarter turn: x takes the old y, and y takes
				// the negated old x minus the width. The mirror bits are then reapplied to the
				// swapped axes.
				if((mask & 0x1000) != 0) {
					s2 = parts[i][1];
					s3 = (short)(-parts[i][0] - Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][2]);
					if((mask & 0x2000) != 0 && (mask & 0x4000) != 0)
					{
						if((s1 & 0x1000) == 0)
							s2 = (short)(-parts[i][1] - Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][3]);
						else
							s2 = (short)(-parts[i][1] - Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][2]);
						
						s3 = parts[i][0];
					} else if((mask & 0x2000) != 0)
						s2 = (short)(-parts[i][1] - Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][3]);
					else if((mask & 0x4000) != 0)
						s3 = parts[i][0];
					if((s1 & 0x1000) != 0 && (s1 & 0x4000) != 0 && (mask & 0x4000) == 0)
					{
						s3 -= Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][2];
						if((mask & 0x2000) != 0)
							s2 += Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][2];
					}
				}
				// One-pixel corrections where the part has 0x1000 without its mirror bits; the
				// direction depends on the caller's bits.
				if((s1 & 0x1000) != 0 && (s1 & 0x6000) == 0)
				{
					if((mask & 0x1000) != 0)
					{
						if((mask & 0x2000) != 0)
							s2++;
						else
							s2--;
					} else
					if((mask & 0x4000) != 0)
						s3++;
					else
						s3--;
				}
				// When both transforms have 0x1000, the part's bit and the caller's bit are
				// cleared and the part's 0x2000 and 0x4000 are set, which changes the combined
				// transform below.
				if((s1 & 0x1000) != 0 && (mask & 0x1000) != 0)
					if((s1 & 0x6000) == 0)
					{
						s1 = (short)(s1 ^ 0x1000);
						s ^= 0x1000;
						s1 = (short)(s1 ^ 0x6000);
					} else
					if((mask & 0x4000) == 0)
					{
						s3--;
						if((mask & 0x2000) != 0)
							s2++;
					}
				if((s1 & 0x2000) != 0)
					s2--;
				if((s1 & 0x4000) != 0)
					s3--;
				// The final transform is the XOR of the part's and caller's bits, so a bit set in
				// both cancels.
				Draw.drawRegion(g, s2 + x, s3 + y, Sprite.getImages(owner)[parts[i][4]].image, Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][0], Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][1], Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][2],
						Sprite.getImages(owner)[parts[i][4]].regions[parts[i][2]][3], (short)(s1 ^ s));
			}
		}

		{
			owner = Sprite.this;
			headerA = new byte[4];
			headerB = new byte[4];
		}
	}

	/**
	 * Plays a sequence of frame sets, each held for a number of draw ticks.
	 */
	final class Animation {

		public final Sprite owner;
		public byte frameCount;
		private byte frameIndex;
		private short frameTick;
		/**
		 * Per frame: 0 is the frame-set index, read as unsigned, and 1 is the duration in ticks,
		 * read as unsigned.
		 */
		private byte frameTable[][];
		public boolean loop;
		public boolean paused;

		public final void setFrame(byte frame) {
			if (frame < frameCount) {
				frameTick = 0;
				frameIndex = frame;
			}
		}

		public final void readStream(InputStream inputstream) {
			try {
				frameCount = (byte) inputstream.read();
				frameTable = new byte[frameCount][2];
				for (int i = 0; i < frameCount; i++) {
					for (int j = 0; j < 2; j++) {
						frameTable[i][j] = (byte) inputstream.read();
					}

				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		public final void readDataStream(DataInputStream datainputstream) throws IOException {
			frameCount = datainputstream.readByte();
			frameTable = new byte[frameCount][2];
			for (int i = 0; i < frameCount; i++) {
				for (int j = 0; j < 2; j++) {
					frameTable[i][j] = datainputstream.readByte();
				}

				datainputstream.readShort();
				datainputstream.readShort();
			}

		}

		public final void initDefault() {
			frameCount = 1;
			frameTable = new byte[frameCount][2];
			for (int i = 0; i < frameCount; i++) {
				frameTable[i][0] = 0;
				frameTable[i][1] = 100;
			}

		}

		public final void setFrameSets(FrameSet frameSets[]) {
			Sprite.setFrameSets(owner, frameSets);
		}

		/**
		 * Each unpaused draw adds one tick; when the tick count reaches the frame's duration the
		 * next frame starts. Example: duration 3 shows a frame for three draws. Past the last
		 * frame a looping animation wraps to 0; otherwise it stays on the last frame.
		 */
		public final void draw(Graphics g, int x, int y, short mask) {
		    if(frameCount == 0)
		        return;
			int i;
			if((i = frameTable[frameIndex][0]) < 0)
				i += 256;
			Sprite.getFrameSets(owner)[i].draw(g, x, y, mask);
			if(!paused)
			{
				frameTick++;
				if(frameTick >= (frameTable[frameIndex][1] & 0xff))
				{
					frameIndex++;
					if(frameIndex >= frameCount)
					{
						if(loop)
						{
							frameTick = 0;
							frameIndex = 0;
						} else
						{
							// The tick is not reset here, so each later draw reaches this branch
							// again and the last frame stays on screen.
							frameIndex = (byte)(frameCount - 1);
						}
					} else
					{
						frameTick = 0;
					}
				}
			}
		}

		/**
		 * Sets frameIndex but leaves frameTick as it is, so a later draw continues with the old
		 * tick count.
		 */
		public final void drawAt(Graphics g, byte frame, int x, int y, short mask) {
			if (frame < frameCount) {
				int frameSet = frameTable[frameIndex = frame][0];
				if (frameSet < 0) {
					frameSet += 256;
				}
				Sprite.getFrameSets(owner)[frameSet].draw(g, x, y, mask);
			}
		}

		/**
		 * Compares the caller's count i with the current frame's duration, not with frameTick. An
		 * animation with no frames counts as finished.
		 */
		public final boolean isFinished(int i) {
		    if(frameCount == 0)
		        return true;
			if (i >= (frameTable[frameIndex][1] & 0xff)) {
				return true;
			}
			return false;
		}

		{
			owner = Sprite.this;
			frameTick = 0;
			frameIndex = 0;
			loop = true;
		}
	}

	/**
	 * Index of the current animation, and the last one selected, which setFrame uses to detect a
	 * change.
	 */
	private byte frameIndex = 0;
	private byte lastFrame = 0;
	private byte frameCount;
	private Animation animations[];
	/**
	 * Number of frame sets, kept as an int so the unsigned count 0..255 fits.
	 */
	private int partCount;
	private FrameSet frameSets[];
	private ImageBank images[];
	/**
	 * The array from the latest bulk load, which is also what that load returns.
	 */
	private static Sprite sprites[];
	/**
	 * Bank indices recorded by a flagged load, filled from the front; -1 marks a free slot.
	 */
	private static int[] flags = new int[10];
	/**
	 * When true, FrameSet.readDataStream records bank indices into flags. It keeps the last
	 * sprite's value after a flagged load.
	 */
	public static boolean shared;
	/**
	 * Set before each bank read in the bulk loaders: true for every bank in loadAll, and only for
	 * recorded banks in loadAllFlagged.
	 */
	public static boolean flagged;

}
