/*
 * Shows one puzzle as a question image with four answer options, grades the user's choice, and
 * reports it to the server. An unanswered puzzle (user_answer 0) accepts one click. That click
 * marks right or wrong, reveals the solution card, and submits the answer. A puzzle that is
 * already answered is shown graded and locked, with nothing sent. The share button sits in the
 * solution card; it checks write-storage permission and then shares the loaded question bitmap
 * through Helper. If the permission has to be requested, the share is finished in
 * onRequestPermissionsResult.
 */
package in.syvolix.app.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.Helper;
import in.syvolix.app.R;
import in.syvolix.app.models.Puzzle;
import in.syvolix.app.requests.PuzzleSubmitRequestVO;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PuzzleDisplayFragment extends Fragment {
    /**
     * Set directly by newInstance rather than through arguments. An instance that the framework
     * rebuilds through the empty constructor has this null, and onCreateView then leaves the views
     * unfilled.
     */
    Puzzle puzzleToDisplay;
    ImageView puzzle;

    RelativeLayout solCard;
    TextView solText;
    Button shareButton;

    /**
     * Matched in onRequestPermissionsResult to continue the share after a permission prompt.
     */
    private final static int PERMISSION_REQUEST_CODE = 1;

    LinearLayout opt1;
    LinearLayout opt2;
    LinearLayout opt3;
    LinearLayout opt4;
    ImageView option1Image;
    ImageView option2Image;
    ImageView option3Image;
    ImageView option4Image;
    TextView option1Text;
    TextView option2Text;
    TextView option3Text;
    TextView option4Text;    int position;

    public PuzzleDisplayFragment() {
        // Required empty public constructor
    }

    public static PuzzleDisplayFragment newInstance(Puzzle puzzle, int position) {
        // The puzzle object is held by reference, so setting user_answer in checkAndDisplayAnswer
        // changes the caller's object too.
        PuzzleDisplayFragment puzzleDisplayFragment = new PuzzleDisplayFragment();
        puzzleDisplayFragment.puzzleToDisplay = puzzle;
        puzzleDisplayFragment.position = position;
        return puzzleDisplayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.fragment_puzzle, container, false);
        solCard = view.findViewById(R.id.solutionCard);
        solText = view.findViewById(R.id.ansText);
        // The share button is looked up inside the solution card, so it can only be reached after
        // an answer has been shown.
        shareButton = solCard.findViewById(R.id.share_btn);
        solCard.setVisibility(View.GONE);
        puzzle = view.findViewById(R.id.puzzle);
        opt1 = view.findViewById(R.id.opt1);
        opt2 = view.findViewById(R.id.opt2);
        opt3 = view.findViewById(R.id.opt3);
        opt4 = view.findViewById(R.id.opt4);
        // All four option layouts reuse the ids optionText and optionImg, so each lookup is scoped
        // to its own option layout.
        option1Text = opt1.findViewById(R.id.optionText);
        option2Text = opt2.findViewById(R.id.optionText);
        option3Text = opt3.findViewById(R.id.optionText);
        option4Text = opt4.findViewById(R.id.optionText);
        option1Image = opt1.findViewById(R.id.optionImg);
        option2Image = opt2.findViewById(R.id.optionImg);
        option3Image = opt3.findViewById(R.id.optionImg);
        option4Image = opt4.findViewById(R.id.optionImg);

        // Options 2 to 4 get fixed letter images here; option 1 keeps whatever image its layout
        // declares.
        option2Image.setImageResource(R.drawable.optb_01);
        option3Image.setImageResource(R.drawable.optc_01);
        option4Image.setImageResource(R.drawable.optd_01);

        if (puzzleToDisplay != null) {
            Glide.with(puzzle.getContext()).load(puzzleToDisplay.question).into(puzzle);
            option1Text.setText(puzzleToDisplay.option1);
            option2Text.setText(puzzleToDisplay.option2);
            option3Text.setText(puzzleToDisplay.option3);
            option4Text.setText(puzzleToDisplay.option4);
            // 0 means not yet answered; any other value is the option number chosen before.
            if(puzzleToDisplay.user_answer==0) {
                opt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second argument 0 marks a fresh answer that should be recorded and
                        // submitted.
                        checkAndDisplayAnswer(1, 0);
                    }
                });
                opt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndDisplayAnswer(2, 0);
                    }
                });
                opt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndDisplayAnswer(3, 0);
                    }
                });
                opt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndDisplayAnswer(4, 0);
                    }
                });
            }
            else
            {
                opt1.setEnabled(false);
                opt2.setEnabled(false);
                opt3.setEnabled(false);
                opt4.setEnabled(false);
                // The second argument 1 grades the stored answer for display only, without
                // changing the puzzle or calling the server.
                checkAndDisplayAnswer(puzzleToDisplay.user_answer,1);
            }
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermission();
                }
            });

        }

        return view;
    }

    /**
     * Expects puzzleUserAnswer and the puzzle's answer in the range 1 to 4, because getOption maps
     * only those. For example, with answer 3 and a click on option 2: opt2 gets
     * incorrect_selected, opt3 gets correct_unselected, puzzle_answer_2 is shown, and
     * submitPuzzleAnswer(id, 2, 0) is sent.
     */
    public void checkAndDisplayAnswer(int puzzleUserAnswer,int isAlreadyAnswered){
        LinearLayout optionClick = getOption(puzzleUserAnswer);
        int sol = puzzleToDisplay.answer;
        LinearLayout correctOption = getOption(sol);
        if(puzzleUserAnswer==sol){

            // Right answer selected
            optionClick.setBackgroundResource(R.drawable.correct_selected);
            solText.setText(R.string.puzzle_answer_1);
            if(isAlreadyAnswered!=1) {
                // user_answer is updated before the request, so a rebuilt view shows the puzzle as
                // answered even if the submission fails.
                puzzleToDisplay.user_answer = puzzleUserAnswer;
                submitPuzzleAnswer(puzzleToDisplay.id, puzzleUserAnswer,1);
            }
        }
        else{
            optionClick.setBackgroundResource(R.drawable.incorrect_selected);
            correctOption.setBackgroundResource(R.drawable.correct_unselected);
            solText.setText(R.string.puzzle_answer_2);
            if(isAlreadyAnswered!=1) {
                puzzleToDisplay.user_answer = puzzleUserAnswer;
                submitPuzzleAnswer(puzzleToDisplay.id, puzzleUserAnswer,0);
            }
        }
        // Disabling all four options stops further clicks from grading or submitting again.
        opt1.setEnabled(false);
        opt2.setEnabled(false);
        opt3.setEnabled(false);
        opt4.setEnabled(false);
        solCard.setVisibility(View.VISIBLE);
    }

    /**
     * COption carries the grading result from checkAndDisplayAnswer: 1 for a correct choice, 0 for
     * a wrong one.
     */
    public void submitPuzzleAnswer(int puzzleId, int selectedAnswer,int COption){
        PuzzleSubmitRequestVO puzzleSubmitRequestVO = new PuzzleSubmitRequestVO(puzzleId,selectedAnswer,COption);

        SyvolixService.getAPI().submitPuzzle(puzzleSubmitRequestVO).enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // A 2xx response whose body has success false produces no message. A 2xx response
                // with no body shows the generic error.
                if (response.isSuccessful()) {
                    if(response.body()!=null) {
                        if(response.body().success) {
                            onSuccess("Submitted");
                        }
                    }else {

                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A non-2xx status is reported with a retry message.
                    onFailed("Unable to submit, please try again later");
                }
            }

            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
                // Called when no response was received at all, for example when there is no
                // network.
                onFailed("Please check your internet connection");
            }
        });

    }

    public void onSuccess(String msg){
    }

    public void onFailed(String msg){
        Toast.makeText(SyvolixApplication.getContext(),msg,Toast.LENGTH_LONG).show();
    }

    /**
     * Maps an option number from 1 to 4 onto its layout; any other value gives null.
     */
    private LinearLayout getOption(int ans){
        switch(ans){
            case 1:
                return opt1;
            case 2:
                return opt2;
            case 3:
                return opt3;
            case 4:
                return opt4;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops references to the option views and the question image when the fragment is
        // destroyed.
        opt1 = null;
        opt2 = null;
        opt3 = null;
        opt4 = null;
        option1Image = null;
        option1Text = null;
        option2Image = null;
        option3Image = null;
        option4Image = null;
        puzzle = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    public void request(){
        // Uses the fragment's own requestPermissions, so the result comes back to this fragment's
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
    }

    private void checkPermission(){
        // If the permission is already granted, the share happens at once; otherwise only the
        // prompt is shown here, and the share continues in the result callback.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            // The drawable is null until Glide has loaded the question image, so tapping share
            // before that does nothing. The cast expects the drawable that Glide placed in the
            // view.
            if(puzzle.getDrawable()!=null)
                Helper.shareImage(((GlideBitmapDrawable)puzzle.getDrawable()).getBitmap(),puzzleToDisplay,SyvolixApplication.getContext());
        } else {
            request();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                // permissions and grantResults are parallel arrays, so index i pairs each
                // permission with its result.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            // Shares only when storage permission was granted and the image has
                            // loaded; a denial leaves the screen unchanged.
                            if(puzzle.getDrawable()!=null)
                                Helper.shareImage(((GlideBitmapDrawable)puzzle.getDrawable()).getBitmap(),puzzleToDisplay,SyvolixApplication.getContext());
                        }
                    }
                }
        }
    }

}
