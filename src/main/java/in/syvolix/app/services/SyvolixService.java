/*
 * Builds and caches the HTTP clients the app talks to its server with. getRetro and getAPI create
 * on first use a Retrofit for the current base URL, get_wpAPI builds a second one for the blog
 * path under that base, and setBaseUrl drops all three caches so the next getter rebuilds them.
 * Every client adds the static authToken as an Authorization header, read at request time, so
 * setAuthToken, fed with the value getAuthString builds, takes effect on clients already built.
 * The getters and setBaseUrl are synchronized; the token setter and isTokenSet are not.
 */
package in.syvolix.app.services;

import java.util.List;

import android.os.Handler;
import android.os.Looper;

import in.syvolix.app.requests.ApplyCouponRequestVO;
import in.syvolix.app.requests.AskDoubtRequestVO;
import in.syvolix.app.requests.BatchFeedRequestVO;
import in.syvolix.app.requests.BookmarksRequestVO;
import in.syvolix.app.requests.CaptureEasebuzzPaymentRequestVO;
import in.syvolix.app.requests.CapturePaymentRequestVO;
import in.syvolix.app.requests.CodeMatchRequestVO;
import in.syvolix.app.requests.FbLoginRequestVO;
import in.syvolix.app.requests.FcmUpdateRequestVO;
import in.syvolix.app.requests.ForgotPasswordRequestVO;
import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.requests.GoogleLoginRequestVO;
import in.syvolix.app.requests.HomeScreenRequestVO;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.requests.MobileNumberUpdateRequestVO;
import in.syvolix.app.requests.MockSubmitRequestVO;
import in.syvolix.app.requests.OfferRequestVO;
import in.syvolix.app.requests.PaymentHashRequestVO;
import in.syvolix.app.requests.PercentilePredictorRequestVO;
import in.syvolix.app.requests.PlayListSeenRequestVO;
import in.syvolix.app.requests.PlaylistTopicRequestVO;
import in.syvolix.app.requests.PricingCartRequestVO;
import in.syvolix.app.requests.PuzzleSubmitRequestVO;
import in.syvolix.app.requests.QuestionFeedbackRequestVO;
import in.syvolix.app.requests.RalroNiaRequestVO;
import in.syvolix.app.requests.RoutingRequestVO;
import in.syvolix.app.requests.SignUpRequestVO;
import in.syvolix.app.requests.SubmitAddaAnswerRequestVO;
import in.syvolix.app.requests.SubmitAddaQuestionRequestVO;
import in.syvolix.app.requests.SubmitContactUsRequestVO;
import in.syvolix.app.requests.SubmitOptionRequestVO;
import in.syvolix.app.requests.TestSubmitRequestVO;
import in.syvolix.app.requests.ToggleBookmarkRequestVO;
import in.syvolix.app.requests.TrackRequestVO;
import in.syvolix.app.requests.VideoRequestVO;
import in.syvolix.app.responses.*;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's backend client: one Retrofit interface for the backend (getAPI) and the same interface on the
 * blog's WordPress API (get_wpAPI). Both live under one base address, which points at this machine, where
 * the stand-in server of stubs/server listens; the system property syvolix.server or setBaseUrl changes it.
 */
public class SyvolixService {

    /**
     * Read once when the class loads; it must end in a slash for Retrofit, which the default does
     * and setBaseUrl enforces.
     */
    private static String baseUrl = System.getProperty("syvolix.server", "http://127.0.0.1:8765/");
    /**
     * The full header value, such as getAuthString returns, not the raw token; null means no
     * header is added.
     */
    private static String authToken;
    /**
     * Cached only for getAPI; get_wpAPI keeps its own client inside wpApi.
     */
    private static Retrofit retrofit;
    private static MobileAPI api;
    private static MobileAPI wpApi;

