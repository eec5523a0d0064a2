/*
 * Collects a name, 10th, 12th and UG scores, work experience and three spinner choices, checks
 * them, and sends them to the service's getRequiredPercentile call. If the reply succeeds, the
 * returned percentiles appear in a RecyclerView inside a card that starts hidden, and the scroll
 * view moves down to that card. submit disables the button and runs validate. It then either
 * reports the failure or opens a progress dialog that the callbacks dismiss.
 * closeAllProgressDialog lets the base class dismiss that dialog if one is showing.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.RequiredPercentilesAdapter;
import in.syvolix.app.requests.PercentilePredictorRequestVO;
import in.syvolix.app.responses.PercentilePredictorResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The spinner selection handlers at the end are empty, because submit reads each spinner's current
 * item directly with getSelectedItem.
 */
public class PercentilePredictorActivity extends BaseLoggedInActivity implements AdapterView.OnItemSelectedListener {
    private EditText name;
    private EditText score10;
    private EditText score12;
    private EditText scoreug;
    private EditText workex;
    private Button submit_btn;
    private Spinner ug_stream;
    private Spinner gender;
    private Spinner category;
    RecyclerView percentiles_recycler_view;
    RequiredPercentilesAdapter percentilesAdapter;
    /**
     * Hidden in onCreate and made visible only after a successful reply, so earlier results are
     * never shown before the first submit.
     */
    CardView percentiles_layout;
    NestedScrollView nestedScrollView;
    /**
     * Stays null until the first submission passes validation, which is why closeAllProgressDialog
     * checks for null.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_percentile_predictor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = findViewById(R.id.input_name);
        score10 = findViewById(R.id.input_score10);
        score12 = findViewById(R.id.input_score12);
        scoreug = findViewById(R.id.input_scoreug);
        workex = findViewById(R.id.input_workex);
        submit_btn = findViewById(R.id.submit);
        ug_stream = findViewById(R.id.ug_stream);
        gender = findViewById(R.id.gender);
        category = findViewById(R.id.category);
        percentiles_recycler_view = findViewById(R.id.percentiles);
        percentiles_layout = findViewById(R.id.percentiles_card);
        percentiles_layout.setVisibility(View.GONE);
        nestedScrollView = findViewById(R.id.scroll_view);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        // Both overrides just call super, so this adapter behaves like a plain ArrayAdapter
        // holding exactly the items added below.
        ArrayAdapter<String> ugStreamAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return (super.getCount());
            }
        };

        ugStreamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ugStreamAdapter.add("Engineer");
        ugStreamAdapter.add("Non Engineer");
        ug_stream.setAdapter(ugStreamAdapter);
        ug_stream.setPrompt("Select UG Stream!");
        // Selecting index 0 makes the first item the default, so getSelectedItem in submit has a
        // value even if the user never opens the spinner.
        ug_stream.setSelection(0);
        ug_stream.setOnItemSelectedListener(this);


        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return (super.getCount());
            }
        };

        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderAdapter.add("Male");
        genderAdapter.add("Female");
        gender.setAdapter(genderAdapter);
        gender.setPrompt("Select Gender!");
        gender.setSelection(0);
        gender.setOnItemSelectedListener(this);


        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public int getCount() {
                return (super.getCount());
            }
        };

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The label text itself, not its index, is what submit puts into the request.
        categoryAdapter.add("GENERAL");
        categoryAdapter.add("NC-OBC");
        categoryAdapter.add("SC");
        categoryAdapter.add("ST");
        categoryAdapter.add("PWD");
        category.setAdapter(categoryAdapter);
        category.setPrompt("Select Category!");
        category.setSelection(0);
        category.setOnItemSelectedListener(this);
    }


    /**
     * Re-enables the button that submit disabled at its start, so the user can correct the input
     * and try again.
     */
    public void onSubmitFailed(String response) {
        Toast.makeText(this, response, Toast.LENGTH_LONG).show();
        submit_btn.setEnabled(true);
    }

    /**
     * Checks every field instead of stopping at the first bad one, so all errors show at once, and
     * clears the error on each field that now passes. Work experience is not checked. For example,
     * name "A", 10th "85", 12th "", UG "7.5" flags only the 12th field and returns false.
     */
    public boolean validate() {
        boolean valid = true;
        String enteredName = name.getText().toString();
        String entered10marks = score10.getText().toString();
        String entered12marks = score12.getText().toString();
        String enteredUGMarks = scoreug.getText().toString();

        if(enteredName.isEmpty()){
            name.setError("Enter name");
            valid = false;
        }
        else{
            name.setError(null);
        }
        if(entered10marks.isEmpty() || isOverLimit(entered10marks, 100)){
            score10.setError("value must be less than or equal to 100");
            valid = false;
        }
        else{
            score10.setError(null);
        }
        if(entered12marks.isEmpty() || isOverLimit(entered12marks, 100)){
            score12.setError("value must be less than or equal to 100");
            valid = false;
        }
        else{
            score12.setError(null);
        }
        // UG marks use a limit of 10 instead of 100: "8.5" passes, while "11" and "abc" both get
        // this error.
        if(enteredUGMarks.isEmpty() || isOverLimit(enteredUGMarks, 10)){
            scoreug.setError("value must be less than or equal to 10");
            valid = false;
        }
        else{
            scoreug.setError(null);
        }

        return valid;
    }

