package cz.prineno.lib.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * A wrapper for Runnable that safely catches all exceptions and print useful messages to the user.
 * 
 * The {@code run} method of this class will catch all throwable exceptions, print it and continue.
 */
public class SafeRunnable implements Runnable {

  private final Context context;
  private final Runnable runnable;

  @Override
  public void run() {
    try {
      runnable.run();
    } catch (Throwable t) {
      // Any Throwable, including Errors, is shown as a toast of its toString and then dropped;
      // nothing is rethrown. Toast needs a thread with a Looper.
      Toast.makeText(context, t.toString(), 10000).show();
    }
  }

  public SafeRunnable(Context context, Runnable runnable) {
    this.context = context;
    this.runnable = runnable;
  }

}
