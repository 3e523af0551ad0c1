// Part of the stand-in for the app's backend (see LocalServer): skills, free skill quizzes (adaptive question
// trees), custom and campaign tests, answer scoring against the right answers in data/tests.json, ratings,
// report cards, the personality quiz and reading paragraphs.
package com.talvabex.server;

import static com.talvabex.server.LocalServer.route;

import com.talvabex.server.LocalServer.Enc;
import com.talvabex.server.LocalServer.Fail;
import com.talvabex.server.LocalServer.Raw;
import com.talvabex.server.LocalServer.Req;
import com.talvabex.server.LocalServer.Style;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class TestsApi {
    private TestsApi() { }

    static void register() {
        route("get_skill_categories", Style.TYPE, req -> Json.obj("type", "OK", "payload", skillList()));
        route("get_tests_list", Style.TYPE, TestsApi::testsList);
        route("get_user_rating", Style.TYPE, TestsApi::leaderboard);
        route("get_test_description", Style.TYPE, req -> testInfo(Data.found(Data.byId(tests(), req.arg(0)), "Test", req.arg(0)), req.arg(1)));
        route("get_campaign_test_detail_java", Style.TYPE, TestsApi::campaign);
        route("get_adaptive_questions_answers_new", Style.STATUS, TestsApi::nextQuestions);
        route("send_adaptive_and_normal_answers_new", Style.STATUS, TestsApi::saveAnswers);
        route("set_all_bundled_answer", Style.TYPE, TestsApi::skillTestResult);
        route("test_result", Style.BARE, TestsApi::resultPage);
        route("get_free_test_skill_score_detail", Style.CODE, TestsApi::scoreDetail);
        route("skill_performance_url", Style.TYPE, TestsApi::performance);
        route("get_bundle_questions", Style.ENC, TestsApi::bundleQuestions);
        route("set_bundle_answers", Style.TYPE, TestsApi::bundleAnswers);
        route("get_paragraph_data", Style.CODE, TestsApi::paragraph);
    }

    private static Data d() { return LocalServer.data; }

    private static Object paragraph(Req req) {
        Object text = Json.map(d().tests.get("paragraphs")).get(req.arg(0));
        if (text == null) throw new Fail(104, "Paragraph " + req.arg(0) + " not found");
        return Json.obj("successOrErrorCode", 101, "response", text);
    }

    private static List<Object> tests() { return Json.list(d().tests.get("tests")); }

    private static List<Object> skillList() {
        List<Object> out = new ArrayList<>();
        for (Object s : d().skills) out.add(Json.obj("id", Json.map(s).get("id"), "name", Json.map(s).get("name"), "type", Json.map(s).get("type")));
        return out;
    }

    private static List<Map<String, Object>> bank(int cat) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object q : d().questions) if (Json.num(Json.map(q).get("cat"), 0) == cat) out.add(Json.map(q));
        return out;
    }

    private static String optionText(Object answer) { return Json.str(answer).replaceAll("\\*$", ""); }

    private static boolean isRight(Object answer) { return Json.str(answer).endsWith("*"); }

    /** A question as the quiz screens read it; option ids are question id * 10 + position. */
    static Map<String, Object> render(Map<String, Object> q) {
        List<Object> options = new ArrayList<>();
        List<Object> answers = Json.list(q.get("answers"));
        for (int i = 0; i < answers.size(); i++) {
            options.add(Json.obj("id", Json.num(q.get("id"), 0) * 10 + i + 1, "optionText", optionText(answers.get(i)), "latex", "0", "isAnswer", isRight(answers.get(i))));
        }
        return Json.obj("id", q.get("id"), "question", q.get("question"), "answer_type", q.getOrDefault("answer_type", "objective"), "latex", "0",
                "paragraphId", q.getOrDefault("paragraphId", 0L), "timeout", "60", "answers", options, "correct_reward", 10, "wrong_reward", -5,
                "question_decrement", 15, "question_increment", 20, "subcat", q.get("subcat"), "skill", q.get("cat"),
                "show_answer", "1", "can_skip", "1", "explaination", q.get("explaination"));
    }

    /** Scores an answer row against the data: the chosen option must be a right one, a typed answer must equal it. */
    private static boolean score(Map<String, Object> q, Map<String, Object> a) {
        List<Object> answers = Json.list(q.get("answers"));
        if (a.get("answerId") != null && !Json.str(a.get("answerId")).equals("0")) {
            int index = Json.num(a.get("answerId"), 0) - Json.num(q.get("id"), 0) * 10 - 1;
            return index >= 0 && index < answers.size() && isRight(answers.get(index));
        }
        for (Object option : answers) {
            if (isRight(option) && optionText(option).equalsIgnoreCase(Json.str(a.get("userAnswer")).trim())) return true;
        }
        return false;
    }

    /** The adaptive tree: the question nearest the rating, a harder one after a right answer, an easier one after a wrong one. */
    private static Map<String, Object> tree(List<Map<String, Object>> pool, double rating, int depth, Set<Object> used) {
        Map<String, Object> best = null;
        for (Map<String, Object> q : pool) {
            if (used.contains(q.get("id"))) continue;
            if (best == null || Math.abs(Json.num(q.get("difficulty"), 0) - rating) < Math.abs(Json.num(best.get("difficulty"), 0) - rating)) best = q;
        }
        if (best == null || depth <= 0) return null;
        used.add(best.get("id"));
        Map<String, Object> node = Json.obj("question", render(best));
        double step = 50 * Math.pow(2, depth - 1);
        Map<String, Object> right = tree(pool, rating + step, depth - 1, used);
        Map<String, Object> left = tree(pool, rating - step, depth - 1, used);
        if (right != null) node.put("right_child_node", right);
        if (left != null) node.put("left_child_node", left);
        return node;
    }

    private static Set<String> answeredIds(String uid, int testId, int cat) {
        Set<String> out = new HashSet<>();
        for (Map<String, Object> a : d().answersOf(uid)) {
            if (Json.num(a.get("test_id"), 0) == testId && (cat == 0 || Json.num(a.get("cat"), 0) == cat)) out.add(Json.str(a.get("question_id")));
        }
        return out;
    }

    private static Object nextQuestions(Req req) {
        String uid = req.p("user_id");
        int testId = req.p("test_type").equals("custom_test") ? Json.num(req.p("test_id"), 0) : 0;
        int cat = Json.num(req.p("cat"), 0);
        int batchSize = Math.max(1, Json.num(req.p("batchSize"), 10));
        List<Map<String, Object>> pool = new ArrayList<>();
        boolean fixed = false;
        if (testId != 0) {
            Map<String, Object> test = Data.found(Data.byId(tests(), testId), "Test", testId);
            fixed = Json.num(test.get("is_question_fixed"), 0) == 1;
            if (fixed) {
                List<Object> ids = Json.list(test.get("questions"));
                for (int i = Math.max(0, Json.num(req.p("batchOffset"), 0)); i < ids.size() && pool.size() < batchSize; i++) pool.add(Data.byId(d().questions, ids.get(i)));
            } else {
                boolean inTest = false;
                for (Object c : Json.list(test.get("composition"))) inTest |= Json.num(Json.map(c).get("skill"), -1) == cat;
                if (!inTest) throw new Fail(104, "Skill " + cat + " is not part of test " + testId);
                pool = bank(cat);
            }
        } else {
            Data.found(Data.byId(d().skills, cat), "Skill", cat);
            pool = bank(cat);
        }
        Set<String> exclude = fixed ? new HashSet<>() : answeredIds(uid, testId, cat);
        for (Object id : Json.list(Json.tryParse(req.p("question_ids")))) exclude.add(Json.str(id));
        pool.removeIf(q -> exclude.contains(Json.str(q.get("id"))));
        if (pool.isEmpty()) throw new Fail(104, "You have answered all the questions here. New questions are added every week.");
        double rating = req.p("user_rating").isEmpty() ? d().rating(uid, cat) : Json.num(req.p("user_rating"), 2000);
        if (!fixed && req.p("questionsType").equals("adaptive")) {
            return Json.obj("status", "success", "message", "Questions found", "data_structure", "tree",
                    "data", tree(pool, rating, Math.max(1, Json.num(req.p("depth"), 3)), new HashSet<>()));
        }
        if (!fixed) pool.sort(Comparator.comparingDouble(q -> Math.abs(Json.num(q.get("difficulty"), 0) - rating)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> q : pool.subList(0, Math.min(batchSize, pool.size()))) list.add(Json.obj("question", render(q)));
        return Json.obj("status", "success", "message", "Questions found", "data_structure", "list", "data", list);
    }

    /** Scores and keeps the answers (a resent answer replaces the earlier one); adaptive ratings move with each result. */
    private static int store(String uid, Object answersJson, int testId, int campaignId) {
        Object parsed = Json.tryParse(Json.str(answersJson));
        if (!(parsed instanceof List)) throw new Fail(103, "answers must be a JSON array");
        int right = 0;
        for (Object o : (List<?>) parsed) {
            Map<String, Object> a = Json.map(o);
            Map<String, Object> q = Data.byId(d().questions, a.get("question_id"));
            if (q == null) continue;
            int status = Json.num(a.get("isRightAnswer"), 0);
            boolean correct = status != 2 && status != 3 && score(q, a);
            d().answersOf(uid).removeIf(x -> Json.str(x.get("question_id")).equals(Json.str(q.get("id"))) && Json.num(x.get("test_id"), 0) == testId);
            d().answersOf(uid).add(Json.obj("question_id", q.get("id"), "right", correct, "cat", q.get("cat"), "subcat", q.get("subcat"),
                    "test_id", testId, "campaign_id", campaignId));
            int cat = Json.num(q.get("cat"), 0);
            int rating = d().rating(uid, cat);
            d().ratings.get(uid).put(cat, rating + (correct ? 20 : status == 2 ? 0 : -15));
            if (correct) right++;
        }
        return right;
    }

    private static Object saveAnswers(Req req) {
        String uid = Json.str(d().authUser(req, req.need("uid")).get("uid"));
        int right = store(uid, req.need("answers"), Json.num(req.p("test_id"), 0), Json.num(req.p("campaign_id"), 0));
        return Json.obj("status", "success", "message", "Answers saved", "right", right);
    }

    /** Skill test of a campaign: scores the answers and answers the URL of the result page. */
    private static Object skillTestResult(Req req) {
        String uid = Json.str(d().authUser(req, req.need("uid")).get("uid"));
        String testId = req.need("testId");
        Data.found(Data.byId(tests(), testId), "Test", testId);
        store(uid, req.need("answers"), Json.num(testId, 0), Json.num(req.p("campaignId"), 0));
        int[] s = testScore(uid, Json.num(testId, 0));
        return Json.obj("type", "OK", "resultUrl", req.base + "/test_result/" + uid + "/" + testId, "right", s[0], "total", s[1]);
    }

    private static int[] testScore(String uid, int testId) {
        int right = 0, total = 0;
        for (Map<String, Object> a : d().answersOf(uid)) {
            if (Json.num(a.get("test_id"), 0) != testId) continue;
            total++;
            if (Boolean.TRUE.equals(a.get("right"))) right++;
        }
        return new int[] {right, total};
    }

    private static Object resultPage(Req req) {
        String uid = req.arg(0);
        d().user(uid);
        Map<String, Object> test = Data.found(Data.byId(tests(), req.arg(1)), "Test", req.arg(1));
        int[] s = testScore(uid, Json.num(test.get("id"), 0));
        return new Raw(200, "text/html", "<html><body><h2>" + test.get("name") + "</h2><p>You answered " + s[0] + " of " + s[1]
                + " questions correctly (" + (s[1] == 0 ? 0 : Math.round(100.0 * s[0] / s[1])) + "%).</p></body></html>");
    }

    /** Test fields with this user's progress (num_ques_done per skill, quesion_ids_done). */
    private static Map<String, Object> testInfo(Map<String, Object> test, String uid) {
        Map<String, Object> out = new LinkedHashMap<>(test);
        out.remove("questions");
        int testId = Json.num(test.get("id"), 0);
        List<Object> done = new ArrayList<>(answeredIds(uid, testId, 0));
        out.put("quesion_ids_done", done);
        List<Object> composition = new ArrayList<>();
        for (Object c : Json.list(test.get("composition"))) {
            Map<String, Object> part = new LinkedHashMap<>(Json.map(c));
            part.put("num_ques_done", answeredIds(uid, testId, Json.num(part.get("skill"), 0)).size());
            composition.add(part);
        }
        out.put("composition", composition);
        int total = 0;
        for (Object c : composition) total += Json.num(Json.map(c).get("questioncount"), 0);
        out.put("number_of_questions", Json.num(test.get("is_question_fixed"), 0) == 1 ? Json.list(test.get("questions")).size() : total);
        Object paragraph = Json.map(d().tests.get("paragraphs")).get(Json.str(test.get("paragraph_id")));
        if (paragraph != null) out.put("paragraphData", paragraph);
        return out;
    }

    private static Object campaign(Req req) {
        Map<String, Object> c = Data.found(Data.byId(Json.list(d().tests.get("campaigns")), req.arg(0)), "Campaign", req.arg(0));
        Map<String, Object> out = new LinkedHashMap<>(c);
        List<Object> jobTests = new ArrayList<>();
        for (Object id : Json.list(c.get("tests"))) jobTests.add(testInfo(Data.byId(tests(), id), req.arg(1)));
        out.remove("tests");
        out.remove("videoTests");
        out.put("type", "ok");
        out.put("tjobtests", jobTests);
        out.put("tvideotests", c.get("videoTests"));
        return out;
    }

    /** Free tests of the skills the user added or practised, custom tests outside campaigns, and campaigns. */
    private static Object testsList(Req req) {
        String uid = Json.str(d().user(req.need("uid")).get("uid"));
        Set<Object> skills = new LinkedHashSet<>();
        for (Object s : (Set<?>) d().users.get(uid).get("skills")) skills.add(Json.num(s, 0));
        for (Map<String, Object> a : d().answersOf(uid)) if (Json.num(a.get("test_id"), 0) == 0) skills.add(Json.num(a.get("cat"), 0));
        List<Object> free = new ArrayList<>();
        for (Object cat : skills) {
            int c = (Integer) cat;
            int mine = d().rating(uid, c);
            int higher = 0, lower = 0, others = 0;
            for (String other : d().ratings.keySet()) {
                if (other.equals(uid) || !d().ratings.get(other).containsKey(c)) continue;
                others++;
                if (d().ratings.get(other).get(c) > mine) higher++;
                else if (d().ratings.get(other).get(c) < mine) lower++;
            }
            free.add(Json.obj("testId", c, "testName", Data.byId(d().skills, c).get("name"), "totalSolved", answeredIds(uid, 0, c).size(),
                    "totalQuestion", bank(c).size(), "certificationMin", Json.str(d().tests.get("certificationMin")),
                    "percentile", others == 0 ? 100.0 : 100.0 * lower / others, "ratingRank", higher + 1, "userRating", (double) mine));
        }
        Set<String> inCampaign = new HashSet<>();
        List<Object> campaigns = new ArrayList<>();
        for (Object o : Json.list(d().tests.get("campaigns"))) {
            for (Object t : Json.list(Json.map(o).get("tests"))) inCampaign.add(Json.str(t));
            campaigns.add(Json.obj("testId", Json.map(o).get("id"), "testName", Json.map(o).get("name")));
        }
        List<Object> custom = new ArrayList<>();
        for (Object o : tests()) {
            Map<String, Object> t = testInfo(Json.map(o), uid);
            if (!inCampaign.contains(Json.str(t.get("id")))) {
                custom.add(Json.obj("testId", t.get("id"), "testName", t.get("name"), "totalSolved", Json.list(t.get("quesion_ids_done")).size(), "totalQuestion", t.get("number_of_questions")));
            }
        }
        return Json.obj("type", "OK", "payload", Json.obj("freeTest", free, "customTest", custom, "campaigns", campaigns));
    }

    /** get_user_rating (UsersRating): the users rated in a skill, best rating first; rank = 1 + users rated higher. */
    private static Object leaderboard(Req req) {
        d().user(req.need("uid"));
        int cat = Json.num(req.need("skillId"), 0);
        Map<String, Object> skill = Data.found(Data.byId(d().skills, cat), "Skill", cat);
        List<String> uids = new ArrayList<>();
        for (String uid : d().ratings.keySet()) if (d().ratings.get(uid).containsKey(cat) && d().users.containsKey(uid)) uids.add(uid);
        uids.sort(Comparator.comparingInt((String uid) -> d().rating(uid, cat)).reversed());
        List<Object> out = new ArrayList<>();
        for (String uid : uids) {
            int higher = 0;
            for (String other : uids) if (d().rating(other, cat) > d().rating(uid, cat)) higher++;
            out.add(Json.obj("userId", uid, "userName", d().users.get(uid).get("name"), "userRating", d().rating(uid, cat),
                    "skillId", cat, "skillName", skill.get("name"), "userRank", higher + 1));
        }
        return Json.obj("type", "OK", "payload", out);
    }

    /** Per sub-skill totals of a slice of the user's free-quiz answers in a skill. */
    private static Map<String, Object> subTotals(List<Map<String, Object>> batch) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> a : batch) {
            String sub = Json.str(a.get("subcat"));
            Map<String, Object> t = Json.map(out.computeIfAbsent(sub, k -> Json.obj("totalAnswers", 0, "totalRightAnswers", 0)));
            t.put("totalAnswers", Json.num(t.get("totalAnswers"), 0) + 1);
            t.put("totalRightAnswers", Json.num(t.get("totalRightAnswers"), 0) + (Boolean.TRUE.equals(a.get("right")) ? 1 : 0));
        }
        for (Map.Entry<String, Object> e : out.entrySet()) {
            Map<String, Object> t = Json.map(e.getValue());
            t.put("percentage", String.format(Locale.US, "%.2f", 100.0 * Json.num(t.get("totalRightAnswers"), 0) / Json.num(t.get("totalAnswers"), 1)));
            t.put("subCategory", subName(e.getKey()));
        }
        return out;
    }

    private static String subName(String subId) {
        for (Object s : d().skills) {
            Map<String, Object> sub = Data.byId(Json.list(Json.map(s).get("subcategories")), subId);
            if (sub != null) return Json.str(sub.get("name"));
        }
        return "";
    }

    /** [batch] lists of the user's free-quiz answers in a skill: the last batchSize, then the batchSize before it. */
    private static List<List<Map<String, Object>>> batches(String uid, int cat, int size) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> a : d().answersOf(uid)) if (Json.num(a.get("test_id"), 0) == 0 && Json.num(a.get("cat"), 0) == cat) all.add(a);
        List<List<Map<String, Object>>> out = new ArrayList<>();
        for (int end = all.size(); end > 0 && out.size() < 2; end -= size) out.add(all.subList(Math.max(0, end - size), end));
        return out;
    }

    private static Object scoreDetail(Req req) {
        String uid = Json.str(d().user(req.need("userId")).get("uid"));
        int size = Math.max(1, Json.num(req.p("batchSize"), 30));
        List<Object> response = new ArrayList<>();
        for (String skill : JobsApi.csv(req.need("skillIds"))) {
            Map<String, Object> s = Data.byId(d().skills, skill);
            if (s == null) continue;
            List<List<Map<String, Object>>> b = batches(uid, Json.num(skill, 0), size);
            if (b.isEmpty()) continue;
            if (b.size() > 1 && Json.num(req.p("numOfBatches"), 1) >= 1) response.add(Json.obj(skill, subTotals(b.get(1))));
            response.add(Json.obj("name", s.get("name"), "skill", Json.obj(skill, subTotals(b.get(0)))));
        }
        return Json.obj("successOrErrorCode", 101, "response", response);
    }

    private static double percent(List<Map<String, Object>> batch) {
        int right = 0;
        for (Map<String, Object> a : batch) if (Boolean.TRUE.equals(a.get("right"))) right++;
        return batch.isEmpty() ? 0 : Math.round(10000.0 * right / batch.size()) / 100.0;
    }

    /** GET /skill_performance_url/<uid>/<cat>/<batches>/<size>: the user's skill and sub-skill scores, and all users' average. */
    private static Object performance(Req req) {
        String uid = req.arg(0);
        d().user(uid);
        int cat = Json.num(req.arg(1), 0);
        Map<String, Object> skill = Data.found(Data.byId(d().skills, cat), "Skill", cat);
        int size = Math.max(1, Json.num(req.arg(3), 30));
        List<List<Map<String, Object>>> b = batches(uid, cat, size);
        if (b.isEmpty()) return new ArrayList<>();
        double now = percent(b.get(0));
        Map<String, Object> entry = Json.obj("skill", Json.obj("name", skill.get("name"), "id", cat,
                "correct", Json.obj("difference", b.size() > 1 ? now - percent(b.get(1)) : 0, "overall_percentage", now)));
        double sum = 0;
        int users = 0;
        for (String other : d().users.keySet()) {
            List<List<Map<String, Object>>> ob = batches(other, cat, size);
            if (!ob.isEmpty()) { sum += percent(ob.get(0)); users++; }
        }
        entry.put("user", Json.obj("name", "All users", "id", cat, "correct", Json.obj("difference", 0, "overall_percentage", Math.round(100 * sum / users) / 100.0)));
        for (Map.Entry<String, Object> e : subTotals(b.get(0)).entrySet()) {
            entry.put(e.getKey(), Json.obj("name", Json.map(e.getValue()).get("subCategory"), "id", cat,
                    "correct", Json.obj("difference", 0, "overall_percentage", Double.parseDouble(Json.str(Json.map(e.getValue()).get("percentage"))))));
        }
        List<Object> out = new ArrayList<>();
        out.add(entry);
        return out;
    }

    private static Object bundleQuestions(Req req) {
        String uid = req.need("uid");
        Map<String, Object> bundle = Data.found(Data.byId(Json.list(d().tests.get("bundles")), req.need("category_id")), "Quiz", req.p("category_id"));
        Map<String, Object> done = Json.map(d().bundleResults.getOrDefault(uid, new LinkedHashMap<>()).get(Json.str(bundle.get("id"))));
        if (!done.isEmpty()) return new Enc(Json.obj("type", "OK", "message", "Answer Found", "result", done.get("result"), "imageUrl", done.get("imageUrl")));
        List<String> wanted = JobsApi.csv(req.p("question_ids"));
        List<Object> payload = new ArrayList<>();
        for (Object o : Json.list(bundle.get("questions"))) {
            Map<String, Object> q = Json.map(o);
            if (!wanted.isEmpty() && !wanted.contains(Json.str(q.get("id")))) continue;
            List<Object> options = new ArrayList<>();
            for (Object a : Json.list(q.get("answers"))) options.add(Json.obj("id", Json.map(a).get("id"), "option_text", Json.map(a).get("option_text"), "is_answer", "1", "latex", Json.map(a).getOrDefault("latex", "0")));
            payload.add(Json.obj("id", q.get("id"), "question", q.get("question"), "latex", "0", "answer_type", "objective", "answers", options));
        }
        return new Enc(Json.obj("type", "OK", "message", "Question found", "payload", payload));
    }

    /** The personality result is the trait most of the chosen options share. */
    private static Object bundleAnswers(Req req) {
        String uid = Json.str(d().authUser(req, req.need("uid")).get("uid"));
        Map<String, Object> bundle = Data.found(Data.byId(Json.list(d().tests.get("bundles")), req.need("skillId")), "Quiz", req.p("skillId"));
        Map<String, Integer> traits = new LinkedHashMap<>();
        for (Object trait : Json.map(bundle.get("results")).keySet()) traits.put((String) trait, 0);
        for (Object o : Json.list(Json.tryParse(req.need("answers")))) {
            for (Object q : Json.list(bundle.get("questions"))) {
                Map<String, Object> option = Data.byId(Json.list(Json.map(q).get("answers")), Json.map(o).get("answerId"));
                if (option != null) traits.merge(Json.str(option.get("trait")), 1, Integer::sum);
            }
        }
        String best = null;
        for (Map.Entry<String, Integer> e : traits.entrySet()) if (e.getValue() > 0 && (best == null || e.getValue() > traits.get(best))) best = e.getKey();
        if (best == null) throw new Fail(103, "No answer of this quiz to score");
        Map<String, Object> result = Json.map(Json.map(bundle.get("results")).get(best));
        d().bundleResults.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(Json.str(bundle.get("id")), result);
        return Json.obj("type", "OK", "result", result.get("result"), "imageUrl", result.get("imageUrl"));
    }
}
