package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Bitmap with palette. Palette changes are written into the PNG data and the
 * image is rebuilt from it.
 * 
 * 
 */
public final class PaletteSprite {
	/**
	 * image created from the PNG data.
	 */
	private Image image = null;

	/**
	 * current palette, for comparison.
	 */
	private Palette palette;

	/**
	 * image data.
	 */
	private byte[] data;

	/**
	 * data offset to palette content, real palette length for palette. For CRC
	 * calculation.
	 */
	private int paletteOffset, pixelOffset, colorCount;

	/**
	 * image needs rebuilding (modified).
	 */
	private boolean dirty;

	/**
	 * constructs.
	 */
	private PaletteSprite() {
	}

	/**
	 * gets the image.
	 * 
	 * @return image
	 */
	public final Image getImage() {
		// Rebuilding is deferred, so several setPalette calls cost one decode.
		if (dirty) {
			rebuild();
		}
		return image;
	}

	/**
	 * creates a sprite from PNG file content.
	 * 
	 * @param fileContent
	 *            the content of png image file
	 * @return PaletteSprite
	 */
	public static PaletteSprite create(byte[] fileContent) {
		PaletteSprite s = null;
		s = new PaletteSprite();
		s.data = fileContent;
		s.parse();
		s.image = Image.createImage(s.data, 0, s.data.length);

		return s;
	}

	/**
	 * extracts png format information and palette.
	 */
	private void parse() {
		// Skips the 8-byte PNG signature. The data must hold a PLTE chunk; otherwise the scan runs
		// past the array and throws.
		int ptr = 8;

		// skip chunks until PLTE
		while (true) {
			if (data[ptr + 4] == 0x50 && data[ptr + 5] == 0x4c
					&& data[ptr + 6] == 0x54 && data[ptr + 7] == 0x45) {
				break;
			}
			// A chunk takes 4 length bytes, 4 type bytes, its data and a 4-byte CRC, hence 12 +
			// length.
			ptr += 12 + readInt(ptr);
		}

		int len = readInt(ptr);
		// Each palette entry is 3 RGB bytes, e.g. a length of 48 gives 16 colours.
		colorCount = len / 3;
		paletteOffset = ptr + 8;
		// pixelOffset is the PLTE chunk's CRC, directly after the palette data.
		pixelOffset = ptr + 8 + len;

		palette = new Palette(colorCount);
		for (int i = 0, pos = paletteOffset; i < colorCount; i++) {
			palette.setColor(i, ((int) data[pos] & 0x0ff) << 16
					| (((int) data[pos + 1]) & 0x0ff) << 8
					| (((int) data[pos + 2]) & 0x0ff));
			pos += 3;
		}
	}

	/**
	 * reads big-endian integer.
	 * 
	 * @param ptr
	 *            integer location
	 * @return integer
	 */
	private int readInt(int ptr) {
		return ((int) data[ptr] & 0x0ff) << 24
				| (((int) data[ptr + 1]) & 0x0ff) << 16
				| (((int) data[ptr + 2]) & 0x0ff) << 8
				| (((int) data[ptr + 3]) & 0x0ff);
	}

	/**
	 * CRC32 checksum.
	 */
	private void patchChecksum() {
		// The CRC covers the 4 type bytes plus the data. For 16 colours that is 52 bytes, starting
		// 4 before paletteOffset.
		int crc = Crc32.crc32(data, paletteOffset - 4, colorCount * 3 + 4);

		// The CRC is stored big-endian, like every PNG integer.
		data[pixelOffset] = (byte) ((crc >> 24) & 0x0ff);
		data[pixelOffset + 1] = (byte) ((crc >> 16) & 0x0ff);
		data[pixelOffset + 2] = (byte) ((crc >> 8) & 0x0ff);
		data[pixelOffset + 3] = (byte) ((crc) & 0x0ff);
	}

	/**
	 * rebuilds the image from the modified data, which stays for the next palette.
	 */
	private void rebuild() {
		// The CRC must match the changed palette before decoding, because PNG decoders check chunk
		// CRCs.
		patchChecksum();

		// The old image is dropped before decoding so it can be collected first.
		image = null;

		image = Image.createImage(data, 0, data.length);

		dirty = false;

		System.gc();
	}

	/**
	 * sets palette. Should be called when palette is changed.
	 * 
	 * @param palette
	 *            new palette
	 */
	public final void setPalette(Palette palette) {
		this.palette = palette;

		// palette.colors must not hold more than colorCount entries. Extra entries would overwrite
		// the CRC and the bytes that follow.
		for (int i = 0, pos = paletteOffset; i < palette.colors.length; i++) {
			data[pos] = (byte) ((palette.colors[i] >> 16) & 0x0ff);
			data[pos + 1] = (byte) ((palette.colors[i] >> 8) & 0x0ff);
			data[pos + 2] = (byte) ((palette.colors[i]) & 0x0ff);
			pos += 3;
		}

		dirty = true;
	}
}
