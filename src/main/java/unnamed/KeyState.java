/*
 * Tracks keypad input as bit flags. press and release set and clear one bit per key code in
 * pressed. update, called once per frame, copies pressed into held and takes as justPressed the
 * bits that were not held on the previous update. The queries test these snapshots, so a key that
 * goes down and up between two updates is never seen. initMasks widens each direction mask and the
 * fire mask to also cover one digit key, and copies the results into the named aliases.
 */
package unnamed;

public final class KeyState {
   public static int UP_KEYS = 4096;
   public static int DOWN_KEYS = 32768;
   public static int LEFT_KEYS = 8192;
   public static int RIGHT_KEYS = 16384;
   /**
    * The base masks equal the bits that press sets for key codes -1 to -5.
    */
   public static int FIRE_KEYS = 65536;
   // named keys; initMasks sets them again once the keypad bits are in the flags
   public static int UP = UP_KEYS, PREVIOUS = UP_KEYS, DOWN = DOWN_KEYS, NEXT = DOWN_KEYS, LEFT = LEFT_KEYS, RIGHT = RIGHT_KEYS;
   public static int FIRE = FIRE_KEYS, SELECT = FIRE_KEYS, CONFIRM = FIRE_KEYS;
   private static int pressed = 0;
   private static int justPressed = 0;
   private static int prevHeld = 0;
   private static int held = 0;

   public static void initMasks() {
      // Adds the bits that press sets for '2', '8', '4', '6' and '5'. For example, UP_KEYS becomes
      // 4096 | 4 = 4100, so either key of each pair matches.
      UP_KEYS |= 4;
      DOWN_KEYS |= 256;
      LEFT_KEYS |= 16;
      RIGHT_KEYS |= 64;
      FIRE_KEYS |= 0x20;
      UP = PREVIOUS = UP_KEYS;
      DOWN = NEXT = DOWN_KEYS;
      LEFT = LEFT_KEYS;
      RIGHT = RIGHT_KEYS;
      FIRE = SELECT = CONFIRM = FIRE_KEYS;
   }

   public static void update() {
      prevHeld = held;
      held = pressed;
      // For example, held going from 0 to 4096 gives justPressed 4096 for one update; if the key
      // stays down, the next update gives 0.
      justPressed = ~prevHeld & held;
   }

   public static boolean isJustPressed(int mask) {
      return (justPressed & mask) != 0;
   }

   public static boolean isHeld(int mask) {
      return (held & mask) != 0;
   }

   public static void reset() {
      justPressed = prevHeld = held = pressed = 0;
   }

   public static boolean anyJustPressed() {
      return justPressed != 0;
   }

   /**
    * Digits '0' to '9' set bits 1 to 512 in order, '*' and '#' set 1024 and 2048, and the negative
    * codes set the higher bits. An unknown code changes nothing, and pressing a key twice has the
    * same effect as pressing it once.
    */
   public static void press(int keyCode) {
      if ('0' == keyCode) {
         pressed |= 1;
      }

      if ('1' == keyCode) {
         pressed |= 2;
      }

      if ('2' == keyCode) {
         pressed |= 4;
      }

      if ('3' == keyCode) {
         pressed |= 8;
      }

      if ('4' == keyCode) {
         pressed |= 16;
      }

      if ('5' == keyCode) {
         pressed |= 32;
      }

      if ('6' == keyCode) {
         pressed |= 64;
      }

      if ('7' == keyCode) {
         pressed |= 128;
      }

      if ('8' == keyCode) {
         pressed |= 256;
      }

      if ('9' == keyCode) {
         pressed |= 512;
      }

      if ('*' == keyCode) {
         pressed |= 1024;
      }

      if ('#' == keyCode) {
         pressed |= 2048;
      }

      if (-6 == keyCode) {
         pressed |= 131072;
      }

      if (-7 == keyCode) {
         pressed |= 262144;
      }

      if (-5 == keyCode) {
         pressed |= 65536;
      }

      if (-1 == keyCode) {
         pressed |= 4096;
      }

      if (-2 == keyCode) {
         pressed |= 32768;
      }

      if (-3 == keyCode) {
         pressed |= 8192;
      }

      if (-4 == keyCode) {
         pressed |= 16384;
      }

      if (-5 == keyCode) {
         pressed |= 65536;
      }

   }

   /**
    * Each mask is the complement of the bit that press sets, so only that key's bit is cleared.
    * For example, -2 is ~1 and -4097 is ~4096.
    */
   public static void release(int keyCode) {
      if ('0' == keyCode) {
         pressed &= -2;
      }

      if ('1' == keyCode) {
         pressed &= -3;
      }

      if ('2' == keyCode) {
         pressed &= -5;
      }

      if ('3' == keyCode) {
         pressed &= -9;
      }

      if ('4' == keyCode) {
         pressed &= -17;
      }

      if ('5' == keyCode) {
         pressed &= -33;
      }

      if ('6' == keyCode) {
         pressed &= -65;
      }

      if ('7' == keyCode) {
         pressed &= -129;
      }

      if ('8' == keyCode) {
         pressed &= -257;
      }

      if ('9' == keyCode) {
         pressed &= -513;
      }

      if ('*' == keyCode) {
         pressed &= -1025;
      }

      if ('#' == keyCode) {
         pressed &= -2049;
      }

      if (-6 == keyCode) {
         pressed &= -131073;
      }

      if (-7 == keyCode) {
         pressed &= -262145;
      }

      if (-5 == keyCode) {
         pressed &= -65537;
      }

      if (-1 == keyCode) {
         pressed &= -4097;
      }

      if (-2 == keyCode) {
         pressed &= -32769;
      }

      if (-3 == keyCode) {
         pressed &= -8193;
      }

      if (-4 == keyCode) {
         pressed &= -16385;
      }

      if (-5 == keyCode) {
         pressed &= -65537;
      }

   }

   /**
    * Only a strip with y strictly between 280 and 320 responds. x strictly between 0 and 60
    * presses code -6, and x strictly between 180 and 240 presses code -7.
    */
   public static void handleTouch(int x, int y) {
      if (y < 320 && y > 280) {
         if (x > 0 && x < 60) {
            press(-6);
            return;
         }

         if (x < 240 && x > 180) {
            press(-7);
         }
      }

   }

   public static void clearInput() {
      reset();
   }
}
