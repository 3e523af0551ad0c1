// Part of the stand-in for the app's backend (see LocalServer): sign-up and profile, skills and role tags,
// SMS/OTP sending, the feed (notifications, content), feedback and reports, logs and uploads.
package com.talvabex.server;

import static com.talvabex.server.LocalServer.route;

import com.talvabex.server.LocalServer.Fail;
import com.talvabex.server.LocalServer.Raw;
import com.talvabex.server.LocalServer.Req;
import com.talvabex.server.LocalServer.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class UsersApi {
    private static final Set<String> FORM_FIELDS = new LinkedHashSet<>(Arrays.asList("user_id", "passkey", "skillMapAppId", "email"));

    private UsersApi() { }

    static void register() {
        route("add_update_user_java_v2", Style.CODE, UsersApi::signUp);
        route("add_update_user_java_v2_app", Style.CODE, UsersApi::signUp);
        route("add_update_user", Style.TYPE, UsersApi::updateUser);
        route("get_user_configuration_data", Style.TYPE, UsersApi::formConfig);
        route("add_update_portal_user", Style.CODE, UsersApi::portalUser);
        route("send_otp_url", Style.TYPE, UsersApi::sendOtp);
        route("send_sms_url", Style.TYPE, UsersApi::sendSms);
        route("add_user_skill", Style.TYPE, UsersApi::addSkills);
        route("get_occupation_list", Style.TYPE, UsersApi::searchTags);
        route("add_role", Style.TYPE, UsersApi::addRole);
        route("get_notification", Style.TYPE, UsersApi::notifications);
        route("notification_clicked", Style.TYPE, req -> logEvents(req, "notificationClick"));
        route("log_attachment_viewed", Style.TYPE, req -> logEvents(req, "attachmentView"));
        route("get_content", Style.TYPE, req -> content(req, false));
        route("get_skill_content", Style.BARE, req -> content(req, true));
        route("get_content_list", Style.TYPE, UsersApi::contentList);
        route("get_feedback_config", Style.TYPE, UsersApi::feedbackConfig);
        route("call_feedback", Style.TYPE, UsersApi::feedback);
        route("completed_feedback", Style.TYPE, UsersApi::feedback);
        route("add_updt_intrvw_feedbck", Style.TYPE, UsersApi::interviewFeedback);
        route("add_report", Style.TYPE, UsersApi::report);
        route("server_logger", Style.TYPE, req -> logged("serverLog", Json.obj("level", req.p("level"), "className", req.p("className"), "message", req.need("message"))));
        route("upload_image", Style.TYPE, req -> upload(req, "fileToUpload"));
        route("upload_file", Style.TYPE, req -> upload(req, "file"));
    }

    private static Data d() { return LocalServer.data; }

    private static Map<String, Object> first(Object list) {
        return Json.map(Json.list(list).isEmpty() ? null : Json.list(list).get(0));
    }

    private static Object logged(String kind, Object entry) {
        d().record(kind, entry);
        return Json.obj("type", "OK", "message", "Saved");
    }

    /** Registration JSON (and the FCM-token update): finds the user by id, phone or email, else creates one. */
    private static Object signUp(Req req) {
        Map<String, Object> body = req.body();
        String id = Json.str(body.get("id")).trim();
        String name = Json.str(body.get("name")).trim();
        String email = Json.str(first(body.get("userEmailColl")).get("email")).trim();
        String phone = Json.str(first(body.get("userPhoneColl")).get("phone")).trim();
        Map<String, Object> user = null;
        if (!id.isEmpty() && !id.equals("0")) user = d().user(id);
        for (Map<String, Object> u : d().users.values()) {
            if (user == null && ((!phone.isEmpty() && phone.equals(u.get("phone"))) || (!email.isEmpty() && email.equalsIgnoreCase(Json.str(u.get("email")))))) user = u;
        }
        if (user == null) {
            if (name.isEmpty()) throw new Fail(102, "Name is required");
            String uid = String.valueOf(d().nextUid++);
            user = Json.obj("uid", uid, "passkey", UUID.randomUUID().toString().replace("-", ""), "referral", "TLV" + uid,
                    "apps", new LinkedHashMap<>(), "device", new LinkedHashMap<>(), "profile", new LinkedHashMap<>(),
                    "skills", new LinkedHashSet<>(), "portals", new LinkedHashMap<>(), "contactEmails", new LinkedHashSet<>());
            for (Map<String, Object> u : d().users.values()) {
                if (Json.str(u.get("referral")).equalsIgnoreCase(Json.str(body.get("referralFrom")))) user.put("referredBy", u.get("uid"));
            }
            d().users.put(uid, user);
        }
        if (!name.isEmpty()) user.put("name", name);
        if (!email.isEmpty()) user.put("email", email);
        if (!phone.isEmpty()) user.put("phone", phone);
        for (Object app : Json.list(body.get("userAppColl"))) Json.map(user.get("apps")).put(Json.str(Json.map(app).get("appName")), app);
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (!(e.getValue() instanceof Map || e.getValue() instanceof List)) Json.map(user.get("device")).put(e.getKey(), e.getValue());
        }
        Map<String, Object> profile = Json.map(user.get("profile"));
        List<String> roles = new ArrayList<>();
        for (String tagId : JobsApi.csv(Json.str(profile.get("userRoles")))) {
            Map<String, Object> tag = Data.byId(d().tags, tagId);
            if (tag != null) roles.add(Json.str(tag.get("keyWord")));
        }
        return Json.obj("successOrErrorCode", 101, "response", Json.obj("uid", user.get("uid"), "passkey", user.get("passkey"),
                "referral", user.get("referral"), "userRoleStrCsv", String.join(",", roles),
                "jobType", Json.str(profile.get("jobType")), "workExperience", Json.str(profile.get("workExperience"))));
    }

    /** Profile wizard answers (or the invite screen's contact emails) for user_id. */
    @SuppressWarnings("unchecked")
    private static Object updateUser(Req req) {
        Map<String, Object> user = d().authUser(req, req.need("user_id"));
        Map<String, Object> answers = new LinkedHashMap<>();
        req.params.forEach((k, v) -> { if (!FORM_FIELDS.contains(k)) answers.put(k, v.trim()); });
        String country = Json.str(answers.get("residingCountryId"));
        String state = Json.str(answers.get("residingStateId"));
        String city = Json.str(answers.get("residingCityId"));
        if (!country.isEmpty()) Data.found(Data.byId(d().countries, country), "Country", country);
        if (!state.isEmpty() && !country.isEmpty() && !country.equals(Data.found(Data.byId(d().states, state), "State", state).get("countryId"))) {
            throw new Fail(103, "State " + state + " is not in country " + country);
        }
        if (!city.isEmpty() && !state.isEmpty() && !state.equals(d().stateOfCity(city))) throw new Fail(103, "City " + city + " is not in state " + state);
        for (String tag : JobsApi.csv(Json.str(answers.get("userRoles")))) Data.found(Data.byId(d().tags, tag), "Role", tag);
        String emailId = Json.str(answers.get("emailId"));
        if (!emailId.isEmpty() && !emailId.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) throw new Fail(103, "Invalid email " + emailId);
        if (!emailId.isEmpty()) user.put("email", emailId);
        Json.map(user.get("profile")).putAll(answers);
        for (String mail : req.p("email").split(",")) if (!mail.trim().isEmpty()) ((Set<Object>) user.get("contactEmails")).add(mail.trim());
        return Json.obj("type", "OK", "message", "User Registered Successfully");
    }

    private static Object formConfig(Req req) {
        String type = req.need("type");
        Object form = Json.map(d().forms.get("userConfig")).get(type);
        if (form == null) throw new Fail(104, "No form of type " + type);
        return form;
    }

    /** Adds the portal accounts sent to user id and answers all of the user's accounts. */
    private static Object portalUser(Req req) {
        Map<String, Object> body = req.body();
        Map<String, Object> user = d().user(Json.str(body.get("id")));
        Map<String, Object> portals = Json.map(user.get("portals"));
        for (Object p : Json.list(body.get("userPortalAcctColl"))) portals.put(Json.str(Json.map(p).get("portalName")), p);
        return Json.obj("successOrErrorCode", 101, "response", Json.obj("id", user.get("uid"), "userPortalAcctColl", new ArrayList<>(portals.values())));
    }

    private static Object sendOtp(Req req) {
        Map<String, Object> body = req.body();
        List<Object> numbers = Json.list(body.get("contactNumbers"));
        if (numbers.isEmpty() || Json.str(body.get("smsContent")).isEmpty()) throw new Fail(103, "contactNumbers and smsContent are required");
        for (Object n : numbers) d().record("sms", Json.obj("to", n, "text", body.get("smsContent"), "campaign", body.get("campaign")));
        return Json.obj("type", "OK", "message", "SMS sent Successfully");
    }

    private static Object sendSms(Req req) {
        List<Object> contacts = Json.list(Json.map(Json.tryParse(req.need("contact"))).get("contacts"));
        String message = req.need("message");
        int sent = 0;
        for (Object c : contacts) {
            String phone = Json.str(Json.map(c).get("phone")).replaceAll("[^0-9+]", "");
            if (phone.length() < 8) continue;
            d().record("sms", Json.obj("to", phone, "name", Json.map(c).get("name"), "text", message, "type", req.p("type")));
            sent++;
        }
        if (sent == 0) throw new Fail(103, "No valid phone number in contact");
        return Json.obj("type", "OK", "message", "SMS sent Successfully to " + sent + " contact(s)");
    }

    @SuppressWarnings("unchecked")
    private static Object addSkills(Req req) {
        Map<String, Object> user = d().authUser(req, req.need("uid"));
        List<String> ids = JobsApi.csv(req.need("skill_id"));
        for (String id : ids) Data.found(Data.byId(d().skills, id), "Skill", id);
        for (String id : ids) ((Set<Object>) user.get("skills")).add(Integer.parseInt(id));
        return Json.obj("type", "OK", "message", ids.size() + " skill(s) added", "payload", new ArrayList<>((Set<Object>) user.get("skills")));
    }

    private static Object searchTags(Req req) {
        String q = req.p("userSearch").toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Object t : d().tags) if (Json.str(Json.map(t).get("keyWord")).toLowerCase(Locale.ROOT).contains(q)) out.add(t);
        return Json.obj("type", "OK", "payload", out);
    }

    /** Adds a role keyword (or finds the same one) and answers its id. */
    private static Object addRole(Req req) {
        String word = req.need("addKeyword");
        int max = 0;
        for (Object t : d().tags) {
            if (Json.str(Json.map(t).get("keyWord")).equalsIgnoreCase(word)) return Json.obj("type", "OK", "payload", Json.obj("id", Json.map(t).get("id"), "name", Json.map(t).get("keyWord")));
            max = Math.max(max, Json.num(Json.map(t).get("id"), 0));
        }
        d().tags.add(Json.obj("id", max + 1, "keyWord", word, "addedBy", req.p("uid")));
        return Json.obj("type", "OK", "payload", Json.obj("id", max + 1, "name", word));
    }

    /** Notifications newer than last_notification_id, newest first. */
    private static Object notifications(Req req) {
        int last = Json.num(req.p("last_notification_id"), 0);
        List<Object> out = new ArrayList<>();
        for (Object n : Json.list(d().content.get("notifications"))) if (Json.num(Json.map(n).get("id"), 0) > last) out.add(0, n);
        return Json.obj("type", "OK", "payload", out);
    }

    /** Queued analytics rows {"data":[...]} (or one {"id":...}), kept against the uid header. */
    static Object logEvents(Req req, String kind) {
        Map<String, Object> body = req.body();
        List<Object> rows = body.containsKey("data") ? Json.list(body.get("data")) : new ArrayList<>(Arrays.asList(body));
        if (rows.isEmpty()) throw new Fail(103, "No data");
        for (Object row : rows) d().record(kind, Json.obj("uid", req.header("uid"), "event", row));
        return Json.obj("type", "OK", "message", rows.size() + " event(s) saved");
    }

    private static Object content(Req req, boolean html) {
        String cid = req.need("cid");
        Map<String, Object> c = Data.found(Data.byId(Json.list(d().content.get("contents")), cid), "Content", cid);
        if (html) return new Raw(200, "text/html", "<html><body>" + c.get("contentHtml") + "</body></html>");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : Arrays.asList("urlOptimized", "shareableLink", "message", "contentType", "linkOriginal", "websiteHandlingData", "contentHtml")) out.put(k, c.get(k));
        return out;
    }

    /** {"objects":[...]} of the sub-skill in the path. */
    private static Object contentList(Req req) {
        String sub = req.arg(0);
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(d().content.get("contents"))) {
            Map<String, Object> c = Json.map(o);
            if (Json.str(c.get("subSkill")).equals(sub)) out.add(Json.obj("id", c.get("id"), "title", c.get("title"), "content", c.get("content"), "image_url", c.get("image_url")));
        }
        return Json.obj("objects", out);
    }

    private static Object feedbackConfig(Req req) {
        String type = req.need("configType");
        Object config = Json.map(d().forms.get("feedback")).get(type);
        if (config == null) throw new Fail(104, "No feedback form " + type);
        return Json.obj("type", "OK", "feedbackConfig", config);
    }

    private static Object feedback(Req req) {
        Object answers = Json.tryParse(req.need("feedback"));
        if (!(answers instanceof Map)) throw new Fail(103, "feedback must be a JSON object");
        Data.found(Data.byId(d().jobs, req.need("walkinid")), "Job", req.p("walkinid"));
        return logged("feedback", Json.obj("uid", req.p("uid"), "walkinid", req.p("walkinid"), "empNumber", req.p("empNumber"), "answers", answers));
    }

    private static Object interviewFeedback(Req req) {
        Map<String, Object> body = req.body();
        d().user(Json.str(body.get("userId")));
        if (Json.str(body.get("jobId")).isEmpty()) throw new Fail(103, "Missing field jobId");
        return logged("interviewFeedback", body);
    }

    private static Object report(Req req) {
        String type = req.need("report_type");
        String idField = type.equals("question") ? "question_id" : type.equals("notification") ? "notification_id" : type.equals("attachment") ? "walkin_id" : null;
        if (idField == null) throw new Fail(103, "Unknown report_type " + type);
        d().record("report", Json.obj("type", type, "id", req.need(idField), "uid", req.p("uid"), "text", req.p("response_text")));
        return Json.obj("type", "ok", "message", "Thank you, we will look into it.");
    }

    /** Multipart uploads (camera images, resumes): keeps name and size of the file part. */
    private static Object upload(Req req, String part) {
        byte[] file = req.files.get(part);
        if (file == null || file.length == 0) throw new Fail(103, "Missing file part " + part);
        String name = req.p("fileName").isEmpty() ? part + "-" + System.currentTimeMillis() : req.p("fileName");
        d().record("upload", Json.obj("name", name, "folder", req.p("folderName"), "size", file.length, "info", req.header("attachmentInfo")));
        return Json.obj("type", "OK", "message", "Uploaded " + file.length + " bytes", "url", req.base + "/uploads/" + name);
    }
}
