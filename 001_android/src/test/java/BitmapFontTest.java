import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BitmapFontTest extends GameTestBase {

    @After
    public void bitmapFontAgain() {
        BitmapFont.useNativeFont = false;
    }

    @Test
    public void aWordCutByTheNativeFontKeepsEveryLetter() {
        BitmapFont.useNativeFont = true;
        BitmapFont font = BitmapFont.create(null, "font", 0, 1);
        assertEquals(Arrays.asList("ab abcd", "efghij"), font.wrapText("ab abcdefghij", font.getStringWidth("ab abcd")));
    }
}
