// Stand-in server area: pricing, passes, offers, the cart with its coupons, the payment hash and the capture of payments.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import server.StubServer.HttpError;
import server.StubServer.Req;
import server.StubServer.User;

import static server.StubServer.base;
import static server.StubServer.dbl;
import static server.StubServer.flag;
import static server.StubServer.num;
import static server.StubServer.objects;
import static server.StubServer.pick;
import static server.StubServer.text;

/**
 * Commerce routes of StubServer. A cart is a pending transaction; a coupon of db's "coupons" takes percent off
 * the price (at most max, and only on its packages if it names some); tax is 18% of the price after discount.
 * Only a capture that reports success with the gateway's payment id marks a transaction captured, and only
 * captured transactions unlock content (StubServer.paid).
 */
class Commerce {
    static final double TAX = 0.18;
    private final StubServer s;

    Commerce(StubServer s) {
        this.s = s;
        s.routes.put("GET pricing", this::courses);
        s.routes.put("GET pricing/{course}", this::packages);
        s.routes.put("GET passes", this::passes);
        s.routes.put("GET offers", r -> {
            JsonObject o = base(true, "");
            o.add("datalist", s.arr("offers"));
            return o;
        });
        s.routes.put("POST cart", this::cart);
        s.routes.put("POST cart/coupon", this::coupon);
        s.routes.put("POST cart/link", this::offerCart);
        s.routes.put("POST payment/hash", this::hash);
        s.routes.put("POST payment/capture", r -> capture(r, String.valueOf(r.num("txnid")), r.str("raz_id"), flag(r.body, "is_success")));
        s.routes.put("POST payment/capture/easebuzz", r -> capture(r, r.required("txnid"), r.str("easepayid"),
                "true".equalsIgnoreCase(r.str("is_success")) || "success".equalsIgnoreCase(r.str("is_success"))));
        s.routes.put("POST payment/success", this::payuOutcome); // the surl and furl that hash() hands to PayU
        s.routes.put("POST payment/failure", this::payuOutcome);
    }

    /** The payment fields of the course's first package, which list screens show to a user who has not paid. */
    static void paymentFields(StubServer s, JsonObject o, String course) {
        JsonObject p = s.find("packages", "course", course);
        if (p == null)
            return;
        o.addProperty("payment_url", "pricing/" + course + "/" + num(p, "id"));
        o.add("payment_title", p.get("title"));
        o.addProperty("payment_description", "Everything in " + text(p, "title"));
        o.add("payment_amount", p.get("price"));
        o.add("features", p.get("features"));
    }

