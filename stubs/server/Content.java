// Stand-in server area: course homes, practice lists, exams, formulas, percentiles, concepts, notes, videos, playlists, video playback and files, links, the blog's WordPress API.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.StubServer.HttpError;
import server.StubServer.Raw;
import server.StubServer.Req;
import server.StubServer.User;

import static server.StubServer.base;
import static server.StubServer.dbl;
import static server.StubServer.flag;
import static server.StubServer.num;
import static server.StubServer.objects;
import static server.StubServer.pick;
import static server.StubServer.text;

/** Content routes of StubServer: lists from data.json with the user's progress, access and bookmarks worked in. */
class Content {
    private final StubServer s;
    private final Scoring scoring;

    Content(StubServer s) {
        this.s = s;
        this.scoring = s.scoring;
        s.routes.put("POST home", this::home);
        s.routes.put("GET home/mba", this::mbaHome);
        s.routes.put("GET testimonials/{course}", r -> {
            JsonObject o = base(true, "");
            JsonArray list = new JsonArray();
            for (JsonObject t : s.where("testimonials", "course", r.path.get("course")))
                if (flag(t, "is_published"))
                    list.add(t);
            o.add("testimonials", list);
            return o;
        });
        s.routes.put("GET exams", this::exams);
        s.routes.put("GET exam/{slug}", r -> {
            JsonObject o = base(true, "");
            o.add("exam", s.need("exams", "slug", r.path.get("slug")));
            return o;
        });
        s.routes.put("GET formulas/{topic}", r -> {
            JsonObject o = base(true, "");
            JsonArray list = new JsonArray();
            s.where("formulas", "topic", r.pathInt("topic")).forEach(list::add);
            o.add("formulas", list);
            return o;
        });
        s.routes.put("GET formulas/topics/{course}", this::formulaTopics);
        s.routes.put("POST percentile", this::percentile);
        s.routes.put("GET practice/{slug}", this::subjects);
        s.routes.put("GET practice/{course}/{subject}", this::topics);
        s.routes.put("GET testseries/{slug}", this::testSeries);
        s.routes.put("GET concepts/{slug}", this::crashCourse);
        s.routes.put("GET notes/{slug}", r -> topicCounts(r, false));
        s.routes.put("GET videos/{slug}", r -> topicCounts(r, true));
        s.routes.put("GET course/{course}/topic/{id}/notes", r -> topicConcepts(r, false));
        s.routes.put("GET course/{course}/topic/{id}/videos", r -> topicConcepts(r, true));
        s.routes.put("GET course/{course}/concept/{id}", r -> concept(r, "concept"));
        s.routes.put("GET concept/{id}/download", this::download);
        s.routes.put("GET playlist/cv/{id}", r -> concept(r, "playlist_cv"));
        s.routes.put("GET freevideos/{slug}", this::freeVideos);
        s.routes.put("GET freevideo/{id}", this::freeVideo);
        s.routes.put("GET videosubjects/{slug}", this::videoSubjects);
        s.routes.put("GET videotopics/{course}/{subject}", this::videoTopics);
        s.routes.put("POST video/request", this::requestVideo);
        s.routes.put("POST video/playback", this::playback);
        s.routes.put("GET media/{file}", this::media);
        s.routes.put("GET images/{file}", this::image);
        s.routes.put("GET playlists/{course}/{topic}", this::playlists);
        s.routes.put("GET course/{course}/playlist/{id}", this::playlist);
        s.routes.put("POST playlist/seen", this::seen);
        s.routes.put("GET course/{course}/playlist/question/{id}", r -> {
            User u = r.user();
            JsonObject o = base(true, "");
            o.add("question", scoring.question(r.pathInt("id"), u, true));
            o.add("doubts", o.getAsJsonObject("question").get("doubts"));
            o.addProperty("can_ask_doubts", true);
            return o;
        });
        s.routes.put("GET playlist/exampleset/{id}", r -> {
            JsonObject es = s.need("example_sets", "id", r.pathInt("id"));
            JsonObject o = base(true, "");
            o.add("content", es.get("content"));
            o.add("questions", scoring.questions(Scoring.ids(es, "questions"), r.user(), true));
            o.addProperty("can_ask_doubts", true);
            return o;
        });
        s.routes.put("POST playlist/topic", this::playlistTopic);
        s.routes.put("POST routing", this::routing);
        // WordPress pages its category list, 10 per page by default, and reads per_page, page and
        // other query parameters. This stub ignores the query and always returns every category in
        // a single list.
        s.routes.put("GET blog/wp-json/wp/v2/categories", r -> { // by name, WordPress's default order (its collation ignores case)
            List<JsonObject> all = objects(s.arr("blog_categories"));
            all.sort((a, b) -> text(a, "name").compareToIgnoreCase(text(b, "name")));
            return all;
        });
        s.routes.put("GET blog/wp-json/wp/v2/posts", this::posts);
        s.routes.put("GET blog/wp-json/wp/v2/posts/{id}", r -> post(s.need("blog_posts", "id", r.pathInt("id"))));
    }

