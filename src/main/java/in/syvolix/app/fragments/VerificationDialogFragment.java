/*
 * Shows a dialog that the user cannot cancel and that walks them through email and phone
 * verification. showDialog stores a VerificationErrorModel and a restart Intent in static fields
 * before the dialog is shown. onCreateDialog inflates the layout, picks which sections show from
 * the model's email and phone flags, and wires the buttons to four Retrofit calls: send a
 * verification mail, update the phone number, send an SMS code, and check an entered code. Before
 * a code SMS is requested, startSmsListener registers a receiver that fills the code field and
 * clicks submit, so received and typed codes take the same path. One shared ProgressDialog is
 * shown before each call and dismissed in every callback branch. An accepted code closes the
 * dialog and starts the stored Intent.
 */
package in.syvolix.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import in.syvolix.app.R;
import in.syvolix.app.activities.MySMSBroadcastReceiver;
import in.syvolix.app.models.VerificationErrorModel;
import in.syvolix.app.requests.CodeMatchRequestVO;
import in.syvolix.app.requests.MobileNumberUpdateRequestVO;
import in.syvolix.app.responses.CodeMatchResponseVO;
import in.syvolix.app.responses.MobileNumberUpdateResponseVO;
import in.syvolix.app.responses.VerificationCodeResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationDialogFragment extends DialogFragment {


    /**
     * One shared instance reused by every showDialog call. It is cleared to null only in onCancel,
     * so an instance that is dismissed without being cancelled is shown again on the next call.
     */
    static VerificationDialogFragment _instance = null;
    public EditText input_code ;
    public Button code_submit;
    /**
     * Static so that onCreateDialog can read what showDialog stored. It must be non-null before
     * the dialog is created, because onCreateDialog reads its email, phone and flags without a
     * check.
     */
    static VerificationErrorModel data;
    /**
     * Intent started by restartActivity once the server accepts a code.
     */
    static Intent startIntent;
    /**
     * Receiver currently registered with the activity for SMS_RETRIEVED_ACTION, or null.
     * startSmsListener replaces it and onDestroy unregisters it.
     */
    MySMSBroadcastReceiver broadCastReceiver;

    public static void showDialog(FragmentManager fragmentManager, VerificationErrorModel in, Intent intent)
    {

        if(_instance == null)
        {
            _instance = new VerificationDialogFragment();
        }

        // If the instance is already attached, the call does nothing, so the model and intent from
        // the first caller stay in effect until it closes.
        if(_instance.isAdded())
        {
            return;
        }
        else
        {
            // The statics are written only when a show is about to happen, so onCreateDialog reads
            // the values from this call.
            VerificationDialogFragment.data = in;
            VerificationDialogFragment.startIntent=intent;
            _instance.show(fragmentManager,"Verification");
        }
    }



    /**
     * Reused by all four network calls; each call sets its own message before showing it.
     */
    ProgressDialog progressDialog;
    private MySMSBroadcastReceiver.SmsListener smsListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        AlertDialog dialog = null;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View inflate = inflater.inflate(R.layout.verification_dialog_layout,null);
        builder = new AlertDialog.Builder(getActivity());
        // Both the builder and the fragment are set not cancelable, so a back press or an outside
        // touch does not close the dialog.
        builder.setCancelable(false);
        setCancelable(false);
        dialog = builder.create();
        LinearLayout title_box;
        TextView title;
        RelativeLayout email_part;
        LinearLayout email_sec;
        TextView email_verified;
        LinearLayout phone_veriy_pac;
        TextView code_sent;
        RelativeLayout phone_part;
        LinearLayout phone_enter;
        EditText input_phone;
        Button phone_submit_btn;
        LinearLayout mobile_present;
        TextView already_phone;
        Button phone_verify;
        LinearLayout code_enter;

        TextView error_mess;
        TextView phone_already_v;

        title_box = inflate.findViewById(R.id.title_box);
        title = inflate.findViewById(R.id.title);

        email_part = inflate.findViewById(R.id.email_part);
        email_sec = inflate.findViewById(R.id.email_sec);
        TextView verify_email = inflate.findViewById(R.id.verify_email);
        final Button email_ver_btn = inflate.findViewById(R.id.email_ver_btn);
        email_verified = inflate.findViewById(R.id.email_verified);

        phone_veriy_pac = inflate.findViewById(R.id.phone_veriy_pac);
        code_sent = inflate.findViewById(R.id.code_sent);

        phone_part = inflate.findViewById(R.id.phone_part);
        phone_enter = inflate.findViewById(R.id.phone_enter);
        input_phone = inflate.findViewById(R.id.input_phone);
        phone_submit_btn = inflate.findViewById(R.id.phone_submit_btn);


        mobile_present = inflate.findViewById(R.id.mobile_present);
        already_phone = inflate.findViewById(R.id.already_phone);
        phone_verify = inflate.findViewById(R.id.phone_verify);


        code_enter = inflate.findViewById(R.id.code_enter);
         // input_code and code_submit are fields, not locals, because the SMS listener and
         // submitCode fill the field and click the button outside this method.
         input_code = inflate.findViewById(R.id.input_code);
        code_submit = inflate.findViewById(R.id.code_submit);

        error_mess = inflate.findViewById(R.id.error_mess);
        phone_already_v =inflate.findViewById(R.id.phone_already_v);

        progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);


        // These status views start hidden; only the branches below and the network callbacks
        // reveal them.
        phone_already_v.setVisibility(View.INVISIBLE);
        error_mess.setVisibility(View.INVISIBLE);
        code_sent.setVisibility(View.INVISIBLE);


        // Html.fromHtml with a flags argument exists from API 24; older versions use the
        // one-argument form. The email and phone are wrapped in strong tags so they render bold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //code for Android 7/ API level 24
            verify_email.setText(Html.fromHtml("Send Verification mail to :<strong>"+data.getEmail()+"</strong>", Html.FROM_HTML_MODE_COMPACT));
            already_phone.setText(Html.fromHtml("Resend verification text to phone :<strong>"+data.getPhone_no()+"</strong>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            //code for Android 6 or lower/ older API lver
            already_phone.setText(Html.fromHtml("Resend verification text to phone :<strong>"+data.getPhone_no()+"</strong>"));
            verify_email.setText(Html.fromHtml("Send Verification mail to :<strong>"+data.getEmail()+"</strong>"));
        }




        // A verified email hides the send-mail section; otherwise the "verified" label is hidden,
        // so exactly one of the two shows.
        if(data.isEmail_verified())
        {
            email_sec.setVisibility(View.GONE);
        }
        else
        {
            email_verified.setVisibility(View.GONE);
        }

        // Typing non-blank text clears any earlier error or status message. Clearing the field
        // leaves those messages as they are.
        input_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence dataa, int i, int i1, int i2) {
                if(dataa.toString().trim().length()>0)
                {
                    error_mess.setVisibility(View.INVISIBLE);
                    code_sent.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        input_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence dataa, int i, int i1, int i2) {
                if(dataa.toString().trim().length()>0)
                {
                    error_mess.setVisibility(View.INVISIBLE);
                    code_sent.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // There are three phone states. With no number on file, the resend section is hidden and
        // phone_enter keeps the visibility the layout gives it. A verified number shows the
        // verified label. An unverified number shows the resend section with the entry row hidden.
        // getPhone_no() must not be null here, because trim() is called on it.
        if(data.getPhone_no().trim().equals(""))
        {
            phone_veriy_pac.setVisibility(View.INVISIBLE);
            phone_already_v.setVisibility(View.INVISIBLE);
        }
     else if(data.isPhone_verified()) {
        phone_veriy_pac.setVisibility(View.INVISIBLE);
        phone_enter.setVisibility(View.INVISIBLE);
        phone_already_v.setVisibility(View.VISIBLE);

    } else {
        phone_veriy_pac.setVisibility(View.VISIBLE);
        phone_already_v.setVisibility(View.INVISIBLE);
        phone_enter.setVisibility(View.INVISIBLE);
    }


        email_ver_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button is disabled before its request and re-enabled in the callbacks where
                // a retry makes sense, so a second tap cannot start another request while one is
                // pending.
                email_ver_btn.setEnabled(false);
                getMail_Verified(email_sec,email_ver_btn,verify_email,error_mess);
            }
        });


        code_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty code is sent; an empty field gets an inline error instead.
                if(code_validate(input_code)) {
                    code_submit.setEnabled(false);
                    testPhoneCode(input_code.getText().toString(), code_submit, error_mess);
                }

            }
        });
        phone_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(phn_validate(input_phone)) {
                    phone_submit_btn.setEnabled(false);
                    // The retriever is started before the number update, so a code SMS that
                    // follows the update can be picked up.
                    startSmsListener();
                    setPhoneNumber(phone_veriy_pac, phone_enter, input_phone.getText().toString(), phone_submit_btn, code_sent, already_phone,  error_mess);
                }

            }
        });

        phone_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the result text of any earlier number update before a new code is
                // requested.
                code_sent.setVisibility(View.GONE);
                phone_verify.setEnabled(false);
                startSmsListener();
                getPhoneCode(already_phone,phone_verify,error_mess);
            }
        });
        // The view is attached only after all listeners are set; DialogFragment displays the
        // dialog returned here.
        dialog.setView(inflate);
        return dialog;
    }

    /**
     * Starts the SMS Retriever and, only when it reports success, registers a fresh receiver. Any
     * receiver from an earlier call is unregistered first, so at most one stays registered. Each
     * received message is written into the code field and submitted through code_submit's click
     * handler, which validates it and calls testPhoneCode.
     */
    private void startSmsListener() {

              Task<Void>  task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
              task.addOnSuccessListener(new OnSuccessListener<Void>() {

                        @Override
                        public void onSuccess(Void aVoid) {
                            // Without this, asking for a code twice would leave two receivers
                            // registered, each submitting the same message.
                            if (VerificationDialogFragment.this.broadCastReceiver != null) {
                                VerificationDialogFragment.this.getActivity().unregisterReceiver(VerificationDialogFragment.this.broadCastReceiver);
                            }
                            VerificationDialogFragment.this.broadCastReceiver = new MySMSBroadcastReceiver();
                            VerificationDialogFragment.this.getActivity().registerReceiver(broadCastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
                            if (broadCastReceiver != null) {
                                // The listener is set after registration; a message runs the same
                                // steps as submitCode.
                                broadCastReceiver.setSmsListener(new MySMSBroadcastReceiver.SmsListener() {
                                    @Override
                                    public void messageRecieved(String message) {
                                            input_code.setText(message);
                                            code_validate(input_code);
                                            code_submit.performClick();
                                    }
                                });
                            }

                        }
                    });



    // If the retriever does not start, no new receiver is registered, and the code can still be
    // typed and submitted by hand.
    task.addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            // Failed to start retriever, inspect Exception for more details

        }
    });

    }


