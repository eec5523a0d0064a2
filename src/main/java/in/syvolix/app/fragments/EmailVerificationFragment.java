/*
 * Runs one slide of a verification intro in which the user asks for an emailed code and then
 * submits it. The email and the verified flag stored in the UserDetails preferences choose the
 * starting panel. The send button starts a 60-second resend timer and a Retrofit request; the
 * submit button checks the input and sends a second request. Each callback shows or hides three
 * panels (send, submit, resend) and a message view. The slide never reports its policy as
 * respected, so leaving it relies on the complete button asking the host activity to move on.
 */
package in.syvolix.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;

import in.syvolix.app.R;
import in.syvolix.app.activities.VerificationSlideActivity;
import in.syvolix.app.requests.CodeMatchRequestVO;
import in.syvolix.app.responses.CodeMatchResponseVO;
import in.syvolix.app.responses.VerificationCodeResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailVerificationFragment extends Fragment implements ISlidePolicy{

    RelativeLayout send_part, resend_part;
    LinearLayout submit_part;
    private static final String ARG_LAYOUT_ID = "layout";
    /**
     * Layout resource read from the arguments in onCreate; it stays 0 unless the fragment was
     * built through newInstance.
     */
    private int mLayoutid;
    TextView email_verify, timer_msg, resend_code;
    Button send_code, submit_code, complete_btn;
    TextView message;
    EditText input_code;

    boolean email_verified;

    CountDownTimer myCountDownTimer;

    SharedPreferences sharedPreferences;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is readable only by this
     * app.
     */
    int PRIVATE_MODE = 0;
    String email;

    /**
     * Shared by sendCode and VerifyCode. Each call creates a new dialog, and every callback path
     * dismisses the one this field holds when that callback runs.
     */
    ProgressDialog progressDialog;
    /**
     * The empty public constructor lets the framework recreate the fragment, and the arguments
     * then come back from the saved Bundle.
     */
    public EmailVerificationFragment() {
    }
    @SuppressWarnings("WeakerAccess")
    public static EmailVerificationFragment newInstance(int layoutResId) {
        EmailVerificationFragment emailVerificationFragment = new EmailVerificationFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutResId);
        emailVerificationFragment.setArguments(args);

        return emailVerificationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mLayoutid = getArguments().getInt(ARG_LAYOUT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(mLayoutid, container,false);
        send_part = (RelativeLayout) rootView.findViewById(R.id.send_part);
        submit_part = (LinearLayout) rootView.findViewById(R.id.submit_part);
        resend_part = (RelativeLayout) rootView.findViewById(R.id.resend_part);
        email_verify = (TextView) rootView.findViewById(R.id.email_verify);
        send_code = (Button) rootView.findViewById(R.id.send_code);
        message = (TextView) rootView.findViewById(R.id.error_msg);

        input_code = (EditText) rootView.findViewById(R.id.input_code);
        submit_code = (Button) rootView.findViewById(R.id.submit_code);
        timer_msg = (TextView) rootView.findViewById(R.id.timer_msg);
        resend_code = (TextView) rootView.findViewById(R.id.resend_code);
        // The message line starts hidden and is shown only by the branches below and by the
        // request callbacks.
        message.setVisibility(View.GONE);

        sharedPreferences = getContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
        // Missing entries default to an empty email and to not verified, which leads to the send
        // panel below.
        email = sharedPreferences.getString("email", "");
        email_verified = sharedPreferences.getBoolean("email_verified", false);

        complete_btn = (Button) rootView.findViewById(R.id.complete_btn);
        ((VerificationSlideActivity)getActivity()).setNextBtn(false);
        // The host must be a VerificationSlideActivity, both here and in the line above, or the
        // cast throws a ClassCastException. The built-in next button is turned off, so this button
        // is the way forward from the slide.
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VerificationSlideActivity)getActivity()).goToNext(false,true);
            }
        });

        // An address that is already verified hides all three panels and shows only a confirmation
        // in the primary color.
        if(email_verified){
            send_part.setVisibility(View.GONE);
            submit_part.setVisibility(View.GONE);
            resend_part.setVisibility(View.GONE);

            message.setVisibility(View.VISIBLE);
            message.setText("Your Email " + email + " was already verified");
            message.setTextColor(getResources().getColor(R.color.primary));

        }else{
            send_part.setVisibility(View.VISIBLE);
            submit_part.setVisibility(View.GONE);
            email_verify.setText("Send Verification Code to:"+ email);
        }

        send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer starts before the request, so the resend link stays hidden for 60
                // seconds whatever the outcome. The send button is not re-enabled anywhere after
                // this point.
                setTimer();
                email_verify.setVisibility(View.GONE);
                send_code.setEnabled(false);
                sendCode();
            }
        });

        submit_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(code_validate(input_code)){
                    // Submit stays disabled until a response arrives. Every error and mismatch
                    // path in VerifyCode turns it back on, while a match leaves it off and hidden.
                    submit_code.setEnabled(false);
                    VerifyCode(input_code.getText().toString());
                }
            }
        });
        resend_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick calls the listener even though send_code was disabled earlier, so a
                // resend reruns the whole send path, including a fresh timer.
                send_code.performClick();
            }
        });

        return rootView;
    }

    public void setTimer(){

        resend_part.setVisibility(View.VISIBLE);
        resend_code.setVisibility(View.GONE);
        timer_msg.setVisibility(View.VISIBLE);

        // Cancelling any earlier timer stops two countdowns from writing to timer_msg and
        // revealing the resend link too early.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }

        // Runs for 60000 ms with a tick every 1000 ms. A tick at 42,700 ms remaining shows 42,
        // because the division truncates.
        myCountDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    timer_msg.setText(Html.fromHtml("Please wait for <strong>"+ millisUntilFinished / 1000+"</strong> seconds to resend email. ", Html.FROM_HTML_MODE_COMPACT));
                }else{
                    timer_msg.setText(Html.fromHtml("Please wait for <strong>"+ millisUntilFinished / 1000+"</strong> seconds to resend email. "));
                }
                timer_msg.setGravity(Gravity.CENTER);
            }

            // When the countdown ends, the wait message gives way to the resend link.
            public void onFinish() {
                timer_msg.setVisibility(View.GONE);
                resend_code.setVisibility(View.VISIBLE);
            }
        };

        myCountDownTimer.start();
    }

    /**
     * Returns true for any non-empty text, including text made only of spaces. An empty field gets
     * an inline error and false.
     */
    public boolean code_validate(EditText codeText){
        boolean valid = true;
        String code = codeText.getText().toString();

        if(code.isEmpty()){
            codeText.setError("Code should not be empty");
            valid = false;
        }

        return valid;
    }

    public void sendCode() {
        progressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending Email ...");
        progressDialog.show();

        // emailVerify takes no arguments here, so the locally stored email is not sent with this
        // request.
        Call<VerificationCodeResponseVO> verificationCode = SyvolixService.getAPI().emailVerify();
        verificationCode.enqueue(new Callback<VerificationCodeResponseVO>() {
            @Override
            public void onResponse(retrofit2.Call<VerificationCodeResponseVO> call, Response<VerificationCodeResponseVO> response) {
                VerificationCodeResponseVO codeResponse = response.body();

                // The && stops codeResponse from being read when the status is not successful,
                // since Retrofit returns a null body in that case.
                if(response.isSuccessful() && codeResponse.success) {
                    // The server can report the address as already verified. The submit panel then
                    // serves only to hold the confirmation, with the input and submit button
                    // hidden.
                    if(codeResponse.verified){

                        send_part.setVisibility(View.GONE);
                        submit_part.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        message.setText("Your Email " + email + " was already verified");
                        // Resources are taken from the view, not the fragment, because the
                        // fragment's getResources throws if it is detached when the response
                        // arrives.
                        message.setTextColor(message.getResources().getColor(R.color.primary));
                        input_code.setVisibility(View.GONE);
                        submit_code.setVisibility(View.GONE);
                        progressDialog.dismiss();

                    }else{
                        // Otherwise the server's message, which may contain HTML, is shown in gray
                        // above the code input.
                        send_part.setVisibility(View.GONE);
                        submit_part.setVisibility(View.VISIBLE);

                        message.setVisibility(View.VISIBLE);
                        message.setTextColor(Color.GRAY);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            message.setText(Html.fromHtml(codeResponse.message, Html.FROM_HTML_MODE_COMPACT));
                        }else{
                            message.setText(Html.fromHtml(codeResponse.message));
                        }
                        input_code.setVisibility(View.VISIBLE);
                        submit_code.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                }else{
                    // Any error brings back the send panel and its address text, and shows a
                    // generic error in red with the code input hidden.
                    send_part.setVisibility(View.VISIBLE);
                    email_verify.setVisibility(View.VISIBLE);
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
                // Network and conversion failures are shown the same way as an unsuccessful
                // response.
                send_part.setVisibility(View.VISIBLE);
                email_verify.setVisibility(View.VISIBLE);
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


    public void VerifyCode(String code){
        progressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Verifying code ...");
        progressDialog.show();

        // The code is sent exactly as typed, without trimming.
        CodeMatchRequestVO codeMatchRequestVO = new CodeMatchRequestVO(code);
        final Call<CodeMatchResponseVO> matchCode = SyvolixService.getAPI().verify_email_code(codeMatchRequestVO);

        matchCode.enqueue(new Callback<CodeMatchResponseVO>() {
            @Override
            public void onResponse(Call<CodeMatchResponseVO> call, Response<CodeMatchResponseVO> response) {
                // The body is read only when the HTTP status is successful; its success field then
                // decides between a match and a rejected code.
                if(response.isSuccessful()){
                    CodeMatchResponseVO match_response = response.body();
                    if(match_response.success){
                        send_part.setVisibility(View.GONE);
                        submit_part.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        input_code.setVisibility(View.GONE);
                        submit_code.setVisibility(View.GONE);
                        // Hiding the whole resend panel also hides the resend link that the
                        // still-running timer may reveal later.
                        resend_part.setVisibility(View.GONE);

                        message.setTextColor(message.getResources().getColor(R.color.primary));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            message.setText(Html.fromHtml(match_response.message, Html.FROM_HTML_MODE_COMPACT));
                        }else{
                            message.setText(Html.fromHtml(match_response.message));
                        }

                        progressDialog.dismiss();

                        // The keyboard is closed with the input's window token, because the input
                        // itself has just been hidden.
                        InputMethodManager inputManager = (InputMethodManager) input_code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(input_code.getWindowToken(), 0);

                        }else{
                        // A rejected code keeps the input visible and shows the server's reason in
                        // red, so the user can try again.
                        send_part.setVisibility(View.GONE);
                        submit_part.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        input_code.setVisibility(View.VISIBLE);
                        submit_code.setVisibility(View.VISIBLE);
                        message.setVisibility(View.VISIBLE);
                        message.setTextColor(Color.RED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            message.setText(Html.fromHtml(match_response.message, Html.FROM_HTML_MODE_COMPACT));
                        }else{
                            message.setText(Html.fromHtml(match_response.message));
                        }
                        submit_code.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }
                else{
                    // HTTP errors here and failures below both fall back to the generic error text
                    // and keep the input usable.
                    send_part.setVisibility(View.GONE);
                    submit_part.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    input_code.setVisibility(View.VISIBLE);
                    submit_code.setVisibility(View.VISIBLE);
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
                send_part.setVisibility(View.GONE);
                submit_part.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                input_code.setVisibility(View.VISIBLE);
                submit_code.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                message.setVisibility(View.VISIBLE);
                message.setText(R.string.something_wrong);
                message.setTextColor(Color.RED);
                submit_code.setEnabled(true);
                progressDialog.dismiss();
            }

        });
    }

    @Override
    public boolean isPolicyRespected() {
      // Always false, so the intro library treats this slide as blocking its own next action, and
      // onUserIllegallyRequestedNextPage below does nothing.
      return false;
    }
    @Override
    public void onUserIllegallyRequestedNextPage() {
    }
}
