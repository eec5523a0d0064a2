// Test helper: what the stand-in server keeps to itself (codes it "sent", push keys), read as a test checks it.
package server;

import java.util.Set;

public final class ServerPeek {
    private ServerPeek() {
    }

    /** The code last sent to the user by "phone" or "email", as the SMS or mail would carry it. */
    public static String code(StubServer s, String email, String kind) {
        return s.verificationCode(s.byEmail(email).id, kind);
    }

    /** The push keys stored for the user, or the anonymous ones for a null email. */
    public static Set<String> fcmKeys(StubServer s, String email) {
        return email == null ? s.anonymousFcmKeys : s.byEmail(email).fcm_keys;
    }
}
