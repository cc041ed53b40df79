/*
 * Text-layout constants: a small plain system font, plus line and font heights obtained through
 * Draw.scale.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface UiMetrics {

	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	int lineHeight = Draw.scale(18);
	
	int fontHeight = Draw.scale(20);
	
	/**
	 * Shifting right by one halves lineHeight, rounding down, so 19 gives 9.
	 */
	int halfLine = lineHeight >> 1;
	
	/**
	 * fontHeight, but never below 24.
	 */
	int minHeight = (fontHeight > 24)? fontHeight : 24;

}
