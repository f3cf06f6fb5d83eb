/*
 * Base for game screens on the SDK GameCanvas. paint passes every frame to the subclass's
 * drawContent. Key input is not acted on here; it is recorded in static fields that all screens
 * share. A press stores its code in pendingAction and lastKeyCode, and a release puts
 * pendingAction back to 999999, the "no key" value. Soft-key commands become presses of the left
 * or right soft key code, with the sides exchanged when swapKeys is set. keyToAction turns a raw
 * key code into an action number.
 */
import com.jalrorel.sdk.android.Background;
import com.jalrorel.sdk.android.Canvas;
import com.jalrorel.sdk.android.Command;
import com.jalrorel.sdk.android.Component;
import com.jalrorel.sdk.android.GameCanvas;
import com.jalrorel.sdk.android.LicenseCache;

public abstract class BaseScreen extends GameCanvas implements Background {

   public static int noAction = -1;
   public static int screenWidth = 0;
   public static int screenHeight;
   static GameMidlet gameMode;
   protected int lastAction;
   protected int currentAction;
   /**
    * Shared by every screen instance. Holds the latest accepted press, or 999999 at start and
    * after any release.
    */
   static int pendingAction;
   static int lastKeyCode;
   /**
    * When true, command type 4 presses the right soft key and type 1 the left one, the reverse of
    * the default mapping.
    */
   static boolean swapKeys;
   static Command leftSoftCommand;
   static Command rightSoftCommand;
   static int keyLeftCode;
   static int keyRightCode;
   static int keyLeftAlt;
   static int keyRightAlt;
   int offsetX;
   int offsetY;
   int pressedRow;
   boolean dirty;
   protected AbstractView panel;


   public BaseScreen() {
      this.lastAction = -1;
      this.dirty = false;
      this.panel = null;
      this.setFocus(true);
   }

   public void repaintNow() {
      this.repaint();
      this.serviceRepaints();
   }

   @Override
   public void onCommand(Command command, Component source) {
      // Only command types 4 and 1 are forwarded, and any other type is ignored. The press goes
      // through onKeyPress, so it lands in pendingAction like a physical key.
      if(command.getCommandType() == 4) {
         if(swapKeys) {
            this.onKeyPress(keyRightCode);
         } else {
            this.onKeyPress(keyLeftCode);
         }
      } else if(command.getCommandType() == 1) {
         if(swapKeys) {
            this.onKeyPress(keyLeftCode);
         } else {
            this.onKeyPress(keyRightCode);
         }
      }

   }

   public abstract void drawContent(Canvas graphics);

   // Soft keys map to 12 and 13, digits and game actions to their own slots, '*' to 0.
   public int keyToAction(int code) {
      int gameAction;
      // Soft-key checks come first, so a code equal to a soft key code or its alternate never
      // reaches the digit table. While the alternates hold their initial 0, a raw code 0 also
      // counts as the left soft key.
      if(code != keyLeftCode && code != keyLeftAlt) {
         if(code != keyRightCode && code != keyRightAlt) {
            gameAction = 0;

            // If mapKeyCode throws, gameAction stays 0, which matches none of the game-action
            // branches below.
            try {
               gameAction = this.mapKeyCode(code);
            } catch (Exception e) {
               ;
            }

            // Character codes are tested before the game action, so a digit key always gets its
            // digit slot. For example, '5' (53) gives 10, the same slot as game action 8, and '2'
            // (50) gives 2, like game action 1.
            if(code == 42) {
               code = 0;
            } else if(code == 35) {
               code = 1;
            } else if(code == 48) {
               code = 11;
            } else if(code == 49) {
               code = 6;
            } else if(code == 50) {
               code = 2;
            } else if(code == 51) {
               code = 7;
            } else if(code == 52) {
               code = 4;
            } else if(code == 53) {
               code = 10;
            } else if(code == 54) {
               code = 5;
            } else if(code == 55) {
               code = 8;
            } else if(code == 56) {
               code = 3;
            } else if(code == 57) {
               code = 9;
            } else if(gameAction == 1) {
               code = 2;
            } else if(gameAction == 2) {
               code = 4;
            } else if(gameAction == 8) {
               code = 10;
            } else if(gameAction == 5) {
               code = 5;
            } else if(gameAction == 6) {
               code = 3;
            } else {
               // Anything unmatched returns 999999, the same value pendingAction holds when no key
               // is down.
               code = 999999;
            }
         } else {
            code = 13;
         }
      } else {
         code = 12;
      }

      return code;
   }

   @Override
   protected void onKeyPress(int keyCode) {
      // The press is recorded only when LicenseCache.isCounterValid(0, keyCode) returns false;
      // otherwise it is dropped.
      if(!LicenseCache.isCounterValid(0, keyCode)) {
         // In debug mode, the code 1048560 is replaced by a soft key code chosen from noAction and
         // lastAction, and lastKeyCode is left unchanged.
         if(GameMidlet.debugMode && keyCode == 1048560) {
            if(noAction != 2 && this.lastAction != 9) {
               pendingAction = keyRightCode;
            } else {
               pendingAction = keyLeftCode;
            }
         } else {
            pendingAction = keyCode;
            lastKeyCode = keyCode;
         }
      }

   }

   @Override
   protected void onKeyRelease(int keyCode) {
      if(!LicenseCache.isCounterValid(1, keyCode)) {
         // Any release clears pendingAction, not only the release of the key last pressed, subject
         // to the same check with first argument 1.
         pendingAction = 999999;
      }

   }

   @Override
   protected void paint(Canvas graphics) {
      this.drawContent(graphics);
   }

   static {
      gameMode = null;
      pendingAction = 999999;
      swapKeys = false;
      leftSoftCommand = new Command(" ", 4, 1);
      rightSoftCommand = new Command(" ", 1, 2);
      // onCommand presses these same codes, so a soft-key command and the physical soft key lead
      // to the same pendingAction value.
      keyLeftCode = -6;
      keyRightCode = -7;
      keyLeftAlt = 0;
      keyRightAlt = 0;
   }
}