/**
 * Accepts any text of exactly 10 characters and sets an inline error otherwise. For example,
 * "98765" fails with the 10-digit message and "" fails with the empty message; only the length is
 * checked here.
 */
public boolean phn_validate(EditText view)
{
    boolean ret=false;

        String phn = view.getText().toString();

        if(phn.isEmpty())
        {
            view.setError("Phone No should not be empty");
        }
        else if(phn.length()!=10)
        {
            view.setError("Please enter 10 digit mobile number");
        }
        else
        {
            ret = true;
        }

    return ret;

}

    /**
     * Accepts any non-empty text, including text that is only spaces, and sets an inline error on
     * the field when it is empty.
     */
    public boolean code_validate(EditText view)
    {
        boolean ret=false;

        String phn = view.getText().toString();

        if(phn.isEmpty())
        {
            view.setError("Phone No should not be empty");
        }
        else
        {
            ret = true;
        }

        return ret;

    }

    /**
     * Returns the shared instance, or null if none has been created yet or onCancel has cleared
     * it.
     */
    public static VerificationDialogFragment getInstance() {
        return _instance;
    }

    /**
     * Runs the same steps as the SMS listener: fill the field, then click submit, so the code
     * reaches the server only if code_validate passes. onCreateDialog must have run first, because
     * it sets input_code and code_submit.
     */
    public void submitCode(String message){
        input_code.setText(message);
        code_validate(input_code);
        code_submit.performClick();
    }

    /**
     * Asks the server to send a verification mail. On an HTTP success the button is re-enabled and
     * relabelled for resending, and the server's message replaces the prompt. On an error status
     * or a network failure a red generic error shows and the button is re-enabled.
     */
    public  void getMail_Verified(final LinearLayout mail_part, final Button email_ver_btn, final TextView verify_email, final TextView error_mess)
    {

        String msg="Sending mail ...";
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.show();

        SyvolixService.getAPI().emailVerify().enqueue(new Callback<VerificationCodeResponseVO>() {
            @Override
            public void onResponse(Call<VerificationCodeResponseVO> call, Response<VerificationCodeResponseVO> response) {
                if(response.isSuccessful())
                {
                    progressDialog.dismiss();
                    email_ver_btn.setEnabled(true);
                    email_ver_btn.setText("Resend Email");

                    // The server message is rendered as HTML, so any markup in it is formatted
                    // rather than shown raw.
                    VerificationCodeResponseVO data = response.body();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //code for Android 7/ API level 24
                        verify_email.setText(Html.fromHtml(data.message,Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        //code for Android 6 or lower/ older API lver
                        verify_email.setText(Html.fromHtml(data.message));
                    }
                }
                else
                {
                    error_mess.setVisibility(View.VISIBLE);
                    error_mess.setText(R.string.something_wrong);
                    error_mess.setTextColor(Color.RED);
                    email_ver_btn.setEnabled(true);
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<VerificationCodeResponseVO> call, Throwable t) {
                error_mess.setVisibility(View.VISIBLE);
                error_mess.setText(R.string.something_wrong);
                error_mess.setTextColor(Color.RED);
                email_ver_btn.setEnabled(true);
                progressDialog.dismiss();
            }
        });

    }

/**
 * Sends the typed number to the server and branches on the reply's success and verified flags. If
 * the number is already verified, only the server message shows. If it is unverified, the entry
 * row is swapped for the resend row, which is labelled with the number the server returned. If the
 * server reports failure, the message shows in red and the submit button is re-enabled. After a
 * success the submit button stays disabled.
 */
public void setPhoneNumber(final LinearLayout phone_veriy_pac, final LinearLayout phone_enter, String phone_no, final Button phone_submit_btn, final TextView code_sent, final TextView already_phone, final TextView error_mess)
{
    String msg="Updating  Phone No ...";
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(msg);
    progressDialog.show();
    MobileNumberUpdateRequestVO numberRequest = new MobileNumberUpdateRequestVO(phone_no);
    SyvolixService.getAPI().update_mobile(numberRequest).enqueue(new Callback<MobileNumberUpdateResponseVO>() {
        @Override
        public void onResponse(Call<MobileNumberUpdateResponseVO> call, Response<MobileNumberUpdateResponseVO> response) {
            if(response.isSuccessful())
            {
                MobileNumberUpdateResponseVO data = response.body();
                if(data.success) {
                    // With verified set, the entry row stays as it is and only the message is
                    // added.
                    if (data.verified) {
                        code_sent.setVisibility(View.VISIBLE);
                        code_sent.setTextColor(getResources().getColor(R.color.primary));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //code for Android 7/ API level 24
                            code_sent.setText(Html.fromHtml(data.message,Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            //code for Android 6 or lower/ older API lver
                            code_sent.setText(Html.fromHtml(data.message));
                        }
                        progressDialog.dismiss();
                    }

                    else
                    {
                        code_sent.setVisibility(View.VISIBLE);
                        code_sent.setTextColor(getResources().getColor(R.color.primary));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //code for Android 7/ API level 24
                            code_sent.setText(Html.fromHtml(data.message,Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            //code for Android 6 or lower/ older API lver
                            code_sent.setText(Html.fromHtml(data.message));
                        }
                        // From here the user requests codes through the resend button rather than
                        // entering a number again.
                        phone_veriy_pac.setVisibility(View.VISIBLE);
                        phone_enter.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //code for Android 7/ API level 24
                            already_phone.setText(Html.fromHtml("Resend verification text to phone :<strong>"+data.phone_no+"</strong>",Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            //code for Android 6 or lower/ older API lver
                            already_phone.setText(Html.fromHtml("Resend verification text to phone :<strong>"+data.phone_no+"</strong>"));
                        }
                        progressDialog.dismiss();
                    }

                }
                else
                {
                    // A failure reported by the server is shown in the accent red, unlike the
                    // primary colour used on success.
                    code_sent.setVisibility(View.VISIBLE);
                    code_sent.setTextColor(getResources().getColor(R.color.colorRedAccent));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //code for Android 7/ API level 24
                        code_sent.setText(Html.fromHtml(data.message,Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        //code for Android 6 or lower/ older API lver
                        code_sent.setText(Html.fromHtml(data.message));
                    }
                    progressDialog.dismiss();
                    phone_submit_btn.setEnabled(true);
                }

            }
            else
            {
                error_mess.setVisibility(View.VISIBLE);
                error_mess.setText(R.string.something_wrong);
                error_mess.setTextColor(Color.RED);
                phone_submit_btn.setEnabled(true);
                progressDialog.dismiss();
            }

        }

        @Override
        public void onFailure(Call<MobileNumberUpdateResponseVO> call, Throwable t) {
            error_mess.setVisibility(View.VISIBLE);
            error_mess.setText(R.string.something_wrong);
            error_mess.setTextColor(Color.RED);
            phone_submit_btn.setEnabled(true);
            progressDialog.dismiss();
        }
    });


}

    /**
     * Asks the server to send a verification code to the stored number and puts the server message
     * in place of the resend label. The resend button is re-enabled when the server says the
     * number is not verified, or on an error status or failure. When the number is already
     * verified, the button stays disabled.
     */
    public  void getPhoneCode(final TextView already_phone, final Button phone_verify, final TextView error_mess)
    {

        String msg="Sending verification code ...";
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.show();

        SyvolixService.getAPI().send_verification_code().enqueue(new Callback<VerificationCodeResponseVO>() {
            @Override
            public void onResponse(Call<VerificationCodeResponseVO> call, Response<VerificationCodeResponseVO> response) {
                if(response.isSuccessful())
                {
                    VerificationCodeResponseVO data = response.body();
                    // The button is deliberately left disabled in this branch, since no further
                    // code is needed.
                    if(data.verified)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //code for Android 7/ API level 24
                            already_phone.setText(Html.fromHtml(data.message,Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            //code for Android 6 or lower/ older API lver
                            already_phone.setText(Html.fromHtml(data.message));
                        }
                        progressDialog.dismiss();
                    }
                    else
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //code for Android 7/ API level 24
                            already_phone.setText(Html.fromHtml(data.message,Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            //code for Android 6 or lower/ older API lver
                            already_phone.setText(Html.fromHtml(data.message));
                        }
                        phone_verify.setEnabled(true);
                        progressDialog.dismiss();
                    }


                }
                else
                {
                    error_mess.setVisibility(View.VISIBLE);
                    error_mess.setText(R.string.something_wrong);
                    error_mess.setTextColor(Color.RED);
                    phone_verify.setEnabled(true);
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<VerificationCodeResponseVO> call, Throwable t) {
                error_mess.setVisibility(View.VISIBLE);
                error_mess.setText(R.string.something_wrong);
                error_mess.setTextColor(Color.RED);
                phone_verify.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Sends the code to the server. On success the message shows in the primary colour and
     * restartActivity closes the dialog and starts the stored Intent. On rejection the message
     * shows in red and submit is re-enabled so another code can be tried. Error statuses and
     * failures show the generic error.
     */
    public void testPhoneCode(String code, final Button code_submit, final TextView error_mess)
    {
        String msg="Verifying code ...";
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.show();
        CodeMatchRequestVO requestVO = new CodeMatchRequestVO(code);
        SyvolixService.getAPI().verify_code(requestVO).enqueue(new Callback<CodeMatchResponseVO>() {
            @Override
            public void onResponse(Call<CodeMatchResponseVO> call, Response<CodeMatchResponseVO> response) {
                    if(response.isSuccessful())
                    {
                        CodeMatchResponseVO data = response.body();
                        if(data.success)
                        {
                            error_mess.setVisibility(View.VISIBLE);
                            error_mess.setTextColor(getResources().getColor(R.color.primary));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                //code for Android 7/ API level 24
                                error_mess.setText(Html.fromHtml(data.message,Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                //code for Android 6 or lower/ older API lver
                                error_mess.setText(Html.fromHtml(data.message));
                            }
                            progressDialog.dismiss();
                           // Called after the progress dialog is dismissed, so it does not remain
                           // over the started activity.
                           restartActivity();
                        }
                        else
                        {
                            error_mess.setVisibility(View.VISIBLE);
                            error_mess.setTextColor(Color.RED);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                //code for Android 7/ API level 24
                                error_mess.setText(Html.fromHtml(data.message,Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                //code for Android 6 or lower/ older API lver
                                error_mess.setText(Html.fromHtml(data.message));
                            }
                            code_submit.setEnabled(true);
                            progressDialog.dismiss();
                        }

                    }
                    else
                    {
                        error_mess.setVisibility(View.VISIBLE);
                        error_mess.setText(R.string.something_wrong);
                        error_mess.setTextColor(Color.RED);
                        code_submit.setEnabled(true);
                        progressDialog.dismiss();
                    }
            }

            @Override
            public void onFailure(Call<CodeMatchResponseVO> call, Throwable t) {
                error_mess.setVisibility(View.VISIBLE);
                error_mess.setText(R.string.something_wrong);
                error_mess.setTextColor(Color.RED);
                code_submit.setEnabled(true);
                progressDialog.dismiss();
            }
        });

    }
    /**
     * A host activity implements this to hear about dismissal; onDismiss calls
     * handleVerificationDialogClose when the host implements it.
     */
    public interface VerificationDialogCloseListener
    {
        public void handleVerificationDialogClose(DialogInterface dialog);
        public void showVerificationPopup(VerificationErrorModel error);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clearing the instance makes the next showDialog build a fresh fragment.
        _instance = null;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        // The host is told only when it implements the interface; otherwise dismissal notifies
        // nobody.
        if(activity instanceof VerificationDialogCloseListener)
        {
            ((VerificationDialogCloseListener) activity).handleVerificationDialogClose(dialog);
        }
    }


/**
 * Dismisses before starting startIntent, which is whatever showDialog stored last.
 */
public void restartActivity()
{
    dismiss();
    startActivity(startIntent);
}

    @Override
    public void onDestroy() {
        // Unregisters the receiver from startSmsListener so it does not stay attached to the
        // activity. The field is then cleared so nothing tries to unregister it again.
        if(this.broadCastReceiver != null) {
            getActivity().unregisterReceiver(this.broadCastReceiver);
            this.broadCastReceiver = null;
        }
        super.onDestroy();
    }

}
