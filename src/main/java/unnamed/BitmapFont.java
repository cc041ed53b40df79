/*
 * Loads a bitmap font from a resource stream and draws text from one atlas image. The constructor
 * reads, in order, the character range, a charset string whose positions are the glyph indices,
 * the vertical metrics, a packed atlas rectangle, x and y offsets and an advance for each glyph,
 * and finally the encoded atlas image. Every per-glyph array is indexed by that charset position.
 * Measuring and drawing both map each char to a glyph through indexOf and skip chars that have no
 * glyph. withAtlas builds a sibling font that shares all tables but uses a re-coloured atlas.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont implements UiMetrics {
   public String label = null;
   private final int firstChar;
   private final int lastChar;
   /**
    * Glyph order string: a char's position here is its glyph index into glyphCoords, offsetX,
    * offsetY and advances.
    */
   private final String charset;
   public final int ascent;
   public final int descent;
   public final int height;
   private final int glyphCount;
   private final int[] glyphCoords;
   private final byte[] offsetX;
   private final byte[] offsetY;
   public final byte[] advances;
   private Image atlasImage;
   private final int[] charIndex;
   public final int minAdvance;
   /**
    * Shared by every font instance, so each readImage call overwrites its first bytes and it holds
    * only the atlas read last; it is replaced only when too small, and never with fewer than 2500
    * bytes.
    */
   private static byte[] readBuffer;
   private static final char[] asciiPunctuation;

   static {
      char[] fullWidthPunctuation = {'\u3002', '\uff0c', '\uff01', ':', '\uff1b'};
      asciiPunctuation = new char[]{'.', ',', '!', ':', ';'};
   }

   public BitmapFont(String path) throws IOException {
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
      this.firstChar = stream.readUnsignedShort();
      this.lastChar = stream.readUnsignedShort();
      this.charset = stream.readUTF();
      int count;
      // The direct table covers at most 128 codes, from firstChar up to lastChar - 1. For example,
      // firstChar 32 and lastChar 300 give 128 slots for codes 32 to 159, and any other char falls
      // back to a charset search.
      if ((count = this.lastChar - this.firstChar) > 128) {
         count = 128;
      }

      this.charIndex = new int[count];
      int slot = 0;

      for (int code = this.firstChar; slot < count; code++) {
         this.charIndex[slot] = this.charset.indexOf((char)code);
         slot++;
      }

      this.ascent = stream.readByte();
      this.descent = stream.readByte();
      // Ascent and descent are signed bytes, so for example ascent -11 and descent 3 give a height
      // of 14.
      this.height = this.descent - this.ascent;
      this.glyphCount = stream.readUnsignedShort();
      this.glyphCoords = new int[this.glyphCount];

      for (int glyph = 0; glyph < this.glyphCount; glyph++) {
         this.glyphCoords[glyph] = stream.readInt();
      }

      this.offsetX = new byte[this.glyphCount];
      stream.readFully(this.offsetX);
      this.offsetY = new byte[this.glyphCount];
      stream.readFully(this.offsetY);
      this.advances = new byte[this.glyphCount];
      stream.readFully(this.advances);
      // Integer.MAX_VALUE when no glyph has a positive advance.
      this.minAdvance = minPositive(this.advances, this.glyphCount);
      // A nonzero byte before the atlas data is rejected.
      if (stream.readByte() != 0) {
         throw new IllegalArgumentException();
      } else {
         this.atlasImage = readImage(stream);
         stream.close();
      }
   }

   /**
    * Shares every table and the atlas by reference with the source; withAtlas then replaces only
    * atlasImage on the copy.
    */
   private BitmapFont(BitmapFont source) {
      this.label = source.label;
      this.firstChar = source.firstChar;
      this.lastChar = source.lastChar;
      this.charset = source.charset;
      this.ascent = source.ascent;
      this.descent = source.descent;
      this.height = source.height;
      this.glyphCount = source.glyphCount;
      this.glyphCoords = source.glyphCoords;
      this.offsetX = source.offsetX;
      this.offsetY = source.offsetY;
      this.advances = source.advances;
      this.atlasImage = source.atlasImage;
      this.charIndex = source.charIndex;
      this.minAdvance = source.minAdvance;
   }

   private static int minPositive(byte[] values, int count) {
      int min = Integer.MAX_VALUE;

      for (int index = 0; index < count; index++) {
         if (values[index] > 0 && values[index] < min) {
            min = values[index];
         }
      }

      return min;
   }

   /**
    * A code inside the table needs a single array read. Any other char is found by scanning the
    * charset from the end, and -1 means no glyph, which callers skip.
    */
   private int indexOf(char ch) {
      int offset;
      if ((offset = ch - this.firstChar) >= 0 && offset < this.charIndex.length) {
         return this.charIndex[offset];
      } else {
         return this.charset.lastIndexOf(ch);
      }
   }

   public final int measureWidth(String text) {
      char[] chars = text.toCharArray();
      return this.measureChars(chars, 0, chars.length);
   }

   /**
    * Sums advances for length chars from start, and chars with no glyph add nothing. For example,
    * advances 5 and 6 for 'a' and 'b' give 11 for "a?b" when '?' has no glyph.
    */
   private int measureChars(char[] chars, int start, int length) {
      int counted = 0;
      int width = 0;

      for (int index = start; counted < length; index++) {
         int glyph;
         if ((glyph = this.indexOf(chars[index])) >= 0) {
            width += this.advances[glyph];
         }

         counted++;
      }

      return width;
   }

   /**
    * Draws the glyph's atlas region anchored at its top-left corner (20 is Graphics.TOP |
    * Graphics.LEFT), moved by the glyph's own offsets; a null image means the font's own atlas.
    */
   private void drawGlyph(Graphics graphics, Image image, int glyph, int x, int y) {
      // atlas rectangle packed as x:9, y:9, width:7, height:7 bits
      int coords = this.glyphCoords[glyph];
      graphics.drawRegion(image == null ? this.atlasImage : image, coords >> 0 & 0x1FF, coords >> 9 & 0x1FF, coords >> 18 & 127, coords >> 25 & 127, 0, x + this.offsetX[glyph], y + this.offsetY[glyph], 20);
   }

   private static Image readImage(DataInput input) throws IOException {
      // Atlas data is an unsigned 16-bit length followed by that many encoded image bytes.
      int length = input.readUnsignedShort();
      if (readBuffer == null || readBuffer.length < length) {
         readBuffer = new byte[length > 2500 ? length : 2500];
      }

      input.readFully(readBuffer, 0, length);
      return Image.createImage(readBuffer, 0, length);
   }

   public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
      // Any exception while drawing is caught and only logged with the text, so a bad string is
      // left partly or wholly undrawn instead of stopping the caller.
      try {
         this.drawStringImpl(graphics, text, null, x, y, anchor);
      } catch (Exception e) {
         System.out.println(new StringBuffer("ERROR string   ").append(text).toString());
      }
   }

   private void drawStringImpl(Graphics graphics, String text, Image image, int x, int y, int anchor) {
      int width = 0;
      int penX = x;
      int length = text.length();
      char[] chars = text.toCharArray();

      for (int index = 0; index < length; index++) {
         int glyph;
         if ((glyph = this.indexOf(chars[index])) != -1) {
            width += this.advances[glyph];
         }
      }

      // Anchor bit 1 centres and bit 8 right-aligns, so a width of 40 moves penX left by 20 or by
      // 40. Bit 2 moves y down by half the height minus 2, and bit 16 moves it down by the full
      // height.
      if ((anchor & 1) != 0) {
         penX -= width >> 1;
      }

      if ((anchor & 8) != 0) {
         penX -= width;
      }

      if ((anchor & 2) != 0) {
         y += (this.height >> 1) - 2;
      }

      if ((anchor & 16) != 0) {
         y += this.height;
      }

      if ((anchor & 32) != 0) {
         y += 0;
      }

      // The second pass draws each glyph at the pen and then moves the pen by that glyph's
      // advance, so the spacing matches the measured width.
      for (int index = 0; index < length; index++) {
         int glyph = this.indexOf(chars[index]);
         if (glyph != -1) {
            this.drawGlyph(graphics, image, glyph, penX, y);
            penX += this.advances[glyph];
         }
      }
   }

   // decodes the most recently read atlas bytes again with the given palette
   public final BitmapFont withAtlas(Palette palette) {
      // Call this before any other font is constructed, because loading another font leaves
      // readBuffer holding that font's atlas instead.
      BitmapFont copy = new BitmapFont(this);
      PaletteSprite sprite;
      (sprite = PaletteSprite.create(readBuffer)).setPalette(palette);
      copy.atlasImage = sprite.getImage();
      return copy;
   }
}
