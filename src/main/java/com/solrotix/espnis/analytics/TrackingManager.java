/*
 * Lazily created singleton that hands tracking workers to one static cached thread pool, so
 * analytics calls run off the caller's thread. Each worker is wrapped in a Runnable that lowers
 * its thread to background priority before doWork. submitWorker returns at once and keeps no
 * handle to the task.
 */
package com.solrotix.espnis.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TrackingManager {
  private static TrackingManager sTrackingManager;
  private static final ExecutorService sExecutorService = Executors.newCachedThreadPool();

  private TrackingManager() {
  }

  public static TrackingManager getInstance() {
    if (sTrackingManager == null) {
      synchronized (TrackingManager.class) {
        if (sTrackingManager == null) {
          sTrackingManager = new TrackingManager();
        }
      }
    }
    return sTrackingManager;
  }

  public final void submitWorker(TrackingWorker trackingWorker) {
    sExecutorService.submit(new TrackingWorkerRunnable(trackingWorker));
  }

  private static class TrackingWorkerRunnable implements Runnable {
    private final TrackingWorker mTrackingWorker;

    public TrackingWorkerRunnable(TrackingWorker trackingWorker) {
      mTrackingWorker = trackingWorker;
    }

    @Override
    public void run() {
      // Set for each task because cached-pool threads are reused and created on demand.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      mTrackingWorker.doWork();
    }
  }

  public interface TrackingWorker {
    public void doWork();
  }
}
