// Stand-in for the app's backend, which can't be had: a small in-memory server on loopback.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on loopback, written
 * from the client's calls in AccountManager. It keeps everything in memory. The sign-in part is a
 * plain stand-in: accounts, tokens, passwords and SMS codes (a "sent" code is printed on the
 * console). Task sync merges each user's tasks, steps and lists by lastEditTime.
 * Start: mvn -q compile exec:java (listens where TaskStatus.BASE_URL points, port 8090 by default).
 */
public class TaskServer {
    public static final String TOKEN_NAME = "satoken";

    /** One account and its ways to log in. */
    public static class Account {
        public int userId;
        public String telephone, email, password, wxOpenId, wxNickName, qqOpenId, qqNickName;

        int loginMethods() {
            return (telephone != null ? 1 : 0) + (email != null ? 1 : 0) + (wxOpenId != null ? 1 : 0) + (qqOpenId != null ? 1 : 0);
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** userId → kind ("tasks", "steps", "lists") → id → item. */
    public final Map<Integer, Map<String, Map<Long, JSONObject>>> userData = new HashMap<>();
    public final List<JSONObject> traces = new ArrayList<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int nextUserId = 1;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        URI uri = URI.create(unnamed.TaskStatus.BASE_URL);
        new TaskServer().start(uri.getPort());
        System.out.println("Server replacement listening on " + unnamed.TaskStatus.BASE_URL);
    }

