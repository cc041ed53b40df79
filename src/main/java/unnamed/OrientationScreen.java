/*
 * Hosts the menu screen and refuses landscape: when wider than tall it paints a notice and skips
 * updates. Orientation changes and visibility callbacks only set pending flags, and repaintAndWait
 * turns those into MenuScreen.pause or resume around each menu update. Key state is reset at each
 * such switch.
 */
package unnamed;

import GameEngine.MainMIDlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class OrientationScreen extends GameLoopCanvas implements UiMetrics {

  private boolean landscape;
  private boolean pendingHide;
  private boolean pendingShow;

  public OrientationScreen(MainMIDlet midlet) {
    super(midlet);
    pendingHide = pendingShow = false;
  }

  public final void setup() {
    MenuScreen.setHost(this);
    // Only sets landscape here; sizeChanged is what clears it.
    if (getWidth() > getHeight()) {
      landscape = true;
    }
  }

  public final void render(Graphics g) {
    if (landscape) {
      g.setColor(255, 255, 255);
      Draw.fillRect(g, 0, 0, 320, 240);
      g.setColor(0, 0, 0);
      // Anchor 17 is HCENTER | TOP, so each line is centred at the screen's midpoint.
      g.drawString("Trò chơi này không thể chạy ở", getWidth() >> 1, (getHeight() >> 1) - 60, 17);
      g.drawString("chế độ ngang", getWidth() >> 1, (getHeight() >> 1) - 30, 17);
      g.drawString("Vui lòng xoay màn hình", getWidth() >> 1, getHeight() >> 1, 17);
      g.drawString("hãy chuyển lại chế độ dọc.", getWidth() >> 1, (getHeight() >> 1) + 30, 17);
    } else {
      g.setFont(font);
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      MenuScreen.paint(g);
    }
  }

  public final void update() {
    if (landscape) {
      return;
    }
    // Pending flags are applied both before and after the menu update, so a change made during the
    // update takes effect the same tick.
    repaintAndWait();
    MenuScreen.update();
    repaintAndWait();
  }

  public final void showNotify() {
    pendingShow = true;
  }

  public final void hideNotify() {
    MenuScreen.resumeIfAvailable();
    pendingHide = true;
  }

  private void repaintAndWait() {
    // Hide is handled before show, so if both are pending the menu ends up resumed.
    if (pendingHide) {
      KeyState.reset();
      MenuScreen.pause();
      pendingHide = false;
    }
    if (pendingShow) {
      KeyState.reset();
      MenuScreen.resume();
      pendingShow = false;
    }
  }

  /**
   * Routes rotation through the same pending flags as visibility changes.
   */
  public final void sizeChanged(int w, int h) {
    if (w > h) {
      landscape = true;
      hideNotify();
    } else {
      landscape = false;
      showNotify();
    }
  }
}
