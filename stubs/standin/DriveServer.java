// Stand-in for Google Drive's server (the Drive v3 REST API), not the real service: a small HTTP
// server on 127.0.0.1 that answers what the real Drive client library sends for DriveFileStore's
// calls - list files by space, create a file, read its metadata, read its content (alt=media)
// and replace its content by a resumable media upload - and keeps the files and their bytes in
// memory. Every request must carry a Bearer token.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class DriveServer {

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** File id to its metadata (id, name, mimeType, parents, kind) and to its content. */
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, ByteArrayOutputStream> contents = new HashMap<>();
    /** Upload session id to the file it writes. */
    private final Map<String, String> uploads = new HashMap<>();
    private int nextId;

    private DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static DriveServer start() throws IOException {
        return new DriveServer();
    }

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl). */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The content of the named file in the given space (for example appDataFolder), or null. */
    public synchronized byte[] content(String space, String name) {
        for (Map<String, Object> file : files.values()) {
            if (name.equals(file.get("name")) && space.equals(space(file))) {
                return contents.get(file.get("id")).toByteArray();
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null) method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        byte[] body = in.readAllBytes();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any Bearer value is accepted; Drive itself checks the token and answers 401 for one it
        // does not accept.
        if (auth == null || !auth.startsWith("Bearer ")) {
            send(exchange, 401, error(401, "Login Required"));
            return;
        }

        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            // Only spaces is read here: Drive also filters by q and pages with pageSize and
            // nextPageToken, while this answers every match in one page.
            String spaces = query.getOrDefault("spaces", "drive");
            List<Map<String, Object>> listed = new ArrayList<>();
            for (Map<String, Object> file : files.values()) {
                if (Arrays.asList(spaces.split(",")).contains(space(file))) listed.add(file);
            }
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("kind", "drive#fileList");
            list.put("files", listed);
            send(exchange, 200, list);
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("kind", "drive#file");
            file.put("id", "file" + (++nextId));
            file.putAll(metadata(body));
            files.put((String) file.get("id"), file);
            contents.put((String) file.get("id"), new ByteArrayOutputStream());
            send(exchange, 200, file);
        } else if (path.startsWith("/upload/drive/v3/files/") && query.containsKey("upload_id")) {
            // The resumable upload's content, whole or in chunks (Content-Range: bytes a-b/total).
            String id = uploads.get(query.get("upload_id"));
            ByteArrayOutputStream content = contents.get(id);
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            if (range != null && range.matches("bytes 0-.*")) content.reset();
            content.write(body);
            String total = range == null ? null : range.substring(range.indexOf('/') + 1);
            if (total == null || total.equals("*") || Long.parseLong(total) == content.size()) {
                uploads.remove(query.get("upload_id"));
                send(exchange, 200, files.get(id));
            } else {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (content.size() - 1));
                exchange.sendResponseHeaders(308, -1);
            }
        } else if (path.startsWith("/upload/drive/v3/files/") && method.equals("PATCH")
                && "resumable".equals(query.get("uploadType"))) {
            // Starts a resumable upload: the metadata comes now, the content to the Location given.
            String id = path.substring("/upload/drive/v3/files/".length());
            if (!files.containsKey(id)) {
                send(exchange, 404, error(404, "File not found: " + id));
                return;
            }
            // Parents in the body replace the stored ones here, while a Drive v3 update changes
            // parents only through addParents and removeParents.
            files.get(id).putAll(metadata(body));
            String uploadId = "upload" + (++nextId);
            uploads.put(uploadId, id);
            exchange.getResponseHeaders().set("Location", rootUrl() + path.substring(1)
                    + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
        } else if ((path.startsWith("/drive/v3/files/") || path.startsWith("/download/drive/v3/files/"))
                && method.equals("GET")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            if (!files.containsKey(id)) {
                send(exchange, 404, error(404, "File not found: " + id));
            } else if ("media".equals(query.get("alt"))) {
                byte[] bytes = contents.get(id).toByteArray();
                exchange.getResponseHeaders().set("Content-Type", (String) files.get(id).get("mimeType"));
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
            } else {
                // The fields parameter is ignored, so all stored metadata, parents included, comes
                // back, where Drive returns only the fields asked for.
                send(exchange, 200, files.get(id));
            }
        } else {
            send(exchange, 404, error(404, "No such request: " + method + " " + path));
        }
    }

    /** The writable metadata of a request body: name, mimeType and parents. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> metadata(byte[] body) {
        Map<String, Object> given = body.length == 0 ? new HashMap<>()
                : gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        Map<String, Object> metadata = new LinkedHashMap<>();
        // Other fields Drive lets a client set, such as description or appProperties, are dropped.
        for (String key : new String[] {"name", "mimeType", "parents"}) {
            if (given.containsKey(key)) metadata.put(key, given.get(key));
        }
        return metadata;
    }

    private static String space(Map<String, Object> file) {
        Object parents = file.get("parents");
        return parents instanceof List && ((List<?>) parents).contains("appDataFolder") ? "appDataFolder" : "drive";
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("code", code);
        inner.put("message", message);
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", inner);
        return error;
    }

    private void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
