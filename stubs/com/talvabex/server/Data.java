// Part of the stand-in for the app's backend (see LocalServer): the seed data read from the JSON files in
// stubs/com/talvabex/server/data/ (path relative to the project root, or -Dlocalserver.data=<dir>) and the
// state the server builds while it runs (users, job actions, answers, ratings, records).
package com.talvabex.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Data {
    static final String DIR = System.getProperty("localserver.data", "stubs/com/talvabex/server/data");

    final Map<String, Object> places = load("places.json");
    final Map<String, Object> jobsFile = load("jobs.json");
    final Map<String, Object> tests = load("tests.json");
    final Map<String, Object> content = load("content.json");
    final Map<String, Object> forms = load("forms.json");

    final List<Object> countries = Json.list(places.get("countries"));
    final List<Object> states = Json.list(places.get("states"));
    final List<Object> cities = Json.list(places.get("cities"));
    final List<Object> jobs = Json.list(jobsFile.get("jobs"));
    final List<Object> skills = Json.list(tests.get("skills"));
    final List<Object> questions = Json.list(tests.get("questions"));
    final List<Object> tags = new ArrayList<>(Json.list(tests.get("tags")));

    /** uid -> user: uid, passkey, name, email, phone, referral, referredBy, apps, device, profile, skills, portals. */
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** uid -> job id -> last job state (most recent last). */
    final Map<String, LinkedHashMap<Integer, String>> actions = new HashMap<>();
    final Map<String, LinkedHashSet<Integer>> bookmarks = new HashMap<>();
    /** uid -> scored answers: question_id, right, cat, subcat, test_id, campaign_id. */
    final Map<String, List<Map<String, Object>>> answers = new HashMap<>();
    /** uid -> skill id -> adaptive rating. */
    final Map<String, Map<Integer, Integer>> ratings = new HashMap<>();
    /** uid -> bundle id -> {result, imageUrl}. */
    final Map<String, Map<String, Object>> bundleResults = new HashMap<>();
    /** Kind (feedback, report, sms, click, log, upload ...) -> what was received. */
    final Map<String, List<Object>> records = new HashMap<>();
    int nextUid = 1001;

    private static Map<String, Object> load(String file) {
        try {
            return Json.map(Json.parse(Files.readString(Path.of(DIR, file), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("Local server data missing: " + Path.of(DIR, file).toAbsolutePath(), e);
        }
    }

    static Map<String, Object> byId(List<Object> items, Object id) {
        String key = Json.str(id).trim();
        for (Object o : items) {
            Map<String, Object> m = Json.map(o);
            if (Json.str(m.get("id")).equals(key)) return m;
        }
        return null;
    }

    static Map<String, Object> found(Map<String, Object> item, String what, Object id) {
        if (item == null) throw new LocalServer.Fail(104, what + " " + id + " not found");
        return item;
    }

    void record(String kind, Object entry) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    Map<String, Object> user(String uid) {
        return found(users.get(uid.trim()), "User", uid);
    }

    /** The user of uid; a passkey sent (form field or header) must be that user's. */
    Map<String, Object> authUser(LocalServer.Req req, String uid) {
        Map<String, Object> user = user(uid);
        String passkey = req.p("passkey").isEmpty() ? (req.p("passKey").isEmpty() ? req.header("passkey") : req.p("passKey")) : req.p("passkey");
        if (!passkey.isEmpty() && !passkey.equals(user.get("passkey"))) throw new LocalServer.Fail(105, "Invalid session, please log in again");
        return user;
    }

    List<Map<String, Object>> answersOf(String uid) {
        return answers.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    int rating(String uid, int cat) {
        return ratings.computeIfAbsent(uid, k -> new HashMap<>()).getOrDefault(cat, 2000);
    }

    String cityName(Object cityId) {
        Map<String, Object> c = byId(cities, cityId);
        return c == null ? "" : Json.str(c.get("name"));
    }

    String stateOfCity(Object cityId) {
        Map<String, Object> c = byId(cities, cityId);
        return c == null ? "" : Json.str(c.get("stateId"));
    }

    String countryOfCity(Object cityId) {
        Map<String, Object> s = byId(states, stateOfCity(cityId));
        return s == null ? "" : Json.str(s.get("countryId"));
    }
}
