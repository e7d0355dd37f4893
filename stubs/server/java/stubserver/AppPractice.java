/*
 * Stub server, part of AppApi: the listening and speaking practice (region, grade, textbook, the
 * training material handed out by version, answers and study records, VIP and the 轻证照 product,
 * listening courses) and the student record behind "personal information". Charged textbooks and
 * exam sets are never bought, VIP never granted; free answers per question are counted from the
 * user's saved answers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the practice and student-record endpoints from the shared JSON in api.data, reading and
 * changing it. Lists such as regions, grades and courses are returned as stored. Each user's state
 * is kept in practiceChoices (district, grade, textbook), in the learnRecords and courseWatches
 * lists, in the profiles map and in a qzlExperience timestamp on the user. handle serves the
 * user-free lists first and returns null for the rest when there is no user id. index and qzl pass
 * profile first, so identity and student record are checked before anything else. ftfdEdition
 * drops the chosen textbook and validateEdition stores it again, so index can answer 40 between
 * those calls.
 */
final class AppPractice {

    /** Days a free 轻证照 experience lasts. */
    private static final long EXPERIENCE_DAYS = 7;

    private final AppApi api;

    AppPractice(AppApi api) {
        this.api = api;
    }

    /** Answers the practice endpoints; null for the others. */
    StubServer.Reply handle(String name, StubServer.Request request, String userId) {
        JsonObject data = api.data;
        switch (name) {
            case "ftfdRegion":
                JsonObject region = new JsonObject();
                region.add("region", data.get("regions"));
                return AppApi.ok("", region);
            case "ftfdGrade":
                return AppApi.ok("", data.get("grades"));
            case "OptcrseFirstList":
                return courses(AppApi.where(data.getAsJsonArray("courses"), "level", "1"));
            case "OptcrseSecondList":
                return courses(AppApi.where(data.getAsJsonArray("courses"), "parentId", request.param("firstId")));
            case "OptcrseThirdList":
                return courses(AppApi.where(data.getAsJsonArray("courses"), "parentId", request.param("secondId")));
            case "appKdPayImg":
                return AppApi.ok("", data.get("kdPayImg"));
            default:
                break;
        }
        if (userId == null) {
            return null;
        }
        JsonObject user = api.userWhere("id", userId);
        switch (name) {
            case "ftfdIndex":
                return index(user);
            case "ftfdEdition":
                choice(userId).addProperty("districtId", request.param("districtId"));
                choice(userId).addProperty("gradeId", request.param("gradeId"));
                choice(userId).remove("editionId");
                return AppApi.ok("", editions(request.param("gradeId")));
            case "validateEdition":
                return validate(request, userId);
            case "ftfdIsVip":
                JsonObject vip = new JsonObject();
                vip.addProperty("ftfdVip", "0");
                vip.add("ftfdVipExpdate", JsonNull.INSTANCE);
                return AppApi.ok("", vip);
            case "appFtfdJcExpdate":
                return AppApi.reply(false, "1", "尚未购买该教材", JsonNull.INSTANCE);
            case "ftfdVipList":
                return AppApi.ok("", data.get("vipPlans"));
            case "learnRecordCount":
                return AppApi.ok("已作答", new JsonPrimitive(records(userId, request).size()));
            case "saveLearnRecord":
                return save(request, userId);
            case "getFtfdLearnRecordIndex":
                return recordIndex(request, userId);
            case "getFtfdLearnRecordNewList":
                return recordList(request, userId);
            case "getFtfdInfoByQrCode":
                return scanned(request, userId);
            case "SaveOptCrseWatch":
                JsonObject watch = new JsonObject();
                watch.addProperty("thirdId", request.param("thirdId"));
                watch.addProperty("created", System.currentTimeMillis());
                api.mine("courseWatches", userId).add(watch);
                JsonObject watched = new JsonObject();
                watched.addProperty("success", true);
                watched.addProperty("status", 1);
                return StubServer.Reply.json(watched.toString());
            case "checkQzlAuth":
                return qzl(user);
            case "QzlByExperApi":
                if (user.has("qzlExperience")) {
                    return AppApi.reply(false, "1", "您已体验过", JsonNull.INSTANCE);
                }
                user.addProperty("qzlExperience", System.currentTimeMillis());
                return AppApi.ok("体验已开通", JsonNull.INSTANCE);
            default:
                return null;
        }
    }

