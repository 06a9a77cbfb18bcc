package com.solrotix.espnis.fetcher;

import android.content.Context;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for fetchers whose network work must stay off the UI thread. Every subclass shares one
 * static executor.
 */
public abstract class BaseFetcher {

    /**
     * Responsible for executing all HTTP Network request in the application
     */
    protected static ExecutorService sExecutorService = Executors.newCachedThreadPool();

    protected final Context mContext;

    public BaseFetcher(Context context) {
        mContext = context;
    }

    /**
     * Submits a request to be executed by the FetcherRunnable
     *
     * @param fetcherWorker {@link com.solrotix.espnis.fetcher.BaseFetcher.FetcherWorker}
     */
    protected void submitRequest(FetcherWorker fetcherWorker) {
        FetcherRunnable fetcherRunnable = new FetcherRunnable(fetcherWorker);
        // A cached pool reuses an idle thread or starts a new one, so requests run concurrently
        // with no queue limit. The returned Future is ignored, so an exception escaping doWork
        // goes unreported.
        sExecutorService.submit(fetcherRunnable);
    }

    /**
     * This is what does our work. A FetcherWork encapsulates all the Retrofit or HTTP calls which
     * are expected to be done outside the UI Thread. doWork is run on a Background thread.
     */
    public interface FetcherWorker {
        /**
         * Runs on a pooled background thread. Nothing is returned, so each worker must deliver its
         * own results and catch its own errors.
         */
        void doWork();
    }

    /**
     * This abstracts the thread management out of the FetcherWorker. Everything within the
     * FetcherWorker should be done on the background thread with a priority of
     * Process.THREAD_PRIORITY_BACKGROUND
     */
    protected static class FetcherRunnable implements Runnable {
        private final FetcherWorker mFetcherWorker;

        public FetcherRunnable(FetcherWorker fetcherWorker) {
            mFetcherWorker = fetcherWorker;
        }

        @Override
        public void run() {
            // The priority applies to the pooled thread and stays set when that thread is reused.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            mFetcherWorker.doWork();
        }
    }
}
