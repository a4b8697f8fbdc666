/*
 * Stand-in for the app's backend server, written for this project. The real service can't be
 * had, so this small program answers every request the app makes (but the few that nothing in the
 * app starts) on loopback, with only the JDK's
 * com.sun.net.httpserver, fastjson and jcodec (H.264 in MP4, pure Java). It keeps its state in
 * memory while it runs and computes each answer from the request: uploads are stored, a job's
 * result is a new file made from what was uploaded, pictures are really repaired from their
 * surroundings (a JPEG into a JPEG, any other picture into a PNG). The video jobs work on the
 * video's decoded frames: a de-watermark by box or painted mask and a
 * subtitle removal fill the marked pixels in every frame, as the picture repair does; a
 * compose joins the frames inside the chosen clips; frame covers are the video's own
 * frames. Plain stand-ins, as they need a detector or OCR that no served package gives: the
 * universal de-watermark types (simple, customization) answer a copy of the video, and the
 * faces and subtitle lines are made up from the video's size and length.
 *
 * One base URL serves everything: the app's four path prefixes (upload-file-service/,
 * rmmark-api/, pay-service/, project-service/) sit under it, plus pages/ (agreement, privacy,
 * share), static/picture (generated pictures) and files/ (the update package). Set the app's
 * APIStore.BASE_URL to baseUrl(), e.g. "http://127.0.0.1:8099/". URLs the server hands out are
 * built from the request's Host header, so they point back at the address the app used; a stored
 * file's URL is upload-file-service/api/file/download/ID.ext, ending in the file's name.
 *
 * Signing in:
 *   visitor   GET  rmmark-api/api/user/visitor/login?deviceId=ID
 *   sign in   POST rmmark-api/api/user/login  {"code":"<auth code>"}
 *   sign out  POST rmmark-api/api/user/logout
 *   user info GET  rmmark-api/api/user/info
 * They answer {"code":1,"msg":"","data":{"userId","userToken","userName","headImgUrl","vipType",
 * "vipEndTime","aiCoin","videoNum","picNum","visitor"}}. Later requests identify the user by the
 * headers userId and userToken. A request that needs a user and has no valid token is answered
 * {"code":401,"msg":"not signed in"} (NOT_SIGNED_IN), the code CheckLoginHttpRequestCallback checks.
 *
 * Payment: pay-prepare only creates an order; nothing here marks it paid. Only a test's
 * own call of confirmPayment(String) stands for the payment platform's notice: a coin recharge
 * then adds totalAmount * coinsPerYuan coins.
 *
 * A new user has no coins. Fixed values (fields at the top): a new user's free exports,
 * coins per unit of a recharge, the polls a job takes (queuing, working.., success; a job on a
 * video that can't be read, not an MP4, answers every poll "failed"), the largest painted share
 * of a picture repaired (else code 105). The VIP switch is "on". Stored files go to a new temp folder,
 * deleted by stop().
 *
 * Settings (Java system properties, read when the server starts):
 *   stub.latestVersion    versionCode the update check offers; default 7, the installed one,
 *                         so no update.
 *   stub.log              "true": print one line per request (main() turns it on).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import stubserver.Http.*;
import stubserver.State.*;

public final class StubServer {

    public static final int NOT_SIGNED_IN = 401;
    public static final int DEFAULT_PORT = 8099;
    /** Codes of the check before export and of the picture repair. */
    static final int FILE_MISSING = 1001, NO_PERMISSION = 1002, FREE_USED_UP = 1003;
    static final int MASK_TOO_LARGE = 105, PICTURE_TOO_LARGE = 106;
    private static final int INSTALLED_VERSION = 7;
    /** VIP products: id, productId, name, price in coins, days. */
    private static final Object[][] PRODUCTS = {
            {"1", "vip_month", "Monthly VIP", 30, 30},
            {"2", "vip_quarter", "Quarterly VIP", 80, 90},
            {"3", "vip_year", "Yearly VIP", 240, 365},
    };
    private static final Pattern LINK = Pattern.compile("https?://[A-Za-z0-9._~:/?#@!$&()*+,;=%-]+");
    private static final Map<String, String> MIME = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "webp", "image/webp", "gif", "image/gif", "mp4", "video/mp4", "m4v", "video/mp4", "mov", "video/quicktime",
            "3gp", "video/3gpp", "webm", "video/webm");

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final State st = new State();
    private final Map<String, Handler> routes = new HashMap<>();     // run holding the state lock
    private final Map<String, Handler> unlocked = new HashMap<>();   // file transfers, pictures, pages
    private final Map<String, Integer> chunkTotals = new HashMap<>();
    private final File dataDir;
    private volatile int latestVersion = Integer.getInteger("stub.latestVersion", INSTALLED_VERSION);
    private volatile String latestVersionName = "0." + latestVersion;
    private volatile boolean mustUpdate;
    private final int freeDownloads = 3;
    private final double coinsPerYuan = 10;
    private final int jobPolls = 4;
    private final double maxMaskRatio = 0.3;
    private final boolean log = Boolean.getBoolean("stub.log");

    private StubServer(int port) throws IOException {
        dataDir = Files.createTempDirectory("stubserver").toFile();
        new File(dataDir, "files").mkdirs();
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");   // pictures are drawn off screen
        }
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        deleteTree(dataDir);
    }

    public static void main(String[] args) throws InterruptedException {
        if (System.getProperty("stub.log") == null) {
            System.setProperty("stub.log", "true");
        }
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println(s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }

    /** The payment platform's notice that a recharge order was paid (tests only): it adds coins. Returns false for an unknown order. */
    public boolean confirmPayment(String outTradeNo) {
        synchronized (st) {
            Order o = st.orders.get(outTradeNo);
            if (o != null && !o.paid) {
                o.paid = true;
                st.users.get(o.owner).coins += Double.parseDouble(o.totalAmount) * coinsPerYuan;
            }
            return o != null;
        }
    }

    /** Tests only: the version the update check offers from now on, mandatory or not. */
    public void offerVersion(int versionCode, boolean mandatory) {
        latestVersionName = "0." + versionCode;
        mustUpdate = mandatory;
        latestVersion = versionCode;
    }

    /** Tests only: the feedback received, oldest first, each as "userId: text". */
    public List<String> feedbackReceived() {
        synchronized (st) {
            return new ArrayList<>(st.feedback);
        }
    }

    // ------------------------------------------------------------------ routing

    private void routes() {
        unlocked.put("upload-file-service/api/v05/upload/chunk", this::chunk);
        routes.put("upload-file-service/api/v05/upload/merge", this::merge);
        unlocked.put("upload-file-service/api/file/multiUpload", this::single);
        routes.put("upload-file-service/api/file/checkfile", this::checkFile);
        unlocked.put("upload-file-service/api/file/download", this::download);
        routes.put("upload-file-service/api/file/count", this::freeCount);
        routes.put("upload-file-service/api/file/extract", this::porterStart);
        routes.put("upload-file-service/api/extract/progress", this::porterProgress);
        routes.put("rmmark-api/api/sys/config", this::sysConfig);
        routes.put("rmmark-api/api/app/version", this::appVersion);
        routes.put("rmmark-api/api/feedback", this::feedback);
        routes.put("rmmark-api/api/watermark/info", this::watermarks);
        routes.put("rmmark-api/api/rmmark", this::deWatermarkStart);
        routes.put("rmmark-api/api/rmmark/info", this::deWatermarkPoll);
        routes.put("rmmark-api/api/faceRecognition", this::faceStart);
        routes.put("rmmark-api/api/progress/faceRecognition", this::facePoll);
        routes.put("rmmark-api/api/extractSubtitles", this::subtitleStart);
        routes.put("rmmark-api/api/progress/extractSubtitles", this::subtitlePoll);
        routes.put("rmmark-api/api/subtitles/remove", this::removeSubtitleStart);
        routes.put("rmmark-api/api/progress/removeSubtitles", this::removeSubtitlePoll);
        routes.put("rmmark-api/api/compositeVideo", this::composeStart);
        routes.put("rmmark-api/api/progress/compositeVideo", this::composePoll);
        routes.put("rmmark-api/api/rmmark/video/reload", this::reload);
        routes.put("rmmark-api/api/rmmark/image/reload", this::reload);
        routes.put("rmmark-api/api/v032/inpainting", r -> repair(r, "inpaint"));
        routes.put("rmmark-api/api/denoising", r -> repair(r, "denoise"));                      // the app's path ends in '/'
        routes.put("rmmark-api/api/user/task/progress", this::tasksProgress);
        routes.put("project-service/api/v032/user/videoInfo", r -> works(r, "video"));
        routes.put("project-service/api/v032/user/picInfo", r -> works(r, "image"));
        routes.put("project-service/api/project", this::deleteWork);
        routes.put("project-service/api/delete/projects", this::deleteWorks);
        routes.put("pay-service/api/vipInfo", this::products);
        routes.put("pay-service/api/user/vip/aipay", this::buyVipWithCoins);
        routes.put("pay-service/api/pay/app/alipay", r -> payPrepare(r, "alipay"));
        routes.put("pay-service/api/pay/app/wx", r -> payPrepare(r, "wx"));
        routes.put("rmmark-api/api/user/visitor/login", this::visitorSignIn);
        routes.put("rmmark-api/api/user/login", this::signIn);
        routes.put("rmmark-api/api/user/logout", this::signOut);
        routes.put("rmmark-api/api/user/info", this::userInfo);
        routes.put("rmmark-api/api/app/download", r -> Raw.redirect(r.base + "files/update.apk?versionCode=" + latestVersion));
        unlocked.put("files/update.apk", this::apkFile);
        unlocked.put("static/picture", this::picture);
        unlocked.put("pages/agreement.html", r -> page("Service agreement", "<p>This is the service agreement of the "
                + "stand-in server. Files you upload for editing are kept only while this server runs.</p>"));
        unlocked.put("pages/privacy.html", r -> page("Privacy policy", "<p>The stand-in server keeps the files you upload "
                + "and the device id you sign in with in memory and in its data folder until it stops.</p>"));
        unlocked.put("pages/share.html", r -> page("ElephantClip", "<p>Remove watermarks and subtitles from videos and pictures.</p>"));
    }

    private void serve(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(ex, host == null ? baseUrl() : "http://" + host + "/");
            Object out;
            try {
                Handler h = routes.get(r.path);
                if (h != null) {
                    synchronized (st) {
                        out = h.handle(r);
                    }
                } else {
                    h = unlocked.getOrDefault(r.path, unlocked.get(r.path.replaceFirst("/[^/]*$", "")));   // or its parent's (download/ID.ext)
                    out = h != null ? h.handle(r) : Raw.text(404, "no such path: " + r.path);
                }
            } catch (Fail f) {
                out = envelope(f.code, f.getMessage());
            }
            if (log) {
                System.out.println(r.method + " /" + r.path + " -> "
                        + (out instanceof Raw ? "HTTP " + ((Raw) out).status : "code " + ((JSONObject) out).get("code")));
            }
            send(ex, out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, Raw.text(500, "server error: " + e));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Object out) throws IOException {
        Raw raw = out instanceof Raw ? (Raw) out : Raw.of(200, "application/json;charset=UTF-8",
                JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        long len = raw.body != null ? raw.body.length : raw.length;
        if (len == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(raw.status, -1);
            return;
        }
        ex.sendResponseHeaders(raw.status, len);
        try (OutputStream os = ex.getResponseBody()) {
            if (raw.body != null) {
                os.write(raw.body);
                return;
            }
            try (RandomAccessFile f = new RandomAccessFile(raw.file, "r")) {
                f.seek(raw.offset);
                byte[] buf = new byte[64 * 1024];
                for (long left = raw.length; left > 0; ) {
                    int n = f.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        break;
                    }
                    os.write(buf, 0, n);
                    left -= n;
                }
            }
        }
    }

    // ------------------------------------------------------------------ answers

    /** A JSON object keeping key order; null values are left out. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put((String) kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    static JSONObject envelope(int code, String msg) {
        return obj("code", code, "msg", msg == null ? "" : msg);
    }

    static JSONObject ok(Object data) {
        return obj("code", 1, "msg", "", "data", data);
    }

    /** Answers {"code":code,"msg":msg} unless the condition holds. */
    private static void need(boolean condition, int code, String msg) {
        if (!condition) {
            throw new Fail(code, msg);
        }
    }

    private static void need(boolean condition, String msg) {
        need(condition, 0, msg);
    }

    private static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return Raw.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A file, whole or from the asked byte on (Range: bytes=N-, as the app's downloader resumes). */
    private static Raw fileAnswer(Req r, File f, String type, String name) {
        long size = f.length();
        long to = size - 1;
        String range = r.header("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range.trim());
        boolean partial = m.matches();
        long from = partial ? Long.parseLong(m.group(1)) : 0;
        if (partial && from >= size) {
            Raw bad = Raw.text(416, "range not satisfiable");
            bad.headers.put("Content-Range", "bytes */" + size);
            return bad;
        }
        Raw raw = Raw.of(partial ? 206 : 200, type, null);
        raw.file = f;
        raw.offset = from;
        raw.length = to - from + 1;
        raw.headers.put("Accept-Ranges", "bytes");
        if (partial) {
            raw.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        raw.headers.put("Content-Disposition", "attachment; filename=\"" + name.replace("\"", "") + "\"");
        return raw;
    }

    // ------------------------------------------------------------------ users

    /** The signed-in user; answers NOT_SIGNED_IN when the headers carry no valid token. */
    private User user(Req r) {
        String token = r.header("userToken");
        String id = r.header("userId");
        need(token != null, NOT_SIGNED_IN, "not signed in");
        synchronized (st) {
            User u = st.tokens.get(token);
            need(u != null && (id == null || id.equals(u.id)), NOT_SIGNED_IN, "sign-in expired, please sign in again");
            return u;
        }
    }

    /** The user of a request that works without one (uploads carry no headers; a stale token only loses ownership). */
    private User optionalUser(Req r) {
        try {
            return user(r);
        } catch (Fail f) {
            return null;
        }
    }

    private User visitor(String deviceId) {
        Optional<User> known = st.users.values().stream().filter(u -> u.visitor && deviceId.equals(u.deviceId)).findFirst();
        return known.orElseGet(() -> {
            User u = newUser(true, "Guest ");
            u.deviceId = deviceId;
            return u;
        });
    }

    private User newUser(boolean visitor, String namePrefix) {
        User u = new User();
        u.id = st.newId("U");
        u.name = namePrefix + u.id.substring(1);
        u.visitor = visitor;
        u.freeDownloads = freeDownloads;
        st.users.put(u.id, u);
        return u;
    }

    private JSONObject signedIn(Req r, User u, String token) {
        if (token == null) {
            token = State.newToken();
            st.tokens.put(token, u);
        }
        long videos = st.projects.values().stream().filter(p -> u.id.equals(p.owner) && p.type.equals("video")).count();
        long pictures = st.projects.values().stream().filter(p -> u.id.equals(p.owner) && p.type.equals("image")).count();
        return ok(obj("userId", u.id, "userToken", token, "userName", u.name,
                "headImgUrl", r.base + "static/picture?kind=avatar&userId=" + u.id,
                "vipType", u.isVip() ? "1" : "0", "vipEndTime", u.isVip() ? date("yyyy-MM-dd", u.vipEnd) : "",
                "aiCoin", u.coins, "videoNum", videos, "picNum", pictures, "visitor", u.visitor));
    }

    private Object visitorSignIn(Req r) {
        String deviceId = r.q("deviceId");
        need(deviceId != null, "no device id");
        return signedIn(r, visitor(deviceId), null);
    }

    private Object signIn(Req r) {
        String code = Http.present(r.json().getString("code"));
        need(code != null, "no authorization code");
        for (User u : st.users.values()) {
            if (!u.visitor && code.equals(u.account)) {
                return signedIn(r, u, null);
            }
        }
        User u = newUser(false, "User ");
        u.account = code;
        // the first sign-in from a visitor session takes over that visitor's works
        User before = r.header("userToken") == null ? null : st.tokens.get(r.header("userToken"));
        if (before != null && before.visitor) {
            st.projects.values().stream().filter(p -> before.id.equals(p.owner)).forEach(p -> p.owner = u.id);
            st.jobs.values().stream().filter(j -> before.id.equals(j.owner)).forEach(j -> j.owner = u.id);
        }
        return signedIn(r, u, null);
    }

    private Object signOut(Req r) {
        if (r.header("userToken") != null) {
            st.tokens.remove(r.header("userToken"));
        }
        return ok(null);
    }

    private Object userInfo(Req r) {
        return signedIn(r, user(r), r.header("userToken"));
    }

    // ------------------------------------------------------------------ files

    private Resource resource(String id, User u) {
        Resource res = id == null ? null : st.resources.get(id);
        need(res != null, "no such resource: " + id);
        need(u == null || res.owner == null || res.owner.equals(u.id), "resource " + id + " belongs to another user");
        return res;
    }

    /** Writes the bytes (or copies the file) as resource id, probing what it is; not yet registered. */
    private Resource make(String id, byte[] data, File from, String name, String format, String owner) throws IOException {
        Resource res = new Resource();
        res.id = id;
        res.format = format;
        res.name = name;
        res.owner = owner;
        res.file = new File(dataDir, "files/" + id + "." + format);
        if (data != null) {
            Files.write(res.file.toPath(), data);
        } else {
            Files.copy(from.toPath(), res.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        res.size = res.file.length();
        Media.VideoInfo v = Media.probeMp4(res.file);
        int[] wh = v == null ? Media.imageSize(res.file) : null;
        if (v != null) {
            res.type = "video";
            res.durationMs = v.durationMs;
            res.width = v.width;
            res.height = v.height;
        } else if (wh != null) {
            res.type = "image";
            res.width = wh[0];
            res.height = wh[1];
        } else if (format.matches("mp4|mov|3gp|m4v|mkv|avi|webm|flv|ts|wmv")) {
            res.type = "video";
            res.durationMs = Math.max(1000, res.size / 250);   // about 2 Mbit/s when the boxes can't be read
        } else {
            res.type = "file";
        }
        return res;
    }

    private Resource store(byte[] data, File from, String name, String format, String owner) throws IOException {
        String id;
        synchronized (st) {
            id = st.newId("R");
        }
        Resource res = make(id, data, from, name, format, owner);
        synchronized (st) {
            st.resources.put(id, res);
        }
        return res;
    }

    private JSONObject fileData(Req r, Resource res) {
        return obj("resourceId", res.id, "previewUrl", fileUrl(r, res.id), "resolution", res.width + "x" + res.height,
                "size", res.size, "type", res.type, "format", res.format, "resourceName", res.name);
    }

    /** Ends in the stored file's name, ID.format; download?resourceId=ID, which the app builds, is served too. */
    private String fileUrl(Req r, String id) {
        synchronized (st) {
            return r.base + "upload-file-service/api/file/download/" + id + "." + st.resources.get(id).format;
        }
    }

    private static String safe(String s) {
        String clean = s.replaceAll("[^A-Za-z0-9_-]", "_");
        return clean.length() > 64 ? clean.substring(0, 40) + Integer.toHexString(s.hashCode()) : clean;
    }

    private static String ext(String name, String fallback) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String e = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return e.matches("[a-z0-9]{1,8}") && !e.equals("null") ? e : fallback;
    }

    private Object chunk(Req r) throws IOException {
        Map<String, Part> parts = r.parts();
        Part file = parts.get("chunkfile");
        String key = text(parts, "fileName");
        int num = (int) parse(text(parts, "chunkNum"), -1);
        int total = (int) parse(text(parts, "totalChunks"), -1);
        int size = (int) parse(text(parts, "chunkSize"), -1);
        need(key != null && file != null && file.data.length > 0, "fileName and chunkfile are needed");
        need(num >= 1 && num <= total && (size <= 0 || file.data.length <= size), "chunk " + num + " of " + total + " does not fit");
        File dir = new File(dataDir, "chunks/" + safe(key));
        dir.mkdirs();
        Files.write(new File(dir, String.valueOf(num)).toPath(), file.data);   // a resent chunk overwrites
        synchronized (st) {
            chunkTotals.put(key, total);
        }
        return ok(obj("chunkNum", num, "totalChunks", total));
    }

    private static String text(Map<String, Part> parts, String name) {
        return parts.containsKey(name) ? Http.present(parts.get(name).text()) : null;
    }

    private Object merge(Req r) throws IOException {
        User u = user(r);
        String key = r.q("fileNameWithMD5");
        String format = ext("." + r.q("format"), "mp4");
        Integer total = key == null ? null : chunkTotals.get(key);
        need(total != null, "no chunks were uploaded for " + key);
        File dir = new File(dataDir, "chunks/" + safe(key));
        File whole = new File(dir, "whole");
        try (OutputStream out = Files.newOutputStream(whole.toPath())) {
            for (int i = 1; i <= total; i++) {
                File c = new File(dir, String.valueOf(i));
                need(c.isFile(), "chunk " + i + " of " + total + " is missing");
                Files.copy(c.toPath(), out);
            }
        }
        Resource res = store(null, whole, "VID_" + date("yyyyMMdd_HHmmssSSS", System.currentTimeMillis()) + "." + format, format, u.id);
        deleteTree(dir);
        chunkTotals.remove(key);
        newProject(res.id, u, "video", res);   // the resource id is also the project id
        return ok(fileData(r, res));
    }

    private Object single(Req r) throws IOException {
        Part f = r.parts().get("file");
        need(f != null && f.data.length > 0, "the form part \"file\" is missing or empty");
        String name = f.fileName == null ? "upload" : f.fileName;
        User u = optionalUser(r);
        Resource res = store(f.data, null, name, ext(name, "png"), u == null ? null : u.id);
        if (!res.type.equals("image")) {
            synchronized (st) {
                st.resources.remove(res.id);
            }
            res.file.delete();
            throw new Fail(0, "the file is not a picture");
        }
        return ok(fileData(r, res));
    }

    private Object checkFile(Req r) {
        User u = user(r);
        Resource res = st.resources.get(String.valueOf(r.q("resourceId")));
        need(res != null, FILE_MISSING, "the file does not exist");
        need(res.owner == null || res.owner.equals(u.id), NO_PERMISSION, "this file belongs to another user");
        need(u.isVip() || u.freeDownloads > 0, FREE_USED_UP, "the free exports are used up");
        return envelope(1, "");
    }

    private Object download(Req r) {
        Resource res;
        synchronized (st) {
            res = st.resources.get(r.q("resourceId") != null ? r.q("resourceId") : r.path.replaceAll(".*/|\\..*", ""));
        }
        if (res == null || !res.file.isFile()) {
            return Raw.text(404, "no such file");
        }
        return fileAnswer(r, res.file, MIME.getOrDefault(res.format, "application/octet-stream"), res.name);
    }

    private Object freeCount(Req r) {
        User u = user(r);
        if (!u.isVip() && u.freeDownloads > 0) {
            u.freeDownloads--;
        }
        return ok(u.freeDownloads);
    }

    // ------------------------------------------------------------------ settings, feedback, pictures

    private Object sysConfig(Req r) {
        need("vip_switch_status".equals(r.q("key")), "unknown config key: " + r.q("key"));
        return ok(obj("key", r.q("key"), "value", "on"));
    }

    private Object appVersion(Req r) {
        String desc = latestVersion > INSTALLED_VERSION
                ? "Version " + latestVersionName + " is ready (you have 0." + INSTALLED_VERSION + ")." : "You have the latest version.";
        return ok(obj("versionCode", latestVersion, "versionName", latestVersionName, "desc", desc,
                "apkDownloadUrl", r.base + "rmmark-api/api/app/download?versionCode=" + latestVersion, "mustUpdate", mustUpdate));
    }

    private Object apkFile(Req r) throws IOException {
        File f = new File(dataDir, "update-" + latestVersion + ".apk");
        synchronized (st) {
            if (!f.isFile()) {
                Files.write(f.toPath(), Media.apk(latestVersion, latestVersionName));
            }
        }
        return fileAnswer(r, f, "application/vnd.android.package-archive", "elephantclip-" + latestVersionName + ".apk");
    }

    private Object feedback(Req r) {
        String desc = Http.present(r.json().getString("desc"));
        need(desc != null && !desc.trim().isEmpty(), "the feedback is empty");
        User u = optionalUser(r);
        st.feedback.add((u == null ? "-" : u.id) + ": " + desc);
        return ok(obj("count", st.feedback.size()));
    }

    private Object watermarks(Req r) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < 4; i++) {
            list.add(r.base + "static/picture?kind=watermark&n=" + i);
        }
        return ok(list);
    }

    /** PNGs: kind frame (a video resource's own frame at t µs), face (of a video resource), avatar (of a user), watermark. */
    private Object picture(Req r) throws IOException {
        String kind = String.valueOf(r.q("kind"));
        Resource res;
        synchronized (st) {
            res = st.resources.get(String.valueOf(r.q("resourceId")));
        }
        BufferedImage img;
        if (kind.equals("avatar")) {
            img = Media.draw("avatar", String.valueOf(r.q("userId")).hashCode() * 2654435761L, 100, 100);
        } else if (kind.equals("watermark")) {
            img = Media.draw("watermark", parse(r.q("n"), 0), 128, 128);
        } else if (res == null || !kind.matches("frame|face")) {
            return Raw.text(404, "no such picture");
        } else if (kind.equals("face")) {
            img = Media.draw("face", seed(res) + 7919L * parse(r.q("face"), 0), 160, 160);
        } else {
            img = Media.frameAt(res.file, Math.max(0, parse(r.q("t"), 0)) / 1e6);
        }
        return Raw.of(200, "image/png", Media.write(img, "png"));
    }

    private static long seed(Resource res) {
        return res.id.hashCode() * 31L + res.size;
    }

    /** A number from text; dflt when missing or not a number. */
    private static long parse(String s, long dflt) {
        double d = parse(s, (double) dflt);
        return d == Math.rint(d) ? (long) d : dflt;
    }

    private static double parse(String s, double dflt) {
        try {
            return s == null ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ------------------------------------------------------------------ projects and jobs

    private Project newProject(String id, User u, String type, Resource first) {
        Project p = new Project();
        p.id = id;
        p.owner = u.id;
        p.type = type;
        p.name = first.name;
        p.versions.add(first.id);
        p.updated = System.currentTimeMillis();
        st.projects.put(id, p);
        return p;
    }

    private static void addVersion(Project p, String resourceId) {
        p.versions.add(resourceId);
        p.current = p.versions.size() - 1;
        p.updated = System.currentTimeMillis();
    }

    /** The user's project by id (or by the resource id, which doubles as the project id of an upload). */
    private Project project(String projectId, String resourceId, User u) {
        String id = projectId != null ? projectId : resourceId;
        Project p = id == null ? null : st.projects.get(id);
        need(p != null, "no such project: " + id);
        need(u.id.equals(p.owner), "project " + id + " belongs to another user");
        return p;
    }

    /** What a video job starts from: the user, the body, the video and its project. */
    private final class Target {
        final User u;
        final JSONObject b;
        final Resource res;
        final Project p;

        Target(Req r) {
            u = user(r);
            b = r.json();
            res = resource(Http.present(b.getString("resourceId")), u);
            need(res.type.equals("video"), "resource " + res.id + " is not a video");
            p = project(Http.present(b.getString("projectId")), res.id, u);
        }
    }

    private Job newJob(String kind, User u, Project p, Resource src, JSONObject request) {
        Job j = new Job();
        j.id = st.next();
        j.kind = kind;
        j.owner = u.id;
        j.projectId = p == null ? null : p.id;
        j.sourceId = src == null ? null : src.id;
        j.params = JSON.toJSONString(shorten(request));
        j.steps = jobPolls;
        j.outcome = "success";
        j.broken = src != null && src.type.equals("video") && Media.probeMp4(src.file) == null;
        st.jobs.put(j.id, j);
        if (p != null) {
            p.updated = System.currentTimeMillis();
        }
        return j;
    }

    /** A copy of the request with long strings (masks, pictures) replaced by their length. */
    private static Object shorten(Object o) {
        if (o instanceof JSONObject) {
            JSONObject c = new JSONObject(true);
            ((JSONObject) o).forEach((k, v) -> c.put(k, shorten(v)));
            return c;
        }
        if (o instanceof JSONArray) {
            JSONArray c = new JSONArray();
            ((JSONArray) o).forEach(v -> c.add(shorten(v)));
            return c;
        }
        return o instanceof String && ((String) o).length() > 200 ? "(" + ((String) o).length() + " characters)" : o;
    }

    /** The job of a poll, moved one step on; at the last step its result is registered. */
    private Job polled(Req r, String kind) {
        Job j = kind.equals("porter") ? st.porterJobs.get(String.valueOf(r.q("resourceId")))
                : st.jobs.get((int) parse(r.q("id"), -1));
        need(j != null && j.kind.equals(kind), "no such task");
        advance(j);
        return j;
    }

    private void advance(Job j) {
        if (j.done || j.broken || ++j.polls < j.steps) {
            return;
        }
        j.done = true;
        if (j.made != null) {
            st.resources.put(j.made.id, j.made);
            Project p = st.projects.get(String.valueOf(j.projectId));
            if (j.kind.equals("compose") || j.kind.equals("porter")) {
                newProject(j.made.id, st.users.get(j.owner), "video", j.made);   // opened as a new work
            } else if (p != null) {
                addVersion(p, j.made.id);
            }
        }
    }

    private Resource copyOf(Resource src, String name, String owner) throws IOException {
        return make(st.newId("R"), null, src.file, name, src.format, owner);
    }

    private static JSONObject started(Job j) {
        return ok(obj("id", String.valueOf(j.id), "progressTime", String.valueOf(j.steps)));
    }

    private Object deWatermarkStart(Req r) throws IOException {
        Target t = new Target(r);
        String type = String.valueOf(t.b.getString("type"));
        need(type.matches("simple|customization|pos|mask|other"), "unknown removal type: " + type);
        // "other" (rmType "not") and positions or masks that mark nothing find no watermark
        boolean found = type.equals("simple") || type.equals("customization")
                || (type.equals("pos") && hasBox(t.b.getJSONArray("locations"), t.res))
                || (type.equals("mask") && hasMask(t.b.getJSONArray("mask")));
        Job j = newJob("dewatermark", t.u, t.p, t.res, t.b);
        if (found && type.matches("pos|mask")) {
            j.made = filled(j, t, t.b.getJSONArray(type.equals("pos") ? "locations" : "mask"), type.equals("pos"));
        } else if (found) {
            j.made = copyOf(t.res, t.res.name, t.u.id);   // a plain stand-in: finding the watermark needs a detector
        } else {
            j.outcome = "unidentified";
        }
        t.p.videoJob = j;
        return started(j);
    }

    private static boolean hasBox(JSONArray boxes, Resource res) {
        for (int i = 0; boxes != null && i < boxes.size(); i++) {
            if (boxArea(boxes.getJSONObject(i), res) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Area of a box lux,luy to rdx,rdy (or rbx,rby) inside the frame. */
    private static long boxArea(JSONObject o, Resource res) {
        if (o == null) {
            return 0;
        }
        long w = Math.min(res.width > 0 ? res.width : Integer.MAX_VALUE, intOf(o, "rdx") + intOf(o, "rbx")) - Math.max(0, intOf(o, "lux"));
        long h = Math.min(res.height > 0 ? res.height : Integer.MAX_VALUE, intOf(o, "rdy") + intOf(o, "rby")) - Math.max(0, intOf(o, "luy"));
        return w > 0 && h > 0 ? w * h : 0;
    }

    private static int intOf(JSONObject o, String key) {
        Integer v = o.getInteger(key);
        return v == null ? 0 : v;
    }

    private static boolean hasMask(JSONArray masks) {
        for (int i = 0; masks != null && i < masks.size(); i++) {
            JSONObject o = masks.getJSONObject(i);
            BufferedImage m = o == null ? null : Media.readImage(base64(o.getString("imgMask")));
            if (m != null && Media.count(Media.maskOf(m, m.getWidth(), m.getHeight())) > 0) {
                return true;
            }
        }
        return false;
    }

    /** A new MP4 of the video's frames as edit turns them; none for a job on a video that can't be read. */
    private Resource remade(Job j, Target t, String name, Function<Media.Frames, List<BufferedImage>> edit) throws IOException {
        if (j.broken) {
            return null;
        }
        Media.Frames f = Media.frames(t.res.file);
        return make(st.newId("R"), Media.mp4(edit.apply(f), f.fps), null, name, "mp4", t.u.id);
    }

    /** The video with the marked pixels filled in every frame, as the picture repair fills them. */
    private Resource filled(Job j, Target t, JSONArray marks, boolean boxes) throws IOException {
        return remade(j, t, t.res.name, f -> {
            boolean[] mask = marked(marks, boxes, f.images.get(0).getWidth(), f.images.get(0).getHeight());
            return f.images.stream().map(img -> Media.fill(img, mask)).collect(Collectors.toList());
        });
    }

    /** The pixels of a w x h frame inside the boxes (lux,luy to rdx,rdy or rbx,rby), or painted in the Base64 masks. */
    private static boolean[] marked(JSONArray marks, boolean boxes, int w, int h) {
        boolean[] m = new boolean[w * h];
        for (int i = 0; i < marks.size(); i++) {
            JSONObject o = marks.getJSONObject(i);
            BufferedImage img = boxes || o == null ? null : Media.readImage(base64(o.getString("imgMask")));
            boolean[] painted = img == null ? null : Media.maskOf(img, w, h);
            for (int k = 0, x, y; o != null && k < m.length; k++) {
                x = k % w;
                y = k / w;
                m[k] |= boxes ? x >= intOf(o, "lux") && x < intOf(o, "rdx") + intOf(o, "rbx")
                        && y >= intOf(o, "luy") && y < intOf(o, "rdy") + intOf(o, "rby") : painted != null && painted[k];
            }
        }
        return m;
    }

    private Object deWatermarkPoll(Req r) {
        Job j = polled(r, "dewatermark");
        JSONObject data = obj("status", j.status());
        if (j.status().equals("queuing")) {
            data.put("queuing", obj("seat", String.valueOf(st.jobs.values().stream().filter(o -> !o.done && o.id < j.id).count() + 1)));
        } else if (!j.done) {
            int stage = Math.min(3, 1 + j.rate() * 3 / 100);
            data.put("working", obj("totalStage", "3", "nowStage", String.valueOf(stage), "nowStageMsg",
                    new String[]{"finding the watermark", "removing it", "encoding"}[stage - 1], "rate", String.valueOf(j.rate())));
        } else if (j.made != null) {
            data.put("success", obj("status", "success", "previewUrl", fileUrl(r, j.made.id), "resourceId", j.made.id,
                    "projectId", j.projectId, "originUrl", fileUrl(r, j.sourceId)));
        } else {
            data.put("success", obj("status", j.outcome, "projectId", j.projectId));
        }
        return ok(data);
    }

    private Object faceStart(Req r) {
        Target t = new Target(r);
        Job j = newJob("face", t.u, t.p, t.res, t.b);
        j.result = faces(r, t.res);
        t.p.faceJob = j;
        return started(j);
    }

    /**
     * Faces found in a video: 1 to 3 by its size, each seen in one or two periods that split its
     * length; none in a video shorter than a second. Times in microseconds.
     */
    private static JSONArray faces(Req r, Resource res) {
        JSONArray list = new JSONArray();
        int n = 1 + (int) (res.size % 3);
        int slots = res.durationMs >= 2000L * n ? 2 * n : n;
        long slotUs = res.durationMs * 1000 / slots;
        for (int face = 0; face < n && res.durationMs >= 1000; face++) {
            JSONArray periods = new JSONArray();
            for (int s = face; s < slots; s += n) {
                periods.add(obj("startTimeStamp", s * slotUs, "endTimeStamp", s * slotUs + slotUs * 4 / 5,
                        "frameCover", r.base + "static/picture?kind=frame&resourceId=" + res.id + "&t=" + s * slotUs));
            }
            list.add(obj("faceImage", r.base + "static/picture?kind=face&resourceId=" + res.id + "&face=" + face,
                    "timePeriods", periods));
        }
        return list;
    }

    private Object facePoll(Req r) {
        Job j = polled(r, "face");
        return ok(obj("status", j.status(), "rate", String.valueOf(j.rate()), "projectId", j.projectId,
                "facePreTimeList", j.done ? j.result : null));
    }

    private Object subtitleStart(Req r) {
        Target t = new Target(r);
        Job j = newJob("subtitle", t.u, t.p, t.res, t.b);
        j.result = subtitleLines(t.res, t.b.getJSONObject("location"));
        t.p.textJob = j;
        return started(j);
    }

    /**
     * Subtitle lines of a video: one 2 s line every 2.5 s of its length (times in ms), inside the
     * box asked for; none when the box is empty or the video shorter than half a second.
     */
    private static JSONArray subtitleLines(Resource res, JSONObject box) {
        JSONArray lines = new JSONArray();
        if (box != null && boxArea(box, res) == 0 || res.durationMs < 500) {
            return lines;
        }
        String where = box == null ? "" : String.format(" in the box %d,%d-%d,%d",
                intOf(box, "lux"), intOf(box, "luy"), intOf(box, "rbx"), intOf(box, "rby"));
        int count = (int) Math.min(60, Math.max(1, res.durationMs / 2500));
        for (int k = 0; k < count; k++) {
            long start = k * 2500L;
            long end = Math.min(start + 2000, res.durationMs);
            lines.add(obj("start", start, "end", end,
                    "text", "Line " + (k + 1) + " of " + count + where + " (" + clock(start) + "-" + clock(end) + ")"));
        }
        return lines;
    }

    private static String clock(long ms) {
        return String.format("%d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    private Object subtitlePoll(Req r) {
        Job j = polled(r, "subtitle");
        return ok(obj("status", j.status(), "rate", String.valueOf(j.rate()), "projectId", j.projectId,
                "content", j.done ? j.result : null));
    }

    private Object removeSubtitleStart(Req r) throws IOException {
        Target t = new Target(r);
        JSONArray locations = t.b.getJSONArray("locations");
        need(locations != null && !locations.isEmpty(), "locations are needed");
        Job j = newJob("rmsubtitle", t.u, t.p, t.res, t.b);
        j.made = filled(j, t, locations, true);
        t.p.videoJob = j;
        return ok(obj("id", j.id));   // a number here
    }

    private Object removeSubtitlePoll(Req r) {
        Job j = polled(r, "rmsubtitle");
        return ok(obj("rate", j.rate(), "status", j.status(), "projectId", j.projectId, "originUrl", fileUrl(r, j.sourceId),
                "previewUrl", j.done ? fileUrl(r, j.made.id) : null, "resourceId", j.done ? j.made.id : null));
    }

    private Object composeStart(Req r) throws IOException {
        Target t = new Target(r);
        JSONArray clips = t.b.getJSONArray("clips");
        need(clips != null && !clips.isEmpty(), "no clips were chosen");
        JSONArray kept = new JSONArray();   // in the order asked for
        long total = 0;
        for (int i = 0; i < clips.size(); i++) {
            JSONObject c = clips.getJSONObject(i);
            long start = Math.max(0, c.getLongValue("startTimeStamp"));
            long end = Math.min(t.res.durationMs * 1000, c.getLongValue("endTimeStamp"));
            need(end > start, "clip " + (i + 1) + " is empty or outside the video");
            kept.add(obj("startTimeStamp", start, "endTimeStamp", end));
            total += end - start;
        }
        t.b.put("clips", kept);
        Job j = newJob("compose", t.u, t.p, t.res, t.b);
        j.made = remade(j, t, baseName(t.res.name) + "_" + kept.size() + "clips.mp4", f -> {
            List<BufferedImage> frames = new ArrayList<>();
            for (int i = 0; i < kept.size(); i++) {   // the frames shown inside each clip, in the order asked
                JSONObject c = kept.getJSONObject(i);
                for (int k = 0; k < f.images.size(); k++) {
                    long at = k * 1_000_000L / f.fps;
                    if (at >= c.getLongValue("startTimeStamp") && at < c.getLongValue("endTimeStamp")) {
                        frames.add(f.images.get(k));
                    }
                }
            }
            return frames;
        });
        j.result = obj("clips", kept, "lengthUs", total);
        return started(j);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private Object composePoll(Req r) {
        Job j = polled(r, "compose");
        JSONObject data = obj("status", j.status(), "rate", String.valueOf(j.rate()));
        if (j.done) {
            data.putAll(obj("resourceId", j.made.id, "previewUrl", fileUrl(r, j.made.id), "format", j.made.format,
                    "size", String.valueOf(j.made.size), "type", j.made.type, "clips", ((JSONObject) j.result).get("clips")));
        }
        return ok(data);
    }

    private Object reload(Req r) {
        String resourceId = r.q("resourceId");
        Project p = project(r.q("projectId"), resourceId, user(r));
        int at = p.versions.indexOf(resourceId);
        need(at >= 0, "resource " + resourceId + " is not a version of project " + p.id);
        p.current = at;
        p.updated = System.currentTimeMillis();
        return ok(obj("projectId", p.id, "resourceId", resourceId, "previewUrl", fileUrl(r, resourceId)));
    }

    // ------------------------------------------------------------------ pictures

    private Object repair(Req r, String op) throws IOException {
        User u = user(r);
        JSONObject b = r.json();
        String projectId = Http.present(b.getString("projectId"));
        Project p = projectId == null ? null : project(projectId, null, u);
        String resourceId = Http.present(b.getString("resourceId"));
        Resource src = resource(resourceId == null && p != null ? p.currentResource() : resourceId, u);
        BufferedImage img = Media.readImage(Files.readAllBytes(src.file.toPath()));
        need(img != null, "resource " + src.id + " is not a picture");
        int w = img.getWidth();
        int h = img.getHeight();
        need((long) w * h <= 25_000_000L, PICTURE_TOO_LARGE, "the picture is too large to repair");
        BufferedImage out;
        if (op.equals("denoise")) {
            out = Media.denoise(img);
        } else {
            BufferedImage maskImg = Media.readImage(base64(b.getString("mask")));
            need(maskImg != null, "mask is not a Base64 picture");
            boolean[] mask = Media.maskOf(maskImg, w, h);
            int painted = Media.count(mask);
            need(painted > 0, "nothing was painted");
            need(painted <= maxMaskRatio * w * h, MASK_TOO_LARGE, "the painted area is too large");
            out = Media.fill(img, mask);
        }
        String format = src.format.matches("jpe?g") ? src.format : "png";   // a JPEG stays JPEG
        byte[] data = Media.write(out, format);
        Resource res = store(data, null, baseName(src.name) + "_" + op + "." + format, format, u.id);
        String image = Base64.getEncoder().encodeToString(data);
        if (p == null) {
            p = newProject(st.newId("P"), u, "image", src);
        }
        addVersion(p, res.id);
        return ok(obj("image", image, "projectId", p.id, "resourceId", res.id));
    }

    private static byte[] base64(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(s.substring(s.startsWith("data:") ? s.indexOf(',') + 1 : 0));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ works

    private Object tasksProgress(Req r) {
        User u = user(r);
        JSONArray ids = r.json().getJSONArray("ids");
        List<Job> asked = new ArrayList<>();
        JSONArray data = new JSONArray();
        if (ids == null) {
            st.jobs.values().stream().filter(j -> u.id.equals(j.owner) && !j.done).forEach(asked::add);
        }
        for (int i = 0; ids != null && i < ids.size(); i++) {
            Job j = st.jobs.get(ids.getIntValue(i));
            if (j == null || !u.id.equals(j.owner)) {
                data.add(obj("id", ids.getIntValue(i), "rate", "100", "status", "error"));
            } else {
                asked.add(j);
            }
        }
        for (Job j : asked) {
            advance(j);
            data.add(obj("id", j.id, "rate", String.valueOf(j.rate()), "status", j.status()));
        }
        return ok(data);
    }

    private Object works(Req r, String type) {
        User u = user(r);
        int page = (int) Math.max(0, parse(r.q("pageNum"), 0));
        int size = (int) Math.min(100, Math.max(1, parse(r.q("pageSize"), 10)));
        List<Project> mine = new ArrayList<>();
        st.projects.values().stream().filter(p -> u.id.equals(p.owner) && p.type.equals(type)).forEach(mine::add);
        mine.sort(Comparator.comparingLong((Project p) -> p.updated).reversed());
        JSONArray content = new JSONArray();
        for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
            content.add(type.equals("video") ? videoWork(r, mine.get(i)) : pictureWork(r, mine.get(i)));
        }
        int pages = (mine.size() + size - 1) / size;
        return ok(obj("totalPages", pages, "totalElements", mine.size(), "num", page, "first", page == 0,
                "last", page >= pages - 1, "empty", content.isEmpty(), "content", content));
    }

    private JSONObject pictureWork(Req r, Project p) {
        Resource cur = st.resources.get(p.currentResource());
        return obj("projectId", p.id, "resourceId", cur.id, "resourceName", p.name, "previewUrl", fileUrl(r, cur.id),
                "coverMap", fileUrl(r, cur.id), "updateTime", time(p.updated), "size", cur.size);
    }

    private JSONObject videoWork(Req r, Project p) {
        Resource cur = st.resources.get(p.currentResource());
        int rate = 100;
        for (Job j : new Job[]{p.videoJob, p.faceJob, p.textJob}) {
            rate = j != null && !j.done ? Math.min(rate, j.rate()) : rate;
        }
        String w = String.valueOf(cur.width);
        String h = String.valueOf(cur.height);
        return obj("projectId", p.id, "resourceId", cur.id, "previewUrl", fileUrl(r, cur.id),
                "coverMap", r.base + "static/picture?kind=frame&t=0&resourceId=" + cur.id, "resourceName", p.name,
                "updateTime", time(p.updated), "size", cur.size, "rate", String.valueOf(rate), "height", h, "width", w,
                "videoResult", obj("taskInput", p.videoJob == null ? obj("taskType", "upload", "taskStatus", "success")
                        : editTask(p.videoJob), "resourceId", cur.id, "resourceName", cur.name,
                        "previewUrl", fileUrl(r, cur.id), "height", h, "width", w, "size", cur.size),
                "textResult", p.textJob == null ? null : obj("taskInput", editTask(p.textJob),
                        "contents", p.textJob.done ? p.textJob.result : new JSONArray()),
                "faceAnalysisResult", p.faceJob == null ? null : obj("taskInput", editTask(p.faceJob),
                        "faceBoxes", p.faceJob.done ? p.faceJob.result : new JSONArray()));
    }

    private static JSONObject editTask(Job j) {
        return obj("taskId", String.valueOf(j.id), "taskType", j.kind, "taskStatus", j.status(), "params", j.params);
    }

    private Object deleteWork(Req r) {
        removeProjects(user(r), List.of(r.json()));
        return ok(null);
    }

    private Object deleteWorks(Req r) {
        User u = user(r);
        JSONArray list = r.json().getJSONArray("deleteProjectsModel");
        need(list != null && !list.isEmpty(), "no works were named");
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            items.add(list.getJSONObject(i) == null ? new JSONObject() : list.getJSONObject(i));
        }
        removeProjects(u, items);
        return ok(null);
    }

    /** Checks every named work first, so a bad entry deletes nothing. */
    private void removeProjects(User u, List<JSONObject> items) {
        for (JSONObject o : items) {
            Project p = project(Http.present(o.getString("projectId")), null, u);
            need(o.getString("type") == null || o.getString("type").equals(p.type), "work " + p.id + " is a " + p.type);
        }
        items.forEach(o -> st.projects.remove(o.getString("projectId")));
    }

    // ------------------------------------------------------------------ VIP, coins, payment

    private static Object[] product(String productId) {
        return Arrays.stream(PRODUCTS).filter(p -> p[1].equals(productId)).findFirst().orElse(null);
    }

    private Object products(Req r) {
        JSONArray list = new JSONArray();
        for (Object[] p : PRODUCTS) {
            list.add(obj("id", p[0], "appId", "elephantclip", "price", p[3], "desc", p[4] + " days of VIP for " + p[3] + " coins",
                    "productId", p[1], "productName", p[2], "duration", p[4], "updateTime", "2024-01-01 00:00:00"));
        }
        return ok(list);
    }

    private Object buyVipWithCoins(Req r) {
        User u = user(r);
        String productId = Http.present(r.json().getString("productId"));
        Object[] p = product(productId);
        need(p != null, "no such product: " + productId);
        int price = (Integer) p[3];
        need(u.coins >= price, "not enough coins: " + p[2] + " costs " + price + ", you have " + fmt(u.coins));
        u.coins -= price;
        u.vipEnd = Math.max(System.currentTimeMillis(), u.vipEnd) + (Integer) p[4] * 86_400_000L;
        return envelope(1, "VIP until " + date("yyyy-MM-dd", u.vipEnd));
    }

    private Object payPrepare(Req r, String channel) throws Exception {
        User u = user(r);
        String productId = Http.present(r.json().getString("productId"));
        double amount = parse(r.json().getString("totalAmount"), 0.0);
        need(productId != null && amount > 0, "productId and a positive totalAmount are needed");
        Order o = new Order();   // a coin recharge, unpaid until confirmPayment
        o.outTradeNo = st.newId("ORD");
        o.owner = u.id;
        o.totalAmount = fmt(amount);
        st.orders.put(o.outTradeNo, o);
        String nonce = State.newToken().substring(0, 16);
        if (channel.equals("alipay")) {
            String info = "app_id=stub_alipay_app&biz_content=" + JSON.toJSONString(obj("out_trade_no", o.outTradeNo,
                    "total_amount", o.totalAmount, "subject", fmt(amount * coinsPerYuan) + " coins",
                    "product_code", "QUICK_MSECURITY_PAY")) + "&charset=utf-8&method=alipay.trade.app.pay&out_trade_no="
                    + o.outTradeNo + "&timestamp=" + time(System.currentTimeMillis()) + "&version=1.0";
            // The sign here is the hex SHA-256 of the unsorted, unencoded text, computed with no
            // key. Alipay's app payment expects something else: an RSA signature, in Base64, of
            // the sorted parameters, made with the merchant's private key. Alipay's own SDK would
            // reject this orderInfo, so the app only completes a payment against this server
            // through confirmPayment.
            return ok(obj("totalAmount", amount, "orderInfo", info + "&sign=" + sha256(info), "outTradeNo", o.outTradeNo));
        }
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "wx" + o.outTradeNo;
        // The sign here is SHA-256 over only prepayid, noncestr and timestamp, cut to 32 uppercase
        // hex characters. WeChat Pay's app payment signs something else: every field (appid,
        // noncestr, package, partnerid, prepayid, timestamp), sorted by name and joined with the
        // merchant key, using MD5 or HMAC-SHA256. WeChat's SDK would not accept these values as a
        // real payment.
        return ok(obj("appid", "wx_stub_app", "partnerid", "1900000109", "prepayid", prepay, "packageValue", "Sign=WXPay",
                "noncestr", nonce, "timestamp", stamp, "sign", sha256(prepay + nonce + stamp).substring(0, 32).toUpperCase(Locale.ROOT),
                "outTradeNo", o.outTradeNo));
    }

    // ------------------------------------------------------------------ porter (link import)

    private Object porterStart(Req r) throws IOException {
        User u = user(r);
        String content = Http.present(r.json().getString("content"));
        Matcher m = LINK.matcher(content == null ? "" : content);
        need(m.find(), "no link was found in the text");
        String link = m.group();
        Job j = newJob("porter", u, null, null, obj("content", content, "link", link));
        String id = st.newId("R");
        Matcher own = Pattern.compile("(?:[?&]resourceId=|download/)([A-Za-z0-9]+)").matcher(link);
        Resource known = own.find() ? st.resources.get(own.group(1)) : null;
        if (known != null && known.type.equals("video")) {
            j.made = make(id, null, known.file, known.name, known.format, u.id);   // a video on this server: itself
        } else {
            // the video is made from the link: 3 to 8 s whose frames draw the link's bytes
            int frames = (3 + Math.abs(link.hashCode() % 6)) * 5;
            String host = link.replaceFirst("https?://", "").replaceAll("[/?#:].*", "");
            j.made = make(id, Media.makeMp4(160, 96, 5, frames, Media.linkPainter(link, 160, 96, frames)), null,
                    "link_" + safe(host) + ".mp4", "mp4", u.id);
        }
        st.porterJobs.put(id, j);
        return ok(obj("resourceId", id));
    }

    private Object porterProgress(Req r) {
        Job j = polled(r, "porter");
        return ok(obj("rate", j.rate(), "resourceId", j.made.id, "status", j.status(),
                "previewUrl", j.done ? fileUrl(r, j.made.id) : null));
    }

    // ------------------------------------------------------------------ small helpers

    private static String time(long ms) {
        return date("yyyy-MM-dd HH:mm:ss", ms);
    }

    private static String date(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(ms));
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String sha256(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static void deleteTree(File f) {
        for (File kid : Objects.requireNonNullElse(f.listFiles(), new File[0])) {
            deleteTree(kid);
        }
        f.delete();
    }
}
