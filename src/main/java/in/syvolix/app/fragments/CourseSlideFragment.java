/*
 * Onboarding slide, used with the AppIntro library, where the user picks one of six course
 * categories. Each category button passes a course key and an icon to selectcourse. selectcourse
 * saves the key in the "UserDetails" shared preferences, restyles the old and new buttons, and
 * enables confirm. Confirm sends the key to the server with courseselected, and on success the
 * host VerificationSlideActivity advances. isPolicyRespected returns showDone, so the intro blocks
 * moving forward until a course has been picked at least once.
 */
package in.syvolix.app.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.R;
import in.syvolix.app.activities.VerificationSlideActivity;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * use the factory method to
 * create an instance of this fragment.
 */
public class CourseSlideFragment extends Fragment implements ISlidePolicy {
    private static final String ARG_LAYOUT_ID = "layout";
    /**
     * currentCourse is the highlighted button and stays null until the first pick.
     */
    Button CAT, Insurance, Banking, Railways, SSC, Others, confirm,currentCourse;
    /**
     * Layout resource from newInstance; it must contain the six category buttons and confirm,
     * because onCreateView sets listeners on each without null checks.
     */
    private int mLayoutid;
    private int img;
    /**
     * Left icon of currentCourse, kept so it can be restored without the check mark when another
     * button is picked; 0 means no drawable.
     */
    int currentImg = 0;
    SharedPreferences sharedPreferences;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    /**
     * Set to true by the first selection and never reset, so once a course is picked the slide
     * always allows moving on.
     */
    boolean showDone=false;
    /**
     * Key of the last tapped course. It is empty until a tap, but confirm stays disabled until
     * then.
     */
    String course="";

    public CourseSlideFragment() {
        // Required empty public constructor
    }

    /**
     * The layout id goes into the arguments bundle so it is still available when the framework
     * recreates the fragment through the empty constructor.
     */
    public static CourseSlideFragment newInstance(int layoutid) {
        CourseSlideFragment courseSlideFragment = new CourseSlideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutid);
        courseSlideFragment.setArguments(args);
        return courseSlideFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mLayoutid stays 0, which is not a valid layout to inflate.
        if (getArguments() != null) {
            mLayoutid = getArguments().getInt(ARG_LAYOUT_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(mLayoutid, container, false);
        CAT = (Button) view.findViewById(R.id.cat); Banking = (Button) view.findViewById(R.id.banking); Railways = (Button) view.findViewById(R.id.railways);
        SSC = (Button) view.findViewById(R.id.ssc); Insurance = (Button) view.findViewById(R.id.insurance); Others = (Button) view.findViewById(R.id.others);
        confirm=(Button)view.findViewById(R.id.confirm);

        // Confirm only becomes enabled through selectcourse.
        confirm.setEnabled(false);

        CAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler pairs a course key with its icon, for example "cat" with the cap
                // drawable, and hands both to selectcourse.
                img=R.drawable.cap;
                selectcourse("cat",CAT,img);
            }
        });
        Banking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img=R.drawable.bank2;
                selectcourse("banking",Banking,img);
            }
        });
        Railways.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img=R.drawable.train;
                selectcourse("railways",Railways,img);
            }
        });
        SSC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img=R.drawable.book1;
                selectcourse("ssc",SSC,img);
            }
        });
        Insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img=R.drawable.mortgage;
                selectcourse("insurance",Insurance,img);
            }
        });
        Others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img=R.drawable.pointing;
                selectcourse("others",Others,img);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCourse(course);
                // Disabling confirm after submitting stops repeat requests. Tapping any course
                // again, even the current one, re-enables it, because selectcourse enables it
                // unconditionally.
                confirm.setEnabled(false);
            }
        });
        return view;
    }

    /**
     * When the tapped button is already current, the preference write and restyling are skipped,
     * but course, showDone and confirm are still set. Example: tap CAT, then Banking: CAT goes
     * back to the cap icon on gray, and Banking shows bank2 on the left and the check on the
     * right, on green.
     */
    public void selectcourse(String s, Button btn, int resId) {

        if (btn != currentCourse) {
            sharedPreferences = getContext().getSharedPreferences("UserDetails", PRIVATE_MODE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("course", s);
            // apply queues the write without waiting for it to reach disk.
            editor.apply();
            if (currentCourse != null) {
                currentCourse.setCompoundDrawablesWithIntrinsicBounds(currentImg, 0, 0, 0);
                currentCourse.setBackgroundResource(R.color.gray_shade);
            }
            currentCourse = btn;
            currentImg = resId;
            currentCourse.setCompoundDrawablesWithIntrinsicBounds(currentImg, 0, R.drawable.checked, 0);
            currentCourse.setBackgroundColor(Color.parseColor("#28a745"));
        }
        course = s;
        showDone = true;
        confirm.setEnabled(true);
    }
    public void submitCourse(String s)
    {
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread.
        SyvolixService.getAPI().courseselected(s).enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                if(response.isSuccessful())
                {
                    // The cast assumes the host is a VerificationSlideActivity; the null check
                    // covers a fragment detached before the reply arrived.
                    VerificationSlideActivity verificationSlideActivity = (VerificationSlideActivity) getActivity();
                    if (verificationSlideActivity != null) {
                        verificationSlideActivity.goToNext(true,false);
                    }
                }
                else
                {
                    // On a non-2xx reply or a failure the slide stays put with confirm disabled
                    // until the user taps a course again.
                    Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                Toast.makeText(SyvolixApplication.getContext(),R.string.something_wrong,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean isPolicyRespected() {
        // AppIntro asks this before letting the user advance.
        return this.showDone;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {

    }
}
