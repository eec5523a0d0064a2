/*
 * Builds a mixed list for daily tests: an optional header card advertising a paid package, an
 * optional streak card, then one row per test. show_card (set through setItemsCard) and whether
 * the streak list is non-empty decide which leading rows exist. getItemCount, getItemViewType and
 * onBindViewHolder each repeat that same decision, so they must be changed together. Test rows map
 * adapter positions back to mDataset indices by subtracting the number of leading cards. Tapping
 * an evaluated, accessible test opens its solutions; any other test tap goes to the
 * DailyTestSubmission callback.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.timqi.sectorprogressview.ColorfulRingProgressView;

import in.syvolix.app.DailyTestSubmission;
import in.syvolix.app.R;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.activities.TestSolutionsActivity;
import in.syvolix.app.responses.DailyTestsResponseVO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class DailyTestsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Data for the test rows. Indices here are offset from adapter positions by the number of
     * leading cards.
     */
    private ArrayList<DailyTestsResponseVO.TestDetails> mDataset;
    /**
     * Only the first element is ever shown, as the streak card. Null and empty both mean there is
     * no streak row.
     */
    private ArrayList<DailyTestsResponseVO.StreakDetails> streak_details_rc;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_STREAK = 2;

    /**
     * Header card contents are filled only by setItemsCard. Until that call, show_card stays false
     * and no header row exists.
     */
    private String title_text;
    private String description_text;
    private String payment_url;
    private int price;
    private boolean show_card = false;
    private ArrayList<String> features = new ArrayList<>();


    private String course_slug;

    private static int test_score_count_rc;
    private static int tests_count_rc;
    private int best_streak_rc;

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        ImageView icon;
        Button button;

        public DataObjectHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            button = view.findViewById(R.id.test_btn);
            icon = view.findViewById(R.id.icon);
        }

    }



    /**
     * Holds the streak card's two counters, its ring progress view and the "scored/total" label
     * that setStreakUi fills.
     */
    public static class StreakObjectHolder extends RecyclerView.ViewHolder {
        TextView current_streak_count;
        TextView best_streak_count;
        ColorfulRingProgressView percentage;
        TextView percentage_chart;

        public StreakObjectHolder(View view) {
            super(view);

            current_streak_count = view.findViewById(R.id.current_streak_count);
            best_streak_count = view.findViewById(R.id.best_streak_count);
            percentage = view.findViewById(R.id.pie_chart);
            percentage_chart = view.findViewById(R.id.percentage_chart);




        }

    }

    /**
     * Holds the views that setHeader fills and wires up.
     */
    public static class HeaderObjectHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView card_title;
        Button enroll_now;
        TextView card_description;
        Button hide_show;
        TextView card_price;

        public HeaderObjectHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            hide_show = itemView.findViewById(R.id.card_show_hide);
            enroll_now = itemView.findViewById(R.id.card_enroll);
            card_title = itemView.findViewById(R.id.card_title);
            card_price = itemView.findViewById(R.id.card_price);
        }
    }



    public DailyTestsRecyclerViewAdapter(ArrayList<DailyTestsResponseVO.TestDetails> mDataset,  String course_slug, ArrayList<DailyTestsResponseVO.StreakDetails> streak_details) {
        this.mDataset = mDataset;
        this.streak_details_rc = streak_details;

        this.course_slug = course_slug;
    }


    /**
     * Optional callback for taps on any test other than an evaluated, accessible one. While it is
     * null, such taps do nothing.
     */
    private DailyTestSubmission dailyTestSubmission;
    public void setDailyTestSubmission(DailyTestSubmission dailyTestSubmission){
        this.dailyTestSubmission = dailyTestSubmission;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than header or streak falls through to the test row layout, matching
        // TYPE_ITEM.
        if (viewType ==  TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_url_view, parent, false);
            return new HeaderObjectHolder(view);


        }else if(viewType ==  TYPE_STREAK) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.streak_card_view, parent, false);
            return new StreakObjectHolder(view);

        }
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.quotient_element_new, parent, false);

            return new DataObjectHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {




        // Binding must agree with getItemViewType for the casts below to succeed. For example,
        // with show_card and a streak, position 0 is the header, position 1 is the streak card,
        // and position 2 maps to mDataset index 0.
        if(show_card)
        {

            if (position == 0 ) {

                HeaderObjectHolder headerHolder = (HeaderObjectHolder) holder;

                setHeader(headerHolder);

            }else if (position == 1 && streak_details_rc != null && !streak_details_rc.isEmpty()) {

                StreakObjectHolder streakHolder = (StreakObjectHolder) holder;

                setStreakUi(streakHolder, streak_details_rc.get(0));


            } else {

                DataObjectHolder dataHolder = (DataObjectHolder) holder;
                // Skip the header card and, if present, the streak card
                int index = streak_details_rc != null && !streak_details_rc.isEmpty() ? position - 2 : position - 1;
                setUi(dataHolder, mDataset.get(index), position);
            }
        }else{
            // Without the header, the streak card, if present, takes position 0.
            if (position == 0 && streak_details_rc != null && !streak_details_rc.isEmpty()) {

                StreakObjectHolder streakHolder = (StreakObjectHolder) holder;

                setStreakUi(streakHolder, streak_details_rc.get(0));


            } else {

                DataObjectHolder dataHolder = (DataObjectHolder) holder;
                // Skip the streak card if present
                int index = streak_details_rc != null && !streak_details_rc.isEmpty() ? position - 1 : position;
                if(mDataset.size()>0)
                    setUi(dataHolder, mDataset.get(index), position);
            }
        }
    }

    public void setHeader(HeaderObjectHolder holder){

        // OR-ing in UNDERLINE_TEXT_FLAG keeps the button's existing paint flags while underlining
        // its text.
        holder.hide_show.setPaintFlags(holder.hide_show.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG );
        holder.card_title.setText(title_text);
        // For example, a price of 499 gives "Rs 499/- Incl GST".
        holder.card_price.setText("Rs "+ Integer.toString(price) + "/- Incl GST");



        // Both the enroll button and the dialog's proceed button open PricingCartActivity with the
        // stored payment_url.
        holder.enroll_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Context context = view.getContext();
                Intent intent = new Intent(context, PricingCartActivity.class);
                intent.putExtra("payment_url",payment_url);
                context.startActivity(intent);

            }
        });
        // Builds a new dialog listing the package features on each tap; nothing is kept between
        // taps.
        holder.hide_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LayoutInflater inflater;

                    inflater = LayoutInflater.from(view.getContext());




                // With a null root, the layout's own root layout parameters are not applied; the
                // view is attached through setView instead.
                final View dialogView = inflater.inflate(R.layout.pacakge_details, null);

                final AlertDialog instDialog = new AlertDialog.Builder(view.getContext()).create();
                instDialog.setView(dialogView);
                TextView title = dialogView.findViewById(R.id.title);
                title.setText(title_text);


                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(view.getContext());
                RecyclerView mRecyclerView = dialogView.findViewById(R.id.my_recycler_view);


                mRecyclerView.setLayoutManager(layoutManager);

                FeatureRecycleAdapter mAdapter;


                // Passes the features list from setItemsCard as-is to a nested adapter inside the
                // dialog.
                mAdapter = new FeatureRecycleAdapter(features);
                mRecyclerView.setAdapter(mAdapter);

                Button proceed_button = dialogView.findViewById(R.id.proceed_button);
                proceed_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Context context = view.getContext();
                        Intent intent = new Intent(context, PricingCartActivity.class);
                        intent.putExtra("payment_url",payment_url);
                        context.startActivity(intent);
                    }
                });

                Button cancel_button = dialogView.findViewById(R.id.cancel);

                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel only closes the dialog. Proceed starts the pricing screen without
                        // dismissing it.
                        instDialog.dismiss();

                    }
                });

                instDialog.show();
            }
        });
    }

    /**
     * Binds one test row, where the date, icon, button label and tap action follow from
     * series_type, test_type, can_access and score. position is the adapter position, which
     * includes any header and streak rows, and it is passed unchanged to the submission callback.
     */
    public void setUi(final DataObjectHolder holder, final DailyTestsResponseVO.TestDetails testDetails, final int position) {
        holder.title.setText(testDetails.test.title);
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // For series_type 3 the date view is hidden. Every other series shows start_time.
        if(testDetails.test.series_type != 3) {
            holder.date.setText(dateFormat.format(testDetails.test.start_time));
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        // An accessible test gets a type icon (2 verbal, 3 gk, 4 reasoning, anything else quant).
        // An inaccessible one gets the lock icon.
        int test_type = testDetails.test.test_type;
        if (testDetails.can_access) {
            if (test_type == 2) {

                holder.icon.setImageResource(R.drawable.verbal);

            } else if (test_type == 3) {

                holder.icon.setImageResource(R.drawable.gk);


            } else if (test_type == 4) {

                holder.icon.setImageResource(R.drawable.reasoning);


            } else {

                holder.icon.setImageResource(R.drawable.quant);
            }
        } else {
            holder.icon.setImageResource(R.drawable.locked);
        }

        // Button states work as follows. No access gives Premium. Access with a null score gives
        // Start Test. A score of "is_evaluated" gives View Solutions and replaces the type icon
        // with the done icon. Any other non-null score gives Continue.
        if(testDetails.can_access) {

            if (testDetails.score != null) {
                if (testDetails.score.equals("is_evaluated")) {
                    holder.button.setText("View Solutions");
                    //Image Change
                    holder.icon.setImageResource(R.drawable.done);
                    holder.button.setTextColor(holder.itemView.getResources().getColor(R.color.colorBlueAccent));
                } else {
                    holder.button.setText("Continue");
                    holder.button.setTextColor(holder.itemView.getResources().getColor(R.color.colorRedAccent));
                }
            } else {
                holder.button.setText("Start Test");
                holder.button.setTextColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
            }
        }
        else{
            holder.button.setText("Premium");
            holder.button.setTextColor(holder.itemView.getResources().getColor(R.color.slide_red));
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Only an evaluated test the user can access opens solutions. Locked, unstarted
                // and in-progress tests all go to the callback, which receives the item, the
                // adapter position and the context.
                if(testDetails.score != null && testDetails.score.equals("is_evaluated") && testDetails.can_access) {
                    Intent testSolutionsIntent = new Intent(context, TestSolutionsActivity.class);
                    testSolutionsIntent.putExtra("testId", testDetails.test.id);
                    testSolutionsIntent.putExtra("course_slug", course_slug);
                    context.startActivity(testSolutionsIntent);
                }
                else{
                    if(dailyTestSubmission != null){
                        dailyTestSubmission.dailyTestSubmission(testDetails, position, context);
                    }
                }

            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.button.setOnClickListener(listener);
    }

    /**
     * Fills the streak card from one StreakDetails. For 3 scored out of 4 tests, the label reads
     * "3/4" and the ring gets 75.0.
     */
    public void setStreakUi(StreakObjectHolder holder,DailyTestsResponseVO.StreakDetails streak_details) {

        float percentage = 0;
        String current_streak_count = String.valueOf(streak_details.streak_days);
        String best_streak_count = String.valueOf(streak_details.best_streak);

        // The counts are held as floats before dividing, so 3/4 gives 0.75 rather than the integer
        // 0.
        float test_score_count = streak_details.test_scores_count;
        float tests_count = streak_details.tests_count;

        holder.current_streak_count.setText(current_streak_count);
        holder.best_streak_count.setText(best_streak_count);
        // With zero tests, the percentage stays 0, avoiding the NaN or infinity that float
        // division by zero would produce.
        if ( streak_details.tests_count != 0 ) {
            percentage = (test_score_count / tests_count) * 100;
        }
        // Concatenation runs first, so valueOf only returns the already-built "scored/total"
        // string.
        String percentage_chart = String.valueOf(streak_details.test_scores_count + "/" + streak_details.tests_count);
        holder.percentage_chart.setText(percentage_chart);
        holder.percentage.setPercent(percentage);
    }



    /**
     * Replaces the tests and streak data but keeps show_card and the header fields from any
     * earlier setItemsCard call.
     */
    public void setItems(ArrayList<DailyTestsResponseVO.TestDetails> mDataset, ArrayList<DailyTestsResponseVO.StreakDetails> streak_details){
        this.streak_details_rc = streak_details;
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    /**
     * Sets every field that decides the header row and its contents, then redraws the whole list.
     * Passing show_card as false removes the header.
     */
    public void setItemsCard(ArrayList<DailyTestsResponseVO.TestDetails> mDataset, boolean show_card, String description_text, String title_text, int price, String payment_url, ArrayList<String> features, ArrayList<DailyTestsResponseVO.StreakDetails> streak_details){
        this.show_card = show_card;
        this.description_text = description_text;
        this.title_text = title_text;
        this.price = price;
        this.payment_url = payment_url;
        this.features = features;
        this.streak_details_rc = streak_details;

        this.mDataset = mDataset;

        notifyDataSetChanged();
    }


    /**
     * Rows are the tests, plus 1 for the header when show_card is set, plus 1 for a non-empty
     * streak list. For example, 5 tests with a header and a streak give 7, while 5 tests with no
     * header and a null streak list give 5.
     */
    @Override
    public int getItemCount() {
        if(show_card) {
            if(streak_details_rc != null) {
                if (streak_details_rc.size() > 0){
                    return mDataset.size() + 2;
                }
                else {
                    return mDataset.size() + 1;
                }
            }
            else{
                return mDataset.size() + 1;
            }
        }
        else {
            if (streak_details_rc != null) {
                if (streak_details_rc.size() > 0){
                    return mDataset.size() + 1;
                }
                else {
                    return mDataset.size();
                }
            }
            else {
                return mDataset.size();
            }
        }
    }
    /**
     * When shown, the header is always at position 0. The streak card follows it, or takes
     * position 0 when there is no header, and every other position is a test row.
     */
    @Override
    public int getItemViewType(int position) {
        if (show_card) {

            if (position == 0) {
                return TYPE_HEADER;

            } else if (position == 1 && streak_details_rc != null && !streak_details_rc.isEmpty()){
                return TYPE_STREAK;
            } else {
                return TYPE_ITEM;
            }
        }

        else {

            if (position == 0 && streak_details_rc != null && !streak_details_rc.isEmpty()){
                return TYPE_STREAK;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * Html.TagHandler for li tags: each opening li appends a bullet character and each closing li
     * appends a newline.
     */
    public class UlTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("li")) {
                if (opening) {
                    output.append("\u2022");
                }
            }
            if (tag.equals("li")) {
                if (!opening) {
                    output.append("\n");
                }
            }
        }
    }

}
