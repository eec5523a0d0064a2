// Stand-in for Easebuzz's checkout screen (billing): takes no payment and answers as a user who cancelled, RESULT_CANCELED with no data.
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.os.Bundle;

public class PWECouponsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
