/*
 * Checks sign-up, login, the auth-gated course choice and the update check through SyvolixService.
 * A new StubServer, loaded from DEFAULT_DATA, is started on a free port before each test and
 * stopped after it. The client's token is static, so each test starts by clearing it.
 */
package in.syvolix.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.requests.LoginRequestVO;
import in.syvolix.app.requests.SignUpRequestVO;
import in.syvolix.app.responses.LoginResponseVO;
import in.syvolix.app.responses.UpdateResponseVO;
import retrofit2.Response;
import server.StubServer;

/** The app's backend client against the stand-in server of stubs/server, started here on a free port. */
public class SyvolixServiceTest {
    /**
     * A new server is made per test, so accounts and course choices from one test don't carry over
     * into the next.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, Paths.get(StubServer.DEFAULT_DATA));
        SyvolixService.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        SyvolixService.setAuthToken(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the response body. A bad password gives success false and a null token rather than
     * throwing.
     */
    private static LoginResponseVO login(String email, String password) throws Exception {
        return SyvolixService.getAPI().login(new LoginRequestVO(email, password)).execute().body();
    }

    @Test
    public void signupThenLoginChecksThePassword() throws Exception {
        LoginResponseVO signedUp = SyvolixService.getAPI()
                .signup(new SignUpRequestVO("new@example.com", "New User", "s3cret", null)).execute().body();
        assertTrue(signedUp.success);
        assertTrue(signedUp.new_user);

        LoginResponseVO ok = login("new@example.com", "s3cret");
        assertTrue(ok.success);
        // Login finds the account that signup created, so both calls report the same user id.
        assertEquals(signedUp.user, ok.user);
        assertFalse(ok.new_user);

        LoginResponseVO wrong = login("new@example.com", "guess");
        assertFalse(wrong.success);
        assertNull(wrong.token);
        // A second signup with an email that is already taken is refused.
        assertFalse(SyvolixService.getAPI()
                .signup(new SignUpRequestVO("new@example.com", "Again", "x", null)).execute().body().success);
    }

    @Test
    public void courseChoiceNeedsTheAuthString() throws Exception {
        // Without an auth string the course choice is rejected with 401.
        assertEquals(401, SyvolixService.getAPI().courseselected("banking").execute().code());

        LoginResponseVO user = login("ravi@example.com", "ravi-pass");
        SyvolixService.setAuthToken(SyvolixService.getAuthString(Integer.toString(user.user), user.token));
        assertTrue(SyvolixService.isTokenSet());
        Response<?> chosen = SyvolixService.getAPI().courseselected("banking").execute();
        assertEquals(200, chosen.code());
        // Once signed in, an unknown course slug gets 404, not 401.
        assertEquals(404, SyvolixService.getAPI().courseselected("astrology").execute().code());

        // The real user id with a wrong token is still rejected with 401.
        SyvolixService.setAuthToken(SyvolixService.getAuthString(Integer.toString(user.user), "forged"));
        assertEquals(401, SyvolixService.getAPI().courseselected("ssc").execute().code());
        // The refused call changed nothing, so the course stays at the value set by the accepted
        // call.
        assertEquals("banking", login("ravi@example.com", "ravi-pass").course);
    }

    @Test
    public void updateCheckGivesTheLatestVersionAndTheKnownUser() throws Exception {
        UpdateResponseVO known = SyvolixService.getAPI()
                .updateAppVersion(new GCMRequestVO("key-1", "asha@example.com")).execute().body();
        // The same latest version is returned whether or not the email belongs to a user.
        assertEquals(2.6f, known.latest_version, 0f);
        assertTrue(known.isUser);
        assertEquals("cat", known.course);
        assertEquals("9000000001", known.phone_no);

        UpdateResponseVO stranger = SyvolixService.getAPI()
                .updateAppVersion(new GCMRequestVO("key-2", "nobody@example.com")).execute().body();
        assertEquals(2.6f, stranger.latest_version, 0f);
        assertFalse(stranger.isUser);
    }
}
