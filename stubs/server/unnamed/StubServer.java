/*
 * Replacement of the app's remote server, for tests and the start command. It stands in for the
 * one server that the app talks to: the API keys (POST /<key>, header User-Agent: android, one
 * form field d = the params as a JSON object text; the answer is a JSON object with r, 0 = OK,
 * and m, the message), the uploads (POST /upload) and every file the app fetches (GET /<path>:
 * uploads, question images, avatars and the update download).
 * Its data comes from the seed file (system property "seed", default stubs/server/seed.json) and
 * lives in memory while it runs. SMS codes are written to System.out in place of a text message.
 * Payments never succeed by themselves: an order stays unpaid until a test calls markOrderPaid.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StubServer {

    /** An account: the password is kept as the signature that AppUtils.makeSignature computes. */
    public static final class User {
        public int id;
        public String account;
        public String signature;
        public String token;
        public String openid = "";
        public String nickname;
        public String avatar = "";
        public int categoryId;
    }

    public static final class Order {
        public long id;
        public int userId;
        public int goods;
        public String title;
        public int days;
        public int priceCents;
        public int payType;
        public long created;
        public long paidAt;
    }

    public static final long DAY = 24L * 3600 * 1000;

    public final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public final Random random = new Random();
    public final JsonObject seed;
    public final Map<Integer, JsonObject> questions = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> banks = new HashMap<>();
    public final Map<Integer, JsonObject> papers = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    // phone -> {code, purpose} while the code is unused; phone -> the last code sent
    public final Map<String, String[]> smsCodes = new HashMap<>();
    public final Map<String, String> lastSms = new HashMap<>();
    public final Set<String> usedAuthCodes = new HashSet<>();
    // upload token -> key the token was issued for
    public final Map<String, String> uploadTokens = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    // user id -> feedback messages
    public final Map<Integer, JsonArray> feedback = new HashMap<>();
    // "user:question" -> note text
    public final Map<String, String> notes = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public HttpServer server;
    public int latestVersion;
    public int nextUserId = 10001;
    public long lastOrderId;

    public StubServer(final JsonObject seed) {
        this.seed = seed;
        this.latestVersion = seed.getAsJsonObject("config").get("v").getAsInt();
        for (final JsonElement e : seed.getAsJsonArray("questions")) {
            this.questions.put(e.getAsJsonObject().get("i").getAsInt(), e.getAsJsonObject());
        }
        for (final JsonElement e : seed.getAsJsonArray("banks")) {
            this.banks.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (final JsonElement e : seed.getAsJsonArray("papers")) {
            this.papers.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    public static StubServer start(final int port) throws IOException {
        final String path = System.getProperty("seed", "stubs/server/seed.json");
        final JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        final StubServer stub = new StubServer(seed);
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.setExecutor(Executors.newCachedThreadPool(r -> {
            final Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    public synchronized String lastSmsCode(final String phone) {
        return this.lastSms.get(phone);
    }

    public synchronized void markOrderPaid(final String orderId) {
        final Order order = this.orders.get(Long.parseLong(orderId));
        order.paidAt = System.currentTimeMillis();
        System.out.println("[stub-server] order " + orderId + " marked paid");
    }

    public synchronized String lastOrderId() {
        return this.lastOrderId == 0 ? null : String.valueOf(this.lastOrderId);
    }

    public synchronized void setLatestVersion(final int v) {
        this.latestVersion = v;
    }

    public static void main(final String[] args) throws IOException {
        final StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    public void handle(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
                return;
            }
            final byte[] body = exchange.getRequestBody().readAllBytes();
            final JsonObject answer;
            if ("/upload".equals(path)) {
                answer = upload(exchange, body);
            } else {
                final JsonObject params = formParams(new String(body, StandardCharsets.UTF_8));
                answer = answer(path.substring(1), params);
                System.out.println("[stub-server] " + path + " " + params + " -> " + (answer == null ? 404 : answer.get("r") + " " + answer.get("m")));
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", this.gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (final RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static void send(final HttpExchange exchange, final int code, final String type, final byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** The form body carries field d, the params as a JSON object text. */
    public static JsonObject formParams(final String body) {
        for (final String pair : body.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0 && "d".equals(decode(pair.substring(0, eq)))) {
                return JsonParser.parseString(decode(pair.substring(eq + 1))).getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    public static String decode(final String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** GET /<path>: an upload stored under that key, the update download, or a seed file. */
    public void serveFile(final HttpExchange exchange, final String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = this.uploads.get(path.substring(1));
        }
        if (data == null && path.equals(pathOf(update().get("u").getAsString()))) {
            data = new byte[update().get("fs").getAsInt()];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * 31 + 7);
            }
        }
        if (data == null && this.seed.getAsJsonObject("files").has(path)) {
            data = Base64.getDecoder().decode(this.seed.getAsJsonObject("files").get(path).getAsString());
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(path), data);
    }

    public static String contentType(final String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : "application/vnd.android.package-archive";
    }

    public static String pathOf(final String url) {
        final int slash = url.indexOf('/', url.indexOf("//") + 2);
        return url.substring(slash);
    }

    /** POST /upload: multipart fields key, token (issued for that key) and file. */
    public synchronized JsonObject upload(final HttpExchange exchange, final byte[] body) {
        final Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        final String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        final String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        System.out.println("[stub-server] /upload key=" + key);
        if (key == null || token == null || !key.equals(this.uploadTokens.get(token)) || parts.get("file") == null) {
            return fail(-1, "上传凭证无效");
        }
        this.uploadTokens.remove(token);
        this.uploads.put(key, parts.get("file"));
        return put(ok(), "key", key);
    }

    public static Map<String, byte[]> multipart(final String type, final byte[] body) {
        final Map<String, byte[]> parts = new HashMap<>();
        final byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        final byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            final int start = at + delimiter.length + 2;
            final int headersEnd = indexOf(body, blank, start);
            final int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            final String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            final int name = headers.indexOf("name=\"") + 6;
            parts.put(headers.substring(name, headers.indexOf('"', name)), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            at = next;
        }
        return parts;
    }

    public static int indexOf(final byte[] data, final byte[] part, final int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- API

    public synchronized JsonObject answer(final String key, final JsonObject p) {
        switch (key) {
            case "2af72f100c356273": return config();
            case "9de4a97425678c5b": return register(p);
            case "d5f87a485b2ceaf5": return login(p);
            case "d56b699830e77ba5": return autoLogin(p);
            case "2cde15bdeda0715e": return wechat(p);
            case "13c0781dba49919e": return sendSms(p);
            case "0b3b88041e5f4656": return resetPassword(p);
            case "ba887ec7ce0f474d": return bankDownload(p);
            case "49bf7bee2f81cd90": return paper(p);
            case "a5531fbe06313d56": return news(p);
            case "c4ef352f74e502ef": return p.has("c") ? withUser(key, p) : bankList();
            case "70a17ffa722a3985": return p.has("o") ? orderStatus(p) : withUser(key, p);
            default: return withUser(key, p);
        }
    }

    /** The calls of a signed-in user: u, with the token at when it is sent (r -9 = signed out). */
    public JsonObject withUser(final String key, final JsonObject p) {
        final User user = this.users.get(num(p, "u"));
        if (user == null || (str(p, "at") != null && !user.token.equals(str(p, "at")))) {
            return fail(-9, "登录已失效，请重新登录");
        }
        switch (key) {
            case "e80674170aae0390": return nickname(user, p);
            case "5f73bbd8c810d082": return password(user, p);
            case "9f93ce93d450ce0e": return phone(user, p);
            case "aaca0f5eb4d2d98a": return avatar(user, p);
            case "3c095b3d7ecf41ad": return uploadToken(p);
            case "c4ef352f74e502ef": return chooseBank(user, p);
            case "0a5e51dff933c243": return questionContent(user, p);
            case "f5bf48aa40cad789": return paperListAndGoods(user, p);
            case "70a17ffa722a3985": return p.has("t") ? createOrder(user, p) : paid(user, num(p, "p")) ? ok() : fail(1, "购买后才能使用此功能");
            case "58a29f48262845e6": return orderList(user);
            case "ee337ff6e89cd6be": return note(user, p);
            case "6468eb94f7eb1ddf": return report(p);
            case "3965207478e6a58f": return feedback(user, p);
            default: return null;
        }
    }

    /** Adds the pairs key, value, key, value... to o. */
    public static JsonObject put(final JsonObject o, final Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            final Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                    ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v == null ? JsonNull.INSTANCE : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    public static JsonObject obj(final Object... pairs) {
        return put(new JsonObject(), pairs);
    }

    public static JsonObject ok() {
        return fail(0, null);
    }

    public static JsonObject fail(final int r, final String m) {
        return obj("r", r, "m", m);
    }

    public static String str(final JsonObject p, final String key) {
        final JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static int num(final JsonObject p, final String key) {
        final JsonElement e = p.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (final NumberFormatException ex) {
            return 0;
        }
    }

    public static boolean empty(final String s) {
        return s == null || s.isEmpty();
    }

    public JsonObject update() {
        return this.seed.getAsJsonObject("config").getAsJsonObject("update");
    }

    /** App ids, feature flags fl, and the newest version v with its download. */
    public JsonObject config() {
        final JsonObject config = this.seed.getAsJsonObject("config");
        final JsonObject update = update();
        try {
            return put(ok(), "wp", config.get("wp"), "qp", config.get("qp"), "fl", config.get("fl"), "v", this.latestVersion,
                    "f", update.get("f"), "t", update.get("t"), "c", update.get("c"),
                    "u", update.get("u"), "fs", update.get("fs"),
                    "ts", new SimpleDateFormat("yyyy-MM-dd").parse(update.get("ts").getAsString()).getTime());
        } catch (final java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- accounts

    /** The same signature as AppUtils.makeSignature: md5hex(pwd + md5hex(pwd) + "A..Za..z0..9-_"). */
    public static String signature(final String password) {
        return md5(password + md5(password) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }

    public static String md5(final String s) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (final byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (final java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String randomHex(final int bytes) {
        final StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", this.random.nextInt(256)));
        }
        return hex.toString();
    }

    public User newUser(final String account, final String signature) {
        final User user = new User();
        user.id = this.nextUserId++;
        user.account = account;
        user.signature = signature;
        user.token = randomHex(16);
        user.nickname = account == null ? "" : account;
        this.users.put(user.id, user);
        return user;
    }

    public User findAccount(final String account) {
        for (final User user : this.users.values()) {
            if (account != null && account.equals(user.account)) {
                return user;
            }
        }
        return null;
    }

    /** LoginInfo: the session, the chosen bank (0 = none) and the version of the bank to install. */
    public JsonObject loginInfo(final User user) {
        return put(ok(), "userId", user.id, "token", user.token,
                "mo", user.account != null && user.account.matches("1\\d{10}") ? Long.parseLong(user.account) : 0L,
                "categoryId", user.categoryId, "version", bank(user.categoryId).get("version"),
                "loginType", user.openid, "nickname", user.nickname, "avatar", user.avatar);
    }

    public JsonObject register(final JsonObject p) {
        final String account = str(p, "n");
        final String signature = str(p, "w");
        if (empty(account) || empty(signature)) {
            return fail(-1, "请输入账号和密码");
        }
        if (findAccount(account) != null) {
            return fail(-1, "该账号已注册，请直接登录");
        }
        return loginInfo(newUser(account, signature));
    }

    /** Password login: u = phone or email, w = signature. r -3: no such account, r -2: wrong password. */
    public JsonObject login(final JsonObject p) {
        final User user = findAccount(str(p, "u"));
        if (user == null) {
            return fail(-3, "该账号尚未注册");
        }
        if (user.signature == null || !user.signature.equals(str(p, "w"))) {
            return fail(-2, "密码错误");
        }
        return loginInfo(user);
    }

    /**
     * Auto-login by stored user id u: t 1 checks w against the password signature, t 2 against the
     * WeChat openid. r -2 means the stored credentials were rejected (LoginInfo.rsError).
     */
    public JsonObject autoLogin(final JsonObject p) {
        final User user = this.users.get(num(p, "u"));
        final String w = str(p, "w");
        final int type = num(p, "t");
        if (user == null || w == null || !(type == 1 ? w.equals(user.signature) : type == 2 && w.equals(user.openid) && !w.isEmpty())) {
            return fail(-2, "登录信息已失效，请重新登录");
        }
        return loginInfo(user);
    }

    /**
     * WeChat auth code y = "<wechatUser>:<nonce>", once only; the openid is wechatUser. Without u it
     * logs in (or registers) by the openid; with u it binds the openid to that user and answers m = openid.
     */
    public JsonObject wechat(final JsonObject p) {
        final String code = str(p, "y");
        if (code == null || code.indexOf(':') <= 0 || !this.usedAuthCodes.add(code)) {
            return fail(-1, "微信授权码无效");
        }
        final String openid = code.substring(0, code.indexOf(':'));
        User owner = null;
        for (final User user : this.users.values()) {
            if (openid.equals(user.openid)) {
                owner = user;
            }
        }
        if (p.has("u")) {
            final User user = this.users.get(num(p, "u"));
            if (user == null) {
                return fail(-1, "用户不存在");
            }
            if (owner != null && owner != user) {
                return fail(-1, "该微信已绑定其他账号");
            }
            user.openid = openid;
            return fail(0, openid);
        }
        if (owner == null) {
            owner = newUser(null, null);
            owner.openid = openid;
            owner.nickname = openid;
        }
        return loginInfo(owner);
    }

    /** SMS code for phone n; t "2" = password reset (the phone must be registered), "3" = new phone (must be free). */
    public JsonObject sendSms(final JsonObject p) {
        final String phone = str(p, "n");
        final String purpose = str(p, "t");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(-1, "手机号码格式不正确");
        }
        if ("2".equals(purpose) && findAccount(phone) == null) {
            return fail(-1, "该手机号尚未注册");
        }
        if ("3".equals(purpose) && findAccount(phone) != null) {
            return fail(-1, "该手机号已被其他账号使用");
        }
        final String code = String.format("%06d", this.random.nextInt(1000000));
        this.smsCodes.put(phone, new String[]{code, purpose});
        this.lastSms.put(phone, code);
        System.out.println("[stub-server] SMS to " + phone + ": 验证码 " + code);
        return ok();
    }

    /** Whether code is the pending code of this purpose for phone; a matching code is used up. */
    public boolean checkSms(final String phone, final String code, final String purpose) {
        final String[] sent = this.smsCodes.get(phone);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(purpose)) {
            return false;
        }
        this.smsCodes.remove(phone);
        return true;
    }

    /** Reset the password of phone u by its SMS code y to the password signature w. */
    public JsonObject resetPassword(final JsonObject p) {
        final String phone = str(p, "u");
        if (!checkSms(phone, str(p, "y"), "2")) {
            return fail(-1, "验证码错误");
        }
        if (empty(str(p, "w"))) {
            return fail(-1, "请输入新密码");
        }
        findAccount(phone).signature = str(p, "w");
        return ok();
    }

    public JsonObject nickname(final User user, final JsonObject p) {
        if (empty(str(p, "n"))) {
            return fail(-1, "昵称不能为空");
        }
        user.nickname = str(p, "n");
        return ok();
    }

    public JsonObject password(final User user, final JsonObject p) {
        if (user.signature == null || !user.signature.equals(str(p, "v1"))) {
            return fail(-1, "原密码错误");
        }
        user.signature = str(p, "v2");
        return ok();
    }

    /** New phone v: with SMS code c (change), or with password signature p (bind a phone to a WeChat account). */
    public JsonObject phone(final User user, final JsonObject p) {
        final String phone = str(p, "v");
        final User owner = findAccount(phone);
        if (owner != null && owner != user) {
            return fail(-1, "该手机号已被其他账号使用");
        }
        if (p.has("c")) {
            if (!checkSms(phone, str(p, "c"), "3")) {
                return fail(-1, "验证码错误");
            }
        } else {
            if (phone == null || !phone.matches("1\\d{10}") || empty(str(p, "p"))) {
                return fail(-1, "请输入手机号和密码");
            }
            user.signature = str(p, "p");
        }
        user.account = phone;
        return ok();
    }

    /** Avatar id a, whose image was uploaded under key a/<id>.jpg. */
    public JsonObject avatar(final User user, final JsonObject p) {
        final String id = str(p, "a");
        if (id == null || !this.uploads.containsKey("a/" + id + ".jpg")) {
            return fail(-1, "头像尚未上传");
        }
        user.avatar = id;
        return ok();
    }

    /** Upload key and one-time token; t 1 = avatar (key a/<avatar>.jpg), else a feedback image (f/<id>.png). */
    public JsonObject uploadToken(final JsonObject p) {
        final String id = randomHex(8);
        final String key = num(p, "t") == 1 ? "a/" + id + ".jpg" : "f/" + id + ".png";
        final String token = randomHex(16);
        this.uploadTokens.put(token, key);
        return put(ok(), "key", key, "token", token, "avatar", num(p, "t") == 1 ? id : null);
    }

    // ---------------------------------------------------------------- banks and questions

    /** Bank c; c 0 (none chosen) is the app's own bank, config.bank. */
    public JsonObject bank(final int c) {
        final JsonObject bank = this.banks.get(c);
        return bank != null ? bank : this.banks.get(this.seed.getAsJsonObject("config").get("bank").getAsInt());
    }

    /** The bank tree in tree order: name, level, b = bank id, c > 0 = selectable, count 1 = a bank, e = version. */
    public JsonObject bankList() {
        final JsonArray list = new JsonArray();
        for (final JsonElement e : this.seed.getAsJsonArray("categories")) {
            final JsonObject row = e.getAsJsonObject();
            final JsonObject bank = row.has("b") ? this.banks.get(row.get("b").getAsInt()) : null;
            final int id = bank == null ? 0 : bank.get("id").getAsInt();
            list.add(obj("name", row.get("name"), "level", row.get("level"), "b", id, "c", bank == null ? 0 : 1,
                    "count", bank == null ? 0 : 1, "e", bank == null ? 0 : bank.get("version")));
        }
        return put(ok(), "l", list);
    }

    public JsonObject chooseBank(final User user, final JsonObject p) {
        if (!this.banks.containsKey(num(p, "c"))) {
            return fail(-1, "题库不存在");
        }
        user.categoryId = num(p, "c");
        return ok();
    }

    /** Chapter level of a code: multiples of 1000000, 10000, 100 are levels 1, 2, 3; others 4. */
    public static int scale(final int level) {
        return level == 1 ? 1000000 : level == 2 ? 10000 : level == 3 ? 100 : 1;
    }

    public static int level(final int e) {
        return e % 1000000 == 0 ? 1 : e % 10000 == 0 ? 2 : e % 100 == 0 ? 3 : 4;
    }

    /**
     * The bank for the app's SQLite tables: v = version (stored as c.tv), n = catalogue rows (s, e,
     * l, n, t = question count of the subject or chapter subtree, o = order), t = question rows (i, s, e, t).
     */
    public JsonObject bankDownload(final JsonObject p) {
        final JsonObject bank = bank(num(p, "c"));
        final int bankId = bank.get("id").getAsInt();
        final JsonArray catalogue = new JsonArray();
        final JsonArray rows = new JsonArray();
        int order = 0;
        for (final JsonElement s : bank.getAsJsonArray("subjects")) {
            final int subject = s.getAsJsonObject().get("s").getAsInt();
            catalogue.add(catalogueRow(subject, 0, 0, s.getAsJsonObject().get("name").getAsString(), order++));
            for (final JsonElement c : bank.getAsJsonArray("chapters")) {
                final JsonObject chapter = c.getAsJsonObject();
                if (chapter.get("s").getAsInt() == subject) {
                    final int e = chapter.get("e").getAsInt();
                    catalogue.add(catalogueRow(subject, e, level(e), chapter.get("n").getAsString(), order++));
                }
            }
            for (final JsonObject question : this.questions.values()) {
                if (question.get("s").getAsInt() == subject) {
                    rows.add(obj("i", question.get("i"), "s", subject, "e", question.get("e"), "t", question.get("t")));
                }
            }
        }
        return put(ok(), "c", bankId, "v", bank.get("version"), "n", catalogue, "t", rows);
    }

    public JsonObject catalogueRow(final int subject, final int e, final int level, final String name, final int order) {
        int count = 0;
        for (final JsonObject question : this.questions.values()) {
            final int qe = question.get("e").getAsInt();
            if (question.get("s").getAsInt() == subject && (level == 0 || (qe >= e && qe < e + scale(level)))) {
                count++;
            }
        }
        return obj("s", subject, "e", e, "l", level, "n", name, "t", count, "o", order);
    }

    /** A question for the app: i, t, q, m, a, o, j (left out when locked), s = score, qi = number in a paper. */
    public JsonObject question(final JsonObject seedQuestion, final boolean withExplanation) {
        return obj("i", seedQuestion.get("i"), "t", seedQuestion.get("t"), "q", seedQuestion.get("q"), "m", seedQuestion.get("m"),
                "a", seedQuestion.get("a"), "o", seedQuestion.get("o"), "j", withExplanation ? seedQuestion.get("j") : null);
    }

    /**
     * Questions by ids q, in the order of q. r 1 = bought (explanations sent), r 0 = not bought:
     * m says so and the explanations are left out. Bought = a paid order of the user for package p.
     */
    public JsonObject questionContent(final User user, final JsonObject p) {
        final boolean bought = paid(user, num(p, "p"));
        final JsonArray list = new JsonArray();
        for (final String id : String.valueOf(str(p, "q")).split(",")) {
            final JsonObject question = id.matches("\\d+") ? this.questions.get(Integer.parseInt(id)) : null;
            if (question != null) {
                list.add(question(question, bought));
            }
        }
        return put(fail(bought ? 1 : 0, bought ? null : "购买后可查看答案解析，点此购买"), "l", list);
    }

    /** Paper p: l = section headers (t 0: q title, a description) and questions with score s and number qi; qc = question count. */
    public JsonObject paper(final JsonObject p) {
        final JsonObject paper = this.papers.get(num(p, "p"));
        if (paper == null) {
            return fail(-1, "试卷不存在");
        }
        final JsonArray list = new JsonArray();
        int count = 0;
        for (final JsonElement e : paper.getAsJsonArray("items")) {
            final JsonObject item = e.getAsJsonObject();
            list.add(item.has("h") ? obj("i", 0, "t", 0, "q", item.get("h"), "a", item.get("d"))
                    : put(question(this.questions.get(item.get("q").getAsInt()), true), "s", item.get("s"), "qi", ++count));
        }
        return put(ok(), "l", list, "qc", count);
    }

    // ---------------------------------------------------------------- goods, papers, orders

    /** Goods of code p: p >= 1000000 a course, else even = past papers with explanations, odd = predicted papers. */
    public JsonObject goods(final int code) {
        final int kind = code >= 1000000 ? 2 : Math.abs(code % 2);
        for (final JsonElement e : this.seed.getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("k").getAsInt() == kind) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no goods of kind " + kind);
    }

    /** Whether the user has a paid order for goods code, still within its days. */
    public boolean paid(final User user, final int code) {
        for (final Order order : this.orders.values()) {
            if (order.userId == user.id && order.goods == code && order.paidAt != 0
                    && order.paidAt + order.days * DAY > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One answer for both callers of this key: the goods of code p (goodsName, orderId = the goods
     * code, days, priceCents, totalCents) and the papers of bank c of that kind (l: id, title), with
     * paid = whether the user bought it (m says how to unlock when not).
     */
    public JsonObject paperListAndGoods(final User user, final JsonObject p) {
        final int code = num(p, "p");
        final JsonObject goods = goods(code);
        final boolean bought = paid(user, code);
        final int bankId = bank(num(p, "c")).get("id").getAsInt();
        final JsonArray list = new JsonArray();
        for (final JsonObject paper : this.papers.values()) {
            if (paper.get("c").getAsInt() == bankId && paper.get("kind").getAsInt() == goods.get("k").getAsInt()) {
                list.add(obj("id", paper.get("id"), "title", paper.get("title")));
            }
        }
        return put(fail(0, bought ? null : "购买后可练习全部试卷"), "goodsName", goods.get("name"), "orderId", code,
                "days", goods.get("days"), "priceCents", goods.get("priceCents"), "totalCents", goods.get("totalCents"),
                "paid", bought, "l", list);
    }

    /**
     * A new unpaid order for goods p paid by way t; r 1 = already bought. payUrl is what the pay
     * way needs: a query string (t 2 WeChat, t 6 QQ), the Alipay order info (t 1), QR content
     * (t 3, 7) or a page to share (t 4).
     */
    public JsonObject createOrder(final User user, final JsonObject p) {
        final int code = num(p, "p");
        if (paid(user, code)) {
            return fail(1, "您已购买该服务，无需重复购买");
        }
        final JsonObject goods = goods(code);
        final Order order = new Order();
        final long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        order.id = Math.max(this.lastOrderId + 1, today * 100000 + 1);
        order.userId = user.id;
        order.goods = code;
        order.title = goods.get("name").getAsString();
        order.days = goods.get("days").getAsInt();
        order.priceCents = goods.get("priceCents").getAsInt();
        order.payType = num(p, "t");
        order.created = System.currentTimeMillis();
        this.orders.put(order.id, order);
        this.lastOrderId = order.id;
        final String nonce = randomHex(8);
        final long time = order.created / 1000;
        final String payUrl;
        switch (order.payType) {
            case 1:
                payUrl = "partner=\"2088000000000000\"&out_trade_no=\"" + order.id + "\"&subject=\"" + order.title
                        + "\"&total_fee=\"" + String.format("%.2f", order.priceCents / 100.0) + "\"&sign=\"" + md5(order.id + nonce) + "\"";
                break;
            case 2:
                payUrl = "appId=" + str(p, "a") + "&partnerId=1900000109&prepayId=wx" + order.id
                        + "&packageValue=Sign=WXPay&nonceStr=" + nonce + "&timeStamp=" + time + "&sign=" + md5(order.id + nonce);
                break;
            case 6:
                payUrl = "appId=" + str(p, "a") + "&serialNumber=" + order.id + "&tokenId=" + randomHex(8) + "&nonce=" + nonce
                        + "&timeStamp=" + time + "&bargainorId=1900000109&sig=" + md5(order.id + nonce) + "&sigType=HMAC-SHA1";
                break;
            case 3:
                payUrl = "weixin://wxpay/bizpayurl?pr=" + order.id;
                break;
            case 7:
                payUrl = "https://qpay.qq.com/qr/" + order.id;
                break;
            default:
                payUrl = "http://pay.studyhub.example/friendpay/" + order.id + ".htm";
                break;
        }
        System.out.println("[stub-server] order " + order.id + " created, unpaid (" + order.title + ")");
        return put(ok(), "orderId", order.id, "payType", order.payType, "payUrl", payUrl);
    }

    /** Order o: r 0 once paid, else r 1 with the reason. */
    public JsonObject orderStatus(final JsonObject p) {
        final String id = str(p, "o");
        final Order order = id != null && id.matches("\\d+") ? this.orders.get(Long.parseLong(id)) : null;
        if (order == null) {
            return fail(-1, "订单不存在");
        }
        return order.paidAt != 0 ? ok() : fail(1, "订单尚未支付，请完成支付后再试");
    }

    /** The user's orders, newest first: status 0 unpaid, 1 in service, 2 expired. */
    public JsonObject orderList(final User user) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final JsonArray list = new JsonArray();
        final List<Order> all = new ArrayList<>(this.orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            final Order order = all.get(i);
            final long until = order.paidAt + order.days * DAY;
            if (order.userId == user.id) {
                list.add(obj("title", order.title, "tradeNo", String.valueOf(order.id), "buyDate", format.format(new Date(order.created)),
                        "validUntil", order.paidAt == 0 ? "-" : format.format(new Date(until)), "days", order.days,
                        "priceCents", order.priceCents, "status", order.paidAt == 0 ? 0 : until > System.currentTimeMillis() ? 1 : 2));
            }
        }
        return put(ok(), "list", list);
    }

    // ---------------------------------------------------------------- notes, reports, feedback, news

    public JsonObject note(final User user, final JsonObject p) {
        this.notes.put(user.id + ":" + num(p, "q"), str(p, "m"));
        return ok();
    }

    /** An error report on question q: type t, text m, the user's answer ua. */
    public JsonObject report(final JsonObject p) {
        this.reports.add(p);
        System.out.println("[stub-server] error report on question " + num(p, "q") + ": " + str(p, "m"));
        return ok();
    }

    /** With m: a new message of user u (t 0 text, else an uploaded image key). Always: the user's items. */
    public JsonObject feedback(final User user, final JsonObject p) {
        final JsonArray items = this.feedback.computeIfAbsent(user.id, k -> new JsonArray());
        if (p.has("m")) {
            if (num(p, "t") != 0 && !this.uploads.containsKey(str(p, "m"))) {
                return fail(-1, "图片尚未上传");
            }
            items.add(obj("time", System.currentTimeMillis(), "content", str(p, "m"), "kind", num(p, "t"), "sender", 0));
        }
        return put(ok(), "items", items.deepCopy());
    }

    /** News of bank c: l = title, url, time. */
    public JsonObject news(final JsonObject p) {
        final int bankId = bank(num(p, "c")).get("id").getAsInt();
        final JsonArray list = new JsonArray();
        for (final JsonElement e : this.seed.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("c").getAsInt() == bankId) {
                list.add(obj("title", e.getAsJsonObject().get("title"), "url", e.getAsJsonObject().get("url"),
                        "time", e.getAsJsonObject().get("time")));
            }
        }
        return put(ok(), "l", list);
    }
}
