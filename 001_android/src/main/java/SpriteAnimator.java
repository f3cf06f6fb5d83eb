/*
 * Animates and draws sprites from a shared set of images. loadFrames must run before any drawing:
 * it loads six images, two with the variant number appended, and slices them into grids of cells.
 * A sprite is placed with setPosition and moveTo. setTarget then computes per-update steps and
 * puts the sprite into the static registry under its key. updateAll advances every registered
 * sprite with stepMove and removes those that have arrived, and drawAll paints them. While moving,
 * a sprite shows a frame from a rotation strip; once settled, it shows frames[0] or a face built
 * from clipped cells of frames[3] and frames[4].
 */
import com.jalrorel.sdk.android.Canvas;
import com.jalrorel.sdk.android.ImageData;

import java.util.Enumeration;
import java.util.Hashtable;

public class SpriteAnimator {

   /**
    * Shared by all sprites and filled by loadFrames. Index 0 is drawn for a settled sprite that is
    * not visible, 1 or 2 is the face chosen by flipped, 3 and 4 are the cell sheets, and 5 is the
    * rotation strip.
    */
   private static ImageData[] frames;
   private static int cellWidth;
   private static int rankWidth;
   private static int suitFlipShift;
   private static int rankFlipShift;
   private static int rankSuitShift;
   private static int suitHeight;
   private static int rankHeight;
   private static int rotationSuitShift;
   private int mode;
   private int frameIndex;
   /**
    * Entries 0 and 5 get frameVariant appended when loaded, so setVariant changes which two files
    * those slots use.
    */
   private static String[] frameNames = new String[]{"card_back", "card", "card_d", "masti", "nominal", "rotation"};
   private static int frameVariant = 0;
   private static boolean reloadNeeded = false;
   /**
    * Column indexes into the rotation strip; stepMove cycles frameIndex through them, one step per
    * update.
    */
   private static int[] rotationFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
   /**
    * Registry key: registering a sprite under a key already in use replaces the earlier sprite.
    */
   public int key;
   /**
    * x picks a column of frames[3] (four columns) and also decides the row offsets; y picks a
    * column of frames[4] (thirteen columns).
    */
   public int x;
   public int y;
   public boolean visible;
   public boolean flipped;
   public boolean mirrored;
   int curX;
   int curY;
   int targetX;
   int targetY;
   int stepX;
   int stepY;
   /**
    * Number of updates stepMove waits before it starts moving the sprite.
    */
   int delay;
   /**
    * When both reached flags are true the sprite is settled, and draw shows its final image
    * instead of a rotation frame.
    */
   private boolean reachedX;
   private boolean reachedY;
   public static MenuScreen engine;
   private static long lastSoundTime;
   public static Hashtable registry = new Hashtable();
   /**
    * When false, setTarget jumps straight to the target and no sound is played.
    */
   public static boolean enabled = true;


   /**
    * Values 0 to 6 are accepted and others are ignored. The new images are loaded only on the next
    * loadFrames call.
    */
   public static void setVariant(int variant) {
      if(variant > -1 && variant < 7) {
         frameVariant = variant;
         reloadNeeded = true;
      }

   }

   /**
    * Draws frames[0] by itself at the given point, so loadFrames must already have run.
    */
   public static void drawFrame(Canvas graphics, int left, int top) {
      graphics.drawImage(frames[0], left, top, 20);
   }

   public static void loadFrames() {
      // Reloads only on first use, after unloadFrames, or after setVariant; otherwise the existing
      // images are kept.
      if(frames == null || reloadNeeded) {
         reloadNeeded = false;
         int count = frameNames.length;
         frames = new ImageData[count];

         for(int i = 0; i < count; ++i) {
            String name = frameNames[i];
            if(i == 5 || i == 0) {
               name = name + frameVariant;
            }

            frames[i] = MenuScreen.loadImage(name);
         }

         // frames[3] is split into 4 columns and 4 rows, and frames[4] into 13 columns and 8 rows.
         // The half and quarter heights are the row offsets draw uses. For example, a
         // 260-pixel-wide frames[4] gives rankWidth 20.
         cellWidth = frames[3].getWidth() / 4;
         rankWidth = frames[4].getWidth() / 13;
         suitFlipShift = frames[3].getHeight() / 2;
         rankFlipShift = frames[4].getHeight() / 2;
         rankSuitShift = frames[4].getHeight() / 4;
         suitHeight = frames[3].getHeight() / 4;
         rankHeight = frames[4].getHeight() / 8;
         // Half the strip height; draw moves to this lower half of the strip when x is 2 or 3.
         rotationSuitShift = frames[5].getHeight() >> 1;
      }

   }

   public static void unloadFrames() {
      if(frames != null) {
         int count = frames.length;

         for(int i = 0; i < count; ++i) {
            frames[i] = null;
         }

         frames = null;
         // frames is null again afterwards, so the next loadFrames reloads everything.
         System.gc();
      }

   }

   public static void drawAll(Canvas graphics) {
      Enumeration keys = registry.keys();

      while(keys.hasMoreElements()) {
         ((SpriteAnimator) registry.get(keys.nextElement())).draw(graphics);
      }

   }

