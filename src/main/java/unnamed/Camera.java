/*
 * World pixel offset of the view; drawers subtract x and y from world positions.
 */
package unnamed;

public final class Camera {
	public int x;
	public int y;

	public Camera() {
	}

	public Camera(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
