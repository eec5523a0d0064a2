/*
 * Builds the CAT/MBA home screen. On create it looks up the section views, adds a streak icon and
 * a count label to the notice bell layout, asks for notification permission on API 33+, and wires
 * each card or button either to its own activity or to CATMockSeriesActivity through goToFragment.
 * getHomeScreen then fetches the home payload, and runs again on every onResume, so a fresh launch
 * sends two requests. A successful response fills the shared fields (course id, batch course,
 * access flag, payment details), rebuilds each section's adapter and hides the matching shimmer
 * placeholders. showPremiumPopUp reads the payment fields left by the last successful response.
 */
package in.syvolix.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.islamkhsh.CardSliderViewPager;
import com.rd.utils.DensityUtils;

import in.syvolix.app.R;
import in.syvolix.app.adapters.BannersAdapter;
import in.syvolix.app.adapters.BatchTaskAdapter;
import in.syvolix.app.adapters.CATPracticeAdapter;
import in.syvolix.app.adapters.CrashCourseAdapter;
import in.syvolix.app.adapters.TestimonialsAdapter;
import in.syvolix.app.helpers.AutoStartHelper;
import in.syvolix.app.models.Banner;
import in.syvolix.app.models.CrashCourseElement;
import in.syvolix.app.models.PlayListElement;
import in.syvolix.app.models.Testimonial;
import in.syvolix.app.models.Topic;
import in.syvolix.app.responses.CATHomeResponseVO;
import in.syvolix.app.responses.DailyTestsResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Supplies its layout to MenuActivity through getLayoutResourceId; checkForUpgrades,
 * showPremiumPopup and showPremiumPopupUrl are inherited.
 */
public class CatHomeActivityNew extends MenuActivity {

    /**
     * Replaced wholesale by the server's playlists list on each successful response, not appended
     * to.
     */
    private ArrayList<PlayListElement> batch_tasks = new ArrayList<>();
    private ArrayList<DailyTestsResponseVO.TestDetails> daily_target_tests = new ArrayList<>();
    private ArrayList<Topic> topics = new ArrayList<>();
    private ArrayList<Testimonial> testimonials = new ArrayList<>();
    private ArrayList<Banner> banners = new ArrayList<>();
    /**
     * Stays 0 until the first response; setBatchTasksAdapter passes it to BatchTaskAdapter, so it
     * must be assigned before that call.
     */
    private int course_id;
    private RecyclerView batch_tasks_recycler_view;
    private RecyclerView crash_courses_recycler_view;
    private RecyclerView daily_targets_recycler_view;
    private RecyclerView practice_recyler_view;
    private RecyclerView testimonials_recycler_view;
    private BatchTaskAdapter batchTaskAdapter;
    private CrashCourseAdapter crashCourseAdapter;
    private CATPracticeAdapter practiceAdapter;
    private TestimonialsAdapter testimonialsAdapter;
    private BannersAdapter bannersAdapter;
    private TextView batch_btn;
    private ShimmerFrameLayout batch_shimmer_view, crash_course_shimmer_view,
            daily_shimmer_view, practice_shimmer_view;
    /**
     * Null until a response arrives, so a batch button tap before then sends a null course_slug
     * extra to BatchActivity.
     */
    private String batch_course;
    private TextView practice_btn;
    private TextView streak_text;
    private ImageView streak_view;
    private CardView cat_dt_card, omet_dt_card, previous_papers, omet_previous_papers, omets, sectionals,
            omet_sectionals, doubts_view, downloads_view;
    private CardView studyroom, videos, notes, bookmarks, formulas, free_vidoes, mocks;
    private String streak_count;
    private ImageView streak;
    CATHomeResponseVO responseVO;
    /**
     * False until the server reports access; it is read only when a new BatchTaskAdapter is built.
     */
    private boolean can_access_playlists = false;
    /**
     * Passed as the getSharedPreferences mode; 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE=0;
    /**
     * A null payment_url makes showPremiumPopUp use the generic popup, so the four payment fields
     * only matter after a response has set them.
     */
    private String payment_url;
    private String payment_title;
    private String payment_description;
    private int payment_amount;
    /**
     * Request code that tags the notification permission request made in onCreate.
     */
    private static final int RC_NOTIFICATION = 99;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_mba;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        batch_tasks_recycler_view = findViewById(R.id.batch_tasks);
        crash_courses_recycler_view = findViewById(R.id.crash_courses);
        practice_recyler_view = findViewById(R.id.practice);
        practice_recyler_view = findViewById(R.id.practice);
        testimonials_recycler_view = findViewById(R.id.success_stories);
        batch_shimmer_view = findViewById(R.id.batch_shimmer);
        crash_course_shimmer_view = findViewById(R.id.crash_course_shimmer);
        daily_shimmer_view = findViewById(R.id.daily_shimmer);
        practice_shimmer_view = findViewById(R.id.practice_shimmer);
        batch_btn = findViewById(R.id.batch_btn);
        practice_btn = findViewById(R.id.practice_btn);
        // This local LinearLayout is distinct from the ImageView field of the same name; the icon
        // and the count label below are both inserted into it.
        LinearLayout streak = findViewById(R.id.notice_bell);
        ImageView streak_image = new ImageView(this);
        streak_image.setImageResource(R.drawable.streak);
        streak_image.setMaxHeight(DensityUtils.dpToPx(10));

