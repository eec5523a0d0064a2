/*
 * Screen shown when the network is unavailable. It lets the user open the device settings or
 * retry. A retry sends the stored FCM id and email from the "UserDetails" preferences to the
 * version-update endpoint. Any HTTP response opens MainActivity and closes this screen. A
 * transport failure shows a red snackbar instead. Back simply finishes the activity.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import in.syvolix.app.R;
import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.responses.UpdateResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoInternet extends AppCompatActivity {


    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    /**
     * Zero is the value of Context.MODE_PRIVATE, the mode used when opening the preferences file.
     */
    int PRIVATE_MODE = 0;
    String fcmid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        final View v = findViewById(R.id.main);
        Button settings = (Button) findViewById(R.id.setting);
        // Created once and reused on every retry.
        progressDialog = new ProgressDialog(this,
                R.style.TransparentProgressDialog);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_SETTINGS);
                // The new-task flag opens the device's general settings screen in its own task.
                gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gpsOptionsIntent);
            }
        });

        Button btn = (Button) findViewById(R.id.tryagain);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
                // Falls back to "None" when no FCM id has been stored.
                fcmid = sharedPreferences.getString("fcm_id", "None");
                Log.w("Fcmkey-", fcmid);
                Call<UpdateResponseVO> call1 = SyvolixService
                        .getAPI()
                        .updateAppVersion(new GCMRequestVO(fcmid, sharedPreferences.getString("email", "")));

                call1.enqueue(new Callback<UpdateResponseVO>() {
                    @Override
                    public void onResponse(Call<UpdateResponseVO> call, Response<UpdateResponseVO> response) {
                        // Any HTTP response, including an error code with a null body, counts as
                        // the connection being back, so the body is not checked.
                        UpdateResponseVO updateResponseVO = response.body();
                        {
                            Intent mainmenuintent = new Intent(getApplicationContext(),
                                    MainActivity.class);
                            mainmenuintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainmenuintent);
                            finish();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateResponseVO> call, Throwable t) {
                        progressDialog.dismiss();
                        // A transport failure keeps the user here; the snackbar is shown on the
                        // root view with a red background.
                        final Snackbar bar = Snackbar.make(v,
                                "No Internet Connection.", Snackbar.LENGTH_LONG);
                        bar.getView().setBackgroundColor(
                                Color.parseColor("#f44336"));

                        bar.show();
                    }
                });

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back finishes only this activity, without opening any other screen.
        super.finish();

    }
}
