package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for every server the app calls (none can be reached from here): the mid layer's CENTER
 * host, the account SDK's SERVER host, the hot-cloud and customer-service hosts, all on one port
 * of 127.0.0.1. It keeps what it is sent (users, SMS codes, tokens, orders, roles) and answers
 * from that; it prints each SMS code it sends, and keeps stored objects as files under target/.
 * Billing answers unpaid until {@link #markPaid} is called for an order.
 */
public final class StandInServer {
    public static final int PORT = 18080;
    public static final String URL = "http://127.0.0.1:" + PORT;

    private static StandInServer running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> gameTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> midOrders = new ConcurrentHashMap<>();
    private final Map<String, Boolean> paidOrders = new ConcurrentHashMap<>();
    private final Map<String, String> sdkOrders = new ConcurrentHashMap<>();
    private final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** Stored objects, one file each as bucket/key, kept from run to run. */
    private final Path objects = Paths.get("target", "standin-objects");
    private final Map<String, String> obsKeys = new ConcurrentHashMap<>();
    private int realNamePolicy = 1;
    private final Map<String, Long> playedToday = new ConcurrentHashMap<>();
    private final Map<String, Long> playedInAll = new ConcurrentHashMap<>();
    private final List<String> points = Collections.synchronizedList(new ArrayList<>());
    private final List<String> thinkingData = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean pointsDown;

    /** One request as the stand-in received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    private static final class User {
        String uid;
        String username;
        String password;
        String phone = "";
        String idNumber;
        boolean isNew = true;
        String authCode;
        int sealedMinutes;
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in once per process; later calls return the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
            running.server.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in servers on " + URL);
    }

    /** A test's own call: the next check of this order reports it paid. */
    public void markPaid(String oid) {
        paidOrders.put(oid, true);
    }

    /** The SMS code last sent to a phone or user name, as the phone would show it. */
    public String smsCode(String target) {
        return smsCodes.get(target);
    }

    /** Seals an account for this many minutes: its logins are refused with the time left. */
    public void seal(String username, int minutes) {
        findUser(username).sealedMinutes = minutes;
    }

    /** While down, the point receiver answers 503, as a server that cannot take points. */
    public void setPointsDown(boolean down) {
        pointsDown = down;
    }

    /** Each point event received, as its JSON, oldest first. */
    public List<String> points() {
        synchronized (points) {
            return new ArrayList<>(points);
        }
    }

    /** Each ThinkingData record received, as its JSON, oldest first. */
    public List<String> thinkingData() {
        synchronized (thinkingData) {
            return new ArrayList<>(thinkingData);
        }
    }

    /** 1: the real-name rules apply to logins (the default); 0: they do not. */
    public void setRealNamePolicy(int policy) {
        realNamePolicy = policy;
    }

    /** Every request received, oldest first. */
    public List<Request> received() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received on a path, oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) list.add(request);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        Object reply;
        try {
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/json") && body.length > 0 && body[0] == '{') {
                JsonObject json = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                for (String key : json.keySet()) {
                    params.put(key, json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : json.get(key).toString());
                }
            } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            requests.add(new Request(exchange.getRequestMethod(), path, params, body));
            if ("/ip/address".equals(path)) params.put("Caller", exchange.getRemoteAddress().getAddress().getHostAddress());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if ((auth != null && auth.matches("(OBS|AWS) .+:.+")) || params.containsKey("AccessKeyId")) {
                storage(exchange, path, body, auth != null ? auth.substring(4, auth.indexOf(':')) : params.get("AccessKeyId"));
                return;
            }
            if (pointsDown && "/track/sdk/client/behavior".equals(path)) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            reply = "/GetToken".equals(path) ? obsToken(new String(body, StandardCharsets.UTF_8)) : analytics(path, body);
            if (reply == null) reply = route(path, params);
        } catch (RuntimeException e) {
            requests.add(new Request(exchange.getRequestMethod(), path, params, body));
            reply = fail(-1, "stand-in: " + e);
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply
                : (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            // CENTER (mid layer)
            case "/API/verifySdkUser": return verifySdkUser(p);
            case "/API/generateOrderId": return generateOrderId(p);
            case "/API/saveUserGameInfo": roles.add(p); return ok("保存成功");
            case "/API/saveUserGameDevice": return ok("保存成功");
            case "/API/user/CheckGunFu": return checkGunFu(p);
            case "/appConfig/config": return ok(appConfig());
            // hot cloud, customer-service chat host
            case "/API/register":
            case "/API/loadsdkstep": return "success";
            case "/API/user/check": return ok("正常");
            // SERVER (account SDK)
            case "/oauth2/authorize": return login(p);
            case "/user/register": return register(p);
            case "/user/smscode": return smsCode(p);
            case "/user/modify_password": return modifyPassword(p);
            case "/user/bind": return bindPhone(p);
            case "/user/unbindPhone": return unbindPhone(p);
            case "/user/bindid": return bindId(p);
            case "/user/logoffUser": return logoff(p);
            case "/charge/create_order": return createOrder(p);
            case "/pay/alipay_web": return payPage(p, "str", "alipay");
            case "/pay/weixin_web": return payPage(p, "mweburl", "weixin");
            case "/pay/alipay_query":
            case "/pay/weixin_query":
            case "/pay/queryOrder": return checkOrder(p);
            case "/get/notice": return ok(data("show_notice", 1, "notice_str", "欢迎来到游戏"));
            case "/antiAddiction/userActionSend": return ok("ok");
            // game config server, IP service
            case "/api/v1/config": return ok(data("debug", 0, "godModel", 0, "gsTool", 0, "isDev", 0, "outServer", 0, "testServer", 0, "isLog", 0));
            case "/ip/address": return map("Data", p.get("Caller"));
            // customer service and forum hosts
            case "/Api/UserWork/GetUserUnRead": return map("code", 0, "total", 0, "data", data("isSession", false));
            case "/Api/UserWork/GetIsBlacklist": return map("code", 0, "data", data("isBlackList", false));
            case "/api/GameSdk/NewMessageCount": return map("status", 1, "serveStatus", 200, "data", 0);
            default: return page(path);
        }
    }

    // ---------------------------------------------------------------- CENTER

    private Object verifySdkUser(Map<String, String> p) {
        JsonObject info = gson.fromJson(p.get("LoginInfo"), JsonObject.class);
        User user = info == null || !info.has("uid") ? null : users.get(info.get("uid").getAsString());
        if (user == null || !info.has("auth_code") || !info.get("auth_code").getAsString().equals(user.authCode)) {
            return fail(1001, "登录信息无效");
        }
        String token = newId();
        String accessToken = newId();
        gameTokens.put(token, user.uid);
        accessTokens.put(accessToken, user.uid);
        Map<String, Object> data = data("Token", token, "NewUser", user.isNew, "isNew", user.isNew,
                "ExtraData", gson.toJson(data("access_token", accessToken)));
        user.isNew = false;
        Map<String, Object> reply = ok(data);
        reply.put("ExtraData", gson.toJson(data("uid", user.uid)));
        return reply;
    }

    private Object generateOrderId(Map<String, String> p) {
        String orderId = "M" + newId();
        midOrders.put(orderId, Integer.parseInt(p.get("ChargeMoney")));
        return ok(data("ChangeType", 0, "Discount", 1, "OrderId", orderId, "SdkUserId", p.get("UserId"),
                "UserGameInfo", p.get("ExtraInfo") == null ? "" : p.get("ExtraInfo"), "Expired", 0));
    }

    private Object checkGunFu(Map<String, String> p) {
        String uid = gameTokens.get(p.get("Token"));
        if (uid == null) return fail(1002, "token无效");
        int minLv = Integer.parseInt(p.get("MinLv"));
        int count = 0;
        synchronized (roles) {
            for (Map<String, String> role : roles) {
                if (uid.equals(role.get("UserId")) && Integer.parseInt(role.get("Lv")) >= minLv) count++;
            }
        }
        return ok(count);
    }

    private Map<String, Object> appConfig() {
        return data("ProtocolUrl", URL + "/h5/agreement.html", "ForumKey", "forum", "ForumUrl", URL + "/h5/forum",
                "ForumApiHost", URL, "ForumShareUrl", URL + "/h5/forum/share", "MiniGameUrl", URL + "/h5/minigame",
                "CustomerUrl", URL + "/h5/customer", "CustomerApiHost", URL, "ForumAppPackageName", "",
                "ForumAppDownloadUrl", "", "ForumAppGameId", "", "LoginStart", 20, "LoginEnd", 21);
    }

    // ---------------------------------------------------------------- SERVER

    private Object login(Map<String, String> p) {
        User user;
        if ("device".equals(p.get("type"))) {
            user = users.computeIfAbsent("G" + p.get("udid"), uid -> {
                User guest = new User();
                guest.uid = uid;
                return guest;
            });
        } else {
            user = findUser(p.get("username"));
            if (user == null) return fail(1003, "用户不存在");
            if (!user.password.equals(p.get("password"))) return fail(1004, "密码错误");
            if (user.sealedMinutes > 0) {
                Map<String, Object> reply = fail(-1802, "账号已被封禁");
                reply.put("Data", gson.toJson(data("Minutes", user.sealedMinutes)));
                return reply;
            }
        }
        return loginReply(user);
    }

    private Object register(Map<String, String> p) {
        String username = p.get("username");
        if (findUser(username) != null) return fail(1005, "用户名已存在");
        String code = p.get("smscode");
        if (code != null && !code.isEmpty() && !useCode(username, code)) return fail(1006, "验证码错误");
        User user = newUser(username, p.get("password"));
        if (username.matches("1\\d{10}")) user.phone = username;
        return loginReply(user);
    }

    private Object smsCode(Map<String, String> p) {
        String target = p.containsKey("phone") ? p.get("phone") : p.get("username");
        if (target == null || target.isEmpty()) return fail(1007, "手机号不能为空");
        String type = p.get("type");
        if ("2".equals(type) && findUser(target) == null) return fail(1003, "用户不存在");
        if ("4".equals(type) && accessTokens.get(String.valueOf(p.get("access_token"))) == null) return fail(1008, "请先登录");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(target, code);
        System.out.println("[sms] " + target + ": " + code);
        return ok("验证码已发送");
    }

    private Object modifyPassword(Map<String, String> p) {
        User user = findUser(p.get("username"));
        if (user == null) return fail(1003, "用户不存在");
        if (!useCode(p.get("username"), p.get("smscode"))) return fail(1006, "验证码错误");
        user.password = p.get("password");
        return ok("密码修改成功");
    }

    private Object bindPhone(Map<String, String> p) {
        User user = tokenUser(p);
        if (user == null) return fail(1008, "请先登录");
        if (!useCode(p.get("phone"), p.get("smscode"))) return fail(1006, "验证码错误");
        user.phone = p.get("phone");
        return ok("绑定成功");
    }

    private Object unbindPhone(Map<String, String> p) {
        User user = tokenUser(p);
        if (user == null) return fail(1008, "请先登录");
        if (!p.get("phone").equals(user.phone)) return fail(1009, "手机号与绑定的不一致");
        if (!useCode(p.get("phone"), p.get("smscode"))) return fail(1006, "验证码错误");
        user.phone = "";
        return ok("解绑成功");
    }

    private Object bindId(Map<String, String> p) {
        User user = tokenUser(p);
        if (user == null) return fail(1008, "请先登录");
        String name = new String(Base64.getMimeDecoder().decode(p.get("name").trim()), StandardCharsets.UTF_8);
        String idno = p.get("idno");
        if (name.isEmpty() || idno == null || !idno.matches("\\d{17}[\\dXx]")) return fail(1010, "身份信息有误");
        user.idNumber = idno;
        Map<String, Object> reply = ok(data("age", age(user)));
        reply.put("Message", "实名认证成功");
        return reply;
    }

    private Object logoff(Map<String, String> p) {
        User user = users.remove(String.valueOf(p.get("uid")));
        return user == null ? fail(1003, "用户不存在") : ok("注销申请已提交");
    }

    private Object createOrder(Map<String, String> p) {
        Integer price = midOrders.get(String.valueOf(p.get("ooid")));
        if (price == null) return fail(1011, "订单不存在");
        String oid = "S" + newId();
        sdkOrders.put(oid, p.get("ooid"));
        paidOrders.put(oid, false);
        Map<String, Object> reply = ok(data("type", 32 | 64 | 128, "oid", oid, "price", price));
        reply.put("Message", "下单成功");
        return reply;
    }

    private Object payPage(Map<String, String> p, String field, String kind) {
        String oid = p.get("oid");
        if (!sdkOrders.containsKey(String.valueOf(oid))) return fail(1011, "订单不存在");
        return ok(data(field, URL + "/h5/pay/" + kind + "?oid=" + oid));
    }

    private Object checkOrder(Map<String, String> p) {
        Boolean paid = paidOrders.get(String.valueOf(p.get("oid")));
        if (paid == null) return fail(1011, "订单不存在");
        return paid ? ok("支付成功") : fail(1012, "订单未支付");
    }

    // ---------------------------------------------------------------- analytics

    /** The analytics receivers, whose bodies are AES-encrypted with the library's keys. */
    private Object analytics(String path, byte[] body) {
        switch (path) {
            case "/api/anti-addiction/duration/report": {
                JsonObject report = gson.fromJson(com.tormerel.AesUtil2.decryptBytes(body), JsonObject.class);
                String user = report.get("userId").getAsString();
                long interval = report.get("intervalTs").getAsLong();
                String today = user + "@" + LocalDate.now();
                long day = playedToday.merge(today, interval, Long::sum);
                long all = playedInAll.merge(user, interval, Long::sum);
                return com.tormerel.AesUtil2.encryptToBytes(gson.toJson(map("code", 200, "data",
                        data("curDayDuration", day, "totalDuration", all, "currentTime", System.currentTimeMillis() / 1000))));
            }
            case "/track/sdk/client/behavior": {
                JsonObject request = gson.fromJson(new String(com.tormerel.AesUtil.decrypt(body), StandardCharsets.UTF_8), JsonObject.class);
                for (com.google.gson.JsonElement event : request.getAsJsonArray("dataList")) {
                    JsonObject record = event.getAsJsonObject().deepCopy();
                    record.add("behaviorPublic", request.get("behaviorPublic"));
                    points.add(record.toString());
                }
                return com.tormerel.AesUtil.encrypt(gson.toJson(map("code", 200, "message", "ok")).getBytes(StandardCharsets.UTF_8));
            }
            case "/api/device/id": {
                JsonObject device = gson.fromJson(new String(com.tormerel.AesUtil.decrypt(body), StandardCharsets.UTF_8), JsonObject.class);
                String id = UUID.nameUUIDFromBytes(device.toString().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                return com.tormerel.AesUtil.encrypt(gson.toJson(map("code", 200, "data", data("deviceId", id))).getBytes(StandardCharsets.UTF_8));
            }
            case "/ta/sync":
                thinkingData.add(new String(body, StandardCharsets.UTF_8));
                return map("code", 0);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- OBS

    /** Temporary keys for the bucket named in the multipart field StsParaModel, valid one hour. */
    private Object obsToken(String multipart) {
        int start = multipart.indexOf('{', multipart.indexOf("name=\"StsParaModel\""));
        JsonObject model = gson.fromJson(multipart.substring(start, multipart.lastIndexOf('}') + 1), JsonObject.class);
        String bucket = model.get("Bucket").getAsString();
        String secretId = "AK" + newId().substring(0, 18).toUpperCase();
        obsKeys.put(secretId, bucket);
        int now = (int) (System.currentTimeMillis() / 1000);
        return ok(data("Token", newId(), "TmpSecretId", secretId, "TmpSecretKey", newId(),
                "StartTime", now - 5, "ExpiredTime", now + 3600));
    }

    /** Object storage: PUT, GET and DELETE of /bucket/key, for keys this service issued. */
    private void storage(HttpExchange exchange, String path, byte[] body, String accessKey) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String bucket = host != null && !host.startsWith("127.0.0.1") ? host.substring(0, host.indexOf('.')) : null;
        String key = bucket != null ? bucket + path : path.substring(1);
        int status = 200;
        byte[] out = new byte[0];
        // Access is granted on the key id alone, when that key's bucket begins the object key; the
        // signature in the Authorization header is never checked here, unlike S3, which verifies
        // it with the secret key.
        if (accessKey == null || !key.startsWith(obsKeys.get(accessKey) + "/")) {
            status = 403;
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            Files.createDirectories(objects.resolve(key).getParent());
            Files.write(objects.resolve(key), body);
            // The ETag is the hex of the body's Java array hash, not the MD5 that S3 returns for a
            // plain upload, so it will not match an MD5 computed by the client.
            exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
        } else if ("DELETE".equals(exchange.getRequestMethod())) {
            // A delete of a missing object answers 404 here, while S3 answers 204 whether or not
            // the object existed.
            status = Files.deleteIfExists(objects.resolve(key)) ? 204 : 404;
        } else if (Files.isRegularFile(objects.resolve(key))) {
            out = Files.readAllBytes(objects.resolve(key));
        } else {
            status = 404;
        }
        // Error statuses go out with no body here, where S3 sends an XML error document that names
        // the error code.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A stored object, as "bucket/key". */
    public byte[] object(String bucketAndKey) throws IOException {
        Path file = objects.resolve(bucketAndKey);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private Object page(String path) {
        return "<html><body>" + path + "</body></html>";
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> loginReply(User user) {
        user.authCode = newId();
        Map<String, Object> data = data("age", age(user), "auth_code", user.authCode, "uid", user.uid,
                "phone", user.phone, "email", "", "isnew", user.isNew ? "1" : "0", "QQ", "",
                "new_id_auth", 0, "id_auth", realNamePolicy, "hasIdAuth", user.idNumber == null ? 0 : 1, "Holiday", "0");
        return ok(data);
    }

    private User newUser(String username, String password) {
        User user = new User();
        user.uid = String.valueOf(100000 + users.size() + 1);
        user.username = username;
        user.password = password;
        users.put(user.uid, user);
        return user;
    }

    private User findUser(String name) {
        for (User user : users.values()) {
            if (name != null && (name.equals(user.username) || name.equals(user.phone))) return user;
        }
        return null;
    }

    /** True when code is the one last sent to target; the code is then used up. */
    private boolean useCode(String target, String code) {
        return target != null && code != null && smsCodes.remove(target, code);
    }

    private User tokenUser(Map<String, String> p) {
        String uid = accessTokens.get(String.valueOf(p.get("access_token")));
        return uid == null ? null : users.get(uid);
    }

    private static int age(User user) {
        if (user.idNumber == null) return 0;
        LocalDate birth = LocalDate.parse(user.idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(birth, LocalDate.now()).getYears();
    }

    private String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = map("Code", 0, "Message", data instanceof String ? data : "");
        if (!(data instanceof String)) reply.put("Data", data);
        return reply;
    }

    private static Map<String, Object> fail(int code, String message) {
        return map("Code", code, "Message", message);
    }

    static Map<String, Object> data(Object... keyValues) {
        return map(keyValues);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
