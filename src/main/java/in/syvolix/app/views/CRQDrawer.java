/*
 * A drawer panel showing the user's score, rank and attempt count above a grid of item buttons
 * supplied by CRButtonAdapter. The hosting context must implement CRQDrawerInteractionListener, or
 * construction throws. The values are set in the constructor and can be updated later with
 * refreshProgressCard, while refreshDrawer makes the grid rebind from the adapter's data.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.CRButtonAdapter;
import in.syvolix.app.models.CRScores;
import in.syvolix.app.models.ClassRoomUserAnswer;
import in.syvolix.app.models.FakeParceble;

import java.util.ArrayList;

public class CRQDrawer extends RelativeLayout {
    private TextView attempted_text;
    private TextView score_text;
    private CRQDrawerInteractionListener CRQDrawerInteractionListener;
    private CRButtonAdapter mAdapter;
    private TextView rank_text;

    /**
     * This is the only public constructor; the AttributeSet variants are private, so the drawer
     * cannot be inflated from XML and must be built in code with its data.
     */
    public CRQDrawer(Context context, ArrayList<FakeParceble> list, int total_attempts, int rank, CRScores crScores,  ArrayList<ClassRoomUserAnswer> atte_questions) {
        this(context, null, list, total_attempts, rank, crScores, atte_questions);
    }

    private CRQDrawer(Context context, AttributeSet attrs, ArrayList<FakeParceble> list, int total_attempts, int rank, CRScores crScores, ArrayList<ClassRoomUserAnswer> atte_questions) {
        this(context, attrs, 0, list, total_attempts, rank, crScores, atte_questions);
    }

    private CRQDrawer(Context context, AttributeSet attrs, int defStyle, ArrayList<FakeParceble> list, int total_attempts, int rank, CRScores crScores, ArrayList<ClassRoomUserAnswer> atte_questions) {
        super(context, attrs, defStyle);
        if (context instanceof CRQDrawer.CRQDrawerInteractionListener) {
            this.CRQDrawerInteractionListener = (CRQDrawer.CRQDrawerInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CRQDrawerInteractionListener");
        }
        LayoutInflater.from(context).inflate(R.layout.cr_drw_layout, this);
        GridView mGv = (GridView) findViewById(R.id.btns_gridview);

        score_text = (TextView) findViewById(R.id.score);
        rank_text = (TextView) findViewById(R.id.rank);
        attempted_text = (TextView) findViewById(R.id.attempted);
        // A missing score object is shown as 0 instead of failing.
        if(crScores != null){
            score_text.setText(""+crScores.getScore());
        }
        else{
            score_text.setText("0");
        }
        rank_text.setText(""+rank);
        attempted_text.setText(""+total_attempts);
        mAdapter = new CRButtonAdapter(context, list,atte_questions);
        mGv.setAdapter(mAdapter);
    }

    public void refreshProgressCard(int marks, int rank, CRScores crScores){
        // Does nothing unless all three text views were found in the layout. The marks argument
        // goes into the attempted field, not the score, which comes from crScores or shows 0 when
        // crScores is null.
        if(score_text !=null && rank_text!=null && attempted_text!=null) {
            if(crScores != null){
                score_text.setText("" + crScores.getScore());
            }
            else{
                score_text.setText("0");
            }
            rank_text.setText("" + rank);
            attempted_text.setText("" + marks);
        }
    }

    public void refreshDrawer(){
        // Tells the grid to rebind; it supplies no new data, so only changes the adapter can
        // already see will show.
        mAdapter.notifyDataSetChanged();
    }


    public interface CRQDrawerInteractionListener {
        void onDrawerQueButton(int i);
    }

}
