// Replacement backend (stand-in for the app's server, which can't be had here): DES-wrapped JSON handlers, the Qiniu upload and image serving, all in memory.
package backend;

import cn.briveto.fun.common.ConsInterface;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    public interface Handler {
        JsonObject run(State s, JsonObject data);
    }

    public static final int PORT = 12300;
    private static final String PID = String.valueOf(ProcessHandle.current().pid());
    private static Backend running;
    /** Replaced whole by reset(); handlers run while holding this Backend's lock. */
    public volatile State state = new State();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server, server80;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend listening on " + PORT);
    }

    /** Starts the server once per class loader; a copy started by another class loader of this JVM is asked to stop first. */
    public static synchronized Backend start() throws IOException {
        if (running != null) return running;
        Backend b = new Backend();
        AccountHandlers.add(b.handlers);
        PictureHandlers.add(b.handlers);
        SocialHandlers.add(b.handlers);
        try {
            b.server = b.listen(PORT);
        } catch (BindException e) {
            try {
                new URL("http", address().getHostAddress(), PORT, "/backend/stop?pid=" + PID).openStream().close();
                Thread.sleep(300);
            } catch (Exception ignored) {
            }
            b.server = b.listen(PORT);
        }
        try {
            b.server80 = b.listen(80);
        } catch (Exception ignored) {
        }
        return running = b;
    }

    public synchronized void stop() {
        server.stop(0);
        if (server80 != null) server80.stop(0);
        synchronized (Backend.class) {
            if (running == this) running = null;
        }
    }

    // Test API: the state itself is public (state), these cover the common needs.
    public synchronized void reset() {
        state = new State();
    }

    public synchronized String lastVerifyCode(String cellphone) {
        return state.verifyCodes.get(cellphone);
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(state.reports);
    }

    public synchronized State.Act addActivity(String title, String text) {
        return state.addAct(title, text);
    }

    public synchronized State.User addUser(String cellphone, String pswd, String nick) {
        return state.addUser(cellphone, pswd, nick);
    }

    public synchronized State.Pic addPicture(String owner) {
        String key = State.id();
        state.files.put(key, png(key));
        return state.addPic(State.id(), owner, key, null);
    }

    /** Where the app's host names point (stubs/hosts): an address of this machine. */
    private static InetAddress address() {
        try {
            return InetAddress.getByName("api.example");
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(address(), port), 0);
        s.createContext("/", port == PORT ? this::route : ex -> send(ex, 200, "image/png", png(ex.getRequestURI().getPath())));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/qiniu/upload")) {
                upload(ex);
            } else if (path.startsWith("/qiniu/")) {
                byte[] f;
                synchronized (this) {
                    f = state.files.get(path.substring(7));
                }
                if (f == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, (f[0] & 0xff) == 0xff ? "image/jpeg" : "image/png", f);
            } else if (path.startsWith("/cdn/")) {
                send(ex, 200, "image/png", png(path.substring(4)));
            } else if (path.equals("/backend/stop")) {
                boolean same = ("pid=" + PID).equals(ex.getRequestURI().getQuery());
                send(ex, same ? 200 : 403, "text/plain", new byte[0]);
                if (same) new Thread(this::stop).start();
            } else {
                api(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) f.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        JsonObject out;
        try {
            String sid = des(f.get("sid"));
            JsonObject d = f.get("data") == null ? new JsonObject() : State.GSON.fromJson(des(f.get("data")), JsonObject.class);
            Handler h = handlers.get(sid);
            if (h == null) System.err.println("backend: unknown sid " + sid);
            synchronized (this) {
                out = h == null ? State.code(9000004) : h.run(state, d);
            }
        } catch (Exception e) {
            System.err.println("backend: bad request: " + e);
            out = State.code(9000004);
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
    }

    /** Qiniu stand-in: multipart token, key, x:* params and file; a token issued here stores the file under the key. */
    private void upload(HttpExchange ex) throws Exception {
        Map<String, byte[]> p = multipart(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] file = p.get("file");
        String key = p.containsKey("key") ? new String(p.get("key"), UTF_8) : State.id();
        synchronized (this) {
            State.Token t = p.containsKey("token") ? state.tokens.get(new String(p.get("token"), UTF_8)) : null;
            if (t == null || file == null) {
                send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(UTF_8));
                return;
            }
            state.files.put(key, file);
            if (t.kind.equals("head")) {
                state.user(t.user).head = State.url(key);
            } else {
                String actid = t.kind.equals("act") && p.containsKey("x:actid") ? new String(p.get("x:actid"), UTF_8) : null;
                State.Pic pic = state.addPic(t.pic, t.user, key, actid);
                if (p.containsKey("x:bg")) pic.bg = new String(p.get("x:bg"), UTF_8);
            }
        }
        // The returned hash is the lowercase hex SHA-1 of the whole file, unlike Qiniu, whose hash
        // is its own URL-safe Base64 etag built from SHA-1 with a leading marker byte.
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) hash.append(String.format("%02x", b));
        send(ex, 200, "application/json", State.obj("hash", hash.toString(), "key", key).toString().getBytes(UTF_8));
    }

    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] sep = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (int i = indexOf(body, sep, 0); i >= 0; ) {
            int head = i + sep.length;
            if (head + 1 >= body.length || body[head] == '-') break;
            int content = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), head) + 4;
            int next = indexOf(body, sep, content);
            Matcher m = name.matcher(new String(body, head, content - head, UTF_8));
            if (m.find() && next > 0) parts.put(m.group(1), Arrays.copyOfRange(body, content, next - 2));
            i = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** DESUtil's cipher backwards: Base64, then DES/ECB/PKCS5Padding with the first 8 bytes of ENCRYPT_KEY. */
    static String des(String s) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(ConsInterface.ENCRYPT_KEY.getBytes(UTF_8), 8), "DES"));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), UTF_8);
    }

    /** A small one-colour PNG whose colour follows the seed. */
    static byte[] png(String seed) {
        try {
            BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) im.setRGB(x, y, seed.hashCode() | 0x404040);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            return o.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