    /**
     * Each method only builds a Call; nothing is sent until it is executed or enqueued, and Gson
     * turns the JSON answer into the named type. Paths have no leading slash, so they are appended
     * to the base URL's path: getCategories on get_wpAPI resolves to blog/wp-json/wp/v2/categories
     * under the base, while a leading slash would drop that prefix. Its answer is a bare JSON
     * array, hence the List type.
     */
    public interface MobileAPI {
        // start: version check, accounts, push keys, course choice
        @POST("app/version/") Call<UpdateResponseVO> updateAppVersion(@Body GCMRequestVO body);
        @POST("auth/signup/") Call<LoginResponseVO> signup(@Body SignUpRequestVO body);
        @POST("auth/login/") Call<LoginResponseVO> login(@Body LoginRequestVO body);
        @POST("auth/forgot-password/") Call<ForgotPasswordResponseVO> forgotPassword(@Body ForgotPasswordRequestVO body);
        @POST("auth/google/") Call<LoginResponseVO> gLogin(@Body GoogleLoginRequestVO body);
        @POST("auth/facebook/") Call<LoginResponseVO> fbLogin(@Body FbLoginRequestVO body);
        /**
         * With no body parameter Retrofit still sends the POST, with an empty body.
         */
        @POST("auth/logout/") Call<BaseResponseVO> logout();
        @POST("fcm/user/") Call<BaseResponseVO> fcmkey(@Body GCMRequestVO body);
        @POST("fcm/anonymous/") Call<BaseResponseVO> anongfmkey(@Body GCMRequestVO body);
        @POST("fcm/update/") Call<BaseResponseVO> updateFireToken(@Body FcmUpdateRequestVO body);
        /**
         * Retrofit URL-encodes path values, so a slug holding a slash stays one segment instead of
         * becoming two.
         */
        @POST("course/selected/{slug}/") Call<BaseResponseVO> courseselected(@Path("slug") String courseSlug);

        // profile and verification
        @GET("profile/") Call<ProfileDetailsResponseVO> profiledetails();
        @POST("verify/phone/send/") Call<VerificationCodeResponseVO> send_verification_code();
        @POST("verify/phone/") Call<CodeMatchResponseVO> verify_code(@Body CodeMatchRequestVO body);
        @POST("verify/phone/number/") Call<MobileNumberUpdateResponseVO> update_mobile(@Body MobileNumberUpdateRequestVO body);
        @POST("verify/email/send/") Call<VerificationCodeResponseVO> emailVerify();
        @POST("verify/email/") Call<CodeMatchResponseVO> verify_email_code(@Body CodeMatchRequestVO body);
        /**
         * Uses the response type as its body, so the same class is sent and received back.
         */
        @POST("notifications/status/") Call<notificationStatusResponseVO> notificationstatus(@Body notificationStatusResponseVO body);
        @POST("tracker/") Call<BaseResponseVO> putTracker(@Body TrackRequestVO body);
        @POST("contact/") Call<BaseResponseVO> contactus(@Body SubmitContactUsRequestVO body);
        @POST("routing/") Call<RoutingResponseVO> getRouting(@Body RoutingRequestVO body);

        // course homes
        @POST("home/") Call<HomeScreenResponseVO> gethomescreen(@Body HomeScreenRequestVO body);
        @GET("home/mba/") Call<CATHomeResponseVO> getMbaHome();
        @GET("testimonials/{course}/") Call<TestimonialsResponseVO> getTestimonials(@Path("course") String courseSlug);
        @GET("exams/") Call<ExamsResponseVO> getExams();
        /**
         * The int fills the path, so topic 12 requests formulas/12/.
         */
        @GET("formulas/{topic}/") Call<FormulasResponseVO> getFromulas(@Path("topic") int topicId);
        @POST("percentile/") Call<PercentilePredictorResponseVO> getRequiredPercentile(@Body PercentilePredictorRequestVO body);

        // mocks
        @GET("mockseries/{slug}/") Call<MockSeriesHomeResponseVO> getmockseries(@Path("slug") String seriesSlug);
        @GET("mocks/{slug}/") Call<MocksResponseVO> getMocks(@Path("slug") String slug);
        /**
         * Query values are turned into strings: mockId 5, language "en" and fromPlaylist true give
         * mock/5/?language=en&playlist=true; a null language leaves that parameter out.
         */
        @GET("mock/{id}/") Call<MockResponseVO> getMock(@Path("id") int mockId, @Query("language") String language, @Query("playlist") boolean fromPlaylist);
        @POST("mock/{id}/submit/") Call<MockSubmitResponseVO> submitMock(@Path("id") int mockId, @Body MockSubmitRequestVO body);
        @GET("mock/{id}/solutions/") Call<MockSolutionsResponseVO> getMockSolutions(@Path("id") int mockId);
        @GET("mock/{id}/leaderboard/") Call<MockLeaderBoardResponseVO> getmockleaderboard(@Path("id") int mockId);

