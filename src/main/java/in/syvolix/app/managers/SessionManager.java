/*
 * Keeps the signed-in user's session in a private preferences file named by a string resource, and
 * pushes the stored auth string onto SyvolixService so requests carry it. loginUser writes the
 * session, isUserLoggedIn and checkLogin read it back, and initializeToken restores the auth
 * string on a later start. logoutUser wipes this file, several other preference files and two
 * local Realm tables, then restarts at LoginActivity. The editor field is created once per
 * instance and shared by loginUser and logoutUser.
 */
package in.syvolix.app.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.syvolix.app.R;
import in.syvolix.app.activities.LoginActivity;
import in.syvolix.app.realmDb.dbModels.NotificationDb;
import in.syvolix.app.realmDb.dbModels.Video_save_db;
import in.syvolix.app.responses.LoginResponseVO;
import in.syvolix.app.services.SyvolixService;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.HashMap;

public class SessionManager {

    SharedPreferences pref;

    SharedPreferences.Editor editor;

    SharedPreferences homeScreenSharedPreferences;
    SharedPreferences.Editor homeScreenEditor;

    Context _context;
    int PRIVATE_MODE = 0;

    /**
     * The one editor made here is reused for every write. Each write ends with commit(), which
     * saves to disk before returning.
     */
    public SessionManager(Context context){
        this._context = context;
        String fileName =  context.getResources().getString(R.string.session_filename);
        pref =_context.getSharedPreferences(fileName,PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * The auth string comes from SyvolixService.getAuthString(userId, token). It is set on the
     * service before it is stored, so the current process can make requests at once. The numeric
     * user id is saved as its decimal text, so 42 is stored as "42".
     */
    public void loginUser(LoginResponseVO responseVO){
        String userId = Integer.toString(responseVO.user);
        String token = responseVO.token;
        String authToken = SyvolixService.getAuthString(userId, token);
        SyvolixService.setAuthToken(authToken);
        editor.putString(_context.getResources().getString(R.string.session_userid), userId);
        editor.putString(_context.getResources().getString(R.string.session_token), token);
        editor.putString(_context.getResources().getString(R.string.session_basicauth), authToken);
        editor.putString("user_name", responseVO.name);
        editor.putString("user_email", responseVO.email);
        editor.putString(_context.getResources().getString(R.string.user_avatar), responseVO.avatar);
        editor.commit();
    }

    /**
     * Returns true only when no session exists and LoginActivity has been started. Returns false
     * when a session already exists, and then nothing else happens. FLAG_ACTIVITY_NEW_TASK is what
     * lets startActivity work when _context is not an Activity.
     */
    public boolean checkLogin(){
        if(!this.isUserLoggedIn()){
            Intent i = new Intent(_context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Each value is null when its key was never stored, for example before the first login or
     * after logout.
     */
    public HashMap<String,String> getUserAuthDetails(){
        HashMap<String,String> user = new HashMap<String, String>();
        user.put("userid",pref.getString(_context.getResources().getString(R.string.session_userid),null));
        user.put("token",pref.getString(_context.getResources().getString(R.string.session_token),null));
        user.put("basicauth",pref.getString(_context.getResources().getString(R.string.session_basicauth),null));
        return user;
    }

    public HashMap<String,String> getUserDetails(){
        HashMap<String,String> user = new HashMap<String, String>();
        user.put("userid",pref.getString(_context.getResources().getString(R.string.session_userid),null));
        user.put("name",pref.getString(_context.getResources().getString(R.string.user_name),null));
        // Unlike the other entries, email defaults to an empty string rather than null.
        user.put("email",pref.getString("user_email", ""));
        user.put("avatar",pref.getString(_context.getResources().getString(R.string.user_avatar),null));
        return user;
    }

    /**
     * Clears five named preference files and the default preferences, but not the session file
     * held in pref. logoutUser clears that file separately. After this runs, the homeScreen fields
     * point at the "UserDetails" file.
     */
    public void cleanAllSharedPrefs(){
        homeScreenSharedPreferences = _context.getSharedPreferences("CATHomeScreen", PRIVATE_MODE);
        homeScreenEditor = homeScreenSharedPreferences.edit();
        homeScreenEditor.clear();
        homeScreenEditor.commit();

        homeScreenSharedPreferences = _context.getSharedPreferences("BankingHomeScreen", PRIVATE_MODE);
        homeScreenEditor = homeScreenSharedPreferences.edit();
        homeScreenEditor.clear();
        homeScreenEditor.commit();
        homeScreenSharedPreferences = _context.getSharedPreferences("RailwaysHomeScreen", PRIVATE_MODE);
        homeScreenEditor = homeScreenSharedPreferences.edit();
        homeScreenEditor.clear();
        homeScreenEditor.commit();

        homeScreenSharedPreferences = _context.getSharedPreferences("SSCHomeScreen", PRIVATE_MODE);
        homeScreenEditor = homeScreenSharedPreferences.edit();
        homeScreenEditor.clear();
        homeScreenEditor.commit();

        homeScreenSharedPreferences = _context.getSharedPreferences("UserDetails", PRIVATE_MODE);
        homeScreenEditor = homeScreenSharedPreferences.edit();
        homeScreenEditor.clear();
        homeScreenEditor.commit();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor defaultPreferencesEditor = defaultSharedPreferences.edit();
        defaultPreferencesEditor.clear();
        defaultPreferencesEditor.commit();
    }

    /**
     * Deletes every row in two separate transactions. If the second transaction fails, the
     * notification rows are already gone. The Realm instance from getDefaultInstance is closed at
     * the end to release it.
     */
    public void clearDb() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                final RealmResults<NotificationDb> all = realm.where(NotificationDb.class).findAll();
                all.deleteAllFromRealm();
            }
        });
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Video_save_db> results = realm.where(Video_save_db.class).findAll();
                // The file paths are read while the rows are still valid. Once deleteAllFromRealm
                // runs, these objects can no longer be read. A failed file delete is only logged,
                // and the row is still removed.
                for (Video_save_db vid : results) {
                    File file = new File(vid.getVideoPath());
                    boolean deleted = file.delete();
                    Log.w("Video delete=", "" + deleted);
                    file = new File(vid.getImagePath());
                    deleted = file.delete();
                    Log.w("Image delete=", "" + deleted);
                }
                results.deleteAllFromRealm();
            }
        });
        realm.close();
    }

    /**
     * The order is: session keys first, then the other preference files, then the Realm data, then
     * the social sign-outs. LoginActivity comes last. FLAG_ACTIVITY_CLEAR_TASK drops the old back
     * stack, so Back cannot return to signed-in screens.
     */
    public void logoutUser(){
        editor.clear();
        editor.commit();

        cleanAllSharedPrefs();
        clearDb();
        LoginActivity.FBLogOut();
        LoginActivity.GoogleLogOut();
        Intent i = new Intent(_context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.startActivity(i);
    }

    /**
     * A user counts as logged in when a basic-auth string is stored. The user id and token are not
     * checked.
     */
    public boolean isUserLoggedIn(){
        return pref.getString(_context.getResources().getString(R.string.session_basicauth),null) != null;
    }

    /**
     * Restores the stored auth string onto SyvolixService, such as when the app starts with a
     * session saved by an earlier loginUser.
     */
    public void initializeToken(){
        String basicAuth = pref.getString(_context.getResources().getString(R.string.session_basicauth),null);
        // With no stored auth string, any token already set on SyvolixService is left as it is.
        if(basicAuth != null)
            SyvolixService.setAuthToken(basicAuth);
    }

    /**
     * Turns Crashlytics collection on and tags reports with the stored user id and name. These
     * values come from getUserDetails, so they are null when no session is stored.
     */
    public void initializeCrashlytics() {
        HashMap<String, String> user = getUserDetails();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setUserId(user.get("userid"));
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", user.get("userid"));
        FirebaseCrashlytics.getInstance().setCustomKey("user_name", user.get("name"));
    }

    /**
     * Returns null when no user id has been stored.
     */
    public String getUserId(){
        return pref.getString(_context.getResources().getString(R.string.session_userid),null);
    }
}
