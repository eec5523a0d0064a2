/*
 * Shows a topic's concepts as a stack of ConceptItem views under a collapsing toolbar that carries
 * the topic title and an optional backdrop image. onCreate reads the topic id, course slug, title
 * and image URL from the extras, then loads once through getCall. getCall is the only place the
 * request is built and is protected, so it can be overridden. A successful body fills the
 * container; a bad body shows a toast, and a network failure shows the no-internet bar.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import in.syvolix.app.R;
import in.syvolix.app.models.Concept;
import in.syvolix.app.responses.TopicVideosResponseVO;
import in.syvolix.app.services.SyvolixService;
import in.syvolix.app.views.ConceptItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicNotesActivity extends BaseLoggedInActivity {
    private List<Concept> concepts;
    private LinearLayout conceptsContainer;
    private ProgressDialog progressDialog;
    protected int mTopicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subject_videos);

        Bundle bundle = getIntent().getExtras();
        mTopicId = bundle.getInt("topicNumber");
        // mCourseSlug is an inherited field; getCall and every ConceptItem read it.
        mCourseSlug = bundle.getString("courseSlug");
        String topic_title = bundle.getString("topic_title");
        String topicGraph = bundle.getString("topic_graph");

        conceptsContainer = (LinearLayout) findViewById(R.id.concepts);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(topic_title);
        ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
        // The image is requested only for a non-empty URL; the placeholder icon shows while it
        // loads.
        if (topicGraph != null && !topicGraph.isEmpty()) {
            Glide.with(backdrop.getContext()).load(topicGraph)
                    .placeholder(R.drawable.topic_icon).into(backdrop);
        }
        loadNotes();
    }

    private void loadNotes() {
        progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        getCall().enqueue(new Callback<TopicVideosResponseVO>() {
            @Override
            public void onResponse(@NonNull Call<TopicVideosResponseVO> call, @NonNull Response<TopicVideosResponseVO> response) {
                // A response refused by checkForUpgrades gets no toast here; the dialog is still
                // dismissed below.
                if (checkForUpgrades(response.code(), response)) {
                    if (response.body() != null) {
                        TopicVideosResponseVO videosResponseVO = response.body();
                        if (videosResponseVO.concepts != null) {
                            concepts = videosResponseVO.concepts;
                            addConcepts();
                        } else
                            Toast.makeText(TopicNotesActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(TopicNotesActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<TopicVideosResponseVO> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    /**
     * Appends one view per concept without clearing the container first. loadNotes runs only from
     * onCreate, so this happens once per screen.
     */
    private void addConcepts() {
        for (int i = 0; i < concepts.size(); i++) {
            Concept c = concepts.get(i);
            ConceptItem item = new ConceptItem(this, c, mCourseSlug);
            conceptsContainer.addView(item);
        }
    }

    protected Call<TopicVideosResponseVO> getCall() {
        // Requests the notes of topic mTopicId in course mCourseSlug.
        return SyvolixService.getAPI().getTopicNotes(mCourseSlug, mTopicId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so all menu events count as handled.
        return true;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