        // daily tests, topic practice, test series
        @GET("tests/{slug}/") Call<DailyTestsResponseVO> getTests(@Path("slug") String slug);
        @GET("test/{id}/") Call<TestResponseVO> getTest(@Path("id") int testId, @Query("language") String language);
        /**
         * Unlike the topic, concept and classroom submits, the test id travels inside the body
         * here, not in the path.
         */
        @POST("test/submit/") Call<TestSubmitResponseVO> submitTest(@Body TestSubmitRequestVO body);
        /**
         * Takes a score id, not a test id, yet answers with the same type as getTest.
         */
        @GET("score/{id}/solutions/") Call<TestResponseVO> getSolutions(@Path("id") int scoreId);
        @GET("practice/{slug}/") Call<PracticeHomeResponseVO> getsubjects(@Path("slug") String slug);
        @GET("practice/{course}/{subject}/") Call<SubjectHomeResponseVO> gettopics(@Path("course") String courseSlug, @Path("subject") String subjectSlug);
        /**
         * The course goes as a query parameter here but as a path segment in the course/{course}/
         * calls.
         */
        @GET("topic/{id}/history/") Call<TopicPracticeResponseVO> testhistory(@Path("id") int topicId, @Query("course") String courseSlug);
        @GET("topic/{id}/test/") Call<TopicTestResponseVO> getTopicTest(@Path("id") int topicId, @Query("course") String courseSlug);
        @POST("topic/{id}/test/") Call<TestSubmitResponseVO> submitTopicTest(@Path("id") int topicId, @Query("course") String courseSlug, @Body TestSubmitRequestVO body);
        @GET("course/{course}/topic/{id}/notes/") Call<TopicVideosResponseVO> getTopicNotes(@Path("course") String courseSlug, @Path("id") int topicId);
        @GET("course/{course}/topic/{id}/videos/") Call<TopicVideosResponseVO> getTopicVideos(@Path("course") String courseSlug, @Path("id") int topicId);
        @GET("testseries/{slug}/") Call<OmetTestSeriesHomeResponseVO> gettestseries(@Path("slug") String slug);

        // concepts, notes, videos
        @GET("concepts/{slug}/") Call<CrashCourseResponseVO> getconceptlist(@Path("slug") String slug);
        @GET("notes/{slug}/") Call<NotesResponseVO> getconceptnotes(@Path("slug") String slug);
        @GET("videos/{slug}/") Call<VideosResponseVO> getConceptVideos(@Path("slug") String slug);
        @GET("course/{course}/concept/{id}/") Call<ConceptResponseVO> getConcept(@Path("course") String courseSlug, @Path("id") int conceptId);
        @GET("concept/{id}/download/") Call<ConceptResponseVO> downloadConcept(@Path("id") int conceptId);
        @GET("course/{course}/concept/{id}/test/") Call<TestResponseVO> getConceptTest(@Path("course") String courseSlug, @Path("id") int conceptId);
        @POST("course/{course}/concept/{id}/test/") Call<TestSubmitResponseVO> submitConceptTest(@Path("course") String courseSlug, @Path("id") int conceptId, @Body TestSubmitRequestVO body);
        @GET("course/{course}/concept/test/{id}/score/") Call<ScoreResponseVO> getConceptScore(@Path("course") String courseSlug, @Path("id") int testId);
        /**
         * start is a list offset and is_demo a String sent as given; a null isDemo drops the
         * parameter.
         */
        @GET("freevideos/{slug}/") Call<FreeVideosResponseVO> getFreeVidoes(@Path("slug") String slug, @Query("start") int start, @Query("is_demo") String isDemo);
        @GET("freevideo/{id}/") Call<FreeVideosResponseVO> getFreeVideo(@Path("id") int videoId);
        @GET("videosubjects/{slug}/") Call<VideoSubjectResponseVO> getVideoSubjects(@Path("slug") String slug);
        @GET("videotopics/{course}/{subject}/") Call<VideoseriseTopicResponseVO> getvideotopics(@Path("course") String courseSlug, @Path("subject") String subjectSlug);
        @POST("video/request/") Call<BaseResponseVO> requestVideo(@Body VideoRequestVO body);

