/*
 * Tests DownloadTask and DownloadManager against a local StoreServer that serves 20000 seeded
 * random bytes from a temp folder, plus a /plain/ context that always sends the whole body with
 * 200. Tasks run on worker threads, so the tests poll getState in real time and look up the
 * persisted TaskRecord by URL and path. The last test inserts records directly and builds a second
 * manager by reflection to check which records it restores, and in what state.
 */
package app.download;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import store.StoreServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * 20000 bytes span several of the server's 8192-byte writes (8192 + 8192 + 3616). This gives a
     * cancel on the first progress callback room to stop short of the end.
     */
    private final byte[] data = new byte[20000];
    private Context context;
    private StoreServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Seed 1 gives the same bytes on every run.
        new Random(1).nextBytes(data);
        File folder = Files.createTempDirectory("store").toFile();
        Files.write(new File(folder, "app.apk").toPath(), data);
        server = new StoreServer(0, folder);
        // The same file from a server that knows no ranges: always 200 and the whole body.
        server.server.createContext("/plain/", exchange -> {
            // Every path under /plain/ gets the whole data with 200, whatever Range was asked for.
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        url = "http://127.0.0.1:" + server.getPort() + "/app.apk";
        // The manager keeps the context of its first use, and so its database, for the process.
        context = DownloadManager.getInstance(RuntimeEnvironment.getApplication()).context;
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    /**
     * The nanoTime prefix keeps each task's path new. Records and files from earlier tests or runs
     * stay in the same database and folder, and must not match.
     */
    private File newFile(String name) {
        return new File(context.getFilesDir(), System.nanoTime() + name);
    }

    /**
     * Polls for up to 200 × 25 ms, five seconds.
     */
    private static void await(DownloadTask task, int state) throws InterruptedException {
        for (int i = 0; i < 200 && task.getState() != state; i++) {
            Thread.sleep(25);
        }
        assertEquals(state, task.getState());
        if (state == DownloadTask.ERROR) {
            // A failed write announces ERROR, then still logs, sets ERROR again and closes the
            // call on its worker thread. A restart or cancel in that window would be undone.
            Thread.sleep(300);
        }
    }

    private TaskRecord findRecord(DownloadTask task) {
        // The first record with the task's URL and path. null means the store holds none.
        for (TaskRecord record : (List<TaskRecord>) new TaskStore(context).loadAll()) {
            if (record.url.equals(task.getUrl()) && record.path.equals(task.getFile().getPath())) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void downloadsIntoFileThenDropsTheFinishedTask() throws Exception {
        // The listener runs on the worker thread while this thread reads, so the list is
        // copy-on-write.
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final long[] progress = new long[1];
        DownloadTask task = new DownloadTask(url, newFile("a.apk"), 1);
        task.addListener(new DownloadListener() {
            public void onStateChanged(DownloadTask o, int state) {
                states.add(state);
            }

            public void onProgress(DownloadTask o, long count) {
                progress[0] += count;
            }
        });
        task.start();
        // The state list is polled instead of await, since INITIALIZED comes before FINISHING in
        // this run.
        for (int i = 0; i < 200 && !states.contains(DownloadTask.FINISHING); i++) {
            Thread.sleep(25);
        }

        assertArrayEquals(data, Files.readAllBytes(task.getFile().toPath()));
        // The bytes go to the file plus ".tmp" first, and no temp must remain once the file is
        // complete.
        assertFalse(new File(task.getFile() + ".tmp").exists());
        // A ready manager cancels a finished task, so INITIALIZED is heard before FINISHING.
        assertEquals(Arrays.asList(DownloadTask.PENDING, DownloadTask.RUNNING, DownloadTask.INITIALIZED,
                DownloadTask.FINISHING), states);
        // onProgress passes increments, which must add up to the whole length.
        assertEquals(data.length, progress[0]);
        assertEquals(data.length, task.getTotalLength());
        assertNull(findRecord(task));
        assertFalse(DownloadManager.peekInstance().isQueued(task));
    }

    @Test
    public void cancelMidTransferKeepsTheTempThatResumeAppendsTo() throws Exception {
        File file = newFile("b.apk");
        DownloadTask first = new DownloadTask(url, file, 1);
        first.addListener(new DownloadListener() {
            public void onStateChanged(DownloadTask o, int state) {
            }

            public void onProgress(DownloadTask o, long count) {
                // Cancelling on the first progress callback stops the transfer after at least one
                // chunk.
                o.cancel();
            }
        });
        first.start();
        await(first, DownloadTask.INITIALIZED);
        // Gives the worker time to close the temp file before its length is read.
        Thread.sleep(300);
        assertFalse(file.exists());
        long kept = new File(file + ".tmp").length();
        assertTrue(kept > 0 && kept < data.length);

        // A new task for the same URL and file must append to the kept temp by asking for the
        // rest. For example, 8192 kept bytes give "Range: bytes=8192-", which the server answers
        // with 206 and bytes 8192 to 19999.
        DownloadTask task = new DownloadTask(url, file, 1);
        task.start();
        await(task, DownloadTask.INITIALIZED);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertTrue(server.requests.contains("GET /app.apk Range: bytes=" + kept + "-"));
    }

    @Test
    public void serverWithoutRangesEndsInErrorThenRestartDownloadsAll() throws Exception {
        File file = newFile("c.apk");
        // The expected outcome: ERROR with no file on the first run, then the whole file on
        // restart.
        DownloadTask task = new DownloadTask(url.replace("/app.apk", "/plain/app.apk"), file, 1);
        task.start();
        await(task, DownloadTask.ERROR);
        assertFalse(file.exists());

        task.restart();
        await(task, DownloadTask.INITIALIZED);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedRequestsEndInErrorAndCancelDeletesRecord() throws Exception {
        // The main handler answers 404 for a file the folder lacks.
        DownloadTask missing = new DownloadTask(url.replace("/app.apk", "/missing.apk"), newFile("e.apk"), 1);
        missing.start();
        await(missing, DownloadTask.ERROR);

        int port = server.getPort();
        // Once the server is stopped, the request to its old port finds nothing listening.
        server.server.stop(0);
        DownloadTask task = new DownloadTask("http://127.0.0.1:" + port + "/gone.apk", newFile("d.apk"), 1);
        task.start();
        await(task, DownloadTask.ERROR);
        // The failure is persisted with state ERROR.
        assertEquals(DownloadTask.ERROR, findRecord(task).state);
        // The failed header check left the task in whole-file mode, which fails the same way.
        task.restart();
        await(task, DownloadTask.ERROR);
        assertFalse(task.getFile().exists());

        // cancel must act at once: state INITIALIZED, record deleted and task dequeued.
        task.cancel();
        assertEquals(DownloadTask.INITIALIZED, task.getState());
        assertNull(findRecord(task));
        assertFalse(DownloadManager.peekInstance().isQueued(task));
    }

    /**
     * Writes straight to the TaskStore, with createTime set age milliseconds in the past.
     */
    private TaskRecord record(String recordUrl, String path, int state, long age) {
        TaskRecord record = new TaskRecord();
        record.url = recordUrl;
        record.path = new File(context.getFilesDir(), path).getPath();
        record.state = state;
        record.createTime = System.currentTimeMillis() - age;
        new TaskStore(context).insertRecord(record);
        return record;
    }

    private DownloadTask restored(TaskRecord record) {
        // Searches the tasks of the manager that peekInstance returns, by URL and path.
        for (DownloadTask task : (List<DownloadTask>) DownloadManager.peekInstance().getTasks()) {
            if (task.getUrl().equals(record.url) && task.getFile().getPath().equals(record.path)) {
                return task;
            }
        }
        return null;
    }

    @Test
    public void restartRestoresTasksByTheRules() throws Exception {
        // 86,400,000 ms.
        long day = 1000L * 60 * 60 * 24;
        // The rules expected on restore: FINISHING and blank-URL records are dropped, and a record
        // 31 days old is dropped while one 29 days old is kept. A kept RUNNING task comes back as
        // ERROR, and a duplicate URL and path comes back once.
        TaskRecord finished = record(url + "?1", "r1", DownloadTask.FINISHING, 0);
        TaskRecord blank = record("  ", "r2", DownloadTask.RUNNING, 0);
        TaskRecord old = record(url + "?3", "r3", DownloadTask.PAUSED, 31 * day);
        TaskRecord running = record(url + "?4", "r4", DownloadTask.RUNNING, 29 * day);
        TaskRecord duplicate = record(url + "?5", "r5", DownloadTask.PENDING, 0);
        record(url + "?5", "r5", DownloadTask.PENDING, 0);
        // INITIALIZED without a temp file comes back as ERROR, and with one stays INITIALIZED. The
        // empty file's existence alone separates them.
        TaskRecord noTemp = record(url + "?6", "r6", DownloadTask.INITIALIZED, 0);
        TaskRecord withTemp = record(url + "?7", "r7", DownloadTask.INITIALIZED, 0);
        new File(withTemp.path + ".tmp").createNewFile();

        // getInstance would return the manager the process already holds, so a second one is built
        // through the declared constructor in order to read the records afresh.
        Constructor<DownloadManager> constructor = DownloadManager.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        DownloadManager manager = constructor.newInstance(context);

        assertNull(restored(finished));
        assertNull(restored(blank));
        assertNull(restored(old));
        assertEquals(DownloadTask.ERROR, restored(running).getState());
        assertEquals(DownloadTask.ERROR, restored(noTemp).getState());
        assertEquals(DownloadTask.INITIALIZED, restored(withTemp).getState());
        int copies = 0;
        for (Object task : manager.getTasks()) {
            copies += ((DownloadTask) task).getUrl().equals(duplicate.url) ? 1 : 0;
        }
        assertEquals(1, copies);
        assertEquals(DownloadTask.ERROR, findRecord(restored(duplicate)).state);
        // A task with the FINISHING record's URL and path is built only for the lookup, and the
        // record must be gone from the store after the restore.
        assertNull(findRecord(new DownloadTask(finished.url, new File(finished.path), 0)));
    }
}
