/*
 * Lets the user pick one of five exam courses. Each button passes a fixed lower-case key to
 * submitCourse, which reports the choice to the server through courseselected. Only a successful
 * response stores the key in the "UserDetails" preferences under "course" and opens the matching
 * home screen, closing this one.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import in.syvolix.app.R;
import in.syvolix.app.responses.BaseResponseVO;
import in.syvolix.app.services.SyvolixService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseSelectionActivity extends AppCompatActivity {
    Button CAT;
    Button Banking;
    Button Railways;
    Button SSC;
    Button Insurance;
    SharedPreferences sharedPreferences;
    int PRIVATE_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_course_selection);

        CAT = findViewById(R.id.categ1);
        Banking = findViewById(R.id.categ2);
        Railways = findViewById(R.id.categ3);
        SSC = findViewById(R.id.categ4);
        Insurance = findViewById(R.id.categ5);



        // Each key must match a branch in transferToHomeScreen, or the CAT home screen is opened
        // instead.
        CAT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitCourse( "cat");
            }

        });
        Banking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitCourse( "banking");
            }

        });
        Railways.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitCourse( "railways");
            }

        });

        SSC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitCourse( "ssc");
            }

        });
        Insurance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitCourse( "insurance");
            }
        });
    }

    /**
     * The key is final so the anonymous callback can pass it on to transferToHomeScreen.
     */
    public void submitCourse(final String selectedCourse) {
        Call<BaseResponseVO> UserlogOut = SyvolixService.getAPI().courseselected(selectedCourse);
        UserlogOut.enqueue(new Callback<BaseResponseVO>() {
            @Override
            public void onResponse(Call<BaseResponseVO> call, Response<BaseResponseVO> response) {
                Log.d("MainActivity", "Status Code = " + response.code());
                // isSuccessful is true only for status codes 200 to 299; any other status leaves
                // the user on this screen with no message.
                if (response.isSuccessful()) {
                transferToHomeScreen(selectedCourse);
                }
            }
            // A network failure is also silent, so the user can only tap again.
            @Override
            public void onFailure(Call<BaseResponseVO> call, Throwable t) {
            }
        });
    }
    public void transferToHomeScreen(String selectedCourse) {

        sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails",PRIVATE_MODE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("course",selectedCourse);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        Intent intent;
        if (selectedCourse.equals("cat"))
        {
            intent = new Intent (getApplicationContext(), CatHomeActivityNew.class);
        }
        else if(selectedCourse.equals("banking"))
        {
            intent = new Intent (getApplicationContext(), BankingHomeActivity.class);
        }
        else if(selectedCourse.equals("railways"))
        {
            intent = new Intent (getApplicationContext(), RailwaysHomeActivity.class);
        }
        else if(selectedCourse.equals("ssc"))
        {
            intent = new Intent (getApplicationContext(), SscHomeActivity.class);
        }
        else if(selectedCourse.equals("insurance"))
        {
            intent = new Intent (getApplicationContext(), InsuranceHomeActivity.class);
        }
        else
        {
            // Any unrecognised key falls back to the CAT home screen.
            intent = new Intent (getApplicationContext(), CatHomeActivityNew.class);
        }
        startActivity(intent);
        // Finishing removes the selection screen, so pressing back on the home screen does not
        // return here.
        finish();
    }


}
