/*
 * Shows a course's daily tests in a pull-to-refresh list, fetches them from the server by slug,
 * and opens an instructions dialog before a test starts. onCreateView builds the adapter and then
 * either reuses tests saved in the instance state or calls loadTestsFromServer. The server
 * response fills testsToDisplay and streak_details, may switch the adapter to a payment card, and
 * then swaps in the content container. The adapter calls back through dailyTestSubmission, which
 * either opens confirmStartTest or asks the host for a premium popup. confirmStartTest and
 * onItemSelected share the spinner and selected fields, so the proceed button knows whether a
 * language was picked, and the started activity's result under request code 999 redraws the list.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.DailyTestSubmission;
import in.syvolix.app.R;
import in.syvolix.app.activities.DailyTestWindowActivity;
import in.syvolix.app.adapters.DailyTestsRecyclerViewAdapter;
import in.syvolix.app.responses.DailyTestsResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Use the {@link DailyTestsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DailyTestsFragment extends CourseBaseFragment implements DailyTestSubmission, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two must match.
     */
    private static final String ARG_SLUG = "slug";
    private static final String COURSE_SLUG = "course_slug";

    private String slug;
    private String course_slug;
    private int tests_count;
    private int test_score_count;
    private int streak_days;
    private int best_streak;
    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter; each successful load replaces it, and onSaveInstanceState
     * saves it under "testsArray".
     */
    private ArrayList<DailyTestsResponseVO.TestDetails> testsToDisplay= new ArrayList<>();
    private ArrayList<DailyTestsResponseVO.StreakDetails> streak_details=new ArrayList<>();
    private DailyTestsRecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private OnFragmentInteractionListener mListener;
    private View rootView;
    /**
     * Set in onFailure from whether the content container was already showing.
     */
    private Boolean isinternet=false;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once the user pulls to refresh; a failed load shows the no-connection snackbar only when
     * this is true.
     */
    boolean refresh = false;
    Spinner spinner;
    /**
     * True only after the user picks a real language in the dialog spinner; each confirmStartTest
     * call resets it.
     */
    boolean selected = false;

    /**
     * Payment card details, copied from a response only when its url, description and title are
     * all present.
     */
    String description_text,title_text,payment_url;
    int price;
    ArrayList<String> features = new ArrayList<>();

    /**
     * Set from the response; the payment card is shown only when this flag and the remote-config
     * flag below are both true.
     */
    boolean show_payment = false;
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    Button hide_show;
    /**
     * Read once when the fragment object is constructed, so a later remote-config value reaches
     * only instances created after it.
     */
    boolean show_payments_in_app = mFirebaseRemoteConfig.getBoolean("show_payments_in_app");

    public DailyTestsFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both slugs in the arguments so they survive recreation; slug selects the tests to
     * fetch, and course_slug goes to the adapter and the test activity.
     */
    public static DailyTestsFragment newInstance(String slug, String course_slug) {
        DailyTestsFragment fragment = new DailyTestsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        args.putString(COURSE_SLUG, course_slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the fragment was built without newInstance; both slugs
        // then stay null.
        if (getArguments() != null) {
            slug = getArguments().getString(ARG_SLUG);
            course_slug = getArguments().getString(COURSE_SLUG);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout, which must contain my_recycler_view and
        // swipe_refresh_layout for the casts and calls below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        rootView = v;

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with the fragment's list objects; later loads pass their new lists
        // explicitly through setItems or setItemsCard.
        mAdapter = new DailyTestsRecyclerViewAdapter(testsToDisplay,course_slug,streak_details);

        ((DailyTestsRecyclerViewAdapter) mAdapter).setDailyTestSubmission(this);
        mRecyclerView.setAdapter(mAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        // Pulling the list calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // On recreation a non-empty list saved under "testsArray" is shown without a network
        // call; an empty one is fetched again.
        // streak_details is not saved, so it keeps its initial empty list here.
        if(savedInstanceState != null && !savedInstanceState.getParcelableArrayList("testsArray").isEmpty()){
            testsToDisplay = savedInstanceState.getParcelableArrayList("testsArray");
            loadTests(testsToDisplay);
        }else{
            loadTestsFromServer(slug);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the progress container first. The load started in onCreateView finishes
        // asynchronously and later switches to content, while onViewStateRestored, which runs
        // after this, switches at once when saved tests were restored.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && !testsToDisplay.isEmpty() && getView() != null) {
            setContentContainer();
        }
    }

    /**
     * Forwards the uri to mListener only while it is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Used for restored tests: pushes them to the adapter with the current streak_details, or
     * shows the generic error toast when the list is empty.
     */
    private void loadTests(ArrayList<DailyTestsResponseVO.TestDetails> testsToDisplay) {
        if(testsToDisplay.size() > 0) {
            ((DailyTestsRecyclerViewAdapter) mAdapter).setItems(testsToDisplay,streak_details);
        } else {
            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
        }
    }

    private void loadTestsFromServer(String slug) {
        // The call is asynchronous, so the callbacks may run after the view is gone; this is why
        // both of them check getView before switching containers.
        SyvolixService.getAPI().getTests(slug).enqueue(new Callback<DailyTestsResponseVO>() {
            @Override
            public void onResponse(final Call<DailyTestsResponseVO> call, final Response<DailyTestsResponseVO> response) {
                // Everything inside, including stopping the refresh spinner, runs only when
                // checkForUpgrades accepts the response code.
                if(checkForUpgrades(response.code(), response)) {
                    if(response.body() != null) {
                        DailyTestsResponseVO responseVO = response.body();
                        // The payment fields are taken as a group: if any of url, description or
                        // title is missing, none is copied. show_payment is only ever set to true
                        // here, so it keeps the value from an earlier response.
                        if(responseVO.payment_url!=null && responseVO.payment_description!=null && responseVO.payment_title!=null){
                            description_text = responseVO.payment_description;
                            title_text = responseVO.payment_title;
                            price = responseVO.payment_amount;
                            streak_details = responseVO.streak_details;
                            payment_url = responseVO.payment_url;
                            features = responseVO.features;
                            if(responseVO.show_payment){
                                show_payment = true;
                            }
                        }
                        // An empty test list counts as an error even on a successful reply, and
                        // the adapter keeps its previous items.
                        if(responseVO.tests.size() >0) {
                            testsToDisplay = responseVO.tests;
                            streak_details = responseVO.streak_details;
                            // Example: show_payment true from the response with the remote flag
                            // false gives the plain list through setItems.
                            if(show_payment && show_payments_in_app) {
                                ((DailyTestsRecyclerViewAdapter) mAdapter).setItemsCard(testsToDisplay,show_payment, description_text, title_text, price, payment_url, features,streak_details);
                            } else {
                                ((DailyTestsRecyclerViewAdapter) mAdapter).setItems(testsToDisplay,streak_details);
                            }
                        } else{
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }

                // The content container follows every response that arrives while the view exists,
                // including one rejected by the checks above.
                if (getView() != null) {
                    setContentContainer();
                }
            }

            @Override
            public void onFailure(Call<DailyTestsResponseVO> call, Throwable t) {
                if (getView() != null) {
                    // If content was already showing from an earlier load, a failure keeps it
                    // visible; otherwise the no-internet container replaces the progress view.
                    if(currentContainer==contentContainer){

                        isinternet = true;
                    }
                    else {
                        isinternet = false;
                    }
                    Log.w("in failure","got");
                    if(isinternet==true){
                        setContentContainer();
                    }
                    else {
                        setNoInternetContainer();
                    }
                    // Only a user-started refresh gets the red snackbar, and only then is the
                    // refresh spinner stopped in this callback.
                    if(refresh==true){
                        Snackbar snackbar = Snackbar.make(rootView, "No Internet Connection.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(Color.parseColor("#f44336"));
                        snackbar.show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    public
    void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saves a copy, so the bundle does not hold the same list the adapter uses.
        out.putParcelableArrayList("testsArray", new ArrayList<>(testsToDisplay));
    }

    @Override
    public void dailyTestSubmission(final DailyTestsResponseVO.TestDetails testDetails, final int position, final Context context) {
        // can_access chooses between the start dialog and the premium popup.
        if(testDetails.can_access) {
            confirmStartTest(testDetails, position,context);
        }
        else{
            // With a payment url from the last response, the url popup gets the stored title,
            // price and description; without one, the plain popup is used. Either call happens
            // only if the host context implements the matching listener; otherwise the tap does
            // nothing.
            if(payment_url!=null){
                if (getContext() instanceof GoPremiumURLDialogFragment.PremiumURLDialogCloseListener) {
                    ((GoPremiumURLDialogFragment.PremiumURLDialogCloseListener) getContext()).showPremiumPopupUrl(payment_url,title_text,price,description_text);
                }
            }
            else{
                if (getContext() instanceof  GoPremiumDialogFragment.PremiumDialogCloseListener){
                    ((GoPremiumDialogFragment.PremiumDialogCloseListener) getContext()).showPremiumPopup();
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code confirmStartTest uses to start DailyTestWindowActivity; any
        // returned intent makes the whole list redraw.
        if (requestCode == 999) {
            if(data != null) {
                String message = data.getStringExtra("MESSAGE");
                int position = data.getIntExtra("position", 0);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onRefresh() {
        // Marks the load as user-started so a failure shows the snackbar, then fetches the same
        // slug again.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadTestsFromServer(slug);
    }

    protected void confirmStartTest(final DailyTestsResponseVO.TestDetails testDetails, final int position, final Context context) {
        // spinner and selected are shared with onItemSelected, so each new dialog resets them;
        // otherwise a language chosen in an earlier dialog would count for this test.
        spinner = null;
        selected = false;
        View view = LayoutInflater.from(context).inflate (R.layout.dailytest_ins_new,null);
        // Duration is split into minutes and seconds; 125 gives 2 and 5, shown below as "2mins
        // 05secs".
        final int no_of_minutes = testDetails.test.duration / 60;
        final int no_of_seconds = testDetails.test.duration % 60;
        final AlertDialog instDialog = new AlertDialog.Builder(context).create();
        instDialog.setView(view);

        TextView title = view.findViewById(R.id.exam_label);
        TextView total_ques = view.findViewById(R.id.total_ques);
        TextView total_time = view.findViewById(R.id.total_time);
        TextView score_posi = view.findViewById(R.id.score_posi);
        TextView score_neg = view.findViewById(R.id.score_neg);

        TextView header_lan = view.findViewById(R.id.header);
        // With zero or one language, the picker and its header are hidden and the test starts
        // without a language extra.
        if(testDetails.languages.size() <= 1){
            spinner = view.findViewById(R.id.lang);
            spinner.setVisibility(View.GONE);
            header_lan.setVisibility(View.GONE);
        }else {
            spinner = view.findViewById(R.id.lang);
            // The adapter hides its last entry: getCount reports one less than it holds, so the
            // appended hint never appears in the drop-down. When the spinner shows that hidden
            // position, its label is cleared and the hint is drawn in its place.
            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    if (position == getCount()) {
                        ((TextView) v.findViewById(android.R.id.text1)).setText("");
                        ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                    }
                    return v;
                }

                @Override
                public int getCount() {
                    return super.getCount() - 1; // you dont display last item. It is used as hint.
                }
            };
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Language names come from the map's keys, in the map's iteration order; the chosen
            // key is later looked up to get the value passed to the test activity.
            for (String name : testDetails.languages.keySet()) {
                String language = name;
                spinnerArrayAdapter.add(language);
            }
            spinnerArrayAdapter.add("Select Your Language");
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setPrompt("Select Your Language!");
            // With n languages the hint sits at index n, which equals getCount, so the spinner
            // starts on the hint.
            spinner.setSelection(spinnerArrayAdapter.getCount());
            // This fragment receives the selection events that set selected.
            spinner.setOnItemSelectedListener(this);
            spinner.setVisibility(View.VISIBLE);
        }

        title.setText(testDetails.test.title);
        total_ques.setText(""+testDetails.test.no_of_questions);
        // Seconds from 0 to 9 get a leading zero; 600 seconds shows "10mins 00secs" and 75 shows
        // "1mins 15secs".
        if(no_of_seconds>=0 && no_of_seconds<=9) {
            total_time.setText(no_of_minutes + "mins 0" + no_of_seconds + "secs");
        }
        else {
            total_time.setText(no_of_minutes + "mins " + no_of_seconds + "secs");
        }
        score_posi.setText(Double.toString(testDetails.test.positive_score));
        // The negative score is shown with a minus sign placed before its value.
        score_neg.setText("-"+Double.toString(testDetails.test.negative_score));

        view.findViewById(R.id.proceed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DailyTestWindowActivity.class);
                intent.putExtra("testId", testDetails.test.id);
                intent.putExtra("course_slug", course_slug);
                intent.putExtra("position", position);
                // A picked language sends its map value under "language". With several languages
                // and none picked, the dialog stays open and a toast asks for a choice; with at
                // most one language the test starts directly.
                if(selected) {
                    String lang = String.valueOf(spinner.getSelectedItem().toString());
                    intent.putExtra("language", testDetails.languages.get(lang));
                    // Request code 999 is matched in onActivityResult.
                    startActivityForResult(intent, 999);
                    instDialog.dismiss();
                }else{
                    if(testDetails.languages.size() > 1) {
                        showtoast();
                    }else{
                        startActivityForResult(intent, 999);
                        instDialog.dismiss();
                    }
                }

            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instDialog.dismiss();
            }
        });

        // Clears the default dialog background so only the inflated layout is drawn.
        instDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        instDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner field, not the parent argument, so it reflects the dialog most
        // recently opened by confirmStartTest. If the hint itself is reported as selected, its
        // text fails the check and selected stays false.
        String lan = String.valueOf(spinner.getSelectedItem().toString());
        if(!lan.equalsIgnoreCase("Select Your Language")){
            selected = true;
            Log.d("DailyTestFragment", "" + selected + "  " + lan);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clears the choice when the spinner loses its selection, so proceed asks for a language
        // again.
        selected = false;
        Log.d("DailyTestFragment", "" + selected);
    }

    private void showtoast() {
        Toast.makeText(SyvolixApplication.getContext(), R.string.select_lan, Toast.LENGTH_LONG).show();
    }

}
