package jp.co.cyberagent.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

  /**
   * Counters are static, so every instance shares one set.
   */
  private static int resumed = 0;
  private static int paused = 0;
  private static int started = 0;
  private static int stopped = 0;

  LifecycleHandler() {}

  //Application.ActivityLifecycleCallbacks methods

  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  public void onActivityDestroyed(Activity activity) {
  }

  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  /**
   * When either counter reaches MAX_VALUE, both drop by MAX_VALUE. Their difference is kept and
   * the next increment cannot overflow. Example: resumed=MAX, paused=MAX-1 become 0 and -1.
   */
  private static void resetForegroundCounter() {
    if (resumed == Integer.MAX_VALUE || paused == Integer.MAX_VALUE) {
      resumed -= Integer.MAX_VALUE;
      paused -= Integer.MAX_VALUE;
    }
  }

  public void onActivityPaused(Activity activity) {
    resetForegroundCounter();
    ++paused;
  }

  public void onActivityResumed(Activity activity) {
    resetForegroundCounter();
    ++resumed;
  }

  private static void resetVisibleCounter() {
    if (started == Integer.MAX_VALUE || stopped == Integer.MAX_VALUE) {
      started -= Integer.MAX_VALUE;
      stopped -= Integer.MAX_VALUE;
    }
  }

  public void onActivityStarted(Activity activity) {
    resetVisibleCounter();
    ++started;

  }

  public void onActivityStopped(Activity activity) {
    resetVisibleCounter();
    ++stopped;
  }

  /**
   * Call this method to check if application is in or went to foreground.
   *
   * @return <b>true</b> if is in foreground, <b>false</b> otherwise.
   */
  public static boolean isApplicationInForeground() {
    // Only the difference between the counters matters, never their absolute values.
    return resumed > paused;
  }

  /**
   * Call this method to check if application is visible.
   *
   * @return <b>true</b> if is visible, <b>false</b> otherwise.
   */
  public static boolean isApplicationVisible() {
    return started > stopped;
  }

}