   // Advances every registered sprite; returns false once nothing is left to animate.
   public static boolean updateAll() {
      // Sprites whose stepMove returns true are removed during the same pass.
      Enumeration keys = registry.keys();

      boolean iterated;
      for(iterated = false; keys.hasMoreElements(); iterated = true) {
         Object entry = keys.nextElement();
         if(((SpriteAnimator) registry.get(entry)).stepMove()) {
            registry.remove(entry);
         }
      }

      // Returns false only when the registry is empty after the pass and either enabled is true or
      // the pass visited no sprite. With enabled false, a pass that removes sprites still returns
      // true, so the caller sees false one call later.
      return (!iterated || enabled) && registry.size() <= 0 ? false : true;
   }

   public static int divRound(int value, int divisor) {
      int quotient = value / divisor;
      // Positive values round to the nearest integer: the remainder must exceed half the divisor,
      // minus one when the divisor is even. divRound(100, 8) has quotient 12 and remainder 4 > 3,
      // giving 13, and divRound(5, 2) is 3. A negative value with a positive divisor has a
      // non-positive remainder and truncates, so divRound(-100, 8) is -12.
      return value % divisor > (divisor >> 1) - (divisor + 1) % 2 ? quotient + 1 : quotient;
   }

   private int clampedStep(int distance, int divisor, int limit) {
      int step;
      // Starts at one eighth of the distance and halves until the magnitude is within the limit. A
      // distance of 400 with divisor 8 and limit 40 gives 50, then 25. Any distance from -7 to 3
      // yields 0.
      for(step = divRound(distance, divisor); Math.abs(step) > limit; step = divRound(step, 2)) {
         ;
      }

      return step;
   }

   /**
    * With both reached flags set and visible false, draw shows frames[0] at the current position
    * until setTarget starts a move.
    */
   public void markPending() {
      this.visible = false;
      this.flipped = false;
      this.reachedX = true;
      this.reachedY = true;
   }

   public void setPosition(int left, int top) {
      this.curX = left;
      this.curY = top;
   }

   public void moveTo(int x, int y, int key) {
      this.x = x;
      this.y = y;
      this.key = key;
      this.markPending();
   }

   public void draw(Canvas graphics) {
      // Settled sprites draw their final image; moving ones draw a rotation frame.
      if(this.reachedX && this.reachedY) {
         if(this.visible) {
            int left = this.curX;
            int top = this.curY;
            if(this.mirrored) {
               left += ScreenLayout.shiftX;
               top += ScreenLayout.shiftY;
            }

            int face;
            if(this.flipped) {
               face = 1;
            } else {
               face = 0;
            }

            // flipped selects frames[2] over frames[1], and it also moves every cell lookup below
            // into the lower half of its sheet.
            graphics.drawImage(frames[face + 1], left, top, 20);
            int rankX = left + ScreenLayout.offsetX;
            int rankY = top + ScreenLayout.offsetY;
            // Each cell is drawn by clipping to one cell and offsetting the whole sheet so that
            // the wanted column and row fall inside the clip. For x 0 or 1, the frames[4] row
            // moves down a further quarter of that sheet.
            graphics.setClip(rankX, rankY, rankWidth, rankHeight);
            int rankShift = this.flipped ? rankFlipShift : 0;
            int rowShift = this.x != 0 && this.x != 1 ? 0 : rankSuitShift;
            graphics.drawImage(frames[4], rankX - this.y * rankWidth, rankY - rankShift - rowShift, 20);
            int suitShift = this.flipped ? suitFlipShift : 0;
            int suitX = rankWidth + rankX;
            graphics.setClip(suitX, rankY, cellWidth, suitHeight);
            graphics.drawImage(frames[3], suitX - cellWidth * this.x, rankY - suitShift, 20);

            // Lower corner of the card.
            int bottomX = ScreenLayout.iconOffsetX + this.curX;
            // The lower cells end at a baseline iconOffsetY pixels above curY plus
            // ScreenLayout.screenHeight. mirrored shifts this corner by the same amounts as the
            // upper one.
            int bottomY = this.curY + ScreenLayout.screenHeight - ScreenLayout.iconOffsetY;
            if(this.mirrored) {
               bottomX += ScreenLayout.shiftX;
               bottomY += ScreenLayout.shiftY;
            }

            graphics.setClip(bottomX, bottomY - suitHeight, cellWidth, suitHeight);
            // The lower corner uses the row just below the one the upper corner uses (one
            // suitHeight or rankHeight further down), with its clip ending at the baseline.
            suitShift = this.flipped ? suitHeight + suitFlipShift : suitHeight;
            graphics.drawImage(frames[3], bottomX - cellWidth * this.x, bottomY - suitShift - suitHeight, 20);
            int bottomRankX = bottomX + cellWidth;
            graphics.setClip(bottomRankX, bottomY - rankHeight, rankWidth, rankHeight);
            rankShift = this.flipped ? rankHeight + rankFlipShift : rankHeight;
            rowShift = this.x != 0 && this.x != 1 ? 0 : rankSuitShift;
            graphics.drawImage(frames[4], bottomRankX - rankWidth * this.y, bottomY - rankShift - rowShift - rankHeight, 20);
            // The clip goes back to the full screen so later drawing is not cut off.
            graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
         } else {
            graphics.drawImage(frames[0], this.curX, this.curY, 20);
         }
      } else {
         switch(this.mode) {
         case 0: {
            // Shifts the strip left by frameIndex whole frames inside a one-frame clip; for x 2 or
            // 3, the lower half of the strip is shown.
            int frameX = this.curX - rotationFrames[this.frameIndex] * ScreenLayout.frameWidth;
            int lift = this.x != 2 && this.x != 3 ? 0 : rotationSuitShift;
            int frameY = this.curY - lift;
            graphics.setClip(this.curX, this.curY, ScreenLayout.frameWidth, ScreenLayout.frameHeight);
            graphics.drawImage(frames[5], frameX, frameY, 20);
         }
         // Case 0 falls through to here, so the full-screen clip is also restored after a rotation
         // frame.
         default:
            graphics.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
         }
      }

   }

