/*
 * Shows a ranked list of student scores in a RecyclerView, one leaderboard_element row per entry,
 * and reports row taps to an optional listener. The adapter holds the caller's list itself rather
 * than a copy, so addItem, addItems and deleteItem change that same list and then tell the
 * RecyclerView what changed.
 */
package in.syvolix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.responses.MockLeaderBoardResponseVO;

import java.util.ArrayList;

public class MockLeaderBoardRecyclerViewAdapter extends RecyclerView.Adapter<MockLeaderBoardRecyclerViewAdapter.LeaderBoardObjectHolder>{
    private static String LOG_TAG = "MockLeaderBoardRecyclerViewAdapter";
    private ArrayList<MockLeaderBoardResponseVO.StudentScore> mDataset;
    /**
     * Static, so one listener is shared by every instance of this adapter and all their holders;
     * setOnItemClickListener on any instance replaces it for all of them.
     */
    private static MyClickListener myClickListener;


    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public static class LeaderBoardObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView name;
        public TextView rank;
        public TextView score;

        public LeaderBoardObjectHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            rank = (TextView) itemView.findViewById(R.id.leaderboardrank);
            score = (TextView) itemView.findViewById(R.id.score);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped. getAdapterPosition gives the row's
            // current position, which can be NO_POSITION while the row is being removed.
            if (myClickListener != null) {
                myClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public MockLeaderBoardRecyclerViewAdapter(ArrayList<MockLeaderBoardResponseVO.StudentScore> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public LeaderBoardObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_element, parent, false);

        return new LeaderBoardObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(LeaderBoardObjectHolder holder, int position) {
        MockLeaderBoardResponseVO.StudentScore stud = mDataset.get(position);
        holder.name.setText(stud.studentName);
        // Rank comes from list order, not from the data: the first entry shows 1 and the tenth
        // shows 10, so the caller's ordering decides the ranks.
        holder.rank.setText(Integer.toString(position+1));
        // Float.toString keeps one decimal at least, so 90 shows as "90.0" and 87.5 as "87.5".
        holder.score.setText(Float.toString(stud.studentScore));
    }

    public void addItem(MockLeaderBoardResponseVO.StudentScore dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void addItems(ArrayList<MockLeaderBoardResponseVO.StudentScore> dataObjs) {
        mDataset.addAll(dataObjs);
        // New items go to the end, but the whole list is redrawn instead of notifying only the
        // inserted range.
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

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

}
