package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends AttackUnit {

  private static Sprite sprites;
  private static final int[] phaseDurations;
  private static final int[] restTimes;
  private SophieBust target;
  private static Image bustImage;
  private byte state;
  private byte savedState;
  private int stateTimer;
  private int cooldown;
  private int phaseHealth;
  private boolean facingLeft;
  private int angle;
  private int angleVelocity;
  private int lastTurn;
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
    if (sprite == null) {
      sprite = sprites.newHandle();
    }
    mode = 0;
    state = 0;
    width = 768;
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
      if (Angles.isAligned(heading, GameObject.stage.stageFlag)) {
        width -= 64;
        collidable = false;
      }
      break;
    case 10:
      stateTimer = 20;
      state = 0xB;
      break;
    }
    if (width <= 0) {
      died = true;
    }
    if (died) {
      state = 13;
      collidable = false;
      GameObject.stage.startTimer(1500, false);
      GameObject.hud.showIcon(26, false);
    }
  }

  public final void update() {
    if (player == null) {
      return;
    }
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
      trackTarget();
      {
        final int d2 = distanceSquared(player);
        if (d2 > 62500) {
          state = 1;
          stateTimer = restTimes[GameObject.getStageRank()];
        }
      }
      break;
    case 7:
      steerTo(heading, player.x, player.y, 170);
      if (stateTimer == 0) {
        collidable = true;
        state = 6;
        phaseHealth = 128;
      }
      break;
    case 6:
      speed = 1200;
      faceTarget();
      stepMovement();
      trackTarget();
      if (phaseHealth == 0) {
        state = 8;
        rotate(0x1E);
      } else if (overlaps(player)) {
        state = 9;
        player.sendEvent(192, this);
        StageManager.setShake();
      }
      break;
    case 0:
      x = GameObject.stage.x;
      y = GameObject.stage.y;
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
      x = GameObject.stage.x;
      y = GameObject.stage.y;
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
          heading = Game.random.nextInt(0x168);
        }
        moveTo(player.x, player.y + 1280, 220);
      }
      break;
    case 0xC:
      collidable = false;
      faceTarget();
      final int targetAngle = angleToPlayer();
      final int swingRate = (distanceSquared(player) - 14400) * 20 / 16576;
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
      angle -= lastTurn;
      angle += 360;
      angle %= 360;
      setAngle(angle);
      trackTarget();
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
      stepMovement();
      trackTarget();
      if (x == targetX && y == targetY) {
        StageManager.setFlash();
        target.hide();
        state = 16;
        sprite.reset();
      }
      break;
    case 0x4:
      collidable = false;
      trackTarget();
      if (isFarFromScreen()) {
        state = 1;
        stateTimer = 32;
      }
      break;
    case 0x3:
      faceTarget();
      int swingAngle = 0;
      if (distanceSquared(player) < 10000) {
        swingAngle = 90;
      } else {
        swingAngle = 90 - speed / 100;
      }
      if (facingLeft) {
        rotate(swingAngle);
      } else {
        rotate(-swingAngle);
      }
      trackTarget();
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
      faceTarget();
      stepMovement();
      trackTarget();
      final int d = distanceSquared(player);
      if (d < 14400) {
        state = 12;
        angle = angleToPlayer();
        angle += 90;
        stateTimer = 40;
      }
      break;
    }
  }

  public final int getAnchorY() {
    return y - 1280;
  }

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
      if (stateTimer < phaseDurations[GameObject.getStageRank()]) {
        GameObject.drawWarningMark(g, GameObject.stage.x, GameObject.stage.y, heading);
      }
      break;
    }
  }

  public final void draw(Graphics g) {
    switch (state) {
    case 0:
    case 1:
      break;
    case 4:
      sprite.drawAt(g, (x >> 6) - GameObject.cameraOffset.offsetX,
          (y >> 6) - GameObject.cameraOffset.offsetY);
      break;
    case 6:
    case 8:
    case 9:
      int frameBase = 4;
      int flip = 0;
      if (frame > 4) {
        flip = 2;
      }
      sprite.drawFrame(g, frameBase + Mover.FRAME_CYCLE[frame], (x >> 6) - GameObject.cameraOffset.offsetX,
          (y >> 6) - GameObject.cameraOffset.offsetY, true, flip);
      if (state == 8) {
        GameObject.attackMark.drawAt(g, (x >> 6) - GameObject.cameraOffset.offsetX,
            (y >> 6) - GameObject.cameraOffset.offsetY - 30);
      }
      break;
    case 7:
      break;
    case 0xC:
    case 0x2:
      int frameBaseAlt = 2;
      if (frame > 2 && frame < 7) {
        frameBaseAlt += 1;
      }
      sprite.drawFrame(g, frameBaseAlt, (x >> 6) - GameObject.cameraOffset.offsetX,
          (y >> 6) - GameObject.cameraOffset.offsetY, true, 0);
      break;
    case 0xD:
      sprite.drawFrame(g, 9, (x >> 6) - GameObject.cameraOffset.offsetX,
          (y >> 6) - GameObject.cameraOffset.offsetY, false, 0);
      break;
    case 0xE:
    case 0x10:
    case 0xF:
      sprite.drawFrame(g, 0, (x >> 6) - GameObject.cameraOffset.offsetX,
          (y >> 6) - GameObject.cameraOffset.offsetY - 31, true, 0);
      if (state == 16 && target != null) {
        target.drawAt(g, (x >> 6) - GameObject.cameraOffset.offsetX,
            (y >> 6) - GameObject.cameraOffset.offsetY - 31);
      }
      break;
    }
  }

  public final Image getBustImage() {
    if (bustImage == null) {
      try {
        bustImage = Image.createImage("/face/bust_boss2.png");
      } catch (IOException e2) {
        e2.printStackTrace();
      }
    }
    return bustImage;
  }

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
    phaseHealth = 1;
  }

  public final void reset() {
    player = GameObject.stage;
    state = 14;
    frame = 0;
  }

  @Override
  public final void onNotify(int event, GameObject sender) {
    switch (event) {
    case 0:
      target = null;
      if (sender instanceof SophieBust) {
        target = (SophieBust) sender;
        state = 15;
        sprite.reset();
      }
      break;
    }
  }

  public final boolean isEngaged() {
    if (target == null) {
      return false;
    }
    switch (state) {
    case 16:
      return false;
    }
    return true;
  }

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
