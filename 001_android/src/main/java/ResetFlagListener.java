/*
 * Command handler that clears MenuScreen.flagUnused whenever any command fires, whatever its
 * source.
 */
import com.jalrorel.sdk.android.Background;
import com.jalrorel.sdk.android.Command;
import com.jalrorel.sdk.android.Component;

final class ResetFlagListener implements Background {

   @Override
   public void onCommand(Command command, Component source) {
      MenuScreen.flagUnused = false;
   }
}