        // Both views go in at index 0, so the later one ends up first: after this call the order
        // is [icon, existing children], and after the label is added it is [label, icon, existing
        // children].
        streak.addView(streak_image, 0);
        // Read after addView, because a view has no layout params until a parent attaches them;
        // the cast holds because a LinearLayout parent creates LinearLayout.LayoutParams.
        LinearLayout.LayoutParams imp = (LinearLayout.LayoutParams) streak_image.getLayoutParams();
        imp.gravity = Gravity.CENTER;
        imp.leftMargin = DensityUtils.dpToPx(5);
        imp.rightMargin = DensityUtils.dpToPx(10);
        streak_image.setLayoutParams(imp);


        streak_text = new TextView(this);
        streak_text.setTextColor(Color.WHITE);
        streak_text.setGravity(Gravity.CENTER);
        streak_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        streak.addView(streak_text, 0);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) streak_text.getLayoutParams();
        lParams.gravity = Gravity.CENTER;
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions(new String[]{
                    Manifest.permission.POST_NOTIFICATIONS
            }, RC_NOTIFICATION);
        }
        // Same destination as the study room card: the CAT practice list.
        practice_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("cat", "cat", "Practice", "PRACTICE");
            }
        });
        batch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BatchActivity.class);
                intent.putExtra("course_slug", batch_course);
                startActivity(intent);
            }

        });

        // Tapping the streak icon opens the CAT daily target list, the same screen as the CAT
        // daily targets card.
        streak_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFragment("cat", "cat", "Daily Target", "DAILYTEST");
            }
        });
        studyroom = findViewById(R.id.study_room);
        studyroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("cat", "cat", "Practice", "PRACTICE");
            }
        });

        videos = findViewById(R.id.videos);
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("cat", "cat", "Videos", "VIDEO");
            }
        });

        notes = findViewById(R.id.notes);
        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("cat", "cat", "Notes", "NOTES");
            }
        });

        bookmarks = findViewById(R.id.bookmarks);
        bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BookmarkActivityNew.class);
                intent.putExtra("course_slug", "cat");
                startActivity(intent);
            }
        });

        formulas = findViewById(R.id.formulas);
        formulas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FormulaTopicsActivity.class);
                intent.putExtra("course_slug", "cat");
                startActivity(intent);
            }
        });

        free_vidoes = findViewById(R.id.free_videos);
        free_vidoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), FreeVideosActivity.class);
                intent.putExtra("course_slug", "cat");
                intent.putExtra("is_demo", "false");
                startActivity(intent);
            }
        });
        mocks = findViewById(R.id.mocks_card);
        mocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MockIndividualSeriesActivityNew.class);
                intent.putExtra("mocksSlug", "cat-mock-test");
                intent.putExtra("courseSlug", "cat");
                startActivity(intent);
            }
        });


        cat_dt_card = findViewById(R.id.card_view_cat_dt);
        cat_dt_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("cat", "cat", "CAT Daily Targets", "DAILYTEST");
            }
        });

        omet_dt_card = findViewById(R.id.card_view_omet_dt);
        omet_dt_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OMET cards pass their own series slug as the first argument but keep "cat"
                // as the course slug.
                goToFragment("omets-daily-target", "cat", "OMET Daily Targets", "DAILYTEST");
            }
        });

        previous_papers = findViewById(R.id.previous_papers);
        previous_papers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MockIndividualSeriesActivityNew.class);
                intent.putExtra("mocksSlug", "cat-previous-papers");
                intent.putExtra("courseSlug", "cat");
                startActivity(intent);
            }
        });

        omet_previous_papers = findViewById(R.id.omet_previous_papers);
        omet_previous_papers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("omet-previous-mba-papers", "cat", "OMET Previous Papers", "MOCK");
            }
        });

        omets = findViewById(R.id.omets);
        omets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("mba-mocks", "cat", "OMET Mocks", "MOCK");
            }
        });

        sectionals = findViewById(R.id.sectionals);
        sectionals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("cat_sectional_tests", "cat", "Sectional Tests", "MOCK");
            }
        });

        omet_sectionals = findViewById(R.id.omet_sectionals);
        omet_sectionals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFragment("OMET_sectional_tests", "cat", "OMET Sectional Tests", "MOCK");
            }
        });

        doubts_view = findViewById(R.id.doubts_view);
        doubts_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DoubtsActivity.class);
                intent.putExtra("course_slug", "cat");
                startActivity(intent);
            }
        });

        downloads_view = findViewById(R.id.downloads_view);
        downloads_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), OfflineVideosActivity.class);
                intent.putExtra("course_slug", "cat");
                startActivity(intent);
            }
        });

        // Ask for auto-start permission once, two days after joining
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("AutoStart", PRIVATE_MODE);
        // True once the auto-start popup has been shown; this class only reads the key and never
        // writes it.
        boolean show_popup = prefs.getBoolean("popup_shown",false);
        // "FIRST" is the fallback when no join date is stored, and the check below skips the whole
        // popup logic in that case.
        String date = prefs.getString("DATE_JOINED","FIRST");
        if(!date.equals("FIRST")){
            // The stored string must match this exact pattern; if it does not, parse throws, date1
            // stays null and the popup is skipped on this launch.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date date1 = null;
            try {
                date1 = dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date two_days_ahead = null;
            if (date1 != null) {
                // 2 * 24 * 3600 * 1000 = 172,800,000 ms, which fits in an int before it is widened
                // and added to the long join time; the popup is due once now exceeds joinTime +
                // 172,800,000 and it has not been shown yet.
                two_days_ahead = new Date(date1.getTime() + 2 * 24 * 3600 * 1000);
                if(System.currentTimeMillis() > two_days_ahead.getTime() && !show_popup){
                    AutoStartHelper.getInstance().getAutoStartPermission(CatHomeActivityNew.this);
                }
            }
        }
        // First fetch; onResume calls this again right after onCreate.
        getHomeScreen();

    }

    /**
     * Builds a new adapter on each call from the current course_id, batch_course and
     * can_access_playlists fields, then writes the streak count into the label added in onCreate.
     */
    private void setBatchTasksAdapter(ArrayList<PlayListElement> tasks, String streak_count) {
        batchTaskAdapter = new BatchTaskAdapter(tasks, course_id, batch_course, can_access_playlists, this);
        batch_tasks_recycler_view.setAdapter(batchTaskAdapter);
        streak_text.setText(streak_count);
    }
    private void setCrashCoursesAdapter(ArrayList<CrashCourseElement> crash_courses) {
        crashCourseAdapter = new CrashCourseAdapter(crash_courses, this);
        crash_courses_recycler_view.setAdapter(crashCourseAdapter);
    }

    /**
     * The caller passes the topics list here, whatever the parameter name says.
     */
    private void setPracticeTestsAdapter(ArrayList<Topic> daily_target_tests) {
        practiceAdapter = new CATPracticeAdapter(daily_target_tests, this.getApplicationContext());
        practice_recyler_view.setAdapter(practiceAdapter);
    }

    private void setTestimonialsAdapter(ArrayList<Testimonial> testimonials) {
        testimonialsAdapter = new TestimonialsAdapter(testimonials);
        testimonials_recycler_view.setAdapter(testimonialsAdapter);
    }

    /**
     * Looks up the slider on each call and attaches a fresh local adapter; the bannersAdapter
     * field of the same name is not assigned here.
     */
    private void setBannersAdapter(ArrayList<Banner> banners) {
        CardSliderViewPager viewPager =  findViewById(R.id.banners);
        BannersAdapter bannersAdapter = new BannersAdapter(banners);
        viewPager.setAdapter(bannersAdapter);
    }

    /**
     * Starts an activity, not a fragment: every list screen opened through here is
     * CATMockSeriesActivity, set up by the series slug, content type, title and course slug
     * extras.
     */
    private void goToFragment(String series_slug, String course_slug, String title, String type) {
        Intent intent = new Intent(getApplicationContext(), CATMockSeriesActivity.class);
        intent.putExtra("series_slug", series_slug);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("course_slug", course_slug);
        startActivity(intent);
    }

    private void getHomeScreen() {
        Call<CATHomeResponseVO> catHomeResponseVOCall = SyvolixService.getAPI().getMbaHome();
        catHomeResponseVOCall.enqueue(new Callback<CATHomeResponseVO>() {
            @Override
            public void onResponse(Call<CATHomeResponseVO> call, Response<CATHomeResponseVO> response) {
                // The inner null check is the whole body of this braceless if, so nothing is bound
                // unless checkForUpgrades returns true and the body is present.
                if (checkForUpgrades(response.code(),response))
                    if (response.body() != null) {
                        responseVO = response.body();

                        // These fields are set before setBatchTasksAdapter because that method
                        // reads course_id, batch_course and can_access_playlists from the fields
                        // rather than from the response.
                        batch_tasks = responseVO.playlists;
                        course_id = responseVO.course_id;
                        streak_count = responseVO.streak_days;
                        batch_course = responseVO.batch_course;
                        can_access_playlists = responseVO.can_access_playlists;

                        setBatchTasksAdapter(batch_tasks, streak_count);
                        // Each shimmer is hidden only after its section's adapter is in place, so
                        // a failed or rejected response leaves the placeholders showing.
                        batch_shimmer_view.setVisibility(View.GONE);

                        setCrashCoursesAdapter(responseVO.crash_courses);
                        crash_course_shimmer_view.setVisibility(View.GONE);

                        daily_target_tests = responseVO.tests;
                        daily_shimmer_view.setVisibility(View.GONE);

                        topics = responseVO.topics;
                        setPracticeTestsAdapter(topics);

                        testimonials = responseVO.testimonials;
                        setTestimonialsAdapter(testimonials);


                        banners = responseVO.banners;
                        setBannersAdapter(banners);

                        // The practice shimmer stays visible until topics, testimonials and
                        // banners have all been bound.
                        practice_shimmer_view.setVisibility(View.GONE);

                        // Stored so that a later showPremiumPopUp call can open the URL popup with
                        // this title, amount and description.
                        payment_url = responseVO.payment_url;
                        payment_title = responseVO.payment_title;
                        payment_description = responseVO.payment_description;
                        payment_amount = responseVO.payment_amount;
                    }


            }

            // Nothing happens on failure: shimmers stay visible, and fields keep their values from
            // the previous successful load, or their defaults if there was none.
            @Override
            public void onFailure(Call<CATHomeResponseVO> call, Throwable t) {
            }
        });
    }

    /**
     * Uses the server-supplied payment details when a URL has arrived, and the base class's
     * generic popup otherwise.
     */
    public void showPremiumPopUp(){
        if(payment_url != null){
            showPremiumPopupUrl(payment_url,payment_title,payment_amount,payment_description);
        } else {
            showPremiumPopup();
        }
    }




    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every return to the screen, rebuilding all adapters and refreshing the
        // streak count and payment details.
        getHomeScreen();
    }
}
