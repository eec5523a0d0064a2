// Stand-in for the AppIntro library: an activity that shows fragment slides in a ViewPager over a bar of skip, dots, next and done.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private IntroPager pager;
    private FragmentPagerAdapter adapter;
    private Button skipButton, nextButton, doneButton;
    private TextView indicator;
    private View separator;
    private boolean showSkip = true, showDone = true, progressButtonEnabled = true, showIndicator = true;
    private int currentSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new IntroPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        separator = new View(this);
        separator.setBackgroundColor(Color.LTGRAY);
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed(currentFragment()));
        indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        nextButton = new Button(this);
        nextButton.setText("Next →");
        nextButton.setOnClickListener(v -> {
            if (mayLeave(currentFragment())) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                onNextPressed();
            }
        });
        doneButton = new Button(this);
        doneButton.setText("Done");
        doneButton.setOnClickListener(v -> {
            if (mayLeave(currentFragment())) onDonePressed(currentFragment());
        });
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        bar.addView(doneButton);
        root.addView(bar);
        setContentView(root);

        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = currentSlide < slides.size() ? slides.get(currentSlide) : null;
                // A swipe past a slide that holds the user back is undone.
                if (position > currentSlide && !mayLeave(old)) {
                    pager.setCurrentItem(currentSlide);
                    return;
                }
                currentSlide = position;
                updateBar();
                onSlideChanged(old, slides.get(position));
            }
        });
        updateBar();
    }

    private Fragment currentFragment() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private static boolean mayLeave(Fragment slide) {
        if (slide instanceof ISlidePolicy && !((ISlidePolicy) slide).isPolicyRespected()) {
            ((ISlidePolicy) slide).onUserIllegallyRequestedNextPage();
            return false;
        }
        return true;
    }

    private void updateBar() {
        boolean last = pager.getCurrentItem() >= slides.size() - 1;
        skipButton.setVisibility(showSkip && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && showDone && last ? View.VISIBLE : View.GONE);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < slides.size(); i++) dots.append(i == pager.getCurrentItem() ? "●" : "○");
        indicator.setText(dots);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.INVISIBLE);
    }

    public void addSlide(Fragment slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        updateBar();
    }

    public List<Fragment> getSlides() {
        return slides;
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateBar();
    }

    public void showSkipButton(boolean show) {
        showSkip = show;
        updateBar();
    }

    public void showDoneButton(boolean show) {
        showDone = show;
        updateBar();
    }

    public void showPagerIndicator(boolean show) {
        showIndicator = show;
        updateBar();
    }

    public void showSeparator(boolean show) {
        separator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showStatusBar(boolean show) {
        if (show) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Slides fade into each other. */
    public void setFadeAnimation() {
        // Only the alpha changes here, so slides still move sideways as they fade; the library's
        // fade transformer also shifts each page against the swipe, so the slides fade in place.
        pager.setPageTransformer(false, (page, position) -> page.setAlpha(Math.max(0f, 1f - Math.abs(position))));
    }

    /** Locked, the user cannot swipe; the code still moves the pager. */
    public void setSwipeLock(boolean lock) {
        pager.swipeLocked = lock;
    }

    public void setDoneText(CharSequence text) {
        doneButton.setText(text);
    }

    public void setColorDoneText(int color) {
        doneButton.setTextColor(color);
    }

    public void setNextArrowColor(int color) {
        nextButton.setTextColor(color);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onNextPressed() {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    private static class IntroPager extends ViewPager {
        boolean swipeLocked;

        IntroPager(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return !swipeLocked && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return !swipeLocked && super.onTouchEvent(event);
        }
    }
}
