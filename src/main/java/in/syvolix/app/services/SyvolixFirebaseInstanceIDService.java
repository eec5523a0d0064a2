/*
 * Sends the device's FCM push token to the backend through one of two endpoints and caches it
 * under "fcm_id" in the "UserDetails" preferences once the server reports success.
 * UpdateFcmTokenBackend takes the user's email from its caller, while sendRegistrationIdToBackend
 * looks it up in the same preferences. Both calls run asynchronously through Retrofit's enqueue,
 * so the preference write happens later, in the callback, not before the method returns.
 */
package in.syvolix.app.services;

import android.content.SharedPreferences;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.requests.FcmUpdateRequestVO;
import in.syvolix.app.requests.GCMRequestVO;
import in.syvolix.app.responses.BaseResponseVO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyvolixFirebaseInstanceIDService {

    private static final String TAG = "MyFirebaseIIDService";
    int PRIVATE_MODE = 0;
    /**
     * Opened once per instance from the application context; mode 0 equals Context.MODE_PRIVATE,
     * so the file is readable only by this app.
     */
    SharedPreferences sharedPreferences = SyvolixApplication.getContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
    String fcm_id;


    public void UpdateFcmTokenBackend(String email, final String new_fcm) {
        FcmUpdateRequestVO fcmUpdateRequestVO =
                new FcmUpdateRequestVO(email, new_fcm);
        SyvolixService.getAPI().updateFireToken(fcmUpdateRequestVO).enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                // Caches the token only when the HTTP call succeeded and the body's success flag
                // is true; any other outcome, including onFailure, leaves the stored fcm_id
                // unchanged.
                if (response.isSuccessful() && response.body().success) {
                    // Add it to preferences as well
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("fcm_id", new_fcm);
                    // commit writes synchronously and its boolean result is ignored.
                    editor.commit();
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {

            }
        });
    }

    public void sendRegistrationIdToBackend(final String fcmId) {
        // Falls back to an empty string when no email has been stored.
        GCMRequestVO registrationRequest = new GCMRequestVO(fcmId, sharedPreferences.getString("email", ""));
        SyvolixService.getAPI().anongfmkey(registrationRequest).enqueue(new Callback<BaseResponseVO>() {

            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if (response.isSuccessful() && response.body().success) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("fcm_id", fcmId);
                    editor.commit();
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {

            }
        });
    }

}