    private Object courses(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : objects(s.arr("courses"))) {
            JsonObject x = new JsonObject();
            x.add("course", c.get("slug"));
            x.add("title", c.get("name"));
            x.add("header_image", c.get("header_image"));
            list.add(x);
        }
        JsonObject o = base(true, "");
        o.add("courses", list);
        return o;
    }

    private boolean bought(User u, String field, int id) {
        for (JsonObject t : s.where("transactions", "user", u.id))
            if ("captured".equals(text(t, "status")) && num(t, field) == id)
                return true;
        return false;
    }

    private Object packages(Req r) {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (JsonObject p : s.where("packages", "course", r.path.get("course"))) {
            JsonObject x = p.deepCopy();
            x.addProperty("status", bought(u, "package_id", num(p, "id")) ? "bought" : "buy");
            list.add(x);
        }
        JsonObject o = base(true, "");
        o.add("packages", list);
        return o;
    }

    private Object passes(Req r) {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (JsonObject p : objects(s.arr("passes"))) {
            JsonObject x = p.deepCopy();
            x.addProperty("status", bought(u, "pass_id", num(p, "pass_id")) ? "extend" : "buy");
            list.add(x);
        }
        JsonObject o = base(true, "");
        o.add("passes", list);
        return o;
    }

    // --- the cart ---

    private JsonObject open(User u, String title, int packageId, int passId, double amount) {
        JsonObject t = new JsonObject();
        t.addProperty("merchant_ref_no", s.nextId("transactions", "merchant_ref_no"));
        t.addProperty("user", u.id);
        t.addProperty("package_id", packageId);
        t.addProperty("pass_id", passId);
        t.addProperty("package_title", title);
        t.addProperty("amount", amount);
        t.addProperty("status", "pending");
        price(t, 0, null);
        s.arr("transactions").add(t);
        return t;
    }

    private static void price(JsonObject t, double discount, String coupon) {
        double finalPrice = dbl(t, "amount") - discount;
        double tax = Math.round(finalPrice * TAX * 100) / 100.0;
        t.addProperty("discount", discount);
        t.addProperty("finalprice", finalPrice);
        t.addProperty("stax", tax);
        t.addProperty("total", Math.round((finalPrice + tax) * 100) / 100.0);
        t.addProperty("coupon", coupon);
    }

    /** A cart as both PricingCartResponseVO and OfferCartResponseVO read it (the coupon in the transaction and beside it). */
    private JsonObject cartAnswer(JsonObject t, String message) {
        JsonObject o = base(true, message);
        JsonObject tr = pick(t, "package_id", "merchant_ref_no", "discount", "finalprice", "stax", "total", "amount",
                "package_title", "coupon");
        tr.addProperty("discontinued", false);
        tr.addProperty("subscribed", false);
        o.add("transaction", tr);
        o.add("coupon", t.get("coupon"));
        User u = s.userById(num(t, "user"));
        // the payment form's fields, as PaymentDetailsActivity reads them from this JSON text
        JsonObject info = new JsonObject();
        String[] names = u.name.split(" ", 2);
        info.addProperty("first_name", names[0]);
        info.addProperty("last_name", names.length > 1 ? names[1] : "");
        info.addProperty("email", u.email);
        info.addProperty("phone_no", u.phone_no == null ? "" : u.phone_no);
        o.addProperty("user_info", info.toString());
        JsonObject p = num(t, "pass_id") > 0 ? s.find("passes", "pass_id", num(t, "pass_id")) : s.find("packages", "id", num(t, "package_id"));
        o.add("features", p == null ? new JsonArray() : p.get("features"));
        return o;
    }

    private Object cart(Req r) {
        User u = r.user();
        if (r.num("pass_id") > 0) {
            JsonObject p = s.need("passes", "pass_id", r.num("pass_id"));
            return cartAnswer(open(u, text(p, "title"), num(p, "pac_id"), num(p, "pass_id"), dbl(p, "price")), "");
        }
        JsonObject p = s.need("packages", "id", r.num("package_id"));
        if (bought(u, "package_id", num(p, "id")))
            return base(false, "You already have " + text(p, "title") + ".");
        return cartAnswer(open(u, text(p, "title"), num(p, "id"), 0, dbl(p, "price")), "");
    }

    private JsonObject pending(User u, int ref) {
        JsonObject t = s.need("transactions", "merchant_ref_no", ref);
        if (num(t, "user") != u.id)
            throw new HttpError(404, "No such cart.");
        if (!"pending".equals(text(t, "status")))
            throw new HttpError(400, "This order is closed.");
        return t;
    }

    /** Applies a stored coupon to the cart; an unknown one, or one for other packages, is refused and changes nothing. */
    private Object coupon(Req r) {
        User u = r.user();
        JsonObject t = pending(u, r.num("merchant_ref_no"));
        String code = r.required("coupon").toUpperCase();
        JsonObject c = s.find("coupons", "code", code);
        if (c == null) {
            JsonObject o = cartAnswer(t, "The coupon " + code + " is not valid.");
            o.addProperty("success", false);
            return o;
        }
        if (c.has("packages")) {
            List<Integer> ids = Scoring.ids(c, "packages");
            if (!ids.contains(num(t, "package_id"))) {
                JsonObject o = cartAnswer(t, "The coupon " + code + " is not for " + text(t, "package_title") + ".");
                o.addProperty("success", false);
                return o;
            }
        }
        double off = Math.round(dbl(t, "amount") * dbl(c, "percent")) / 100.0;
        if (c.has("max"))
            off = Math.min(off, dbl(c, "max"));
        price(t, off, code);
        return cartAnswer(t, "Coupon " + code + " applied: you save " + off + ".");
    }

    /** An offer's or a pay link's address (…/PACKAGE, the package's slug or id) opens a cart for that package. */
    private Object offerCart(Req r) {
        User u = r.user();
        String url = r.required("payment_url").replaceAll("/+$", "");
        String key = url.substring(url.lastIndexOf('/') + 1);
        JsonObject p = s.find("packages", "slug", key);
        if (p == null && key.matches("\\d+"))
            p = s.find("packages", "id", Integer.parseInt(key));
        if (p == null)
            return base(false, "This offer is not available.");
        int id = num(p, "id");
        JsonObject owned = null;
        for (JsonObject t : s.where("transactions", "user", u.id))
            if ("captured".equals(text(t, "status")) && num(t, "package_id") == id)
                owned = t;
        if (owned == null) {
            JsonObject o = cartAnswer(open(u, text(p, "title"), id, 0, dbl(p, "price")), "");
            o.getAsJsonObject("transaction").addProperty("discontinued", flag(p, "discontinued"));
            basePack(u, p, o);
            return o;
        }
        JsonObject o = cartAnswer(owned, "");
        o.getAsJsonObject("transaction").addProperty("subscribed", true);
        o.getAsJsonObject("transaction").addProperty("expires_at",
                StubServer.iso(StubServer.millis(text(owned, "captured_at")) + 365L * 86400_000L).substring(0, 10));
        return o;
    }

    /** An offer that adds to another package names it while the user lacks it (package field "needs"). */
    private void basePack(User u, JsonObject p, JsonObject o) {
        JsonObject basePack = p.has("needs") ? s.find("packages", "id", num(p, "needs")) : null;
        o.addProperty("havenot_base", basePack != null && !bought(u, "package_id", num(basePack, "id")));
        if (basePack != null) {
            o.add("base_pack_name", basePack.get("title"));
            o.add("base_pack_id", basePack.get("id"));
        }
    }

    // --- payment ---

    static String sha512(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The gateway's parameters for the cart, signed with the merchant salt as PayU checks them. */
    private Object hash(Req r) {
        User u = r.user();
        JsonObject t = pending(u, r.num("merchant_ref_no"));
        JsonObject gw = s.db.getAsJsonObject("payu");
        String key = text(gw, "key"), salt = text(gw, "salt");
        String txnid = String.valueOf(num(t, "merchant_ref_no"));
        String amount = String.format("%.2f", dbl(t, "total"));
        String product = text(t, "package_title");
        String first = r.str("first_name") == null ? u.name : r.str("first_name");
        String email = r.str("email") == null ? u.email : r.str("email");
        String phone = r.str("phone") == null ? u.phone_no : r.str("phone");
        JsonObject o = base(true, "");
        o.addProperty("key", key);
        o.addProperty("hash", sha512(key + "|" + txnid + "|" + amount + "|" + product + "|" + first + "|" + email + "|||||||||||" + salt));
        o.addProperty("mobile_sdk_hash", sha512(key + "|vas_for_mobile_sdk|default|" + salt));
        o.addProperty("vas_sdk_hash", sha512(key + "|vas_for_mobile_sdk|default|" + salt));
        int gateway = r.num("payment_gateway");
        // PayU (1) and Easebuzz (10) take rupees; Razorpay (any other code) takes paise
        o.addProperty("amount", gateway == 1 || gateway == 10 ? amount : String.valueOf(Math.round(dbl(t, "total") * 100)));
        o.addProperty("productinfo", product);
        o.addProperty("firstname", first);
        o.addProperty("email", email);
        o.addProperty("txnid", txnid);
        String base = Content.baseUrl(r) + "payment/";
        o.addProperty("surl", base + "success");
        o.addProperty("furl", base + "failure");
        o.addProperty("curl", base + "cancel");
        o.addProperty("user_credentials", key + ":" + u.email);
        o.addProperty("phone_no", phone);
        return o;
    }

    private Object capture(Req r, String txnid, String paymentId, boolean success) {
        User u = r.user();
        int ref;
        try {
            ref = Integer.parseInt(txnid);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "No such order.");
        }
        return close(pending(u, ref), paymentId, success);
    }

    /**
     * PayU's post of a payment's outcome to surl or furl: no user signs it, PayU does, with the merchant salt over
     * the order as hash() stated it. The answer is the page PayU's checkout hands back to the app as its result.
     */
    private Object payuOutcome(Req r) {
        JsonObject gw = s.db.getAsJsonObject("payu");
        JsonObject t = s.need("transactions", "merchant_ref_no", r.num("txnid"));
        String status = r.required("status");
        String hash = sha512(text(gw, "salt") + "|" + status + "|||||||||||" + r.str("email") + "|" + r.str("firstname") + "|"
                + text(t, "package_title") + "|" + String.format("%.2f", dbl(t, "total")) + "|" + num(t, "merchant_ref_no") + "|" + text(gw, "key"));
        if (!hash.equals(r.str("hash")))
            throw new HttpError(403, "The payment's hash does not match.");
        if (!"pending".equals(text(t, "status")))
            throw new HttpError(400, "This order is closed.");
        JsonObject o = close(t, r.str("mihpayid"), "success".equals(status));
        return new StubServer.Raw(200, "text/plain; charset=utf-8", text(o, "message").getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject close(JsonObject t, String paymentId, boolean success) {
        if (!success || paymentId == null || paymentId.isEmpty()) {
            t.addProperty("status", "failed");
            return base(false, "The payment did not go through; nothing was charged.");
        }
        t.addProperty("status", "captured");
        t.addProperty("payment_id", paymentId);
        t.addProperty("captured_at", StubServer.now());
        return base(true, "Payment received: " + text(t, "package_title") + " is yours.");
    }
}
