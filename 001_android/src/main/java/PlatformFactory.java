/*
 * Creates the Bridge as a new NativeUi instance on every call.
 */
import com.jalrorel.sdk.android.Bridge;

public final class PlatformFactory {

   public static final Bridge create() {
      return new com.jalrorel.sdk.android.NativeUi();
   }
}
