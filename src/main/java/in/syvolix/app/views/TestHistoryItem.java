/*
 * Shows one past test attempt as a row with its score and attempt date, and opens the
 * score-solutions screen for that attempt when tapped. The row, its inner list item and its
 * analysis button all share one click handler. So every tap sends the same intent, carrying the
 * score id, course slug and fixed source and topic values.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.syvolix.app.R;
import in.syvolix.app.activities.ScoreSolutionsActivity;
import in.syvolix.app.models.Score;

import java.text.SimpleDateFormat;

public class TestHistoryItem extends LinearLayout implements View.OnClickListener {
    /**
     * Context kept so the click handler can build and start the intent.
     */
    Context _context;
    RelativeLayout listItem;
    Score score;
    String course_slug;

    public TestHistoryItem(Context context, Score score, String course_slug) {
        this(context, score, null, course_slug);
    }

    public TestHistoryItem(Context context, Score score, AttributeSet attrs, String course_slug) {
        this(context, score, attrs, 0, course_slug);
    }

    /**
     * The score must already be filled in: its score, start_time and id are read here and on
     * click.
     */
    public TestHistoryItem(Context context, Score score, AttributeSet attrs, int defStyle, String course_slug) {
        super(context, attrs, defStyle);

        this.score = score;
        this.course_slug = course_slug;

        this._context = context;

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.test_history_new, this);

        TextView scoreTextView = (TextView) findViewById(R.id.score);
        // Double.toString always shows a decimal part, so a whole score of 7 appears as "Score:
        // 7.0".
        scoreTextView.setText("Score: " + Double.toString(score.score));

        TextView attempted_on = (TextView) findViewById(R.id.title);
        // Formats the attempt start as day/month/year with two-digit day and month and a
        // four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        attempted_on.setText(sdf.format(score.start_time));

        listItem = (RelativeLayout) findViewById(R.id.list_item);
        listItem.setOnClickListener(this);

        TextView detailedAnalysis = (TextView) findViewById(R.id.test_btn);
        detailedAnalysis.setOnClickListener(this);

        // Registering the same listener on the container as well means a tap anywhere on the item
        // opens the solutions.
        this.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // All three registered views lead here, so the clicked view is ignored and the intent is
        // the same.
        Intent intent = new Intent(_context, ScoreSolutionsActivity.class);
        intent.putExtra("scoreId", score.id);
        intent.putExtra("source", "topictest");
        intent.putExtra("course_slug", course_slug);
        intent.putExtra("is_topic",1);
        _context.startActivity(intent);
    }
}
