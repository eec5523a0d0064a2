// Stand-in server area: sign-in with Google and Facebook, logout, profile, verification codes, push-key updates, notification status, tracker, contact.
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import server.StubServer.HttpError;
import server.StubServer.Req;
import server.StubServer.User;

/** Account routes of StubServer. Verification codes are made and kept here; StubServer.verificationCode reads one. */
class Accounts {
    private final StubServer s;
    /** "phone:<user id>" or "email:<user id>" to the code last sent. */
    final Map<String, String> codes = new HashMap<>();

    Accounts(StubServer s) {
        this.s = s;
        s.routes.put("POST auth/google", r -> social(r, "g_id", "g_token"));
        s.routes.put("POST auth/facebook", r -> social(r, "fb_id", "access_token"));
        s.routes.put("POST auth/logout", this::logout);
        s.routes.put("POST fcm/update", this::fcmUpdate);
        s.routes.put("GET profile", this::profile);
        s.routes.put("POST verify/phone/send", r -> send(r.user(), "phone"));
        s.routes.put("POST verify/email/send", r -> send(r.user(), "email"));
        s.routes.put("POST verify/phone", r -> match(r, "phone"));
        s.routes.put("POST verify/email", r -> match(r, "email"));
        s.routes.put("POST verify/phone/number", this::updateMobile);
        s.routes.put("POST notifications/status", this::notificationStatus);
        s.routes.put("POST tracker", r -> store(r, "tracks", "Tracked."));
        s.routes.put("POST contact", r -> store(r, "contacts", "Thanks, we will get back to you."));
        s.routes.put("POST feedback", r -> store(r, "feedbacks", "Thanks for the feedback."));
    }

    /** The SDK's sign-in gives an id and a token; the account is found by email or made. */
    private Object social(Req r, String idField, String tokenField) {
        String email = r.required("email");
        r.required(idField);
        r.required(tokenField);
        User u = s.byEmail(email);
        boolean isNew = u == null;
        if (isNew) {
            u = new User();
            u.id = s.data.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            u.email = email.toLowerCase();
            u.name = r.str("name") == null ? email : r.str("name");
            u.password = s.newToken();
            u.avatar = "";
            u.email_verified = true;
            s.data.users.add(u);
        }
        return s.loginAnswer(u, "Logged in.", isNew);
    }

    private Object logout(Req r) {
        r.user().fcm_keys.clear();
        s.forgetTokens(r.user());
        return StubServer.base(true, "Logged out.");
    }

    private Object fcmUpdate(Req r) {
        String next = r.required("new_fcm");
        String old = r.str("old_fcm");
        if (r.authUser != null) {
            r.authUser.fcm_keys.remove(old);
            r.authUser.fcm_keys.add(next);
        } else {
            s.anonymousFcmKeys.remove(old);
            s.anonymousFcmKeys.add(next);
        }
        return StubServer.base(true, "Key updated.");
    }

    private Object profile(Req r) {
        User u = r.user();
        JsonObject o = StubServer.base(true, "");
        o.addProperty("user", u.id);
        o.addProperty("name", u.name);
        o.addProperty("phone_number", u.phone_no);
        o.addProperty("avatar", u.avatar);
        o.addProperty("email", u.email);
        o.addProperty("course", u.course);
        JsonObject bought = null;
        for (JsonObject t : s.where("transactions", "user", u.id))
            if ("captured".equals(StubServer.text(t, "status")))
                bought = t;
        o.addProperty("coursePackage", bought == null ? "Free" : StubServer.text(bought, "package_title"));
        return o;
    }

    private Object send(User u, String kind) {
        JsonObject o = StubServer.base(true, "");
        boolean verified = kind.equals("phone") ? u.phone_verified : u.email_verified;
        o.addProperty("verified", verified);
        if (verified) {
            o.addProperty("message", "Already verified.");
            return o;
        }
        if (kind.equals("phone") && (u.phone_no == null || u.phone_no.isEmpty()))
            return StubServer.base(false, "Add a phone number first.");
        codes.put(kind + ":" + u.id, String.format("%06d", s.random.nextInt(1000000)));
        o.addProperty("message", "A code was sent to " + (kind.equals("phone") ? u.phone_no : u.email) + ".");
        return o;
    }

    private Object match(Req r, String kind) {
        User u = r.user();
        String code = r.required("code");
        String sent = codes.get(kind + ":" + u.id);
        JsonObject o;
        if (sent == null || !sent.equals(code)) {
            o = StubServer.base(false, sent == null ? "Ask for a code first." : "The code does not match.");
        } else {
            codes.remove(kind + ":" + u.id);
            if (kind.equals("phone"))
                u.phone_verified = true;
            else
                u.email_verified = true;
            o = StubServer.base(true, kind.equals("phone") ? "Your phone number is verified." : "Your email is verified.");
        }
        o.addProperty("phone_no", u.phone_no);
        o.addProperty("verify", String.valueOf(kind.equals("phone") ? u.phone_verified : u.email_verified));
        return o;
    }

    private Object updateMobile(Req r) {
        User u = r.user();
        String phone = r.required("phoneNo");
        if (!phone.matches("\\d{10}"))
            return StubServer.base(false, "Enter a 10 digit phone number.");
        for (User other : s.data.users)
            if (other != u && phone.equals(other.phone_no) && other.phone_verified)
                return StubServer.base(false, "This number belongs to another account.");
        if (!phone.equals(u.phone_no)) {
            u.phone_no = phone;
            u.phone_verified = false;
        }
        JsonObject o = (JsonObject) send(u, "phone");
        o.addProperty("phone_no", u.phone_no);
        return o;
    }

    private Object notificationStatus(Req r) {
        JsonObject row = StubServer.pick(r.body, "notificationId", "notificationStatus", "individualNotificationId");
        row.addProperty("user", r.authUser == null ? 0 : r.authUser.id);
        s.arr("notification_status").add(row);
        JsonObject o = StubServer.base(true, "Status stored.");
        for (String k : row.keySet())
            o.add(k, row.get(k));
        return o;
    }

    private Object store(Req r, String list, String message) {
        JsonObject row = r.body.deepCopy();
        if (r.authUser != null)
            row.addProperty("user", r.authUser.id);
        if (list.equals("contacts") && (StubServer.text(row, "feedback") == null || StubServer.text(row, "feedback").trim().isEmpty()))
            throw new HttpError(400, "Write a message.");
        row.addProperty("at", StubServer.now());
        s.arr(list).add(row);
        return StubServer.base(true, message);
    }
}
