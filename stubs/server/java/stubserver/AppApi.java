/*
 * Stub server (see StubServer): the app's own API under https://m.learnapp.example/api/. Users,
 * their orders and the pages' content come from data/app.json; a login opens a session that rides
 * on the JSESSIONID cookie (or the sessionId field), and the per-user endpoints answer for the
 * session's user. Replies use the app's envelope {success, status, message, sessionId, data}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AppApi {

    /** Status of a reply whose session is missing or ended: the app signs in again. */
    static final String RELOGIN = "44";

    private final JsonObject seed;
    /** Session id -> user id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    AppApi(File seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    StubServer.Reply handle(StubServer.Request request) {
        String name = request.path.substring("/api/".length());
        switch (name) {
            case "SecondLogin":
                return secondLogin(request);
            case "aboutus":
                JsonObject about = new JsonObject();
                about.addProperty("content", seed.get("aboutus").getAsString());
                return ok("", about);
            case "GetAppQuestion":
                return ok("", seed.get("questions"));
            case "appVersion":
                return ok("", seed.get("appVersion"));
            case "ftfdOrder":
                return perUser(request, user -> ok("", list("listenerOrders", user)));
            case "Odrallist":
                return perUser(request, user -> {
                    JsonArray orders = list("orders", user);
                    return orders.size() == 0 ? reply(false, "0", "暂无订单", orders) : ok("", orders);
                });
            default:
                return StubServer.Reply.notFound();
        }
    }

    /** Signs in with mobile and password; the session goes back as a cookie and as sessionId. */
    private StubServer.Reply secondLogin(StubServer.Request request) {
        JsonObject user = userWhere("mobile", request.param("mobile"));
        if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
            return reply(false, "1", "账号或密码错误", JsonNull.INSTANCE);
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.get("id").getAsString());
        JsonObject envelope = envelope(true, "1", "登录成功", JsonNull.INSTANCE);
        envelope.addProperty("sessionId", sessionId);
        return StubServer.Reply.json(envelope.toString()).header("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
    }

    private interface UserReply {
        StubServer.Reply reply(String userId);
    }

    private StubServer.Reply perUser(StubServer.Request request, UserReply then) {
        String session = request.cookies.getOrDefault("JSESSIONID", request.param("sessionId"));
        String userId = sessions.get(session);
        if (userId == null) {
            return reply(false, RELOGIN, "登录已失效，请重新登录", JsonNull.INSTANCE);
        }
        return then.reply(userId);
    }

    /** The user's entries of a per-user list of the seed, or an empty list. */
    private JsonArray list(String listName, String userId) {
        JsonElement lists = seed.getAsJsonObject(listName).get(userId);
        return lists == null ? new JsonArray() : lists.getAsJsonArray().deepCopy();
    }

    private JsonObject userWhere(String field, String value) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static StubServer.Reply ok(String message, JsonElement data) {
        return reply(true, "1", message, data);
    }

    private static StubServer.Reply reply(boolean success, String status, String message, JsonElement data) {
        return StubServer.Reply.json(envelope(success, status, message, data).toString());
    }

    private static JsonObject envelope(boolean success, String status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", String.valueOf(success));
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }
}
