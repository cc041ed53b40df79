/*
 * Drives a non-colliding helper character through a phase machine. It idles until targets are
 * queued, walks to each queued object in turn, and then approaches the player and hands it to
 * transferTo before leaving along a path. enqueue starts the sequence, updateLogic advances it
 * once per tick, and paintSelf picks frames for the current phase. onEvent switches to a one-shot
 * exit animation, after which the object removes itself. The sprite and bust image are loaded once
 * and shared by all instances until releaseResources clears them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoffinNpc extends Mover {
   /**
    * Ticks left before the phase-2 handoff; every updateLogic call counts it down to zero.
    */
   private int cooldown;
   /**
    * 0 idle, 1 visiting the queue, 2 waiting by the player, 3 exit animation, 4 leaving along a
    * path.
    */
   private byte phase = 0;
   private static Sprite boffinSprite;
   private Viewport bustSprite;
   /**
    * Targets to visit in order; entries whose removed flag is set are dropped at the start of each
    * phase-1 tick.
    */
   private Vector queue;
   private static Image bustImage = null;
   /**
    * Set the first time the object is on screen; from then on, going far off screen removes it.
    */
   private boolean engaged = false;

   public BoffinNpc(int x, int y) {
      super(x, y);
      this.collidable = false;
      // Created by the first instance and then reused; releaseResources nulls it so the next
      // constructor loads it again.
      if (BoffinNpc.boffinSprite == null) {
         BoffinNpc.boffinSprite = new Sprite("/a/boffin");
      }

      if (bustImage == null) {
         // A failed load leaves bustImage null, so drawLayer reports nothing drawn and the next
         // instance tries again.
         try {
            bustImage = Image.createImage("/face/bust_boffin.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      this.owner = BoffinNpc.boffinSprite.newHandle();
      // A second handle on the same sprite, drawn over the body.
      this.bustSprite = BoffinNpc.boffinSprite.newHandle();
      this.queue = new Vector();
      // shadowFrame is shared by all objects and is created here only if no object has created it
      // yet.
      if (GameObject.shadowFrame == null) {
         GameObject.shadowFrame = GameObject.shadowSheet.newHandleAt(0, false, 0);
      }

   }

   public final void paintSelf(Graphics graphics) {
      if (!this.removed) {
         this.drawFrame(graphics, GameObject.shadowFrame);
      }

      switch (this.phase) {
         case 0:
         case 1:
            // The body frame follows the heading through FRAME_CYCLE, starting from frame 21.
            this.drawFrame(graphics, this.owner, 21 + FRAME_CYCLE[this.heading] / 2, true, this.heading > 4 ? 2 : 0);
            this.drawFrame(graphics, this.bustSprite, 0, true, 0);
            return;
         case 2:
            this.drawFrame(graphics, this.owner, 2, true);
            this.drawFrame(graphics, this.bustSprite, 1, true, 0);
            return;
         case 3:
            // The exit animation plays once; when it reports finished the object is marked
            // removed, which also stops the shadow from being drawn.
            this.drawFlipped(graphics, this.owner, 7, false);
            if (this.owner.finished) {
               this.removed = true;
            }
            break;
         case 4:
            this.drawFrame(graphics, this.owner, 14, true);
      }

   }

   public final void updateLogic() {
      if (this.cooldown > 0) {
         this.cooldown--;
      }

      if (!this.removed) {
         if (this.engaged) {
            if (this.isFarFromScreen()) {
               this.removed = true;
            }
         } else if (this.isOnScreen()) {
            this.engaged = true;
         }
      }

      switch (this.phase) {
         case 0:
            this.speed = 12;
            this.visible = true;
            return;
         case 1:
            // The index steps back after a removal so that the element shifted into slot i is
            // checked too.
            for(int i = 0; i < this.queue.size(); ++i) {
               if (((GameObject)this.queue.elementAt(i)).removed) {
                  this.queue.removeElementAt(i);
                  --i;
               }
            }

            // Once every target is gone, it waits 20 ticks in phase 2 before handing off to the
            // player.
            if (this.queue.size() == 0) {
               if (GameObject.player != null && !AudioController.isEnabled()) {
                  GameObject.player.boosted = true;
               }

               this.phase = 2;
               this.cooldown = 20;
               GameObject.sound.playSound(20, false);
            } else if (!OverlayRenderer.isBusy()) {
               this.setTargetTo((GameObject)this.queue.elementAt(0));
               this.steerToTarget(180);
               this.resolveTileCollision();
               this.moveToTarget();
            }
            break;
         case 2:
            this.aimAt(GameObject.player);
            // cooldown reaches zero 20 ticks after phase 2 begins. The player is then delayed and
            // passed to transferTo, and speed jumps from 12 to 200 for the exit.
            if (this.cooldown == 0) {
               GameObject.player.setDelay(250);
               this.phase = 4;
               GameObject.player.transferTo(this);
               this.speed = 200;
            }
            break;
         case 4:
            this.stepPathBlock();
            this.turnToTarget();
            this.resolveTileCollision();
            this.moveToTarget();
            if (this.isFarFromScreen()) {
               this.removed = true;
            }
      }

   }

   /**
    * Any event in any phase starts the exit animation. Only from phase 1, and only while audio is
    * not enabled, does it also change the player's boosted and perfect flags; sound 39 plays from
    * phase 1 either way.
    */
   public final void onEvent(int type, GameObject source) {
      switch (this.phase) {
         case 1:
            this.phase = 3;
            GameObject.sound.playSound(39, false);
            if (GameObject.player != null && !AudioController.isEnabled()) {
               GameObject.player.boosted = true;
               GameObject.player.perfect = false;
            }
            break;
         default:
            this.phase = 3;
      }

   }

   /**
    * Only an enqueue while idle plays sound 19 and starts phase 1; later calls just lengthen the
    * queue.
    */
   public final void enqueue(GameObject target) {
      this.queue.addElement(target);
      if (this.phase == 0) {
         this.phase = 1;
         GameObject.sound.playSound(19, false);
      }

   }

   public final void onChildEvent(int type, GameObject source) {
   }

   public final Image getImage() {
      return bustImage;
   }

   /**
    * Returns how many layers were drawn: 1 when the bust image exists, 0 when it failed to load.
    */
   public final int drawLayer(Graphics graphics, int y) {
      if (bustImage != null) {
         Draw.drawImage(graphics, bustImage, 6, y, 36);
         return 1;
      } else {
         return 0;
      }
   }

   public final void release() {
      this.bustSprite = null;
      this.queue.removeAllElements();
   }

   /**
    * A read failure is printed and ignored, and pathMode is forced to 2 either way.
    */
   public final void readState(DataInputStream stream) {
      try {
         super.readState(stream);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.pathMode = 2;
   }

   public static void releaseResources() {
      boffinSprite = null;
      bustImage = null;
   }
}
