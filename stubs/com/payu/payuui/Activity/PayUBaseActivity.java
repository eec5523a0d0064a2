// Stand-in for PayU's checkout screen (billing): takes no payment and answers as a user who cancelled, RESULT_CANCELED with no data.
package com.payu.payuui.Activity;

import android.app.Activity;
import android.os.Bundle;

public class PayUBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
