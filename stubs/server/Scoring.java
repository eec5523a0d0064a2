// Stand-in server area: mocks, daily tests, topic, concept and classroom tests, solutions, leaderboards, puzzles, question groups, bookmarks.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.HttpError;
import server.StubServer.Req;
import server.StubServer.User;

import static server.StubServer.base;
import static server.StubServer.dbl;
import static server.StubServer.flag;
import static server.StubServer.num;
import static server.StubServer.objects;
import static server.StubServer.text;

/**
 * Test routes of StubServer. Every submission is scored here against the answers stored in data.json's
 * questions: a right answer earns the question's positive_marks (else its test's or section's positive_score),
 * a wrong one loses negative_marks (else negative_score), an unanswered one nothing. The scores are stored in
 * the list "scores" with the answers given, and the solutions, histories and leaderboards are read from there.
 */
class Scoring {
    private final StubServer s;

    Scoring(StubServer s) {
        this.s = s;
        s.routes.put("GET mockseries/{slug}", this::mockSeries);
        s.routes.put("GET mocks/{slug}", this::mocks);
        s.routes.put("GET mock/{id}", this::mock);
        s.routes.put("POST mock/{id}/submit", this::submitMock);
        s.routes.put("GET mock/{id}/solutions", this::mockSolutions);
        s.routes.put("GET mock/{id}/leaderboard", this::leaderboard);
        s.routes.put("GET tests/{slug}", this::dailyTests);
        s.routes.put("GET test/{id}", r -> testAnswer(r.user(), "test", s.need("tests", "id", r.pathInt("id"))));
        s.routes.put("POST test/submit", r -> submit(r, "test", s.need("tests", "id", r.num("test_id"))));
        s.routes.put("GET score/{id}/solutions", this::scoreSolutions);
        s.routes.put("GET topic/{id}/history", this::topicHistory);
        s.routes.put("GET topic/{id}/test", this::topicTest);
        s.routes.put("POST topic/{id}/test", r -> submit(r, "topic", s.need("topics", "id", r.pathInt("id"))));
        s.routes.put("GET course/{course}/concept/{id}/test", r -> testAnswer(r.user(), "concept", conceptTest(r.pathInt("id"))));
        s.routes.put("POST course/{course}/concept/{id}/test", r -> submit(r, "concept", conceptTest(r.pathInt("id"))));
        s.routes.put("GET course/{course}/concept/test/{id}/score", r -> scoreAnswer(r.user(), "concept", conceptTest(r.pathInt("id"))));
        s.routes.put("GET classroom/test/{id}", r -> testAnswer(r.user(), "classroom", s.need("classroom_tests", "id", r.pathInt("id"))));
        s.routes.put("POST classroom/test/{id}", r -> submit(r, "classroom", s.need("classroom_tests", "id", r.pathInt("id"))));
        s.routes.put("GET classroom/test/{id}/score", r -> scoreAnswer(r.user(), "classroom", s.need("classroom_tests", "id", r.pathInt("id"))));
        s.routes.put("GET puzzles", this::puzzles);
        s.routes.put("POST puzzle/submit", this::submitPuzzle);
        s.routes.put("GET questiongroup/{id}", this::questionGroup);
        s.routes.put("POST question/feedback", this::feedback);
        s.routes.put("POST bookmark", this::toggleBookmark);
        s.routes.put("POST bookmarks/{course}", this::bookmarks);
    }

    // --- questions and scoring ---

    /** A question as the app reads it; withAnswer adds the answer and explanation (solutions, practice). */
    JsonObject question(int id, User u, boolean withAnswer) {
        JsonObject q = s.need("questions", "id", id).deepCopy();
        if (!withAnswer) {
            q.remove("answer");
            q.remove("explanation");
        }
        q.addProperty("is_bookmarked", bookmarked(u, "QUE", id));
        q.addProperty("display_type", text(q, "display_type") == null ? "mcq" : text(q, "display_type"));
        q.add("doubts", s.social.doubtsOn(u, "QUE", id));
        return q;
    }

    static List<Integer> ids(JsonObject o, String field) {
        List<Integer> l = new ArrayList<>();
        if (o.has(field))
            for (JsonElement e : o.getAsJsonArray(field))
                l.add(e.getAsInt());
        return l;
    }

