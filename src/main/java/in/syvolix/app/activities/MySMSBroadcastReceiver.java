package in.syvolix.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS retriever hands over once started (PhoneVerificationFragment,
 * VerificationDialogFragment) and passes the verification code it holds, its first run of four or
 * more digits, to the listener that the fragment set.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public interface SmsListener {
        void messageRecieved(String message);
    }

    private static final Pattern CODE = Pattern.compile("\\d{4,}");
    private SmsListener smsListener;

    public void setSmsListener(SmsListener smsListener) {
        this.smsListener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout (five minutes without the SMS) leaves the code to be typed by hand.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
        Matcher matcher = CODE.matcher(message);
        // A receiver the system made from the manifest has no listener.
        if (matcher.find() && smsListener != null) {
            smsListener.messageRecieved(matcher.group());
        }
    }
}
