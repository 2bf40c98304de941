/*
 * Stand-in for the flora web service, which cannot be had here: a small HTTP server on a free
 * 127.0.0.1 port that the tests and the start command run in-process, with the JVM property
 * flora.server pointed at it. It works over its own data file (standin/flora-data.json):
 * accounts, devices with their sensors, settings and stored readings, plants, alarms and app
 * versions. Every answer is computed from the request and that data, in the service's envelope
 * {success, result, page, errorDesc}. Plant identification, which no served package does, picks
 * the plant whose name the uploaded file's name holds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceStandIn {
    private final HttpServer server;
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private JSONObject data;

    private ServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        reset();
        server.start();
    }

    /** Starts the service on a free 127.0.0.1 port. */
    public static ServiceStandIn start() throws IOException {
        return new ServiceStandIn();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Reloads the data file and ends every session. */
    public synchronized void reset() throws IOException {
        try (InputStream in = ServiceStandIn.class.getResourceAsStream("/standin/flora-data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        tokens.clear();
        photos.clear();
    }

    /** The live data, as the endpoints have changed it. */
    public synchronized JSONObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/photo/") || path.startsWith("/download/")) {
            byte[] file = path.startsWith("/photo/") ? photos.get(path)
                    : data.has("download") ? data.optString("download").getBytes(StandardCharsets.UTF_8) : null;
            send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
            return;
        }
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(path, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Exception e) {
            reply = fail("请求有误：" + e.getMessage());
        }
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private JSONObject answer(String path, Map<String, String> q, String contentType, byte[] body) throws Exception {
        if (path.equals("/service/login")) {
            JSONObject account = find(data.getJSONArray("accounts"), "phone", q.get("phone"));
            if (account == null || !account.getString("password").equals(q.get("password"))) {
                return fail("手机号或密码错误");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            return ok(user(account, token), 0);
        }
        JSONObject account = q.get("token") == null ? null : tokens.get(q.get("token"));
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        switch (path) {
            case "/service/auth/token":
                return ok(user(account, q.get("token")), 0);
            case "/service/logout":
                tokens.remove(q.get("token"));
                return ok(null, 0);
            case "/service/feedback":
                account.getJSONArray("feedback").put(new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("content"));
                return ok(null, 0);
            case "/service/flora/alarm":
                return page(account.getJSONArray("alarms"), q);
            case "/service/floras":
                return page(floras(q.get("name")), q);
            case "/service/flora/stu":
                return identify(multipartFileName(contentType, body));
            case "/service/data/current":
                return current(account, q.get("sn"));
            case "/service/device/cmd":
                return command(device(account, "sn", q.get("sn")), "index", q.get("index"));
            case "/service/device/control":
                return command(device(account, "deviceId", q.get("deviceid")), "apopore", q.get("apopore"));
            case "/service/device/sensor-setting":
                return ok(device(account, "sn", q.get("sn")).getJSONObject("setting"), 0);
            case "/service/sensor-setting/update":
                return updateSetting(device(account, "sn", q.get("sn")), q);
            case "/service/sense/update":
                return updateSensor(sensor(account, q.get("senseid")), new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "/service/sense/photo":
                return storePhoto(sensor(account, q.get("senseid")), contentType, body);
            case "/service/user/device/bind":
                return bind(account, q.get("sn"));
            case "/service/app/version":
                return versions();
            case "/service/data/curve":
                return curve(account, q.get("sn"), Integer.parseInt(q.get("day")));
            default:
                return fail("未知接口：" + path);
        }
    }

    private JSONObject user(JSONObject account, String token) throws JSONException {
        return new JSONObject().put("userId", account.get("userId")).put("phone", account.get("phone"))
                .put("token", token).put("sn", new JSONArray(account.getJSONArray("sn").toString()));
    }

    private JSONObject page(JSONArray all, Map<String, String> q) throws JSONException {
        int size = data.getInt("pageSize");
        int pages = (all.length() + size - 1) / size;
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        JSONArray slice = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            slice.put(all.get(i));
        }
        return ok(slice, pages);
    }

    private JSONArray floras(String name) throws JSONException {
        JSONArray all = data.getJSONArray("floras");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (name == null || f.getString("name").contains(name) || f.getString("alias").contains(name)
                    || f.getString("ename").contains(name.toLowerCase(Locale.ROOT))) {
                out.put(f);
            }
        }
        return out;
    }

    private JSONObject identify(String fileName) throws JSONException {
        JSONArray all = data.getJSONArray("floras");
        String lower = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (lower.contains(f.getString("ename")) || lower.contains(f.getString("name"))) {
                return ok(new JSONObject().put("guessName", f.getString("name")).put("baikeContent", f.getString("description")), 0);
            }
        }
        return fail("未能识别这张图片");
    }

    private JSONObject current(JSONObject account, String sn) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray sns = account.getJSONArray("sn");
        for (int i = 0; i < sns.length(); i++) {
            JSONObject device = find(data.getJSONArray("devices"), "sn", sns.getString(i));
            if (device != null && (sn == null || sn.equals(sns.getString(i)))) {
                JSONArray sensors = device.getJSONArray("sensors");
                for (int j = 0; j < sensors.length(); j++) {
                    out.put(sensors.get(j));
                }
            }
        }
        if (sn != null && out.length() == 0) {
            return fail("没有这个设备：" + sn);
        }
        return ok(out, out.length() == 0 ? 0 : 1);
    }

    private JSONObject command(JSONObject device, String key, String value) throws JSONException {
        int n = Integer.parseInt(value);
        if (key.equals("index") ? n < 1 || n > 4 : n < 1 || n > 2) {
            return fail("参数超出范围：" + key + "=" + value);
        }
        if (!device.getBoolean("online")) {
            return fail("设备离线");
        }
        device.append("commands", new JSONObject().put(key, n).put("time", System.currentTimeMillis()));
        return ok(null, 0);
    }

    private JSONObject updateSetting(JSONObject device, Map<String, String> q) throws JSONException {
        JSONObject setting = device.getJSONObject("setting");
        for (int i = 1; i <= 4; i++) {
            if (q.containsKey("controller" + i)) {
                setting.put("controller" + i, q.get("controller" + i));
            }
            if (q.containsKey("state" + i)) {
                setting.put("state" + i, Integer.parseInt(q.get("state" + i).trim()));
            }
        }
        return ok(setting, 0);
    }

    private JSONObject updateSensor(JSONObject sensor, JSONObject body) throws JSONException {
        if (body.has("name")) {
            sensor.put("name", body.getString("name"));
        }
        if (body.has("floraId")) {
            sensor.put("floraId", Integer.parseInt(body.getString("floraId")));
            sensor.put("floraName", body.optString("floraName", sensor.optString("floraName")));
        }
        if (body.has("wWetness")) {
            sensor.put("wWetness", Integer.parseInt(body.getString("wWetness").trim()));
        }
        if (body.has("longitude") && body.has("latitude")) {
            sensor.put("longitude", Double.parseDouble(body.getString("longitude")));
            sensor.put("latitude", Double.parseDouble(body.getString("latitude")));
        }
        return ok(sensor, 0);
    }

    private JSONObject storePhoto(JSONObject sensor, String contentType, byte[] body) throws JSONException {
        byte[] file = multipartFile(contentType, body);
        if (file == null || file.length == 0) {
            return fail("没有收到图片");
        }
        String path = "/photo/" + sensor.getInt("senseId") + "-" + (photos.size() + 1) + ".jpg";
        photos.put(path, file);
        sensor.put("photo", baseUrl() + path);
        return ok(sensor, 0);
    }

    private JSONObject bind(JSONObject account, String sn) throws JSONException {
        if (sn == null || sn.trim().length() != 13) {
            return fail("序列号无效");
        }
        JSONArray sns = account.getJSONArray("sn");
        for (int i = 0; i < sns.length(); i++) {
            if (sns.getString(i).equals(sn)) {
                return ok(null, 0);
            }
        }
        sns.put(sn);
        return ok(null, 0);
    }

    private JSONObject versions() throws JSONException {
        JSONArray out = new JSONArray(data.getJSONArray("versions").toString());
        for (int i = 0; i < out.length(); i++) {
            out.getJSONObject(i).put("addr", baseUrl() + "/download/flora-" + out.getJSONObject(i).getString("version") + ".apk");
        }
        return ok(out, 0);
    }

    /** Per day, oldest first: the average, high and low of each stored reading. */
    private JSONObject curve(JSONObject account, String sn, int days) throws JSONException {
        JSONArray sns = account.getJSONArray("sn");
        if (sn == null && sns.length() > 0) {
            sn = sns.getString(0);
        }
        JSONObject device = sn == null ? null : device(account, "sn", sn);
        String[] names = {"temp", "light", "dwetness", "swetness", "swetness2"};
        JSONArray out = new JSONArray();
        double[] total = new double[names.length];
        int[] count = new int[names.length];
        for (int d = days - 1; device != null && d >= 0; d--) {
            List<JSONArray> rows = new ArrayList<>();
            JSONArray readings = device.getJSONArray("readings");
            for (int i = 0; i < readings.length(); i++) {
                if (readings.getJSONArray(i).getInt(0) == d) {
                    rows.add(readings.getJSONArray(i));
                }
            }
            if (rows.isEmpty()) {
                continue;
            }
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -d);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            JSONObject point = new JSONObject().put("time", day.getTimeInMillis());
            for (int k = 0; k < names.length; k++) {
                if (rows.get(0).length() <= k + 2) {
                    continue;
                }
                int sum = 0, high = Integer.MIN_VALUE, low = Integer.MAX_VALUE;
                for (JSONArray r : rows) {
                    int v = r.getInt(k + 2);
                    sum += v;
                    high = Math.max(high, v);
                    low = Math.min(low, v);
                }
                point.put(names[k], Math.round((float) sum / rows.size())).put("h" + names[k], high).put("l" + names[k], low);
                total[k] += sum;
                count[k] += rows.size();
            }
            out.put(point);
        }
        String content = out.length() == 0 ? "近" + days + "天没有数据"
                : String.format(Locale.CHINA, "近%d天平均温度%.1f℃，平均光照%.0f，平均空气湿度%.0f%%，平均土壤湿度%.0f%%",
                days, total[0] / count[0], total[1] / count[1], total[2] / count[2], total[3] / count[3]);
        return ok(new JSONObject().put("sn", new JSONArray(sns.toString())).put("data", out).put("content", content), 0);
    }

    private JSONObject device(JSONObject account, String key, String value) throws JSONException {
        JSONArray sns = account.getJSONArray("sn");
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (String.valueOf(d.get(key)).equals(value)) {
                for (int j = 0; j < sns.length(); j++) {
                    if (sns.getString(j).equals(d.getString("sn"))) {
                        return d;
                    }
                }
            }
        }
        throw new JSONException("没有这个设备：" + value);
    }

    private JSONObject sensor(JSONObject account, String senseId) throws JSONException {
        JSONArray sns = account.getJSONArray("sn");
        for (int i = 0; i < sns.length(); i++) {
            JSONObject device = find(data.getJSONArray("devices"), "sn", sns.getString(i));
            JSONObject s = device == null ? null : find(device.getJSONArray("sensors"), "senseId", senseId);
            if (s != null) {
                return s;
            }
        }
        throw new JSONException("没有这个传感器：" + senseId);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.getJSONObject(i).get(key)).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok(Object result, int page) throws JSONException {
        JSONObject reply = new JSONObject().put("success", true).put("page", page).put("errorDesc", "");
        return result == null ? reply : reply.put("result", result);
    }

    private static JSONObject fail(String errorDesc) {
        try {
            return new JSONObject().put("success", false).put("page", 0).put("errorDesc", errorDesc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** The head of the multipart part named "file" and where its content starts and ends. */
    private static int[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        for (int start = indexOf(body, boundary, 0); start >= 0; start = indexOf(body, boundary, start + boundary.length)) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                return new int[]{start, headEnd + 4, next - 2};
            }
        }
        return null;
    }

    private static byte[] multipartFile(String contentType, byte[] body) {
        int[] part = filePart(contentType, body);
        if (part == null) {
            return null;
        }
        byte[] file = new byte[part[2] - part[1]];
        System.arraycopy(body, part[1], file, 0, file.length);
        return file;
    }

    private static String multipartFileName(String contentType, byte[] body) {
        int[] part = filePart(contentType, body);
        if (part == null) {
            return null;
        }
        String head = new String(body, part[0], part[1] - part[0], StandardCharsets.UTF_8);
        int at = head.indexOf("filename=\"");
        return at < 0 ? null : head.substring(at + 10, head.indexOf('"', at + 10));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