        // playlists
        @GET("playlists/{course}/{topic}/") Call<VideoTopicPlaylistsResponseVO> getplaylists(@Path("course") String courseSlug, @Path("topic") String topicSlug, @Query("is_only_free") boolean onlyFree);
        @GET("course/{course}/playlist/{id}/") Call<PlayListResponseVO> getplayList(@Path("course") String courseSlug, @Path("id") int playlistId);
        @POST("playlist/seen/") Call<BaseResponseVO> makeitseen(@Body PlayListSeenRequestVO body);
        @GET("playlist/cv/{id}/") Call<PlayListCVResponseVO> getplaylistcv(@Path("id") int conceptId);
        @GET("course/{course}/playlist/question/{id}/") Call<PlayListQuestionResponseVO> getPlaylistQues(@Path("course") String courseSlug, @Path("id") int questionId);
        @GET("playlist/exampleset/{id}/") Call<PlayListESResponseVO> getexampleset(@Path("id") int exampleSetId);
        @POST("playlist/topic/") Call<PlayListTopicResponseVO> getTopicPlaylist(@Body PlaylistTopicRequestVO body);
        @GET("questiongroup/{id}/") Call<QuestionGrpResponseVO> getquesgrp(@Path("id") int groupId);
        @POST("question/feedback/") Call<BaseResponseVO> submitFeedback(@Body QuestionFeedbackRequestVO body);

        // bookmarks, doubts
        @POST("bookmark/") Call<ToggleBookmarkResponseVO> bookMark(@Body ToggleBookmarkRequestVO body);
        /**
         * Mixes path, query and body: course "x" with start 20 posts to bookmarks/x/?start=20 with
         * the filter in the JSON body.
         */
        @POST("bookmarks/{course}/") Call<BookmarkResponseVO> getbookmarks(@Path("course") String courseSlug, @Query("start") int start, @Body BookmarksRequestVO body);
        @POST("doubt/") Call<AskDoubtResponseVO> askdoubt(@Body AskDoubtRequestVO body);
        /**
         * doubtType picks the list through the path and start pages it.
         */
        @GET("doubts/{course}/{type}/") Call<DoubtsResponseVO> getUserDoubts(@Path("course") String courseSlug, @Path("type") String doubtType, @Query("start") int start);
        @POST("doubt/{id}/upvote/") Call<AddaUpVoteResponseVO> upvoteDoubt(@Path("id") int doubtId);

        // discussion (adda)
        @GET("adda/{slug}/") Call<AddaHomeResponseVO> addahome(@Path("slug") String slug, @Query("start") int start);
        @POST("adda/question/") Call<AddaQuestionResponseVO> addasubmitquestion(@Body SubmitAddaQuestionRequestVO body);
        @GET("adda/question/{id}/answers/") Call<AddaAnswerResponseVO> getAddaAnswers(@Path("id") int questionId);
        @POST("adda/answer/") Call<SubmitAddaAnswerResponseVO> addasubmitanswer(@Body SubmitAddaAnswerRequestVO body);
        @POST("adda/question/{id}/upvote/") Call<AddaUpVoteResponseVO> upvote(@Path("id") int questionId);
        @POST("adda/question/{id}/follow/") Call<BaseResponseVO> followquestion(@Path("id") int questionId);

        // batches and classrooms
        @GET("batches/{course}/") Call<BatchesResponseVO> getbatch(@Path("course") String courseSlug);
        /**
         * Pages by page number rather than by the start offset the other lists use.
         */
        @GET("batch/{slug}/feed/") Call<BatchFeedResponseVO> getBatchFeed(@Path("slug") String batchSlug, @Query("page") int page);
        @POST("batch/feed/") Call<BatchPostResponseVO> postFeed(@Body BatchFeedRequestVO body);
        @GET("batch/activity/{id}/") Call<BatchActivityResponseVO> getBatchActivity(@Path("id") int activityId);
        @POST("batch/activity/{id}/upvote/") Call<AddaUpVoteResponseVO> upvoteactivity(@Path("id") int activityId);
        @POST("batch/option/") Call<SubmitOptionResponseVO> submitOption(@Body SubmitOptionRequestVO body);
        @GET("classrooms/{course}/") Call<ClassRoomsResponseVO> getClassrooms(@Path("course") String courseSlug);
        @GET("classroom/{id}/jwt/") Call<JwtResponseVO> getJWT(@Path("id") int classroomId);
        @GET("classroom/test/{id}/") Call<TestResponseVO> getClassroomTest(@Path("id") int testId, @Query("course") String courseSlug);
        @POST("classroom/test/{id}/") Call<TestSubmitResponseVO> submitClassroomTest(@Path("id") int testId, @Query("course") String courseSlug, @Body TestSubmitRequestVO body);
        @GET("classroom/test/{id}/score/") Call<ScoreResponseVO> classroomTestScore(@Path("id") int testId, @Query("course") String courseSlug);

        // puzzles
        @GET("puzzles/") Call<PuzzleHomeResponseVO> getpuzzles(@Query("start") int start);
        @POST("puzzle/submit/") Call<BaseResponseVO> submitPuzzle(@Body PuzzleSubmitRequestVO body);

