import com.jalrorel.sdk.android.hu;

public final class PlatformFactory {

   public static final hu create() {
      return new com.jalrorel.sdk.android.c();
   }
}