    // --- homes ---

    /** Counts of what the user has taken among the mocks, past papers and daily tests the home's slugs name. */
    private int[] taken(User u, String kind, List<JsonObject> series) {
        int all = 0, done = 0;
        for (JsonObject ser : series)
            for (JsonObject t : s.where(kind.equals("mock") ? "mocks" : "tests", "series", num(ser, "id"))) {
                all++;
                done += scoring.evaluated(u, kind, num(t, "id")) != null ? 1 : 0;
            }
        return new int[]{done, all};
    }

    /** A course home's tile details (HomeScreenRequestVO: the course and its past papers', mocks' and daily tests' slugs). */
    private Object home(Req r) {
        User u = r.user();
        String course = r.required("course_slug");
        JsonObject o = base(true, "");
        int[] mocks = taken(u, "mock", s.where("mock_series", "group", r.str("mocks_slug")));
        int[] past = taken(u, "mock", s.where("mock_series", "group", r.str("past_papers_slug")));
        int[] daily = taken(u, "test", s.where("test_series", "slug", r.str("daily_tests_slug")));
        int topics = 0, answered = 0;
        for (JsonObject sub : s.where("subjects", "course", course))
            for (JsonObject t : s.where("topics", "subject", num(sub, "id"))) {
                topics++;
                answered += scoring.answered(u, t);
            }
        int videos = 0, notes = 0;
        for (JsonObject c : s.where("concepts", "course", course)) {
            videos += flag(c, "is_video") ? 1 : 0;
            notes += flag(c, "is_video") ? 0 : 1;
        }
        o.addProperty("cat_quotient_detail", daily[0] + " of " + daily[1] + " daily tests taken");
        o.addProperty("past_cat_detail", past[0] + " of " + past[1] + " past papers taken");
        o.addProperty("mock_cat_detail", mocks[0] + " of " + mocks[1] + " mocks taken");
        o.addProperty("video_cat_detail", videos + " videos");
        o.addProperty("practice_cat_detail", answered + " questions practised in " + topics + " topics");
        o.addProperty("notes_cat_detail", notes + " notes");
        o.addProperty("puzzles_detail", s.arr("puzzles").size() + " puzzles");
        return o;
    }

    private Object mbaHome(Req r) {
        User u = r.user();
        String course = "cat";
        JsonObject o = base(true, "");
        JsonObject batch = s.find("batches", "course", course);
        o.add("playlists", batch == null ? new JsonArray() : s.social.tasks(u, batch, null));
        o.addProperty("course_id", num(s.need("courses", "slug", course), "id"));
        o.addProperty("batch_course", course);
        o.addProperty("can_access_playlists", batch != null && (flag(batch, "is_free") || s.paid(u, course)));
        Commerce.paymentFields(s, o, course);
        JsonArray daily = new JsonArray();
        int taken = 0;
        for (JsonObject ser : s.where("test_series", "course", course))
            for (JsonObject t : s.where("tests", "series", num(ser, "id"))) {
                JsonObject d = new JsonObject();
                d.add("test", scoring.testVO(t));
                d.addProperty("can_access", flag(t, "is_free") || s.paid(u, course));
                JsonObject mine = scoring.evaluated(u, "test", num(t, "id"));
                if (mine != null) {
                    taken++;
                    d.addProperty("score", String.valueOf(dbl(mine, "score")));
                }
                daily.add(d);
            }
        o.add("tests", daily);
        o.addProperty("streak_days", String.valueOf(taken));
        JsonArray topics = new JsonArray();
        for (JsonObject sub : s.where("subjects", "course", course))
            for (JsonObject t : s.where("topics", "subject", num(sub, "id")))
                topics.add(topicVO(u, t));
        o.add("topics", topics);
        JsonArray testimonials = new JsonArray();
        s.where("testimonials", "course", course).forEach(testimonials::add);
        o.add("testimonials", testimonials);
        JsonArray banners = new JsonArray();
        for (JsonObject b : s.where("banners", "course", course)) {
            JsonObject x = pick(b, "id", "banner_image", "banner_url");
            absolute(s, x, "banner_image");
            banners.add(x);
        }
        o.add("banners", banners);
        JsonArray crash = new JsonArray();
        s.where("crash_courses", "course", course).forEach(c -> crash.add(pick(c, "name", "exam_slug")));
        o.add("crash_courses", crash);
        return o;
    }

