// Stand-in for Play services' SMS Retriever (a device service, not on this machine): the SMS it would catch comes as its broadcast.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

/** The names of the broadcast that hands over a caught SMS, and the client that starts listening for one. */
public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    /** A com.google.android.gms.common.api.Status: SUCCESS with the message, TIMEOUT after five minutes without. */
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}