    /** Where the user stands: textbook chosen (success), only region and grade (40), nothing (30). */
    private StubServer.Reply index(JsonObject user) {
        StubServer.Reply incomplete = profile(user);
        if (incomplete != null) {
            return incomplete;
        }
        JsonObject choice = choice(user.get("id").getAsString());
        if (!choice.has("gradeId")) {
            return AppApi.reply(false, "30", "请选择地区和年级", JsonNull.INSTANCE);
        }
        JsonObject info = new JsonObject();
        info.add("districtId", choice.get("districtId"));
        info.addProperty("districtName", districtName(choice.get("districtId").getAsString()));
        info.add("gradeId", choice.get("gradeId"));
        JsonObject grade = AppApi.first(api.data.getAsJsonArray("grades"), "id", choice.get("gradeId").getAsString());
        info.addProperty("gradeName", grade == null ? "" : grade.get("name").getAsString());
        if (!choice.has("editionId")) {
            return AppApi.reply(false, "40", "请选择教材", info);
        }
        info.add("editionId", choice.get("editionId"));
        return AppApi.ok("", info);
    }

    /** Status 10 (no identity) or 20 (no student record) when the profile is incomplete, else null. */
    StubServer.Reply profile(JsonObject user) {
        if (!user.has("usrType")) {
            return AppApi.reply(false, "10", "请先选择您的身份", JsonNull.INSTANCE);
        }
        if (!api.data.getAsJsonObject("profiles").has(user.get("id").getAsString())) {
            return AppApi.reply(false, "20", "请先完善您的个人信息", JsonNull.INSTANCE);
        }
        return null;
    }

    private JsonObject choice(String userId) {
        JsonObject choices = api.data.getAsJsonObject("practiceChoices");
        if (!choices.has(userId)) {
            choices.add(userId, new JsonObject());
        }
        return choices.getAsJsonObject(userId);
    }

