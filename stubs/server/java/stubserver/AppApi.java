/*
 * Stub server (see StubServer): the app's own API under https://m.learnapp.example/api/ and its web
 * pages. Users, their orders, the home page's content, activities and the practice material come
 * from data/app.json (a fresh copy on reset()); what clients send is kept: sign-ups, works,
 * uploads, answers, feedback. A login opens a session that rides on the JSESSIONID cookie (or the
 * sessionId field); per-user endpoints answer for the session's user. Sign-in runs for real: the
 * slider page issues a captcha session, getCode checks it and "sends" a code (printed, and kept for
 * the tests), firstLogin checks the code and the token. Purchases are never granted: orders are made
 * and stay unpaid, VIP stays off, prepaid cards are refused. Replies use the app's envelope
 * {success, status, message, sessionId, data}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AppApi {

    /** Status of a reply whose session is missing or ended: the app signs in again. */
    static final String RELOGIN = "44";
    /** Status of a paged list past its end. */
    static final String NO_MORE = "0";

    private final File seedFile;
    private final SecureRandom random = new SecureRandom();
    /** The seed as changed by the clients; reset() reloads it. */
    JsonObject data;
    /** Session id -> user id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Slider sessions (afs_csessionid -> afs_sig) not used yet. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Mobile -> the last code sent to it. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Uploaded files by their path on the media hosts. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AppPractice practice = new AppPractice(this);
    private final AppActivities activities = new AppActivities(this);

    AppApi(File seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** Back to the seed: users, lists and content as data/app.json has them; sessions end. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        sessions.clear();
        captchas.clear();
        smsCodes.clear();
        tokens.clear();
        uploads.clear();
    }

    /** The last sign-in code "sent" to a mobile, or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The data as it stands (a list, an object or a value of app.json). */
    public synchronized JsonElement state(String name) {
        return data.get(name);
    }

    /** A file uploaded by the app, by its path on the media hosts, or null. */
    byte[] upload(String path) {
        return uploads.get(path);
    }

    synchronized StubServer.Reply handle(StubServer.Request request) {
        if (!request.path.startsWith("/api/")) {
            return page(request);
        }
        String name = request.path.substring("/api/".length());
        switch (name) {
            // signing in
            case "getToken":
                return token();
            case "getCode":
                return code(request);
            case "firstLogin":
                return firstLogin(request);
            case "SecondLogin":
                return secondLogin(request);
            case "oneKeyLogin":
            case "jztAuth":
            case "wxLoginAuthorize":
                return reply(false, "1", "登录服务不可用，请使用短信验证码登录", JsonNull.INSTANCE);
            case "appCheckMobile":
                return userWhere("mobile", request.param("mobile")) == null ? ok("手机号可用", JsonNull.INSTANCE)
                        : reply(false, "1", "该手机号已绑定其他账号", JsonNull.INSTANCE);
            // pages of the Mine tab
            case "aboutus":
                JsonObject about = new JsonObject();
                about.addProperty("content", data.get("aboutus").getAsString());
                return ok("", about);
            case "GetAppQuestion":
                return ok("", data.get("questions"));
            case "appVersion":
                return ok("", data.get("appVersion"));
            // the home page
            case "bannerList":
                return ok("", where(data.getAsJsonArray("banners"), "genre", request.param("genre")));
            case "GetResearchInfoList":
                return ok("", where(data.getAsJsonArray("research"), "usable", request.param("usable")));
            case "GetNewsList":
                return page(data.getAsJsonArray("news"), request, true);
            case "GetNewsDetail":
                JsonArray one = where(data.getAsJsonArray("news"), "id", request.param("id"));
                return one.size() == 0 ? reply(false, "1", "新闻不存在", JsonNull.INSTANCE) : ok("", one);
            default:
                break;
        }
        String userId = user(request);
        StubServer.Reply reply = practice.handle(name, request, userId);
        if (reply == null) {
            reply = activities.handle(name, request, userId);
        }
        if (reply == null) {
            reply = userId == null ? null : mine(name, request, userId);
        }
        if (reply == null && userId == null) {
            // every other endpoint answers for a signed-in user
            return reply(false, RELOGIN, "登录已失效，请重新登录", JsonNull.INSTANCE);
        }
        return reply == null ? StubServer.Reply.notFound() : reply;
    }

    // ---- signing in

    /** The slider captcha page (a sign-in service): a fresh captcha session in the slider's data. */
    private StubServer.Reply page(StubServer.Request request) {
        if (!request.path.equals("/slide.html")) {
            return StubServer.Reply.notFound();
        }
        String session = hex(16);
        String sig = hex(16);
        captchas.put(session, sig);
        JsonObject afs = new JsonObject();
        afs.addProperty("afs_appkey", "FFFF0N0000000000A0D6");
        afs.addProperty("afs_csessionid", session);
        afs.addProperty("afs_sig", sig);
        afs.addProperty("afs_token", hex(8));
        afs.addProperty("afs_scene", "nc_login");
        String html = "<!doctype html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"margin:0\">"
                + "<div id=\"slider\" data-afs='" + afs + "' style=\"margin:8px;padding:12px;background:#E6E8EB;"
                + "border-radius:20px;text-align:center\">按住滑块，拖动到最右边</div><script>"
                + "var s=document.getElementById('slider'),x0=null;"
                + "s.addEventListener('touchstart',function(e){x0=e.touches[0].clientX;});"
                + "s.addEventListener('touchend',function(e){if(x0!==null&&e.changedTouches[0].clientX-x0>s.offsetWidth*0.6){"
                + "s.innerText='验证通过';testInterface.getSlideData(s.getAttribute('data-afs'));}x0=null;});"
                + "</script></body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private StubServer.Reply token() {
        String token = hex(16);
        tokens.add(token);
        JsonObject envelope = envelope(true, "1", "", JsonNull.INSTANCE);
        envelope.addProperty("token", token);
        return StubServer.Reply.json(envelope.toString());
    }

    /** Checks the slider's session and "sends" a six-digit code to the mobile. */
    private StubServer.Reply code(StubServer.Request request) {
        String mobile = request.param("username");
        String sig = captchas.remove(request.param("afs_csessionid"));
        if (sig == null || !sig.equals(request.param("afs_sig"))) {
            return reply(false, "1", "滑块验证失败，请重新滑动", JsonNull.INSTANCE);
        }
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return reply(false, "1", "手机号格式不正确", JsonNull.INSTANCE);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        System.out.println("[stub server] SMS to " + mobile + ": 验证码 " + code);
        return ok("验证码已发送", JsonNull.INSTANCE);
    }

    /** Signs in (or registers) with the code sent to the mobile. */
    private StubServer.Reply firstLogin(StubServer.Request request) {
        String mobile = request.param("username");
        if (!tokens.remove(request.param("_token"))) {
            return reply(false, "1", "页面已过期，请重新获取验证码", JsonNull.INSTANCE);
        }
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(request.param("validate"))) {
            return reply(false, "1", "验证码错误", JsonNull.INSTANCE);
        }
        smsCodes.remove(mobile);
        JsonObject user = userWhere("mobile", mobile);
        if (user == null) {
            user = new JsonObject();
            String id = String.valueOf(2000 + data.getAsJsonArray("users").size());
            user.addProperty("id", id);
            user.addProperty("username", "u" + id);
            user.addProperty("name", "用户" + mobile.substring(7));
            user.addProperty("mobile", mobile);
            user.addProperty("password", hex(6));
            user.addProperty("usrRole", "1");
            data.getAsJsonArray("users").add(user);
        }
        JsonObject passwd = new JsonObject();
        passwd.addProperty("passwd", user.get("password").getAsString());
        return signedIn(user, passwd);
    }

    private StubServer.Reply secondLogin(StubServer.Request request) {
        JsonObject user = userWhere("mobile", request.param("mobile"));
        if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
            return reply(false, "1", "账号或密码错误", JsonNull.INSTANCE);
        }
        return signedIn(user, JsonNull.INSTANCE);
    }

    /** A new session for the user, as a cookie and as sessionId. */
    private StubServer.Reply signedIn(JsonObject user, JsonElement data) {
        String sessionId = hex(16);
        sessions.put(sessionId, user.get("id").getAsString());
        JsonObject envelope = envelope(true, "1", "登录成功", data);
        envelope.addProperty("sessionId", sessionId);
        return StubServer.Reply.json(envelope.toString()).header("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
    }

    // ---- the Mine tab and the account

    private StubServer.Reply mine(String name, StubServer.Request request, String userId) {
        JsonObject user = userWhere("id", userId);
        switch (name) {
            case "myInfo":
                JsonObject info = user.deepCopy();
                info.remove("password");
                if (!info.has("unionid")) {
                    info.addProperty("unionid", "null");
                }
                return ok("", info);
            case "checkUserInfo":
                StubServer.Reply incomplete = practice.profile(user);
                return incomplete != null ? incomplete : ok("", JsonNull.INSTANCE);
            case "saveUsrType":
                if (!request.param("usrType").matches("[1-4]")) {
                    return reply(false, "1", "请选择身份", JsonNull.INSTANCE);
                }
                user.addProperty("usrType", request.param("usrType"));
                return ok("保存成功", JsonNull.INSTANCE);
            case "xiaoeLogin":
                JsonObject token = new JsonObject();
                token.addProperty("token_key", "xe_user_" + userId);
                token.addProperty("token_value", hex(16));
                return ok("", token);
            case "xiaoeLogout":
                return ok("", JsonNull.INSTANCE);
            case "appLogout":
                sessions.values().remove(userId);
                return ok("已退出登录", JsonNull.INSTANCE);
            case "ftfdOrder":
                return ok("", list("listenerOrders", userId));
            case "Odrallist":
                JsonArray orders = list("orders", userId);
                return orders.size() == 0 ? reply(false, NO_MORE, "暂无订单", orders) : ok("", orders);
            case "guideWorkMsg":
                return ok("", new JsonPrimitive(count(list("guideWorks", userId), "isGuide", "0")));
            case "msgNoticeCount":
                return ok("", new JsonPrimitive(count(list("messages", userId), "isread", "0")));
            case "msgNoticeList":
                JsonArray messages = list("messages", userId);
                for (JsonElement m : mine("messages", userId)) {
                    m.getAsJsonObject().addProperty("isread", "1");
                }
                return ok("", messages);
            case "guideWorkList":
                return page(mine("guideWorks", userId), request, false);
            case "guideWsDetail":
                JsonObject guided = live(mine("guideWorks", userId), "id", request.param("wsId"));
                if (guided == null) {
                    return reply(false, "1", "作品不存在", JsonNull.INSTANCE);
                }
                guided.addProperty("isGuide", 1);
                return ok("", guided);
            case "appFeedBack":
                if (request.param("content").isBlank()) {
                    return reply(false, "1", "请填写反馈内容", JsonNull.INSTANCE);
                }
                JsonObject feedback = new JsonObject();
                feedback.addProperty("userId", userId);
                feedback.addProperty("content", request.param("content"));
                feedback.addProperty("contact", request.param("contact"));
                data.getAsJsonArray("feedback").add(feedback);
                return ok("感谢您的反馈", JsonNull.INSTANCE);
            case "appWxUnbind":
                user.remove("unionid");
                user.remove("wxNickName");
                return ok("已解除微信绑定", JsonNull.INSTANCE);
            case "wxBindAuthorize":
            case "MobileBind":
                return reply(false, "1", "微信授权不可用", JsonNull.INSTANCE);
            case "MobileBindUpd":
                return changeMobile(request, user);
            default:
                return practice.schoolRoll(name, request, userId);
        }
    }

    /**
     * Changing the bound mobile: first the code sent to the old number (bindType 1), then the code
     * sent to the new one (bindType 2), which becomes the user's mobile.
     */
    private StubServer.Reply changeMobile(StubServer.Request request, JsonObject user) {
        String mobile = request.param("mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(request.param("validateCode"))) {
            return reply(false, "1", "验证码错误", JsonNull.INSTANCE);
        }
        smsCodes.remove(mobile);
        if ("1".equals(request.param("bindType"))) {
            if (!mobile.equals(user.get("mobile").getAsString())) {
                return reply(false, "1", "请验证当前绑定的手机号", JsonNull.INSTANCE);
            }
            user.addProperty("mobileVerified", true);
            return ok("验证成功", JsonNull.INSTANCE);
        }
        if (!user.has("mobileVerified")) {
            return reply(false, "1", "请先验证原手机号", JsonNull.INSTANCE);
        }
        if (userWhere("mobile", mobile) != null) {
            return reply(false, "1", "该手机号已绑定其他账号", JsonNull.INSTANCE);
        }
        user.remove("mobileVerified");
        user.addProperty("mobile", mobile);
        return ok("绑定成功", JsonNull.INSTANCE);
    }

    // ---- shared by the parts of the API

    /** The session's user id, or null. */
    String user(StubServer.Request request) {
        String session = request.cookies.getOrDefault("JSESSIONID", request.param("sessionId"));
        return session == null ? null : sessions.get(session);
    }

    /** Whether the session is the user's, as the module's server asks of a uid and session_id. */
    boolean isSession(String sessionId, String userId) {
        return userId.equals(sessions.get(sessionId));
    }

    /** When the user's free 轻证照 experience ends (epoch ms), 0 when none runs, as the module's server asks. */
    long experienceEnd(String userId) {
        return practice.experienceEnd(userId);
    }

    JsonObject userWhere(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's own entries of a per-user list of the data (made when missing). */
    JsonArray mine(String listName, String userId) {
        JsonObject lists = data.getAsJsonObject(listName);
        if (lists == null) {
            lists = new JsonObject();
            data.add(listName, lists);
        }
        if (!lists.has(userId)) {
            lists.add(userId, new JsonArray());
        }
        return lists.getAsJsonArray(userId);
    }

    /** A copy of the user's entries of a per-user list. */
    JsonArray list(String listName, String userId) {
        return mine(listName, userId).deepCopy();
    }

    /** Copies of the entries whose field has the value (all entries when the value is ""). */
    static JsonArray where(JsonArray all, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement e : all) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (value.isEmpty() || v != null && v.getAsString().equals(value)) {
                result.add(e.deepCopy());
            }
        }
        return result;
    }

    /** The entry itself (not a copy) whose field has the value, or null. */
    static JsonObject live(JsonArray all, String field, String value) {
        for (JsonElement e : all) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject first(JsonArray all, String field, String value) {
        JsonArray found = where(all, field, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static int count(JsonArray all, String field, String value) {
        return where(all, field, value).size();
    }

    /** Page pageNo (from 1) of pageSize entries; past the end: success false, status 0. */
    static StubServer.Reply page(JsonArray all, StubServer.Request request, boolean flat) {
        int pageNo = Math.max(1, number(request.param("pageNo"), 1));
        int pageSize = Math.max(1, number(request.param("pageSize"), 10));
        JsonArray content = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            content.add(all.get(i).deepCopy());
        }
        if (content.size() == 0 && pageNo > 1) {
            return reply(false, NO_MORE, "没有更多数据了", JsonNull.INSTANCE);
        }
        if (flat) {
            return ok("", content);
        }
        JsonObject paged = new JsonObject();
        paged.add("content", content);
        paged.addProperty("totalElements", all.size());
        return ok("", paged);
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Keeps an uploaded file (the multipart part "file") and returns its path on the media hosts. */
    String store(StubServer.Request request, String folder) {
        StubServer.Part file = request.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return null;
        }
        String name = file.filename.replaceAll("[^A-Za-z0-9._-]", "");
        String path = "/" + folder + "/" + hex(8) + "-" + (name.isEmpty() ? "file" : name);
        uploads.put("/zwpgupl" + path, file.bytes);
        uploads.put("/zwpgupl/dst" + path, file.bytes);
        return path;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    static StubServer.Reply ok(String message, JsonElement data) {
        return reply(true, "1", message, data);
    }

    static StubServer.Reply reply(boolean success, String status, String message, JsonElement data) {
        return StubServer.Reply.json(envelope(success, status, message, data).toString());
    }

    static JsonObject envelope(boolean success, String status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", String.valueOf(success));
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }
}
