/*
 * Base for home screens that show one card per course section and may ask for an auto-start
 * permission. onCreate reads the stored join time from the AutoStart preferences and, once two
 * days have passed and the popup has not been shown, asks AutoStartHelper for the permission. Each
 * card id returned by the subclass's getCards opens the subclass's course activity with that
 * card's index as the current tab. fetch configures Firebase Remote Config and then calls
 * fetchConfig, which copies the load_or_not value into the given preferences on both success and
 * failure.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import in.syvolix.app.R;
import in.syvolix.app.helpers.AutoStartHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class HomeActivity extends MenuActivity {

    /**
     * Card view ids in display order; each id's index becomes the tab passed to the course
     * activity.
     */
    protected abstract int[] getCards();

    protected abstract Class getCourseActivityClass();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_home;
    }

    protected boolean isCurrentMenuClickable() {
        return false;
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Name of the remote value, also used as its preference key, with a default of 1.
     */
    static final String PARAMETER_KEY = "load_or_not";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FirebaseApp.initializeApp(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("AutoStart", PRIVATE_MODE);
        boolean is_popup_shown = pref.getBoolean("popup_shown", false);
        // The value "FIRST" means no join time has been stored yet, which skips the popup check.
        String date_joined = pref.getString("DATE_JOINED", "FIRST");

        if(!date_joined.equals("FIRST")) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date date_joined_obj = null;
            try {
                // The stored value must match MM/dd/yyyy HH:mm:ss; a value that fails to parse
                // leaves date_joined_obj null, which skips the check.
                date_joined_obj = dateFormat.parse(date_joined);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(date_joined_obj != null) {
                // 86,400,000 ms per day, so the popup becomes due 172,800,000 ms after the join
                // time.
                final long dayInMs = 1000 * 60 * 60 * 24;
                Date after_two_days = new Date(date_joined_obj.getTime() + (2 * dayInMs));

                // Example: joined at time T and opened at T plus 49 hours with the popup not yet
                // shown, so the permission request runs.
                if(System.currentTimeMillis() > after_two_days.getTime() && !is_popup_shown)
                    AutoStartHelper.getInstance().getAutoStartPermission(HomeActivity.this);
            }
        }

        int[] cards = getCards();

        for (int i = 0; i < cards.length; i++) {
            // The listener captures a final copy of the loop index; for example, the third card
            // sends current_tab 2.
            final int current_tab = i;
            // Each id must resolve to a CardView in the layout, since the result is used without a
            // null check.
            CardView card = (CardView) findViewById(cards[i]);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), getCourseActivityClass());
                    Bundle extras = new Bundle();
                    extras.putInt("current_tab", current_tab);
                    i.putExtras(extras);
                    startActivity(i);
                }
            });
        }
    }

    public void fetch(SharedPreferences pref) {
        // Must run before fetchConfig, which reads mFirebaseRemoteConfig without creating it.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        Map<String, Object> defaultConfigMap = new HashMap<>();
        // This default of 1 applies until a fetched value has been activated.
        defaultConfigMap.put(PARAMETER_KEY, 1L);
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(defaultConfigMap);
        fetchConfig(pref);
    }

    public void fetchConfig(SharedPreferences pref) {
        long cacheExpiration = 300; // 5 minutes in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that
        // each fetch goes to the server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // fetch enables developer mode, so on that path the cache expiration is 0 and every
            // fetch goes to the server.
            cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The fetched values are activated before reading, so getLong returns the
                        // new value.
                        mFirebaseRemoteConfig.activateFetched();
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putLong(PARAMETER_KEY, mFirebaseRemoteConfig.getLong(PARAMETER_KEY));
                        // commit writes synchronously, so the value is stored before the callback
                        // returns.
                        edit.commit();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        SharedPreferences.Editor edit = pref.edit();
                        // On failure the currently active value, or the default 1, is still
                        // written, so the key is present after any fetch attempt.
                        edit.putLong(PARAMETER_KEY, mFirebaseRemoteConfig.getLong(PARAMETER_KEY));
                        edit.commit();
                    }
                });
    }

    
}
