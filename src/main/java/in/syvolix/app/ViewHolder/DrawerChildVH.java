/*
 * Child row of an expandable list that shows a section's user answers as a grid of buttons. The
 * constructor finds the grid once, and each bind attaches a fresh ButtonAdapter whose solutions
 * mode comes from the force flag.
 */
package in.syvolix.app.ViewHolder;

import android.content.Context;
import android.view.View;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import in.syvolix.app.R;
import in.syvolix.app.adapters.ButtonAdapter;
import in.syvolix.app.models.SectionQuestions;
import in.syvolix.app.views.SyvolixGridView;

public class DrawerChildVH extends ChildViewHolder {

    private SyvolixGridView gridview;
    private ButtonAdapter mAdapter;
    private Context mcontext;

    public DrawerChildVH(View itemView) {
        super(itemView);

        gridview = (SyvolixGridView) itemView.findViewById(R.id.btns_gridview);
    }

    public void bind(SectionQuestions sectionQuestions, Context context,boolean force) {
        mcontext = context;

        // A new adapter on every bind, so a recycled holder never keeps the previous section's
        // answers.
        mAdapter = new ButtonAdapter(mcontext, sectionQuestions.userAnswers);
        mAdapter.setIsSolutions(force);
        gridview.setAdapter(mAdapter);
    }
}
