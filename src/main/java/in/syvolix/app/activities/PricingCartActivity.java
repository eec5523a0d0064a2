/*
 * Drives a purchase. onCreate reads the extras, leaves the proceed button disabled and calls
 * loadCart, whose response fills the price views and enables the button. Package carts answer
 * through an inline callback that stores transaction; payment links and every coupon answer
 * through offerCallback, which stores offerTransction and decides the button state. applyCoupon
 * needs one of the two stored transactions for its merchant reference. proceed forwards whichever
 * is set to PaymentDetailsActivity, whose result comes back in onActivityResult.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.FeatureRecycleAdapter;
import in.syvolix.app.models.OfferTransction;
import in.syvolix.app.models.Transaction;
import in.syvolix.app.requests.ApplyCouponRequestVO;
import in.syvolix.app.requests.OfferRequestVO;
import in.syvolix.app.requests.PricingCartRequestVO;
import in.syvolix.app.responses.OfferCartResponseVO;
import in.syvolix.app.responses.PricingCartResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The cart: a package (packageId, with passId for a pass) or a payment link ("payment_url": an
 * offer, batch or exam package slug) priced by the server, a coupon on it, then the payment
 * details. A payment link's cart and a cart with a coupon hold an OfferTransction, a package's
 * cart a Transaction, and PaymentDetailsActivity is told which by "offerOrNot".
 */
public class PricingCartActivity extends BaseLoggedInActivity {
    /**
     * The request code that onActivityResult matches to tell the payment screen's result apart
     * from any other.
     */
    private static final int PAYMENT = 7;

    private String payment_url;
    private int packageId, passId;
    private Transaction transaction;
    private OfferTransction offerTransction;
    /**
     * Kept from the latest response that carries it; a response without it keeps the earlier
     * value.
     */
    private String user_info;

    private TextView titleText, amountText, discountText, taxText, totalText, messageText;
    private EditText couponInput;
    private Button proceedButton;
    private RecyclerView featuresView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Cart");

        Bundle extras = getIntent().getExtras();
        // A non-null payment_url selects the offer cart; otherwise packageId and passId price a
        // package, each 0 when its extra is absent.
        payment_url = extras.getString("payment_url");
        packageId = extras.getInt("packageId");
        passId = extras.getInt("passId");

