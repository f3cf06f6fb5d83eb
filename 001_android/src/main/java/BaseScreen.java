import com.jalrorel.sdk.android.ay;
import com.jalrorel.sdk.android.dj;
import com.jalrorel.sdk.android.hs;
import com.jalrorel.sdk.android.ig;
import com.jalrorel.sdk.android.js;

public abstract class BaseScreen extends ig implements js {

   public static int noAction = -1;
   public static int screenWidth = 0;
   public static int screenHeight;
   static GameMidlet gameMode;
   protected int lastAction;
   protected int currentAction;
   static int pendingAction;
   static int lastKeyCode;
   static boolean swapKeys;
   static hs bannerStyle;
   static hs bannerStyleAlt;
   static int keyLeftCode;
   static int keyRightCode;
   static int keyLeftAlt;
   static int keyRightAlt;
   int offsetX;
   int offsetY;
   int sizeFlag;
   boolean dirty;
   protected AbstractView panel;


   public BaseScreen() {
      this.lastAction = -1;
      this.dirty = false;
      this.panel = null;
      this.d(true);
   }

   public void reset2() {
      this.B();
      this.C();
   }

   @Override
   public void a(hs command, dj source) {
      if(command.b() == 4) {
         if(swapKeys) {
            this.e(keyRightCode);
         } else {
            this.e(keyLeftCode);
         }
      } else if(command.b() == 1) {
         if(swapKeys) {
            this.e(keyLeftCode);
         } else {
            this.e(keyRightCode);
         }
      }

   }

   public abstract void drawContent(com.jalrorel.sdk.android.v graphics);

   // Soft keys map to 12 and 13, digits and game actions to their own slots, '*' to 0.
   public int keyToAction(int code) {
      int gameAction;
      if(code != keyLeftCode && code != keyLeftAlt) {
         if(code != keyRightCode && code != keyRightAlt) {
            gameAction = 0;

            try {
               gameAction = this.g(code);
            } catch (Exception e) {
               ;
            }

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
   protected void e(int keyCode) {
      if(!ay.a(0, keyCode)) {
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
   protected void f(int keyCode) {
      if(!ay.a(1, keyCode)) {
         pendingAction = 999999;
      }

   }

   @Override
   public void f(com.jalrorel.sdk.android.v graphics) {
      this.drawContent(graphics);
   }

   static {
      gameMode = null;
      pendingAction = 999999;
      swapKeys = false;
      bannerStyle = new hs(" ", 4, 1);
      bannerStyleAlt = new hs(" ", 1, 2);
      keyLeftCode = -6;
      keyRightCode = -7;
      keyLeftAlt = 0;
      keyRightAlt = 0;
   }
}
