/*
 * Stand-in for the app store's server, for this machine only. It serves the files of a folder
 * over HTTP, answers a Range request with 206 and Content-Range, says Accept-Ranges, takes reports
 * at /report, and prints every request it gets.
 *
 * Run: java stubs/store/StoreServer.java PORT FOLDER
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StoreServer {

    /** Each request as printed: method, path with query, and its Range header if any. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final HttpServer server;
    private final File folder;

    public StoreServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (range == null ? "" : " Range: " + range);
        requests.add(line);
        System.out.println(line);
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path).getCanonicalFile();
            if (path.equals("/report")) {
                exchange.sendResponseHeaders(204, -1);
            } else if (!file.getPath().startsWith(folder.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                sendFile(exchange, file, range);
            }
        } finally {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, File file, String range) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1]));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + end + "/" + length);
            exchange.sendResponseHeaders(206, end - start + 1);
        } else {
            exchange.sendResponseHeaders(200, length);
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
                OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            while (left > 0) {
                int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, count);
                left -= count;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        StoreServer store = new StoreServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Store server on http://127.0.0.1:" + store.getPort() + "/ serving "
                + new File(args[1]).getAbsolutePath());
    }
}