    private JsonObject topicVO(User u, JsonObject t) {
        JsonObject o = pick(t, "id", "title", "graphic");
        int total = Scoring.ids(t, "questions").size();
        o.addProperty("tests_taken", scoring.scores(u, "topic", num(t, "id")).size());
        o.addProperty("total_questions", total);
        o.addProperty("questions_answered", scoring.answered(u, t));
        o.addProperty("proficiency", total == 0 ? 0 : Math.round(100f * scoring.answeredRight(u, t).stream().distinct().count() / total));
        return o;
    }

    private Object exams(Req r) {
        JsonObject o = base(true, "");
        String[][] groups = {{"cat", "mba_exams"}, {"ssc", "ssc_exams"}, {"railways", "rrb_exams"}, {"banking", "banking_exams"}};
        for (String[] g : groups) {
            JsonArray list = new JsonArray();
            s.where("exams", "course", g[0]).forEach(list::add);
            o.add(g[1], list);
        }
        return o;
    }

    private Object formulaTopics(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject sub : s.where("subjects", "course", r.path.get("course")))
            for (JsonObject t : s.where("topics", "subject", num(sub, "id")))
                if (!s.where("formulas", "topic", num(t, "id")).isEmpty())
                    list.add(pick(t, "id", "title", "graphic"));
        JsonObject o = base(true, "");
        o.add("topics", list);
        return o;
    }

    /**
     * The percentile each college asks of this profile: its base, less 0.1 for each mark above 60 (10th, 12th,
     * graduation's grade out of 10 as a percentage), less 1 for two years of work, less 1 for a woman, less 10 for a reserved category.
     */
    private Object percentile(Req r) {
        double[] marks = new double[3];
        String[] fields = {"score10", "score12", "scoreug"};
        for (int i = 0; i < 3; i++) {
            try {
                marks[i] = Double.parseDouble(r.required(fields[i]));
            } catch (NumberFormatException e) {
                return base(false, "Enter marks as numbers.");
            }
            // graduation is a grade out of 10, as the app's form asks; it counts as a percentage
            double most = i == 2 ? 10 : 100;
            if (marks[i] < 0 || marks[i] > most)
                return base(false, "Marks are between 0 and " + (int) most + ".");
            marks[i] *= 100 / most;
        }
        double workex;
        try {
            workex = Double.parseDouble(r.str("workex") == null || r.str("workex").isEmpty() ? "0" : r.str("workex"));
        } catch (NumberFormatException e) {
            return base(false, "Enter the work experience in months.");
        }
        double less = 0;
        for (double m : marks)
            less += Math.max(0, m - 60) * 0.1;
        less += workex >= 24 ? 1 : 0;
        less += "female".equalsIgnoreCase(r.str("gender")) ? 1 : 0;
        String category = r.str("category");
        less += category != null && !category.equalsIgnoreCase("general") && !category.isEmpty() ? 10 : 0;
        JsonArray list = new JsonArray();
        for (JsonObject c : objects(s.arr("colleges"))) {
            JsonObject x = new JsonObject();
            x.add("college", c.get("college"));
            x.addProperty("req_percentile", String.format("%.2f", Math.max(50, Math.min(99.99, dbl(c, "base") - less))));
            list.add(x);
        }
        JsonObject o = base(true, "");
        o.add("percentiles", list);
        return o;
    }

    // --- practice ---

    private Object subjects(Req r) {
        User u = r.user();
        String course = r.path.get("slug");
        JsonArray list = new JsonArray();
        for (JsonObject sub : s.where("subjects", "course", course)) {
            JsonObject o = pick(sub, "id", "slug", "title", "graphic");
            int taken = 0, total = 0, answered = 0, right = 0;
            for (JsonObject t : s.where("topics", "subject", num(sub, "id"))) {
                taken += scoring.scores(u, "topic", num(t, "id")).size();
                total += Scoring.ids(t, "questions").size();
                answered += scoring.answered(u, t);
                right += scoring.answeredRight(u, t).stream().distinct().count();
            }
            o.addProperty("tests_taken", taken);
            o.addProperty("total_questions", total);
            o.addProperty("questions_answered", answered);
            o.addProperty("proficiency", total == 0 ? 0 : Math.round(100f * right / total));
            o.addProperty("courseSlug", course);
            list.add(o);
        }
        JsonObject o = base(true, "");
        o.add("subjects", list);
        return o;
    }

    private Object topics(Req r) {
        User u = r.user();
        JsonObject sub = null;
        for (JsonObject x : s.where("subjects", "course", r.path.get("course")))
            if (r.path.get("subject").equals(text(x, "slug")))
                sub = x;
        if (sub == null)
            throw new HttpError(404, "No such subject.");
        JsonArray list = new JsonArray();
        for (JsonObject t : s.where("topics", "subject", num(sub, "id")))
            list.add(topicVO(u, t));
        JsonObject o = base(true, "");
        o.add("topics", list);
        return o;
    }

    /** The practice test series of an exam (the app asks with a batch's exam slug). */
    private Object testSeries(Req r) {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (JsonObject ser : s.where("test_series", "exam", r.path.get("slug"))) {
            JsonObject o = pick(ser, "id", "slug", "title");
            List<JsonObject> all = s.where("tests", "series", num(ser, "id"));
            o.addProperty("total_tests", all.size());
            o.addProperty("tests_taken", (int) all.stream().filter(t -> scoring.evaluated(u, "test", num(t, "id")) != null).count());
            list.add(o);
        }
        JsonObject o = base(true, "");
        o.add("testSerieses", list);
        return o;
    }

    // --- concepts, notes, videos ---

    /** A concept as the app reads it: its test score, access, bookmark and its video's address (the server's own media, or YouTube's watch page). */
    static JsonObject conceptVO(StubServer s, User u, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("test_questions");
        absolute(s, o, "thumbnail_url");
        boolean access = flag(c, "is_free") || s.paid(u, text(c, "course"));
        o.addProperty("can_access", access);
        o.add("score", s.scoring.scoreVO(s.scoring.lastScore(u, "concept", num(c, "id"))));
        o.addProperty("is_bookmarked", s.scoring.bookmarked(u, "CV", num(c, "id")));
        String code = text(c, "ralronia_code");
        if (!access) {
            o.remove("ralronia_code");
            o.remove("youtube_code");
        } else if (code != null && flag(c, "is_video")) {
            o.addProperty("video_url", s.selfUrl + "media/" + code + ".wav");
        } else if (text(c, "youtube_code") != null && flag(c, "is_video")) {
            o.addProperty("video_url", "https://www.youtube.com/watch?v=" + text(c, "youtube_code"));
        }
        o.addProperty("test_type", c.has("test_questions") ? 1 : 0);
        o.add("pub_date", c.get("updt_date"));
        o.add("course_slug", c.get("course")); // the notes a list opens are asked for in their course
        return o;
    }

    private Object concept(Req r, String field) {
        User u = r.user();
        JsonObject c = s.need("concepts", "id", r.pathInt("id"));
        JsonObject o = base(true, "");
        o.add(field, conceptVO(s, u, c));
        JsonArray doubts = new JsonArray();
        for (String type : new String[]{"CV", "VID", "TXT"})
            doubts.addAll(s.social.doubtsOn(u, type, num(c, "id")));
        o.add("doubts", doubts);
        o.addProperty("can_ask_doubts", flag(c, "is_free") || s.paid(u, text(c, "course")));
        return o;
    }

    /** The download address of a concept's video, for a user who may open it. */
    private Object download(Req r) {
        User u = r.user();
        JsonObject c = s.need("concepts", "id", r.pathInt("id"));
        s.checkAccess(u, c, text(c, "course"));
        if (text(c, "ralronia_code") == null)
            return base(false, "This concept has no video.");
        JsonObject o = (JsonObject) concept(r, "concept");
        o.getAsJsonObject("concept").addProperty("download_url", baseUrl(r) + "media/" + text(c, "ralronia_code") + ".wav");
        return o;
    }

    private Object crashCourse(Req r) {
        User u = r.user();
        JsonObject cc = s.need("crash_courses", "exam_slug", r.path.get("slug"));
        JsonArray list = new JsonArray();
        for (int id : Scoring.ids(cc, "concepts"))
            list.add(conceptVO(s, u, s.need("concepts", "id", id)));
        JsonObject o = base(true, "");
        o.add("concepts", list);
        return o;
    }

    /** The video topics of a course, each with how many notes (or videos) it holds and how many the user has seen. */
    private Object topicCounts(Req r, boolean videos) {
        User u = r.user();
        String course = r.path.get("slug");
        JsonArray list = new JsonArray();
        for (JsonObject sub : s.where("video_subjects", "course", course))
            for (JsonObject t : s.where("video_topics", "subject", text(sub, "slug"))) {
                int number = 0, completed = 0;
                for (JsonObject c : s.where("concepts", "topic", num(t, "id")))
                    if (flag(c, "is_video") == videos) {
                        number++;
                        completed += seenBy(u, videos ? "VID" : "TXT", num(c, "id")) ? 1 : 0;
                    }
                JsonObject x = new JsonObject();
                x.add("title", t.get("title"));
                x.add("topic_id", t.get("id"));
                x.add("topic_graph", t.get("graphics_link"));
                x.addProperty("number", number);
                x.addProperty("completed", completed);
                list.add(x);
            }
        JsonObject o = base(true, "");
        o.add("concepts", list);
        return o;
    }

    private Object topicConcepts(Req r, boolean videos) {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (JsonObject c : s.where("concepts", "topic", r.pathInt("id")))
            if (flag(c, "is_video") == videos)
                list.add(conceptVO(s, u, c));
        JsonObject o = base(true, "");
        o.add("concepts", list);
        return o;
    }

    private Object freeVideos(Req r) {
        String course = r.path.get("slug");
        List<JsonObject> all = s.where("free_videos", "course", course);
        if ("true".equals(r.query.get("is_demo")))
            all.removeIf(v -> !flag(v, "is_demo"));
        int start = r.queryInt("start");
        JsonArray list = new JsonArray();
        for (JsonObject v : all.subList(Math.min(start, all.size()), Math.min(start + 10, all.size())))
            list.add(v);
        JsonObject o = base(true, "");
        o.add("videos", list);
        o.addProperty("total_videos", all.size());
        return o;
    }

    /** One free video, counted as viewed, with the other videos of its course as related ones. */
    private Object freeVideo(Req r) {
        JsonObject v = s.need("free_videos", "id", r.pathInt("id"));
        v.addProperty("views", num(v, "views") + 1);
        JsonObject x = v.deepCopy();
        JsonArray related = new JsonArray();
        for (JsonObject other : s.where("free_videos", "course", text(v, "course")))
            if (num(other, "id") != num(v, "id"))
                related.add(other);
        x.add("related_videos", related);
        JsonObject o = base(true, "");
        JsonArray list = new JsonArray();
        list.add(x);
        o.add("videos", list);
        o.addProperty("total_videos", 1);
        return o;
    }

    private Object videoSubjects(Req r) {
        User u = r.user();
        String course = r.path.get("slug");
        JsonArray list = new JsonArray();
        for (JsonObject sub : s.where("video_subjects", "course", course)) {
            JsonObject x = pick(sub, "title", "subject_graph", "slug");
            List<JsonObject> topics = s.where("video_topics", "subject", text(sub, "slug"));
            int playlists = 0;
            for (JsonObject t : topics)
                playlists += s.where("playlists", "topic", text(t, "slug")).size();
            x.addProperty("topic_count", topics.size());
            x.addProperty("playlist_count", playlists);
            list.add(x);
        }
        JsonObject stats = new JsonObject();
        int[] c = new int[8];
        for (JsonObject p : s.where("playlists", "course", course))
            for (JsonObject it : objects(p.getAsJsonArray("items"))) {
                String type = text(it, "type");
                int k = "VID".equals(type) || "CV".equals(type) ? 0 : "QUE".equals(type) ? 2 : "CT".equals(type) ? 4 : "ES".equals(type) ? 6 : -1;
                if (k >= 0) {
                    c[k]++;
                    c[k + 1] += seenBy(u, type, num(it, "id")) ? 1 : 0;
                }
            }
        String[] names = {"vid_total", "vid_complete", "qvid_total", "qvid_complete", "tc_total", "tc_completed", "es_total", "es_completed"};
        for (int i = 0; i < 8; i++)
            stats.addProperty(names[i], c[i]);
        JsonObject free = new JsonObject();
        free.addProperty("title", "Free videos");
        free.addProperty("slug", course);
        free.addProperty("topic_count", 1);
        free.addProperty("playlist_count", s.where("free_videos", "course", course).size());
        JsonObject o = base(true, "");
        o.add("subjects", list);
        o.add("video_stats", stats);
        o.add("free_videos", free);
        return o;
    }

    private Object videoTopics(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : s.where("video_topics", "subject", r.path.get("subject"))) {
            JsonObject x = pick(t, "id", "title", "slug", "graphics_link");
            x.addProperty("playlist_count", s.where("playlists", "topic", text(t, "slug")).size());
            list.add(x);
        }
        JsonObject o = base(true, "");
        o.add("topics", list);
        return o;
    }

    private Object requestVideo(Req r) {
        User u = r.user();
        int q = r.num("question_id");
        s.need("questions", "id", q);
        for (JsonObject v : s.where("video_requests", "question_id", q))
            if (num(v, "user") == u.id)
                return base(false, "You already asked for this video.");
        JsonObject v = pick(r.body, "question_id", "source");
        v.addProperty("user", u.id);
        s.arr("video_requests").add(v);
        return base(true, "We will let you know when the video solution is up.");
    }

    // --- video playback and files ---

    static String baseUrl(Req r) {
        return "http://" + r.headers.getOrDefault("host", "127.0.0.1") + "/";
    }


    /** Whether a video code is one the server holds (a concept's or a question's). */
    private boolean knownCode(String code) {
        return s.find("concepts", "ralronia_code", code) != null || s.find("questions", "ralronia_code", code) != null;
    }

    /** The video SDK's playback details: an otp good for an hour and, as playbackInfo, the media address the stand-in plays (its DASH manifest, for preloading, is media/CODE.mpd). */
    private Object playback(Req r) {
        r.user();
        String code = r.required("ralronia_code");
        if (!knownCode(code))
            throw new HttpError(404, "No video " + code + ".");
        JsonObject o = base(true, "");
        o.addProperty("vdo_cipher_otp", s.newToken());
        o.addProperty("vdo_playback_info", baseUrl(r) + "media/" + code + ".wav");
        o.addProperty("expire_date", StubServer.iso(System.currentTimeMillis() + 3600_000L));
        return o;
    }

    /**
     * The media served for a video code: a WAV of a few seconds of a tone whose pitch comes from the code, so the
     * player stand-in can play it and a download can be checked byte for byte.
     */
    static byte[] mediaBytes(String code) {
        int rate = 8000, samples = rate * 4;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        double pitch = 300 + Math.floorMod(code.hashCode(), 500);
        for (int i = 0; i < samples; i++)
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * pitch * i / rate)));
        return b.array();
    }

    /**
     * code.wav: the media, in whole or the Range asked for; code.mpd: a DASH manifest over it with two video
     * tracks (1 and 2 Mbps) and an audio track, all of them that file as one segment (no real video to split).
     */
    private Object media(Req r) {
        String file = r.path.get("file");
        int dot = file.lastIndexOf('.');
        String code = dot < 0 ? file : file.substring(0, dot);
        if (!knownCode(code) || !(file.endsWith(".mpd") || file.endsWith(".wav")))
            throw new HttpError(404, "No media " + file + ".");
        if (file.endsWith(".mpd")) {
            String mpd = "<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
                    + " mediaPresentationDuration=\"PT4S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n"
                    + " <Period>\n  <AdaptationSet mimeType=\"video/mp4\" contentType=\"video\">\n"
                    + "   <Representation id=\"v360\" codecs=\"avc1.42c01e\" width=\"640\" height=\"360\" bandwidth=\"1024000\"><SegmentList timescale=\"1\" duration=\"4\"><SegmentURL media=\"" + code + ".wav\"/></SegmentList></Representation>\n"
                    + "   <Representation id=\"v720\" codecs=\"avc1.4d401f\" width=\"1280\" height=\"720\" bandwidth=\"2048000\"><SegmentList timescale=\"1\" duration=\"4\"><SegmentURL media=\"" + code + ".wav\"/></SegmentList></Representation>\n"
                    + "  </AdaptationSet>\n  <AdaptationSet mimeType=\"audio/wav\" contentType=\"audio\" lang=\"en\">\n"
                    + "   <Representation id=\"a1\" codecs=\"pcm\" audioSamplingRate=\"8000\" bandwidth=\"64000\"><SegmentList timescale=\"1\" duration=\"4\"><SegmentURL media=\"" + code + ".wav\"/></SegmentList></Representation>\n"
                    + "  </AdaptationSet>\n </Period>\n</MPD>\n";
            return new Raw(200, "application/dash+xml", mpd.getBytes(StandardCharsets.UTF_8));
        }
        byte[] all = mediaBytes(code);
        String range = r.headers.get("range");
        Raw raw;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            int start = se[0].trim().isEmpty() ? 0 : Integer.parseInt(se[0].trim());
            int end = se.length < 2 || se[1].trim().isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(se[1].trim()));
            if (start >= all.length || start > end) {
                raw = new Raw(416, "audio/wav", new byte[0]);
                raw.headers.put("Content-Range", "bytes */" + all.length);
                return raw;
            }
            raw = new Raw(206, "audio/wav", java.util.Arrays.copyOfRange(all, start, end + 1));
            raw.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
        } else {
            raw = new Raw(200, "audio/wav", all);
        }
        raw.headers.put("Accept-Ranges", "bytes");
        return raw;
    }

    /** NAME.png: a plain picture of one colour (from the name) for thumbnails, banners and video images. */
    private Object image(Req r) {
        String file = r.path.get("file");
        if (!file.endsWith(".png"))
            throw new HttpError(404, "No image " + file + ".");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (file.hashCode() & 0x7f7f7f);
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw(200, "image/png", out.toByteArray());
    }

    /** An address of data.json relative to the server (images/…) made absolute; others as they are. */
    static void absolute(StubServer s, JsonObject o, String field) {
        String url = text(o, field);
        if (url != null && !url.isEmpty() && !url.contains("://"))
            o.addProperty(field, s.selfUrl + url);
    }

    // --- playlists ---

    boolean seenBy(User u, String type, int id) {
        for (JsonObject x : s.where("seen", "user", u.id))
            if (type.equals(text(x, "content_type")) && num(x, "content_id") == id)
                return true;
        return false;
    }

    /** A topic's playlists, each a group of its items (the app opens a playlist at the item tapped). */
    private Object playlists(Req r) {
        User u = r.user();
        String course = r.path.get("course");
        boolean onlyFree = "true".equals(r.query.get("is_only_free"));
        JsonArray list = new JsonArray();
        for (JsonObject p : s.where("playlists", "topic", r.path.get("topic"))) {
            if (onlyFree && !flag(p, "is_free"))
                continue;
            JsonArray items = elements(u, p);
            int finished = 0;
            for (JsonObject e : objects(items))
                finished += flag(e, "is_complete") ? 1 : 0;
            JsonObject x = new JsonObject();
            x.add("id", p.get("id"));
            x.add("name", p.get("name"));
            x.add("title", p.get("name"));
            x.addProperty("finished_item", finished);
            x.addProperty("total_items", items.size());
            x.add("items", items);
            list.add(x);
        }
        JsonObject o = base(true, "");
        o.add("playlists", list);
        JsonObject c = s.find("courses", "slug", course);
        o.addProperty("course_id", c == null ? 0 : num(c, "id"));
        return o;
    }

    /** A playlist's items as the app's PlayListElement, with the user's seen marks. */
    private JsonArray elements(User u, JsonObject p) {
        JsonArray list = new JsonArray();
        int pos = 0;
        for (JsonObject it : objects(p.getAsJsonArray("items"))) {
            JsonObject e = new JsonObject();
            e.add("name", it.get("name"));
            e.add("id", it.get("id"));
            e.add("course_type", it.get("type"));
            e.addProperty("topic_qus", num(it, "topic_qus"));
            e.addProperty("is_complete", seenBy(u, text(it, "type"), num(it, "id")));
            e.addProperty("playlist_id", num(p, "id"));
            e.addProperty("pos", pos++);
            e.add("subject_type", p.get("topic"));
            list.add(e);
        }
        return list;
    }

    private Object playlist(Req r) {
        User u = r.user();
        JsonObject p = s.need("playlists", "id", r.pathInt("id"));
        s.checkAccess(u, p, text(p, "course"));
        JsonArray list = elements(u, p);
        int done = 0;
        for (JsonObject e : objects(list))
            done += flag(e, "is_complete") ? 1 : 0;
        JsonObject o = base(true, "");
        o.add("playlist", list);
        o.addProperty("completed_count", done);
        o.addProperty("playlist_name", text(p, "name"));
        return o;
    }

    /** Marks a playlist item (or a batch task) seen or unseen for the user. */
    private Object seen(Req r) {
        User u = r.user();
        String type = r.required("content_type");
        int id = r.num("content_id");
        JsonArray all = s.arr("seen");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject x = all.get(i).getAsJsonObject();
            if (num(x, "user") == u.id && type.equals(text(x, "content_type")) && num(x, "content_id") == id)
                all.remove(i);
        }
        if (!"unseen".equals(r.str("method"))) {
            JsonObject x = pick(r.body, "playlist_id", "content_type", "content_id", "course_id");
            x.addProperty("user", u.id);
            all.add(x);
        }
        return base(true, "unseen".equals(r.str("method")) ? "Marked unseen." : "Marked seen.");
    }

    private Object playlistTopic(Req r) {
        User u = r.user();
        JsonObject t = s.need("topics", "id", r.num("topic_id"));
        int answered = scoring.answered(u, t);
        int needed = r.num("topic_qus") > 0 ? r.num("topic_qus") : Scoring.ids(t, "questions").size();
        int total = Scoring.ids(t, "questions").size();
        long right = scoring.answeredRight(u, t).stream().distinct().count();
        JsonObject o = base(true, "");
        o.addProperty("questions_answered", answered);
        o.addProperty("topic_completed", answered >= needed);
        o.add("title", t.get("title"));
        long p = total == 0 ? 0 : 100 * right / total;
        o.addProperty("proficiency_name", p >= 75 ? "Expert" : p >= 40 ? "Intermediate" : "Beginner");
        return o;
    }

    // --- links ---

    /** The entry of a list whose slug, or else id, is the key; null without one. */
    private JsonObject byKey(String list, String key) {
        JsonObject o = s.find(list, "slug", key);
        return o != null || !key.matches("\\d+") ? o : s.find(list, "id", Integer.parseInt(key));
    }

    /**
     * Resolves a site link of the type RoutingActivity names (DailyTest, Mock, Playlist, BatchFeed, Practice,
     * QuestionView, Doubt) by its last path segments: the slug or id of a test, mock, topic, question, doubt or
     * feed post; a playlist's slug or id, followed by the position in it.
     */
    private Object routing(Req r) {
        User u = r.user();
        String type = r.str("type") == null ? "" : r.str("type");
        String path = r.required("url").replaceFirst("^[a-z]+://[^/]+", "").replaceFirst("[?#].*$", "").replaceAll("^/+|/+$", "");
        String[] p = path.split("/");
        String last = p[p.length - 1];
        JsonObject o = base(true, "");
        o.addProperty("type", type);
        JsonObject found = null;
        switch (type) {
            case "DailyTest":
                found = byKey("tests", last);
                if (found != null)
                    o.add("course_slug", found.get("course"));
                break;
            case "Mock":
                found = byKey("mocks", last);
                if (found != null) {
                    JsonObject ser = s.need("mock_series", "id", num(found, "series"));
                    o.add("mock_series_slug", ser.get("slug"));
                    o.addProperty("mock_series_type", num(ser, "type"));
                    o.addProperty("is_previous", flag(ser, "is_previous"));
                    o.add("course_slug", ser.get("course"));
                    JsonObject list = (JsonObject) s.routes.get("GET mocks/{slug}").handle(withPath(r, "slug", text(ser, "slug")));
                    for (JsonObject d : objects(list.getAsJsonArray("mocks")))
                        if (num(d, "id") == num(found, "id"))
                            o.add("mock_details", d);
                }
                break;
            case "Playlist":
                for (int i = p.length - 1; i >= 0 && found == null; i--) {
                    found = s.find("playlists", "slug", p[i]);
                    if (found != null) {
                        o.addProperty("position", i + 1 < p.length && p[i + 1].matches("\\d+") ? Integer.parseInt(p[i + 1]) : 0);
                        JsonObject c = s.find("courses", "slug", text(found, "course"));
                        o.addProperty("course_id", c == null ? 0 : num(c, "id"));
                        o.add("course_slug", found.get("course"));
                    }
                }
                break;
            case "BatchFeed":
                found = byKey("batch_feed", last);
                break;
            case "Practice":
                found = byKey("topics", last);
                if (found != null) {
                    o.add("course", found.get("graphic"));
                    o.add("course_slug", s.need("subjects", "id", num(found, "subject")).get("course"));
                    o.add("mock_series_slug", found.get("title"));
                }
                break;
            case "QuestionView":
                found = byKey("questions", last);
                if (found != null)
                    o.add("question", scoring.question(num(found, "id"), u, true));
                break;
            case "Doubt":
                found = byKey("doubts", last);
                if (found != null) {
                    o.add("course_id", found.get("object_pk"));
                    o.add("course_slug", found.get("content_type"));
                }
                break;
            default:
        }
        if (found == null)
            return base(false, "This link is not in the app.");
        o.add("id", found.get("id"));
        return o;
    }

    private static Req withPath(Req r, String key, String value) {
        r.path.put(key, value);
        return r;
    }

    // --- the blog's WordPress API ---

    /** posts?categories=ID&per_page=N&page=P, or posts?slug=SLUG; newest first. */
    private Object posts(Req r) {
        List<JsonObject> all = objects(s.arr("blog_posts"));
        all.sort((a, b) -> text(b, "date").compareTo(text(a, "date")));
        String slug = r.query.get("slug");
        String category = r.query.get("categories");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : all) {
            // WordPress's slug parameter also takes a comma-separated list and returns posts
            // matching any of the slugs. Here the whole parameter must equal one post's slug, so a
            // list of slugs matches nothing.
            if (slug != null && !slug.equals(text(p, "slug")))
                continue;
            // WordPress's categories parameter takes a comma-separated list of IDs and returns
            // posts in any of them. Here the whole parameter must equal a single category's
            // string, so "3,5" matches no post.
            if (category != null && !category.isEmpty()) {
                boolean in = false;
                for (JsonElement c : p.getAsJsonArray("categories"))
                    in |= c.getAsString().equals(category);
                if (!in)
                    continue;
            }
            found.add(p);
        }
        // WordPress rejects a per_page below 1 or above 100 with a 400 error. This stub accepts
        // any positive size and quietly uses 10 for a value that is not positive.
        int perPage = r.queryInt("per_page") > 0 ? r.queryInt("per_page") : 10;
        int page = Math.max(1, r.queryInt("page"));
        if ((page - 1) * perPage >= found.size() && page > 1)
            throw new HttpError(400, "The page number is beyond the number of pages.");
        JsonArray list = new JsonArray();
        found.subList((page - 1) * perPage, Math.min(found.size(), page * perPage)).forEach(p -> list.add(post(p)));
        // WordPress sends the post list with X-WP-Total and X-WP-TotalPages headers giving the
        // counts. This stub returns only the array, with neither header.
        return list;
    }

    /** A post as WordPress answers it, its featured picture (better_featured_image's source_url) at the server's address. */
    private JsonObject post(JsonObject p) {
        JsonObject o = p.deepCopy();
        if (o.get("better_featured_image") instanceof JsonObject)
            absolute(s, o.getAsJsonObject("better_featured_image"), "source_url");
        return o;
    }
}
