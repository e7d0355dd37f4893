/*
 * Stub server, part of AppApi: contests (活动) - the list, details, sign-ups, uploaded works, the
 * ranking by votes, the reviewing teachers - the reviews the user bought (点评, uploaded for review,
 * with the teacher's comment) and every payment. Payments make an order and leave it unpaid: the
 * WeChat and Alipay order data go back, the payment itself never completes here, and prepaid
 * cards are refused.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class AppActivities {

    private final AppApi api;

    AppActivities(AppApi api) {
        this.api = api;
    }

    /** Answers the contest, review and payment endpoints; null for the others. */
    StubServer.Reply handle(String name, StubServer.Request request, String userId) {
        JsonArray acts = api.data.getAsJsonArray("activities");
        switch (name) {
            case "GetActInfoList":
                JsonArray list = new JsonArray();
                for (JsonElement e : AppApi.where(acts, "status", request.param("status"))) {
                    JsonObject act = e.getAsJsonObject();
                    if (!"1".equals(request.param("imgIsShow")) || !AppPractice.value(act, "img").isEmpty()) {
                        JsonObject item = new JsonObject();
                        item.add("id", act.get("id"));
                        item.add("name", act.get("name"));
                        item.add("img", act.get("img"));
                        list.add(item);
                    }
                }
                return AppApi.ok("", list);
            case "GetActDetail":
                JsonObject act = AppApi.first(acts, "id", request.param("id"));
                return act == null ? AppApi.reply(false, "1", "活动不存在", JsonNull.INSTANCE) : AppApi.ok("", act);
            case "GetRankAct":
                return AppApi.ok("", AppApi.where(acts, "status", "1"));
            case "GetRankGroup":
                JsonObject ranked = AppApi.first(acts, "id", request.param("actId"));
                return ranked == null ? AppApi.reply(false, "1", "活动不存在", JsonNull.INSTANCE) : AppApi.ok("", groups(ranked));
            case "GetRankList":
                return AppApi.page(ranking(request.param("groupsId")), request, false);
            case "GetTeachList":
            case "appTechList4actId":
                return AppApi.page(api.data.getAsJsonArray("teachers"), request, false);
            case "TeachDetail":
                JsonObject teacher = AppApi.first(api.data.getAsJsonArray("teachers"), "techId", request.param("techId"));
                return teacher == null ? AppApi.reply(false, "1", "老师不存在", JsonNull.INSTANCE) : AppApi.ok("", teacher);
            case "appGetChannel":
                JsonObject channelAct = AppApi.first(acts, "id", request.param("actId"));
                if (channelAct == null) {
                    return AppApi.reply(false, "1", "活动不存在", JsonNull.INSTANCE);
                }
                JsonObject channel = new JsonObject();
                channel.add("actInfoId", channelAct.get("id"));
                channel.addProperty("id", "ch" + request.param("actId"));
                channel.add("channelQrcode", channelAct.get("channelQrcode"));
                channel.add("channelContent", channelAct.get("channelContent"));
                return AppApi.ok("", channel);
            default:
                break;
        }
        if (userId == null) {
            return null;
        }
        if (name.endsWith("ByWxApi") || name.endsWith("ByAliApi") || name.equals("CmtWorksByAli") || name.equals("cardPay")) {
            return pay(name, request, userId);
        }
        switch (name) {
            case "IsCheckSignUp":
                return AppApi.ok("", new JsonPrimitive(signUp(userId, request.param("actId")) != null));
            case "GetActUser":
                JsonObject signUp = signUp(userId, request.param("actId"));
                return signUp == null ? AppApi.reply(false, "1", "尚未报名", JsonNull.INSTANCE) : AppApi.ok("", signUp);
            case "SaveActUser":
                return saveSignUp(request, userId);
            case "IsUploadActws":
                JsonObject work = work(userId, request.param("actId"));
                return work == null ? flag(false, "尚未上传作品", JsonNull.INSTANCE) : flag(true, "", idOf(work));
            case "FindwsInfoByParams":
                JsonObject found = work(userId, request.param("actId"));
                return found == null ? flag(false, "尚未上传作品", JsonNull.INSTANCE) : flag(true, "", found);
            case "UpLoadwsFile":
            case "UpLoadShtIdFile":
                String path = api.store(request, "works");
                return path == null ? flag(false, "", new JsonPrimitive("请选择文件")) : flag(true, "", new JsonPrimitive(path));
            case "UpActWorks":
                return upload(request, userId);
            case "appIsUpAllType":
                JsonObject upAll = new JsonObject();
                upAll.addProperty("upAll", work(userId, request.param("actId")) != null);
                JsonObject guided = AppApi.first(acts, "id", request.param("actId"));
                for (String field : new String[]{"guidePageIsShow", "skipPict", "skipUrl"}) {
                    upAll.addProperty(field, guided == null ? "" : AppPractice.value(guided, field));
                }
                return AppApi.ok("", upAll);
            case "Actworklist":
                return AppApi.page(api.mine("works", userId), request, false);
            case "appFindWsDetail":
                JsonObject detail = AppApi.first(api.mine("works", userId), "id", request.param("wsId"));
                return detail == null ? flag(false, "作品不存在", JsonNull.INSTANCE) : flag(true, "", detail);
            case "FindWsShtList":
                return AppApi.page(api.mine("reviews", userId), request, false);
            case "IsUpShtContent":
                JsonObject sht = review(userId, request.param("shtId"));
                return flag(sht != null && sht.has("wsType"), "", JsonNull.INSTANCE);
            case "appFindWsSnap":
            case "appFindWsShtDetail":
                JsonObject content = review(userId, request.param("shtId"));
                return content == null || !content.has("wsType") ? flag(false, "尚未上传作品", JsonNull.INSTANCE) : flag(true, "", content);
            case "appUpWsSnapshot":
                return uploadReview(request, userId);
            case "setShtStatus":
                JsonObject saved = review(userId, request.param("shtId"));
                if (saved == null || !saved.has("wsType")) {
                    return AppApi.reply(false, "1", "请先上传作品", JsonNull.INSTANCE);
                }
                saved.addProperty("status", request.param("status"));
                return AppApi.ok("提交成功，等待老师点评", JsonNull.INSTANCE);
            case "appFindWsComment":
                JsonObject reviewed = review(userId, request.param("shtId"));
                return reviewed == null || !reviewed.has("comment") ? flag(false, "暂无点评", JsonNull.INSTANCE)
                        : flag(true, "", reviewed.get("comment"));
            default:
                return null;
        }
    }

    private JsonObject signUp(String userId, String actId) {
        return AppApi.live(api.mine("signUps", userId), "actInfoId", actId);
    }

    /** Signs up (or changes the sign-up); a paid sign-up stays unpaid until paid. */
    private StubServer.Reply saveSignUp(StubServer.Request request, String userId) {
        JsonObject act = AppApi.first(api.data.getAsJsonArray("activities"), "id", request.param("actId"));
        if (act == null) {
            return AppApi.reply(false, "1", "活动不存在", JsonNull.INSTANCE);
        }
        if (request.param("username").isBlank() || !request.param("mobile").matches("1[3-9]\\d{9}")) {
            return AppApi.reply(false, "1", "请填写姓名和正确的手机号", JsonNull.INSTANCE);
        }
        JsonObject signUp = signUp(userId, request.param("actId"));
        if (signUp == null) {
            signUp = new JsonObject();
            signUp.addProperty("id", AppApi.newId());
            signUp.addProperty("actInfoId", request.param("actId"));
            signUp.add("actName", act.get("name"));
            signUp.addProperty("signupPayStatus", "1".equals(AppPractice.value(act, "signupCharge")) ? "0" : "1");
            signUp.addProperty("fee", 0f);
            signUp.addProperty("feePayStatus", "1");
            api.mine("signUps", userId).add(signUp);
        }
        for (String field : new String[]{"username", "mobile", "schoolName", "grade", "classes", "teachMob"}) {
            signUp.addProperty(field, request.param(field));
        }
        signUp.addProperty("groupClassify", request.param("actUserGroupsId"));
        signUp.addProperty("actUserGroupsId", request.param("actUserGroupsId"));
        return AppApi.ok("报名成功", JsonNull.INSTANCE);
    }

    private JsonObject work(String userId, String actId) {
        return AppApi.live(api.mine("works", userId), "actId", actId);
    }

    private static JsonObject idOf(JsonObject work) {
        JsonObject id = new JsonObject();
        id.add("id", work.get("id"));
        return id;
    }

    /** Keeps a contest work (one per activity; a new upload replaces the old one). */
    private StubServer.Reply upload(StubServer.Request request, String userId) {
        JsonObject json = JsonParser.parseString(request.param("upWorksJson")).getAsJsonObject();
        String actId = AppPractice.value(json, "actId");
        JsonObject act = AppApi.first(api.data.getAsJsonArray("activities"), "id", actId);
        if (act == null || signUp(userId, actId) == null) {
            return AppApi.reply(false, "1", "请先报名活动", JsonNull.INSTANCE);
        }
        JsonObject work = work(userId, actId);
        if (work == null) {
            work = new JsonObject();
            work.addProperty("id", AppApi.newId());
            work.addProperty("actId", actId);
            work.add("actName", act.get("name"));
            work.add("xeUrl", act.get("xeUrl"));
            work.addProperty("voteCount", "0");
            work.addProperty("isProm", "0");
            work.add("commentIsShow", act.get("commentIsShow"));
            api.mine("works", userId).add(work);
        }
        String error = fill(work, json);
        if (error != null) {
            return AppApi.reply(false, "1", error, JsonNull.INSTANCE);
        }
        work.addProperty("userName", AppPractice.value(signUp(userId, actId), "username"));
        work.addProperty("uploadtime", System.currentTimeMillis());
        work.addProperty("guideTeach", decode(AppPractice.value(json, "guideTeach")));
        work.addProperty("guideTeachCpy", AppPractice.value(json, "guideTeachCpy"));
        return AppApi.ok("提交成功", JsonNull.INSTANCE);
    }

    /** The work's content from the app's work JSON; an error text when it lacks what its type needs. */
    private static String fill(JsonObject work, JsonObject json) {
        int type = json.has("wsType") ? json.get("wsType").getAsInt() : 0;
        String title = decode(AppPractice.value(json, "wsTitle"));
        if (title.isBlank()) {
            return "请输入作品标题";
        }
        work.addProperty("wsType", type);
        work.addProperty("wsTitle", title);
        work.addProperty("wsMemo", decode(AppPractice.value(json, "wsMemo")));
        work.addProperty("wsText", decode(AppPractice.value(json, "wsText")));
        work.add("wsImgList", paths(json, "wsImgList", "wsImg"));
        work.add("wsAudioList", paths(json, "wsAudioList", "wsAudio"));
        work.add("wsVideoList", paths(json, "wsVideoList", "wsVideo"));
        work.addProperty("created", String.valueOf(System.currentTimeMillis()));
        boolean empty = type == 0 ? work.get("wsText").getAsString().isBlank()
                : work.getAsJsonArray(type == 1 ? "wsImgList" : type == 2 ? "wsAudioList" : "wsVideoList").size() == 0;
        return empty ? "作品内容不能为空" : null;
    }

    private static JsonArray paths(JsonObject json, String list, String field) {
        JsonArray result = new JsonArray();
        if (json.has(list)) {
            for (JsonElement e : json.getAsJsonArray(list)) {
                result.add(AppPractice.value(e.getAsJsonObject(), field));
            }
        }
        return result;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private JsonObject review(String userId, String shtId) {
        return AppApi.live(api.mine("reviews", userId), "id", shtId);
    }

    private StubServer.Reply uploadReview(StubServer.Request request, String userId) {
        JsonObject review = review(userId, request.param("shtId"));
        if (review == null) {
            return AppApi.reply(false, "1", "点评订单不存在", JsonNull.INSTANCE);
        }
        String error = fill(review, JsonParser.parseString(request.param("upWorksJson")).getAsJsonObject());
        return error != null ? AppApi.reply(false, "1", error, JsonNull.INSTANCE) : AppApi.ok("上传成功", JsonNull.INSTANCE);
    }

    /** The groups of an activity from its comma lists (ids and names in the same order). */
    private static JsonArray groups(JsonObject act) {
        String[] ids = AppPractice.value(act, "groupClassify").split(",");
        String[] names = AppPractice.value(act, "groupClassifyName").split(",");
        JsonArray groups = new JsonArray();
        for (int i = 0; i < ids.length && i < names.length; i++) {
            JsonObject group = new JsonObject();
            group.addProperty("id", ids[i]);
            group.addProperty("group_name", names[i]);
            groups.add(group);
        }
        return groups;
    }

    /** Every user's works in a group, most votes first. */
    private JsonArray ranking(String groupId) {
        List<JsonObject> works = new ArrayList<>();
        JsonObject all = api.data.getAsJsonObject("works");
        for (String user : all.keySet()) {
            JsonObject signUps = api.data.getAsJsonObject("signUps");
            for (JsonElement w : all.getAsJsonArray(user)) {
                JsonObject work = w.getAsJsonObject();
                JsonArray mine = signUps.has(user) ? signUps.getAsJsonArray(user) : new JsonArray();
                JsonObject signUp = AppApi.first(mine, "actInfoId", AppPractice.value(work, "actId"));
                if (signUp != null && AppPractice.value(signUp, "groupClassify").equals(groupId)) {
                    works.add(work);
                }
            }
        }
        works.sort((a, b) -> Integer.compare(b.get("voteCount").getAsInt(), a.get("voteCount").getAsInt()));
        JsonArray ranking = new JsonArray();
        for (JsonObject work : works) {
            JsonObject row = new JsonObject();
            row.add("wsTitle", work.get("wsTitle"));
            row.add("voteCount", work.get("voteCount"));
            row.add("userName", work.get("userName"));
            ranking.add(row);
        }
        return ranking;
    }

    /**
     * Makes the order of a payment and answers what the payment SDK needs; the order stays unpaid
     * (no payment ever completes here). A prepaid card is refused.
     */
    private StubServer.Reply pay(String name, StubServer.Request request, String userId) {
        if (name.equals("cardPay")) {
            return AppApi.reply(false, "1", "卡号或密码错误", JsonNull.INSTANCE);
        }
        JsonObject order = new JsonObject();
        String odrNo = "OD" + System.currentTimeMillis() + api.hex(2);
        order.addProperty("odrNo", odrNo);
        order.addProperty("api", name);
        for (String field : new String[]{"actId", "techTagId", "ftfdProdId", "ftfdJcId", "ftfdSjId", "grade", "referralCode"}) {
            if (!request.param(field).isEmpty()) {
                order.addProperty(field, request.param(field));
            }
        }
        order.addProperty("status", "0");
        api.mine("unpaidOrders", userId).add(order);
        JsonObject data = new JsonObject();
        data.addProperty("status", "0");
        data.addProperty("shtId", "");
        if (name.contains("Wx")) {
            // In this stub every WeChat field is a fixed or random value: the prepayid is not an
            // order created through WeChat Pay, and wxSign is random hex rather than a signature
            // over the other fields. The app's WeChat SDK call therefore cannot complete a
            // payment. A real server gets its prepayid from WeChat Pay's unified order and signs
            // these fields.
            data.addProperty("appid", "YOUR_WX_APP_ID");
            data.addProperty("partnerid", "1900000109");
            data.addProperty("prepayid", "wx" + odrNo);
            data.addProperty("wxPackage", "Sign=WXPay");
            data.addProperty("noncestr", api.hex(8));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("wxSign", api.hex(16));
            return AppApi.ok("", data);
        }
        data.addProperty("partner", "2088000000000000");
        data.addProperty("seller", "pay@learnapp.example");
        data.addProperty("odrNo", odrNo);
        data.addProperty("subject", "英语听说练习");
        data.addProperty("body", name);
        data.addProperty("totAmount", "0.01");
        data.addProperty("notifyUrl", "https://m.learnapp.example/api/aliNotify");
        return flag(true, "", data);
    }

    /** An envelope whose success is a boolean (the replies the app reads with isSuccess()). */
    private static StubServer.Reply flag(boolean success, String message, JsonElement data) {
        JsonObject o = AppApi.envelope(success, "1", message, data);
        o.addProperty("success", success);
        return StubServer.Reply.json(o.toString());
    }
}
