import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Localizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Job 1: the launcher starts the program, which loads res.dat's strings and draws its first panel.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job01StartTest {

    @After
    public void stop() {
        Phone.stop();
    }

    @Test
    public void startDrawsTheFirstPanelWithTheLoadedStrings() {
        Phone.start();
        MenuScreen menu = MenuScreen.instance;
        assertSame(menu, AppCtrl.currentDisplayable);
        // the freemium build's first panel is the ad notice, its lines are the res.dat text wrapped by the loaded font
        assertEquals(21, menu.lastAction);
        assertEquals(MenuScreen.font.wrapText(Localizer.get("ANDR_IA_MSG"), MenuScreen.layoutBounds[4]), menu.menuItems);
        // and it is on the screen: the panel in the middle is not the table in the corner
        Phone.run(500);
        assertNotEquals(Phone.screen.getPixel(2, 240), Phone.screen.getPixel(160, 240));
    }
}
