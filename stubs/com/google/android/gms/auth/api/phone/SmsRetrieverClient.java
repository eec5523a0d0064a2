// Stand-in for Play services' SMS Retriever client: starting the retriever succeeds at once, as on a device with Play services.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    /** Begins the wait for the app's SMS; the device then sends SMS_RETRIEVED_ACTION. */
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
