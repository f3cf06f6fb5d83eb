/**
 * Holds pixel metrics as static fields shared by the drawing code. SpriteAnimator reads them for
 * the corner insets, the mirrored shift, the lower-corner baseline and the rotation frame size.
 * The static initializer sets one default set, and applyResolution replaces it with a fixed set
 * for the values 240, 320, 540, 1024 or 1280. For any other argument the switch changes nothing,
 * yet cellDivisor and halfHeight are still recomputed from whatever screenHeight holds.
 * halfTitleSize is final and stays 29 whatever resolution is applied.
 */
public abstract class ScreenLayout {

   static int titleSize;
   static final int halfTitleSize;
   static int cellSize;
   static int borderSize;
   static int fontSize;
   /**
    * This is not the display height: SpriteAnimator adds it to a sprite's top to find its
    * lower-corner baseline, and the two derived fields are computed from it.
    */
   static int screenHeight;
   static int offsetX;
   static int offsetY;
   static int iconOffsetX;
   static int iconOffsetY;
   static int shiftX;
   static int shiftY;
   static int cellDivisor;
   static int halfHeight;
   static int zeroValue;
   static int frameWidth;
   static int frameHeight;
   static int slotWidth;
   static int slotHeight;
   static int slotDepth;
   static int slotSpacing;

   // Picks the layout metrics for the given screen resolution.
   static final void applyResolution(int resolution) {
      // Each case sets every non-final field except the two derived ones, so switching between
      // supported values leaves nothing behind from the previous set.
      switch(resolution) {
      case 240:
         titleSize = 32;
         cellSize = 38;
         borderSize = 1;
         fontSize = 21;
         screenHeight = 31;
         offsetX = 1;
         offsetY = 2;
         iconOffsetX = 1;
         iconOffsetY = 3;
         shiftX = -2;
         shiftY = -3;
         zeroValue = 0;
         frameWidth = 21;
         frameHeight = 40;
         slotWidth = 70;
         slotHeight = 103;
         slotDepth = 84;
         slotSpacing = 62;
         break;
      case 320:
         titleSize = 44;
         cellSize = 44;
         borderSize = 1;
         fontSize = 30;
         screenHeight = 48;
         offsetX = 2;
         offsetY = 3;
         iconOffsetX = 2;
         iconOffsetY = 5;
         shiftX = -4;
         shiftY = -6;
         zeroValue = 0;
         frameWidth = 34;
         frameHeight = 64;
         slotWidth = 106;
         slotHeight = 154;
         slotDepth = 125;
         slotSpacing = 94;
         break;
      case 540:
         titleSize = 66;
         cellSize = 66;
         borderSize = 3;
         fontSize = 46;
         screenHeight = 70;
         offsetX = 3;
         offsetY = 4;
         iconOffsetX = 6;
         iconOffsetY = 4;
         shiftX = -8;
         shiftY = -8;
         zeroValue = 4;
         frameWidth = 46;
         frameHeight = 87;
         slotWidth = 157;
         slotHeight = 232;
         slotDepth = 189;
         slotSpacing = 137;
         break;
      case 1024:
         titleSize = 71;
         cellSize = 71;
         borderSize = 3;
         fontSize = 50;
         screenHeight = 74;
         offsetX = 3;
         offsetY = 4;
         iconOffsetX = 10;
         iconOffsetY = 4;
         shiftX = -8;
         shiftY = -8;
         zeroValue = 4;
         frameWidth = 49;
         frameHeight = 94;
         slotWidth = 169;
         slotHeight = 250;
         slotDepth = 200;
         slotSpacing = 147;
         break;
      case 1280:
         titleSize = 94;
         cellSize = 94;
         borderSize = 3;
         fontSize = 67;
         screenHeight = 99;
         offsetX = 4;
         offsetY = 5;
         iconOffsetX = 13;
         iconOffsetY = 5;
         shiftX = -8;
         shiftY = -8;
         zeroValue = 4;
         frameWidth = 66;
         frameHeight = 125;
         slotWidth = 224;
         slotHeight = 332;
         slotDepth = 270;
         slotSpacing = 196;
      }

      // Integer division: a screenHeight of 48 (value 320) gives cellDivisor 8 and halfHeight 24,
      // and 31 (value 240) gives 5 and 15.
      cellDivisor = screenHeight / 6;
      halfHeight = screenHeight >> 1;
   }

   static {
      // These defaults hold until applyResolution is first called and match none of its cases; the
      // derived pair comes to 10 and 31.
      titleSize = 59;
      halfTitleSize = 29;
      cellSize = 59;
      borderSize = 1;
      fontSize = 42;
      screenHeight = 62;
      offsetX = 2;
      offsetY = 3;
      iconOffsetX = 2;
      iconOffsetY = 5;
      shiftX = -6;
      shiftY = -6;
      cellDivisor = 62 / 6;
      halfHeight = 62 >> 1;
      zeroValue = 0;
      frameWidth = 41;
      frameHeight = 78;
      slotWidth = 140;
      slotHeight = 209;
      slotDepth = 167;
      slotSpacing = 123;
   }
}
