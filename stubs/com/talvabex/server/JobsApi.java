// Part of the stand-in for the app's backend (see LocalServer): job search and listing, job details
// (encrypted like the real replies), the user's job actions and bookmarks, Hindi jobs, job attachments.
package com.talvabex.server;

import static com.talvabex.server.LocalServer.route;

import com.talvabex.server.LocalServer.Enc;
import com.talvabex.server.LocalServer.Fail;
import com.talvabex.server.LocalServer.Raw;
import com.talvabex.server.LocalServer.Req;
import com.talvabex.server.LocalServer.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class JobsApi {
    static final int PAGE_SIZE = 5;
    private static final List<Object> COLUMNS = new ArrayList<>(Arrays.asList("id", "date_string", "name", "company",
            "work_location", "min_experience", "max_experience", "whenPosted", "s"));
    static final Set<String> STATES = new LinkedHashSet<>(Arrays.asList("reminderSet", "undecided", "applied", "completed",
            "apply", "viewWebsite", "callnow", "sendemail", "bookmarked", "bookmark_removed"));
    /** States that put a job in the user's jobs. */
    private static final Set<String> MY_JOB_STATES = new LinkedHashSet<>(Arrays.asList("reminderSet", "applied", "completed",
            "apply", "viewWebsite", "callnow", "sendemail"));
    private static final List<String> DETAIL_FIELDS = Arrays.asList("date_string", "desired_profile", "company", "employer_about",
            "employer_email", "employer_contact_person", "url", "action_type", "action_icon", "employer_phone", "qualification",
            "employer_website", "is_walkin", "min_experience", "max_experience", "job_functional_area", "industry", "action_message",
            "address", "description", "company_profile", "job_role", "job_role_category", "start_date", "enableMap",
            "raw_compensation", "raw_time", "name", "test_id", "campaign_id", "questions", "openings", "relatedJobMsg");

    private JobsApi() { }

    static void register() {
        route("get_listing_data", Style.ENC, JobsApi::listing);
        route("get_user_jobs", Style.ENC, JobsApi::userJobs);
        route("get_walkin_detail", Style.ENC, JobsApi::detail);
        route("get_walkin_detail_multi", Style.ENC, JobsApi::detailMulti);
        route("get_user_walk_ins", Style.TYPE, JobsApi::userWalkIns);
        route("add_interested", Style.TYPE, JobsApi::addInterested);
        route("keyword_suggestion", Style.BARE, JobsApi::suggestions);
        route("job_detail_clicked", Style.TYPE, req -> UsersApi.logEvents(req, "jobView"));
        route("get_document", Style.BARE, JobsApi::document);
        route("send_mail_attachment", Style.TYPE, JobsApi::mailAttachments);
        route("get_bot_number_dynamically", Style.CODE, req -> Json.obj("successOrErrorCode", 0, "response", d().jobsFile.get("botNumber")));
        route("get_hindi_keywords", Style.BARE, JobsApi::hindiKeywords);
        route("get_hindi_jobs_by_query", Style.CODE, JobsApi::hindiJobs);
        route("get_hindi_job_detail", Style.CODE, JobsApi::hindiDetail);
    }

    private static Data d() { return LocalServer.data; }

    static List<String> csv(String text) {
        List<String> out = new ArrayList<>();
        for (String s : text.split(",")) if (!s.trim().isEmpty() && !s.trim().equals("0")) out.add(s.trim());
        return out;
    }

    private static List<Object> row(Map<String, Object> job, String source) {
        return new ArrayList<>(Arrays.asList(Json.str(job.get("id")), job.get("date_string"), job.get("name"), job.get("company"),
                d().cityName(job.get("cityId")), job.get("min_experience"), job.get("max_experience"), job.get("whenPosted"), source));
    }

    /** Whether the job matches the keyword query (comma-separated phrases, any phrase with all its words), experience and type. */
    static boolean matches(Map<String, Object> job, String query, String experience, String jobType) {
        if (!jobType.isEmpty() && !jobType.equals("0") && !jobType.equals(Json.str(job.get("jobType")))) return false;
        int[] range = experienceRange(experience);
        int min = Json.num(job.get("min_experience"), 0);
        int max = job.get("max_experience") == null ? Integer.MAX_VALUE : Json.num(job.get("max_experience"), min);
        if (range != null && (range[1] < min || range[0] > max)) return false;
        if (query.trim().isEmpty()) return true;
        StringBuilder text = new StringBuilder();
        for (String key : Arrays.asList("name", "company", "keywords", "job_role", "job_role_category")) text.append(' ').append(Json.str(job.get(key)));
        for (Object skill : Json.list(job.get("skills"))) text.append(' ').append(Json.str(Data.byId(d().skills, skill).get("name")));
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String phrase : query.toLowerCase(Locale.ROOT).split(",")) {
            if (phrase.trim().isEmpty()) continue;
            boolean all = true;
            for (String word : phrase.trim().split("\\s+")) all &= haystack.contains(word);
            if (all) return true;
        }
        return false;
    }

    /** "Fresher" -> 0..0, "2 - 5 Years" -> 2..5, "5+ Years" -> 5..max, "Any Experience" -> null (no filter). */
    static int[] experienceRange(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        if (l.contains("fresher")) return new int[] {0, 0};
        Matcher m = Pattern.compile("\\d+").matcher(l);
        List<Integer> n = new ArrayList<>();
        while (m.find()) n.add(Integer.parseInt(m.group()));
        if (n.isEmpty()) return null;
        if (n.size() == 1) return l.contains("+") || l.contains("above") || l.contains("more") ? new int[] {n.get(0), Integer.MAX_VALUE} : new int[] {n.get(0), n.get(0)};
        return new int[] {n.get(0), n.get(1)};
    }

    /** Jobs in the cities sent first (s=c), then in their states (s=s), then the rest of the country (s=a), 5 a page. */
    private static Object listing(Req req) {
        int page = Math.max(1, Json.num(req.p("page"), 1));
        List<Object> payload = new ArrayList<>();
        payload.add(COLUMNS);
        Map<String, Object> out = Json.obj("payload", payload);
        List<String> walkinIds = csv(req.p("walkinIds"));
        if (!walkinIds.isEmpty()) {
            for (String id : walkinIds) {
                Map<String, Object> job = Data.byId(d().jobs, id);
                if (job != null && page == 1) payload.add(row(job, "c"));
            }
            return new Enc(out);
        }
        List<String> cities = new ArrayList<>();
        for (String c : csv(req.p("city_id"))) { // a state's id (StateList's "whole state") stands for all its cities
            if (Data.byId(d().cities, c) != null) {
                cities.add(c);
                continue;
            }
            Data.found(Data.byId(d().states, c), "City", c);
            for (Object o : PlacesApi.citiesOf(c)) cities.add(Json.str(Json.map(o).get("id")));
        }
        Set<String> states = new LinkedHashSet<>();
        for (String c : cities) states.add(d().stateOfCity(c));
        String country = req.p("countryId").equals("0") ? "" : req.p("countryId");
        if (country.isEmpty() && !cities.isEmpty()) country = d().countryOfCity(cities.get(0));
        List<Object[]> ranked = new ArrayList<>();
        for (Object o : d().jobs) {
            Map<String, Object> job = Json.map(o);
            if (Boolean.FALSE.equals(job.get("listed"))) continue; // offered only in the chat (its card opens it by id)
            String city = Json.str(job.get("cityId"));
            if (!country.isEmpty() && !country.equals(d().countryOfCity(city))) continue;
            if (!matches(job, req.p("query"), req.p("experience"), req.p("jobType"))) continue;
            String tier = cities.contains(city) ? "c" : states.contains(d().stateOfCity(city)) ? "s" : "a";
            ranked.add(new Object[] {job, tier});
        }
        ranked.sort(Comparator.<Object[], Integer>comparing(r -> "csa".indexOf((String) r[1]))
                .thenComparing(r -> Json.str(Json.map(r[0]).get("whenPosted")), Comparator.reverseOrder()));
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(ranked.size(), page * PAGE_SIZE); i++) payload.add(row(Json.map(ranked.get(i)[0]), (String) ranked.get(i)[1]));
        Map<String, Object> countryItem = Data.byId(d().countries, country);
        if (countryItem != null) out.put("country_name", countryItem.get("name"));
        if (countryItem != null) out.put("message_country", "Results from " + countryItem.get("name"));
        if (!cities.isEmpty()) {
            String csv = String.join(",", cities);
            Map<String, Object> state = Data.byId(d().states, d().stateOfCity(cities.get(0)));
            out.putAll(Json.obj("next_city", csv, "exclude_city_id", csv, "source", "c", "city_name", d().cityName(cities.get(0)),
                    "state_name", state.get("name"), "message_state", "Results from " + state.get("name")));
        }
        return new Enc(out);
    }

    /** The jobs the user acted on or bookmarked, most recent first, in the listing table format. */
    private static Object userJobs(Req req) {
        String uid = req.need("uid");
        Map<String, Object> user = d().authUser(req, uid);
        int page = Math.max(1, Json.num(req.p("page"), 1));
        List<Integer> ids = new ArrayList<>(d().actions.getOrDefault(user.get("uid"), new LinkedHashMap<>()).keySet());
        java.util.Collections.reverse(ids);
        Set<Integer> bookmarked = d().bookmarks.getOrDefault(uid, new LinkedHashSet<>());
        List<Object> payload = new ArrayList<>();
        payload.add(COLUMNS);
        List<Integer> mine = new ArrayList<>();
        for (Integer id : ids) if (MY_JOB_STATES.contains(d().actions.get(uid).get(id)) || bookmarked.contains(id)) mine.add(id);
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) payload.add(row(Data.byId(d().jobs, mine.get(i)), "c"));
        return new Enc(Json.obj("payload", payload));
    }

    static Map<String, Object> detailOf(Map<String, Object> job) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String key : DETAIL_FIELDS) if (job.get(key) != null) p.put(key, job.get(key));
        p.put("id", Json.str(job.get("id")));
        p.put("location", d().cityName(job.get("cityId")));
        List<Object> skills = new ArrayList<>();
        for (Object s : Json.list(job.get("skills"))) skills.add(Json.obj("id", s, "name", Data.byId(d().skills, s).get("name")));
        p.put("jobSkills", Json.write(skills));
        List<Object> files = new ArrayList<>();
        for (Object a : Json.list(job.get("attachments"))) files.add(Json.obj("id", Json.map(a).get("id"), "name", Json.map(a).get("name"), "url", Json.map(a).get("url")));
        if (!files.isEmpty()) p.put("attachments", Json.write(files)); // no key when none: the app reads a missing list as "no attachments"
        p.putAll(Json.map(d().jobsFile.get("shareMessages")));
        return p;
    }

    /** {"payload":{detail}}; an unknown job answers an empty payload, which the app reads as "no job". */
    private static Object detail(Req req) {
        Map<String, Object> job = Data.byId(d().jobs, req.need("id"));
        for (Object o : Json.list(d().jobsFile.get("hindiJobs"))) {
            Map<String, Object> j = Json.map(o);
            // a Hindi job (JobDetailFragment2 reads its contacts, share texts and attachments here, the rest from get_hindi_job_detail)
            if (job == null && Json.str(j.get("jobId")).equals(req.p("id"))) job = Json.obj("id", j.get("jobId"), "name", j.get("name"),
                    "company", j.get("company"), "employer_email", j.get("email"), "employer_phone", j.get("contactNumber"),
                    "employer_contact_person", j.get("contactPerson"), "action_type", j.get("actionType"), "attachments", j.get("attachments"));
        }
        return new Enc(Json.obj("payload", job == null ? new LinkedHashMap<>() : detailOf(job)));
    }

    /** {"payload":[{"payload":{detail}}]} for the known ids of id (or walkinIds). */
    private static Object detailMulti(Req req) {
        List<Object> out = new ArrayList<>();
        String ids = req.p("id").isEmpty() ? req.need("walkinIds") : req.p("id");
        for (String id : csv(ids)) {
            Map<String, Object> job = Data.byId(d().jobs, id);
            if (job != null) out.add(Json.obj("payload", detailOf(job)));
        }
        return new Enc(Json.obj("payload", out));
    }

    private static Object userWalkIns(Req req) {
        String uid = req.need("uid");
        d().user(uid);
        Map<String, Object> groups = Json.obj("undecided", new ArrayList<>(), "reminderSet", new ArrayList<>(), "completed", new ArrayList<>(),
                "applied", new ArrayList<>(), "bookmarked", new ArrayList<>(d().bookmarks.getOrDefault(uid, new LinkedHashSet<>())));
        d().actions.getOrDefault(uid, new LinkedHashMap<>()).forEach((job, state) -> {
            if (groups.containsKey(state) && !state.equals("bookmarked")) Json.list(groups.get(state)).add(job);
        });
        return Json.obj("type", "OK", "payload", groups);
    }

    /** Records walkin_state for the user's job; bookmarks are kept apart from the job state. */
    private static Object addInterested(Req req) {
        String uid = req.need("uid");
        d().authUser(req, uid);
        int jobId = Json.num(req.need("walkin_id"), -1);
        Data.found(Data.byId(d().jobs, jobId), "Job", jobId);
        String state = req.need("walkin_state");
        if (!STATES.contains(state)) throw new Fail(103, "Unknown walkin_state " + state);
        LinkedHashMap<Integer, String> jobs = d().actions.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        LinkedHashSet<Integer> marks = d().bookmarks.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        String current = jobs.remove(jobId);
        if (state.equals("bookmarked")) marks.add(jobId);
        else if (state.equals("bookmark_removed")) marks.remove(jobId);
        else current = state;
        jobs.put(jobId, current == null ? "" : current);
        return Json.obj("type", "ok", "message", "Saved " + state + " for job " + jobId);
    }

    /** Bare ["keyword",...]: job titles, roles and tags containing query (most common first when empty). */
    private static Object suggestions(Req req) {
        String q = req.p("query").toLowerCase(Locale.ROOT);
        Set<String> out = new LinkedHashSet<>();
        for (Object o : d().jobs) for (String k : Arrays.asList("name", "job_role")) {
            String v = Json.str(Json.map(o).get(k));
            if (v.toLowerCase(Locale.ROOT).contains(q)) out.add(v);
        }
        for (Object t : d().tags) {
            String v = Json.str(Json.map(t).get("keyWord"));
            if (v.toLowerCase(Locale.ROOT).contains(q)) out.add(v);
        }
        return new ArrayList<>(out).subList(0, Math.min(10, out.size()));
    }

    /** The attachment file of a job (?id=<attachment id>). */
    private static Object document(Req req) {
        String id = req.need("id");
        for (Object o : d().jobs) for (Object a : Json.list(Json.map(o).get("attachments"))) {
            if (Json.str(Json.map(a).get("id")).equals(id)) {
                return new Raw(200, "text/html", "<html><body><h3>" + Json.map(a).get("name") + "</h3><p>" + Json.map(a).get("content") + "</p></body></html>");
            }
        }
        throw new Fail(104, "Document " + id + " not found");
    }

    private static Object mailAttachments(Req req) {
        String uid = req.need("uid");
        Map<String, Object> user = d().authUser(req, uid);
        Map<String, Object> job = Data.found(Data.byId(d().jobs, req.need("walkin_id")), "Job", req.p("walkin_id"));
        String email = req.p("userEnteredEmail").isEmpty() ? Json.str(user.get("email")) : req.p("userEnteredEmail");
        if (email.isEmpty()) throw new Fail(103, "No email address to send to");
        List<Object> sent = new ArrayList<>();
        for (String id : csv(req.need("attachmentIdCsv"))) {
            for (Object a : Json.list(job.get("attachments"))) if (Json.str(Json.map(a).get("id")).equals(id)) sent.add(Json.map(a).get("name"));
        }
        if (sent.isEmpty()) throw new Fail(104, "No such attachment for job " + job.get("id"));
        d().record("mail", Json.obj("uid", uid, "email", email, "files", sent));
        return Json.obj("type", "OK", "message", sent.size() + " attachment(s) sent to " + email);
    }

    private static Object hindiKeywords(Req req) {
        List<Object> out = new ArrayList<>();
        for (Object o : Json.list(d().jobsFile.get("hindiKeywords"))) out.add(Json.obj(Json.str(Json.map(o).get("id")), Json.map(o).get("keyword")));
        return out;
    }

    /** {"response":[...]} Hindi jobs of keywordId in state cityId, newest first, limit rows from offSet. */
    private static Object hindiJobs(Req req) {
        String keyword = req.p("keywordId");
        String state = req.p("cityId");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : Json.list(d().jobsFile.get("hindiJobs"))) {
            Map<String, Object> j = Json.map(o);
            if (Json.str(j.get("keywordId")).equals(keyword) && (state.isEmpty() || state.equals("0") || state.equals(j.get("stateId")))) found.add(j);
        }
        found.sort(Comparator.comparing((Map<String, Object> j) -> Json.str(j.get("whenPosted"))).reversed());
        int from = Math.max(0, Json.num(req.p("offSet"), 0));
        int limit = Math.max(1, Json.num(req.p("limit"), 10));
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(found.size(), from + limit); i++) {
            Map<String, Object> j = found.get(i);
            out.add(Json.obj("jobId", j.get("jobId"), "whenPosted", j.get("whenPosted"), "jobTitle", j.get("name"), "workLoc", j.get("workLoc"),
                    "company", j.get("company"), "experience", j.get("minExperience") + "-" + j.get("maxExperience") + " years"));
        }
        return Json.obj("successOrErrorCode", 101, "response", out);
    }

    private static Object hindiDetail(Req req) {
        String id = req.need("jobId");
        for (Object o : Json.list(d().jobsFile.get("hindiJobs"))) {
            Map<String, Object> j = Json.map(o);
            if (Json.str(j.get("jobId")).equals(id)) {
                Map<String, Object> r = new LinkedHashMap<>(j);
                r.put("citiesColl", new ArrayList<>(Arrays.asList(Json.obj("stateName", j.get("workLoc")))));
                return Json.obj("successOrErrorCode", 101, "response", r);
            }
        }
        throw new Fail(104, "Job " + id + " not found");
    }
}
