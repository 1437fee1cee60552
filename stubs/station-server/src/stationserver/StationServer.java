/*
 * Stub station server: a small working stand-in for the radio station's servers, for runs and
 * tests on this machine. It binds 127.0.0.1 and serves from a data folder:
 *   GET  /feed.json and any other file under the data folder (pages, images, verse feed)
 *   GET  /streams/<name>.wav          the station's stream: a 30-second generated WAV tone
 *   GET  /preroll.wav, /shoutout/sample.wav   a two-second generated WAV tone
 *   GET  /rsmediaserver.com/<station>/recent.xml                   RSMedia recent songs XML
 *   GET  /sns/<station>/recent.xml                                  SNS recent songs XML
 *        both from history/<station>.txt, one "title|artist|image" line per play, oldest first
 *   GET  /podcasts/<show>/rss.xml    RSS made from podcasts/<show>/*.wav, each with a .txt beside
 *                                    it (first line the title, the rest the description)
 *   POST /shoutout/upload            multipart: a "file" part and an optional "name"; stored in
 *                                    uploads/, 201; without a file part 400
 * Run: java stubs/station-server/src/stationserver/StationServer.java [port] [data folder]
 */
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StationServer {
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;
    private final Path data;

    private StationServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        // the player, the app and the tests call at once
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static StationServer start(int port, Path data) throws IOException {
        StationServer s = new StationServer(port, data);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/station-server/data");
        start(port, data);
        System.out.println("Stub station server on http://127.0.0.1:" + port + "/ serving " + data.toAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/shoutout/upload")) {
                upload(ex);
            } else if (path.equals("/preroll.wav") || path.equals("/shoutout/sample.wav") || path.startsWith("/streams/")) {
                send(ex, 200, "audio/wav", tone(path.startsWith("/streams/") ? 30 : 2));
            } else if (path.startsWith("/rsmediaserver.com/") && path.endsWith("/recent.xml")) {
                send(ex, 200, "text/xml", recentSongs(segment(path, 2), "recentsongs", "image"));
            } else if (path.startsWith("/sns/") && path.endsWith("/recent.xml")) {
                send(ex, 200, "text/xml", recentSongs(segment(path, 2), "playHistory", "albumArt"));
            } else if (path.startsWith("/podcasts/") && path.endsWith("/rss.xml")) {
                send(ex, 200, "application/rss+xml", rss(host, segment(path, 2)));
            } else {
                Path file = data.resolve(path.substring(1)).normalize();
                if (!file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(file), Files.readAllBytes(file));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String segment(String path, int index) {
        return path.split("/")[index];
    }

    /** The station's play history, newest first. */
    private byte[] recentSongs(String station, String root, String imageTag) throws IOException {
        Path history = data.resolve("history").resolve(station + ".txt");
        List<String> lines = Files.exists(history) ? new ArrayList<>(Files.readAllLines(history)) : new ArrayList<>();
        lines.removeIf(l -> l.trim().isEmpty());
        Collections.reverse(lines);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n");
        for (String line : lines) {
            String[] f = line.split("\\|", -1);
            xml.append("  <song><title>").append(esc(f[0])).append("</title><artist>").append(esc(f.length > 1 ? f[1] : ""))
                    .append("</artist><").append(imageTag).append('>').append(esc(f.length > 2 ? f[2] : ""))
                    .append("</").append(imageTag).append("></song>\n");
        }
        return xml.append("</").append(root).append(">\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An RSS feed of the show's episode files. */
    private byte[] rss(String host, String show) throws IOException {
        Path dir = data.resolve("podcasts").resolve(show);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(esc(show)).append("</title>\n");
        List<Path> episodes;
        try (Stream<Path> files = Files.list(dir)) {
            episodes = files.filter(p -> p.toString().endsWith(".wav")).sorted().collect(Collectors.toList());
        }
        for (Path audio : episodes) {
            String name = audio.getFileName().toString();
            Path info = dir.resolve(name.replace(".wav", ".txt"));
            List<String> text = Files.exists(info) ? Files.readAllLines(info) : Collections.singletonList(name);
            String description = String.join("\n", text.subList(1, text.size())).trim();
            xml.append("<item><title>").append(esc(text.get(0))).append("</title><description>").append(esc(description))
                    .append("</description><image href=\"").append(host).append("/images/").append(esc(show)).append(".png\"/>")
                    .append("<enclosure url=\"").append(host).append("/podcasts/").append(esc(show)).append('/').append(esc(name))
                    .append("\" type=\"audio/wav\" length=\"").append(Files.size(audio)).append("\"/></item>\n");
        }
        return xml.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Stores a multipart upload's file part, and its name part beside it. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            send(ex, 400, "text/plain", "multipart body expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readAll(ex);
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String fileName = null;
        String name = null;
        byte[] file = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (headers.contains("name=\"file\"")) {
                file = content;
                int f = headers.indexOf("filename=\"");
                fileName = f < 0 ? "upload.bin" : headers.substring(f + 10, headers.indexOf('"', f + 10));
            } else if (headers.contains("name=\"name\"")) {
                name = new String(content, StandardCharsets.UTF_8);
            }
            start = next;
        }
        if (file == null) {
            send(ex, 400, "text/plain", "a file part is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path uploads = Files.createDirectories(data.resolve("uploads"));
        String stored = System.currentTimeMillis() + "-" + Paths.get(fileName).getFileName();
        Files.write(uploads.resolve(stored), file);
        Files.write(uploads.resolve(stored + ".name.txt"), (name == null ? "" : name).getBytes(StandardCharsets.UTF_8));
        send(ex, 201, "text/plain", ("stored " + stored).getBytes(StandardCharsets.UTF_8));
    }

    /** A mono 8 kHz 16-bit 440 Hz WAV tone. */
    static byte[] tone(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples * 2);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, samples * 2);
        for (int i = 0; i < samples; i++) {
            writeShort(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v);
        writeShort(out, v >> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static String contentType(Path file) {
        String n = file.toString();
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".html")) return "text/html";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".xml")) return "text/xml";
        return "application/octet-stream";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = ex.getRequestBody().read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
