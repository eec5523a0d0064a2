/*
 * Serves as a topic's practice page. It shows the topic title and icon, loads past scores through
 * testhistory and lists them as TestHistoryItem rows. The practice and cheatsheet buttons start
 * disabled and are enabled only after the history loads successfully. Practice opens
 * TopicTestWindowActivity for a result with code 998. onActivityResult puts the returned score at
 * the top of both the list and the view container, then opens ScoreSolutionsActivity for it. The
 * scores list, the container and the request code link these methods.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import in.syvolix.app.R;
import in.syvolix.app.models.Score;
import in.syvolix.app.responses.TopicPracticeResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.TestHistoryItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicPracticeActivity extends BaseLoggedInActivity {
    private int topicId;
    private String courseSlug;
    private List<Score> scores;
    LinearLayout scoreContainer;
    Button cheatsheetButton;
    Button practiceButton;
    boolean has_cheatsheet;
    private ProgressDialog progressDialog;
    TextView historyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_practice);

        Bundle bundle = getIntent().getExtras();
        topicId = bundle.getInt("topic_id");
        courseSlug = bundle.getString("course_slug");
        // Stored only: the cheatsheet button depends on the server's flag, not on this extra.
        has_cheatsheet = bundle.getBoolean("has_cheatsheet");
        String topicGraph = bundle.getString("topic_graph");

        scoreContainer = (LinearLayout) findViewById(R.id.scores);
        historyText = (TextView) findViewById(R.id.test_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String topic_title = bundle.getString("topic_title");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(topic_title);

        ImageView topic_icon = (ImageView) findViewById(R.id.topic_icon);
        // Only an exact empty string loads the bundled icon. A null URL takes the other branch,
        // where Glide shows the placeholder.
        if ("".equals(topicGraph)) {
            Glide.with(topic_icon.getContext()).load(R.drawable.topic_icon).into(topic_icon);
        } else {
            Glide.with(topic_icon.getContext()).load(topicGraph)
                    .placeholder(R.drawable.topic_icon).into(topic_icon);
        }

        practiceButton = (Button) findViewById(R.id.practice_btn);
        practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TopicTestWindowActivity.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("courseSlug", courseSlug);
                // The request code 998 is matched again in onActivityResult.
                startActivityForResult(intent, 998);
            }
        });

        cheatsheetButton = (Button) findViewById(R.id.cheatsheet_btn);
        cheatsheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FormulasActivity.class);
                intent.putExtra("topic_id", topicId);
                // topic_title is an effectively final local, so the click listener can capture it.
                intent.putExtra("topic_title", topic_title);
                startActivity(intent);
            }
        });

        // Both buttons stay disabled if the history request fails or returns no scores, so
        // practice cannot start without a loaded history.
        practiceButton.setEnabled(false);
        cheatsheetButton.setEnabled(false);
        loadTestHistory(topicId, courseSlug);
    }

    private void loadTestHistory(int topicId, String courseSlug) {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Topic Page ...");
        progressDialog.show();

        SyvolixService.getAPI().testhistory(topicId, courseSlug).enqueue(new Callback<TopicPracticeResponseVO>() {
            @Override
            public void onResponse(@NonNull Call<TopicPracticeResponseVO> call, @NonNull Response<TopicPracticeResponseVO> response) {
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        TopicPracticeResponseVO responseVO = response.body();
                        if (responseVO.scores != null) {
                            scores = responseVO.scores;
                            addScores();
                            // Cheatsheet availability comes from the response flag. Without it the
                            // button stays disabled, and its visibility is left as the layout set
                            // it.
                            if (responseVO.has_cheatsheet) {
                                cheatsheetButton.setEnabled(true);
                                cheatsheetButton.setVisibility(View.VISIBLE);
                            }
                            practiceButton.setEnabled(true);
                        } else
                            Toast.makeText(TopicPracticeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(TopicPracticeActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
                // Dismissed on every response, including one refused by checkForUpgrades, which
                // shows no toast here.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<TopicPracticeResponseVO> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * The history heading appears only with at least one score. INVISIBLE hides it but keeps its
     * space in the layout.
     */
    private void addScores() {
        Score s;
        if (scores.size() > 0) {
            historyText.setVisibility(View.VISIBLE);
        } else {
            historyText.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < scores.size(); i++) {
            s = scores.get(i);
            TestHistoryItem item = new TestHistoryItem(this, s, courseSlug);
            scoreContainer.addView(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 998) {
            // The result code is not checked: any result carrying data is treated as a finished
            // test, and a null intent does nothing.
            if (data != null) {
                Score score = data.getParcelableExtra("score");
                // scores is still null if the history never loaded. In that case only the view is
                // added, and the heading stays as it was.
                if (scores != null) {
                    historyText.setVisibility(View.VISIBLE);
                    // Inserting at index 0 in both the list and the container keeps the newest
                    // score first and keeps the two in the same order.
                    scores.add(0, score);
                }
                TestHistoryItem item = new TestHistoryItem(this, score, courseSlug);
                if (scoreContainer != null)
                    scoreContainer.addView(item, 0);
                // Opens the solutions for the score just added, marked as a topic test.
                Intent intent = new Intent(getApplicationContext(), ScoreSolutionsActivity.class);
                intent.putExtra("scoreId", score.id);
                intent.putExtra("source", "topictest");
                intent.putExtra("course_slug", courseSlug);
                intent.putExtra("is_topic", 1);
                startActivity(intent);
            }
        }
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
