/*
 * A table of RGB colours; the int[] constructor keeps the passed array itself.
 */
package unnamed;

public final class Palette {
	public final int colors[];

	public Palette(int n) {
		colors = new int[n];
	}

	public Palette(int colors[]) {
		this.colors = colors;
	}

	public final void setColor(int i, int rgb) {
		colors[i] = rgb;
	}
}
