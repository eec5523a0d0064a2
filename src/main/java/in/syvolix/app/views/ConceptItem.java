/*
 * Builds one row of a course's concept list and routes its taps. The constructor inflates a done
 * layout showing the score when the concept has an evaluated score, and a not-done layout
 * otherwise. It also swaps the icon to a note image for non-video concepts and sets the title. The
 * row, its inner list item and its test button all share onClick, which opens a video or notes
 * screen for accessible concepts and otherwise asks the host for a premium popup.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvolix.app.R;
import in.syvolix.app.activities.NotesConceptActivity;
import in.syvolix.app.activities.VideoConceptActivity;
import in.syvolix.app.fragments.GoPremiumDialogFragment;
import in.syvolix.app.models.Concept;

public class ConceptItem extends LinearLayout implements View.OnClickListener {
    Concept concept;
    String courseSlug;
    LinearLayout listItem;
    Button button;
    Context _context;

    public ConceptItem(Context context, Concept concept, String courseSlug) {
        this(context, concept, courseSlug,null);
    }

    public ConceptItem(Context context, Concept concept, String courseSlug, AttributeSet attrs) {
        this(context, concept, courseSlug, attrs, 0);
    }

    public ConceptItem(Context context, Concept concept, String courseSlug, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.concept = concept;
        this.courseSlug = courseSlug;
        this._context = context;

        // A null score counts as not done, so the score is read only when it exists and has been
        // evaluated.
        if(concept.score != null && concept.score.is_evaluated) {
            LayoutInflater.from(context).inflate(R.layout.video_item_done, this);
            ((TextView)findViewById(R.id.score)).setText("Score: " +Double.toString(concept.score.score));
        } else {
            LayoutInflater.from(context).inflate(R.layout.video_item_not_done, this);
        }
        // Video concepts keep the icon from the inflated layout.
        if(!concept.is_video)
            ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.note);
        ((TextView) findViewById(R.id.title)).setText(concept.title);
        listItem = findViewById(R.id.list_item);
        listItem.setOnClickListener(this);
        button = findViewById(R.id.test_btn);
        button.setOnClickListener(this);
        // The whole view, the inner item and the button all lead to the same action.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both screens get concept_id, courseSlug and concept_title; only the notes screen also
        // gets the concept text as concept_text.
        if(concept.can_access) {
            Intent intent;
            if(concept.is_video)
                intent = new Intent(_context, VideoConceptActivity.class);
            else {
                intent = new Intent(_context, NotesConceptActivity.class);
                intent.putExtra("concept_text", concept.concept);
            }
            intent.putExtra("concept_id", concept.id);
            intent.putExtra("courseSlug", courseSlug);
            intent.putExtra("concept_title", concept.title);
            _context.startActivity(intent);
        } else {
            // Without access, the popup is shown only when the context implements the premium
            // listener; otherwise the tap does nothing.
            if(_context instanceof GoPremiumDialogFragment.PremiumDialogCloseListener)
                ((GoPremiumDialogFragment.PremiumDialogCloseListener)_context).showPremiumPopup();
        }
    }
}
