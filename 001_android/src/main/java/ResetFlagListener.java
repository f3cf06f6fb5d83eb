import com.jalrorel.sdk.android.dj;
import com.jalrorel.sdk.android.hs;
import com.jalrorel.sdk.android.js;

final class ResetFlagListener implements js {

   @Override
   public void a(hs command, dj source) {
      MenuScreen.flagUnused = false;
   }
}
