/*
 * Shows a mock test series: the list of tests, an optional price card with an enroll button and a
 * package-details dialog, and a list of related series, all filled from one server response
 * fetched by slug. It inflates its own layout and wires the base class's progress, content and
 * no-internet containers and the retry and settings buttons itself. Payment fields from the
 * response are kept in fields that the price card, dialog and premium popup read later, so those
 * show real data only after a successful load. Tapping a test passes the series slug, type,
 * previous flag and course slug to the instruction screen, and a returned score updates the list.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.syvolix.app.SyvolixApplication;
import in.syvolix.app.MockTestSubmissionNew;
import in.syvolix.app.R;
import in.syvolix.app.activities.MockInstructionActivity;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.adapters.FeatureRecycleAdapter;
import in.syvolix.app.adapters.MocksRecyclerViewAdapterNew;
import in.syvolix.app.adapters.RelatedSeriesRecycleAdapter;
import in.syvolix.app.models.RelatedSeries;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.MocksResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MocksFragmentNew extends CourseBaseFragment implements MockTestSubmissionNew,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key for the mock series slug used in the fetch request.
     */
    private static final String ARG_SLUG = "slug";
    /**
     * Bundle key for the course slug handed to the related-series adapter and the instruction
     * screen.
     */
    private static final String COURSE_SLUG = "course_slug";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private View rootView;
    /**
     * Set in onFailure from whether content was already showing, and chooses between keeping the
     * list and showing the no-internet view.
     */
    private boolean isinternet = false;
    private MocksRecyclerViewAdapterNew mAdapter;

    private String slug;

    /**
     * Starts empty so onSaveInstanceState has a list to save before the first response.
     */
    private ArrayList<MocksResponseVO.MockDetails> mocksToDisplay = new ArrayList<>();

    public MocksFragmentNew() {
        // Required empty public constructor
    }

    /**
     * Container of the price card, hidden until a response asks for payment to be shown.
     */
    LinearLayout cardView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Adapter for the related-series list, rebuilt on each response that has related mocks.
     */
    RelatedSeriesRecycleAdapter adapter;
    private RecyclerView recyclerViewTwo;
    ArrayList<RelatedSeries> relatedSeries = new ArrayList<>();
    TextView card_title, card_price;
    Button enroll_now, hide_show;
    CardView related_section;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param slug Slug
     * @param course_slug Course slug
     * @return A new instance of fragment MocksFragmentNew.
     */
    public static MocksFragmentNew newInstance(String slug, String course_slug) {
        // Both slugs travel in the arguments so they survive recreation through the empty
        // constructor.
        MocksFragmentNew fragment = new MocksFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_SLUG, slug);
        args.putString(COURSE_SLUG, course_slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slug = getArguments().getString(ARG_SLUG);
            // Bundle.getString gives null for a missing key, which overwrites the field's
            // empty-string default.
            course_slug = getArguments().getString(COURSE_SLUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mocks_new, container, false);
        // These base-class fields are filled from this layout so setProgressContainer,
        // setContentContainer and setNoInternetContainer switch these views.
        progressContainer = rootView.findViewById(R.id.progress_container);
        contentContainer = rootView.findViewById(R.id.content_container);
        noInternetContainer = rootView.findViewById(R.id.noInternet_container);
        setting = (Button) rootView.findViewById(R.id.setting);
        // Starting at the no-internet container means a failure before any content has shown leads
        // to the no-internet view, not a kept list.
        currentContainer = noInternetContainer;
        retry = (Button) rootView.findViewById(R.id.tryagain);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes through onRefresh, so it sets the refresh flag and shows the spinner
                // just like a pull.
                onRefresh();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // Needed when the intent may be started outside an activity task; it opens the
                // system settings screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());

        cardView = (LinearLayout) rootView.findViewById(R.id.card_view);
        // Hidden until a response with show_payment makes it visible.
        cardView.setVisibility(View.GONE);
        enroll_now = (Button) rootView.findViewById(R.id.card_enroll);
        card_title = (TextView) rootView.findViewById(R.id.card_title);
        card_price = (TextView) rootView.findViewById(R.id.card_price);
        hide_show = (Button) rootView.findViewById(R.id.card_show_hide);
        // Keeps the existing paint flags and adds an underline to the button text.
        hide_show.setPaintFlags(hide_show.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        hide_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reads title_text, features and payment_url at click time, so it shows
                // whatever the last response set; before any load these are null and an empty
                // list.
                View promptsView = LayoutInflater.from(view.getContext()).inflate(R.layout.pacakge_details, null);
                final AlertDialog instDialog = new AlertDialog.Builder(view.getContext()).create();
                instDialog.setView(promptsView);

                TextView textView = (TextView) promptsView.findViewById(R.id.title);
                textView.setText(title_text);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
                RecyclerView mRecyclerView = (RecyclerView) promptsView.findViewById(R.id.my_recycler_view);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(new FeatureRecycleAdapter(features));

                Button submit = (Button) promptsView.findViewById(R.id.proceed_button);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = view.getContext();
                        // Starts the cart from the dialog view's context with the same payment URL
                        // the enroll button uses.
                        Intent intent = new Intent(context, PricingCartActivity.class);
                        intent.putExtra("payment_url", payment_url);
                        context.startActivity(intent);
                    }
                });

                Button cancel = (Button) promptsView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        instDialog.dismiss();
                    }
                });
                instDialog.show();
            }
        });

        related_section = (CardView) rootView.findViewById(R.id.related_section);
        // Hidden until a response brings a non-empty related_mocks list.
        related_section.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerViewTwo = (RecyclerView) rootView.findViewById(R.id.my_recycler_releted);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // This manager replaces the one set just above; with both scroll directions disabled the
        // list never scrolls by itself.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                }
        );

        // A restored state shows the saved list at once, and both branches then request the series
        // from the server.
        if (savedInstanceState != null) {
            // Restore mocks
            mocksToDisplay = savedInstanceState.getParcelableArrayList("mocksArray");
            loadMocks(mocksToDisplay);
            // Series details, price card and related section come from the server again
            loadMocksFromServer(slug);
        } else {
            loadMocksFromServer(slug);
        }


        return rootView;
    }

    private void setAdaptor(ArrayList<MocksResponseVO.MockDetails> mocksArrayList) {
        // A new adapter is built for each list, so every load or restore replaces the previous one
        // and the click listener has to be set again.
        mAdapter = new MocksRecyclerViewAdapterNew(mocksArrayList, getContext());
        mAdapter.setMockTestSubmission(MocksFragmentNew.this);
        mRecyclerView.setAdapter(mAdapter);
    }

    boolean is_previous;
    int mock_series_type;
    /**
     * Remote config is read when the fragment object is constructed, so show_payments_in_app holds
     * the value active at that moment for this instance's lifetime.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    boolean show_payments_in_app = mFirebaseRemoteConfig.getBoolean("show_payments_in_app");
    String title_text, description_text, payment_url;
    /**
     * Empty default until the arguments or a response set it.
     */
    String course_slug = "";

    private void setmAdapterTwo(ArrayList<RelatedSeries> relatedSeries) {

        // The course slug is handed to the adapter when it is built, so the value current at that
        // response is the one it keeps.
        adapter = new RelatedSeriesRecycleAdapter(relatedSeries, course_slug);
        recyclerViewTwo.setAdapter(adapter);
    }

    int price;
    ArrayList<String> features = new ArrayList<>();

    /**
     * Reads title_text, price and payment_url, so it must run after a response has set them.
     * Example: price 499 gives "Rs 499/- Incl GST".
     */
    private void setPriceCard() {
        card_title.setText(title_text);
        card_price.setText("Rs " + Integer.toString(price) + "/- Incl GST");

        enroll_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PricingCartActivity.class);
                intent.putExtra("payment_url", payment_url);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts on the progress view; a response or restored state switches to content.
        setProgressContainer();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored state already has its list, so content is shown right away.
            setContentContainer();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadMocks(ArrayList<MocksResponseVO.MockDetails> mocksArrayList) {
        // Builds a fresh adapter for the list rather than updating the current one.
        setAdaptor(mocksArrayList);
    }

    private void loadMocksFromServer(String slug) {
        // Retrofit delivers these callbacks on the Android main thread, so views can be updated
        // inside them.
        final Call<MocksResponseVO> request = SyvolixService.getAPI().getMocks(slug);
        request.enqueue(new Callback<MocksResponseVO>() {
            @Override
            public void onResponse(Call<MocksResponseVO> call, Response<MocksResponseVO> response) {
                if (MocksFragmentNew.this.checkForUpgrades(response.code(), response)) {
                    if (null != response.body()) {
                        MocksResponseVO mocksVO = response.body();

                        // Payment fields, series type and the previous flag are copied only when
                        // all three payment strings are present; otherwise the fields keep values
                        // from an earlier load or their defaults.
                        if (mocksVO.payment_url != null && mocksVO.payment_description != null && mocksVO.payment_title != null) {
                            mock_series_type = mocksVO.mock_series_type;
                            is_previous = mocksVO.is_previous;
                            description_text = mocksVO.payment_description;
                            title_text = mocksVO.payment_title;
                            course_slug = mocksVO.course_slug;
                            price = mocksVO.payment_amount;
                            features = mocksVO.features;
                            payment_url = mocksVO.payment_url;
                            // When the server sets show_payment, the card is made visible and
                            // filled from the fields just copied.
                            if (mocksVO.show_payment) {
                                if (show_payments_in_app){}
                                    cardView.setVisibility(View.VISIBLE);
                                    setPriceCard();
                            }
                        }

                        // A previous series hides the card even if it was just shown above, so
                        // this check has to come after the payment block.
                        if (mocksVO.is_previous) {
                            cardView.setVisibility(View.GONE);
                        }

                        // A null or empty related list hides the section; otherwise the list is
                        // stored, bound to a new adapter and shown.
                        if (mocksVO.related_mocks != null) {
                            if (mocksVO.related_mocks.isEmpty()) {
                                related_section.setVisibility(View.GONE);
                            } else {
                                relatedSeries = mocksVO.related_mocks;
                                setmAdapterTwo(relatedSeries);
                                related_section.setVisibility(View.VISIBLE);
                            }
                        } else {
                            related_section.setVisibility(View.GONE);
                        }

                        if (null != mocksVO.mocks) {

                            // Replacing the field keeps saved state and onActivityResult in step
                            // with the adapter's list.
                            mocksToDisplay = mocksVO.mocks;
                            setAdaptor(mocksToDisplay);
                        } else {
                            Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyvolixApplication.getContext(), R.string.something_wrong, Toast.LENGTH_LONG).show();
                    }
                    // The spinner is stopped only when the upgrade check passed.
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The response can arrive after the view is destroyed, so containers switch only
                // while a view exists.
                if (getView() != null)
                    setContentContainer();
            }

            @Override
            public void onFailure(Call<MocksResponseVO> call, Throwable t) {
                if (getView() != null) {
                    // If content was already on screen the old list stays; from the progress or
                    // no-internet state the no-internet view is shown.
                    if (currentContainer == contentContainer) {
                        isinternet = true;
                    } else {
                        isinternet = false;
                    }
                    Log.w("in failure", "got");
                    if (isinternet) {
                        setContentContainer();
                    } else {
                        setNoInternetContainer();
                    }
                    // The flag is set by onRefresh and not cleared, so after the first pull or
                    // retry any later failure also shows the snackbar and stops the spinner.
                    if (refresh) {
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
    public void onSaveInstanceState(final Bundle outState) {
        // Only the test list is saved under mocksArray; the payment and related data are fetched
        // again when the view is rebuilt.
        super.onSaveInstanceState(outState);
        // Save mocks array
        outState.putParcelableArrayList("mocksArray", new ArrayList<Parcelable>(mocksToDisplay));
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void mockTestSubmission(MocksResponseVO.MockDetails mock, int position, boolean is_premium) {
        // Free tests open the instructions with request code 102 and their position, plus the
        // series slug, type, previous flag and course slug, so the result can be matched to the
        // same item.
        if (!is_premium) {
            Intent intent = new Intent(getActivity(), MockInstructionActivity.class);
            intent.putExtra("mockdetails", mock);
            intent.putExtra("position", position);
            intent.putExtra("mock_series_slug", slug);
            intent.putExtra("mock_series_type", mock_series_type);
            intent.putExtra("is_previous", is_previous);
            intent.putExtra("course_slug", course_slug);
            startActivityForResult(intent, 102);
        } else {
            // Premium Content
            if (payment_url != null) {
                // With a payment URL from the server, the URL popup gets the title, price and
                // description saved from the response, if the host activity implements its
                // listener.
                if (getContext() instanceof GoPremiumURLDialogFragment.PremiumURLDialogCloseListener) {
                    ((GoPremiumURLDialogFragment.PremiumURLDialogCloseListener) getContext()).showPremiumPopupUrl(payment_url, title_text, price, description_text);
                }
            } else {
                // Without a payment URL, the generic premium popup is used, again only if the host
                // activity implements that listener.
                if (getContext() instanceof GoPremiumDialogFragment.PremiumDialogCloseListener) {
                    ((GoPremiumDialogFragment.PremiumDialogCloseListener) getContext()).showPremiumPopup();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (null != data) {
                String result = data.getStringExtra("MESSAGE");
                // Defaults to 0 when the extra is missing. Example: a result with position 2 and a
                // score sets item 2's score.
                int position = data.getIntExtra("position", 0);
                Score s = data.getParcelableExtra("score");
                if (s != null) {
                    mocksToDisplay.get(position).score = s;
                    // The item was updated in place, and the whole list is handed to the current
                    // adapter again.
                    mAdapter.setItems(mocksToDisplay);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and marks the load as user-started before fetching again with the same
        // slug.
        swipeRefreshLayout.setRefreshing(true);
        refresh = true;
        loadMocksFromServer(slug);

    }

    /**
     * Set by onRefresh and read in onFailure to decide on the snackbar.
     */
    boolean refresh = false;

    /**
     * Html.TagHandler that turns list items into bullets: an opening li appends a bullet and a
     * closing li appends a newline, so "<li>A</li><li>B</li>" becomes "•A\n•B\n"; other tags are
     * ignored.
     */
    public class UlTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            if (tag.equals("li") && opening) {
                output.append("\u2022");
            }
            if (tag.equals("li") && !opening) output.append("\n");
        }
    }


}
