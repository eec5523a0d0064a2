/*
 * Runs the phone-verification slide of an intro flow. It reads the stored number and verified flag
 * from the "UserDetails" preferences and shows one of three starting states: enter a number,
 * already verified, or send a code. Sending a code starts a 60-second resend countdown, starts the
 * SMS Retriever and calls the API. The code is then submitted by hand, or filled in and submitted
 * when the broadcast receiver delivers it, and a match reveals the next button. Changing the
 * number posts it, saves it locally and, if it is unverified, restarts the countdown. All handlers
 * share the view fields, progressDialog and broadCastReceiver, which is unregistered before each
 * new registration and again on destroy.
 */
package in.syvolix.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.MySMSBroadcastReceiver;
import in.syvolix.app.activities.VerificationSlideActivity;
import in.syvolix.app.requests.CodeMatchRequestVO;
import in.syvolix.app.requests.MobileNumberUpdateRequestVO;
import in.syvolix.app.responses.CodeMatchResponseVO;
import in.syvolix.app.responses.MobileNumberUpdateResponseVO;
import in.syvolix.app.responses.VerificationCodeResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ISlidePolicy so the slider can ask whether leaving this slide is allowed. Here it
 * always is, and moving on after verification goes through next_btn instead.
 */
public class PhoneVerificationFragment extends Fragment implements ISlidePolicy
{
    /**
     * Bundle key under which newInstance stores the layout resource id that onCreate reads back.
     */
    private static final String ARG_LAYOUT_ID = "layout";
    /**
     * Layout inflated in onCreateView. It must contain every view id looked up there, or
     * findViewById returns null and the later setVisibility calls throw.
     */
    private int mLayoutid;
    /**
     * Panels shown and hidden as whole groups to switch between the send, edit, resend and
     * enter-number states.
     */
    RelativeLayout send_part, edit_part, resend_part;
    LinearLayout update_part;
    LinearLayout submit_part;
    TextView phone_verify, resend_code, cancel, edit_num, timer_msg, next_btn;
    Button send_code, update_phone, submit_code;
    TextView message;
    EditText input_phone, input_code;
    SharedPreferences sharedPreferences;
    /**
     * Last known number, taken from preferences and replaced after a successful update. The update
     * handler compares it with the entered number to skip a redundant request.
     */
    String phone_no;
    boolean phone_verified;
    /**
     * Replaced by each network call. Every callback branch dismisses whichever instance is current
     * when it runs.
     */
    ProgressDialog progressDialog;
    /**
     * Kept so setTimer can cancel a running countdown before starting another. Without that, two
     * timers would both write timer_msg and flip the resend link.
     */
    CountDownTimer myCountDownTimer;
    /**
     * Value 0 is the same as Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    int PRIVATE_MODE = 0;
    /**
     * Passes the layout through arguments rather than a constructor, so the id survives when the
     * system re-creates the fragment through the empty constructor.
     */
    public static PhoneVerificationFragment newInstance(int layoutid) {
        PhoneVerificationFragment sampleSlide = new PhoneVerificationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutid);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }
    public PhoneVerificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments mLayoutid stays 0, which is not a valid layout id for the inflate call
        // in onCreateView.
        if (getArguments() != null)
            mLayoutid = getArguments().getInt(ARG_LAYOUT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Inflate the required_layout for this fragment
        View v = inflater.inflate(mLayoutid, container, false);
        send_part = v.findViewById(R.id.send_part);
        submit_part = v.findViewById(R.id.submit_part);
        update_part = v.findViewById(R.id.update_part);
        resend_part = v.findViewById(R.id.resend_part);
        edit_part = v.findViewById(R.id.edit_part);
        phone_verify = v.findViewById(R.id.phone_verify);
        send_code = v.findViewById(R.id.send_code);
        message = v.findViewById(R.id.error_msg);
        input_code = v.findViewById(R.id.input_code);
        submit_code = v.findViewById(R.id.submit_code);
        input_phone = v.findViewById(R.id.input_phone);
        update_phone = v.findViewById(R.id.update_phone);
        cancel = v.findViewById(R.id.cancel);
        timer_msg = v.findViewById(R.id.timer_msg);
        resend_code = v.findViewById(R.id.resend_code);
        edit_num = v.findViewById(R.id.edit_num);
        next_btn = v.findViewById(R.id.nextBtn);
        // The status line starts hidden. Each start state below and each network result decides
        // whether it shows and in what colour.
        message.setVisibility(View.GONE);
        // Both values are read once per view creation. The empty default for phone_no selects the
        // enter-number state below.
        sharedPreferences = getContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
        phone_no = sharedPreferences.getString("phone_no", "");
        phone_verified = sharedPreferences.getBoolean("phone_verified", false);
        // No stored number shows only the update panel, with cancel hidden because there is no
        // send state to return to. A verified number shows a confirmation and the next button.
        // Otherwise the send panel shows the stored number with an edit link.
        if(phone_no.equals(""))
        {
            send_part.setVisibility(View.GONE);
            submit_part.setVisibility(View.GONE);
            update_part.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
            edit_part.setVisibility(View.GONE);
        }
        else if(phone_verified)
        {
            send_part.setVisibility(View.GONE);
            submit_part.setVisibility(View.GONE);
            update_part.setVisibility(View.GONE);
            edit_part.setVisibility(View.GONE);
            resend_part.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
            message.setText("Your phone number "+phone_no+" was already verified");
            message.setTextColor(getResources().getColor(R.color.primary));
            next_btn.setVisibility(View.VISIBLE);
        }
        else
        {
            send_part.setVisibility(View.VISIBLE);
            submit_part.setVisibility(View.GONE);
            update_part.setVisibility(View.GONE);
            edit_part.setVisibility(View.VISIBLE);
            phone_verify.setText("Send Verification Code to:"+phone_no);

        }
        // The order matters. The countdown starts first. The button is disabled to block a double
        // send. Any earlier receiver is dropped. The SMS Retriever is started before the request,
        // so the SMS sent in reply can be caught.
        send_code.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //starts the timer
                setTimer();

                phone_verify.setVisibility(View.GONE);
                send_code.setEnabled(false);

                if (broadCastReceiver != null) {
                    getActivity().unregisterReceiver(broadCastReceiver);
                    broadCastReceiver = null;
                }
                // get sms retriever
                startSmsListener();
                //send verification code
                sendCode();
            }
        });
        submit_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank code only marks the field with an error and leaves the button enabled. A
                // non-empty code disables submit_code, and VerifyCode re-enables it on every
                // outcome except a match.
                boolean _code_validate = code_validate(input_code);
                if (_code_validate) {
                    submit_code.setEnabled(false);
                    String _codes =input_code.getText().toString();
                    VerifyCode(_codes);
                }
            }
        });
        update_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phn_validate must pass first: the field must not be empty and must be exactly 10
                // characters long.
                boolean _phn_validate = phn_validate(input_phone);
                if (_phn_validate) {

                    update_phone.setEnabled(false);
                    // Submitting the number already on file gets a toast and re-enables the
                    // button. No request is sent and no SMS listener is started.
                    if(!phone_no.equals(input_phone.getText().toString())) {

                        if (broadCastReceiver != null) {
                            getActivity().unregisterReceiver(broadCastReceiver);
                            broadCastReceiver = null;
                        }
                        // get sms retriever
                        startSmsListener();
                        //update phone number
                        updatePhoneNumber(input_phone.getText().toString());
                    }
                    else {
                         update_phone.setEnabled(true);
                         Toast.makeText(SyvolixApplication.getContext(),"Currently you have the same mobile number",Toast.LENGTH_LONG).show();
                        }
                }

            }
        });
        // Switches to number entry. Unlike the empty-number start state, cancel is visible, so the
        // user can go back to the send state.
        edit_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_part.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                send_part.setVisibility(View.GONE);
                submit_part.setVisibility(View.GONE);
                resend_part.setVisibility(View.GONE);
                update_part.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
            }
        });
        // Runs the send_code click path again: new countdown, new SMS listener and a new code
        // request.
        resend_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_code.performClick();
            }
        });
        // The host activity must be a VerificationSlideActivity, since getActivity() is cast to it
        // before moving on.
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    ((VerificationSlideActivity)getActivity()).goToNext(true,false);
            }
        });
        // Restores the send state. send_code is re-enabled because an earlier send left it
        // disabled.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_part.setVisibility(View.VISIBLE);
                submit_part.setVisibility(View.GONE);
                update_part.setVisibility(View.GONE);
                edit_part.setVisibility(View.VISIBLE);
                // Without this, returning from the edit state after a send would leave no way to
                // request a code except the resend link.
                send_code.setEnabled(true);
                phone_verify.setVisibility(View.VISIBLE);
                phone_verify.setText("Send Verification Code to:"+phone_no);


            }
        });

        return v;

    }
    /**
     * Shows the resend panel with the countdown line visible and the resend link hidden until the
     * countdown ends. Called from send_code's handler and after an update that leaves the number
     * unverified.
     */
    public void setTimer()
    {
        resend_part.setVisibility(View.VISIBLE);

        resend_code.setVisibility(View.GONE);

        timer_msg.setVisibility(View.VISIBLE);

        // Cancelling first means a resend or a new number restarts the full 60 seconds instead of
        // running two countdowns at once.
        if(myCountDownTimer!=null)
            myCountDownTimer.cancel();

        // Runs 60000 ms in 1000 ms ticks. For example, with 42500 ms left, the integer division
        // 42500 / 1000 shows 42 seconds.
        myCountDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {

                // The Html.fromHtml overload that takes a flags argument exists from API 24 (N).
                // Older versions use the one-argument form. The same split repeats for every
                // server message below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    timer_msg.setText(Html.fromHtml("Please wait for <strong>" + millisUntilFinished / 1000 + "</strong> seconds to resend the verification code. ", Html.FROM_HTML_MODE_COMPACT));

                } else {
                    timer_msg.setText(Html.fromHtml("Please wait for <strong>" + millisUntilFinished / 1000 + "</strong> seconds to resend the verification code. "));

                }

                timer_msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

            }

            // After 60 seconds the countdown line hides and the resend link appears. This is the
            // only way to request another code while send_code stays disabled.
            public void onFinish() {
                timer_msg.setVisibility(View.GONE);
                resend_code.setVisibility(View.VISIBLE);
            }
        }.start();
    }
    /**
     * The request carries no arguments, so the number is not sent from here. Each outcome swaps
     * panels and dismisses the dialog this method created.
     */
    public void sendCode()
    {
//send the verification code
        progressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending verification code ...");
        progressDialog.show();
        SyvolixService.getAPI().send_verification_code().enqueue(new Callback<VerificationCodeResponseVO>() {
            @Override
            public void onResponse(Call<VerificationCodeResponseVO> call, Response<VerificationCodeResponseVO> response) {
                VerificationCodeResponseVO data = response.body();

                // On success the result splits on data.verified. An already verified number hides
                // the code input and the resend panel and shows a confirmation in the primary
                // colour. Otherwise the server's HTML message shows in grey above the code input.
                if (response.isSuccessful() && data.success) {
                    if(data.verified)
                    {
                        send_part.setVisibility(View.GONE);
                        submit_part.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        message.setText("Your phone number "+phone_no+" was already verified");
                        message.setTextColor(getResources().getColor(R.color.primary));
                        input_code.setVisibility(View.GONE);
                        submit_code.setVisibility(View.GONE);
                        resend_part.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    }
                    else
                    {
                        send_part.setVisibility(View.GONE);
                        submit_part.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        message.setTextColor(Color.GRAY);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            message.setText(Html.fromHtml(data.message, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            message.setText(Html.fromHtml(data.message));
                        }
                        input_code.setVisibility(View.VISIBLE);
                        submit_code.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                } else {
                    // An HTTP error or success=false brings back the send panel with the generic
                    // red error and hides the code input. send_code is not re-enabled, so a retry
                    // waits for the resend link.
                    send_part.setVisibility(View.VISIBLE);
                    phone_verify.setVisibility(View.VISIBLE);
                    submit_part.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    message.setText(R.string.something_wrong);
                    message.setTextColor(Color.RED);
                    input_code.setVisibility(View.GONE);
                    submit_code.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<VerificationCodeResponseVO> call, Throwable t) {
                // A network failure produces the same screen state as an error response.
                send_part.setVisibility(View.VISIBLE);
                phone_verify.setVisibility(View.VISIBLE);
                submit_part.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                message.setText(R.string.something_wrong);
                message.setTextColor(Color.RED);
                input_code.setVisibility(View.GONE);
                submit_code.setVisibility(View.GONE);
                progressDialog.dismiss();
            }
        });
    }
    /**
     * Checks only that the field is not empty. Any format or length rule for the code is left to
     * the server's match check.
     */
    public boolean code_validate(EditText _edit) {
        boolean valid = true;
        String _code = _edit.getText().toString();
        if (_code.isEmpty()) {
            _edit.setError("Code should not be empty");
            valid = false;
        }

        return valid;
    }
    /**
     * Wraps the code in a CodeMatchRequestVO and posts it. A match hides every editing panel,
     * closes the keyboard and shows next_btn. A mismatch, HTTP error or failure keeps the code
     * input, shows the edit link and re-enables submit_code.
     */
    public void VerifyCode(String code)
    {

        progressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Verifying code ...");
        progressDialog.show();
        final String _code = code;
        CodeMatchRequestVO codeMatchRequestVO = new CodeMatchRequestVO(_code);
        SyvolixService.getAPI().verify_code(codeMatchRequestVO).enqueue(new Callback<CodeMatchResponseVO>() {
            @Override
            public void onResponse(Call<CodeMatchResponseVO> call, Response<CodeMatchResponseVO> response) {
                if (response.isSuccessful())
                {
                    CodeMatchResponseVO data = response.body();
                    // A match shows the server's message in the primary colour and reveals
                    // next_btn as the way forward.
                    if (data.success)
                    {
                        send_part.setVisibility(View.GONE);
                        submit_part.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        input_code.setVisibility(View.GONE);
                        submit_code.setVisibility(View.GONE);
                        update_part.setVisibility(View.GONE);
                        edit_part.setVisibility(View.GONE);
                        resend_part.setVisibility(View.GONE);
                        message.setTextColor(getResources().getColor(R.color.primary));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            message.setText(Html.fromHtml(data.message, Html.FROM_HTML_MODE_COMPACT));
                        }
                        else {
                            message.setText(Html.fromHtml(data.message));
                        }
                        progressDialog.dismiss();
                        // Uses the window token of input_code, the field that held focus while
                        // typing the code.
                        InputMethodManager imm = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input_code.getWindowToken(), 0);
                        next_btn.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // A mismatch shows the server's message in red and leaves the input in
                        // place, so the user can correct the code and submit again.
                        send_part.setVisibility(View.GONE);
                        submit_part.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        input_code.setVisibility(View.VISIBLE);
                        submit_code.setVisibility(View.VISIBLE);
                        update_part.setVisibility(View.GONE);
                        edit_part.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        message.setTextColor(Color.RED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            message.setText(Html.fromHtml(data.message, Html.FROM_HTML_MODE_COMPACT));
                        }
                        else {
                            message.setText(Html.fromHtml(data.message));
                        }
                        submit_code.setEnabled(true);
                        progressDialog.dismiss();
                    }
                } else {
                    // An HTTP error shows the generic red error but keeps the same retry layout as
                    // a mismatch.
                    send_part.setVisibility(View.GONE);
                    submit_part.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    input_code.setVisibility(View.VISIBLE);
                    submit_code.setVisibility(View.VISIBLE);
                    update_part.setVisibility(View.GONE);
                    edit_part.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    message.setText(R.string.something_wrong);
                    message.setTextColor(Color.RED);
                    submit_code.setEnabled(true);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CodeMatchResponseVO> call, Throwable t) {
                // A network failure is treated like an HTTP error, and submit_code is re-enabled
                // so the same code can be sent again.
                send_part.setVisibility(View.GONE);
                submit_part.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                input_code.setVisibility(View.VISIBLE);
                submit_code.setVisibility(View.VISIBLE);
                update_part.setVisibility(View.GONE);
                edit_part.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                message.setText(R.string.something_wrong);
                message.setTextColor(Color.RED);
                submit_code.setEnabled(true);
                progressDialog.dismiss();
            }
        });

    }
    /**
     * Checks only that the field is present and has a length of exactly 10. For example, "98765"
     * fails with the 10-digit message, while any 10-character text passes.
     */
    public boolean phn_validate(EditText _edit) {
        boolean valid = true;
        String rollno = _edit.getText().toString();
        if (rollno.isEmpty()) {
            _edit.setError("Phone No should not be empty");
            valid = false;
        } else if (rollno.length() != 10) {
            _edit.setError("Please enter 10 digit mobile number");
            valid = false;
        }
        return valid;
    }
    /**
     * Posts the number wrapped in MobileNumberUpdateRequestVO. When success is true it saves the
     * number both in phone_no and in preferences before splitting on data.verified. The number is
     * saved first, so a later cancel or a re-created view shows the new number.
     */
    public void updatePhoneNumber(final String phn_number)
    {
        progressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Updating  Phone No ...");
        progressDialog.show();
        MobileNumberUpdateRequestVO mobileNumberUpdateRequestVO = new MobileNumberUpdateRequestVO(phn_number);
        SyvolixService.getAPI().update_mobile(mobileNumberUpdateRequestVO).enqueue(new Callback<MobileNumberUpdateResponseVO>() {
            @Override
            public void onResponse(Call<MobileNumberUpdateResponseVO> call, Response<MobileNumberUpdateResponseVO> response) {
                if (response.isSuccessful()) {
                    MobileNumberUpdateResponseVO data = response.body();
                    if (data.success) {
                        phone_no = phn_number;
                        sharedPreferences.edit().putString("phone_no", phn_number).apply();
                        // An already verified number only hides the update panel and shows the
                        // message. An unverified one opens the code panel and starts the resend
                        // countdown, as the send path does.
                        if (data.verified)
                        {
                            update_part.setVisibility(View.GONE);
                            message.setVisibility(View.VISIBLE);
                            message.setTextColor(getResources().getColor(R.color.primary));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                message.setText(Html.fromHtml(data.message, Html.FROM_HTML_MODE_COMPACT));
                            }
                            else {
                                message.setText(Html.fromHtml(data.message));
                            }
                            progressDialog.dismiss();
                        }
                        else {
                            submit_part.setVisibility(View.VISIBLE);
                            update_part.setVisibility(View.GONE);
                            message.setVisibility(View.VISIBLE);
                            message.setTextColor(getResources().getColor(R.color.primary));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            {
                                message.setText(Html.fromHtml(data.message, Html.FROM_HTML_MODE_COMPACT));
                            }
                            else {
                                message.setText(Html.fromHtml(data.message));
                            }
                            setTimer();
                            progressDialog.dismiss();
                        }
                    } else {
                        // With success=false the server's message shows in the red accent colour,
                        // nothing is saved, and update_phone is re-enabled for another try.
                        message.setVisibility(View.VISIBLE);
                        message.setTextColor(getResources().getColor(R.color.colorRedAccent));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            message.setText(Html.fromHtml(data.message, Html.FROM_HTML_MODE_COMPACT));
                        }
                        else {
                            message.setText(Html.fromHtml(data.message));
                        }
                        progressDialog.dismiss();
                        update_phone.setEnabled(true);


                    }
                } else {
                    // An HTTP error or a network failure leaves the stored number unchanged and
                    // re-enables the update button.
                    message.setVisibility(View.VISIBLE);
                    message.setText(R.string.something_wrong);
                    message.setTextColor(Color.RED);
                    update_phone.setEnabled(true);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<MobileNumberUpdateResponseVO> call, Throwable t) {
                message.setVisibility(View.VISIBLE);
                message.setText(R.string.something_wrong);
                message.setTextColor(Color.RED);
                update_phone.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }
    /* Automatic SMS retrieval starts from here */
    MySMSBroadcastReceiver broadCastReceiver;

    /**
     * Asks the SMS Retriever API to start listening. A receiver for SMS_RETRIEVED_ACTION is
     * registered only after that task succeeds. Whatever string the receiver passes to its
     * listener is put into input_code and submitted as the code.
     */
    private void startSmsListener() {
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The task completes asynchronously. If the fragment has detached in the meantime,
                // there is no activity to register the receiver with.
                if (getActivity() == null) {
                    return;
                }
                // Dropping the old receiver first means this fragment never has more than one
                // receiver registered on the activity.
                if (broadCastReceiver != null) {
                    getActivity().unregisterReceiver(broadCastReceiver);
                    broadCastReceiver = null;
                }
                broadCastReceiver = new MySMSBroadcastReceiver();
                // sms listener started, register the receiver
                getActivity().registerReceiver(broadCastReceiver, new IntentFilter(
                        SmsRetriever.SMS_RETRIEVED_ACTION));
                if (broadCastReceiver != null) {
                    broadCastReceiver.setSmsListener(new MySMSBroadcastReceiver.SmsListener() {
                        @Override
                        public void messageRecieved(String message) {
                            // Filling the field and then clicking submit runs the normal submit
                            // path: validation, disabling the button and VerifyCode.
                            input_code.setText(message);
                            code_validate(input_code);
                            submit_code.performClick();
                        }
                    });
                }
            }
        });

        // A failure is ignored, so the user can still type the code by hand.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }
    /**
     * Unregisters the receiver so the activity no longer holds a listener that references this
     * fragment's views after they are gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadCastReceiver != null) {
            getActivity().unregisterReceiver(broadCastReceiver);
            broadCastReceiver = null;
        }
    }

    /**
     * Returning true lets the user leave this slide whether or not the number is verified.
     */
    @Override
    public boolean isPolicyRespected() {
        return true;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {

    }
}
