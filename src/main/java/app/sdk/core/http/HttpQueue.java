/*
 * Three pool threads run the calls, so up to three are in flight at once while later ones wait.
 */
package app.sdk.core.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs calls on a small pool of background threads, in the order they are enqueued.
 */
public class HttpQueue {

    private ExecutorService executor = Executors.newFixedThreadPool(3);

    public void enqueue(HttpCall call) {
        executor.execute(call);
    }
}
