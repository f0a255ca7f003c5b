/*
 * Maps DownloadResult constants to 1, 2 and 3 for switching on them, and every other constant maps
 * to 0.
 */
package playlist;

import com.albelia.app.service.DownloadResult;

public abstract class DownloadResultMappings {
   public static final int[] $EnumSwitchMapping$0;

   static {
      int[] mapping = new int[DownloadResult.values().length];
      // Each entry has its own try, so a constant that is missing at run time leaves only its own
      // slot at 0.
      try {
         mapping[DownloadResult.STARTED.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[DownloadResult.ALREADY_EXISTS.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[DownloadResult.RESUMED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$0 = mapping;
   }
}
