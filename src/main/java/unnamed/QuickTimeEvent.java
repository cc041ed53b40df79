/*
 * A single static quick-time event: start picks four random directions and stores the listener,
 * and update runs its phases each tick. The phases are a 6-tick flash, a panel sliding in, a
 * 30-tick input window, and then success or failure reported once to the listener. draw shows the
 * panel, the pressed keys and a shrinking time bar while the event is active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuickTimeEvent implements Game {

  private static boolean active = false;
  private static int[] sequence;
  private static int pressCount;
  private static int timer;
  private static QteListener callback;
  private static Viewport sprites = null;
  private static byte phase;
  private static int frame;
  private static int slideX;
  /**
   * Maps a sequence value 0 to 3 to its key mask.
   */
  private static final int[] buttons = { KeyState.UP_KEYS, KeyState.DOWN_KEYS, KeyState.LEFT_KEYS, KeyState.RIGHT_KEYS };

  public static boolean isActive() {
    return active;
  }

  public static void start(QteListener c) {
    if (c == null) {
      return;
    }
    // Calling start again for the listener already running does nothing, so a running sequence is
    // not reshuffled.
    if (active && callback == c) {
      return;
    }
    if (sequence == null) {
      sequence = new int[4];
    }
    for (int i = 0; i < 4; ++i) {
      sequence[i] = random.nextInt(4);
    }
    pressCount = 0;
    active = true;
    timer = 0;
    callback = c;
    if (sprites == null) {
      sprites = new Sprite("/a/qte").newHandle();
    }
    phase = 0;
    slideX = -156;
    frame = 0;
  }

  public static void update() {
    if (!active) {
      return;
    }
    switch (phase) {
    case 0:
      ++frame;
      // The check runs after the increment, so the flash lasts six ticks before the slide starts.
      if (frame > 5) {
        phase = 1;
        MenuScreen.player.playSound(21, false);
      }
      break;
    case 1:
      // Slides from -156 to rest at x = 84.
      slideX = Draw.approach(slideX, 84, 2, 3);
      if (slideX == 84) {
        phase = 2;
      }
      break;
    case 2:
      ++timer;
      // More than 30 ticks means failure; a wrong press adds an extra tick as a penalty.
      if (timer > 30) {
        phase = 4;
      }
      if (KeyState.isJustPressed(-1)) {
        // The press counts only if the expected key is down and no other key was just pressed.
        if (KeyState.isJustPressed(buttons[sequence[pressCount]])
            && !KeyState.isJustPressed(~buttons[sequence[pressCount]])) {
          ++pressCount;
          if (pressCount >= 4) {
            phase = 3;
          }
        } else {
          ++timer;
        }
      }
      break;
    case 3:
      // active is cleared before the callback, so the listener may start a new event from inside
      // it.
      active = false;
      callback.onSuccess();
      break;
    case 4:
      active = false;
      callback.onFail();
      break;
    }
    // Unfreezes the viewport only if no new event was started during the callback.
    if (!active) {
      Viewport.setFrozen(false);
    }
  }

  public static void draw(Graphics g) {
    if (!active) {
      return;
    }
    sprites.drawWithLoop(g, 0, slideX, 96, false, 0);
    for (int i = 0; i < 4; ++i) {
      sprites.drawWithLoop(g, (i < pressCount ? 5 : 1) + sequence[i], slideX + 5 + 16 * i, 101, false, 0);
    }
    // Bar width in pixels: timer 0 gives 64, 15 gives 32, 30 gives 0. The clip keeps the right
    // end, so the bar shrinks from the left.
    int v = 64 * (30 - timer) / 30;
    Draw.setClip(g, slideX + 4 + 64 - v, 119, v, 6);
    sprites.drawWithLoop(g, 9, slideX + 4, 119, false, 0);
    Draw.setClip(g, 0, 0, 240, 320);
    // Odd frames of phase 0 flash the whole screen white.
    if (phase == 0 && frame % 2 == 1) {
      g.setColor(16777215);
      Draw.fillRect(g, 0, 0, 240, 320);
    }
  }

  public static void stop() {
    active = false;
  }

  static {
    String[] s = { "L\u00ean", "Xu\u1ed1ng", "Tr\u00e1i", "Ph\u1ea3i" };
  }
}
