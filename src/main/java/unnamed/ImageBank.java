/*
 * An image plus its sprite regions, each region stored as {sx, sy, w, h}. A bank is built from a
 * whole image, or regions are read from a stream, optionally followed by an embedded PNG.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageBank {
	public Image image;
	public short regions[][];

	public ImageBank() {
	}

	public ImageBank(String s) throws IOException {
		this(Image.createImage(s));
	}

	public ImageBank(Image image) {
		this.image = image;
		// One region covers the whole image.
		regions = new short[][] { { 0, 0, (short) image.getWidth(), (short) image.getHeight() } };
	}

	// u16 count, count x (u16 sx, sy, w, h); without an image: s32 length + PNG, decoded only when Sprite.flagged
	public final void read(InputStream inputstream) throws IOException {
		DataInputStream in = new DataInputStream(inputstream);
		// The count is unsigned, from 0 to 65535, while each value is read as a signed short.
		regions = new short[in.readUnsignedShort()][4];
		for (int i = 0; i < regions.length; i++) {
			for (int j = 0; j < 4; j++) {
				regions[i][j] = in.readShort();
			}
		}
		// An image given to the constructor is kept; only a bank without one reads the embedded
		// PNG.
		if (image == null) {
			int len = in.readInt();
			if (!Sprite.flagged) {
				// Skipping the PNG bytes leaves the stream just past this bank, with image still
				// null.
				in.skipBytes(len);
				return;
			}
			byte b[] = new byte[len];
			in.readFully(b);
			image = Image.createImage(b, 0, len);
		}
	}
}
