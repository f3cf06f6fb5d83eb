/*
 * Persisted integer settings block for Initializer. The reader and writer overrides move the whole
 * values array as ints in index order, and reading also sets SpriteAnimator.enabled from slot 0.
 * The other overrides react to callbacks by changing MenuScreen state, and h stores this object in
 * instance.
 */
import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.Initializer;

import java.io.IOException;

public class GameSettings extends Initializer {

    public static GameSettings instance = null;
    /**
     * Slot 0 starts at 1, so sprite animation is on by default. Loading always reads exactly this
     * many ints, whatever dataSize says.
     */
    private int[] values = {1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    protected void a(DataReader input, int dataSize) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = input.readInt();
        }
        SpriteAnimator.enabled = (values[0] == 1);
    }

    protected void a(Initializer source) {
        // Throws for any argument.
        throw new RuntimeException("oPS(" + source + ")");
    }

    protected void a(com.jalrorel.sdk.android.DataWriter output) throws IOException {
        for (int i = 0; i < values.length; i++) {
            output.writeInt(values[i]);
        }
    }

    protected void a(String appName, String clientVersion, String hostURL, String extra, String secret) {
        // Labels are kept from the first call only; later calls still reset lastAction and offsetX
        // and send the soft key.
        if (MenuScreen.instance.extraLabels == null) {
            MenuScreen.instance.extraLabels = new String[]{appName, clientVersion, hostURL, extra, secret};
        }
        MenuScreen.instance.lastAction = 3;
        MenuScreen.instance.offsetX = -100;
        MenuScreen.instance.onSoftKey(-1);
    }

    protected void b(int command, int returnCode, int errorCode) {
        // Only command 0 is handled, and only while the game runs. Return code 0 turns noAdsMode
        // on and 2 turns it off, each saved at once; any other code leaves it unchanged.
        // showMoreGames then mirrors the mode, and backPressed is raised.
        if (command == 0) {
            if (MenuScreen.isRunning()) {
                if (returnCode == 0) {
                    MenuScreen.noAdsMode = true;
                    MenuScreen.saveOptions();
                } else if (returnCode == 2) {
                    MenuScreen.noAdsMode = false;
                    MenuScreen.saveOptions();
                }
                MenuScreen.showMoreGames = !MenuScreen.noAdsMode;
                MenuScreen.backPressed = true;
            }
        }
    }

    protected boolean c(int action) {
        return action == 0;
    }

    public void incrementValue(int index) {
        // Saves the whole array after every increment; an index outside the array throws before
        // saving.
        values[index]++;
        save();
    }

    protected void h() {
        instance = this;
    }

    public int[] getValues() {
        // Returns the live array, so changes to it are what the next save writes.
        return values;
    }
}
