/*
 * Builds the navigation shell for logged-in screens: a toolbar with an unread-notification badge,
 * and a side drawer whose profile header and items open the app's sections. onCreate counts unread
 * NotificationDb rows in Realm for the badge. It compares the installed version with the stored
 * latest_version to decide whether an update entry heads the list, then builds the header and the
 * drawer. A single click listener dispatches on each item's numeric identifier: it starts an
 * activity, opens the store, shows a share chooser, runs nested rating and feedback dialogs, or
 * confirms logout and then calls logout_server. onRestart refreshes the badge, onDestroy closes
 * the Realm opened in onCreate, and subclasses change the layout and the preselected item through
 * getLayoutResourceId and getSelection.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import in.syvolix.app.R;
import in.syvolix.app.managers.SessionManager;
import in.syvolix.app.realmDb.dbModels.NotificationDb;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.SyvolixDrawerItem;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MenuActivity extends BaseLoggedInActivity {

    /**
     * The header and drawer are kept as fields so onSaveInstanceState can write their state and
     * the click listener and upGrade can query or close the drawer after onCreate has returned.
     */
    protected AccountHeader headerResult = null;
    protected Drawer drawer = null;
    /**
     * Stays "0" if the package lookup in onCreate fails, so the version test gives 0 <
     * latest_version and the update item appears only when a positive latest version is stored.
     */
    String versionName = "0";
    int versionCode = 0;
    /**
     * Filled from the "UserDetails" preferences in onCreate; it is 0 when nothing is stored there,
     * so then no installed version counts as outdated.
     */
    float latest_version;
    SharedPreferences sharedPreferences;
    /**
     * Passed as the mode to getSharedPreferences; the value 0 is Context.MODE_PRIVATE, so the
     * preferences file can be read only by this app.
     */
    int PRIVATE_MODE = 0;
    /**
     * Badge over the notification bell; onCreate and onRestart hide it or set its text to the
     * unread count, and tapping it also opens NotificationActivity.
     */
    Button count_notice;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Runs as a field initializer, so the flag is read when the activity object is constructed,
     * before onCreate; the assignment inside the expression fills mFirebaseRemoteConfig at the
     * same moment, and the flag holds whatever remote config value exists then.
     */
    boolean show_payments_in_app = (mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()).getBoolean("show_payments_in_app");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from an overridable hook, so subclasses can use another layout as long
        // as it still has the toolbar, count and notice views looked up below.
        setContentView(getLayoutResourceId());

        Toolbar toolbar = findViewById(R.id.toolbar);

        count_notice = findViewById(R.id.count);

        // This Realm instance stays open for the life of the activity because onRestart queries it
        // again; onDestroy closes it.
        realm = Realm.getDefaultInstance();
        RealmResults<NotificationDb> notificationDb = realm.where(NotificationDb.class).findAll();

        // Counts only rows whose read status is false; for example, five stored notifications with
        // two unread give a badge of "2".
        int NoticeCount = 0;
        for (NotificationDb temp : notificationDb) {
            if (!temp.isReadStatus())
                NoticeCount++;
        }
        // GONE rather than INVISIBLE, so the badge takes no layout space when nothing is unread.
        if (NoticeCount == 0) {
            count_notice.setVisibility(View.GONE);

        } else {
            count_notice.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the int into text; passing the int itself to setText
            // would be read as a string resource id.
            count_notice.setText("" + NoticeCount);
        }
        ImageButton notice = findViewById(R.id.notice);
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent show_notice = new Intent(getApplicationContext(), NotificationActivity.class);
                startActivity(show_notice);
            }
        });

        // The installed versionName feeds the update check and the "App Version" drawer row; if
        // the lookup throws, the catch keeps the defaults "0" and 0.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Context context = getApplicationContext();
        sharedPreferences = context.getSharedPreferences("UserDetails", PRIVATE_MODE);
        // latest_version is read from the same "UserDetails" preferences file, with a default of 0
        // when the key is missing.
        latest_version = sharedPreferences.getFloat("latest_version", 0);

        count_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("In Button", "Hi");
                Intent show_notice = new Intent(getApplicationContext(), NotificationActivity.class);
                startActivity(show_notice);
            }
        });
        // The toolbar must be the support action bar before the drawer is built with it, so the
        // drawer can attach its toggle to it.
        setSupportActionBar(toolbar);

        SessionManager sm = new SessionManager(getApplicationContext());
        // The map supplies the name, email and avatar entries shown in the drawer header.
        HashMap<String, String> user = sm.getUserDetails();

        IProfile profile;

        // "".equals(null) is false, so a null avatar passes the first test and is caught by the
        // second; an empty or null avatar falls back to the bundled profile drawable.
        if (!"".equals(user.get("avatar")) && user.get("avatar") != null)
            profile = new ProfileDrawerItem().withName(user.get("name")).withEmail(user.get("email")).withIcon(user.get("avatar")).withIdentifier(100);
        else
            profile = new ProfileDrawerItem().withName(user.get("name")).withEmail(user.get("email")).withIcon(R.drawable.profile).withIdentifier(100);


        // A compact header with one profile; its selection list is disabled, so tapping it never
        // offers account switching, and both the image click and the selection-view click open
        // ProfileActivity instead.
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withSelectionListEnabledForSingleProfile(false)
                .withCompactStyle(true)
                .withHeaderBackground(R.drawable.header_3)
                .addProfiles(profile)
                .withSavedInstance(savedInstanceState)
                .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
                    @Override
                    public boolean onProfileImageClick(View view, IProfile profile, boolean current) {
                        Intent profile_intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        startActivity(profile_intent);
                        // Returning true tells the header that the click is handled, so its
                        // default profile-image behaviour does not run as well.
                        return true;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, IProfile profile, boolean current) {
                        // A long press returns false, leaving the library's default handling in
                        // place.
                        return false;
                    }
                })
                .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    @Override
                    public boolean onClick(View view, IProfile profile) {
                        Intent profile_intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        startActivity(profile_intent);
                        return true;
                    }
                })
                .build();

        // Stable ids require every item identifier set below to be unique; the click listener also
        // relies on these identifiers rather than on positions, which shift when the update item
        // is added.
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHasStableIds(true)
                .withAccountHeader(headerResult);

        // The sticky footer stays pinned below the scrolling item list.
        drawerBuilder.withStickyFooter(R.layout.custom_drawer_item);

        // The installed versionName is parsed as a float and compared with the stored latest
        // version; for example, "2.5" against a stored 2.6 gives 2.5 < 2.6, so a red "Update App"
        // item with identifier 23 is placed first in the list.
        if (Float.valueOf(versionName) < latest_version) {

            PrimaryDrawerItem drawerItem = new SyvolixDrawerItem().withName("Update App").withDescription("New version is available")
                    .withDescriptionTextColor(Color.GRAY).withTextColor(Color.RED).withIdentifier(23);
            drawerItem.withIcon(R.drawable.update).withSelectable(false);
            drawerBuilder.addDrawerItems(drawerItem);
        }
        // Each identifier here is the key that the click listener switches on; a new item needs an
        // unused identifier and a matching branch there, or tapping it does nothing.
        drawerBuilder.addDrawerItems(
                        new SyvolixDrawerItem().withName(R.string.menu_mba_title).withIcon(FontAwesome.Icon.faw_graduation_cap).withIdentifier(1).withSelectable(false),
                        new SyvolixDrawerItem().withName(R.string.menu_banking_title).withIcon(FontAwesome.Icon.faw_university).withIdentifier(2).withSelectable(false),
                        new SyvolixDrawerItem().withName(R.string.menu_railways_title).withIcon(FontAwesome.Icon.faw_train).withIdentifier(3).withSelectable(false),
                        new SyvolixDrawerItem().withName(R.string.menu_ssc_title).withIcon(FontAwesome.Icon.faw_book).withIdentifier(4).withSelectable(false),
                        new SyvolixDrawerItem().withName("Insurance").withIcon(FontAwesome.Icon.faw_medkit).withIdentifier(21).withSelectable(false),
                        new SyvolixDrawerItem().withName("Others").withIcon(FontAwesome.Icon.faw_box).withIdentifier(27).withSelectable(false),
                        new DividerDrawerItem(),
                        new SyvolixDrawerItem().withName("Blog").withIcon(FontAwesome.Icon.faw_rss_square).withIdentifier(20).withSelectable(false),
                        new SyvolixDrawerItem().withName(R.string.menu_adda_title).withIcon(FontAwesome.Icon.faw_question_circle).withIdentifier(5).withSelectable(false),
                        new SyvolixDrawerItem().withName(R.string.menu_adda_forum_title).withIcon(FontAwesome.Icon.faw_comments).withIdentifier(6).withSelectable(false),
                        new SyvolixDrawerItem().withName("Percentile Predictor").withIcon(FontAwesome.Icon.faw_percent).withIdentifier(24).withSelectable(false),
                        new SyvolixDrawerItem().withName("Calculator").withIcon(FontAwesome.Icon.faw_calculator).withIdentifier(28).withSelectable(false),
                        new SyvolixDrawerItem().withName("Exam Info's").withIcon(FontAwesome.Icon.faw_info_circle).withIdentifier(25).withSelectable(false),
                        new SyvolixDrawerItem().withName(R.string.menu_notif_title).withIcon(FontAwesome.Icon.faw_newspaper).withIdentifier(7).withSelectable(false)
        );


        drawerBuilder.addDrawerItems(
                new DividerDrawerItem(),
                new PrimaryDrawerItem().withName("Offers").withIcon(FontAwesome.Icon.faw_gift).withIdentifier(9).withSelectable(false),
                new SyvolixDrawerItem().withName("Share App").withIcon(FontAwesome.Icon.faw_share_alt).withIdentifier(26).withSelectable(false),
                new SyvolixDrawerItem().withName(R.string.menu_rate_feedback).withIcon(FontAwesome.Icon.faw_star).withIdentifier(11).withSelectable(false),
                new SyvolixDrawerItem().withName(R.string.menu_contact_us).withIcon(FontAwesome.Icon.faw_envelope).withIdentifier(12).withSelectable(false),
                new SyvolixDrawerItem().withName(R.string.menu_logout).withIcon(FontAwesome.Icon.faw_sign_out_alt).withIdentifier(13).withSelectable(false)
        );
        drawerBuilder.addDrawerItems(
                new DividerDrawerItem(),
                new SyvolixDrawerItem().withName("App Version: " + versionName).withIdentifier(14).withSelectable(false)
        );


        drawerBuilder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // Every branch below also checks that the tapped identifier is not the drawer's
                // current selection, so tapping the item that matches the screen already shown
                // does not launch that screen again.
                if (drawerItem != null) {
                    Intent intent = null;

                    // For the update item, intent stays null, so the shared start-and-finish block
                    // at the end is skipped and the store is opened directly here.
                    if ((drawerItem.getIdentifier() == 23) && (drawer.getCurrentSelection() != 23)) {
                        Context context = MenuActivity.this;
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        boolean marketFound = false;
                        // Lists every activity that can handle the market: link and picks the one
                        // belonging to the Play Store package, so the link opens there rather than
                        // through a chooser.
                        List<ResolveInfo> otherApps = context.getPackageManager()
                                .queryIntentActivities(intent1, 0);
                        for (ResolveInfo otherApp : otherApps) {
                            if (otherApp.activityInfo.applicationInfo.packageName
                                    .equals("com.android.vending")) {
                                ActivityInfo otherAppActivity = otherApp.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        otherAppActivity.applicationInfo.packageName,
                                        otherAppActivity.name
                                );
                                // Open Google Play in its own task, reset to the requested app page
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Setting the component makes the intent explicit, so only the
                                // Play Store activity found above receives it.
                                intent1.setComponent(componentName);
                                marketFound = true;
                                context.startActivity(intent1);
                                // The loop stops at the first matching Play Store activity;
                                // marketFound records whether one was found.
                                break;
                            }
                        }

                        // if GP not present on device, open web browser
                        if (!marketFound) {
                            // Without the Play Store, the same app page opens as an https link in
                            // whatever app handles web links.
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+context.getPackageName()));
                            context.startActivity(webIntent);
                        }

                    }

                    else if ((drawerItem.getIdentifier() == 1) && (drawer.getCurrentSelection() != 1)) {
                        // Section branches only build an intent here; starting it, and deciding
                        // whether to finish this activity, happens once after the whole chain.
                        intent = new Intent(getApplicationContext(), CatHomeActivityNew.class);
                    } else if ((drawerItem.getIdentifier() == 2) && (drawer.getCurrentSelection() != 2)) {
                        intent = new Intent(getApplicationContext(), BankingHomeActivity.class);
                    } else if ((drawerItem.getIdentifier() == 3) && (drawer.getCurrentSelection() != 3)) {
                        intent = new Intent(getApplicationContext(), RailwaysHomeActivity.class);
                    } else if ((drawerItem.getIdentifier() == 4) && (drawer.getCurrentSelection() != 4)) {
                        intent = new Intent(getApplicationContext(), SscHomeActivity.class);
                    } else if ((drawerItem.getIdentifier() == 21) && (drawer.getCurrentSelection() != 21)) {
                        intent = new Intent(getApplicationContext(), InsuranceHomeActivity.class);
                    } else if ((drawerItem.getIdentifier() == 27) && (drawer.getCurrentSelection() != 27)) {
                        intent = new Intent(getApplicationContext(), OthersHomeActiivty.class);
                    } else if ((drawerItem.getIdentifier() == 5) && (drawer.getCurrentSelection() != 5)) {
                        intent = new Intent(getApplicationContext(), AddAddaQuestion.class);
                    } else if ((drawerItem.getIdentifier() == 6) && (drawer.getCurrentSelection() != 6)) {
                        intent = new Intent(getApplicationContext(), AddaActivity.class);
                    } else if ((drawerItem.getIdentifier() == 7) && (drawer.getCurrentSelection() != 7)) {
                        intent = new Intent(getApplicationContext(), NotificationActivity.class);
                    } else if ((drawerItem.getIdentifier() == 8) && (drawer.getCurrentSelection() != 8)) {
                        intent = new Intent(getApplicationContext(), Video_save_activity.class);
                    } else if ((drawerItem.getIdentifier() == 9) && (drawer.getCurrentSelection() != 9)) {
                        intent = new Intent(getApplicationContext(), OffersActivity.class);
                    } else if ((drawerItem.getIdentifier() == 20) && (drawer.getCurrentSelection() != 20)) {
                        intent = new Intent(getApplicationContext(), BlogActivity.class);
                    } else if ((drawerItem.getIdentifier() == 24) && (drawer.getCurrentSelection() != 24)) {
                        intent = new Intent(getApplicationContext(), PercentilePredictorActivity.class);
                    } else if ((drawerItem.getIdentifier() == 25) && (drawer.getCurrentSelection() != 25)) {
                        intent = new Intent(getApplicationContext(), ExamInfoActivity.class);
                    } else if ((drawerItem.getIdentifier() == 28) && (drawer.getCurrentSelection() != 28)) {
                       intent = new Intent(getApplicationContext(), CalculatorActivity.class);
                    }  else if ((drawerItem.getIdentifier() == 26) && (drawer.getCurrentSelection() != 26)) {
                        //ShareApp
                        Intent share = new Intent();
                        // Share builds a text/plain ACTION_SEND intent and starts it through a
                        // chooser immediately, so intent stays null and the closing block does
                        // nothing for this item.
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The shared text embeds the store page link for the fixed package name,
                        // not getPackageName(), so it points to that listing whatever the running
                        // package is.
                        share.putExtra(Intent.EXTRA_TEXT, "Hi, Syvolix app contains free material for competitive exams preparation. Download and try it out: "+"https://play.google.com/store/apps/details?id=" + "in.syvolix.app" + "\n" + "");
                        startActivity(Intent.createChooser(share, "Choose an app"));
                    }
                    else if ((drawerItem.getIdentifier() == 10) && (drawer.getCurrentSelection() != 10)) {
                        intent = new Intent(getApplicationContext(), PricingActivity.class);
                    } else if ((drawerItem.getIdentifier() == 11)) {

                        // The rating flow has no current-selection check, so every tap opens the
                        // first dialog, which asks for the user's opinion before routing to rating
                        // or feedback.
                        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(MenuActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(MenuActivity.this);
                        final View opinion_dialogView = inflater.inflate(R.layout.opinion_layout_new,null);
                        // The dialog is created from the builder first and given its view
                        // afterwards, so the custom layout fills the whole dialog instead of
                        // sitting in the builder's content area.
                        AlertDialog opinion_alertDialog = alertDialogBuilder.create();
                        opinion_alertDialog.setView(opinion_dialogView);
                        View irr_nudge_accept_btn =  opinion_dialogView.findViewById(R.id.irr_nudge_accept_btn);
                        // Accepting the opinion prompt swaps it for a rating dialog: the new
                        // dialog is shown first, then the opinion dialog is dismissed.
                        irr_nudge_accept_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    LayoutInflater rating_inflater = LayoutInflater.from(view.getContext());
                                    final View rating_dialogView = rating_inflater.inflate(R.layout.rating_new_layout,null);
                                    // Built from the clicked view's context, which belongs to the
                                    // opinion dialog's window inside this activity.
                                    AlertDialog rate_alertDialog = new AlertDialog.Builder(view.getContext()).create();
                                    rate_alertDialog.setView(rating_dialogView);


                                    View irr_rate_accept_btn = rating_dialogView.findViewById(R.id.irr_rate_accept_btn);
                                    irr_rate_accept_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Intent intent = null;
                                            // The rating button opens the app's store page through
                                            // the system and then closes the rating dialog.
                                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.syvolix.app"));
                                            MenuActivity.this.startActivity(intent);
                                            rate_alertDialog.dismiss();
                                        }
                                    });


                                    View irr_rate_decline_btn = rating_dialogView.findViewById(R.id.irr_rate_decline_btn);
                                    irr_rate_decline_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Declining only closes the rating dialog; nothing is
                                            // stored, so the next tap on the item starts the flow
                                            // again.
                                            rate_alertDialog.dismiss();
                                        }
                                    });

                                    rate_alertDialog.show();

                                    opinion_alertDialog.dismiss();
                                }
                            });


                        View irr_nudge_decline_btn = opinion_dialogView.findViewById(R.id.irr_nudge_decline_btn);
                        // Declining the opinion prompt leads to a feedback dialog instead, shown
                        // before the opinion dialog is dismissed.
                        irr_nudge_decline_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    LayoutInflater feedback_inflater = LayoutInflater.from(view.getContext());
                                    final View feedback_dialogView = feedback_inflater.inflate(R.layout.feedback_layout,null);
                                    AlertDialog feedback_alertDialog = new AlertDialog.Builder(view.getContext()).create();
                                    feedback_alertDialog.setView(feedback_dialogView);


                                    View irr_feedback_accept_btn = feedback_dialogView.findViewById(R.id.irr_feedback_accept_btn);
                                    irr_feedback_accept_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Accepting feedback opens the contact screen, which
                                            // is the same destination as the Contact Us item with
                                            // identifier 12.
                                            Intent contact_us = new Intent(getApplicationContext(), ContactUsActivity.class);
                                            startActivity(contact_us);
                                            feedback_alertDialog.dismiss();
                                        }
                                    });


                                    View irr_feedback_decline_btn = feedback_dialogView.findViewById(R.id.irr_feedback_decline_btn);
                                    irr_feedback_decline_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Declining feedback just closes the dialog and leaves
                                            // the activity as it is.
                                            feedback_alertDialog.dismiss();
                                        }
                                    });


                                    feedback_alertDialog.show();

                                    opinion_alertDialog.dismiss();
                                }
                            });

                            opinion_alertDialog.show();

                    }
                    else if ((drawerItem.getIdentifier() == 12) && (drawer.getCurrentSelection() != 12)) {
                        // Contact Us is one of the identifiers excluded from finishing below, so
                        // this activity stays on the back stack under it.
                        intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                    } else if ((drawerItem.getIdentifier() == 13)) {
                        final AlertDialog.Builder alertbox = new AlertDialog.Builder(MenuActivity.this, R.style.MyDialogTheme);
                        alertbox.setTitle("Confirm Logout");
                        alertbox.setMessage("Are you sure you want to logout?");
                        alertbox.setIcon(R.drawable.roundlogo);
                        alertbox.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // YES hands over to logout_server, which shows progress and clears
                                // the session only when the server reports success.
                                logout_server();
                            }
                        });

                        alertbox.setNegativeButton("NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // NO cancels the dialog and leaves the session untouched.
                                        arg0.cancel();
                                    }
                                });
                        alertbox.show();

                    }


                    // Only intents built by the section branches reach this point; the update,
                    // share, rating and logout branches leave intent null.
                    if (intent != null) {
                        MenuActivity.this.startActivity(intent);
                        // The new screen is started first; this activity then finishes only when
                        // closeOnMenuClick() is true and the identifier is not in the excluded
                        // list. For example, Banking (2) finishes this screen, while Forum (6),
                        // Percentile Predictor (24) or Calculator (28) keep it underneath, so back
                        // returns here.
                        if (closeOnMenuClick() && (drawerItem.getIdentifier() != 5) && (drawerItem.getIdentifier() != 6)
                                && (drawerItem.getIdentifier() != 8) && (drawerItem.getIdentifier() != 7)
                                && (drawerItem.getIdentifier() != 9) && (drawerItem.getIdentifier() != 10)
                                && (drawerItem.getIdentifier() != 12)
                                && (drawerItem.getIdentifier() != 22) && (drawerItem.getIdentifier() != 24)
                                && (drawerItem.getIdentifier() != 25) && (drawerItem.getIdentifier() != 28)) {
                            MenuActivity.this.finish();
                        }
                    }
                }
                // Returning false on every path lets the drawer library apply its default handling
                // of the click.
                return false;
            }
        });
        // Restores the drawer's saved state on recreation, matching the bundle written in
        // onSaveInstanceState.
        drawerBuilder.withSavedInstance(savedInstanceState);
        // The drawer is not opened automatically the first time the app runs.
        drawerBuilder.withShowDrawerOnFirstLaunch(false);
        // build() attaches the drawer to the activity and must run before the drawer field is
        // used; the click listener reads that field only when an item is tapped.
        drawer = drawerBuilder.build();
        if (savedInstanceState == null) {
            // getSelection returns an identifier, and getPosition maps it to the current position,
            // so the preselection stays right even when the update item shifts the list; false
            // marks the item without firing the click listener. On recreation this is skipped so
            // the restored selection stands.
            drawer.setSelectionAtPosition(drawer.getPosition(getSelection()), false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both the drawer and the header add their state to the bundle before super saves it, so
        // withSavedInstance can restore them in onCreate.
        outState = drawer.saveInstanceState(outState);
        outState = headerResult.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press, with the drawer closed, leaves
        // the screen.
        if (this.drawer != null && this.drawer.isDrawerOpen()) {
            this.drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        // Recounts unread rows each time the activity returns from being stopped, so the badge
        // reflects notifications read elsewhere meanwhile; it reuses the Realm opened in onCreate.
        RealmResults<NotificationDb> notificationDb = realm.where(NotificationDb.class).findAll();

        int NoticeCount = 0;
        for (NotificationDb temp : notificationDb) {
            if (!temp.isReadStatus())
                NoticeCount++;
        }
        if (NoticeCount == 0) {
            count_notice.setVisibility(View.GONE);

        } else {
            count_notice.setVisibility(View.VISIBLE);
            count_notice.setText("" + NoticeCount);
        }
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // Closes the Realm instance opened in onCreate; the null check covers the case where
        // onCreate never reached that point.
        if (realm != null)
            realm.close();
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it opens the offers screen and
     * closes the drawer behind it.
     */
    public void upGrade(View view) {
        Intent offers = new Intent(getApplicationContext(), OffersActivity.class);
        startActivity(offers);
        drawer.closeDrawer();
    }

    /**
     * Subclasses can override this to supply their own layout; the default is the action-bar
     * layout with toolbar, bell and badge.
     */
    protected int getLayoutResourceId() {
        return R.layout.activity_action_bar;
    }

    /**
     * Identifier of the drawer item preselected on first creation; the default 1 is the MBA item,
     * and subclasses return their own section's identifier.
     */
    protected int getSelection() {
        return 1;
    }

    /**
     * Logs a toggle, using the item's name when it implements Nameable and the bare checked state
     * otherwise.
     */
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
            if (drawerItem instanceof Nameable) {
                Log.i("material-drawer", "DrawerItem: " + ((Nameable) drawerItem).getName() + " - toggleChecked: " + isChecked);
            } else {
                Log.i("material-drawer", "toggleChecked: " + isChecked);
            }
        }
    };

    public void logout_server() {

        // The progress dialog stays on screen until the asynchronous logout call answers or fails,
        // and every outcome dismisses it.
        final ProgressDialog progress = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progress.setMessage("Loading the test ...");
        progress.show();

        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so showing toasts and dismissing the dialog here is
        // allowed.
        SyvolixService.getAPI().logout().enqueue(new retrofit2.Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                // The session is cleared only when checkForUpgrades passes, the status is 200, the
                // body is present and success is true; every other outcome shows "Logout Failed"
                // and keeps the user signed in.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.code() == 200) {
                        if (response.body() != null) {

                            BaseResponseVO vo = response.body();
                            if (vo.success) {
                                progress.dismiss();
                                // On success the server message is shown and the stored session is
                                // cleared, but only when that message is non-null; a success with
                                // a null message just closes the progress dialog.
                                if (vo.message != null) {
                                    Toast.makeText(MenuActivity.this, vo.message, Toast.LENGTH_LONG).show();
                                    SessionManager sm = new SessionManager(getApplicationContext());
                                    sm.logoutUser();
                                }
                            } else {
                                Toast.makeText(MenuActivity.this, "Logout Failed", Toast.LENGTH_LONG).show();
                                progress.dismiss();
                            }
                        } else {
                            Toast.makeText(MenuActivity.this, "Logout Failed", Toast.LENGTH_LONG).show();
                            progress.dismiss();
                        }
                    } else {
                        Toast.makeText(MenuActivity.this, "Logout Failed", Toast.LENGTH_LONG).show();
                        progress.dismiss();
                    }
                } else {
                    Toast.makeText(MenuActivity.this, "Logout Failed", Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                // Network errors and failures to parse the response land here, showing the same
                // failure toast as a rejected logout.
                Toast.makeText(MenuActivity.this, "Logout Failed", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }
}
