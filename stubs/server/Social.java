// Stand-in server area: doubts and replies, the discussion (adda), batches with their feed and polls, classrooms and their tokens.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import server.StubServer.HttpError;
import server.StubServer.Req;
import server.StubServer.User;

import static server.StubServer.base;
import static server.StubServer.flag;
import static server.StubServer.num;
import static server.StubServer.objects;
import static server.StubServer.pick;
import static server.StubServer.text;

/** Social routes of StubServer: what users post is stored in db's lists and listed back, newest first. */
class Social {
    private final StubServer s;

    Social(StubServer s) {
        this.s = s;
        s.routes.put("POST doubt", this::askDoubt);
        s.routes.put("GET doubts/{course}/{type}", this::userDoubts);
        s.routes.put("POST doubt/{id}/upvote", r -> upvote(r, "doubt", s.need("doubts", "id", r.pathInt("id"))));
        s.routes.put("GET adda/{slug}", this::addaHome);
        s.routes.put("POST adda/question", this::addaQuestion);
        s.routes.put("GET adda/question/{id}/answers", this::addaAnswers);
        s.routes.put("POST adda/answer", this::addaAnswer);
        // questions and answers are posts of one id space: the post screen upvotes either through this call
        s.routes.put("POST adda/question/{id}/upvote", r -> s.find("adda_questions", "question_id", r.pathInt("id")) != null
                ? upvote(r, "adda", s.need("adda_questions", "question_id", r.pathInt("id")))
                : upvote(r, "adda_answer", s.need("adda_answers", "datapost_id", r.pathInt("id"))));
        s.routes.put("POST adda/question/{id}/follow", this::follow);
        s.routes.put("GET batches/{course}", this::batch);
        s.routes.put("GET batch/{slug}/feed", this::feed);
        s.routes.put("GET batch/{slug}/tasks", r -> {
            User u = r.user();
            JsonObject b = s.need("batches", "slug", r.path.get("slug"));
            boolean access = batchAccess(u, b);
            JsonObject o = base(true, "");
            o.addProperty("has_access", access);
            o.add("today_tasks", access ? tasks(u, b, true) : new JsonArray());
            o.add("pending_tasks", access ? tasks(u, b, false) : new JsonArray());
            return o;
        });
        s.routes.put("POST batch/feed", this::postFeed);
        s.routes.put("GET batch/activity/{id}", r -> {
            JsonObject o = base(true, "");
            o.add("activity", feedVO(r.user(), s.need("batch_feed", "id", r.pathInt("id"))));
            return o;
        });
        s.routes.put("POST batch/activity/{id}/upvote", r -> upvote(r, "activity", s.need("batch_feed", "id", r.pathInt("id"))));
        s.routes.put("POST batch/option", this::submitOption);
        s.routes.put("GET classrooms/{course}", this::classrooms);
        s.routes.put("GET classroom/{id}/jwt", this::classroomJwt);
    }