        titleText = (TextView) findViewById(R.id.package_title);
        amountText = (TextView) findViewById(R.id.cart_amount);
        discountText = (TextView) findViewById(R.id.cart_discount);
        taxText = (TextView) findViewById(R.id.cart_tax);
        totalText = (TextView) findViewById(R.id.cart_total);
        messageText = (TextView) findViewById(R.id.cart_message);
        couponInput = (EditText) findViewById(R.id.coupon_input);
        featuresView = (RecyclerView) findViewById(R.id.features);
        featuresView.setLayoutManager(new LinearLayoutManager(this));
        proceedButton = (Button) findViewById(R.id.proceed_button);
        // Disabled until a cart has loaded, so proceed is reached only once a transaction is
        // stored.
        proceedButton.setEnabled(false);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });
        findViewById(R.id.apply_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCoupon();
            }
        });

        // One dialog serves the load and every coupon request, and each callback dismisses it.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading ...");
        loadCart();
    }

    private void loadCart() {
        progressDialog.show();
        if (payment_url != null) {
            // Uses the same offerCallback as coupons, since both answer with an
            // OfferCartResponseVO.
            SyvolixService.getAPI().getOfferCart(new OfferRequestVO(payment_url)).enqueue(offerCallback);
            return;
        }
        SyvolixService.getAPI().getPricingCart(new PricingCartRequestVO(packageId, passId)).enqueue(new Callback<PricingCartResponseVO>() {
            @Override
            public void onResponse(Call<PricingCartResponseVO> call, Response<PricingCartResponseVO> response) {
                progressDialog.dismiss();
                // When checkForUpgrades returns false nothing more is done, and the button stays
                // disabled.
                if (!checkForUpgrades(response.code(), response))
                    return;
                PricingCartResponseVO cart = response.body();
                // No body, success false or no transaction each show the server message, or the
                // generic one when there is none.
                if (cart == null || !cart.success || cart.transaction == null) {
                    showError(cart == null ? null : cart.message);
                    return;
                }
                transaction = cart.transaction;
                if (cart.user_info != null)
                    user_info = cart.user_info;
                showCart(transaction.package_title, transaction.amount, transaction.discount, transaction.stax, transaction.total, cart.features);
                if (transaction.coupon != null)
                    couponInput.setText(transaction.coupon);
                proceedButton.setEnabled(true);
            }

            @Override
            public void onFailure(Call<PricingCartResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    /** Answers both the payment link's cart and a coupon applied to any cart. */
    private final Callback<OfferCartResponseVO> offerCallback = new Callback<OfferCartResponseVO>() {
        @Override
        public void onResponse(Call<OfferCartResponseVO> call, Response<OfferCartResponseVO> response) {
            progressDialog.dismiss();
            if (!checkForUpgrades(response.code(), response))
                return;
            OfferCartResponseVO cart = response.body();
            // A refused coupon leaves the cart as it was.
            if (cart == null || !cart.success || cart.transaction == null) {
                showError(cart == null ? null : cart.message);
                return;
            }
            // After a coupon on a package cart this is set as well, so proceed then sends the
            // offer transaction with offerOrNot true.
            offerTransction = cart.transaction;
            if (cart.user_info != null)
                user_info = cart.user_info;
            showCart(offerTransction.package_title, offerTransction.amount, offerTransction.discount, offerTransction.stax, offerTransction.total, cart.features);
            if (cart.coupon != null)
                couponInput.setText(cart.coupon);

            // The message is shown first and hidden again only in the plain case, so each branch
            // sets its own text and the button state.
            messageText.setVisibility(View.VISIBLE);
            // The checks run in order: subscribed wins over discontinued, and both win over a
            // missing base package.
            if (offerTransction.subscribed) {
                messageText.setText("You are already subscribed to this package till " + offerTransction.expires_at);
                proceedButton.setEnabled(false);
            } else if (offerTransction.discontinued) {
                messageText.setText("This package is no longer available");
                proceedButton.setEnabled(false);
            } else if (cart.havenot_base && cart.base_pack_id != null) {
                // The offer adds to a package the user has not bought: the button opens that
                // package's cart instead.
                final int base_pack_id = cart.base_pack_id;
                messageText.setText("This offer needs " + cart.base_pack_name + ", buy it first");
                proceedButton.setText("Buy " + cart.base_pack_name);
                proceedButton.setEnabled(true);
                // This replaces the proceed listener, so later taps open the base package's cart
                // instead of calling proceed.
                proceedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PricingCartActivity.this, PricingCartActivity.class);
                        intent.putExtra("packageId", base_pack_id);
                        startActivity(intent);
                    }
                });
            } else {
                messageText.setVisibility(View.GONE);
                proceedButton.setEnabled(true);
            }
        }

        @Override
        public void onFailure(Call<OfferCartResponseVO> call, Throwable t) {
            progressDialog.dismiss();
            nointernetBar();
        }
    };

    private void applyCoupon() {
        String coupon = couponInput.getText().toString().trim();
        if (coupon.isEmpty()) {
            Toast.makeText(this, "Enter a coupon code", Toast.LENGTH_LONG).show();
            return;
        }
        // Without a loaded cart there is no merchant reference to attach the coupon to, so the tap
        // is ignored.
        if (transaction == null && offerTransction == null)
            return;
        // The offer transaction comes first, so a second coupon uses the reference from the last
        // coupon result.
        int merchant_ref_no = offerTransction != null ? offerTransction.merchant_ref_no : transaction.merchant_ref_no;
        progressDialog.show();
        SyvolixService.getAPI().applyCoupon(new ApplyCouponRequestVO(merchant_ref_no, coupon)).enqueue(offerCallback);
    }

    private void showCart(String title, double amount, double discount, double stax, double total, ArrayList<String> features) {
        titleText.setText(title);
        amountText.setText(price(amount));
        // The discount always gets a leading minus; for example, 200 becomes "- Rs 200.00".
        discountText.setText("- " + price(discount));
        taxText.setText(price(stax));
        totalText.setText(price(total));
        // A null features list leaves the previous adapter in place.
        if (features != null)
            featuresView.setAdapter(new FeatureRecycleAdapter(features));
    }

    private static String price(double value) {
        // Locale.US keeps the dot as the decimal separator whatever the device locale; 1499.5
        // formats as "Rs 1499.50".
        return String.format(Locale.US, "Rs %.2f", value);
    }

    private void showError(String message) {
        // An empty server message counts as none and falls back to the generic string.
        if (message != null && !message.isEmpty())
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_LONG).show();
    }

    private void proceed() {
        Intent intent = new Intent(this, PaymentDetailsActivity.class);
        // The flag follows offerTransction alone, so a package cart with a coupon applied is sent
        // as an offer.
        intent.putExtra("offerOrNot", offerTransction != null);
        if (offerTransction != null)
            intent.putExtra("transaction", offerTransction);
        else
            intent.putExtra("transaction", transaction);
        if (user_info != null)
            intent.putExtra("user_info", user_info);
        // Started for a result under PAYMENT so that onActivityResult can show the outcome.
        startActivityForResult(intent, PAYMENT);
    }

    /** PaymentDetailsActivity's answer: the server's word on the payment; a captured one closes the cart. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, no data, or data without a "result" string changes nothing.
        if (requestCode != PAYMENT || data == null || data.getStringExtra("result") == null)
            return;
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(data.getStringExtra("result"));
        // Only RESULT_OK disables the button; any other code shows the message and leaves the
        // button usable.
        if (resultCode == RESULT_OK)
            proceedButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
