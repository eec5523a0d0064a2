/*
 * Collects free-text feedback and posts it through the contactus call, together with the stored
 * user email, the device model, the Android release and a rooted-device flag. Once any response
 * comes back, the user is sent to MainActivity on a fresh task; on a network failure the button is
 * enabled again for another try.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.requests.SubmitContactUsRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsActivity extends BaseLoggedInActivity {
    SharedPreferences sharedPreferences;
    private EditText feedback_text;
    private Button submit_button;
    private static final String TAG = "ContactUsActivity";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is opened private to this
     * app.
     */
    int PRIVATE_MODE = 0;
    private String feedback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        submit_button = (Button)findViewById(R.id.submit_button);
        feedback_text = (EditText)findViewById(R.id.feedback_text);
        sharedPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.session_filename), PRIVATE_MODE);
        // An empty string is sent when no email has been stored.
        String user_email = sharedPreferences.getString("user_email","");
        String modelno = Build.MODEL;
        String android_version = Build.VERSION.RELEASE;
        // Device details are read once here and reused for every submit from this screen.
        boolean is_rooted = Helper.RootUtil.isDeviceRooted();

        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot send twice. It is re-enabled when the
                // text is blank or the request fails.
                submit_button.setEnabled(false);
                feedback= feedback_text.getText().toString();
                Log.w(TAG, feedback);
                // The trim test rejects text made only of spaces or line breaks, as well as empty
                // text.
                if(feedback==null||feedback.equals("")||feedback.trim().length()==0) {
                    Toast.makeText(ContactUsActivity.this, "Please write something", Toast.LENGTH_LONG).show();
                    submit_button.setEnabled(true);
                    return;
                }
                SubmitContactUsRequestVO contact_us =  new SubmitContactUsRequestVO(feedback,user_email,modelno,android_version,is_rooted);
                Call<BaseResponseVO> contactUs = SyvolixService.getAPI().contactus(contact_us);

                contactUs.enqueue(new Callback<BaseResponseVO>() {
                    @Override
                    public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                        // Any response, whatever its status code, is taken as a successful send.
                        Intent intent = new Intent (getApplicationContext(),MainActivity.class);
                        // Clearing the task leaves MainActivity as the only screen, so back does
                        // not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "Thank you for your time.", Toast.LENGTH_LONG).show();
                        finish();

                    }
                    @Override
                    public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                        submit_button.setEnabled(true);
                        // refreshsBar is the base class's handler for a request that failed to
                        // reach the server.
                        refreshsBar();
                    }
                });
            }
        });
    }
}
