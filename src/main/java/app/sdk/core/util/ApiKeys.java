/*
 * Maps small integer ids to strings used by the download code, through a static table filled once
 * when the class loads.
 */
package app.sdk.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The keys table of the download code: table and column names, the temp-file suffix, HTTP header
 * names and values and the file mode, each looked up by its number.
 */
public class ApiKeys {

    private static final Map<Integer, String> KEYS = new HashMap<Integer, String>();

    static {
        // Ids 21 to 33 name the task table, its columns and the query that selects one row by URL
        // and path.
        KEYS.put(21, "download_task");
        KEYS.put(22, "_id");
        KEYS.put(23, "url");
        KEYS.put(24, "path");
        KEYS.put(25, "downloaded_length");
        KEYS.put(26, "total_length");
        KEYS.put(27, "state");
        KEYS.put(28, "content_type");
        KEYS.put(29, "etag");
        KEYS.put(30, "resume_mode");
        KEYS.put(31, "tag");
        KEYS.put(32, "create_time");
        KEYS.put(33, "url = ? AND path = ?");
        // Ids 67 to 89 hold the temp suffix, the range and request header parts, two range error
        // messages and a file mode.
        KEYS.put(67, ".tmp");
        KEYS.put(69, "bytes=");
        KEYS.put(70, "Range");
        KEYS.put(71, "bytes=0-");
        KEYS.put(72, "bytes");
        KEYS.put(73, "Accept-Ranges");
        KEYS.put(74, "Content-Range");
        KEYS.put(75, "-");
        KEYS.put(76, "Content-Range does not start at the temp file's length");
        KEYS.put(77, "The server does not accept byte ranges");
        KEYS.put(78, "Content-Type");
        KEYS.put(79, "Accept");
        KEYS.put(80, "*/*");
        KEYS.put(81, "Accept-Encoding");
        KEYS.put(82, "identity");
        KEYS.put(83, "Accept-Language");
        KEYS.put(84, "zh-CN");
        KEYS.put(85, "Cache-Control");
        KEYS.put(86, "no-cache");
        KEYS.put(87, "User-Agent");
        KEYS.put(88, "StoreClient/1.0");
        KEYS.put(89, "rw");
    }

    public static String decode(int id) {
        // An id not in the table gives null.
        return KEYS.get(id);
    }
}
