/*
 * Runs a three-slide introduction, then opens the home screen that matches the course given in the
 * launch extras. onCreate adds the slides and copies the course, contact and verification extras
 * into public fields. onDonePressed picks the next activity from course and finishes the intro.
 * Skip does not leave the intro; it moves the pager through goToLast.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import in.syvolix.app.R;
import in.syvolix.app.fragments.CourseSelectionFragment;
import in.syvolix.app.fragments.SlideFragment;

public class IntroActivity extends AppIntro implements
        CourseSelectionFragment.CourseFragmentInteractionListener {

    public String course;
    public boolean email_verified;
    public boolean phone_verified;
    public String phone_no;
    public String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Add the slide fragments here.
        // AppIntro will automatically generate the dots indicator
        // and buttons.
        addSlide(SlideFragment.newInstance(R.layout.slide_fragment_1));
        addSlide(SlideFragment.newInstance(R.layout.slide_fragment_2));
        addSlide(SlideFragment.newInstance(R.layout.slide_fragment_3));

        // getExtras is null when no extras are sent, and course has no default value. The launcher
        // must therefore pass course, because onDonePressed calls equals on it.
        Bundle bundle = getIntent().getExtras();
        course = bundle.getString("course");
        email_verified = bundle.getBoolean("email_verified", false);
        phone_verified = bundle.getBoolean("phone_verified", false);
        phone_no = bundle.getString("phone_no", "");
        email = bundle.getString("email");

        // Hide the status bar.
        showStatusBar(false);

        setFadeAnimation();
    }


    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        goToLast();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.

        Intent intent;
        // An empty course leads to course selection, and each known slug leads to its own home
        // screen. Any other value, such as an unrecognised course, falls back to the CAT home
        // screen.
        if (course.equals("")) {
            intent = new Intent(getApplicationContext(), CourseSelectionActivity.class);
        }
        else if (course.equals("cat")) {
            intent = new Intent(getApplicationContext(), CatHomeActivityNew.class);
        }
        else if (course.equals("banking")) {
            intent = new Intent(getApplicationContext(), BankingHomeActivity.class);
        }
        else if (course.equals("railways")) {
            intent = new Intent(getApplicationContext(), RailwaysHomeActivity.class);
        }
        else if (course.equals("ssc")) {
            intent = new Intent(getApplicationContext(), SscHomeActivity.class);
        }
        else if (course.equals("insurance")) {
            intent = new Intent(getApplicationContext(), InsuranceHomeActivity.class);
        }
        else {
            intent = new Intent(getApplicationContext(), CatHomeActivityNew.class);
        }
        startActivity(intent);
        // finish removes the intro from the back stack once the next screen has been started.
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        //you can leave it empty
    }

    @Override
    public void onNextPressed() {
    }

    private void goToLast() {
        getPager().setCurrentItem(3);
    }
}
