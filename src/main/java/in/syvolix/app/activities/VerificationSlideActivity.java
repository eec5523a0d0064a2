/*
 * Walks a new user through the setup steps still outstanding according to the "UserDetails"
 * preferences: choosing a course, verifying a phone number and verifying an email. Each missing
 * step adds one slide and increments sliderTotalCount. When nothing is missing, the user goes
 * straight to the home screen for their course. Swiping is locked, so slides advance only through
 * goToNext, and finishing opens the same course-based home screen as the no-slides path.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import in.syvolix.app.R;
import in.syvolix.app.fragments.CourseSlideFragment;
import in.syvolix.app.fragments.EmailVerificationFragment;
import in.syvolix.app.fragments.PhoneVerificationFragment;

public class VerificationSlideActivity extends AppIntro {
    private boolean showDone = false;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    int PRIVATE_MODE = 0;
    public boolean email_verified;
    /**
     * Counts the slides added in onCreate; goToNext compares the pager position with it to detect
     * the last slide.
     */
    int sliderTotalCount=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
        String course = sharedPreferences.getString("course","");
        boolean phone_verified =  sharedPreferences.getBoolean("phone_verified",false);
        boolean email_verifie =  sharedPreferences.getBoolean("email_verified",false);
        // An empty course value means no course has been chosen yet.
        if(course.equals("")){
            sliderTotalCount++;
            addSlide(CourseSlideFragment.newInstance(R.layout.slide_signup1));
            setProgressButtonEnabled(false);
        }
        else {
            setProgressButtonEnabled(true);
        }
        if(!phone_verified){
            sliderTotalCount++;
            addSlide(PhoneVerificationFragment.newInstance(R.layout.fragment_phone_verification));
        }
        if(!email_verifie){
            sliderTotalCount++;
            addSlide(EmailVerificationFragment.newInstance(R.layout.fragment_email_verification));
        }

        // When every step is already done there are no slides, so the user is sent on at once.
        if(sliderTotalCount == 0){
            String course_user = sharedPreferences.getString("course","");
            Intent intent;
            if (course_user.equals("cat")) {
                intent = new Intent(getApplicationContext(), CatHomeActivity.class);
            } else if (course_user.equals("banking")) {
                intent = new Intent(getApplicationContext(), BankingHomeActivity.class);
            } else if (course_user.equals("railways")) {
                intent = new Intent(getApplicationContext(), RailwaysHomeActivity.class);
            } else if (course_user.equals("ssc")) {
                intent = new Intent(getApplicationContext(), SscHomeActivity.class);
            }  else if (course_user.equals("insurance")) {
                intent = new Intent(getApplicationContext(), InsuranceHomeActivity.class);
            } else  {
                // Any course string not matched above, including an empty one, falls back to the
                // banking home screen.
                intent = new Intent(getApplicationContext(), BankingHomeActivity.class);
            }
            startActivity(intent);
            finish();
        }
        showSkipButton(false);
        showDoneButton(false);
        getIntent().getExtras();
        showStatusBar(false);
        setProgressButtonEnabled(false);
        showPagerIndicator(false);
        setFadeAnimation();
        // With swiping locked, the user moves between slides only through goToNext.
        setSwipeLock(true);
        showSeparator(false);

        setDoneText("Complete Verification");
        setColorDoneText(Color.BLUE);
        setNextArrowColor(Color.BLUE);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment mcurrentFragment) {
        // Uses the same course-to-screen mapping as the no-slides path in onCreate, defaulting to
        // banking.
        super.onDonePressed(mcurrentFragment);
        String course_user = sharedPreferences.getString("course","");
        Intent intent;
        if (course_user.equals("cat")) {
            intent = new Intent(getApplicationContext(), CatHomeActivity.class);
        } else if (course_user.equals("banking")) {
            intent = new Intent(getApplicationContext(), BankingHomeActivity.class);
        } else if (course_user.equals("railways")) {
            intent = new Intent(getApplicationContext(), RailwaysHomeActivity.class);
        } else if (course_user.equals("ssc")) {
            intent = new Intent(getApplicationContext(), SscHomeActivity.class);
        } else if (course_user.equals("insurance")) {
            intent = new Intent(getApplicationContext(), InsuranceHomeActivity.class);
        } else  {
            intent = new Intent(getApplicationContext(), BankingHomeActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * complete_flag ends the flow immediately; onOrOff moves to the next slide, or ends the flow
     * on the last one. With two slides, position 0 moves to 1, and at position 1 the check 1 + 1
     * == 2 calls onDonePressed instead.
     */
    public void goToNext(boolean onOrOff, boolean complete_flag) {
        if(complete_flag) {
            onDonePressed(getSlides().get(getPager().getCurrentItem()));
        }

        if(onOrOff){
            //on next button
            if (getPager().getCurrentItem() + 1 != sliderTotalCount){
                getPager().setCurrentItem(getPager().getCurrentItem() + 1);
            }
            else{
                onDonePressed(getSlides().get(getPager().getCurrentItem()));
            }
        }
    }

    public void setNextBtn(boolean value) {
        setProgressButtonEnabled(value);
    }

    @Override
    public void onBackPressed() {

        // Closes the activity without opening any home screen.
        super.finish();
    }
}