    private String districtName(String districtId) {
        for (JsonElement province : api.data.getAsJsonArray("regions")) {
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("cityList")) {
                JsonObject area = AppApi.first(city.getAsJsonObject().getAsJsonArray("area"), "id", districtId);
                if (area != null) {
                    return area.get("cityname").getAsString();
                }
            }
        }
        return "";
    }

    /** The textbooks of a grade, without their training material. */
    private JsonArray editions(String gradeId) {
        JsonArray result = AppApi.where(api.data.getAsJsonArray("editions"), "gradeId", gradeId);
        for (JsonElement e : result) {
            e.getAsJsonObject().remove("training");
        }
        return result;
    }

    private JsonObject edition(String editionId, String gradeId) {
        for (JsonElement e : api.data.getAsJsonArray("editions")) {
            JsonObject edition = e.getAsJsonObject();
            if (edition.get("id").getAsString().equals(editionId) && edition.get("gradeId").getAsString().equals(gradeId)) {
                return edition;
            }
        }
        return null;
    }

    /**
     * A charged textbook must be bought first (30, never granted here); the device's copy of the
     * same version needs nothing (40); else the material and its version.
     */
    private StubServer.Reply validate(StubServer.Request request, String userId) {
        JsonObject edition = edition(request.param("editionId"), request.param("gradeId"));
        if (edition == null) {
            return AppApi.reply(false, "20", "教材已更新，请重新选择", JsonNull.INSTANCE);
        }
        choice(userId).addProperty("editionId", request.param("editionId"));
        if ("1".equals(edition.get("isCharge").getAsString())) {
            return AppApi.reply(false, "30", "该教材需要购买后使用", JsonNull.INSTANCE);
        }
        if (edition.get("version").getAsString().equals(request.param("version"))) {
            return AppApi.reply(false, "40", "教材已是最新", JsonNull.INSTANCE);
        }
        JsonObject material = new JsonObject();
        material.addProperty("outFtfdTrainingDtoList", edition.get("training").toString());
        material.addProperty("version", edition.get("version").getAsInt());
        return AppApi.ok("", material);
    }

    /** The user's saved answers to the question (questionsId, or enStemId for follow-reading). */
    private JsonArray records(String userId, StubServer.Request request) {
        String key = request.param("enStemId").isEmpty() ? "questionsId" : "enStemId";
        return AppApi.where(api.mine("learnRecords", userId), key, request.param(key));
    }

    private StubServer.Reply save(StubServer.Request request, String userId) {
        if (request.param("questionsId").isEmpty() && request.param("enStemId").isEmpty()) {
            return AppApi.reply(false, "1", "题目不存在", JsonNull.INSTANCE);
        }
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> p : request.params.entrySet()) {
            if (!p.getKey().equals("sessionId")) {
                record.addProperty(p.getKey(), p.getValue());
            }
        }
        record.addProperty("learnRecordId", AppApi.newId());
        record.addProperty("created", System.currentTimeMillis());
        api.mine("learnRecords", userId).add(record);
        return AppApi.ok("保存成功", JsonNull.INSTANCE);
    }

    /** The questions the user answered in a textbook and training type, once each. */
    private StubServer.Reply recordIndex(StubServer.Request request, String userId) {
        Map<String, JsonObject> answered = new LinkedHashMap<>();
        for (JsonElement e : api.mine("learnRecords", userId)) {
            JsonObject r = e.getAsJsonObject();
            if (value(r, "editionId").equals(request.param("editionId")) && value(r, "gradeId").equals(request.param("gradeId"))
                    && value(r, "trainingType").equals(request.param("trainingType"))) {
                JsonObject entry = new JsonObject();
                entry.addProperty("questionsId", r.has("questionsId") ? value(r, "questionsId") : null);
                entry.addProperty("enStemId", r.has("enStemId") ? value(r, "enStemId") : null);
                answered.putIfAbsent(value(r, "questionsId") + "/" + value(r, "enStemId"), entry);
            }
        }
        JsonArray index = new JsonArray();
        answered.values().forEach(index::add);
        return AppApi.ok("", index);
    }

    /** A question with the user's answers to it, newest first. */
    private StubServer.Reply recordList(StubServer.Request request, String userId) {
        String key = request.param("enStemId").isEmpty() ? "questionsId" : "enStemId";
        JsonObject question = question(key, request.param(key));
        if (question == null) {
            return AppApi.reply(false, "1", "题目不存在", JsonNull.INSTANCE);
        }
        JsonArray answers = new JsonArray();
        JsonArray mine = records(userId, request);
        for (int i = mine.size() - 1; i >= 0; i--) {
            answers.add(mine.get(i));
        }
        question.add("outFtfdLearnRecordSubDtoList", answers);
        return AppApi.ok("", question);
    }

    /** The question (and its stems) in the study record's flat form, from any textbook's material. */
    private JsonObject question(String key, String id) {
        for (JsonElement e : api.data.getAsJsonArray("editions")) {
            JsonObject edition = e.getAsJsonObject();
            for (JsonElement type : edition.getAsJsonArray("training")) {
                for (Map.Entry<String, JsonElement> lists : type.getAsJsonObject().entrySet()) {
                    if (!lists.getValue().isJsonArray()) {
                        continue;
                    }
                    for (JsonElement group : lists.getValue().getAsJsonArray()) {
                        for (JsonElement ch : group.getAsJsonObject().getAsJsonArray("outFtfdChStemDtoList")) {
                            JsonObject found = inStem(ch.getAsJsonObject(), key, id);
                            if (found != null) {
                                found.add("editionId", edition.get("id"));
                                found.add("gradeId", edition.get("gradeId"));
                                return found;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject inStem(JsonObject ch, String key, String id) {
        for (JsonElement en : ch.getAsJsonArray("outFtfdEnStemDtoList")) {
            JsonObject stem = en.getAsJsonObject();
            JsonArray questions = stem.has("outFtfdQuestionsDtoList") ? stem.getAsJsonArray("outFtfdQuestionsDtoList") : new JsonArray();
            JsonObject q = key.equals("enStemId") ? (value(stem, "enStemId").equals(id) ? new JsonObject() : null)
                    : AppApi.first(questions, "questionsId", id);
            if (q == null) {
                continue;
            }
            JsonObject flat = new JsonObject();
            flat.add("chStemId", ch.get("chStemId"));
            flat.add("chStem", ch.get("chStem"));
            flat.add("stemType", ch.get("stemType"));
            flat.add("enStemId", stem.get("enStemId"));
            flat.add("enStem", stem.get("enStem"));
            flat.add("enStemAudioUrl", stem.get("audioUrl"));
            flat.add("enStemImg", stem.get("img"));
            flat.add("questionsId", q.get("questionsId"));
            flat.add("questions", q.get("questions"));
            flat.add("questionsImg", q.get("img"));
            flat.add("questionsAudioUrl", q.get("audioUrl"));
            flat.add("rightNumber", q.get("rightNumber"));
            flat.add("keyWords", q.get("keyWords"));
            flat.add("outFtfdOptionsDtoList", q.has("outFtfdOptionsDtoList") ? q.get("outFtfdOptionsDtoList") : new JsonArray());
            return flat;
        }
        return null;
    }

    /**
     * A scanned practice code: its question, with the free answers of its textbook; no data when
     * the user has not chosen a textbook yet (the app then leads there).
     */
    private StubServer.Reply scanned(StubServer.Request request, String userId) {
        if (!choice(userId).has("editionId")) {
            return AppApi.ok("首次扫码", JsonNull.INSTANCE);
        }
        JsonObject code = new JsonObject();
        for (String field : new String[]{"questionsId", "gradeId", "districtId", "editionId", "setsQuestionsId"}) {
            code.addProperty(field, request.param(field));
        }
        code.addProperty("trainingType", AppApi.number(request.param("trainingType"), 1));
        code.addProperty("stemType", AppApi.number(request.param("stemType"), 0));
        JsonObject edition = edition(request.param("editionId"), request.param("gradeId"));
        if (edition == null) {
            return AppApi.reply(false, "1", "二维码无效", JsonNull.INSTANCE);
        }
        code.addProperty("freeTimes", edition.get("freeTimes").getAsInt());
        return AppApi.ok("", code);
    }

    /** 轻证照: status 1 while a free experience runs, 2 once it ended, 0 before (never bought). */
    private StubServer.Reply qzl(JsonObject user) {
        StubServer.Reply incomplete = profile(user);
        if (incomplete != null) {
            return incomplete;
        }
        String status = "0";
        if (user.has("qzlExperience")) {
            status = experienceEnd(user.get("id").getAsString()) > 0 ? "1" : "2";
        }
        JsonObject auth = new JsonObject();
        auth.add("userId", user.get("id"));
        auth.add("kdProdAmount", api.data.get("kdProdAmount"));
        return AppApi.reply(true, status, "", auth);
    }

    /** When the user's free experience ends (epoch ms), 0 when none runs. */
    long experienceEnd(String userId) {
        JsonObject user = api.userWhere("id", userId);
        if (user == null || !user.has("qzlExperience")) {
            return 0;
        }
        long end = user.get("qzlExperience").getAsLong() + EXPERIENCE_DAYS * 86_400_000L;
        return end > System.currentTimeMillis() ? end : 0;
    }

    private static StubServer.Reply courses(JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("status", 1);
        reply.add("data", list);
        return StubServer.Reply.json(reply.toString());
    }

    // ---- the student record (学籍), asked for as "personal information"

    StubServer.Reply schoolRoll(String name, StubServer.Request request, String userId) {
        JsonObject schools = api.data.getAsJsonObject("schools");
        switch (name) {
            case "SchoolType":
                return AppApi.ok("", schools.get("types"));
            case "SchoolDetail":
                JsonObject detail = new JsonObject();
                JsonArray infos = new JsonArray();
                for (JsonElement s : schools.getAsJsonArray("list")) {
                    JsonObject school = s.getAsJsonObject();
                    if (value(school, "districtId").equals(request.param("districtId"))
                            && (request.param("type").isEmpty() || value(school, "type").equals(request.param("type")))) {
                        JsonObject info = new JsonObject();
                        info.add("id", school.get("id"));
                        info.add("name", school.get("name"));
                        infos.add(info);
                    }
                }
                detail.add("schoolInfo", infos);
                detail.add("schoolGrade", schools.get("grades"));
                detail.add("schoolClasses", schools.get("classes"));
                return AppApi.ok("", detail);
            case "findUSR":
                JsonElement profile = api.data.getAsJsonObject("profiles").get(userId);
                return profile == null ? AppApi.reply(false, "1", "暂无学籍信息", JsonNull.INSTANCE) : AppApi.ok("", expand(profile.getAsJsonObject()));
            case "saveUSR":
                return saveRoll(request, userId);
            default:
                return null;
        }
    }

    private StubServer.Reply saveRoll(StubServer.Request request, String userId) {
        for (String field : new String[]{"realname", "districtId", "schoolId", "gradeId", "classesId"}) {
            if (request.param(field).isEmpty()) {
                return AppApi.reply(false, "1", "请填写完整的学籍信息", JsonNull.INSTANCE);
            }
        }
        JsonObject profile = new JsonObject();
        for (String field : new String[]{"realname", "sex", "provinceId", "cityId", "districtId", "schoolId", "gradeId", "classesId"}) {
            profile.addProperty(field, request.param(field));
        }
        JsonElement old = api.data.getAsJsonObject("profiles").get(userId);
        profile.addProperty("id", old == null ? AppApi.newId() : old.getAsJsonObject().get("id").getAsString());
        api.data.getAsJsonObject("profiles").add(userId, profile);
        JsonObject saved = new JsonObject();
        saved.add("id", profile.get("id"));
        return AppApi.ok("学籍信息保存成功", saved);
    }

    /** The stored record with the names the screen shows (province, city, district, school, grade, class). */
    private JsonObject expand(JsonObject profile) {
        JsonObject full = profile.deepCopy();
        full.addProperty("sex", AppApi.number(value(profile, "sex"), 0));
        JsonObject schools = api.data.getAsJsonObject("schools");
        for (JsonElement p : api.data.getAsJsonArray("regions")) {
            JsonObject province = p.getAsJsonObject();
            if (value(province, "id").equals(value(profile, "provinceId"))) {
                full.add("province", named(value(province, "name")));
                JsonObject city = AppApi.first(province.getAsJsonArray("cityList"), "id", value(profile, "cityId"));
                if (city != null) {
                    full.add("city", named(value(city, "cityname")));
                    JsonObject area = AppApi.first(city.getAsJsonArray("area"), "id", value(profile, "districtId"));
                    full.add("district", named(area == null ? "" : value(area, "cityname")));
                }
            }
        }
        JsonObject school = AppApi.first(schools.getAsJsonArray("list"), "id", value(profile, "schoolId"));
        if (school != null) {
            full.add("schoolInfo", school);
        }
        JsonObject grade = AppApi.first(schools.getAsJsonArray("grades"), "id", value(profile, "gradeId"));
        full.add("schoolGrade", named(grade == null ? "" : value(grade, "name")));
        JsonObject classes = AppApi.first(schools.getAsJsonArray("classes"), "id", value(profile, "classesId"));
        full.add("schoolClasses", named(classes == null ? "" : value(classes, "name")));
        return full;
    }

    private static JsonObject named(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        return o;
    }

    static String value(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