    /**
     * Text that does not parse as a float counts as over the limit, so non-numeric input gets the
     * same range message. For example, "92.5" with limit 100 returns false, "101" returns true,
     * and "9x" throws NumberFormatException and returns true.
     */
    private boolean isOverLimit(String value, float limit) {
        try {
            return Float.valueOf(value) > limit;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * A new adapter is built for each successful reply, so the list shows only the latest results.
     */
    private void setPercentileAdapter(ArrayList<PercentilePredictorResponseVO.RequiredPercentile> percentiles) {
        percentilesAdapter = new RequiredPercentilesAdapter(percentiles, this);
        percentiles_recycler_view.setAdapter(percentilesAdapter);
    }

    public void submit() {
        // Disabled first so a second tap cannot queue another request while this one is pending.
        // Every branch below sets it back to enabled except a reply that checkForUpgrades rejects.
        submit_btn.setEnabled(false);
        if (!validate()) {
            onSubmitFailed("Enter valid deatils");
        } else {
            // A new dialog is created for each valid submission, replacing the field's previous
            // reference.
            progressDialog = new ProgressDialog(PercentilePredictorActivity.this,R.style.TransparentProgressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("submitting ...");
            progressDialog.show();

            String nameEntered = name.getText().toString();
            String score10entered = score10.getText().toString();
            String score12entered = score12.getText().toString();
            String scoreugentered = scoreug.getText().toString();
            String workexentered = workex.getText().toString();
            String ugStream = String.valueOf(ug_stream.getSelectedItem().toString());
            String chosenGenderSpinner =  String.valueOf(gender.getSelectedItem().toString());
            String chosenCatgroySpinner = String.valueOf(category.getSelectedItem().toString());

            PercentilePredictorRequestVO request = new PercentilePredictorRequestVO(nameEntered,score10entered,score12entered,scoreugentered,workexentered,ugStream,chosenGenderSpinner,chosenCatgroySpinner);
            // enqueue runs the call in the background, and Retrofit on Android delivers both
            // callbacks on the main thread, so they can touch views directly.
            SyvolixService.getAPI().getRequiredPercentile(request).enqueue(new Callback<PercentilePredictorResponseVO>() {
                @Override
                public void onResponse(Call<PercentilePredictorResponseVO> call, Response<PercentilePredictorResponseVO> response) {
                    // When checkForUpgrades returns false, this callback does nothing except
                    // dismiss the dialog at the end.
                    if(checkForUpgrades(response.code(),response)){
                        if(response.body() != null) {
                            PercentilePredictorResponseVO responseVo = response.body();
                            // If success is false, no results are shown and no message appears;
                            // the button is still re-enabled just below.
                            if(responseVo.success){
                                percentiles_recycler_view.setVisibility(View.VISIBLE);
                                percentiles_layout.setVisibility(View.VISIBLE);
                                setPercentileAdapter(responseVo.percentiles);
                                submit_btn.setEnabled(true);
                                // Adds the top of the category spinner's grandparent to the card's
                                // own top to estimate the card's offset inside the scroll view.
                                // For example, 400 + 900 scrolls to y = 1300.
                                int y = ((View) category.getParent().getParent()).getTop()+percentiles_layout.getTop();
                                nestedScrollView.smoothScrollTo(0,y);
                            }
                            submit_btn.setEnabled(true);
                        }
                        else {
                            Toast.makeText(PercentilePredictorActivity.this,R.string.something_wrong,Toast.LENGTH_LONG).show();
                            submit_btn.setEnabled(true);
                        }
                    }
                    // Runs after every branch of the upgrade and body checks, so the dialog never
                    // stays open after a reply.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<PercentilePredictorResponseVO> call, Throwable t) {
                    // Network or conversion failures re-enable the button and call the base
                    // class's refreshsBar without a toast.
                    progressDialog.dismiss();
                    submit_btn.setEnabled(true);
                    refreshsBar();
                }
            });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled; it closes the activity. Returning true marks
        // every menu item as handled.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
