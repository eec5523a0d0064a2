/*
 * Walks a signed-in user through pricing, passes, offers, the cart with its coupons, and payment
 * through three gateways. Each test gets a fresh AppStart signed in as cat. Screens are opened
 * directly or followed from the intent the previous screen started. No gateway checkout runs for
 * real: the test either builds the checkout activity the app launched or hands the payment screen
 * a result itself, then forwards the payment screen's result to the cart with receiveResult. The
 * payment_gateway default preference selects the checkout, per the asserts: unset for the default
 * one, 1 for PayU and 2 for Razorpay. A purchase counts as granted when pricing shows "Already
 * Bought" and the server lets concept 3 be downloaded.
 */
package in.syvolix.app.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.payu.india.Model.PaymentParams;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import in.syvolix.app.AppStart;
import in.syvolix.app.R;
import in.syvolix.app.activities.BaseLoggedInActivity;
import in.syvolix.app.activities.OffersActivity;
import in.syvolix.app.activities.PassActivity;
import in.syvolix.app.activities.PaymentDetailsActivity;
import in.syvolix.app.activities.PricingActivity;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.fragments.GoPremiumDialogFragment;
import in.syvolix.app.fragments.GoPremiumURLDialogFragment;
import in.syvolix.app.services.SyvolixService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import server.StubServer;

/** Pricing, passes, the cart with its coupons and the payment, as a signed-in user meets them. */
@RunWith(RobolectricTestRunner.class)
public class PricingPaymentTest {
    /**
     * Created fresh for each test in signIn and closed in stop.
     */
    private AppStart app;

