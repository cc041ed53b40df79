/*
 * An enemy whose behaviour is one byte state advanced each tick by updateLogic, where timers and
 * player distance pick the next state. paintSelf and drawAttack choose what to draw from the same
 * state, and takeDamage treats damage differently by state. Touching the player during a charge
 * starts a QuickTimeEvent with this object as listener, and onSuccess or onFail settles the
 * result. onAttack, engage, reset, pushState/popState and onNotify let outside code force states,
 * including a chase after a SophieBust sender that ends with the bust drawn on the boss.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends AttackUnit implements QteListener {

  private static Sprite sprites;
  /**
   * Indexed by GameObject.getStageRank(), so ranks 0 to 2 are valid; e.g. rank 1 gives an orbit of
   * 15 ticks in state 7.
   */
  private static final int[] phaseDurations;
  /**
   * Rest ticks in state 1 after a state 8 or 9 run ends by distance, again indexed by stage rank.
   */
  private static final int[] restTimes;
  private SophieBust target;
  private static Image bustImage;
  private byte state;
  private byte savedState;
  private int stateTimer;
  private int cooldown;
  /**
   * Charge hit points for state 6; reaching zero opens the boss to real damage in state 8.
   */
  private int phaseHealth;
  private boolean facingLeft;
  /**
   * Degrees 0 to 359, picked when state 7 starts; this field is separate from the inherited
   * heading that paintSelf reads through super.
   */
  private int heading;
  private int angle;
  private int angleVelocity;
  private int lastTurn;
  /**
   * Set by onAttack: 0 keeps state 1 idle on the player, 1 leads to state 2, 2 leads to state 7.
   */
  private int mode;

  public Boss(GameObject parent, int x, int y) {
    super(parent, x, y, (byte) 14);
    state = 0;
    mode = 0;
    speed = 800;
    setHitSize(24, 24);
    stateTimer = 0;
    if (sprites == null) {
      sprites = new Sprite("/a/boss_02");
    }
    if (owner == null) {
      owner = sprites.newHandle();
    }
    mode = 0;
    state = 0;
    // Each aligned hit in state 8 removes 64, so twelve such hits defeat the boss.
    health = 768;
  }

  @Override
  public final void takeDamage(int amount) {
    boolean died = false;
    switch (state) {
    case 6:
      phaseHealth -= amount;
      if (phaseHealth < 0) {
        phaseHealth = 0;
      }
      break;
    case 8:
      // The damage amount is ignored here: a fixed 64 lands only when the boss heading matches the
      // player's aim, and turning collision off allows one hit per opening.
      if (Angles.isAligned(heading, GameObject.player.aimStart)) {
        health -= 64;
        collidable = false;
      }
      break;
    case 10:
      stateTimer = 20;
      state = 0xB;
      break;
    }
    // Runs whatever the state, so health at or below zero always ends in state 13 with the score
    // and sound.
    if (health <= 0) {
      died = true;
    }
    if (died) {
      state = 13;
      collidable = false;
      GameObject.player.addScore(1500, false);
      GameObject.sound.playSound(26, false);
    }
  }

  public final void updateLogic() {
    if (player == null) {
      return;
    }
    // Both timers count down to zero and stay there, so a test for zero below means the timer has
    // expired.
    if (stateTimer > 0) {
      --stateTimer;
    } else {
      stateTimer = 0;
    }
    if (cooldown > 0) {
      --cooldown;
    } else {
      cooldown = 0;
    }
    switch (state) {
    case 8:
    case 9:
      moveToTarget();
      {
        // 62500 is 250 squared: once the boss is farther than 250 from the player, it rests in
        // state 1.
        final int d2 = distanceSquared(player);
        if (d2 > 62500) {
          state = 1;
          stateTimer = restTimes[GameObject.getStageRank()];
        }
      }
      break;
    case 7:
      // Orbits at radius 170 around the player at the random heading until the timer runs out,
      // then charges with 128 charge hit points.
      placeOnCircle(heading, player.x, player.y, 170);
      if (stateTimer == 0) {
        collidable = true;
        state = 6;
        phaseHealth = 128;
      }
      break;
    case 6:
      speed = 1200;
      setTargetTo(player);
      turnToTarget();
      moveToTarget();
      // Breaking the charge opens the boss; otherwise contact starts the quick-time event, whose
      // callbacks decide the outcome.
      if (phaseHealth == 0) {
        state = 8;
        steerToTarget(0x1E);
      } else if (overlaps(player)) {
        state = 9;
        QuickTimeEvent.start(this);
      }
      break;
    case 0:
      x = GameObject.player.x;
      y = GameObject.player.y;
      collidable = false;
      break;
    case 0xB:
      if (stateTimer == 0) {
        state = 1;
      }
      break;
    case 0xA:
      break;
    case 0x1:
      collidable = false;
      x = GameObject.player.x;
      y = GameObject.player.y;
      // With mode 0 the boss only follows the player unseen.
      if (mode == 0) {
        break;
      }
      if (stateTimer == 0) {
        if (mode == 1) {
          collidable = true;
          state = 2;
        } else if (mode == 2) {
          state = 7;
          stateTimer = phaseDurations[GameObject.getStageRank()];
          // 0x168 is 360, so the heading is 0 to 359.
          heading = Game.random.nextInt(0x168);
        }
        // Runs for mode 1 and mode 2 with the same 1280 offset that getCenterY uses.
        spawnRandomAngle(player.x, player.y + 1280, 220);
      }
      break;
    case 0xC:
      collidable = false;
      setTargetTo(player);
      final int targetAngle = angleToTarget();
      // Zero at distance 120 (14400 = 120²) and 20 at 176 (30976); e.g. d2 = 22688 gives 8288 * 20
      // / 16576 = 10. Below 120 it is negative, and lastTurn keeps its old value.
      final int swingRate = (distanceSquared(player) - 14400) * 20 / 16576;
      // Folds to the shorter arc; e.g. angle 350 and target 10 give 340, then 20.
      int delta = Math.abs(angle - targetAngle);
      if (delta > 180) {
        delta = 360 - delta;
      }
      if (lastTurn > 0) {
        angleVelocity += delta <= 90 ? lastTurn : -lastTurn;
      }
      if (swingRate >= 0) {
        lastTurn = swingRate;
      }
      // Adding 360 before the modulo keeps angle in 0 to 359 as long as lastTurn is at most 360.
      angle -= lastTurn;
      angle += 360;
      angle %= 360;
      setVelocityAngle(angle);
      moveToTarget();
      if (stateTimer == 0) {
        state = 4;
      }
      break;
    case 0xF:
      if (target == null) {
        break;
      }
      targetX = target.x;
      targetY = target.y;
      turnToTarget();
      moveToTarget();
      // Needs an exact match of both coordinates; on arrival the bust is hidden and state 16 draws
      // it on the boss instead.
      if (x == targetX && y == targetY) {
        StageManager.setFlash();
        target.hide();
        state = 16;
        owner.restart();
      }
      break;
    case 0x4:
      collidable = false;
      moveToTarget();
      // Retreats until off screen, then waits 32 ticks in state 1.
      if (isFarFromScreen()) {
        state = 1;
        stateTimer = 32;
      }
      break;
    case 0x3:
      setTargetTo(player);
      int swingAngle = 0;
      // Within 100 (10000 = 100²) it steers a full 90; farther away it steers 90 - speed/100, e.g.
      // 82 at speed 800. The side flips every 20 to 99 ticks.
      if (distanceSquared(player) < 10000) {
        swingAngle = 90;
      } else {
        swingAngle = 90 - speed / 100;
      }
      if (facingLeft) {
        steerToTarget(swingAngle);
      } else {
        steerToTarget(-swingAngle);
      }
      moveToTarget();
      if (stateTimer == 0) {
        stateTimer = 20 + Game.random.nextInt(80);
        facingLeft = !facingLeft;
      }
      if (cooldown == 0) {
        state = 7;
      }
      break;
    case 0x2:
      collidable = false;
      setTargetTo(player);
      turnToTarget();
      moveToTarget();
      final int d = distanceSquared(player);
      // Within 120 it starts the 40-tick swing of state 12, beginning 90 degrees off the line to
      // the player.
      if (d < 14400) {
        state = 12;
        angle = angleToTarget();
        angle += 90;
        stateTimer = 40;
      }
      break;
    }
  }

  /**
   * Positions keep 6 fractional bits (drawing uses x >> 6), so 1280 is 20 pixels.
   */
  public final int getCenterY() {
    return y - 1280;
  }

  /**
   * From states 0 or 1 it stays in 1; otherwise it retreats through state 4. A timer of 1 reaches
   * zero on the next tick, so state 1 acts at once if mode is nonzero.
   */
  public final void onAttack(int code) {
    mode = code;
    if (state == 0 || state == 1) {
      state = 1;
    } else {
      state = 4;
    }
    stateTimer = 1;
    System.out.println(new StringBuffer("boss change state == ").append(code).toString());
  }

  public final void drawAttack(Graphics g) {
    switch (state) {
    case 0x7:
      // The timer equals the full duration on the tick it is set, so the mark shows only from the
      // next tick.
      if (stateTimer < phaseDurations[GameObject.getStageRank()]) {
        GameObject.drawWarningMark(g, GameObject.player.x, GameObject.player.y, heading);
      }
      break;
    }
  }

  public final void paintSelf(Graphics g) {
    switch (state) {
    case 0:
    case 1:
      break;
    case 4:
      owner.draw(g, (x >> 6) - GameObject.cameraOffset.x,
          (y >> 6) - GameObject.cameraOffset.y);
      break;
    case 6:
    case 8:
    case 9:
      int frameBase = 4;
      int flip = 0;
      // Headings above 4 mirror the frame, and FRAME_CYCLE maps the heading to its offset from
      // frame 4.
      if (super.heading > 4) {
        flip = 2;
      }
      owner.drawWithLoop(g, frameBase + Mover.FRAME_CYCLE[super.heading], (x >> 6) - GameObject.cameraOffset.x,
          (y >> 6) - GameObject.cameraOffset.y, true, flip);
      if (state == 8) {
        GameObject.attackMark.draw(g, (x >> 6) - GameObject.cameraOffset.x,
            (y >> 6) - GameObject.cameraOffset.y - 30);
      }
      break;
    case 7:
      break;
    case 0xC:
    case 0x2:
      int frameBaseAlt = 2;
      // Headings 3 to 6 use frame 3, all others frame 2.
      if (super.heading > 2 && super.heading < 7) {
        frameBaseAlt += 1;
      }
      owner.drawWithLoop(g, frameBaseAlt, (x >> 6) - GameObject.cameraOffset.x,
          (y >> 6) - GameObject.cameraOffset.y, true, 0);
      break;
    case 0xD:
      owner.drawWithLoop(g, 9, (x >> 6) - GameObject.cameraOffset.x,
          (y >> 6) - GameObject.cameraOffset.y, false, 0);
      break;
    case 0xE:
    case 0x10:
    case 0xF:
      owner.drawWithLoop(g, 0, (x >> 6) - GameObject.cameraOffset.x,
          (y >> 6) - GameObject.cameraOffset.y - 31, true, 0);
      if (state == 16 && target != null) {
        target.drawAt(g, (x >> 6) - GameObject.cameraOffset.x,
            (y >> 6) - GameObject.cameraOffset.y - 31);
      }
      break;
    }
  }

  public final Image getImage() {
    // Loaded on first use; a failed load leaves it null, and the next call tries again.
    if (bustImage == null) {
      try {
        bustImage = Image.createImage("/face/bust_boss2.png");
      } catch (IOException e2) {
        e2.printStackTrace();
      }
    }
    return bustImage;
  }

  /**
   * Saves one level only; a second pushState overwrites the state saved by the first.
   */
  public final void pushState() {
    savedState = state;
    state = 14;
  }

  public final void popState() {
    state = savedState;
  }

  public final void engage(GameObject p) {
    player = p;
    state = 6;
    // With one charge hit point, any hit of 1 or more opens the boss.
    phaseHealth = 1;
  }

  public final void reset() {
    player = GameObject.player;
    state = 14;
    super.heading = 0;
  }

  @Override
  public final void onNotify(int event, GameObject sender) {
    switch (event) {
    case 0:
      target = null;
      if (sender instanceof SophieBust) {
        target = (SophieBust) sender;
        state = 15;
        owner.restart();
      }
      break;
    }
  }

  public final boolean isSolid() {
    if (target == null) {
      return false;
    }
    switch (state) {
    case 16:
      return false;
    }
    return true;
  }

  // the charge reached the player: dodged, the boss is left open; missed, the hit lands
  public final void onSuccess() {
    // Same outcome as breaking the charge in state 6.
    state = 8;
    steerToTarget(0x1E);
  }

  public final void onFail() {
    // The state stays 9, so the boss keeps moving until it is 250 away and then rests.
    player.hit(192, this);
    StageManager.setShake();
  }

  /**
   * The next Boss constructor reloads the sprite; handles already held in owner are kept.
   */
  public static void releaseSprites() {
    sprites = null;
  }

  static {
    String[] s = { "Ngh\u1ec9", "L\u1ea3ng v\u1ea3ng",
        "G\u00e0o th\u00e9t", "Lao xu\u1ed1ng" };
    phaseDurations = new int[] { 20, 15, 10 };
    restTimes = new int[] { 12, 8, 8 };
    bustImage = null;
  }
}
