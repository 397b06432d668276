/*
 * Serves fixed answers to tests over real sockets. serve and delay fill concurrent maps keyed by
 * path. One daemon thread accepts connections and gives each its own thread, which reads the
 * request head, records it, looks up the path without its query and writes the answer in the
 * chosen mode. A handler then reads until the client closes, or until its 15 s timeout ends, and
 * close only stops new connections.
 */
package app.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * A small HTTP/1.1 server on 127.0.0.1 standing in for the game's servers: each path answers with
 * its body, sent with Content-Length, chunked or gzip-compressed, and the connection is kept open
 * as a keep-alive server would; other paths answer 404. A RAW body is the whole answer, after which
 * the connection closes. It records each request target and request head it gets, and can hold
 * a path's answer back for a while.
 */
public final class LocalServer implements AutoCloseable {
    public enum Mode { LENGTH, CHUNKED, GZIP, RAW }

    /**
     * A port of 0 takes any free port, which url reports.
     */
    private final ServerSocket socket;
    /**
     * The maps are concurrent because tests call serve while handler threads read them, as when a
     * list answer is replaced by "-1".
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Mode> modes = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();
    /**
     * Request targets with their query, in arrival order; tests read this list while handlers add
     * to it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Each request line with its header lines, joined by '\n' with no '\r', which lets tests
     * search for "\nHost: ...\n".
     */
    public final List<String> heads = new CopyOnWriteArrayList<>();

    public LocalServer(int port) throws IOException {
        this(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
    }

    public LocalServer(ServerSocket socket) {
        this.socket = socket;
        // accept throws once the socket is closed, which ends the loop.
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> answer(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread, so a server left open does not keep the JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public LocalServer() throws IOException {
        this(0);
    }

    private void answer(Socket client) {
        try (Socket c = client) {
            // A client that neither sends nor closes frees its thread after 15 s.
            c.setSoTimeout(15000);
            // ISO-8859-1 maps each byte to one char, so any header bytes read without error.
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            StringBuilder request = new StringBuilder(in.readLine());
            String target = request.toString().split(" ")[1];
            // A connection closed mid-head yields a null line, and the exception ends the handler.
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                request.append('\n').append(line);
            }
            heads.add(request.toString());
            requests.add(target);
            int query = target.indexOf('?');
            // A query is ignored when choosing the answer but kept in the recorded target.
            String path = query < 0 ? target : target.substring(0, query);
            byte[] body = bodies.get(path);
            OutputStream out = c.getOutputStream();
            Long delay = delays.get(path);
            if (delay != null) {
                // The hold-back happens before any byte of the answer is written.
                Thread.sleep(delay);
            }
            // A RAW body is written as is, and returning closes the socket through the
            // try-with-resources.
            if (body != null && modes.get(path) == Mode.RAW) {
                out.write(body);
                return;
            }
            if (body == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                Mode mode = modes.get(path);
                StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
                // Compression happens first, so the length sent below is that of the gzip bytes.
                if (mode == Mode.GZIP) {
                    ByteArrayOutputStream packed = new ByteArrayOutputStream();
                    try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                        gzip.write(body);
                    }
                    body = packed.toByteArray();
                    head.append("Content-Encoding: gzip\r\n");
                }
                if (mode == Mode.CHUNKED) {
                    out.write(head.append("Transfer-Encoding: chunked\r\n\r\n").toString().getBytes(StandardCharsets.US_ASCII));
                    // Chunks of at most 1000 bytes, each led by its length in hex; the zero chunk
                    // ends the body.
                    for (int i = 0; i < body.length; i += 1000) {
                        int n = Math.min(1000, body.length - i);
                        out.write((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(body, i, n);
                        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    }
                    out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    out.write(head.append("Content-Length: ").append(body.length).append("\r\n\r\n")
                            .toString().getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                }
            }
            // The answer is flushed before draining, so the client has all of it while this thread
            // waits.
            out.flush();
            // Keep-alive: the client ends the connection once it has the whole body.
            while (in.read() != -1) {
                // nothing more is expected
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            // the client went away
        }
    }

    /**
     * Replaces any earlier body and mode for the path, and returns the server so calls chain.
     */
    public LocalServer serve(String path, byte[] body, Mode mode) {
        bodies.put(path, body);
        modes.put(path, mode);
        return this;
    }

    public LocalServer delay(String path, long millis) {
        delays.put(path, millis);
        return this;
    }

    /**
     * Text is sent as UTF-8 with a Content-Length.
     */
    public LocalServer serve(String path, String body) {
        return serve(path, body.getBytes(StandardCharsets.UTF_8), Mode.LENGTH);
    }

    /**
     * Reports the port actually bound, which matters when port 0 was asked for.
     */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        // Stops the acceptor, while open client threads run until their client closes or times
        // out.
        socket.close();
    }
}
