/*
 * Shows the signed-in user's profile (name, email, phone, course, package and avatar), either from
 * values cached in the session SharedPreferences or from the server. onCreate checks the
 * "profileDetailsComitted" flag. When it is 0, updateProfileDetailsFromServer fetches the profile;
 * otherwise updateProfileDetails fills the views from the cache. A successful fetch ends in
 * onSuccess, which fills the views, writes each field back under the keys updateProfileDetails
 * reads, and sets the flag to 1 so later launches skip the network. Pull-to-refresh runs the fetch
 * again, and both onSuccess and onFailed dismiss the progress dialog and stop the refresh spinner.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pkmmte.view.CircularImageView;

import in.syvolix.app.R;
import in.syvolix.app.responses.ProfileDetailsResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseLoggedInActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed as the mode to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    /**
     * 1 once a server fetch has been cached; 0, also the default when the key is absent, means
     * nothing cached yet.
     */
    int profileDetailsComitted;
    TextView name_value;
    TextView email_value;
    TextView phone_value;
    TextView course_value;
    TextView package_value;
    CircularImageView person_photo;
    SharedPreferences sharedPreferences;
    String person_photoString;
    String name_valueString;
    String email_valueString;
    String phone_valueString;
    String course_valueString;
    String package_valueString;
    /**
     * Created only in updateProfileDetailsFromServer, and onSuccess and onFailed dismiss it
     * without a null check, so they rely on a fetch having run first.
     */
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        // Same session file that onSuccess writes to, so the cached keys and the flag live
        // together.
        sharedPreferences = getApplicationContext().getSharedPreferences(
                getApplicationContext().getResources().getString(R.string.session_filename), PRIVATE_MODE);

        person_photo = (CircularImageView) findViewById(R.id.person_photo);
        name_value = (TextView) findViewById(R.id.name_value);
        email_value = (TextView) findViewById(R.id.email_value);
        phone_value = (TextView) findViewById(R.id.phone_value);
        course_value = (TextView) findViewById(R.id.course_value);
        package_value = (TextView) findViewById(R.id.package_value);

        // A fresh install has no key, so the default 0 sends the first launch to the server.
        profileDetailsComitted = sharedPreferences.getInt("profileDetailsComitted", 0);
        if(profileDetailsComitted==0)
        {
            updateProfileDetailsFromServer();
        }
        else
        {
            updateProfileDetails();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            finish();
        }
        return true;
    }

    public void updateProfileDetails() {
        // Missing keys default to "", so each view shows blank text rather than failing on null.
        person_photoString = sharedPreferences.getString("avatar", "");
        name_valueString = sharedPreferences.getString("user_name", "");
        email_valueString = sharedPreferences.getString("user_email", "");
        phone_valueString = sharedPreferences.getString("phone", "");
        course_valueString = sharedPreferences.getString("course", "");
        package_valueString = sharedPreferences.getString("coursePackage","");

        name_value.setText(name_valueString);
        email_value.setText(email_valueString);
        phone_value.setText(phone_valueString);
        course_value.setText(course_valueString);
        package_value.setText(package_valueString);

        // An empty avatar skips Glide, leaving the image the layout set; otherwise the profile
        // drawable shows until the URL loads.
        if(person_photoString!=null && !person_photoString.equals("")) {
            Glide.with(person_photo.getContext())
                    .load(person_photoString)
                    .placeholder(R.drawable.profile)
                    .into(person_photo);
        }
    }

    public void updateProfileDetailsFromServer() {
        // A new dialog is built on every call, so a pull-to-refresh shows it alongside the swipe
        // spinner.
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Profile ...");
        progressDialog.show();
        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so touching views inside them is allowed.
        Call<ProfileDetailsResponseVO> call = SyvolixService.getAPI().profiledetails();
        call.enqueue(new Callback<ProfileDetailsResponseVO>() {
            @Override
            public void onResponse(Call<ProfileDetailsResponseVO> call, Response<ProfileDetailsResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // Only 2xx responses count; any other status just runs cleanup without a message.
                if (response.isSuccessful()) {
                    if(response.body()!=null) {
                        ProfileDetailsResponseVO profileDetailsResponseVO = response.body();
                        onSuccess(profileDetailsResponseVO);
                    } else {
                        // A 2xx response with no body shows an error toast and then cleans up like
                        // a failure.
                        Toast.makeText(ProfileActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                        onFailed();
                    }
                } else {
                    onFailed();
                }
            }

            @Override
            public void onFailure(Call<ProfileDetailsResponseVO> call, Throwable t) {
                onFailed();
            }
        });
    }

    /**
     * Fills the views straight from the response instead of re-reading the cache after writing it.
     */
    public void onSuccess(ProfileDetailsResponseVO vo) {
        name_value.setText(vo.name);
        email_value.setText(vo.email);
        phone_value.setText(vo.phone_number);
        course_value.setText(vo.course);
        package_value.setText(vo.coursePackage);
        if (vo != null && !vo.avatar.equals("")) {
            Glide.with(person_photo.getContext())
                    .load(vo.avatar)
                    .placeholder(R.drawable.profile)
                    .into(person_photo);
        }

        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Keys must match the ones updateProfileDetails reads; the server's phone_number, for
        // example, is stored as "phone".
        sharedPreferencesEditor.putString("user_name", vo.name);
        sharedPreferencesEditor.putString("user_email", vo.email);
        sharedPreferencesEditor.putString("phone", vo.phone_number);
        sharedPreferencesEditor.putString("course", vo.course);
        sharedPreferencesEditor.putString("coursePackage", vo.coursePackage);
        sharedPreferencesEditor.putString("avatar", vo.avatar);
        // With the flag at 1, the next onCreate reads the cache instead of calling the server.
        sharedPreferencesEditor.putInt("profileDetailsComitted", 1);
        // commit writes synchronously, so the cache and flag are on disk before the dialog closes.
        sharedPreferencesEditor.commit();
        progressDialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
    }

    public void onFailed() {
        progressDialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Keeps the spinner visible during the fetch; onSuccess or onFailed turns it off.
        swipeRefreshLayout.setRefreshing(true);
        updateProfileDetailsFromServer();
    }
    @Override
    public void closeAllProgressDialog(){
        // The dialog exists only after a fetch has started, hence the null check before
        // dismissing.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