        // pricing and payment
        @GET("pricing/") Call<PricingResponseVO> pricing();
        /**
         * Overloads pricing(); the argument list picks the endpoint: none asks pricing/, a slug
         * asks pricing/{course}/.
         */
        @GET("pricing/{course}/") Call<CoursePricingResponseVO> pricing(@Path("course") String courseSlug);
        @GET("passes/") Call<PassesResponseVO> passes();
        @GET("offers/") Call<OffersResponseVO> getOffers();
        @POST("payment/hash/") Call<PaymentHashResponseVO> getHash(@Body PaymentHashRequestVO body);
        @POST("payment/capture/") Call<BaseResponseVO> capturePayment(@Body CapturePaymentRequestVO body);
        @POST("payment/capture/easebuzz/") Call<BaseResponseVO> captureEasebuzzPayment(@Body CaptureEasebuzzPaymentRequestVO body);
        @POST("cart/") Call<PricingCartResponseVO> getPricingCart(@Body PricingCartRequestVO body);
        @POST("cart/link/") Call<OfferCartResponseVO> getOfferCart(@Body OfferRequestVO body);
        @POST("cart/coupon/") Call<OfferCartResponseVO> applyCoupon(@Body ApplyCouponRequestVO body);

        // the other missing screens' calls
        @GET("formulas/topics/{course}/") Call<FormulaTopicsResponseVO> getFormulaTopics(@Path("course") String courseSlug);
        @GET("exam/{slug}/") Call<ExamInfoResponseVo> getExamInfo(@Path("slug") String examSlug);
        @POST("video/playback/") Call<RalroNiaInfoResponse> getRalroNiaInfo(@Body RalroNiaRequestVO body);
        @GET("batch/{slug}/tasks/") Call<BatchTaskResponseVO> getBatchTasks(@Path("slug") String batchSlug);

        // the blog (WordPress REST API, on get_wpAPI())
        @GET("categories") Call<List<CategoriesResponseVO.Category>> getCategories();
    }

    /** Points both APIs at another address (a test's server, another port). */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        // Clearing all three makes the next getter build on the new address; MobileAPI objects
        // already handed out keep the old one.
        retrofit = null;
        api = null;
        wpApi = null;
    }

    /** The blog's WordPress REST API address under the same base. */
    public static String getBlogApiUrl() {
        return baseUrl + "blog/wp-json/wp/v2/";
    }

    /**
     * Serves both APIs; each call makes its own OkHttpClient, so the app and blog clients keep
     * separate connection pools.
     */
    private static Retrofit build(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Read into a local once so the null check and the header see the same value
                    // even if setAuthToken runs meanwhile.
                    String auth = authToken;
                    if (auth != null)
                        request = request.newBuilder().header("Authorization", auth).build();
                    // Passes the request on; the answer comes back unchanged.
                    return chain.proceed(request);
                })
                .build();
        // Gson is used with no naming policy, so JSON keys must match field names exactly, such as
        // created_at.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks on the main thread, as Retrofit does by itself only on a Dalvik VM.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
    }

    /**
     * Built lazily for the current baseUrl and reused until setBaseUrl clears it; synchronized so
     * two first callers cannot build two.
     */
    public static synchronized Retrofit getRetro() {
        if (retrofit == null)
            retrofit = build(baseUrl);
        return retrofit;
    }

    public static synchronized MobileAPI getAPI() {
        // Retrofit makes a proxy whose methods build Calls; the one proxy is cached and shared by
        // all callers.
        if (api == null)
            api = getRetro().create(MobileAPI.class);
        return api;
    }

    public static synchronized MobileAPI get_wpAPI() {
        // Built on its own client and never stored in retrofit, so getRetro never returns the blog
        // client.
        if (wpApi == null)
            wpApi = build(getBlogApiUrl()).create(MobileAPI.class);
        return wpApi;
    }

    /** The Authorization header value for a user id and token: HTTP Basic with the token as password. */
    public static String getAuthString(String userId, String token) {
        // Example: user "7" with token "abc" gives "Basic " followed by the Base64 of "7:abc";
        // passed to setAuthToken, it goes out on each request.
        return Credentials.basic(userId, token);
    }

    /** Sent on every request from now on; null stops it. */
    public static void setAuthToken(String auth) {
        // The interceptor picks the new value up on the next request it sends, including on
        // clients built earlier.
        authToken = auth;
    }

    public static boolean isTokenSet() {
        // True for any non-null value; whether the server accepts it is never checked.
        return authToken != null;
    }
}
