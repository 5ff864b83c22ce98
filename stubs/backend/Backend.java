// Stand-in for the app's PHP backend (index.php?s=/Home/Api|DoctorApi|ServerApi/...): a replacement server on
// com.sun.net.httpserver over an in-memory model seeded from /backend/seed.json (shared/gaps/api.md is the contract).
// It also answers /SDK/v1/getSDKAuth as the meter SDK's licence server, which always refuses.
// Seed rule: a field whose name ends in "time" holding "-N" (or "+N") means load time minus (plus) N seconds;
// "-0" is the load instant (so it falls in today and in the current month).
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Backend {
    static final Gson G = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int PAGE = 10;
    /**
     * Each table is a list of rows held only in memory and filled from seed.json at start; nothing
     * is written back, so every change vanishes at stop and each start begins again from the seed.
     */
    final Map<String, List<JsonObject>> db = new HashMap<>();
    /**
     * Codes issued by Api/getSMSCode are only kept here and printed to standard output; no SMS is
     * sent, so the code has to be read through smsCode(phone) or the console.
     */
    final Map<String, String[]> sms = new HashMap<>(); // phone -> {code, expiry millis}
    final SecureRandom rnd = new SecureRandom();
    HttpServer server;
    ExecutorService pool;
    Path files;

    public static Backend start(int port) {
        try {
            Backend b = new Backend();
            // Uploaded files are written under a fresh temporary directory that stop() deletes, so
            // stored files do not outlast the process.
            b.files = Files.createTempDirectory("backend-files");
            try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
                JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
                long now = now();
                for (String t : seed.keySet()) {
                    if (!seed.get(t).isJsonArray()) continue; // "_comment"
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonElement e : seed.getAsJsonArray(t)) {
                        JsonObject o = e.getAsJsonObject();
                        for (String k : o.keySet()) {
                            String v = o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
                            if (k.endsWith("time") && v.matches("[-+]\\d+")) o.addProperty(k, String.valueOf(now + Long.parseLong(v)));
                        }
                        rows.add(o);
                    }
                    b.db.put(t, rows);
                }
            }
            // Listens only on the loopback address, so only programs on the same machine reach it;
            // a port of 0 lets the system pick a free port, which base() reads back from the bound
            // address.
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
            b.server.setExecutor(b.pool);
            b.server.createContext("/", b::handle);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try (java.util.stream.Stream<Path> w = Files.walk(files)) {
            w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(b.base());
        Thread.currentThread().join();
    }

    /** The last SMS code issued for phone (test hook). */
    public synchronized String smsCode(String phone) { String[] c = sms.get(phone); return c == null ? null : c[0]; }

    /** The review of a submitted service-user order: approve -> "4", reject -> "3" with content = reason. */
    public synchronized void reviewServiceOrder(String id, boolean approve, String reason) {
        JsonObject o = find("service_orders", "id", id);
        o.addProperty("status", approve ? "4" : "3");
        o.addProperty("content", approve ? "" : reason);
        news(s(o, "staff_uid"), "订单" + s(o, "order_no") + (approve ? "审核通过" : "审核未通过：" + reason));
    }

    public List<JsonObject> table(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    // ---------------------------------------------------------------- transport

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Object[]> f = new LinkedHashMap<>(); // name -> {filename, bytes}
        String p(String k) { return p.getOrDefault(k, ""); }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/getSDKAuth")) { send(ex, 200, "application/json;charset=utf-8", "{\"statusCode\":\"01\",\"msg\":\"认证失败\"}".getBytes(StandardCharsets.UTF_8)); return; }
            Map<String, String> query = new HashMap<>();
            form(q, query);
            String s = query.getOrDefault("s", "");
            if (!s.isEmpty()) {
                Req r = new Req();
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
                if (ct.toLowerCase().startsWith("multipart/") && m.find()) multipart(body, m.group(1), r);
                else form(new String(body, StandardCharsets.UTF_8), r.p);
                JsonObject out;
                // Every action runs under the instance lock, so the four pool threads still change
                // the shared maps one request at a time.
                synchronized (this) { out = route(s.replaceFirst("^/?Home/", ""), r); }
                if (out == null) { send(ex, 404, "text/plain", "no such action".getBytes()); return; }
                send(ex, 200, "application/json;charset=utf-8", G.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path p = files.resolve(path.substring(1)).normalize();
            if (path.length() > 1 && p.startsWith(files) && Files.isRegularFile(p)) {
                String type = URLConnection.guessContentTypeFromName(p.toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
            } else send(ex, 404, "text/plain", "not found".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    static void form(String q, Map<String, String> into) throws UnsupportedEncodingException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(byte[] b, String boundary, Req r) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, d, 0);
        while (i >= 0) {
            int start = i + d.length + 2, next = indexOf(b, d, start);
            if (next < 0 || start > b.length) break;
            int he = indexOf(b, crlf2, start);
            if (he < 0 || he > next) break;
            String head = new String(b, start, he - start, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            String name = attr(head, "[;\\s]name"), fn = attr(head, "filename");
            if (name != null) {
                if (fn == null) r.p.put(name, new String(part, StandardCharsets.UTF_8));
                else if (!fn.isEmpty() || part.length > 0) r.f.put(name, new Object[]{fn, part});
            }
            i = next;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] n, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Saves an uploaded file part; returns its relative path (served back at GET /path). */
    String save(Object[] part) throws IOException {
        String fn = (String) part[0];
        int dot = fn.lastIndexOf('.');
        String rel = "Uploads/" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + (dot >= 0 ? fn.substring(dot) : ".jpg");
        Path p = files.resolve(rel);
        Files.createDirectories(p.getParent());
        Files.write(p, (byte[]) part[1]);
        return rel;
    }

    // ---------------------------------------------------------------- model helpers

    static long now() { return System.currentTimeMillis() / 1000; }

    static String s(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : ""; }

    List<JsonObject> rows(String t) { return table(t); }

    List<JsonObject> where(String t, String k, String v) { return rows(t).stream().filter(o -> s(o, k).equals(v)).collect(Collectors.toList()); }

    JsonObject find(String t, String k, String v) { return rows(t).stream().filter(o -> s(o, k).equals(v)).findFirst().orElse(null); }

    JsonObject acc(String uid) { return uid.isEmpty() ? null : find("accounts", "uid", uid); }

    String nextId(String t, String k) {
        long max = 0;
        for (JsonObject o : rows(t)) try { max = Math.max(max, Long.parseLong(s(o, k))); } catch (NumberFormatException ignored) { }
        return String.valueOf(max + 1);
    }

    JsonObject insert(String t, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(t, "id"));
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        rows(t).add(o);
        return o;
    }

    void news(String uid, String content) { insert("news", "uid", uid, "content", content, "addtime", "" + now(), "status", "0", "deleted", "0"); }

    static JsonObject pick(JsonObject row, String... ks) {
        JsonObject o = new JsonObject();
        for (String k : ks) o.add(k, row.has(k) ? row.get(k).deepCopy() : new JsonPrimitive(""));
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Collection<JsonObject> c) { JsonArray a = new JsonArray(); c.forEach(a::add); return a; }

    static JsonObject env(int error, String msg, Object data) {
        return obj("error", error, "msg", msg, "data", data == null ? JsonNull.INSTANCE : data);
    }

    static JsonObject ok(String msg, Object data) { return env(0, msg, data); }

    /** Error with data null (the Gson-parsed endpoints). */
    static JsonObject err(String msg) { return env(1, msg, null); }

    /** The message in both msg and data (the fastjson endpoints that show either). */
    static JsonObject both(int error, String msg) { return env(error, msg, msg); }

    static List<String> list(String v) {
        v = v.trim().replaceAll("^\\[|\\]$", "").trim();
        return v.isEmpty() ? new ArrayList<>() : Arrays.stream(v.split(", ")).map(String::trim).collect(Collectors.toList());
    }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static double num(String v) { try { return Double.parseDouble(v); } catch (NumberFormatException e) { return 0; } }

    static String fmt(String pattern, String secs) { return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(secs) * 1000)); }

    static Comparator<JsonObject> newest() { return Comparator.comparingLong((JsonObject o) -> Long.parseLong(s(o, "addtime"))).reversed(); }

    boolean codeOk(String phone, String code) {
        String[] c = sms.get(phone);
        return c != null && !code.isEmpty() && c[0].equals(code) && Long.parseLong(c[1]) > System.currentTimeMillis();
    }

    void useCode(String phone) { sms.get(phone)[1] = "0"; }

    List<JsonObject> linked(String uid, String title) {
        return where("links", "uid", uid).stream().map(l -> find("patients", "id", s(l, "patient_id"))).filter(Objects::nonNull)
                .filter(p -> s(p, "username").contains(title) || s(p, "phone").contains(title)).collect(Collectors.toList());
    }

    JsonObject duixiang(JsonObject p) {
        JsonObject o = pick(p, "face", "username", "sex", "address", "age", "phone");
        o.addProperty("uid", s(p, "id"));
        o.addProperty("pid", s(p, "id"));
        return o;
    }

    /** One row per indicator: latest value, its status against the standard, and the history (null when none). */
    JsonArray health(String pid) {
        JsonArray out = new JsonArray();
        for (JsonObject ind : rows("indicators")) {
            List<JsonObject> hist = rows("measurements").stream().filter(m -> s(m, "patient_id").equals(pid) && s(m, "type").equals(s(ind, "type")))
                    .sorted(Comparator.comparingLong(m -> Long.parseLong(s(m, "addtime")))).collect(Collectors.toList());
            JsonObject row = pick(ind, "type", "title");
            String last = hist.isEmpty() ? null : s(hist.get(hist.size() - 1), "txt");
            row.addProperty("result_txt", last);
            row.addProperty("status_txt", last == null ? null : status(last, s(ind, "standard")));
            row.addProperty("standard", s(ind, "standard"));
            row.add("datainfo", hist.isEmpty() ? JsonNull.INSTANCE : arr(hist.stream().map(m -> pick(m, "txt", "addtime")).collect(Collectors.toList())));
            out.add(row);
        }
        return out;
    }

    static String status(String value, String standard) {
        Matcher v = Pattern.compile("\\d+(\\.\\d+)?").matcher(value), r = Pattern.compile("([\\d.]+)-([\\d.]+)").matcher(standard);
        if (!v.find() || !r.find()) return "";
        double x = Double.parseDouble(v.group());
        return x > Double.parseDouble(r.group(2)) ? "偏高" : x < Double.parseDouble(r.group(1)) ? "偏低" : "正常";
    }

    /** A Bluetooth reading as InformationEntry items: type 1 oxygen (bo), 2 pressure (sbp) and pulse, 3 glucose (glu); indicators 3, 1 and 4, 2. */
    static JsonArray reading(Req r) {
        JsonArray a = new JsonArray();
        String t = r.p("type");
        if (t.equals("1")) a.add(obj("type", "3", "value", r.p("bo")));
        if (t.equals("2")) { a.add(obj("type", "1", "value", r.p("sbp"))); a.add(obj("type", "4", "value", r.p("pulse"))); }
        if (t.equals("3")) a.add(obj("type", "2", "value", r.p("glu")));
        return a;
    }

    static final String[] SERVICE_STATUS = {"", "待服务", "审核中", "未通过", "已完成"}, HOME_STATUS = {"", "待接单", "服务中", "已完成"};

    JsonObject homeRow(JsonObject o, String... ks) {
        JsonObject r = pick(o, ks);
        r.addProperty("status_txt", HOME_STATUS[Integer.parseInt(s(o, "status"))]);
        return r;
    }

    JsonArray paths(Req r, String... names) throws IOException {
        JsonArray a = new JsonArray();
        for (String n : names) if (r.f.containsKey(n)) a.add(save(r.f.get(n)));
        return a;
    }

    /** apply_doctor / register_service_user: store what was sent and give the account its role. */
    JsonObject apply(Req r, String role, String type) throws IOException {
        JsonObject a = acc(r.p("uid"));
        if (a == null) return both(1, "用户不存在");
        if (r.p("username").isEmpty()) return both(1, "请填写真实姓名");
        for (String k : new String[]{"username", "sex", "birthday"}) a.addProperty(k, r.p(k));
        a.addProperty("cert_phone", r.p("phone"));
        a.add("idcard", paths(r, "idcard1", "idcard2"));
        a.add("licence", paths(r, "licence1", "licence2"));
        a.addProperty("is_serviceuser", role);
        a.addProperty("service_type", type);
        a.addProperty("is_adopt", "0");
        a.addProperty("applied", "1");
        return both(0, "提交成功，请等待审核");
    }

    static JsonArray pics(JsonObject a, String k) {
        JsonArray out = new JsonArray();
        if (a.has(k)) for (JsonElement e : a.getAsJsonArray(k)) out.add(obj("path", e.getAsString()));
        while (out.size() < 2) out.add(obj("path", ""));
        return out;
    }

    // ---------------------------------------------------------------- endpoints

    JsonObject route(String action, Req r) throws IOException {
        String uid = r.p("uid");
        JsonObject a = acc(uid);
        switch (action) {
            // ---------------- Home/Api
            case "Api/login": {
                JsonObject u = find("accounts", "phone", r.p("phone"));
                if (u == null || r.p("password").isEmpty() || !s(u, "password").equals(r.p("password"))) return err("手机号或密码错误");
                return ok("登录成功", pick(u, "uid", "is_adopt", "is_serviceuser"));
            }
            case "Api/register": {
                String ph = r.p("phone");
                if (ph.isEmpty()) return both(1, "请输入手机号");
                if (find("accounts", "phone", ph) != null) return both(1, "该手机号已注册");
                if (!codeOk(ph, r.p("smscode"))) return both(1, "验证码错误");
                if (r.p("pwd").isEmpty()) return both(1, "请输入密码");
                if (!r.p("pwd").equals(r.p("qrpwd"))) return both(1, "两次输入的密码不一致");
                useCode(ph);
                JsonObject u = obj("uid", nextId("accounts", "uid"), "phone", ph, "password", r.p("pwd"), "txpwd", "", "username", "", "sex", "",
                        "birthday", "", "face", "", "is_serviceuser", "5", "is_adopt", "0", "service_type", "", "on_duty", "1", "balance", 0, "income", "0.00", "applied", "0");
                rows("accounts").add(u);
                return both(0, "注册成功");
            }
            case "Api/getSMSCode": {
                String ph = r.p("phone");
                if (ph.isEmpty()) return both(1, "请输入手机号");
                String code = String.format("%06d", rnd.nextInt(1000000));
                sms.put(ph, new String[]{code, "" + (System.currentTimeMillis() + 600_000)});
                // Instead of texting the phone, the six-digit code is printed here; it stays valid
                // for 600,000 ms (ten minutes) from issue.
                System.out.println("SMS code for " + ph + ": " + code);
                return both(0, "短信验证码已发送");
            }
            case "Api/retrieve_pwd": {
                JsonObject u = find("accounts", "phone", r.p("phone"));
                if (u == null) return both(1, "该手机号未注册");
                if (!codeOk(r.p("phone"), r.p("smscode"))) return both(1, "验证码错误");
                if (r.p("pwd").isEmpty() || !r.p("pwd").equals(r.p("qrpwd"))) return both(1, "两次输入的密码不一致");
                useCode(r.p("phone"));
                u.addProperty("password", r.p("pwd"));
                return both(0, "修改密码成功");
            }
            case "Api/get_rongyun_token": {
                String id = r.p("userId");
                if (id.isEmpty()) return err("缺少用户");
                try {
                    // The token is built locally from the user id: "im1.", then the id in unpadded
                    // URL-safe Base64, then ".", then the first eight SHA-256 bytes as 16 hex
                    // digits; no outside messaging service is asked for it.
                    byte[] h = MessageDigest.getInstance("SHA-256").digest(("im-standin:" + id).getBytes(StandardCharsets.UTF_8));
                    StringBuilder hex = new StringBuilder();
                    for (int i = 0; i < 8; i++) hex.append(String.format("%02x", h[i]));
                    return ok("获取成功", obj("token", "im1." + Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8)) + "." + hex));
                } catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
            }
            case "Api/is_new_news":
                return ok("", where("news", "uid", uid).stream().filter(n -> s(n, "status").equals("0") && !s(n, "deleted").equals("1")).count());
            case "Api/my_news": {
                List<JsonObject> l = where("news", "uid", uid).stream().filter(n -> !s(n, "deleted").equals("1")).sorted(newest())
                        .map(n -> pick(n, "id", "content", "addtime", "status")).collect(Collectors.toList());
                return ok(l.isEmpty() ? "没有消息" : "", l.isEmpty() ? null : arr(l));
            }
            case "Api/del_news": {
                String st = r.p("status");
                if (!st.equals("1") && !st.equals("2")) return err("参数错误");
                for (JsonObject n : where("news", "uid", uid)) n.addProperty(st.equals("1") ? "status" : "deleted", "1");
                return both(0, st.equals("1") ? "已标记已读" : "删除成功");
            }
            case "Api/kehu_400_phone": {
                JsonArray ph = new JsonArray();
                ph.add(s(find("config", "key", "kehu_400_phone"), "value"));
                return ok("", ph);
            }
            case "Api/serviceStatistics": {
                double m = where("service_orders", "staff_uid", uid).stream().filter(o -> s(o, "status").equals("4")).mapToDouble(o -> num(s(o, "total_price"))).sum();
                return ok("", obj("money", money(m), "count", "" + where("links", "uid", uid).size()));
            }
            case "Api/user_list": {
                String[] reg = {"province", "city", "county", "street", "chun"};
                List<JsonObject> l = rows("patients").stream().filter(p -> Arrays.stream(reg).allMatch(k -> r.p(k).isEmpty() || r.p(k).equals(s(p, k))))
                        .filter(p -> s(p, "username").contains(r.p("name")))
                        .map(p -> obj("id", s(p, "id"), "name", s(p, "username"), "portrait", s(p, "face"))).collect(Collectors.toList());
                return ok("", arr(l));
            }
            case "Api/details": {
                JsonObject p = find("patients", "id", r.p("id"));
                if (p == null) return both(1, "用户不存在");
                JsonObject o = obj("name", s(p, "username"), "sex", s(p, "sex"), "age", s(p, "age"), "idcard", s(p, "idcard"), "address", s(p, "address"), "portrait", s(p, "face"));
                o.add("picture", arr(where("pictures", "patient_id", s(p, "id")).stream().map(x -> pick(x, "id", "path")).collect(Collectors.toList())));
                o.add("fuwu", arr(where("fuwu", "patient_id", s(p, "id")).stream().map(x -> pick(x, "id", "m_name", "m_username", "m_project", "m_price", "m_lprice", "m_endtime")).collect(Collectors.toList())));
                return ok("", o);
            }
            case "Api/service":
                return ok("", arr(rows("institutions").stream().map(x -> pick(x, "id", "title")).collect(Collectors.toList())));
            case "Api/getuserlist":
                return ok("", arr(where("staff", "institution_id", r.p("id")).stream().map(x -> pick(x, "uid", "username")).collect(Collectors.toList())));
            case "Api/getservicelist":
                return ok("", arr(where("projects", "institution_id", r.p("id")).stream().map(x -> pick(x, "id", "title", "price")).collect(Collectors.toList())));
            case "Api/getServiceAdd": {
                String pid = r.p("id");
                if (find("patients", "id", pid) == null) return both(1, "用户不存在");
                String[] ks = {"m_name", "m_username", "m_project", "m_price", "m_lprice", "m_endtime"};
                List<List<String>> cols = Arrays.stream(ks).map(k -> list(r.p(k))).collect(Collectors.toList());
                rows("fuwu").removeIf(x -> s(x, "patient_id").equals(pid));
                for (int i = 0; i < cols.get(0).size(); i++) {
                    JsonObject f = insert("fuwu", "patient_id", pid);
                    for (int k = 0; k < ks.length; k++) f.addProperty(ks[k], i < cols.get(k).size() ? cols.get(k).get(i) : "");
                }
                List<String> pics = list(r.p("picture_id"));
                for (JsonObject x : rows("pictures")) {
                    if (pics.contains(s(x, "id"))) x.addProperty("patient_id", pid);
                    else if (s(x, "patient_id").equals(pid)) x.addProperty("patient_id", "");
                }
                return both(0, "添加成功");
            }
            case "Api/serviceObjectPicture": {
                if (r.f.isEmpty()) return both(1, "请选择图片");
                JsonObject x = insert("pictures", "path", save(r.f.values().iterator().next()), "patient_id", "");
                return ok("上传成功", pick(x, "id", "path"));
            }
            case "Api/InformationEntry": {
                String pid = r.p("id");
                if (find("patients", "id", pid) == null) return both(1, "用户不存在");
                boolean reading = r.p("str").isEmpty(); // a Bluetooth meter's reading (Fragment_healthy.upBlueData), not the hand-entry list
                JsonArray items;
                try { items = reading ? reading(r) : JsonParser.parseString(r.p("str")).getAsJsonArray(); } catch (RuntimeException e) { return both(1, "数据格式错误"); }
                JsonArray cur = health(pid);
                for (JsonElement e : items) {
                    JsonObject it = e.getAsJsonObject();
                    String type = it.has("type") ? it.get("type").getAsString() : "", v = it.has("value") && !it.get("value").isJsonNull() ? it.get("value").getAsString().trim() : "";
                    if (v.isEmpty() || find("indicators", "type", type) == null) continue;
                    boolean same = false;
                    for (JsonElement c : cur) if (s(c.getAsJsonObject(), "type").equals(type)) same = v.equals(s(c.getAsJsonObject(), "result_txt"));
                    if (!same || reading) insert("measurements", "patient_id", pid, "type", type, "txt", v, "addtime", "" + now(), "by_uid", uid);
                }
                return both(0, "添加成功");
            }
            case "Api/region":
                return ok("", arr(where("regions", "pid", r.p("pid")).stream().map(x -> pick(x, "id", "name")).collect(Collectors.toList())));
            case "Api/scan_add_user": {
                JsonObject p = find("patients", "id", r.p("code").trim());
                if (p == null) return both(1, "无效的二维码");
                if (a == null) return both(1, "用户不存在");
                if (rows("links").stream().noneMatch(l -> s(l, "uid").equals(uid) && s(l, "patient_id").equals(s(p, "id"))))
                    insert("links", "uid", uid, "patient_id", s(p, "id"));
                if (!r.p("province").isEmpty())
                    for (String k : new String[]{"province", "city", "county", "street", "chun"}) p.addProperty(k, r.p(k));
                return both(0, "添加成功");
            }

            // ---------------- Home/DoctorApi
            case "DoctorApi/user_is_doctor":
                if (a == null) return both(1, "用户不存在");
                if (s(a, "is_serviceuser").equals("5") && !s(a, "applied").equals("1")) return both(0, "请选择服务类型");
                return both(1, "已认证");
            case "DoctorApi/apply_doctor":
                return apply(r, "0", "");
            case "DoctorApi/doctor_order": {
                List<JsonObject> l = where("doctor_orders", "uid", uid).stream().filter(o -> s(o, "status").equals(r.p("status"))).sorted(newest()).map(o -> {
                    JsonObject x = pick(o, "id", "order_no", "addtime", "username", "phone", "address", "total_price", "project");
                    x.addProperty("status_txt", s(o, "status").equals("2") ? "已完成" : "未完成");
                    return x;
                }).collect(Collectors.toList());
                return l.isEmpty() ? err("暂无订单") : ok("", arr(l));
            }
            case "DoctorApi/service_user_order": {
                boolean done = r.p("type").equals("2");
                List<JsonObject> l = where("service_orders", "staff_uid", uid).stream().filter(o -> s(o, "status").equals("4") == done).sorted(newest()).map(o -> {
                    JsonObject x = pick(o, "id", "addtime", "order_no", "total_price", "project");
                    x.add("service_obj_info", pick(find("patients", "id", s(o, "patient_id")), "username", "phone"));
                    x.addProperty("addtime", fmt("yyyy-MM-dd HH:mm", s(o, "addtime"))); // shown raw after "下单时间："
                    x.addProperty("status_txt", SERVICE_STATUS[Integer.parseInt(s(o, "status"))]);
                    return x;
                }).collect(Collectors.toList());
                return l.isEmpty() ? both(1, "暂无订单") : ok("", arr(l));
            }
            case "DoctorApi/service_order_info": {
                JsonObject o = find("service_orders", "id", r.p("id"));
                if (o == null) return both(1, "订单不存在");
                JsonObject p = find("patients", "id", s(o, "patient_id")), x = pick(o, "status", "content", "total_price", "projectlist");
                x.add("piclist", arr(o.getAsJsonArray("piclist").asList().stream().map(e -> obj("path", e.getAsString())).collect(Collectors.toList())));
                JsonObject info = pick(p, "username", "address", "age", "phone", "face");
                info.addProperty("sex", s(p, "sex").equals("男") ? "1" : "0");
                x.add("service_user_info", info);
                return ok("", x);
            }
            case "DoctorApi/add_service_ziliao": {
                JsonObject o = find("service_orders", "id", r.p("id"));
                if (o == null || !s(o, "staff_uid").equals(uid)) return both(1, "订单不存在");
                if (!s(o, "status").equals("1") && !s(o, "status").equals("3")) return both(1, "订单已提交审核");
                JsonArray pl = new JsonArray();
                for (Object[] f : r.f.values()) pl.add(save(f));
                o.add("piclist", pl);
                o.addProperty("status", "2");
                o.addProperty("content", "");
                return both(0, "提交成功，等待审核");
            }
            case "DoctorApi/doctor_management": {
                if (a == null) return both(1, "用户不存在");
                long n = where("doctor_orders", "uid", uid).stream().filter(o -> s(o, "status").equals("2")).count();
                return ok("", obj("doctor_income", s(a, "income"), "doctor_balance", a.get("balance").getAsInt(), "doctor_order_num", "" + n));
            }
            case "DoctorApi/doctor_service_object":
            case "DoctorApi/service_user_list": {
                List<JsonObject> l = linked(uid, r.p("title")).stream().map(this::duixiang).collect(Collectors.toList());
                return l.isEmpty() ? err("没有对象") : ok("", arr(l));
            }
            case "DoctorApi/user_info": {
                JsonObject p = find("patients", "id", uid);
                if (p == null) return err("用户不存在");
                JsonObject x = pick(p, "user_height", "user_weight", "is_married", "is_smoking", "drink", "is_diet", "is_sleep", "bowel", "ache");
                x.add("user_info", obj("age", s(p, "age"), "sex", s(p, "sex").equals("女") ? "1" : "0"));
                x.add("list", health(uid));
                return ok("", x);
            }
            case "DoctorApi/ServicePersonal":
                return find("patients", "id", r.p("id")) == null ? err("用户不存在") : ok("", health(r.p("id")));
            case "DoctorApi/doctor_authenticate": {
                if (a == null || (s(a, "is_serviceuser").equals("5") && !s(a, "applied").equals("1"))) return both(1, "暂无认证信息");
                JsonObject x = pick(a, "username", "sex", "birthday", "hospital", "nurses", "resign", "skilful");
                x.addProperty("phone", s(a, "cert_phone").isEmpty() ? s(a, "phone") : s(a, "cert_phone"));
                x.add("idcard", pics(a, "idcard"));
                x.add("licence", pics(a, "licence"));
                return ok("", x);
            }
            case "DoctorApi/doctor_received_mind": {
                int p;
                try { p = Math.max(1, Integer.parseInt(r.p("p"))); } catch (NumberFormatException e) { p = 1; }
                List<JsonObject> l = where("heart_money", "doctor_uid", uid).stream().sorted(newest()).skip((p - 1L) * PAGE).limit(PAGE)
                        .map(o -> pick(o, "id", "username", "face", "money", "content", "addtime")).collect(Collectors.toList());
                return l.isEmpty() ? err("没有更多了") : ok("", arr(l));
            }
            case "DoctorApi/doctor_bill": {
                List<JsonObject> l = where("bills", "uid", uid).stream().filter(b -> fmt("yyyy-MM", s(b, "addtime")).equals(r.p("riqi"))).sorted(newest())
                        .map(b -> pick(b, "id", "title", "type", "money", "addtime")).collect(Collectors.toList());
                return ok("", obj("list", l.isEmpty() ? JsonNull.INSTANCE : arr(l)));
            }
            case "DoctorApi/doctor_service": {
                List<JsonObject> l = where("doctor_services", "uid", uid).stream().map(o -> pick(o, "id", "title", "price", "status")).collect(Collectors.toList());
                return l.isEmpty() ? both(1, "暂无服务") : ok("", arr(l));
            }
            case "DoctorApi/doctor_expressive": {
                if (a == null) return both(1, "用户不存在");
                if (s(a, "txpwd").isEmpty()) return both(1, "请先设置提现密码");
                if (!s(a, "txpwd").equals(r.p("pwd"))) return both(1, "提现密码错误");
                int m;
                try { m = Integer.parseInt(r.p("money").trim()); } catch (NumberFormatException e) { m = 0; }
                if (m <= 0) return both(1, "请输入正确的金额");
                int bal = a.get("balance").getAsInt();
                if (m > bal) return both(1, "余额不足");
                a.addProperty("balance", bal - m);
                String t = "" + now();
                insert("withdrawals", "uid", uid, "type", r.p("type"), "bankname", r.p("bankname"), "banknumber", r.p("banknumber"),
                        "username", r.p("username"), "money", money(m), "status", "0", "addtime", t);
                insert("bills", "uid", uid, "title", "提现", "type", "2", "money", money(m), "addtime", t);
                news(uid, "您的提现申请（" + money(m) + "元）已提交，请等待处理");
                return both(0, "提现申请已提交");
            }
            case "DoctorApi/doctor_installed": {
                if (a == null) return both(1, "用户不存在");
                if (!r.p("type").equals("1")) return ok("", pick(a, "username", "phone", "face", "birthday", "sex"));
                if (!codeOk(r.p("phone"), r.p("smscode"))) return both(1, "验证码错误");
                if (r.p("txpwd").isEmpty() || !r.p("txpwd").equals(r.p("qrpwd"))) return both(1, "两次输入的密码不一致");
                useCode(r.p("phone"));
                a.addProperty("txpwd", r.p("txpwd"));
                return both(0, "提现密码设置成功");
            }
            case "DoctorApi/doctor_update_pwd": {
                if (a == null || !s(a, "phone").equals(r.p("phone"))) return both(1, "手机号与账号不符");
                if (!codeOk(r.p("phone"), r.p("smscode"))) return both(1, "验证码错误");
                if (r.p("pwd").isEmpty() || !r.p("pwd").equals(r.p("qrpwd"))) return both(1, "两次输入的密码不一致");
                useCode(r.p("phone"));
                a.addProperty("password", r.p("pwd"));
                return both(0, "密码修改成功");
            }
            case "DoctorApi/doctor_update_phone": {
                String np = r.p("newphone");
                if (a == null) return both(1, "用户不存在");
                if (np.isEmpty()) return both(1, "请输入新手机号");
                if (find("accounts", "phone", np) != null) return both(1, "该手机号已注册");
                if (!codeOk(np, r.p("smscode"))) return both(1, "验证码错误");
                useCode(np);
                a.addProperty("phone", np);
                return both(0, "手机号修改成功");
            }
            case "DoctorApi/doctor_proposal":
                if (a == null || r.p("content").trim().isEmpty()) return both(1, "提交失败");
                insert("feedback", "uid", uid, "content", r.p("content"), "addtime", "" + now());
                return both(0, "感谢你的建议");
            case "DoctorApi/set_doctor_commute": {
                String st = r.p("status");
                if (a == null || !(st.equals("0") || st.equals("1"))) return both(1, "设置失败");
                a.addProperty("on_duty", st);
                return both(0, st.equals("0") ? "已上班" : "已下班");
            }
            case "DoctorApi/get_doctor_commute":
                return a == null ? both(1, "用户不存在") : ok("", s(a, "on_duty"));
            case "DoctorApi/doctor_ensure": {
                List<JsonObject> l = where("deposits", "uid", uid).stream().map(o -> pick(o, "riqi", "money", "content")).collect(Collectors.toList());
                return l.isEmpty() ? both(1, "暂无保证金记录") : ok("", arr(l));
            }
            case "DoctorApi/doctor_statistics": {
                List<JsonObject> l = where("doctor_orders", "uid", uid).stream()
                        .filter(o -> s(o, "status").equals("2") && fmt("yyyy-MM-dd", s(o, "addtime")).equals(r.p("riqi"))).collect(Collectors.toList());
                return ok("", obj("money", money(l.stream().mapToDouble(o -> num(s(o, "total_price"))).sum()), "count", "" + l.size()));
            }

            // ---------------- Home/ServerApi
            case "ServerApi/register_service_user": {
                int t = Arrays.asList("1", "2", "3").indexOf(r.p("service_type"));
                return t < 0 ? both(1, "服务类型错误") : apply(r, "" + (t + 2), r.p("service_type"));
            }
            case "ServerApi/user_answer_list": {
                List<JsonObject> l = where("home_orders", "status", "1").stream().sorted(newest())
                        .map(o -> pick(o, "order_num", "money", "address", "start_time", "end_time", "addtime", "service_type")).collect(Collectors.toList());
                return l.isEmpty() ? both(1, "暂无订单") : ok("", arr(l));
            }
            case "ServerApi/order_info": {
                JsonObject o = find("home_orders", "order_num", r.p("order_num"));
                return o == null ? both(1, "订单不存在") : ok("", homeRow(o, "order_num", "service_type", "status", "money", "start_time", "end_time", "addtime", "address", "username", "phone", "content"));
            }
            case "ServerApi/user_answer": {
                JsonObject o = find("home_orders", "order_num", r.p("order_num"));
                if (o == null || a == null) return both(1, "订单不存在");
                if (!s(o, "status").equals("1")) return both(1, "该订单已被接");
                o.addProperty("status", "2");
                o.addProperty("taker_uid", uid);
                return both(0, "接单成功");
            }
            case "ServerApi/order_list": {
                List<JsonObject> l = where("home_orders", "taker_uid", uid).stream().filter(o -> s(o, "is_over").equals(r.p("is_over").isEmpty() ? "0" : r.p("is_over")))
                        .sorted(newest()).map(o -> homeRow(o, "order_num", "addtime", "username", "phone", "address", "money", "start_time", "end_time", "service_type"))
                        .peek(x -> x.addProperty("addtime", fmt("yyyy-MM-dd HH:mm", s(x, "addtime")))) // shown raw after "下单时间："
                        .collect(Collectors.toList());
                return l.isEmpty() ? both(1, "暂无订单") : ok("", arr(l));
            }
            case "ServerApi/user_confirm_complete": {
                JsonObject o = find("home_orders", "order_num", r.p("order_num"));
                if (o == null || !s(o, "taker_uid").equals(uid)) return both(1, "订单不存在");
                if (!s(o, "status").equals("2")) return both(1, "订单状态错误");
                o.addProperty("status", "3");
                o.addProperty("is_over", "1");
                news(uid, "订单" + s(o, "order_num") + "已完成");
                return both(0, "订单已完成");
            }
            default:
                return null;
        }
    }
}
