/*
 * Collects the buyer's name, email, phone, city and state, asks the backend for payment
 * parameters, and hands off to one of three gateway SDKs: PayU, Easebuzz or Razorpay. The gateway
 * is picked by a code kept in shared preferences and refreshed from Firebase Remote Config. The
 * offerOrNot extra decides whether transaction or offerTransction holds the order, and every later
 * merchant_ref_no read branches on it the same way. proceed validates the form, sends the details
 * to getHash, and routes the response by the request's payment_gateway value. Easebuzz and
 * Razorpay outcomes are reported to the backend through capture calls, and a capture response or a
 * successful PayU result finishes this activity with an intent carrying the outcome.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Payu.Payu;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import in.syvolix.app.R;
import in.syvolix.app.models.OfferTransction;
import in.syvolix.app.models.Transaction;
import in.syvolix.app.requests.CaptureEasebuzzPaymentRequestVO;
import in.syvolix.app.requests.CapturePaymentRequestVO;
import in.syvolix.app.requests.PaymentHashRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.responses.PaymentHashResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentDetailsActivity extends BaseLoggedInActivity implements AdapterView.OnItemSelectedListener, PaymentResultListener {
    /**
     * Default gateway code. It is used both as the Remote Config default and as the fallback when
     * shared preferences hold no value, so a fresh install routes to the Easebuzz branch of
     * proceed.
     */
    private static final Long PAYMENT_GATEWAY = 10L;
    static final String REMOTE_KEY = "payment_gateway";
    private EditText firstNameText;
    private EditText lastNameText;
    private EditText emailText;
    private EditText phoneText;
    private Spinner spinner;
    private EditText cityText;
    private Button payButton;
    private PaymentParams mPaymentParams;
    private PayuConfig payuConfig;
    private Intent intent;
    private String user_info;
    private Transaction transaction;
    private OfferTransction offerTransction;
    /**
     * Fixed in onCreate from the extras. When true only offerTransction is set, otherwise only
     * transaction, so the unused one stays null.
     */
    private boolean offerOrNot;
    /**
     * True once the spinner shows a real state instead of the trailing "Select State" hint entry;
     * validate refuses to pass while it is false.
     */
    boolean selected = false;
    /**
     * Gateway code sent with the hash request; overwritten in onCreate from shared preferences.
     */
    Long flag = PAYMENT_GATEWAY;
    SharedPreferences mSharedPreferences;
    private ProgressDialog progressDialog;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Registered in onCreate, because activity result launchers must be registered before the
     * activity is started; used only by the Easebuzz branch of proceed.
     */
    private ActivityResultLauncher<Intent> pweActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing_user_details);
        Checkout.preload(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // fetch only starts an asynchronous Remote Config fetch, and its listeners run later on
        // the main thread. The read on the next line therefore sees the value stored by an earlier
        // launch, or PAYMENT_GATEWAY on the first run.
        fetch(mSharedPreferences);

        flag = mSharedPreferences.getLong(REMOTE_KEY, PAYMENT_GATEWAY);
        // getExtras() must be non-null here; the caller is expected to supply offerOrNot,
        // transaction and optionally user_info.
        offerOrNot = bundle.getBoolean("offerOrNot");
        if (offerOrNot) {
            offerTransction = bundle.getParcelable("transaction");
        } else {
            transaction = bundle.getParcelable("transaction");
        }
        user_info = bundle.getString("user_info", "");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registers this activity with the PayU SDK before navigateToBaseActivity can build PayU
        // parameters.
        Payu.setInstance(this);

        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceed();
            }
        });

        firstNameText = (EditText) findViewById(R.id.input_first_name);
        lastNameText = (EditText) findViewById(R.id.input_last_name);
        emailText = (EditText) findViewById(R.id.input_email);
        phoneText = (EditText) findViewById(R.id.input_phone);
        cityText = (EditText) findViewById(R.id.input_city);
        spinner = (Spinner) findViewById(R.id.spinner);
        // user_info is expected to be a JSON object with first_name, last_name, email and
        // phone_no. A missing key throws JSONException, which stops prefilling at that field and
        // leaves the rest blank.
        if (user_info != "") {
            try {
                JSONObject j = new JSONObject(user_info);
                firstNameText.setText(j.getString("first_name"));
                lastNameText.setText(j.getString("last_name"));
                emailText.setText(j.getString("email"));
                phoneText.setText(j.getString("phone_no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Spinner Drop down elements
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);

                // Position getCount() is the hidden trailing hint entry. It is reached only
                // through the setSelection call below, so the closed spinner shows it as grey hint
                // text rather than as a chosen value.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return v;
            }

            @Override
            public int getCount() {
                // With 39 added entries the spinner reports 38. The drop-down therefore lists only
                // the real states, while "Select State" at index 38 stays selectable from code.
                return super.getCount() - 1; // you dont display last item. It is used as hint.
            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add("Andaman and Nicobar Islands");
        adapter.add("Andhra Pradesh");
        adapter.add("Arunachal Pradesh");
        adapter.add("Assam");
        adapter.add("Bihar");
        adapter.add("Chandigarh");
        adapter.add("Chhattisgarh");
        adapter.add("Dadra and Nagar Haveli");
        adapter.add("Daman and Diu");
        adapter.add("Delhi");
        adapter.add("Goa");
        adapter.add("Gujarat");
        adapter.add("Haryana");
        adapter.add("Himachal Pradesh");
        adapter.add("Jammu & Kashmir");
        adapter.add("Jharkhand");
        adapter.add("Karnataka");
        adapter.add("Kerala");
        adapter.add("Lakshadweep");
        adapter.add("Madhya Pradesh");
        adapter.add("Maharashtra");
        adapter.add("Manipur");
        adapter.add("Meghalaya");
        adapter.add("Mizoram");
        adapter.add("Nagaland");
        adapter.add("Odisha");
        adapter.add("Puducherry");
        adapter.add("Punjab");
        adapter.add("Rajasthan");
        adapter.add("Sikkim");
        adapter.add("Tamil Nadu");
        adapter.add("Telangana");
        adapter.add("Tripura");
        adapter.add("Uttar Pradesh");
        adapter.add("Uttarakhand");
        adapter.add("West Bengal");
        adapter.add("Ladakh");
        adapter.add("Other Territory");
        adapter.add("Select State");

        spinner.setAdapter(adapter);
        spinner.setPrompt("Select your State!");
        // Selects index 38, the hint entry, so no state is chosen initially and onItemSelected
        // leaves selected false.
        spinner.setSelection(adapter.getCount());
        spinner.setOnItemSelectedListener(this);

        pweActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Easebuzz returns its outcome as a JSON string in the payment_response
                        // extra. A null data intent means nothing came back, and only a toast is
                        // shown.
                        Intent data = result.getData();
                        if (data != null) {
                            data.getStringExtra("result");
                            String paymentResponse = data.getStringExtra("payment_response");
                            Gson gson = new Gson();
                            // Gson parses into a Map of raw JSON values. The easepayid, status and
                            // txnid fields are cast to String, so a non-string JSON value there
                            // would fail the cast.
                            Map<String, Object> map = gson.fromJson(paymentResponse, Map.class);
                            SyvolixService.MobileAPI api = SyvolixService.getAPI();
                            Call<BaseResponseVO> call = api.captureEasebuzzPayment(new CaptureEasebuzzPaymentRequestVO((String) map.get("easepayid"), (String) map.get("status"), (String) map.get("txnid")));
                            call.enqueue(new Callback<BaseResponseVO>() {
                                @Override
                                public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                                    // The activity finishes even when the body is null, but the
                                    // result stays unset in that case. On a network failure it
                                    // only shows a toast and stays open with the pay button still
                                    // disabled.
                                    if (response.body() != null) {
                                        BaseResponseVO vo = response.body();
                                        Intent intent = new Intent();
                                        intent.putExtra("result", vo.message);
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                }

                                @Override
                                public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                                    Toast.makeText(PaymentDetailsActivity.this, "Could not receive data", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            Toast.makeText(PaymentDetailsActivity.this, "There's an error associated with payment", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * Fixed value returned to the base activity.
     */
    protected int getSelection() {
        return 5;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The initial selection of the hint entry also calls this method, and the check keeps
        // selected false for it.
        if (!String.valueOf(spinner.getSelectedItem().toString()).equalsIgnoreCase("Select State")) {
            selected = true;
            Log.d("PaymentDetailsActivity", "" + selected);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        selected = false;
        Log.d("PaymentDetailsActivity", "" + selected);
    }

    /**
     * Installs developer-mode settings and a default of PAYMENT_GATEWAY for REMOTE_KEY before
     * fetching. getLong therefore falls back to 10 when the server has no value.
     */
    public void fetch(SharedPreferences sh) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true).build();

        final Map<String, Object> default_config = new HashMap<>();
        default_config.put(REMOTE_KEY, PAYMENT_GATEWAY);
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(default_config);
        fetchConfig(sh);
    }

    public void fetchConfig(SharedPreferences sh) {
        long cacheExp = 0L;
        // With the settings applied in fetch, developer mode is on, so cacheExp stays 0 and cached
        // values count as expired at once. Without developer mode they would be reused for 300
        // seconds.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExp = 0L;
        } else {
            cacheExp = 5 * 60L;
        }

        mFirebaseRemoteConfig.fetch(cacheExp)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Activation is needed before getLong returns the fetched value instead of
                        // the previously active or default one.
                        mFirebaseRemoteConfig.activateFetched();
                        // Remote config updated, now save to shared preference
                        SharedPreferences.Editor editor = sh.edit();
                        editor.putLong(REMOTE_KEY, mFirebaseRemoteConfig.getLong(REMOTE_KEY));
                        // commit writes synchronously. The stored value is read only in the next
                        // onCreate, not in this session's flag.
                        editor.commit();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // Error while updating remote config, update shared preference with the current value
                        SharedPreferences.Editor editor = sh.edit();
                        // On failure getLong still yields the last activated value, or the default
                        // 10, so the preference is always written with some gateway code.
                        editor.putLong(REMOTE_KEY, mFirebaseRemoteConfig.getLong(REMOTE_KEY));
                        editor.commit();
                    }
                });
    }

    /**
     * Every check runs, even after one fails, so all invalid fields show their errors together.
     * The last name is not checked. The phone must be exactly 10 characters: "98765" gets the
     * 10-digit error and an empty one gets the empty error. The state check comes last and forces
     * false when no state was chosen, even if every field passed.
     */
    public boolean validate() {
        boolean valid = true;
        if (firstNameText.getText().toString().isEmpty()) {
            firstNameText.setError("First Name should not be empty");
            valid = false;
        } else {
            firstNameText.setError(null);
        }
        String phone_no = phoneText.getText().toString();
        if (phone_no.isEmpty()) {
            phoneText.setError("Phone No should not be empty");
            valid = false;
        } else if (phone_no.length() == 10) {
            phoneText.setError(null);
        } else {
            phoneText.setError("Please enter 10 digit mobile number");
            valid = false;
        }
        String emails = emailText.getText().toString();
        if (emails.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emails).matches()) {
            emailText.setError("enter a valid email address");
            valid = false;
        } else {
            emailText.setError(null);
        }
        if (cityText.getText().toString().isEmpty()) {
            cityText.setError("City should not be empty");
            valid = false;
        } else {
            cityText.setError(null);
        }
        if (selected) {
            return valid;
        } else {
            return false;
        }
    }

    private void proceed() {
        if (!validate()) {
            // Field errors are already shown on the EditTexts; only the missing state, which has
            // no error view, needs a toast.
            if (!selected){
                    Toast.makeText(this, "Please Select a State",Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Disabled while the hash request is in flight, which blocks duplicate requests. It is
        // re-enabled on network failure, on an empty body, and after the PayU screen launches; the
        // Easebuzz and Razorpay branches leave it disabled.
        payButton.setEnabled(false);

        String first_name = firstNameText.getText().toString();
        String last_name = lastNameText.getText().toString();
        String email = emailText.getText().toString();
        String phone_no = phoneText.getText().toString();
        String city = cityText.getText().toString();
        String state = String.valueOf(spinner.getSelectedItem().toString());
        Log.d("PaymentDetailsActivity", state);

        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("proceeding ...");
        progressDialog.show();

        SyvolixService.MobileAPI api = SyvolixService.getAPI();
        // The merchant reference comes from whichever order object offerOrNot selected in
        // onCreate. "android" and flag travel with the buyer details.
        PaymentHashRequestVO requestVO = offerOrNot ?
                new PaymentHashRequestVO(offerTransction.merchant_ref_no, first_name, last_name, email, phone_no, city, state, "android", flag) :
                new PaymentHashRequestVO(transaction.merchant_ref_no, first_name, last_name, email, phone_no, city, state, "android", flag);
        Call<PaymentHashResponseVO> call = api.getHash(requestVO);
        call.enqueue(new Callback<PaymentHashResponseVO>() {
            @Override
            public void onResponse(Call<PaymentHashResponseVO> call, Response<PaymentHashResponseVO> response) {
                // Gateway routing happens only when checkForUpgrades accepts the response code.
                // The dialog is dismissed in every case after that.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        PaymentHashResponseVO vo = response.body();
                        // The branch follows the request's payment_gateway value, not the
                        // response. With flag 1 PayU opens, with 10 Easebuzz opens, and with any
                        // other code such as 2 Razorpay opens.
                        if (requestVO.payment_gateway == 1) {
                            navigateToBaseActivity(requestVO, vo);
                        } else if (requestVO.payment_gateway == 10) {
                            Intent intent = new Intent(PaymentDetailsActivity.this, PWECouponsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("access_key", vo.key);
                            // Easebuzz needs only the access key from the hash response; the
                            // result arrives in the launcher callback registered in onCreate.
                            intent.putExtra("pay_mode", "production");

                            pweActivityResultLauncher.launch(intent);
                        } else {
                            startRazorPayment(vo);
                        }
                    } else {
                        Toast.makeText(PaymentDetailsActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        payButton.setEnabled(true);
                    }
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<PaymentHashResponseVO> call, Throwable t) {
                progressDialog.dismiss();
                payButton.setEnabled(true);
                refreshsBar();
            }
        });
    }

    /**
     * The response amount goes to Razorpay unchanged, so the backend must return it in paise:
     * 49900 charges ₹499. The txnid is attached under notes. Razorpay reports back through
     * onPaymentSuccess or onPaymentError on this activity.
     */
    public void startRazorPayment(PaymentHashResponseVO vo) {

        final Checkout co = new Checkout();
        co.setKeyID(vo.key);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Prepdesk");
            options.put("description", vo.productinfo);
            options.put("image", "https://www.prepdesk.example/static/img/apple_icon/apple-touch-icon-180x180.af69e11e8cea.png");
            options.put("currency", "INR");
            options.put("amount", vo.amount); // pass amount in currency subunits
            JSONObject notes = new JSONObject();
            notes.put("txnid", vo.txnid);
            options.put("notes", notes);

            options.put("theme", "#F37254");

            JSONObject preFill = new JSONObject();
            preFill.put("email", vo.email);
            preFill.put("contact", vo.phone_no);

            options.put("prefill", preFill);

            // open can throw, for example on a bad key. The catch only shows a toast and leaves
            // the pay button disabled.
            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Fills the intent, mPaymentParams and payuConfig fields that launchSdkUI reads, so this
     * method must run before it. All hashes are computed by the backend and passed through
     * unchanged.
     */
    private void navigateToBaseActivity(PaymentHashRequestVO requestVO, PaymentHashResponseVO vo) {
        intent = new Intent(this, PayUBaseActivity.class);
        mPaymentParams = new PaymentParams();
        payuConfig = new PayuConfig();

        mPaymentParams.setKey(vo.key);
        mPaymentParams.setAmount(vo.amount);
        mPaymentParams.setProductInfo(vo.productinfo);
        mPaymentParams.setFirstName(vo.firstname);
        mPaymentParams.setEmail(vo.email);
        mPaymentParams.setTxnId(vo.txnid);
        mPaymentParams.setSurl(vo.surl);
        mPaymentParams.setFurl(vo.furl);
        String phone_no = phoneText.getText().toString();
        String city = cityText.getText().toString();
        mPaymentParams.setPhone(phone_no);
        mPaymentParams.setCity(city);

        payuConfig.setEnvironment(0);

        // The five user-defined fields are set to empty strings rather than left unset.
        mPaymentParams.setUdf1("");
        mPaymentParams.setUdf2("");
        mPaymentParams.setUdf3("");
        mPaymentParams.setUdf4("");
        mPaymentParams.setUdf5("");

        mPaymentParams.setUserCredentials(vo.user_credentials);
        PayuHashes payuHashes = new PayuHashes();
        // payment hash
        payuHashes.setPaymentHash(vo.hash); //hash

        payuHashes.setPaymentRelatedDetailsForMobileSdkHash(vo.mobile_sdk_hash);//android payment hash

        payuHashes.setVasForMobileSdkHash(vo.vas_sdk_hash);

        launchSdkUI(payuHashes);
        // Re-enabled right after launch, so a user returning from PayU without paying can try
        // again.
        payButton.setEnabled(true);

    }

    /**
     * This method, finally launches the Sdk UI
     */
    public void launchSdkUI(PayuHashes payuHashes) {

        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", payuHashes);
        // Request code 100 must match the check in onActivityResult, or the PayU outcome is
        // ignored.
        startActivityForResult(intent, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu item falls through to the base activity's
        // handling.
        if (item.getItemId() == android.R.id.home) this.finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (data != null) {
                // Only a successful PayU result is forwarded to the caller as this activity's
                // result before finishing. A non-OK result with data leaves the activity open with
                // no message.
                if (resultCode == RESULT_OK) {
                    setResult(resultCode, data);
                    finish();
                }
            } else {
                Toast.makeText(this, "Could not receive data", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The dialog is created only in proceed, so it is null until the first pay attempt.
     */
    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this, "On payment success", Toast.LENGTH_LONG).show();
        SyvolixService.MobileAPI api = SyvolixService.getAPI();
        Call<BaseResponseVO> call = api.capturePayment(offerOrNot ?
                new CapturePaymentRequestVO(s, offerTransction.merchant_ref_no, true) :
                new CapturePaymentRequestVO(s, transaction.merchant_ref_no, true)
        );
        call.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if (response.body() != null) {
                    BaseResponseVO vo = response.body();
                    Intent intent = new Intent();
                    intent.putExtra("result", vo.message);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                Toast.makeText(PaymentDetailsActivity.this, "Could not receive data", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPaymentError(int i, String s) {
        SyvolixService.MobileAPI api = SyvolixService.getAPI();
        Call<BaseResponseVO> call = api.capturePayment(offerOrNot ?
                new CapturePaymentRequestVO(null, offerTransction.merchant_ref_no, false) :
                new CapturePaymentRequestVO(null, transaction.merchant_ref_no, false)
        );
        call.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if (response.body() != null) {
                    BaseResponseVO vo = response.body();
                    Intent intent = new Intent();
                    intent.putExtra("result", vo.message);
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                Toast.makeText(PaymentDetailsActivity.this, "Could not receive data", Toast.LENGTH_LONG).show();
            }
        });
    }
}
