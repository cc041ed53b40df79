/*
 * Runs a startup sequence as a static state machine: update is called once per frame and returns a
 * result code, and draw paints whatever the current state needs. It first loads the listed images,
 * one per update. It then waits for an audio choice reported through markAudioReady or
 * markAudioFailed. Finally it shows an image for about two seconds, frees the images and returns
 * to state 0. Time advances from the wall clock in steps capped at 100 ms, and pause stops all
 * state changes until resume resets the clock.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
   private static boolean audioReady;
   private static boolean audioFailed;
   private static boolean paused = false;
   private static int[] frameIndex = new int[1];
   private static Image[] images;
   private static String[] resourcePaths = new String[]{"/standard/cp.png"};
   private static int loadIndex;
   private static int elapsed;
   /**
    * 0 setup, 1 loading, 2 audio prompt, 4 timed image, 5 message waiting for audio ready; no
    * state 3 is used.
    */
   private static int state;
   private static long lastTime;
   private static long now;
   private static long delta;

   public static void markAudioReady() {
      audioReady = true;
   }

   public static void markAudioFailed() {
      audioFailed = true;
   }

   public static void pause() {
      paused = true;
   }

   public static void resume() {
      paused = false;
      lastTime = now = System.currentTimeMillis();
      delta = 0L;
   }

   public static int update() {
      now = System.currentTimeMillis();
      delta = now - lastTime;
      // Because of the cap, a long gap between calls adds at most 100 ms, so the 2000 ms display
      // needs at least 21 updates.
      if (delta > 100L) {
         delta = 100L;
      }

      // Result codes are 1 audio ready, 2 audio failed, 3 sequence done, 4 ready after the
      // message, and 0 when nothing happened.
      int result = 0;
      if (!paused) {
         switch (state) {
            case 0:
               images = new Image[resourcePaths.length];
               loadIndex = 0;
               state = 1;
               elapsed = 0;
               break;
            case 1:
               // Loading one image per update keeps each frame short; a failed load is printed and
               // leaves that slot null.
               if (loadIndex < images.length) {
                  try {
                     images[loadIndex] = Image.createImage(resourcePaths[loadIndex]);
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  ++loadIndex;
               } else {
                  state = 2;
               }
               break;
            case 2:
               if (audioReady) {
                  state = 4;
                  result = 1;
               } else if (audioFailed) {
                  state = 4;
                  result = 2;
               }
               break;
            case 4:
               elapsed = (int)((long)elapsed + delta);
               if (elapsed > 2000) {
                  for(int i = 0; i < images.length; ++i) {
                     images[i] = null;
                  }

                  images = null;
                  if (isDownloadStalled()) {
                     state = 5;
                  } else {
                     result = 3;
                     state = 0;
                  }
               }
               break;
            case 5:
               if (audioReady) {
                  state = 0;
                  result = 4;
               }
         }
      }

      // The audio flags are cleared after every update, paused or not. A mark therefore counts
      // only if it arrives before the next update and the current state reads it.
      lastTime = now;
      audioReady = false;
      audioFailed = false;
      return result;
   }

   public static void draw(Graphics graphics, int width, int height) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, width, height);
      switch (state) {
         // Every state first gets a white background. States 1 and 2 then share the sound prompt
         // and icon below, and only state 2 adds the two bottom labels.
         case 0:
            return;
         case 1:
            break;
         case 2:
            graphics.setColor(0);
            // Yes and no labels sit in the bottom-left and bottom-right corners, anchored with
            // Graphics.BOTTOM | LEFT (36) and BOTTOM | RIGHT (40).
            graphics.drawString("Có", 1, height - 1, 36);
            graphics.drawString("Không", width - 1, height - 1, 40);
            break;
         case 4:
            // elapsed / 2000 is 0 while elapsed is under 2000, so frameIndex[0] picks the image.
            if (elapsed < 2000) {
               graphics.drawImage(images[frameIndex[elapsed / 2000]], width / 2, height / 2, 3);
            }
            return;
         case 5:
            graphics.setColor(0);
            graphics.drawString("Vui lòng chơi trên điện thoại", width / 2, height / 2, 17);
            return;
         default:
            return;
      }

      graphics.setColor(0);
      graphics.drawString("Âm thanh?", width / 2, height / 2 + 20, 17);
      drawSoundIcon(graphics, width, height);
   }

   public static int getResult() {
      return 0;
   }

   /**
    * Draws a 64-pixel rounded tile inside a one-pixel border with an inset coloured face. It then
    * draws the symbol twice, first dark 2 pixels lower, then white 2 pixels up and to the left of
    * it, giving a drop shadow.
    */
   private static void drawSoundIcon(Graphics graphics, int width, int height) {
      int x = (width >> 1) - 32;
      int y = (height >> 1) - 48;
      graphics.setColor(5263440);
      graphics.fillRoundRect(x - 1, y - 1, 66, 66, 16, 16);
      graphics.setColor(16777215);
      graphics.fillRoundRect(x, y, 64, 64, 16, 16);
      graphics.setColor(22708);
      graphics.fillRoundRect(x + 2, y + 2, 60, 60, 16, 16);
      graphics.setColor(5263440);
      y += 2;
      // The symbol is two filled 16-pixel circles, each joined by an upright stem to a shared top
      // bar.
      graphics.fillArc(x + 12, y + 36, 16, 16, 0, 360);
      graphics.fillArc(x + 36, y + 32, 16, 16, 0, 360);
      graphics.drawLine(x + 12 + 8, y + 36 + 8, x + 12 + 16, y + 36 + 8);
      graphics.drawLine(x + 36 + 8, y + 32 + 8, x + 36 + 16, y + 32 + 8);
      graphics.fillRect(x + 24, y + 12, 4, 34);
      graphics.fillRect(x + 24, y + 12, 24, 4);
      graphics.fillRect(x + 48, y + 12, 4, 26);
      graphics.setColor(16777215);
      x -= 2;
      y -= 2;
      graphics.fillArc(x + 12, y + 36, 16, 16, 0, 360);
      graphics.fillArc(x + 36, y + 32, 16, 16, 0, 360);
      graphics.fillRect(x + 24, y + 12, 4, 34);
      graphics.fillRect(x + 24, y + 12, 24, 4);
      graphics.fillRect(x + 48, y + 12, 4, 26);
   }

   private static boolean isDownloadStalled() {
      return false;
   }
}