    /** The dialogs' singletons outlive a test's activities, which Robolectric never destroys: each test starts without them. */
    private static void forgetDialogs() throws Exception {
        for (Class<?> dialog : List.of(GoPremiumDialogFragment.class, GoPremiumURLDialogFragment.class)) {
            // setAccessible lets the static field be written whatever its access modifier, and
            // passing null as the target works because the field is static.
            Field instance = dialog.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Before
    public void signIn() throws Exception {
        // Cleared before AppStart starts, so no dialog bound to an earlier test's activity is
        // reused.
        forgetDialogs();
        app = new AppStart(null, null);
        app.signIn("cat");
    }

    @After
    public void stop() throws Exception {
        // Cleared again afterwards, so test classes that run later don't inherit a dialog either.
        forgetDialogs();
        app.close();
    }

    /**
     * Every screen gets exactly one extra; the tests pass "none" and "" where the screen needs
     * none.
     */
    private Activity open(Class<? extends Activity> screen, String key, String value) throws Exception {
        // each screen is opened as its caller in the app opens it; no test needs the app's home (launching it took seconds a test)
        return app.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Types the code and taps apply; settle waits for the server's answer before the total is
     * read.
     */
    private void coupon(Activity cart, String code) throws Exception {
        ((EditText) cart.findViewById(R.id.coupon_input)).setText(code);
        cart.findViewById(R.id.apply_coupon).performClick();
        app.settle();
    }

    /** Fills the payment form and pays; returns the checkout the app opened (the started intent). */
    private Intent pay(Activity details) throws Exception {
        // Name and phone come prefilled from the signed-in profile; only the city and the state
        // have to be entered.
        assertEquals("Asha", text(details, R.id.input_first_name));
        assertEquals("9000000001", text(details, R.id.input_phone));
        ((EditText) details.findViewById(R.id.input_city)).setText("Pune");
        ((Spinner) details.findViewById(R.id.spinner)).setSelection(20);
        app.settle();
        details.findViewById(R.id.pay_button).performClick();
        app.settle();
        // The checkout is launched but not run; the next started intent is taken so its target
        // class and extras can be inspected.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The checkout stand-in runs and answers as it does: unpaid. */
    private void runStandIn(Activity details, Intent checkout) throws Exception {
        // Builds whatever activity the checkout intent names, with that intent, then copies its
        // result code and data into the payment screen's onActivityResult.
        Activity standIn = Robolectric.buildActivity(Class.forName(checkout.getComponent().getClassName())
                .asSubclass(Activity.class), checkout).setup().get();
        shadowOf(details).receiveResult(checkout, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        app.settle();
    }

    /** The checkout's paid answer handed to the payment screen, which finishes; its result goes back to the cart, which shows the package bought. */
    private void paid(Activity cart, Intent toDetails, Activity details, Intent checkout, Intent answer) throws Exception {
        // A paid answer must make the payment screen finish, and its result is then delivered to
        // the cart. The cart must show the bought message and disable proceed.
        shadowOf(details).receiveResult(checkout, Activity.RESULT_OK, answer);
        app.settle();
        assertTrue(details.isFinishing());
        shadowOf(cart).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals("Payment received: CAT Complete is yours.", text(cart, R.id.cart_message));
        assertFalse(cart.findViewById(R.id.proceed_button).isEnabled());
    }

    private Activity cartFromPricing() throws Exception {
        // The cart total comes out as 4999 × 1.18 = 5898.82; the pass's 9999 gives 11798.82 the
        // same way.
        Activity pricing = open(PricingActivity.class, "course_slug", "cat");
        List<String> shown = AppStart.texts(pricing);
        assertTrue(shown.toString(), shown.containsAll(List.of("CAT Complete", "4999", "7999", "All mocks", "Enroll Now")));
        pricing.findViewById(R.id.buy).performClick();
        Activity cart = app.follow();
        assertTrue(cart instanceof PricingCartActivity);
        assertEquals("Rs 5898.82", text(cart, R.id.cart_total));
        return cart;
    }

    @Test
    public void couponLowersThePriceAndTheUnpaidCheckoutGrantsNothing() throws Exception {
        Activity cart = cartFromPricing();
        // A blank code is rejected with a toast.
        coupon(cart, " ");
        assertEquals("Enter a coupon code", ShadowToast.getTextOfLatestToast());
        // An unknown code leaves the total at 5898.82.
        coupon(cart, "NOSUCH");
        assertEquals("The coupon NOSUCH is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals("Rs 5898.82", text(cart, R.id.cart_total));
        // The lower-case save20 is accepted. It takes 20% of 4999, which is 999.80, and (4999 −
        // 999.80) × 1.18 = 4719.056 rounds to 4719.06.
        coupon(cart, "save20");
        assertEquals("- Rs 999.80", text(cart, R.id.cart_discount));
        assertEquals("Rs 4719.06", text(cart, R.id.cart_total));

        cart.findViewById(R.id.proceed_button).performClick();
        Activity details = app.follow();
        // Paying before pay() has filled the form is refused because no state is selected.
        details.findViewById(R.id.pay_button).performClick();
        assertEquals("Please Select a State", ShadowToast.getTextOfLatestToast());
        Intent checkout = pay(details);
        // With payment_gateway unset, this is the checkout class launched.
        assertEquals("com.easebuzz.payment.kit.PWECouponsActivity", checkout.getComponent().getClassName());
        runStandIn(details, checkout);
        // An unpaid answer shows an error and leaves the payment screen open.
        assertEquals("There's an error associated with payment", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        // Nothing was granted, so pricing still offers "Enroll Now".
        Activity pricing = open(PricingActivity.class, "course_slug", "cat");
        assertTrue(pricing + " " + AppStart.texts(pricing), AppStart.texts(pricing).contains("Enroll Now"));
    }

    @Test
    public void paidCheckoutIsCapturedAndUnlocksThePackage() throws Exception {
        Activity cart = cartFromPricing();
        cart.findViewById(R.id.proceed_button).performClick();
        // peek leaves the intent in the queue for app.follow. toDetails is kept as the request the
        // cart later receives its result for.
        Intent toDetails = shadowOf(cart).peekNextStartedActivityForResult().intent;
        Activity details = app.follow();
        Intent checkout = pay(details);
        // the test alone sets the checkout to paid: Easebuzz's answer for the cart's order
        String txnid = String.valueOf(((PaymentDetailsActivity) details).getIntent().getExtras()
                .<in.syvolix.app.models.Transaction>getParcelable("transaction").merchant_ref_no);
        Intent paid = new Intent().putExtra("payment_response",
                "{\"easepayid\":\"E1001\",\"status\":\"success\",\"txnid\":\"" + txnid + "\"}");
        paid(cart, toDetails, details, checkout, paid);

        Activity pricing = open(PricingActivity.class, "course_slug", "cat");
        assertTrue(pricing + " " + AppStart.texts(pricing), AppStart.texts(pricing).contains("Already Bought"));
        // The once-locked concept 3 now downloads.
        assertEquals(200, SyvolixService.getAPI().downloadConcept(3).execute().code());
        // Opening the cart for an owned package reports the subscription and disables proceed.
        // Only the sentence's start is checked, so the expiry shown is not pinned.
        Activity link = open(PricingCartActivity.class, "payment_url", "cat-complete");
        assertTrue(text(link, R.id.cart_message).startsWith("You are already subscribed to this package till 20"));
        assertFalse(link.findViewById(R.id.proceed_button).isEnabled());
    }

    /** PayU's post of the outcome to the surl it was handed, signed as PayU signs it with the merchant's salt (or with a forged hash). */
    private okhttp3.Response payUPosts(PaymentParams params, String hash) throws Exception {
        // The salt is read from the same data file StubServer loads, so the computed hash matches
        // what the server recomputes.
        JsonObject payu = new Gson().fromJson(Files.readString(Paths.get(StubServer.DEFAULT_DATA)), JsonObject.class).getAsJsonObject("payu");
        // The fields are joined with pipes in the fixed order the server checks, with the unused
        // fields between status and email left empty.
        String signed = payu.get("salt").getAsString() + "|success|||||||||||" + params.getEmail() + "|" + params.getFirstName() + "|"
                + params.getProductInfo() + "|" + params.getAmount() + "|" + params.getTxnId() + "|" + params.getKey();
        StringBuilder sha = new StringBuilder();
        // SHA-512 gives 64 bytes; writing each as two lowercase hex digits yields the
        // 128-character hash.
        for (byte b : MessageDigest.getInstance("SHA-512").digest(signed.getBytes(StandardCharsets.UTF_8)))
            sha.append(String.format("%02x", b));
        FormBody form = new FormBody.Builder().add("mihpayid", "403993715521").add("status", "success").add("txnid", params.getTxnId())
                .add("amount", params.getAmount()).add("productinfo", params.getProductInfo()).add("firstname", params.getFirstName())
                .add("email", params.getEmail()).add("hash", hash != null ? hash : sha.toString()).build();
        // Posts straight to the surl with a separate OkHttpClient, bypassing the app entirely.
        return new OkHttpClient().newCall(new Request.Builder().url(params.getSurl()).post(form).build()).execute();
    }

    @Test
    public void paidPayUCheckoutIsCapturedThroughItsSurlAndUnlocksThePackage() throws Exception {
        // commit() writes synchronously, so the PayU selection is in place before the cart reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("payment_gateway", 1).commit();
        Activity cart = cartFromPricing();
        cart.findViewById(R.id.proceed_button).performClick();
        Intent toDetails = shadowOf(cart).peekNextStartedActivityForResult().intent;
        Activity details = app.follow();
        Intent checkout = pay(details);
        PaymentParams params = checkout.getParcelableExtra("payment_params");
        // the test alone plays PayU taking the payment: a post not signed with the salt captures nothing
        assertEquals(403, payUPosts(params, "0f").code());
        assertEquals("pending", app.server().state("transactions").get(0).getAsJsonObject().get("status").getAsString());
        // PayU's checkout hands the app the surl page's answer as its result
        Intent paid = new Intent().putExtra("result", payUPosts(params, null).body().string());
        paid(cart, toDetails, details, checkout, paid);

        // The server marks the transaction captured and keeps mihpayid as payment_id.
        JsonObject stored = app.server().state("transactions").get(0).getAsJsonObject();
        assertEquals("captured", stored.get("status").getAsString());
        assertEquals("403993715521", stored.get("payment_id").getAsString());
        assertEquals(200, SyvolixService.getAPI().downloadConcept(3).execute().code());
    }

    @Test
    public void lockedContentSendsAFreeUserToPricingAndToTheOfferCart() throws Exception {
        // OffersActivity serves here only as a logged-in screen that checkForUpgrades can run on.
        Activity offers = open(OffersActivity.class, "none", "");
        Response<?> locked = SyvolixService.getAPI().downloadConcept(3).execute();
        // For the locked response, checkForUpgrades returns false and raises the premium dialog
        // instead.
        assertFalse(((BaseLoggedInActivity) offers).checkForUpgrades(locked.code(), locked));
        app.settle();
        AlertDialog premium = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppStart.texts(premium.getWindow().getDecorView()).contains("This is premium content. Buy a package of cat to open it."));
        // The positive button opens pricing for the course named in the dialog.
        premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity pricing = app.follow();
        assertTrue(AppStart.texts(pricing).containsAll(List.of("CAT Complete", "Enroll Now")));

        // a locked list item's dialog, with the payment fields of the server's list
        ((BaseLoggedInActivity) pricing).showPremiumPopupUrl("pricing/cat/1", "CAT Complete", 4999, "Everything in CAT Complete");
        app.settle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The price argument appears in the dialog as "Rs 4999/-"; accepting opens a cart at the
        // full total with proceed enabled.
        assertTrue(AppStart.texts(offer.getWindow().getDecorView()).contains("Rs 4999/-"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity cart = app.follow();
        assertEquals("Rs 5898.82", text(cart, R.id.cart_total));
        assertTrue(cart.findViewById(R.id.proceed_button).isEnabled());
    }

    @Test
    public void closedPayUAndRazorpayCheckoutsGrantNothing() throws Exception {
        // the gateway an earlier remote-config fetch stored: PayU, then Razorpay
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("payment_gateway", 1).commit();
        Activity cart = cartFromPricing();
        cart.findViewById(R.id.proceed_button).performClick();
        Activity details = app.follow();
        Intent checkout = pay(details);
        assertEquals("com.payu.payuui.Activity.PayUBaseActivity", checkout.getComponent().getClassName());
        // PayU receives the cart total as a two-decimal string.
        assertEquals("5898.82", checkout.<PaymentParams>getParcelableExtra("payment_params").getAmount());
        runStandIn(details, checkout);
        // The unpaid PayU answer shows a different message from the default checkout's.
        assertEquals("Could not receive data", ShadowToast.getTextOfLatestToast());
        details.finish();

        // Switching to 2 between purchases takes effect on the next proceed, without restarting
        // the cart.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("payment_gateway", 2).commit();
        cart.findViewById(R.id.proceed_button).performClick();
        Intent toDetails = shadowOf(cart).peekNextStartedActivityForResult().intent;
        details = app.follow();
        checkout = pay(details);
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // Checkout's answer to the app when the user closes it (its own result handling needs the device's runtime)
        ((PaymentResultListener) details).onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled");
        app.settle();
        assertTrue(details.isFinishing());
        shadowOf(cart).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals("The payment did not go through; nothing was charged.", text(cart, R.id.cart_message));
        // Neither closed checkout granted the package.
        assertTrue(AppStart.texts(open(PricingActivity.class, "course_slug", "cat")).contains("Enroll Now"));
    }

    @Test
    public void passAndOfferOpenTheirCarts() throws Exception {
        Activity passes = open(PassActivity.class, "none", "");
        assertTrue(AppStart.texts(passes).containsAll(List.of("All-course pass", "9999", "Enroll Now")));
        passes.findViewById(R.id.buy).performClick();
        Activity cart = app.follow();
        assertEquals("All-course pass", text(cart, R.id.package_title));
        assertEquals("Rs 11798.82", text(cart, R.id.cart_total));

        Activity offers = open(OffersActivity.class, "none", "");
        assertTrue(AppStart.texts(offers).contains("CAT Complete: use SAVE20"));
        ((RecyclerView) offers.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        cart = app.follow();
        assertEquals("CAT Complete", text(cart, R.id.package_title));
        // The upper-case SAVE20 gives the same 4719.06 as save20 did in the first test.
        coupon(cart, "SAVE20");
        assertEquals("Rs 4719.06", text(cart, R.id.cart_total));
    }
}
