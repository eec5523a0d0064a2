/*
 * Lists daily target tests as cards, each showing a title and an image, and opens the test window
 * when a card is tapped. The image reflects completion first and test type second. Every card
 * launches DailyTestWindowActivity with its test id, using the context kept from construction.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.DailyTestWindowActivity;
import in.syvolix.app.responses.DailyTestsResponseVO;

import java.util.ArrayList;

public class DailyTargetsAdapter extends RecyclerView.Adapter<DailyTargetsAdapter.DataObjectHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private ArrayList<DailyTestsResponseVO.TestDetails> tests;
    /**
     * Each adapter instance keeps the context it was built with and uses it when handling clicks.
     */
    private Context mContext;

    public DailyTargetsAdapter(ArrayList<DailyTestsResponseVO.TestDetails> testDetails, Context context) {
        this.tests = testDetails;
        mContext = context;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.daily_targets, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final DailyTestsResponseVO.TestDetails test_details = tests.get(position);

        holder.title.setText(test_details.test.title);
        // The evaluated check comes first, so a finished test shows the check mark whatever its
        // type. The null test guards the equals call. Any test_type other than 1, 2 or 4 clears
        // the background here.
        if (test_details.score != null && test_details.score.equals("is_evaluated")) {
            holder.image.setBackgroundResource(R.drawable.check1);
        } else if (test_details.test.test_type == 1) {
            holder.image.setBackgroundResource(R.drawable.dt_quant);
        } else if (test_details.test.test_type == 2) {
            holder.image.setBackgroundResource(R.drawable.dt_verbal);
        } else if (test_details.test.test_type == 4) {
            holder.image.setBackgroundResource(R.drawable.dt_reasoning);
        } else {
            holder.image.setBackgroundResource(0);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the activity from the stored mContext rather than the view's context.
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when that context is not an
                // Activity, such as an application context.
                Intent intent = new Intent(mContext, DailyTestWindowActivity.class);
                intent.putExtra("testId", test_details.test.id);
                // The course slug extra is the fixed value "cat" for every card, unlike the test
                // id, which comes from the item.
                intent.putExtra("course_slug", "cat");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView shows nothing instead of failing on
        // size().
        return tests != null ? tests.size():0;
    }

    /**
     * Non-static inner holder. It looks up the title, image and card views once per inflated row,
     * so binding only has to set content.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        CardView cardView;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.test_title);
            image = itemView.findViewById(R.id.test_image);
            cardView = itemView.findViewById(R.id.card_view);

        }
    }
}