    public TaskServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            JSONObject reply;
            try {
                synchronized (this) {
                    reply = handle(exchange.getRequestURI().getPath(), exchange);
                }
            } catch (RuntimeException e) {
                reply = refuse("请求有误", String.valueOf(e));
            }
            byte[] body = (reply == null ? "{}" : reply.toJSONString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private JSONObject handle(String path, HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw = readAll(exchange.getRequestBody());
        Map<String, Object> in = type.startsWith("multipart/") ? multipart(raw, type)
                : type.startsWith("application/x-www-form-urlencoded") ? form(new String(raw, StandardCharsets.UTF_8))
                : raw.length == 0 ? new HashMap<>() : JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
        Account caller = accounts.get(tokens.get(exchange.getRequestHeaders().getFirst(TOKEN_NAME)));
        switch (path) {
            case "/user/sendSmsCode": return sendSmsCode(str(in, "telephone"));
            case "/user/login": return login(in);
            case "/user/checkNewUser": return success(findBy("email", str(in, "email")) != null);
            case "/user/checkThirdPartyBinding":
                return success("wx".equals(in.get("type")) ? findBy("wx", wxOpenId(str(in, "wxCode"))) != null
                        : findBy("qq", str(in, "qqOpenId")) != null);
            case "/task/sync": return caller == null ? notLoggedIn() : sync(caller, in);
            case "/trace/upload":
                traces.add(new JSONObject(in));
                return ok("上传成功");
            case "/feedback/submit":
                feedback.add(in);
                return ok("反馈成功");
            default:
                return caller == null ? (path.startsWith("/user/") ? notLoggedIn() : null) : account(path, caller, in);
        }
    }

    private JSONObject account(String path, Account a, Map<String, Object> in) {
        switch (path) {
            case "/user/bindPhone":
                if (!codeMatches(str(in, "newPhone"), str(in, "otpCode"))) return refuse("验证码错误", "验证码错误或已过期");
                if (findBy("telephone", str(in, "newPhone")) != null) return refuse("手机号已被绑定", "该手机号已绑定其他账号");
                a.telephone = str(in, "newPhone");
                return ok("绑定成功");
            case "/user/changePhone":
                if (!str(in, "oldPhone").equals(a.telephone)) return refuse("原手机号不符", "原手机号不符");
                if (!codeMatches(str(in, "newPhone"), str(in, "otpCode"))) return refuse("验证码错误", "验证码错误或已过期");
                if (findBy("telephone", str(in, "newPhone")) != null) return refuse("手机号已被绑定", "该手机号已绑定其他账号");
                a.telephone = str(in, "newPhone");
                return ok("修改手机号成功");
            case "/user/bindEmail":
                if (findBy("email", str(in, "email")) != null) return refuse("邮箱已被绑定", "该邮箱已绑定其他账号");
                a.email = str(in, "email");
                a.password = str(in, "password");
                return ok("绑定成功");
            case "/user/changePassword":
                if (a.password != null && !a.password.equals(str(in, "oldPassword"))) return refuse("原密码错误", "原密码错误");
                a.password = str(in, "newPassword");
                return ok("修改密码成功");
            case "/user/bindThirdParty": {
                boolean wx = "wx".equals(in.get("type"));
                String openId = wx ? wxOpenId(str(in, "wxCode")) : str(in, "qqOpenId");
                if (findBy(wx ? "wx" : "qq", openId) != null) return refuse("已被绑定", "该账号已绑定其他用户");
                String nickName = wx ? "微信用户" : str(in, "qqNickName");
                if (wx) { a.wxOpenId = openId; a.wxNickName = nickName; } else { a.qqOpenId = openId; a.qqNickName = nickName; }
                JSONObject reply = ok("绑定成功");
                reply.put("bindThird", nickName);
                return reply;
            }
            case "/user/unbindThirdParty": {
                boolean wx = "wx".equals(String.valueOf(in.get("type")));
                if ((wx ? a.wxOpenId : a.qqOpenId) == null) return refuse("未绑定", "该账号未绑定");
                if (a.loginMethods() <= 1) return refuse("最后一个凭证", "最后一个登录方式不能解绑");
                if (wx) { a.wxOpenId = null; a.wxNickName = null; } else { a.qqOpenId = null; a.qqNickName = null; }
                return ok("解绑成功");
            }
            case "/user/cancelAccount": {
                String kind = str(in, "type");
                boolean proven = "telephone".equals(kind) ? str(in, "telephone").equals(a.telephone) && codeMatches(a.telephone, str(in, "otpCode"))
                        : "email".equals(kind) ? str(in, "email").equals(a.email) && str(in, "password").equals(a.password)
                        : "wx".equals(kind) ? str(in, "wxOpenId").equals(a.wxOpenId)
                        : "qq".equals(kind) && str(in, "qqOpenId").equals(a.qqOpenId);
                if (!proven) return refuse("验证失败", "身份验证失败");
                accounts.remove(a.userId);
                userData.remove(a.userId);
                tokens.values().removeIf(id -> id == a.userId);
                return ok("注销成功");
            }
            default:
                return null;
        }
    }

    private JSONObject sendSmsCode(String telephone) {
        if (!telephone.matches("1\\d{10}")) return refuse("手机号格式错误", "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(telephone, code);
        System.out.println("SMS code for " + telephone + ": " + code);
        return ok("短信验证码已经发送");
    }

    private JSONObject login(Map<String, Object> in) {
        String type = str(in, "type");
        Account a;
        String msg;
        switch (type) {
            case "code":
                if (!codeMatches(str(in, "telephone"), str(in, "otpCode"))) return refuse("验证码错误", "验证码错误或已过期");
                a = findBy("telephone", str(in, "telephone"));
                if (a == null) (a = register()).telephone = str(in, "telephone");
                msg = "验证码登录成功";
                break;
            case "password":
                a = findBy("email", str(in, "email"));
                if (a == null) {
                    (a = register()).email = str(in, "email");
                    a.password = str(in, "password");
                } else if (!str(in, "password").equals(a.password)) {
                    return refuse("密码错误", "邮箱或密码错误");
                }
                msg = "密码登录成功";
                break;
            case "wx":
                a = findBy("wx", wxOpenId(str(in, "wxUserCode")));
                if (a == null) {
                    (a = register()).wxOpenId = wxOpenId(str(in, "wxUserCode"));
                    a.wxNickName = "微信用户";
                }
                msg = "第三方登录成功";
                break;
            case "qq":
                a = findBy("qq", str(in, "qqOpenId"));
                if (a == null) {
                    (a = register()).qqOpenId = str(in, "qqOpenId");
                    a.qqNickName = str(in, "qqNickName");
                }
                msg = "第三方登录成功";
                break;
            default:
                return refuse("登录方式有误", "不支持的登录方式");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.userId);
        JSONObject reply = ok(msg);
        JSONObject loginToken = new JSONObject();
        loginToken.put("tokenName", TOKEN_NAME);
        loginToken.put("tokenValue", token);
        reply.put("loginToken", loginToken);
        JSONObject info = new JSONObject();
        info.put("userId", a.userId);
        info.put("telephone", a.telephone);
        info.put("email", a.email);
        info.put("wxNickName", a.wxNickName);
        info.put("qqNickName", a.qqNickName);
        info.put("wxOpenId", a.wxOpenId);
        info.put("qqOpenId", a.qqOpenId);
        reply.put("userinfo", info);
        return reply;
    }

    /** Keeps the newer of each item by lastEditTime and answers with the user's whole set. */
    private JSONObject sync(Account a, Map<String, Object> in) {
        Map<String, Map<Long, JSONObject>> data = userData.computeIfAbsent(a.userId, id -> new HashMap<>());
        String[][] kinds = {{"tasks", "taskId"}, {"steps", "stepId"}, {"lists", "listId"}};
        int received = 0;
        JSONObject reply = ok("同步成功");
        for (String[] kind : kinds) {
            Map<Long, JSONObject> items = data.computeIfAbsent(kind[0], k -> new LinkedHashMap<>());
            String text = str(in, kind[0]);
            JSONArray array = text.isEmpty() ? new JSONArray() : JSON.parseArray(text);
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONObject old = items.get(item.getLong(kind[1]));
                if (old == null || old.getLongValue("lastEditTime") < item.getLongValue("lastEditTime")) {
                    items.put(item.getLong(kind[1]), item);
                }
                received++;
            }
            reply.put(kind[0] + "Return", JSON.toJSONString(new ArrayList<>(items.values())));
        }
        reply.put("operateCount", received);
        return reply;
    }

    private Account register() {
        Account a = new Account();
        a.userId = nextUserId++;
        accounts.put(a.userId, a);
        return a;
    }

    private Account findBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Account a : accounts.values()) {
            String own = "telephone".equals(field) ? a.telephone : "email".equals(field) ? a.email
                    : "wx".equals(field) ? a.wxOpenId : a.qqOpenId;
            if (value.equals(own)) return a;
        }
        return null;
    }

    /** WeChat's code is exchanged for an open id; here the open id is derived from the code. */
    private static String wxOpenId(String code) {
        return code.isEmpty() ? null : "wx-" + code;
    }

    /** A code serves once. */
    private boolean codeMatches(String telephone, String code) {
        return !code.isEmpty() && smsCodes.remove(telephone, code);
    }

    private static String str(Map<String, Object> in, String key) {
        Object value = in.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static JSONObject ok(String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("msg", msg);
        return reply;
    }

    private static JSONObject success(boolean data) {
        JSONObject reply = ok("success");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject refuse(String msg, String log) {
        JSONObject reply = new JSONObject();
        reply.put("code", 400);
        reply.put("msg", msg);
        reply.put("log", log);
        return reply;
    }

    private static JSONObject notLoggedIn() {
        return refuse("未登录", "登录已失效，请重新登录");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, Object> form(String body) {
        Map<String, Object> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Text parts become strings; a file part becomes its bytes. */
    private static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> fields = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            fields.put(name.group(1), headers.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
