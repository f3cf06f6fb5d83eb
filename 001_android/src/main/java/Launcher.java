/**
 * Builds an AdBanner from the given text and calls showAndWait on it.
 */
public class Launcher {

   public static void launch(String text) {
       new AdBanner(text).showAndWait();
   }
}