    /**
     * Scores the answers given (UserAnswer objects: question, answer) to the questions, with the marking scheme
     * pos/neg unless a question holds its own. Returns the counts and the answers with is_correct 1, -1 or 0.
     */
    JsonObject score(List<Integer> questions, List<JsonObject> given, double pos, double neg) {
        Map<Integer, JsonObject> byQuestion = new LinkedHashMap<>();
        for (JsonObject a : given)
            byQuestion.put(num(a, "question"), a);
        int correct = 0, wrong = 0, seconds = 0;
        double total = 0;
        JsonArray answers = new JsonArray();
        int sNo = 0;
        for (int qid : questions) {
            JsonObject q = s.need("questions", "id", qid);
            JsonObject a = byQuestion.containsKey(qid) ? byQuestion.get(qid).deepCopy() : new JsonObject();
            a.addProperty("question", qid);
            a.addProperty("s_no", sNo++);
            String ans = text(a, "answer");
            if (ans == null || ans.trim().isEmpty()) {
                a.add("answer", null);
                a.addProperty("is_correct", 0);
            } else if (ans.trim().equals(text(q, "answer"))) {
                correct++;
                total += q.has("positive_marks") ? dbl(q, "positive_marks") : pos;
                a.addProperty("is_correct", 1);
            } else {
                wrong++;
                total -= q.has("negative_marks") ? dbl(q, "negative_marks") : neg;
                a.addProperty("is_correct", -1);
            }
            seconds += (int) Math.round(dbl(a, "time_spent"));
            answers.add(a);
        }
        JsonObject sc = new JsonObject();
        sc.addProperty("correct", correct);
        sc.addProperty("wrong", wrong);
        sc.addProperty("unattempted", questions.size() - correct - wrong);
        sc.addProperty("score", Math.round(total * 100) / 100.0);
        sc.addProperty("seconds", seconds);
        sc.add("answers", answers);
        return sc;
    }

