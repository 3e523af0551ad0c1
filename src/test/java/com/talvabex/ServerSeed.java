package com.talvabex;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** Puts users and their quiz answers on the server replacement the way the app's own requests do. */
public final class ServerSeed {
    private ServerSeed() {
    }

    public static JSONObject post(String endpoint, String contentType, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs a user up and sends their free-quiz answers (option id = question id * 10 + option number); returns {uid, passkey}. */
    public static String[] userWithAnswers(String name, String phone, int... answerIds) throws Exception {
        JSONObject user = post("add_update_user_java_v2", "application/json",
                new JSONObject().put("name", name).put("userPhoneColl", new JSONArray().put(new JSONObject().put("phone", phone))).toString())
                .getJSONObject("response");
        JSONArray answers = new JSONArray();
        for (int id : answerIds) {
            answers.put(new JSONObject().put("question_id", id / 10).put("isRightAnswer", 1).put("answerId", id));
        }
        post("send_adaptive_and_normal_answers_new", "application/x-www-form-urlencoded", "uid=" + user.getString("uid")
                + "&passkey=" + user.getString("passkey") + "&answers=" + URLEncoder.encode(answers.toString(), "UTF-8"));
        return new String[]{user.getString("uid"), user.getString("passkey")};
    }
}