    /** A signed token (HS256 JWT) naming the user and the realtime path it may use. */
    static String jwt(StubServer s, User u, String path) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = new JsonObject();
        payload.addProperty("uid", String.valueOf(u.id));
        payload.addProperty("path", path);
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(s.secret, "HmacSHA256"));
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // --- upvotes and follows: one per user, a second one takes it back ---

    private boolean toggle(String list, User u, String kind, int id) {
        JsonArray all = s.arr(list);
        for (int i = 0; i < all.size(); i++) {
            JsonObject x = all.get(i).getAsJsonObject();
            if (num(x, "user") == u.id && kind.equals(text(x, "kind")) && num(x, "id") == id) {
                all.remove(i);
                return false;
            }
        }
        JsonObject x = new JsonObject();
        x.addProperty("user", u.id);
        x.addProperty("kind", kind);
        x.addProperty("id", id);
        all.add(x);
        return true;
    }

    private int count(String list, String kind, int id) {
        int n = 0;
        for (JsonObject x : objects(s.arr(list)))
            n += kind.equals(text(x, "kind")) && num(x, "id") == id ? 1 : 0;
        return n;
    }

    private boolean has(String list, User u, String kind, int id) {
        for (JsonObject x : objects(s.arr(list)))
            if (num(x, "user") == u.id && kind.equals(text(x, "kind")) && num(x, "id") == id)
                return true;
        return false;
    }

    private Object upvote(Req r, String kind, JsonObject item) {
        User u = r.user();
        int id = num(item, kind.equals("adda") ? "question_id" : kind.equals("adda_answer") ? "datapost_id" : "id");
        boolean on = toggle("upvotes", u, kind, id);
        return base(true, (on ? "Upvoted" : "Upvote taken back") + " (" + count("upvotes", kind, id) + ").");
    }

    private Object follow(Req r) {
        User u = r.user();
        int id = num(s.need("adda_questions", "question_id", r.pathInt("id")), "question_id");
        boolean on = toggle("follows", u, "adda", id);
        return base(true, on ? "Following." : "Unfollowed.");
    }

    // --- doubts ---

    private JsonObject doubtVO(User u, JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("user");
        o.remove("course_slug");
        JsonArray children = new JsonArray();
        boolean answered = false;
        for (JsonObject c : s.where("doubts", "parent", num(d, "id"))) {
            children.add(doubtVO(u, c));
            answered |= flag(c, "is_faculty");
        }
        o.add("child_doubts", children);
        o.addProperty("is_answered", answered || flag(d, "is_answered"));
        o.addProperty("upvotes_count", count("upvotes", "doubt", num(d, "id")));
        o.addProperty("is_liked", u != null && has("upvotes", u, "doubt", num(d, "id")));
        return o;
    }

    /** Top-level doubts (and their replies) on one object, for the screens that show them. */
    JsonArray doubtsOn(User u, String contentType, int objectId) {
        JsonArray a = new JsonArray();
        for (JsonObject d : s.where("doubts", "object_pk", objectId))
            if (contentType.equals(text(d, "content_type")) && num(d, "parent") == 0)
                a.add(doubtVO(u, d));
        return a;
    }

    private Object askDoubt(Req r) {
        User u = r.user();
        String text = r.str("doubtText");
        if (text == null || text.isEmpty())
            return base(false, "Write your doubt.");
        // parent_doubt makes a reply when it names a doubt on the same object; some screens send a question's
        // place there instead, which asks a new doubt
        String type = r.required("contentType");
        int object = r.num("objectId");
        JsonObject p = s.find("doubts", "id", r.num("parent_doubt"));
        if (p != null && (num(p, "object_pk") != object || !type.equals(text(p, "content_type"))))
            p = null;
        int parent = p == null ? 0 : num(p, "id");
        s.need(type.equals("QUE") ? "questions" : type.equals("Batch") ? "batch_feed" : "concepts", "id", object);
        JsonObject d = new JsonObject();
        d.addProperty("id", s.nextId("doubts", "id"));
        d.addProperty("parent", parent);
        // comments are read with milliseconds (BatchCommentsAdapter)
        d.addProperty("created_at", StubServer.now().replace("Z", ".000Z"));
        d.addProperty("doubt_text", text);
        d.addProperty("object_pk", object);
        d.addProperty("content_type", type);
        d.addProperty("user", u.id);
        d.addProperty("user_name", u.name);
        d.addProperty("pic_url", u.avatar);
        d.addProperty("is_faculty", false);
        d.addProperty("image", r.str("image_url"));
        d.addProperty("course_slug", r.str("courseSlug"));
        s.arr("doubts").add(d);
        JsonObject o = base(true, parent == 0 ? "Your doubt was posted." : "Your reply was posted.");
        o.add("doubt", doubtVO(u, d));
        return o;
    }

    private static final Map<String, String> MODELS = Map.of("QUE", "question", "CV", "classroomvideo",
            "VID", "conceptvideo", "TXT", "notes", "Batch", "batch");

    /** doubts: the user's own; answered-doubts: those of them answered; batch-activities: the user's comments in batches. Ten a page, page from 1. */
    private Object userDoubts(Req r) {
        User u = r.user();
        String type = r.path.get("type");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject d : s.where("doubts", "user", u.id)) {
            if (num(d, "parent") != 0)
                continue;
            boolean batch = "Batch".equals(text(d, "content_type"));
            JsonObject vo = doubtVO(u, d);
            // the list names what a doubt is on by its model, as DoubtsRecyclerViewAdapter opens it; a batch
            // comment opens its activity
            vo.addProperty("content_type", MODELS.getOrDefault(text(d, "content_type"), text(d, "content_type")));
            if (batch)
                vo.addProperty("id", num(d, "object_pk"));
            if (type.equals("batch-activities") ? batch
                    : !batch && r.path.get("course").equals(text(d, "course_slug"))
                    && (!type.equals("answered-doubts") || flag(vo, "is_answered")))
                mine.add(vo);
        }
        java.util.Collections.reverse(mine);
        int page = Math.max(1, r.queryInt("start"));
        JsonArray list = new JsonArray();
        mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10)).forEach(list::add);
        JsonObject o = base(true, "");
        o.add("doubts", list);
        o.addProperty("doubt_type", type);
        o.addProperty("total_pages", (mine.size() + 9) / 10);
        o.addProperty("start_number", page);
        o.addProperty("doubts_per_page", 10);
        o.addProperty("show_batch_doubts", !s.where("batches", "course", r.path.get("course")).isEmpty());
        int answered = 0;
        for (JsonObject d : s.where("doubts", "user", u.id))
            answered += num(d, "parent") == 0 && flag(doubtVO(u, d), "is_answered") ? 1 : 0;
        o.addProperty("answered_doubts_count", answered);
        return o;
    }

    // --- adda ---

    private JsonObject addaVO(User u, JsonObject q) {
        JsonObject o = pick(q, "question_id", "question_text", "user_name", "user_image", "pub_date", "view_count", "is_faculty");
        int id = num(q, "question_id");
        o.addProperty("answers_count", s.where("adda_answers", "question_id", id).size());
        o.addProperty("upvotes_count", count("upvotes", "adda", id));
        o.addProperty("is_upvoted", has("upvotes", u, "adda", id));
        o.addProperty("is_followed", has("follows", u, "adda", id));
        return o;
    }

    /** latest: every question; following: those the user follows (asking follows one); else a category (CAT, Banking...). */
    private Object addaHome(Req r) {
        User u = r.user();
        String slug = r.path.get("slug");
        List<JsonObject> all = objects(s.arr("adda_questions"));
        List<JsonObject> shown = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject q = all.get(i);
            int id = num(q, "question_id");
            if (slug.equals("latest") || (slug.equals("following") && has("follows", u, "adda", id))
                    || slug.equalsIgnoreCase(text(q, "category")))
                shown.add(addaVO(u, q));
        }
        int start = r.queryInt("start");
        JsonArray list = new JsonArray();
        shown.subList(Math.min(start, shown.size()), Math.min(start + 10, shown.size())).forEach(list::add);
        JsonObject o = base(true, "");
        o.add("questions", list);
        return o;
    }

    private Object addaQuestion(Req r) {
        User u = r.user();
        String text = r.str("questionText");
        if (text == null || text.isEmpty())
            return base(false, "Write your question.");
        JsonObject q = new JsonObject();
        q.addProperty("question_id", postId());
        q.addProperty("question_text", text);
        q.addProperty("category", r.str("questionCategory"));
        q.addProperty("subject", r.str("questionSubject"));
        q.addProperty("user", u.id);
        q.addProperty("user_name", u.name);
        q.addProperty("user_image", u.avatar);
        q.addProperty("pub_date", StubServer.now());
        q.addProperty("view_count", 0);
        q.addProperty("is_faculty", false);
        s.arr("adda_questions").add(q);
        toggle("follows", u, "adda", num(q, "question_id"));
        JsonObject o = base(true, "Your question was posted.");
        o.addProperty("questionNumber", num(q, "question_id"));
        return o;
    }

    private int postId() {
        return Math.max(s.nextId("adda_questions", "question_id"), s.nextId("adda_answers", "datapost_id"));
    }

    private Object addaAnswers(Req r) {
        User u = r.user();
        JsonObject q = s.need("adda_questions", "question_id", r.pathInt("id"));
        q.addProperty("view_count", num(q, "view_count") + 1);
        // the post screen lists the question itself first, as a row with is_question set
        JsonObject first = addaVO(u, q);
        first.add("answer_text", first.remove("question_text"));
        first.add("is_upvoted", first.remove("is_upvoted"));
        first.addProperty("datapost_id", num(q, "question_id"));
        first.addProperty("is_question", true);
        JsonArray answers = new JsonArray();
        answers.add(first);
        for (JsonObject a : s.where("adda_answers", "question_id", num(q, "question_id"))) {
            JsonObject x = pick(a, "datapost_id", "answer_text", "user_name", "user_image", "pub_date", "is_faculty");
            x.addProperty("upvotes_count", count("upvotes", "adda_answer", num(a, "datapost_id")));
            x.addProperty("is_upvoted", has("upvotes", u, "adda_answer", num(a, "datapost_id")));
            x.addProperty("is_question", false);
            answers.add(x);
        }
        JsonObject o = base(true, "");
        o.add("addaQuestion", addaVO(u, q));
        o.add("addaAnswers", answers);
        return o;
    }

    private Object addaAnswer(Req r) {
        User u = r.user();
        JsonObject q = s.need("adda_questions", "question_id", r.num("question_id"));
        String text = r.str("answer_text");
        if (text == null || text.isEmpty())
            return base(false, "Write your answer.");
        JsonObject a = new JsonObject();
        a.addProperty("datapost_id", postId());
        a.addProperty("question_id", num(q, "question_id"));
        a.addProperty("answer_text", text);
        a.addProperty("user_name", u.name);
        a.addProperty("user_image", u.avatar);
        a.addProperty("pub_date", StubServer.now());
        a.addProperty("is_faculty", false);
        s.arr("adda_answers").add(a);
        JsonObject o = base(true, "Your answer was posted.");
        o.addProperty("question_id", num(q, "question_id"));
        return o;
    }

    // --- batches ---

    private boolean batchAccess(User u, JsonObject b) {
        return flag(b, "is_free") || s.paid(u, text(b, "course"));
    }

    /**
     * A batch's tasks (playlist items) as the app's PlayListElement with their place in the playlist: today's
     * (today true) or those left from the days before and not yet seen (today false), or all (today null).
     */
    JsonArray tasks(User u, JsonObject b, Boolean today) {
        JsonArray a = new JsonArray();
        Content content = s.content;
        for (JsonObject t : objects(b.getAsJsonArray("tasks"))) {
            boolean seen = content.seenBy(u, text(t, "type"), num(t, "id"));
            if (today != null && ((num(t, "days_ago") == 0) != today || (!today && seen)))
                continue;
            JsonObject e = new JsonObject();
            e.add("name", t.get("name"));
            e.add("id", t.get("id"));
            e.add("course_type", t.get("type"));
            e.addProperty("playlist_id", num(t, "playlist_id"));
            e.addProperty("is_complete", seen);
            int pos = 0;
            JsonObject p = s.find("playlists", "id", num(t, "playlist_id"));
            if (p != null)
                for (JsonObject it : objects(p.getAsJsonArray("items")))
                    if (num(it, "id") == num(t, "id") && text(t, "type").equals(text(it, "type")))
                        break;
                    else
                        pos++;
            e.addProperty("pos", pos);
            a.add(e);
        }
        return a;
    }

    private Object batch(Req r) {
        User u = r.user();
        String slug = r.path.get("course");
        JsonObject b = s.find("batches", "slug", slug);
        if (b == null)
            b = s.need("batches", "course", slug);
        boolean access = batchAccess(u, b);
        JsonObject o = pick(b, "title", "course_slug", "exam_slug", "mock_series_slug", "practice_tests", "sectional_tests",
                "previous_tests", "show_omet_dts", "show_date", "students", "features", "download_id", "download_title");
        o.addProperty("success", true);
        o.addProperty("message", "");
        o.add("batch_slug", b.get("slug"));
        o.add("course_slug", b.get("course"));
        JsonObject course = s.find("courses", "slug", text(b, "course"));
        o.addProperty("course_id", course == null ? 0 : num(course, "id"));
        o.addProperty("has_access", access);
        JsonArray playlists = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject p : objects(b.getAsJsonArray("playlists"))) {
            JsonObject x = pick(p, "id", "title");
            x.addProperty("displayed_on", StubServer.iso(now - num(p, "days_ago") * 86400_000L));
            playlists.add(x);
        }
        o.add("playlists", playlists);
        o.add("today_tasks", access ? tasks(u, b, true) : new JsonArray());
        o.add("pending_tasks", access ? tasks(u, b, false) : new JsonArray());
        if (access && b.has("download_code"))
            o.addProperty("download_url", Content.baseUrl(r) + "media/" + text(b, "download_code") + ".wav");
        Commerce.paymentFields(s, o, text(b, "course"));
        o.add("features", b.get("features"));
        return o;
    }

    private JsonObject feedVO(User u, JsonObject f) {
        JsonObject o = f.deepCopy();
        o.remove("batch");
        int id = num(f, "id");
        o.addProperty("is_liked", has("upvotes", u, "activity", id));
        o.addProperty("upvotes_count", count("upvotes", "activity", id));
        JsonArray doubts = doubtsOn(u, "Batch", id);
        o.add("doubts", doubts);
        o.addProperty("replies_count", doubts.size());
        JsonArray options = new JsonArray();
        List<JsonObject> votes = s.where("option_answers", "activity", id);
        int mine = 0;
        for (JsonObject v : votes)
            if (num(v, "user") == u.id)
                mine = num(v, "option");
        for (JsonObject op : objects(f.getAsJsonArray("options"))) {
            JsonObject x = op.deepCopy();
            long n = votes.stream().filter(v -> num(v, "option") == num(op, "id")).count();
            x.addProperty("stats", n);
            x.addProperty("percentage", String.valueOf(votes.isEmpty() ? 0 : Math.round(100.0 * n / votes.size()))); // the app adds " %"
            x.addProperty("user_answer", mine == num(op, "id"));
            if (mine == 0)
                x.addProperty("is_correct", false);
            options.add(x);
        }
        o.add("options", options);
        o.addProperty("option_answered", mine != 0);
        o.addProperty("has_option_answer", mine != 0 && f.getAsJsonArray("options").size() > 0);
        return o;
    }

    private Object feed(Req r) {
        User u = r.user();
        JsonObject b = s.need("batches", "slug", r.path.get("slug"));
        if (!batchAccess(u, b))
            throw new HttpError(402, "Join the batch to see its feed.");
        List<JsonObject> all = s.where("batch_feed", "batch", text(b, "slug"));
        java.util.Collections.reverse(all);
        int page = Math.max(1, r.queryInt("page"));
        JsonArray list = new JsonArray();
        for (JsonObject f : all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10)))
            list.add(feedVO(u, f));
        JsonObject o = base(true, "");
        o.add("batch_feed", list);
        o.addProperty("total_pages", Math.max(1, (all.size() + 9) / 10));
        o.addProperty("page_number", page);
        return o;
    }

    private Object postFeed(Req r) {
        User u = r.user();
        JsonObject b = s.need("batches", "slug", r.required("batchSlug"));
        if (!batchAccess(u, b))
            throw new HttpError(402, "Join the batch to post in it.");
        String text = r.str("doubtText");
        if ((text == null || text.isEmpty()) && r.str("image_url") == null)
            return base(false, "Write something to post.");
        JsonObject f = new JsonObject();
        f.addProperty("id", s.nextId("batch_feed", "id"));
        f.addProperty("batch", text(b, "slug"));
        f.addProperty("message", text);
        f.addProperty("activity_type", 1);
        f.addProperty("is_faculty", false);
        f.addProperty("created_at", StubServer.now());
        f.addProperty("user_name", u.name);
        f.addProperty("pic_url", u.avatar);
        f.addProperty("image", r.str("image_url"));
        f.add("options", new JsonArray());
        s.arr("batch_feed").add(f);
        JsonObject o = base(true, "Posted.");
        o.add("post", feedVO(u, f));
        return o;
    }

    private Object submitOption(Req r) {
        User u = r.user();
        JsonObject f = s.need("batch_feed", "id", r.num("activity_id"));
        int option = r.num("option_id");
        boolean known = false;
        for (JsonObject op : objects(f.getAsJsonArray("options")))
            known |= num(op, "id") == option;
        if (!known)
            throw new HttpError(400, "No such option.");
        boolean first = true;
        for (JsonObject v : s.where("option_answers", "activity", num(f, "id")))
            first &= num(v, "user") != u.id;
        if (first) {
            JsonObject v = new JsonObject();
            v.addProperty("user", u.id);
            v.addProperty("activity", num(f, "id"));
            v.addProperty("option", option);
            s.arr("option_answers").add(v);
        }
        JsonObject vo = feedVO(u, f);
        JsonObject o = base(first, first ? "Answer recorded." : "You already answered this poll.");
        o.add("options", vo.get("options"));
        o.addProperty("has_answer", flag(vo, "has_option_answer"));
        return o;
    }

    // --- classrooms ---

    private Object classrooms(Req r) {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (JsonObject c : s.where("classrooms", "course_slug", r.path.get("course"))) {
            JsonObject x = c.deepCopy();
            x.addProperty("can_access", flag(c, "is_free") || s.paid(u, text(c, "course_slug")));
            list.add(x);
        }
        JsonObject o = base(true, "");
        o.add("datalist", list);
        return o;
    }

    /** What the faculty has put live in the class (data.json's "live": concepts and question ids), in the realtime tree once. */
    private void publish(JsonObject c, String path) {
        if (s.realtime.get(path + "/questions") != null || !c.has("live"))
            return;
        java.util.Map<String, Object> items = new java.util.LinkedHashMap<>();
        int sno = 0;
        for (JsonObject item : objects(c.getAsJsonArray("live"))) {
            String key = String.format("-live%04d", ++sno);
            java.util.Map<String, Object> x = new java.util.LinkedHashMap<>();
            if (item.has("concept")) {
                x.put("concept", text(item, "concept"));
            } else {
                JsonObject q = s.need("questions", "id", num(item, "question"));
                for (String f : new String[]{"question", "option1", "option2", "option3", "option4", "answer", "explanation"})
                    x.put(f, text(q, f));
                x.put("id", (long) num(q, "id"));
                x.put("question_group", "");
            }
            x.put("sno", (long) sno);
            x.put("key", key);
            items.put(key, x);
        }
        s.realtime.set(path + "/questions", items);
    }

    private Object classroomJwt(Req r) {
        User u = r.user();
        JsonObject c = s.need("classrooms", "id", r.pathInt("id"));
        s.checkAccess(u, c, text(c, "course_slug"));
        String path = "classrooms/" + text(c, "firebase_key");
        publish(c, path);
        JsonObject j = pick(c, "title", "course_slug", "start_time", "positive_score", "negetive_score");
        j.addProperty("jwtToken", jwt(s, u, path));
        j.addProperty("firebase_base_url", Content.baseUrl(r));
        j.addProperty("firebase_url", path);
        j.addProperty("success", true);
        j.addProperty("user_id", u.id);
        j.addProperty("user_name", u.name);
        j.addProperty("user_avatar", u.avatar);
        j.addProperty("is_staff", false);
        JsonObject o = base(true, "");
        o.add("firebasejwt", j);
        return o;
    }
}
