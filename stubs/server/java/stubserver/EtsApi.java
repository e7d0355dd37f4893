/*
 * Stub server (see StubServer): the homework and exam module's backends, from the seed in
 * data/ets (ets.json and the paper folders under papers/) and what clients send.
 * - The API on api., hdapi. and test.api.learnhub.example: every request is the signed envelope
 *   {"head":{version,sign,pid,time},"body":"<Base64 of [{"method":…,"params":{…}}]>"}, checked for
 *   real (client, sign = md5(pid + time + body + secret), time, method, nonce, token); replies are
 *   [{"code":"0","msg":…,"body":…}]. An unknown or expired token gets 20004.
 * - The teacher login form on the teacher hosts, the log collector, and the paper zips on the www
 *   hosts: each paper folder is zipped at start-up and served as files/<md5 of the zip>.zip.
 * - The speech-evaluation hosts: msp.do (the SDK's server), the open-ise websocket and the meepo
 *   download of the audio and result XML (IseScorer does the scoring).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class EtsApi {

    static final String UNKNOWN_CLIENT = "10001";
    static final String BAD_SIGN = "10002";
    static final String STALE_TIME = "10003";
    static final String BAD_REQUEST = "10004";
    static final String TOKEN_EXPIRED = "20004";
    static final String NO_ACCOUNT = "40001";
    static final String SET_LOCKED = "40020";
    static final String WORK_ENDED = "91002";

    private static final long MAX_CLOCK_SKEW_MS = 10 * 60 * 1000L;
    private static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;

    /** A zip built from a seed folder. */
    private static final class Zip {
        final String md5;
        final byte[] bytes;

        Zip(String md5, byte[] bytes) {
            this.md5 = md5;
            this.bytes = bytes;
        }
    }

    /** A signed-in account: its id and when its token ends. */
    private static final class Session {
        final String uid;
        final long expires;

        Session(String uid, long expires) {
            this.uid = uid;
            this.expires = expires;
        }
    }

    private final JsonObject seed;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final Map<String, Zip> zips = new HashMap<>();
    private final Map<String, Zip> zipsByMd5 = new HashMap<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    /** Answers by uid|set|homework|entity_order. */
    private final Map<String, JsonObject> answers = new ConcurrentHashMap<>();
    /** Use time and submission by uid|homework. */
    private final Map<String, JsonObject> useTimes = new ConcurrentHashMap<>();
    private final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> markReports = Collections.synchronizedList(new ArrayList<>());
    /** Cards bought again, by uid|card id: their new end. */
    private final Map<String, String> renewedCards = new ConcurrentHashMap<>();
    private final IseScorer scorer = new IseScorer();
    /** The app's server, whose sessions sign its users in here. */
    private final AppApi app;

    EtsApi(File dataDir, AppApi app) throws IOException {
        this.app = app;
        seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "ets.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        File[] folders = new File(dataDir, "papers").listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            byte[] bytes = zip(folder);
            Zip zip = new Zip(md5(bytes), bytes);
            zips.put(folder.getName(), zip);
            zipsByMd5.put(zip.md5, zip);
        }
        forgetAnswers();
    }

    /** Forgets the answers, use times and reports received, as a restart with the same seed would. */
    public void forgetAnswers() {
        answers.clear();
        useTimes.clear();
        markReports.clear();
        renewedCards.clear();
        // what other students have already answered
        for (JsonElement e : seed.has("answers") ? seed.getAsJsonArray("answers") : new JsonArray()) {
            JsonObject answer = e.getAsJsonObject().deepCopy();
            audioSync(answer.remove("uid").getAsString(), answer);
        }
    }

    /** The account buys its card's product again: the card runs until the end given. Only tests call it. */
    public void renewCard(String uid, String cardId, String end) {
        renewedCards.put(uid + "|" + cardId, end);
    }

    /** The log collector entries received so far. */
    public List<Map<String, String>> logs() {
        return new ArrayList<>(logs);
    }

    /** The mark reports received so far (the decoded params). */
    public List<JsonObject> markReports() {
        return new ArrayList<>(markReports);
    }

    /** The MD5 name of the zip built from a seed folder. */
    public String zipName(String folder) {
        return zips.get(folder).md5;
    }

    boolean serves(String host) {
        return host.endsWith("learnhub.example") || host.endsWith("xf-yun.com");
    }

    /** The websocket of the scoring service, by host and path. */
    Map<String, TlsFront.SocketHandler> sockets() {
        Map<String, TlsFront.SocketHandler> sockets = new HashMap<>();
        sockets.put("ise-api-dz-ets.xf-yun.com/v2/open-ise", new IseSocket());
        return sockets;
    }

    StubServer.Reply handle(StubServer.Request request) throws IOException {
        String host = request.host;
        if (request.path.equals("/point-service/homework/rank/list")) {
            return rankList(request);
        }
        if (host.equals("api.learnhub.example") || host.equals("hdapi.learnhub.example") || host.equals("test.api.learnhub.example")) {
            return envelope(request);
        }
        if (host.endsWith("teacher.learnhub.example") && request.path.equals("/g/teacher/login-xdh")) {
            return teacherLogin(request);
        }
        if (request.path.equals("/log_collector")) {
            logs.add(new HashMap<>(request.params));
            return StubServer.Reply.json("{\"code\":0}");
        }
        if (request.path.startsWith("/files/")) {
            return zipFile(request);
        }
        if (host.equals("ets-ise-api.xf-yun.com") && request.path.equals("/msp.do")) {
            return msp(request);
        }
        if (host.startsWith("meepo-") && request.path.equals("/download")) {
            byte[] file = scorer.file(request.params.get("key"));
            return file == null ? StubServer.Reply.notFound()
                    : new StubServer.Reply(200, request.params.containsKey("aue") ? "audio/wav" : "text/xml", file);
        }
        return StubServer.Reply.notFound();
    }

    // ---------------------------------------------------------------- the envelope

    private StubServer.Reply envelope(StubServer.Request request) {
        JsonObject head;
        String body;
        JsonObject call;
        try {
            JsonObject envelope = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            head = envelope.getAsJsonObject("head");
            body = envelope.get("body").getAsString();
            call = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8))
                    .getAsJsonArray().get(0).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(BAD_REQUEST, "请求格式错误", null);
        }
        String pid = head.get("pid").getAsString();
        String time = head.get("time").getAsString();
        JsonArray secrets = seed.getAsJsonObject("clients").getAsJsonArray(pid);
        if (secrets == null) {
            return reply(UNKNOWN_CLIENT, "未知的客户端", null);
        }
        boolean signed = false;
        for (JsonElement secret : secrets) {
            signed |= md5((pid + time + body + secret.getAsString()).getBytes(StandardCharsets.UTF_8)).equals(head.get("sign").getAsString());
        }
        if (!signed) {
            return reply(BAD_SIGN, "签名错误", null);
        }
        if (Math.abs(System.currentTimeMillis() - Long.parseLong(time)) > MAX_CLOCK_SKEW_MS) {
            return reply(STALE_TIME, "请求已过期", null);
        }
        String method = call.get("method").getAsString();
        JsonObject params = call.getAsJsonObject("params");
        String nonce = params.has("nonce") ? params.get("nonce").getAsString() : "";
        // the nonce is also the URL's query: /<method>?<nonce>
        if (!request.path.equals("/" + method) || nonce.isEmpty() || !request.params.containsKey(nonce)) {
            return reply(BAD_REQUEST, "请求地址错误", null);
        }
        for (Map.Entry<String, JsonElement> p : params.entrySet()) {
            request.params.put(p.getKey(), p.getValue().isJsonPrimitive() ? p.getValue().getAsString() : p.getValue().toString());
        }
        String base = request.host.equals("test.api.learnhub.example") ? "http://test.www.learnhub.example/"
                : "https://" + request.host.replace("api.", "www.") + "/";
        if (method.equals("g/user/login-xdh")) {
            return studentLogin(xdhAccount("students", str(params, "uid"), str(params, "session_id")));
        }
        if (method.equals("g/user/partner-login")) {
            return studentLogin(student("partner", str(params, "partner"), "identity_v2", str(params, "identity_v2")));
        }
        Session session = tokens.get(str(params, "token"));
        if (session == null || session.expires < System.currentTimeMillis()) {
            return reply(TOKEN_EXPIRED, "登录已过期，请重新登录", null);
        }
        return call(method, params, session.uid, base);
    }

    private StubServer.Reply call(String method, JsonObject params, String uid, String base) {
        switch (method) {
            case "m/ecard/list": {
                JsonArray cards = cards(uid);
                JsonObject body = new JsonObject();
                body.addProperty("count", cards.size());
                body.add("data", cards);
                return ok(body);
            }
            case "m/resource/home": {
                JsonObject home = seed.getAsJsonObject("home").getAsJsonObject(str(params, "resource_id"));
                return home == null ? reply(BAD_REQUEST, "没有该资源", null) : ok(home.deepCopy());
            }
            case "g/set/score": {
                JsonObject body = new JsonObject();
                body.add("score", setScores(uid, str(params, "resource_id"), params.getAsJsonArray("first_column_id")));
                body.add("composition_score", new JsonArray());
                body.add("rw_score", new JsonArray());
                return ok(body);
            }
            case "g/set/list":
                return ok(setList(uid, str(params, "resource_id"), params.getAsJsonArray("first_column_id"), base));
            case "system/config": {
                JsonObject config = new JsonObject();
                for (JsonElement key : params.getAsJsonArray("keyword")) {
                    JsonElement value = seed.getAsJsonObject("config").get(key.getAsString());
                    if (value != null) {
                        config.add(key.getAsString(), value);
                    }
                }
                return ok(config);
            }
            case "file/download": {
                String folder = str(seed.getAsJsonObject("files"), str(params, "key"));
                if (!zips.containsKey(folder)) {
                    return reply(BAD_REQUEST, "没有该文件", null);
                }
                JsonObject body = new JsonObject();
                body.addProperty("url", base + "files/" + zips.get(folder).md5 + ".zip");
                return ok(body);
            }
            case "g/homework/list":
                return ok(homeworkList(uid, params, base));
            case "m/homework/info": {
                JsonObject homework = find("homework", "id", str(params, "homework_id"));
                return homework == null ? reply(BAD_REQUEST, "没有该作业", null) : ok(homeworkInfo(uid, homework));
            }
            case "m/homework/set-use-time": {
                // reset 1: the work is handed in with its final time; end 1: it starts over
                JsonObject use = useTimes.computeIfAbsent(uid + "|" + str(params, "homework_id"), k -> new JsonObject());
                use.addProperty("use_time", params.get("use_time").getAsInt());
                if (params.get("reset").getAsInt() == 1) {
                    use.addProperty("submitted", true);
                    use.addProperty("submit_time", now());
                } else if (params.get("end").getAsInt() == 1) {
                    use.addProperty("submitted", false);
                }
                return ok(new JsonObject());
            }
            case "g/set/ppr-res":
            case "g/set/material-res":
                return ok(pprRes(params.getAsJsonArray("batch")));
            case "m/audio/sync-v2":
                return audioSync(uid, params);
            case "m/set/get-score-detail":
                return ok(scoreDetail(uid, str(params, "set_id")));
            case "m/set/reset-score-v2": {
                String prefix = uid + "|" + str(params, "set_id") + "|" + str(params, "homework_id") + "|";
                answers.keySet().removeIf(k -> k.startsWith(prefix));
                return ok(new JsonObject());
            }
            case "m/data/mark-report":
                markReports.add(params);
                return ok(new JsonObject());
            default:
                return reply(BAD_REQUEST, "没有该接口", null);
        }
    }

    private StubServer.Reply studentLogin(JsonObject student) {
        if (student == null) {
            return reply(NO_ACCOUNT, "账号信息有误", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("token", newToken(student.get("uid").getAsString()));
        for (String key : new String[]{"name", "uid", "grade_id", "parent_resource_id"}) {
            body.add(key, student.get(key));
        }
        return ok(body);
    }

    /** The teacher login form: a JSON object {code, msg, data:{token}}, no envelope. */
    private StubServer.Reply teacherLogin(StubServer.Request request) {
        if (xdhAccount("teachers", request.param("uid"), request.param("session_id")) != null) {
            JsonObject data = new JsonObject();
            data.addProperty("token", newToken(request.param("uid")));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.addProperty("msg", "登录成功");
            reply.add("data", data);
            return StubServer.Reply.json(reply.toString());
        }
        return StubServer.Reply.json("{\"code\":" + NO_ACCOUNT + ",\"msg\":\"账号信息有误\"}");
    }

    /** The students' points in a homework, best first (form: homework_id, token, size). */
    private StubServer.Reply rankList(StubServer.Request request) {
        Session session = tokens.get(request.param("token"));
        if (session == null || session.expires < System.currentTimeMillis()) {
            return StubServer.Reply.json("{\"code\":" + TOKEN_EXPIRED + ",\"msg\":\"登录已过期\"}");
        }
        JsonObject homework = find("homework", "id", request.param("homework_id"));
        List<JsonObject> ranks = new ArrayList<>();
        for (JsonObject student : students()) {
            JsonObject progress = homework == null ? null : progress(str(student, "uid"), str(homework, "set_id"),
                    str(homework, "id"), homework.getAsJsonArray("items"));
            if (progress != null && progress.get("complete").getAsInt() > 0) {
                JsonObject rank = new JsonObject();
                rank.addProperty("user_id", student.get("uid").getAsInt());
                rank.addProperty("account_id", str(student, "uid"));
                rank.add("name", student.get("name"));
                rank.add("score", progress.get("point"));
                ranks.add(rank);
            }
        }
        ranks.sort((a, b) -> Float.compare(b.get("score").getAsFloat(), a.get("score").getAsFloat()));
        JsonArray data = new JsonArray();
        for (JsonObject rank : ranks.subList(0, Math.min(ranks.size(), Integer.parseInt(request.param("size"))))) {
            rank.addProperty("rank", data.size() + 1);
            data.add(rank);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        reply.add("data", data);
        return StubServer.Reply.json(reply.toString());
    }

    private String newToken(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Session(uid, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        return token;
    }

    /** Ends every token of the account, as a login elsewhere would. */
    public void expireTokens(String uid) {
        tokens.values().removeIf(s -> s.uid.equals(uid));
    }

    /**
     * An account of the xdh partner, by its seed session or else a session of the app's server; an
     * app user the seed does not hold is a student as appStudent makes it.
     */
    private JsonObject xdhAccount(String table, String uid, String sessionId) {
        for (JsonElement e : seed.getAsJsonArray(table)) {
            JsonObject account = e.getAsJsonObject();
            if (str(account, "uid").equals(uid) && (account.has("session_id") ? sessionId.equals(str(account, "session_id")) : app.isSession(sessionId, uid))) {
                return account;
            }
        }
        return table.equals("students") && app.isSession(sessionId, uid) ? appStudent(uid) : null;
    }

    /**
     * The student account of an app user the seed does not hold, or null: its uid, name and mobile,
     * in the class (grade, resource and card) of the seed's app user named by "app_student".
     */
    private JsonObject appStudent(String uid) {
        JsonObject user = app.userWhere("id", uid);
        JsonObject student = null;
        for (JsonElement e : seed.getAsJsonArray("students")) {
            String seedUid = str(e.getAsJsonObject(), "uid");
            if (seedUid.equals(uid)) {
                return null;
            }
            student = seedUid.equals(str(seed, "app_student")) ? e.getAsJsonObject().deepCopy() : student;
        }
        if (user == null) {
            return null;
        }
        student.addProperty("uid", uid);
        student.addProperty("name", str(user, "name"));
        student.addProperty("mobile", str(user, "mobile"));
        return student;
    }

    /** The seed's students, then the app's users it does not hold. */
    private List<JsonObject> students() {
        List<JsonObject> students = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("students")) {
            students.add(e.getAsJsonObject());
        }
        for (JsonElement e : app.state("users").getAsJsonArray()) {
            JsonObject student = appStudent(str(e.getAsJsonObject(), "id"));
            if (student != null) {
                students.add(student);
            }
        }
        return students;
    }

    /**
     * The account's cards, one past its end answered as expired (status 2). An app user's card is
     * the one the app's free 轻证照 experience gives: while it runs, ending when it ends; none otherwise
     * (one the seed does not hold has the card of "app_student", in its own name and mobile).
     */
    private JsonArray cards(String uid) {
        JsonObject account = student("uid", uid, "partner", "xdh");
        long experienceEnd = account != null && !account.has("session_id") ? app.experienceEnd(uid) : -1;
        JsonObject made = appStudent(uid);
        JsonArray cards = experienceEnd == 0 ? new JsonArray() : seedList("ecards", made != null ? str(seed, "app_student") : uid);
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            if (made != null) {
                card.addProperty("mobile", str(made, "mobile"));
                card.addProperty("student_name", str(made, "name"));
            }
            if (experienceEnd > 0) {
                card.addProperty("expire_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date(experienceEnd)));
            }
            card.addProperty("expire_time", renewedCards.getOrDefault(uid + "|" + str(card, "id"), str(card, "expire_time")));
            if (seconds(str(card, "expire_time")) < System.currentTimeMillis() / 1000) {
                card.addProperty("status", "2");
            }
        }
        return cards;
    }

    private JsonObject student(String key1, String value1, String key2, String value2) {
        for (JsonObject s : students()) {
            if (s.has(key1) && s.has(key2) && s.get(key1).getAsString().equals(value1) && s.get(key2).getAsString().equals(value2)) {
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- sets and homework

    /** The sets of a resource in the given first columns, their zips as links and their scores. */
    private JsonObject setList(String uid, String resourceId, JsonArray columns, String base) {
        JsonArray data = new JsonArray();
        for (JsonElement e : seedList("sets", resourceId)) {
            JsonObject set = e.getAsJsonObject();
            if (columns.contains(set.get("first_column_id"))) {
                JsonObject out = set.deepCopy();
                Zip zip = zips.get(str(set, "paper"));
                out.addProperty("link", base + "files/" + zip.md5 + ".zip");
                out.addProperty("size", zip.bytes.length);
                out.remove("paper");
                out.remove("items");
                data.add(out);
            }
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("score", setScores(uid, resourceId, columns));
        body.addProperty("engine_area", "");
        body.addProperty("base_url", base);
        return body;
    }

    private JsonArray setScores(String uid, String resourceId, JsonArray columns) {
        JsonArray scores = new JsonArray();
        for (JsonElement e : seedList("sets", resourceId)) {
            JsonObject set = e.getAsJsonObject();
            if (columns.contains(set.get("first_column_id"))) {
                JsonObject score = progress(uid, str(set, "id"), "", set.getAsJsonArray("items"));
                score.addProperty("set_id", str(set, "id"));
                score.addProperty("first_column_id", str(set, "first_column_id"));
                scores.add(score);
            }
        }
        return scores;
    }

    /** Point, total point and completion of the answers to items of a set (or homework). */
    private JsonObject progress(String uid, String setId, String homeworkId, JsonArray items) {
        float point = 0;
        float total = 0;
        int answered = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            total += item.get("total_point").getAsFloat();
            JsonObject answer = answers.get(answerKey(uid, setId, homeworkId, str(item, "entity_id") + "_" + str(item, "order")));
            if (answer != null) {
                point += answer.get("real_score").getAsFloat();
                answered++;
            }
        }
        JsonObject progress = new JsonObject();
        progress.addProperty("point", round(point));
        progress.addProperty("total_point", round(total));
        progress.addProperty("complete", items.size() == 0 ? 0 : answered * 100 / items.size());
        progress.addProperty("avg_point", total == 0 ? 0 : Math.round(point * 100 / total));
        return progress;
    }

    private JsonObject homeworkList(String uid, JsonObject params, String base) {
        int status = params.get("status").getAsInt();
        int limit = params.get("limit").getAsInt();
        long minEnd = seconds(str(params, "min_end_time"));
        long maxEnd = seconds(str(params, "max_end_time"));
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> items = new ArrayList<>();
        int toDo = 0;
        int overtime = 0;
        for (JsonElement e : seedList("homework", str(params, "parent_account_id"))) {
            JsonObject item = listItem(uid, e.getAsJsonObject(), base);
            int itemStatus = item.get("status").getAsInt();
            toDo += itemStatus == 0 ? 1 : 0;
            overtime += itemStatus == 2 && overtime(item) && item.get("complete").getAsInt() < 100 ? 1 : 0;
            long end = item.get("end").getAsLong();
            // 1: the current list (not yet ended), 5: the history (handed in or ended); 4: to hand in again
            boolean wanted = status == 1 ? end >= now : status == 5 ? itemStatus != 0
                    : status == 4 && item.get("need_mark").getAsInt() == 1 && item.get("pass").getAsInt() == 0;
            if (wanted && (minEnd == 0 || end >= minEnd) && (maxEnd == 0 || end <= maxEnd)) {
                items.add(item);
            }
        }
        items.sort((a, b) -> Long.compare(a.get("end").getAsLong(), b.get("end").getAsLong()));
        JsonArray data = new JsonArray();
        for (JsonObject item : items.subList(0, limit > 0 ? Math.min(limit, items.size()) : items.size())) {
            data.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("base_url", base);
        body.add("data", data);
        body.add("composition", new JsonArray());
        body.add("read_write", new JsonArray());
        body.addProperty("current_class_id", seed.get("current_class_id").getAsInt());
        body.addProperty("server_datetime", now);
        body.addProperty("to_do_count", toDo);
        body.addProperty("to_overtime_count", overtime);
        return body;
    }

    /** A seed homework as the list shows it: dates from today, zips, status, score and pass (as homeworkInfo's). */
    private JsonObject listItem(String uid, JsonObject homework, String base) {
        JsonObject item = homework.deepCopy();
        long day = 24 * 60 * 60;
        item.addProperty("begin", startSeconds + homework.get("begin_in_days").getAsLong() * day);
        item.addProperty("end", startSeconds + homework.get("end_in_days").getAsLong() * day);
        item.remove("begin_in_days");
        item.remove("end_in_days");
        item.remove("items");
        if (item.has("paper")) {
            Zip zip = zips.get(str(item, "paper"));
            item.addProperty("zip_url", base + "files/" + zip.md5 + ".zip");
            item.addProperty("size", zip.bytes.length);
            item.remove("paper");
        }
        for (JsonElement s : item.has("structs") ? item.getAsJsonArray("structs") : new JsonArray()) {
            JsonObject struct = s.getAsJsonObject();
            zipRef(struct.getAsJsonObject("template"));
            for (JsonElement c : struct.getAsJsonArray("contents")) {
                zipRef(c.getAsJsonObject());
            }
        }
        JsonObject progress = progress(uid, str(homework, "set_id"), str(homework, "id"), homework.getAsJsonArray("items"));
        JsonObject use = useTimes.get(uid + "|" + str(homework, "id"));
        boolean submitted = submitted(use);
        item.addProperty("complete", submitted ? 100 : Math.min(99, progress.get("complete").getAsInt()));
        item.add("point", progress.get("point"));
        item.add("total_point", progress.get("total_point"));
        item.add("avg_point", progress.get("avg_point"));
        item.addProperty("pass", passed(homework, progress));
        item.addProperty("status", ended(homework) ? 2 : submitted ? 1 : 0);
        item.addProperty("expire", ended(homework) && !overtime(homework) ? 1 : 0);
        return item;
    }

    private boolean ended(JsonObject homework) {
        return startSeconds + homework.get("end_in_days").getAsLong() * 24 * 60 * 60 < System.currentTimeMillis() / 1000;
    }

    private static boolean overtime(JsonObject homework) {
        return homework.has("allow_overtime") && homework.get("allow_overtime").getAsInt() == 1;
    }

    /** A struct item's seed folder becomes its zip's relative url and exact size. */
    private void zipRef(JsonObject structItem) {
        Zip zip = zips.get(str(structItem, "paper"));
        structItem.addProperty("url", "files/" + zip.md5 + ".zip");
        structItem.addProperty("size", zip.bytes.length);
        structItem.remove("paper");
    }

    private JsonObject homeworkInfo(String uid, JsonObject homework) {
        String setId = str(homework, "set_id");
        String homeworkId = str(homework, "id");
        JsonArray items = homework.getAsJsonArray("items");
        JsonObject info = progress(uid, setId, homeworkId, items);
        JsonArray scores = new JsonArray();
        JsonArray entities = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject entity = new JsonObject();
            entity.add("entity_foreign_id", item.get("entity_id"));
            entity.addProperty("order_count", 1);
            entity.add("total_point", item.get("total_point"));
            entities.add(entity);
            JsonObject answer = answers.get(answerKey(uid, setId, homeworkId, str(item, "entity_id") + "_" + str(item, "order")));
            if (answer != null) {
                JsonObject score = new JsonObject();
                score.add("entity_id", item.get("entity_id"));
                score.add("order", item.get("order"));
                score.add("detail_file", answer.get("detail_file_url"));
                score.add("audio", answer.get("upload_file_url"));
                score.add("standard_score", answer.get("score"));
                score.addProperty("real_score", answer.get("real_score").getAsString());
                score.add("detail", answer.get("score_detail"));
                scores.add(score);
            }
        }
        JsonObject use = useTimes.get(uid + "|" + homeworkId);
        info.add("score", scores);
        info.add("entity_info", entities);
        info.addProperty("use_time", use == null ? 0 : use.get("use_time").getAsInt());
        info.addProperty("submit_time", submitted(use) ? use.get("submit_time").getAsString() : "");
        info.addProperty("status", submitted(use) ? 1 : 0);
        info.addProperty("pass", passed(homework, info));
        return info;
    }

    /** 1 when the points reach the homework's pass line (a share of the total), else 0. */
    private static int passed(JsonObject homework, JsonObject progress) {
        float passLine = homework.has("pass_line") ? homework.get("pass_line").getAsFloat() : 0;
        return progress.get("point").getAsFloat() >= passLine * progress.get("total_point").getAsFloat() ? 1 : 0;
    }

    private static boolean submitted(JsonObject use) {
        return use != null && use.has("submitted") && use.get("submitted").getAsBoolean();
    }

    private JsonObject pprRes(JsonArray batch) {
        JsonArray out = new JsonArray();
        for (JsonElement e : batch) {
            JsonObject asked = e.getAsJsonObject();
            JsonObject entry = asked.deepCopy();
            JsonObject ppr = asked.has("material_id") ? null
                    : seed.getAsJsonObject("ppr").getAsJsonObject(str(asked, "entity_id") + "_" + str(asked, "order"));
            entry.addProperty("res_id", ppr == null ? "" : str(ppr, "res_id"));
            entry.addProperty("mark_type", ppr == null ? "" : str(ppr, "mark_type"));
            out.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("batch", out);
        return body;
    }

    /** Keeps an answer: a speech score (0..5) counts score × total / 5, others their points. */
    private StubServer.Reply audioSync(String uid, JsonObject params) {
        String setId = str(params, "set_id");
        String homeworkId = str(params, "homework_id");
        JsonArray items = null;
        boolean locked = false;
        JsonObject paper = homeworkId.isEmpty() ? find("sets", "id", setId) : find("homework", "id", homeworkId);
        if (paper != null) {
            items = paper.getAsJsonArray("items");
            locked = paper.has("lock") && paper.get("lock").getAsInt() == 1;
        }
        if (items == null) {
            return reply(BAD_REQUEST, "没有该试卷", null);
        }
        if (locked) {
            return reply(SET_LOCKED, "试卷已锁定", null);
        }
        if (!homeworkId.isEmpty() && ended(paper) && !overtime(paper)) {
            return reply(WORK_ENDED, "作业已过期", null);
        }
        String entityOrder = str(params, "entity_id") + "_" + str(params, "order");
        JsonObject item = null;
        for (JsonElement e : items) {
            if ((str(e.getAsJsonObject(), "entity_id") + "_" + str(e.getAsJsonObject(), "order")).equals(entityOrder)) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null) {
            return reply(BAD_REQUEST, "没有该题目", null);
        }
        float total = item.get("total_point").getAsFloat();
        float score = Float.parseFloat(str(params, "score"));
        float real = item.has("speech") ? Math.min(total, score * total / 5) : Math.min(total, score);
        JsonObject answer = params.deepCopy();
        answer.addProperty("real_score", round(real));
        answers.put(answerKey(uid, setId, homeworkId, entityOrder), answer);

        JsonObject body = progress(uid, setId, homeworkId, items);
        body.addProperty("real_score", round(real));
        JsonObject entity = new JsonObject();
        entity.addProperty("id", str(params, "entity_id"));
        entity.addProperty("avg_point", Math.round(real * 100 / total));
        body.add("entity_info", entity);
        return ok(body);
    }

    private JsonObject scoreDetail(String uid, String setId) {
        JsonArray scores = new JsonArray();
        String prefix = uid + "|" + setId + "||";
        for (Map.Entry<String, JsonObject> e : answers.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                JsonObject answer = e.getValue();
                JsonObject score = new JsonObject();
                for (String key : new String[]{"entity_id", "order", "real_score"}) {
                    score.addProperty(key, answer.get(key).getAsString());
                }
                score.add("detail", answer.get("score_detail"));
                score.add("standard_score", answer.get("score"));
                score.add("audio", answer.get("upload_file_url"));
                score.add("detail_file", answer.get("detail_file_url"));
                scores.add(score);
            }
        }
        JsonObject body = new JsonObject();
        body.add("score", scores);
        return body;
    }

    /** The entry of a seed table (lists by owner) whose field has the value, or null. */
    private JsonObject find(String table, String field, String value) {
        for (Map.Entry<String, JsonElement> list : seed.getAsJsonObject(table).entrySet()) {
            for (JsonElement e : list.getValue().getAsJsonArray()) {
                if (str(e.getAsJsonObject(), field).equals(value)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String answerKey(String uid, String setId, String homeworkId, String entityOrder) {
        return uid + "|" + setId + "|" + homeworkId + "|" + entityOrder;
    }

    // ---------------------------------------------------------------- files

    /** A zip by its MD5 name, whole or from the Range the downloader asks for. */
    private StubServer.Reply zipFile(StubServer.Request request) {
        String name = request.path.substring("/files/".length()).replace(".zip", "");
        Zip zip = zipsByMd5.get(name);
        if (zip == null) {
            return StubServer.Reply.notFound();
        }
        String range = request.headers.get("range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring("bytes=".length()).split("-")[0]);
        }
        if (from == 0) {
            return new StubServer.Reply(200, "application/zip", zip.bytes);
        }
        if (from >= zip.bytes.length) {
            return new StubServer.Reply(416, "text/plain", new byte[0]);
        }
        return new StubServer.Reply(206, "application/zip", Arrays.copyOfRange(zip.bytes, from, zip.bytes.length))
                .header("Content-Range", "bytes " + from + "-" + (zip.bytes.length - 1) + "/" + zip.bytes.length);
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            addEntries(out, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addEntries(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addEntries(out, child, prefix + child.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + child.getName());
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(child.toPath()));
                out.closeEntry();
            }
        }
    }

    // ---------------------------------------------------------------- speech evaluation

    /** The SDK's evaluation call: the query names the text resource, the body is the PCM. */
    private StubServer.Reply msp(StubServer.Request request) {
        return StubServer.Reply.json(evaluate(request.param("res_id"), request.body, request.param("category"), (data, result) -> {
            data.addProperty("result", result.xml);
            data.addProperty("audio_key", result.audioKey);
            data.addProperty("result_key", result.resultKey);
        }).toString());
    }

    /** The engine's answer {code, message, sid, data}: the caller fills data from the result. */
    private JsonObject evaluate(String resId, byte[] pcm, String category, BiConsumer<JsonObject, IseScorer.Result> fill) {
        JsonObject ppr = pprByResId(resId);
        JsonObject answer = new JsonObject();
        if (ppr == null) {
            answer.addProperty("code", 10107);
            answer.addProperty("message", "invalid res_id");
            return answer;
        }
        IseScorer.Result result = scorer.score(pcm, str(ppr, "text"), category);
        JsonObject data = new JsonObject();
        fill.accept(data, result);
        answer.addProperty("code", 0);
        answer.addProperty("message", "success");
        answer.addProperty("sid", result.sid);
        answer.add("data", data);
        return answer;
    }

    private JsonObject pprByResId(String resId) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("ppr").entrySet()) {
            if (str(e.getValue().getAsJsonObject(), "res_id").equals(resId)) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The open-ise websocket: the upgrade must carry a valid hmac-sha256 authorization of host,
     * date and request line; then the first frame names category and res_id, audio frames carry
     * Base64 PCM, and the last one (status 2) gets the result with the XML and its keys.
     */
    private final class IseSocket implements TlsFront.SocketHandler {

        private final Map<TlsFront.WebSocket, JsonObject> business = new ConcurrentHashMap<>();
        private final Map<TlsFront.WebSocket, ByteArrayOutputStream> audio = new ConcurrentHashMap<>();

        @Override
        public Integer accept(String host, String pathAndQuery) {
            Map<String, String> query = new HashMap<>();
            for (String pair : pathAndQuery.substring(pathAndQuery.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            try {
                String authorization = new String(Base64.getDecoder().decode(query.getOrDefault("authorization", "")), StandardCharsets.UTF_8);
                String apiKey = authorization.replaceFirst(".*username=\"([^\"]*)\".*", "$1");
                String signature = authorization.replaceFirst(".*signature=\"([^\"]*)\".*", "$1");
                JsonElement secret = seed.getAsJsonObject("ise_keys").get(apiKey);
                String date = query.getOrDefault("date", "");
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                if (secret == null || Math.abs(format.parse(date).getTime() - System.currentTimeMillis()) > MAX_CLOCK_SKEW_MS) {
                    return 401;
                }
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret.getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                String expected = Base64.getEncoder().encodeToString(mac.doFinal(("host: " + host + "\ndate: " + date
                        + "\nGET /v2/open-ise HTTP/1.1").getBytes(StandardCharsets.UTF_8)));
                return expected.equals(signature) ? null : 401;
            } catch (Exception e) {
                return 401;
            }
        }

        @Override
        public void onText(String text, TlsFront.WebSocket socket) throws IOException {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            JsonObject data = frame.getAsJsonObject("data");
            if (frame.getAsJsonObject("business").has("category")) {
                business.put(socket, frame.getAsJsonObject("business"));
                audio.put(socket, new ByteArrayOutputStream());
                return;
            }
            ByteArrayOutputStream pcm = audio.get(socket);
            pcm.writeBytes(Base64.getDecoder().decode(str(data, "data")));
            if (data.get("status").getAsInt() != 2) {
                return;
            }
            JsonObject answer = evaluate(str(business.get(socket), "res_id"), pcm.toByteArray(),
                    str(business.get(socket), "category"), (out, result) -> {
                        out.addProperty("status", 2);
                        out.addProperty("data", Base64.getEncoder().encodeToString(result.xml.getBytes(StandardCharsets.UTF_8)));
                        out.addProperty("result_key", result.resultKey);
                        out.addProperty("meepo_key", result.audioKey);
                    });
            business.remove(socket);
            audio.remove(socket);
            socket.send(answer.toString());
            socket.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray seedList(String table, String key) {
        JsonElement list = seed.getAsJsonObject(table).get(key);
        return list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
    }

    private static String str(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static float round(float value) {
        return Math.round(value * 100) / 100f;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" in epoch seconds, 0 when empty. */
    private static long seconds(String time) {
        if (time.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Reply ok(JsonElement body) {
        return reply("0", "success", body);
    }

    private static StubServer.Reply reply(String code, String msg, JsonElement body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (body != null) {
            answer.add("body", body);
        }
        JsonArray array = new JsonArray();
        array.add(answer);
        return StubServer.Reply.json(array.toString());
    }
}