   public void moveToward(int targetX, int targetY) {
      this.setTarget(targetX, targetY, 0);
   }

   public void setTarget(int targetX, int targetY, int delay) {
      this.targetX = targetX;
      this.targetY = targetY;
      this.delay = delay;
      // When disabled, the sprite snaps to the target, is marked settled and is still registered,
      // so the next updateAll removes it.
      if(!enabled) {
         this.curX = targetX;
         this.curY = targetY;
         this.reachedX = true;
         this.reachedY = true;
         registry.put(new Integer(this.key), this);
      } else {
         this.mode = 0;
         this.reachedX = false;
         this.reachedY = false;
         // mode was set to 0 just above, so case 0 always runs and then falls through to reset
         // frameIndex and register the sprite.
         switch(this.mode) {
         case 0:
            // Clip 6 starts at most once per 1500 ms, and not while clip 0 or 6 is current. With
            // MenuScreen.musicOnly set, the timer still restarts but nothing plays.
            if(engine.soundController.currentIndex() != 0 && engine.soundController.currentIndex() != 6 && System.currentTimeMillis() - lastSoundTime > 1500L) {
               if(!MenuScreen.musicOnly) {
                  engine.soundController.playIndex(6, 1);
               }

               lastSoundTime = System.currentTimeMillis();
            }

            // A horizontal step of 0 means the distance is too small to step, so the sprite snaps
            // to targetX at once.
            this.stepX = this.clampedStep(targetX - this.curX, 8, 40);
            if(this.stepX == 0) {
               this.reachedX = true;
               this.curX = targetX;
            }

            // With no horizontal movement, the vertical step is sized on its own, the same way as
            // stepX.
            if(this.stepX == 0) {
               this.stepY = this.clampedStep(targetY - this.curY, 8, 40);
            } else {
               // The vertical step is chosen so both axes arrive together. Moving curX 0 to
               // targetX 100 gives stepX 13 and steps divRound(100, 13) = 8, so a vertical
               // distance of 40 gives stepY 5.
               int steps = divRound(targetX - this.curX, this.stepX);
               this.stepY = divRound(targetY - this.curY, steps);
            }

            if(this.stepY == 0) {
               this.reachedY = true;
               this.curY = targetY;
            }
         default:
            this.frameIndex = 0;
            registry.put(new Integer(this.key), this);
         }
      }

   }

   public void restartMove() {
      // Calls setTarget with the current position, which clears delay. The zero distance marks
      // both axes reached at once, the sprite is registered, and the move sound may play.
      this.setTarget(this.curX, this.curY, 0);
   }

   public boolean stepMove() {
      boolean done = true;
      if(enabled) {
         // During the delay, each update only counts down and reports not done.
         if(this.delay > 0) {
            --this.delay;
            done = false;
         } else {
            // done reflects the state before this step, so a sprite that arrives now is reported,
            // and removed by updateAll, on the following update. When enabled is false, every call
            // reports done.
            done = this.reachedX && this.reachedY;
            switch(this.mode) {
            case 0:
               if(!this.reachedX) {
                  // The final step snaps to the target instead of overshooting it.
                  if(Math.abs(this.targetX - this.curX) <= Math.abs(this.stepX)) {
                     this.curX = this.targetX;
                     this.reachedX = true;
                  } else {
                     this.curX += this.stepX;
                  }
               }

               if(!this.reachedY) {
                  if(Math.abs(this.targetY - this.curY) <= Math.abs(this.stepY)) {
                     this.curY = this.targetY;
                     this.reachedY = true;
                  } else {
                     this.curY += this.stepY;
                  }
               }

               // The rotation frame advances on every mode 0 update, including the update that
               // reports the arrival.
               ++this.frameIndex;
               if(this.frameIndex >= rotationFrames.length) {
                  this.frameIndex = 0;
               }
            default:
            }
         }
      }

      return done;
   }

   public boolean isMoving() {
      return !this.reachedX || !this.reachedY;
   }

}