    /** The user's (or everyone's) scores of one test, or of all tests when kind is null; newest last. */
    List<JsonObject> scores(User u, String kind, int ref) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sc : objects(s.arr("scores")))
            if ((u == null || num(sc, "user") == u.id) && (kind == null || kind.equals(text(sc, "kind")) && num(sc, "ref") == ref))
                l.add(sc);
        return l;
    }

    JsonObject lastScore(User u, String kind, int ref) {
        List<JsonObject> l = scores(u, kind, ref);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    JsonObject evaluated(User u, String kind, int ref) {
        JsonObject sc = lastScore(u, kind, ref);
        return sc != null && flag(sc, "is_evaluated") ? sc : null;
    }

    JsonObject newScore(User u, String kind, int ref, String title) {
        JsonObject sc = new JsonObject();
        sc.addProperty("id", s.nextId("scores", "id"));
        sc.addProperty("user", u.id);
        sc.addProperty("kind", kind);
        sc.addProperty("ref", ref);
        sc.addProperty("test_title", title);
        sc.addProperty("start_time", StubServer.now());
        sc.addProperty("is_evaluated", false);
        sc.addProperty("current_section", 0);
        s.arr("scores").add(sc);
        return sc;
    }

    /** A stored score as the app's Score: the rank and percentile among everyone's evaluated scores of the same test. */
    JsonObject scoreVO(JsonObject sc) {
        if (sc == null)
            return null;
        JsonObject o = StubServer.pick(sc, "id", "seconds", "unattempted", "correct", "wrong", "current_section", "score",
                "start_time", "end_time", "is_evaluated", "language", "test_title");
        if (flag(sc, "is_evaluated")) {
            int notHigher = 0, higher = 0, all = 0;
            for (JsonObject other : scores(null, text(sc, "kind"), num(sc, "ref")))
                if (flag(other, "is_evaluated")) {
                    all++;
                    if (dbl(other, "score") > dbl(sc, "score"))
                        higher++;
                    else
                        notHigher++;
                }
            o.addProperty("rank", (higher + 1) + "/" + all);
            o.addProperty("percentile", Math.round(1000.0 * notHigher / all) / 10.0);
        }
        o.addProperty("can_access_video", true);
        return o;
    }

    /** Stores the result in the score; each answer gets an id of its own (score id * 1000 + its place). */
    static void evaluate(JsonObject sc, JsonObject result) {
        for (String k : new String[]{"correct", "wrong", "unattempted", "score", "seconds"})
            sc.add(k, result.get(k));
        int i = 0;
        for (JsonObject a : objects(result.getAsJsonArray("answers"))) {
            a.addProperty("id", num(sc, "id") * 1000 + i++);
            a.addProperty("score_id", num(sc, "id"));
        }
        sc.add("answers", result.get("answers"));
        sc.addProperty("is_evaluated", true);
        sc.addProperty("end_time", StubServer.now());
    }

    /** A test of any kind as the app's Test. */
    JsonObject testVO(JsonObject t) {
        JsonObject o = StubServer.pick(t, "id", "duration", "series", "series_type", "test_type", "start_time", "pub_date",
                "title", "positive_score", "negative_score", "is_free", "languages");
        o.addProperty("no_of_questions", ids(t, "questions").size());
        return o;
    }

    JsonArray questions(List<Integer> ids, User u, boolean withAnswers) {
        JsonArray a = new JsonArray();
        for (int id : ids)
            a.add(question(id, u, withAnswers));
        return a;
    }

    // --- mocks ---

    /** The series of a group (the course tabs' mocks, past papers, sectionals), with the user's progress. */
    private Object mockSeries(Req r) {
        User u = r.user();
        String slug = r.path.get("slug");
        JsonArray list = new JsonArray();
        for (JsonObject ser : objects(s.arr("mock_series")))
            if (slug.equals(text(ser, "group")) || slug.equals(text(ser, "slug"))) {
                JsonObject o = StubServer.pick(ser, "id", "slug", "title", "graphic");
                List<JsonObject> mocks = s.where("mocks", "series", num(ser, "id"));
                o.addProperty("total_mocks", mocks.size());
                o.addProperty("mocks_taken", (int) mocks.stream().filter(m -> evaluated(u, "mock", num(m, "id")) != null).count());
                list.add(o);
            }
        JsonObject o = base(true, "");
        o.add("mockSerieses", list);
        return o;
    }

    private Object mocks(Req r) {
        User u = r.user();
        JsonObject ser = s.need("mock_series", "slug", r.path.get("slug"));
        String course = text(ser, "course");
        boolean paid = s.paid(u, course);
        JsonArray list = new JsonArray();
        for (JsonObject m : s.where("mocks", "series", num(ser, "id"))) {
            JsonObject d = StubServer.pick(m, "id", "title", "duration", "mock_type", "mock_instructions", "video_solutions",
                    "start_time", "languages", "is_free");
            JsonObject last = lastScore(u, "mock", num(m, "id"));
            d.add("score", scoreVO(last));
            // is_started: the mock has opened (the app shows "Starts On" and waits until then)
            d.addProperty("is_started", !m.has("start_time") || StubServer.millis(text(m, "start_time")) <= System.currentTimeMillis());
            d.addProperty("can_access", flag(m, "is_free") || paid);
            int questions = 0;
            for (JsonObject sec : objects(m.getAsJsonArray("sections")))
                questions += ids(sec, "questions").size();
            d.addProperty("total_questions", questions);
            List<JsonObject> done = new ArrayList<>();
            for (JsonObject sc : scores(null, "mock", num(m, "id")))
                if (flag(sc, "is_evaluated"))
                    done.add(sc);
            d.addProperty("total_attempts", done.size());
            d.addProperty("test_taken", done.size());
            d.addProperty("top_score", (int) done.stream().mapToDouble(x -> dbl(x, "score")).max().orElse(0));
            d.addProperty("results_out", true);
            list.add(d);
        }
        JsonObject o = base(true, "");
        o.add("mocks", list);
        o.addProperty("title", text(ser, "title"));
        o.addProperty("course_slug", course);
        o.addProperty("mock_series_type", num(ser, "type"));
        o.addProperty("is_previous", flag(ser, "is_previous"));
        o.addProperty("show_payment", !paid);
        Commerce.paymentFields(s, o, course);
        JsonArray related = new JsonArray();
        for (JsonObject other : s.where("mock_series", "course", course))
            if (num(other, "id") != num(ser, "id")) {
                JsonObject x = new JsonObject();
                x.add("series_slug", other.get("slug"));
                x.add("series_title", other.get("title"));
                x.add("series_pic", other.get("graphic"));
                related.add(x);
            }
        o.add("related_mocks", related);
        return o;
    }

    private JsonObject mockVO(JsonObject m) {
        JsonObject o = StubServer.pick(m, "id", "series", "duration", "title", "start_time", "pub_date", "is_free", "mock_type", "languages");
        JsonArray sections = new JsonArray();
        for (JsonObject sec : objects(m.getAsJsonArray("sections"))) {
            JsonObject x = StubServer.pick(sec, "id", "title", "positive_score", "negative_score", "duration");
            x.addProperty("no_of_questions", ids(sec, "questions").size());
            sections.add(x);
        }
        o.add("sections", sections);
        return o;
    }

    private static boolean whole(JsonObject m) {
        return num(m, "mock_type") == 1;
    }

    private static String livePath(JsonObject sc) {
        return "mocks/" + num(sc, "id");
    }

    /** The realtime node of the section being taken (or of the whole mock). */
    private static String answersPath(JsonObject sc) {
        int section = num(sc, "current_section");
        return livePath(sc) + (section == 0 ? "" : "/sections/" + (section - 1)) + "/user_answers";
    }

    /** Seeds the realtime node a mock (section) is taken on: first question, full time, one blank answer per question. */
    private void seed(JsonObject sc, JsonObject m) {
        int section = num(sc, "current_section");
        List<JsonObject> secs = objects(m.getAsJsonArray("sections"));
        List<Object> blanks = new ArrayList<>();
        int i = 0;
        for (JsonObject sec : secs) {
            if (section != 0 && num(sec, "id") != num(secs.get(section - 1), "id"))
                continue;
            for (int q : ids(sec, "questions")) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("id", i);
                a.put("s_no", i++);
                a.put("question", q);
                a.put("section", num(sec, "id"));
                a.put("score_id", num(sc, "id"));
                a.put("time_spent", 0.0);
                a.put("is_bookmarked", false);
                a.put("is_correct", 0);
                blanks.add(a);
            }
        }
        int minutes = section == 0 ? num(m, "duration") : num(secs.get(section - 1), "duration");
        s.realtime.set(livePath(sc) + "/current_question", 1L);
        s.realtime.set(livePath(sc) + "/time_left", (long) minutes * 60);
        s.realtime.set(answersPath(sc), blanks);
    }

    /**
     * Starts the mock (a score not yet evaluated and its realtime node seeded) or goes on with the one started; an
     * evaluated score comes back as it is. Needs access (402), a started mock (403) and a verified email or phone (423).
     */
    private Object mock(Req r) {
        User u = r.user();
        JsonObject m = s.need("mocks", "id", r.pathInt("id"));
        JsonObject ser = s.need("mock_series", "id", num(m, "series"));
        s.checkAccess(u, m, text(ser, "course"));
        StubServer.checkStarted(m);
        JsonObject sc = lastScore(u, "mock", num(m, "id"));
        if ("true".equals(r.query.get("playlist")) && sc == null) {
            // a playlist's preview of a mock not yet started: its details and no score
            JsonObject o = base(true, "");
            o.add("mock", mockVO(m));
            o.add("questions", new JsonArray());
            return o;
        }
        if (!u.email_verified && !u.phone_verified) {
            HttpError e = new HttpError(423, "Verify your email or phone to take a mock.");
            e.extra.addProperty("email", u.email);
            e.extra.addProperty("phone_no", u.phone_no);
            e.extra.addProperty("email_verified", false);
            e.extra.addProperty("phone_verified", false);
            throw e;
        }
        if (sc == null) {
            sc = newScore(u, "mock", num(m, "id"), text(m, "title"));
            sc.addProperty("current_section", whole(m) ? 0 : 1);
            sc.addProperty("language", r.query.getOrDefault("language", "en"));
            seed(sc, m);
        }
        JsonObject o = base(true, "");
        o.add("mock", mockVO(m));
        o.add("score", scoreVO(sc));
        // the questions of the section being taken (its answers are the live node's), or of the whole mock
        List<Integer> qs = new ArrayList<>();
        List<JsonObject> secs = objects(m.getAsJsonArray("sections"));
        for (int i = 0; i < secs.size(); i++)
            if (num(sc, "current_section") == 0 || i == num(sc, "current_section") - 1)
                qs.addAll(ids(secs.get(i), "questions"));
        o.add("questions", questions(qs, u, false));
        o.addProperty("current_section", num(sc, "current_section"));
        o.addProperty("firebase_url", livePath(sc));
        o.addProperty("firebasejwt_token", Social.jwt(s, u, livePath(sc)));
        o.addProperty("default_language", "en");
        return o;
    }

    /** Reads the answers the app wrote to the realtime node, scores the section (or mock) and moves on. */
    private Object submitMock(Req r) {
        User u = r.user();
        JsonObject m = s.need("mocks", "id", r.pathInt("id"));
        JsonObject sc = lastScore(u, "mock", num(m, "id"));
        if (sc == null)
            throw new HttpError(404, "Start the mock first.");
        if (!flag(sc, "is_evaluated")) {
            List<JsonObject> given = new ArrayList<>();
            for (Object a : Realtime.asList(s.realtime.get(answersPath(sc))))
                if (a != null)
                    given.add(s.gson.toJsonTree(a).getAsJsonObject());
            JsonArray parts = sc.has("sections") ? sc.getAsJsonArray("sections") : new JsonArray();
            List<JsonObject> secs = objects(m.getAsJsonArray("sections"));
            int current = num(sc, "current_section");
            for (int i = 0; i < secs.size(); i++) {
                if (current != 0 && i != current - 1)
                    continue;
                JsonObject sec = secs.get(i);
                JsonObject part = score(ids(sec, "questions"), given, dbl(sec, "positive_score"), dbl(sec, "negative_score"));
                part.addProperty("section", num(sec, "id"));
                parts.add(part);
            }
            sc.add("sections", parts);
            if (current != 0 && current < secs.size()) {
                sc.addProperty("current_section", current + 1);
                seed(sc, m);
            } else {
                JsonObject total = new JsonObject();
                JsonArray answers = new JsonArray();
                for (String k : new String[]{"correct", "wrong", "unattempted", "seconds"})
                    total.addProperty(k, objects(parts).stream().mapToInt(p -> num(p, k)).sum());
                total.addProperty("score", Math.round(objects(parts).stream().mapToDouble(p -> dbl(p, "score")).sum() * 100) / 100.0);
                for (JsonObject p : objects(parts))
                    answers.addAll(p.getAsJsonArray("answers"));
                total.add("answers", answers);
                evaluate(sc, total);
            }
        }
        JsonObject o = base(true, flag(sc, "is_evaluated") ? "Submitted." : "Section submitted.");
        o.add("score", scoreVO(sc));
        return o;
    }

    private Object mockSolutions(Req r) {
        User u = r.user();
        JsonObject m = s.need("mocks", "id", r.pathInt("id"));
        JsonObject sc = evaluated(u, "mock", num(m, "id"));
        if (sc == null)
            return base(false, "Take the mock first.");
        String course = text(s.need("mock_series", "id", num(m, "series")), "course");
        boolean access = flag(m, "is_free") || s.paid(u, course);
        JsonObject o = base(true, "");
        o.add("mock", mockVO(m));
        o.add("score", scoreVO(sc));
        List<Integer> qs = new ArrayList<>();
        JsonArray sectional = new JsonArray();
        for (JsonObject sec : objects(m.getAsJsonArray("sections"))) {
            qs.addAll(ids(sec, "questions"));
            for (JsonObject p : objects(sc.getAsJsonArray("sections")))
                if (num(p, "section") == num(sec, "id")) {
                    JsonObject x = StubServer.pick(p, "correct", "wrong", "unattempted", "score", "seconds");
                    x.addProperty("test_title", text(sec, "title"));
                    x.addProperty("percentile", sectionPercentile(num(m, "id"), num(sec, "id"), dbl(p, "score")));
                    sectional.add(x);
                }
        }
        o.add("questions", questions(qs, u, true));
        o.add("user_answers", userAnswers(u, sc));
        o.add("sectional_scores", sectional);
        o.addProperty("can_ask_doubts", access);
        o.addProperty("has_access", access);
        o.addProperty("purchase_message", access ? "" : "Buy a package to see the video solutions.");
        o.addProperty("payment_url", "pricing/" + course);
        return o;
    }

    /** The share of everyone's evaluated attempts of the mock that scored no more in the section. */
    private double sectionPercentile(int mock, int section, double score) {
        int notHigher = 0, all = 0;
        for (JsonObject other : scores(null, "mock", mock))
            if (flag(other, "is_evaluated"))
                for (JsonObject p : objects(other.getAsJsonArray("sections")))
                    if (num(p, "section") == section) {
                        all++;
                        if (dbl(p, "score") <= score)
                            notHigher++;
                    }
        return all == 0 ? 0 : Math.round(1000.0 * notHigher / all) / 10.0;
    }

    private JsonArray userAnswers(User u, JsonObject sc) {
        JsonArray a = new JsonArray();
        for (JsonObject ans : objects(sc.getAsJsonArray("answers"))) {
            JsonObject x = ans.deepCopy();
            x.addProperty("score_id", num(sc, "id"));
            x.addProperty("is_bookmarked", bookmarked(u, "QUE", num(ans, "question")));
            x.add("doubts", new JsonArray());
            a.add(x);
        }
        return a;
    }

    private Object leaderboard(Req r) {
        int id = s.need("mocks", "id", r.pathInt("id")).get("id").getAsInt();
        Map<Integer, Double> best = new LinkedHashMap<>();
        for (JsonObject sc : scores(null, "mock", id))
            if (flag(sc, "is_evaluated"))
                best.merge(num(sc, "user"), dbl(sc, "score"), Math::max);
        JsonArray list = new JsonArray();
        best.entrySet().stream().sorted(Map.Entry.<Integer, Double>comparingByValue().reversed()).forEach(e -> {
            JsonObject x = new JsonObject();
            x.addProperty("studentName", s.userById(e.getKey()).name);
            x.addProperty("studentScore", e.getValue());
            list.add(x);
        });
        JsonObject o = base(true, "");
        o.add("studentScores", list);
        return o;
    }

    // --- daily tests, topic, concept and classroom tests ---

    private Object dailyTests(Req r) {
        User u = r.user();
        JsonObject ser = s.need("test_series", "slug", r.path.get("slug"));
        boolean paid = s.paid(u, text(ser, "course"));
        JsonArray list = new JsonArray();
        int taken = 0;
        List<JsonObject> tests = s.where("tests", "series", num(ser, "id"));
        for (JsonObject t : tests) {
            JsonObject d = new JsonObject();
            d.add("test", testVO(t));
            d.add("languages", t.get("languages"));
            d.addProperty("can_access", flag(t, "is_free") || paid);
            List<JsonObject> done = new ArrayList<>();
            for (JsonObject sc : scores(null, "test", num(t, "id")))
                if (flag(sc, "is_evaluated"))
                    done.add(sc);
            d.addProperty("attempts", done.size());
            d.addProperty("topScore", (int) done.stream().mapToDouble(x -> dbl(x, "score")).max().orElse(0));
            JsonObject mine = lastScore(u, "test", num(t, "id"));
            if (mine != null && flag(mine, "is_evaluated"))
                taken++;
            if (mine != null)
                d.addProperty("score", flag(mine, "is_evaluated") ? "is_evaluated" : "is_started");
            list.add(d);
        }
        JsonObject o = base(true, "");
        o.add("tests", list);
        o.addProperty("title", text(ser, "title"));
        o.addProperty("show_payment", !paid);
        Commerce.paymentFields(s, o, text(ser, "course"));
        JsonObject streak = new JsonObject();
        streak.addProperty("streak_days", taken);
        streak.addProperty("best_streak", taken);
        streak.addProperty("test_scores_count", taken);
        streak.addProperty("tests_count", tests.size());
        JsonArray streaks = new JsonArray();
        streaks.add(streak);
        o.add("streak_details", streaks);
        return o;
    }

    /**
     * A test of some kind. With the user's evaluated score it carries the answers and the user's scored answers
     * (solutions); with a saved, unfinished one, the answers saved so far; else no score.
     */
    private Object testAnswer(User u, String kind, JsonObject t) {
        s.checkAccess(u, t, text(t, "course"));
        JsonObject sc = lastScore(u, kind, num(t, "id"));
        boolean done = sc != null && flag(sc, "is_evaluated");
        JsonObject o = base(true, "");
        o.add("test", testVO(t));
        o.add("score", scoreVO(sc));
        o.add("questions", questions(ids(t, "questions"), u, done));
        o.add("user_answers", sc == null || !sc.has("answers") ? new JsonArray() : userAnswers(u, sc));
        o.addProperty("can_ask_doubts", true);
        return o;
    }

    /**
     * A submission (TestSubmitRequestVO). is_final false saves the answers of an unfinished attempt; a final one
     * scores them. A daily, concept or classroom test is taken once: after its score, a submission changes
     * nothing. Each topic test is a new practice round over the questions it answers.
     */
    private Object submit(Req r, String kind, JsonObject t) {
        User u = r.user();
        if (!kind.equals("topic"))
            s.checkAccess(u, t, text(t, "course"));
        JsonArray given = r.body.has("user_answers") && r.body.get("user_answers").isJsonArray()
                ? r.body.getAsJsonArray("user_answers") : new JsonArray();
        JsonObject sc = lastScore(u, kind, num(t, "id"));
        if (sc != null && flag(sc, "is_evaluated") && !kind.equals("topic")) {
            JsonObject o = base(true, "This test was already submitted.");
            o.add("score", scoreVO(sc));
            return o;
        }
        if (sc == null || flag(sc, "is_evaluated"))
            sc = newScore(u, kind, num(t, "id"), text(t, "title"));
        sc.addProperty("seconds", r.num("seconds"));
        if (r.body.has("is_final") && !flag(r.body, "is_final")) {
            sc.add("answers", given.deepCopy());
            JsonObject o = base(true, "Progress saved.");
            o.add("score", scoreVO(sc));
            return o;
        }
        List<Integer> qs = ids(t, "questions");
        if (kind.equals("topic")) {
            qs = new ArrayList<>();
            for (JsonObject a : objects(given))
                if (ids(t, "questions").contains(num(a, "question")))
                    qs.add(num(a, "question"));
        }
        evaluate(sc, score(qs, objects(given), dbl(t, "positive_score"), dbl(t, "negative_score")));
        sc.addProperty("seconds", r.num("seconds"));
        JsonObject o = base(true, "Submitted.");
        o.add("score", scoreVO(sc));
        return o;
    }

    private Object scoreAnswer(User u, String kind, JsonObject t) {
        JsonObject o = base(true, "");
        o.add("score", scoreVO(lastScore(u, kind, num(t, "id"))));
        o.addProperty("test_name", text(t, "title"));
        o.addProperty("duration", num(t, "duration"));
        o.addProperty("concept_id", kind.equals("concept") ? num(t, "id") : 0);
        o.addProperty("positive_score", dbl(t, "positive_score"));
        o.addProperty("negetive_score", dbl(t, "negative_score"));
        o.addProperty("total_question", ids(t, "questions").size());
        return o;
    }

    /** A concept's test: its test_questions with the concept's marking. */
    private JsonObject conceptTest(int conceptId) {
        JsonObject c = s.need("concepts", "id", conceptId);
        JsonObject t = new JsonObject();
        t.addProperty("id", conceptId);
        t.addProperty("title", text(c, "title") + " test");
        t.addProperty("duration", Math.max(1, ids(c, "test_questions").size()) * 120);
        t.addProperty("positive_score", 1);
        t.addProperty("negative_score", 0.25);
        t.addProperty("is_free", flag(c, "is_free"));
        t.add("course", c.get("course"));
        t.add("questions", c.has("test_questions") ? c.get("test_questions") : new JsonArray());
        return t;
    }

    private Object scoreSolutions(Req r) {
        User u = r.user();
        JsonObject sc = s.need("scores", "id", r.pathInt("id"));
        if (num(sc, "user") != u.id)
            throw new HttpError(404, "No such score.");
        JsonObject t = new JsonObject();
        t.addProperty("id", num(sc, "ref"));
        t.add("title", sc.get("test_title"));
        JsonArray qs = new JsonArray();
        for (JsonObject a : objects(sc.getAsJsonArray("answers")))
            qs.add(num(a, "question"));
        t.add("questions", qs);
        JsonObject o = base(true, "");
        o.add("test", testVO(t));
        o.add("score", scoreVO(sc));
        o.add("questions", questions(ids(t, "questions"), u, true));
        o.add("user_answers", userAnswers(u, sc));
        o.addProperty("can_ask_doubts", true);
        return o;
    }

    private Object topicHistory(Req r) {
        User u = r.user();
        JsonObject t = s.need("topics", "id", r.pathInt("id"));
        JsonArray list = new JsonArray();
        List<JsonObject> mine = scores(u, "topic", num(t, "id"));
        for (int i = mine.size() - 1; i >= 0; i--)
            list.add(scoreVO(mine.get(i)));
        JsonObject o = base(true, "");
        o.add("scores", list);
        o.addProperty("has_cheatsheet", flag(t, "has_cheatsheet"));
        return o;
    }

    /** The next questions of a topic that the user has not answered right yet (none once all are; two minutes each). */
    private Object topicTest(Req r) {
        User u = r.user();
        JsonObject t = s.need("topics", "id", r.pathInt("id"));
        JsonObject subject = s.find("subjects", "id", num(t, "subject"));
        boolean access = flag(t, "is_free") || s.paid(u, subject == null ? null : text(subject, "course"));
        List<Integer> open = new ArrayList<>(ids(t, "questions"));
        open.removeAll(answeredRight(u, t));
        JsonObject o = base(true, "");
        o.add("questions", access ? questions(open.subList(0, Math.min(5, open.size())), u, false) : new JsonArray());
        o.addProperty("duration", Math.min(5, open.size()) * 120);
        o.addProperty("can_access", access);
        return o;
    }

    List<Integer> answeredRight(User u, JsonObject topic) {
        List<Integer> right = new ArrayList<>();
        for (JsonObject sc : scores(u, "topic", num(topic, "id")))
            for (JsonObject a : objects(sc.getAsJsonArray("answers")))
                if (num(a, "is_correct") == 1)
                    right.add(num(a, "question"));
        return right;
    }

    /** Questions answered in the user's topic tests (right or wrong). */
    int answered(User u, JsonObject topic) {
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (JsonObject sc : scores(u, "topic", num(topic, "id")))
            for (JsonObject a : objects(sc.getAsJsonArray("answers")))
                if (num(a, "is_correct") != 0)
                    seen.add(num(a, "question"));
        return seen.size();
    }

    // --- puzzles, question groups, feedback, bookmarks ---

    private Object puzzles(Req r) {
        User u = r.user();
        int start = r.queryInt("start");
        List<JsonObject> all = objects(s.arr("puzzles"));
        all.sort(Comparator.comparing((JsonObject p) -> text(p, "pub_date")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject p : all.subList(Math.min(start, all.size()), Math.min(start + 10, all.size()))) {
            JsonObject x = p.deepCopy();
            List<JsonObject> tries = s.where("puzzle_attempts", "puzzle", num(p, "id"));
            JsonObject mine = null;
            for (JsonObject a : tries)
                if (num(a, "user") == u.id)
                    mine = a;
            x.addProperty("attempts", tries.size());
            long wrong = tries.stream().filter(a -> !flag(a, "correct")).count();
            x.addProperty("difficulty_index", tries.isEmpty() ? 0 : (int) (100 * wrong / tries.size()));
            x.addProperty("user_answer", mine == null ? 0 : num(mine, "answer"));
            list.add(x);
        }
        JsonObject o = base(true, "");
        o.add("puzzleDetails", list);
        return o;
    }

    private Object submitPuzzle(Req r) {
        User u = r.user();
        JsonObject p = s.need("puzzles", "id", r.num("puzzleId"));
        int answer = r.num("answer");
        if (answer < 1 || answer > 4)
            return base(false, "Choose an option.");
        for (JsonObject a : s.where("puzzle_attempts", "puzzle", num(p, "id")))
            if (num(a, "user") == u.id)
                return base(false, "You already answered this puzzle.");
        boolean correct = answer == num(p, "answer");
        JsonObject a = new JsonObject();
        a.addProperty("puzzle", num(p, "id"));
        a.addProperty("user", u.id);
        a.addProperty("answer", answer);
        a.addProperty("correct", correct);
        s.arr("puzzle_attempts").add(a);
        return base(true, correct ? "Correct answer!" : "Wrong answer. The answer is option " + num(p, "answer") + ".");
    }

    private Object questionGroup(Req r) {
        User u = r.user();
        JsonObject g = s.need("question_groups", "id", r.pathInt("id"));
        JsonObject o = base(true, "");
        o.add("questions", questions(ids(g, "questions"), u, true));
        o.addProperty("can_ask_doubts", true);
        return o;
    }

    private Object feedback(Req r) {
        User u = r.user();
        s.need("questions", "id", r.num("question_id"));
        String text = r.required("feedback");
        JsonObject f = new JsonObject();
        f.addProperty("user", u.id);
        f.addProperty("question_id", r.num("question_id"));
        f.addProperty("feedback", text);
        s.arr("question_feedback").add(f);
        return base(true, "Thanks for the feedback.");
    }

    /** Whether the user bookmarked the question (QUE) or concept (VID, CV or TXT). */
    boolean bookmarked(User u, String type, int id) {
        if (u == null)
            return false;
        for (JsonObject b : s.where("bookmarks", "user", u.id))
            if (num(b, "object_id") == id && (type.equals("QUE") == "QUE".equals(text(b, "content_type"))))
                return true;
        return false;
    }

    private Object toggleBookmark(Req r) {
        User u = r.user();
        String type = r.required("content_type");
        int id = r.num("object_id");
        s.need(type.equals("QUE") ? "questions" : "concepts", "id", id);
        JsonArray all = s.arr("bookmarks");
        boolean now = !bookmarked(u, type, id);
        if (now) {
            JsonObject b = StubServer.pick(r.body, "object_id", "content_type", "course_slug", "user_answer");
            b.addProperty("user", u.id);
            all.add(b);
        } else {
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject b = all.get(i).getAsJsonObject();
                if (num(b, "user") == u.id && num(b, "object_id") == id && type.equals("QUE") == "QUE".equals(text(b, "content_type")))
                    all.remove(i);
            }
        }
        JsonObject o = base(true, now ? "Bookmarked." : "Bookmark removed.");
        o.addProperty("is_bookmarked", now);
        return o;
    }

    /** A stored answer by its id, with the score it belongs to in score_id. */
    private JsonObject storedAnswer(User u, int id) {
        for (JsonObject sc : scores(u, null, 0))
            for (JsonObject a : objects(sc.getAsJsonArray("answers")))
                if (num(a, "id") == id)
                    return a;
        return null;
    }

    /**
     * The user's bookmarks of a kind, ten a page (start is the page, from 1): questions (bookmarked on a solution,
     * with the answer given; attempt_types filters by is_correct), others (questions bookmarked elsewhere), notes
     * (TXT concepts) or videos (VID and CV concepts); topics filters by the topics chosen.
     */
    private Object bookmarks(Req r) {
        User u = r.user();
        String course = r.path.get("course");
        String type = r.str("bookmark_type") == null ? "questions" : r.str("bookmark_type");
        List<Integer> topicFilter = new ArrayList<>(), attempts = new ArrayList<>();
        if (r.body.has("topics") && r.body.get("topics").isJsonArray())
            for (JsonObject t : objects(r.body.getAsJsonArray("topics")))
                topicFilter.add(num(t, "id"));
        if (r.body.has("attempt_types") && r.body.get("attempt_types").isJsonArray())
            for (JsonElement e : r.body.getAsJsonArray("attempt_types"))
                attempts.add(e.getAsInt());
        JsonArray topics = new JsonArray();
        Map<Integer, Integer> topicOf = new LinkedHashMap<>();
        for (JsonObject sub : s.where("subjects", "course", course))
            for (JsonObject t : s.where("topics", "subject", num(sub, "id"))) {
                topics.add(StubServer.pick(t, "id", "title", "graphic"));
                for (int q : ids(t, "questions"))
                    topicOf.put(q, num(t, "id"));
            }
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject b : s.where("bookmarks", "user", u.id)) {
            String ct = text(b, "content_type");
            boolean question = "QUE".equals(ct);
            boolean wanted = type.equals("questions") ? question && num(b, "user_answer") != 0
                    : type.equals("others") ? question && num(b, "user_answer") == 0
                    : type.equals("notes") ? "TXT".equals(ct) : !question && !"TXT".equals(ct);
            if (!wanted)
                continue;
            int id = num(b, "object_id");
            if (question) {
                JsonObject given = storedAnswer(u, num(b, "user_answer"));
                if (!topicFilter.isEmpty() && !topicFilter.contains(topicOf.getOrDefault(id, 0)))
                    continue;
                if (!attempts.isEmpty() && (given == null || !attempts.contains(num(given, "is_correct"))))
                    continue;
                found.add(question(id, u, true));
                if (given != null)
                    answers.add(given);
            } else {
                JsonObject c = s.need("concepts", "id", id);
                if (course.equals(text(c, "course")) && (topicFilter.isEmpty() || topicFilter.contains(num(c, "topic"))))
                    found.add(Content.conceptVO(s, u, c));
            }
        }
        int page = Math.max(1, r.queryInt("start"));
        JsonArray shown = new JsonArray();
        found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10)).forEach(shown::add);
        JsonObject o = base(true, "");
        o.addProperty("total_pages", (found.size() + 9) / 10);
        o.addProperty("start_number", page);
        boolean concepts = type.equals("notes") || type.equals("videos");
        o.add("questions", concepts ? new JsonArray() : shown);
        o.add("concepts", concepts ? shown : new JsonArray());
        JsonArray given = new JsonArray();
        for (JsonObject a : answers) {
            JsonObject x = a.deepCopy();
            x.addProperty("is_bookmarked", true);
            given.add(x);
        }
        o.add("user_answers", given);
        o.add("topics", topics);
        o.addProperty("bookmark_type", type);
        return o;
    }
}
