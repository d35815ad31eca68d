/*
 * Runs tasks on the Android main thread, calling them directly when already on it and otherwise
 * queuing them through a Handler bound to the main looper.
 */
package tv.velbedex.player.android.internal.player;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

class MainThreadExecutor implements Executor {
  private final Handler handler;
  private final Thread thread;

  public MainThreadExecutor() {
    final Looper looper = Looper.getMainLooper();
    handler = new Handler(looper);
    thread = looper.getThread();
  }

  @Override
  public void execute(Runnable runnable) {
    if (thread == Thread.currentThread()) {
      runnable.run();
    }
    else {
      handler.post(runnable);
    }
  }
}
