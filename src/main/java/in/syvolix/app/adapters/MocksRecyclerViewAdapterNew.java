/*
 * Lists every mock of a series on one card layout, marking each with a badge from its access state
 * and a status label from the learner's score record. getItemViewType classes a mock as FREE,
 * TAKETEST, LOCKED or NOT_START using is_started, is_free and can_access. getMockGiveStatus
 * separately classes it as START_TEST, RESUME_TEST or SOLUTIONS from its score. onBindViewHolder
 * combines the two: it shows an optional PDF button, a start date for unstarted mocks and a video
 * marker, then passes started mocks to setAction, which sets the label and card click. Card taps
 * go to an optional MockTestSubmissionNew callback.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.MockTestSubmissionNew;
import in.syvolix.app.R;
import in.syvolix.app.responses.MocksResponseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MocksRecyclerViewAdapterNew extends RecyclerView.Adapter<MocksRecyclerViewAdapterNew.MockHolder> {
    private static String LOG_TAG = "MocksRecyclerViewAdapterNew";
    private ArrayList<MocksResponseVO.MockDetails> mDataset;
    private MockTestSubmissionNew mockTestSubmission;
    /**
     * The first five values are access types from getItemViewType and the last three are score
     * statuses from getMockGiveStatus. The numbers are all distinct, and each set is compared in
     * its own variable.
     */
    public static final int FREE = 0;
    public static final int PREMIUM = 1;
    public static final int LOCKED = 2;
    public static final int NOT_START = 3;
    public static final int TAKETEST = 4;
    public static final int START_TEST = 5;
    public static final int RESUME_TEST = 6;
    public static final int SOLUTIONS = 7;
    /**
     * Used in onBindViewHolder to resolve the dark text colour for unstarted mocks.
     */
    Context m_context;

        public class MockHolder extends RecyclerView.ViewHolder {

            /**
             * The view type this holder was created for. onCreateViewHolder inflates the same
             * layout for every type and only records the type here.
             */
            int mock_type;
            MocksResponseVO.MockDetails mockDetails;
            TextView title;
            TextView start_date;
            TextView counter;
            TextView type;
            TextView image;
            RelativeLayout root;
            ImageButton pdf_d_btn;
            TextView video;

            public MockHolder(View itemView, int type) {
                super(itemView);
                this.mock_type = type;

                this.mockDetails=mockDetails;
                this.type = (TextView) itemView.findViewById(R.id.type);
                this.image = (TextView) itemView.findViewById(R.id.image);
                this.title = (TextView) itemView.findViewById(R.id.title);
                this.start_date = (TextView) itemView.findViewById(R.id.startdate);
                this.counter = (TextView) itemView.findViewById(R.id.count);
                this.root = (RelativeLayout) itemView.findViewById(R.id.root);
                this.pdf_d_btn = (ImageButton) itemView.findViewById(R.id.pdf_btn);
                this.video = (TextView) itemView.findViewById(R.id.video);
            }
        }



    @Override
    public MockHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mock_card_all, parent, false);
        return new MockHolder(view, viewType);
    }



    @Override
    public void onBindViewHolder(MockHolder holder, int position) {
        MocksResponseVO.MockDetails mockDetails = mDataset.get(position);
        int mockrole = getMockGiveStatus(position);
        // Rows are recycled, so both branches set the button's visibility. The listener opens
        // download_link with ACTION_VIEW in whatever app handles that URI, with
        // FLAG_ACTIVITY_NEW_TASK added.
        if(mockDetails.download==true){
          holder.pdf_d_btn.setVisibility(View.VISIBLE);
            holder.pdf_d_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   Context context = v.getContext();
                    Uri uri = Uri.parse(mockDetails.download_link);
                   Intent pdf = new Intent(Intent.ACTION_VIEW,uri);
                    pdf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(pdf);
                        }
            });
       }
       else{
          holder.pdf_d_btn.setVisibility(View.GONE);
       }
        int viewType = getItemViewType(position);
        holder.mockDetails = mockDetails;
        holder.title.setText(mockDetails.title);
        holder.counter.setText(Integer.toString(position+1));
        // Hidden first and shown again only for unstarted mocks, so a recycled row never keeps an
        // earlier row's date.
        holder.start_date.setVisibility(View.GONE);
        if(mockDetails.is_started==false)
        {
            // Uses the device's default locale and formats the date as abbreviated weekday,
            // abbreviated month and day number, after the "Starts On: " prefix.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d");
            holder.start_date.setText("Starts On: " + formatter.format(mockDetails.start_time));
            holder.start_date.setVisibility(View.VISIBLE);
        }
        // The video marker needs both a started mock and video_solutions set to true.
        if (mockDetails.is_started && mockDetails.video_solutions){
            holder.video.setVisibility(View.VISIBLE);
        }
        else{
            holder.video.setVisibility(View.GONE);
        }
        if(viewType==FREE)
        {
            holder.type.setText("FREE");
            setAction(mockDetails,position,mockrole,false,holder);

        }
        else if(viewType ==PREMIUM) {
            holder.type.setText("PREMIUM");
            holder.type.setBackgroundResource(R.drawable.premium_bg);
            setAction(mockDetails,position,mockrole,false,holder);
        }
        else if(viewType == LOCKED) {
            holder.type.setText("PREMIUM");
            holder.image.setText("LOCK");
            holder.type.setBackgroundResource(R.drawable.premium_bg);
            // Only locked cards pass true here, so the callback can tell that the tap came from a
            // card the learner cannot access.
            setAction(mockDetails,position,mockrole,true,holder);
        }
        else if(viewType == TAKETEST)
        {
            // Hides the type badge for mocks in progress or finished. The status label is hidden
            // here too, but setAction below makes it visible again for those two statuses.
            if(mockrole==SOLUTIONS || mockrole==RESUME_TEST)
            {
                holder.image.setVisibility(View.GONE);
                holder.type.setVisibility(View.GONE);
            }
            else{
                holder.type.setText("TAKE TEST");
                holder.type.setVisibility(View.VISIBLE);
            }

            setAction(mockDetails,position,mockrole,false,holder);
        }
        else
        {
            // Handles NOT_START and any other type. The card gets the premium counter style, both
            // labels are hidden, and setAction is not called, so no click listener is attached to
            // the card here.
            holder.counter.setBackgroundResource(R.drawable.counter_premium_bg);
            holder.counter.setTextColor(m_context.getResources().getColor(R.color.darkText));
            holder.image.setVisibility(View.GONE);
            holder.type.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the status label from mockrole and attaches the card click. START_TEST writes START but
     * keeps the label hidden, while RESUME_TEST and SOLUTIONS show CONTINUE or FINISHED. The
     * parameters are final because the anonymous listener captures them; a tap forwards the mock,
     * its bind-time position and showprmium.
     */
    public void setAction(final MocksResponseVO.MockDetails mockDetails, final int position, int mockrole, final boolean showprmium, MockHolder holder)
    {
        if(mockrole==START_TEST)
        {
            holder.image.setText("START");
            holder.image.setBackgroundResource(R.drawable.counter_bg);
            holder.image.setVisibility(View.GONE);
        }else if(mockrole==RESUME_TEST)
        {
            holder.image.setText("CONTINUE");
            holder.image.setBackgroundResource(R.drawable.continue_bg);
            holder.image.setVisibility(View.VISIBLE);
        }
        else if(mockrole==SOLUTIONS)
        {
            holder.image.setText("FINISHED");
            holder.image.setBackgroundResource(R.drawable.finished_bg);
            holder.image.setVisibility(View.VISIBLE);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mockTestSubmission != null) {
                    mockTestSubmission.mockTestSubmission(mockDetails, position,showprmium);
                }
            }
        });
    }

    public void setMockTestSubmission(MockTestSubmissionNew mockTestSubmission) {
        this.mockTestSubmission = mockTestSubmission;
    }

    public MocksRecyclerViewAdapterNew(ArrayList<MocksResponseVO.MockDetails> myDataset,Context context) {

        mDataset = myDataset;
        m_context = context;
    }

    public void addItem(MocksResponseVO.MockDetails dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void setItems(ArrayList<MocksResponseVO.MockDetails> dataObj) {
        mDataset = dataObj;
        notifyDataSetChanged();
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {


        MocksResponseVO.MockDetails mockDetails = mDataset.get(position);
        // A started mock is FREE when is_free is set; otherwise it is TAKETEST when can_access is
        // set and LOCKED when it is not. Because is_free is checked first, a free mock is never
        // locked, even without access. Every unstarted mock is NOT_START regardless of access.
        if(mockDetails.is_started == true) {
            if(mockDetails.is_free) {
                return FREE;
            }
            else if(mockDetails.can_access)
            {
                return TAKETEST;
            }
            else
            {
                return LOCKED;
            }
        }
        else
        {
            return NOT_START;
        }
    }

    /**
     * No score means START_TEST, an unevaluated score means RESUME_TEST, and an evaluated score
     * means SOLUTIONS; the card's access state plays no part here.
     */
    public int getMockGiveStatus(int position) {
        MocksResponseVO.MockDetails mockDetails = mDataset.get(position);
        if (mockDetails.score == null ) {
            return START_TEST;
        } else if (!mockDetails.score.is_evaluated) {
            return RESUME_TEST;
        }else{
            return SOLUTIONS;
        }
    }

}
