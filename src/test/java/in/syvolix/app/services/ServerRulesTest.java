/*
 * Drives StubServer through the app's Retrofit client, SyvolixService. Before each test a server
 * starts on a free port with a realtime store attached. The client's base URL is pointed at that
 * server, and a seeded user logs in so that later calls carry the auth string. One test scores a
 * mock from answers written to the realtime store, then checks the solutions and the leaderboard.
 * The other prices a cart, tries two coupons, and checks that a premium mock stays locked until a
 * payment is captured.
 */
package in.syvolix.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ServerRealtime;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.syvolix.app.models.UserAnswer;
import in.syvolix.app.requests.ApplyCouponRequestVO;
import in.syvolix.app.requests.CapturePaymentRequestVO;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.requests.PricingCartRequestVO;
import in.syvolix.app.responses.LoginResponseVO;
import in.syvolix.app.responses.OfferCartResponseVO;
import in.syvolix.app.responses.PricingCartResponseVO;
import in.syvolix.app.responses.OfferCartResponseVO;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import server.StubServer;

/** The stand-in server's rules that the test and payment jobs rest on, called through the app's client. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    /** MobileAPI's mock calls, read as JSON. */
    interface MockCalls {
        /**
         * The mock endpoints return raw JsonObject, so the tests read their fields by name.
         */
        @GET("mock/{id}/") Call<JsonObject> getMock(@Path("id") int mockId, @Query("language") String language, @Query("playlist") boolean fromPlaylist);
        @POST("mock/{id}/submit/") Call<JsonObject> submitMock(@Path("id") int mockId, @Body JsonObject body);
        @GET("mock/{id}/solutions/") Call<JsonObject> getMockSolutions(@Path("id") int mockId);
    }

    /**
     * A new server is created in signIn and stopped in stop for each test.
     */
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the server choose a free port, which getPort then reports for the base URL.
        server = new StubServer(0, Paths.get(StubServer.DEFAULT_DATA));
        // Gives the server a realtime store. The mock test reads and writes user_answers in it
        // through FirebaseDatabase.
        server.setRealtime(new ServerRealtime());
        SyvolixService.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        // The token lives in static state on SyvolixService, so it is cleared first. Otherwise the
        // login call could carry a token left over from an earlier test.
        SyvolixService.setAuthToken(null);
        LoginResponseVO user = SyvolixService.getAPI().login(new LoginRequestVO("asha@example.com", "asha-pass")).execute().body();
        // The auth string is built from the returned user id, as text, and the token. Every later
        // call in the test depends on it.
        SyvolixService.setAuthToken(SyvolixService.getAuthString(Integer.toString(user.user), user.token));
    }

    @After
    public void stop() {
        // Clears the static token so it can't reach tests that run after this class.
        SyvolixService.setAuthToken(null);
        server.stop();
    }

    @Test
    public void mockIsScoredFromStoredAnswersWithTheSectionMarking() throws Exception {
        MockCalls api = SyvolixService.getRetro().create(MockCalls.class);
        JsonObject mock = api.getMock(1, "en", false).execute().body();
        // as MockActivity does: read the answer list the server seeded in Firebase, answer, write it back
        DatabaseReference node = FirebaseDatabase.getInstance().getReference(mock.get("firebase_url").getAsString()).child("user_answers");
        List<List<UserAnswer>> read = new ArrayList<>();
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.add(snapshot.getValue(new GenericTypeIndicator<ArrayList<UserAnswer>>() {}));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs the queued main-looper work so that the single-value listener has fired before
        // read.get(0).
        shadowOf(Looper.getMainLooper()).idle();
        List<UserAnswer> answers = read.get(0);
        assertEquals(5, answers.size());
        answers.get(0).answer = "2"; // right
        answers.get(1).answer = "1"; // wrong; the other three are left
        node.setValue(answers);

        // The body sent is empty, so the score is worked out from the answers stored under the
        // node, not from the request.
        JsonObject score = api.submitMock(1, new JsonObject()).execute().body().getAsJsonObject("score");
        assertTrue(score.get("is_evaluated").getAsBoolean());
        // One right answer at +3 and one wrong at -1 give 2.0. The three unattempted answers add
        // 0.
        assertEquals(2.0, score.get("score").getAsDouble(), 0); // +3 -1, as the mock's sections mark
        assertEquals(1, score.get("correct").getAsInt());
        assertEquals(1, score.get("wrong").getAsInt());
        assertEquals(3, score.get("unattempted").getAsInt());

        JsonObject solutions = api.getMockSolutions(1).execute().body();
        JsonArray given = solutions.getAsJsonArray("user_answers");
        // is_correct is 1 for a right answer, -1 for a wrong one and 0 for one left blank, indexed
        // as in the answer list.
        assertEquals(1, given.get(0).getAsJsonObject().get("is_correct").getAsInt());
        assertEquals(-1, given.get(1).getAsJsonObject().get("is_correct").getAsInt());
        assertEquals(0, given.get(4).getAsJsonObject().get("is_correct").getAsInt());
        JsonArray sections = solutions.getAsJsonArray("sectional_scores");
        // The whole 2.0 falls in the first section, and the second section scores 0.
        assertEquals(2.0, sections.get(0).getAsJsonObject().get("score").getAsDouble(), 0);
        assertEquals(0.0, sections.get(1).getAsJsonObject().get("score").getAsDouble(), 0);
        // The first leaderboard entry carries the same 2.0 score that was just submitted.
        assertEquals(2.0, SyvolixService.getAPI().getmockleaderboard(1).execute().body().studentScores.get(0).studentScore, 0);
    }

    @Test
    public void couponLowersTheCartAndOnlyACapturedPaymentUnlocks() throws Exception {
        SyvolixService.MobileAPI api = SyvolixService.getAPI();
        // The returned transaction's merchant_ref_no is the order number that the coupon and
        // capture calls below refer to.
        PricingCartResponseVO cart = api.getPricingCart(new PricingCartRequestVO(1, 0)).execute().body();
        int order = cart.transaction.merchant_ref_no;
        // The price of 4999 plus 18 percent comes to 5898.82.
        assertEquals(4999 * 1.18, cart.transaction.total, 0.01);

        OfferCartResponseVO refused = api.applyCoupon(new ApplyCouponRequestVO(order, "NOSUCHCODE")).execute().body();
        assertFalse(refused.success);

        OfferCartResponseVO applied = api.applyCoupon(new ApplyCouponRequestVO(order, "save20")).execute().body();
        assertTrue(applied.success);
        // 20 percent of 4999 is 999.8, below the cap of 2000, so the cap does not apply.
        assertEquals(999.8, applied.transaction.discount, 0.001); // 20% of 4999, under the coupon's cap of 2000
        // 4999 minus 999.8 is 3999.2, and with 18 percent added that is 4719.056.
        assertEquals(3999.2 * 1.18, applied.transaction.total, 0.01);

        MockCalls mocks = SyvolixService.getRetro().create(MockCalls.class);
        // A capture with no payment id and a false flag fails, so mock 2 still answers 402.
        assertFalse(api.capturePayment(new CapturePaymentRequestVO(null, order, false)).execute().body().success);
        assertEquals(402, mocks.getMock(2, "en", false).execute().code());
        // A new cart call supplies the order number that the successful capture uses.
        int paid = api.getPricingCart(new PricingCartRequestVO(1, 0)).execute().body().transaction.merchant_ref_no;
        assertTrue(api.capturePayment(new CapturePaymentRequestVO("pay_1", paid, true)).execute().body().success);
        assertEquals(200, mocks.getMock(2, "en", false).execute().code());
    }
}
