/*
 * A combat unit that is built in its chase phase with a random heading and 64 health. Each tick in
 * that phase it turns toward the player. On overlap it deals 64 damage to the player and removes
 * itself. takeDamage also removes it, awarding 20 points, once health falls to zero or below. Both
 * removal paths switch the sprite to action 1 without looping. Phases 0 and 1 are timed steps that
 * move toward the current target, make the unit collidable and raise its speed to 400 before phase
 * 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossMonster extends CombatUnit {
   private byte phase;
   private int phaseTimer;
   /**
    * The speed that reset restores, together with full health.
    */
   private static int MOVE_SPEED = 256;

   public BossMonster(GameObject parent, int x, int y) {
      super(parent, x, y, (byte)15);
      this.setHitSize(10, 10);
      this.collidable = true;
      this.phase = 2;
      this.angle = Game.random.nextInt(360);
      this.velocityX = this.speed * Draw.cos(this.angle) / 100;
      this.velocityY = this.speed * Draw.sin(this.angle) / 100;
      this.health = 64;
      if (GameObject.bossSprite == null) {
         GameObject.bossSprite = new Sprite("/a/boss_03_other");
      }

      this.owner = GameObject.bossSprite.newHandleAt(0, true, 0);
   }

   public final void takeDamage(int amount) {
      this.health -= amount;
      if (this.health <= 0) {
         this.removed = true;
         this.owner.setAction(1);
         this.owner.loop = false;
         GameObject.player.addScore(20);
      }

   }

   public final void updateLogic() {
      // The timer counts down once per tick and stops at zero, and the phase checks read it on the
      // same tick.
      if (this.phaseTimer > 0) {
         this.phaseTimer--;
      } else {
         this.phaseTimer = 0;
      }

      switch (this.phase) {
         case 0:
            this.resolveTileCollision();
            this.moveToTarget();
            if (this.phaseTimer == 0) {
               this.collidable = true;
               this.phase = 1;
               // Phase 1 starts with 5 ticks, so phase 2 begins on the fifth tick after it.
               this.phaseTimer = 5;
            }
            break;
         case 1:
            this.resolveTileCollision();
            this.moveToTarget();
            if (this.phaseTimer == 0) {
               this.phase = 2;
               this.speed = 400;
            }
            break;
         case 2:
            this.setTargetTo(this.player);
            this.turnToTarget();
            this.resolveTileCollision();
            this.moveToTarget();
            if (this.overlaps(this.player)) {
               this.player.hit(64, this);
               this.removed = true;
               GameObject.player.onTargetLost(this, false);
               this.owner.setAction(1);
               this.owner.loop = false;
            }
      }

   }

   public final void reset(Checkpoint checkpoint) {
      this.speed = MOVE_SPEED;
      this.health = 64;
   }

   public final void paintSelf(Graphics graphics) {
      this.drawFrame(graphics, this.owner);
   }
}
