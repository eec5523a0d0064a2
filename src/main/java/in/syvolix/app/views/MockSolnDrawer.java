/*
 * A solution-mode drawer that inflates a grid of question buttons from a ButtonAdapter switched
 * into solutions mode, with no submit or save buttons. The host Context must implement
 * MockDrawer.MockDrawerInteractionListener or the constructor throws. The reference is stored, but
 * no click in this class calls it.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.ButtonAdapter;
import in.syvolix.app.models.UserAnswer;

import java.util.List;

public class MockSolnDrawer extends LinearLayout {

    private ButtonAdapter mAdapter;
    private MockDrawer.MockDrawerInteractionListener mockDrawerInteractionListener;

    public MockSolnDrawer(Context context, List<UserAnswer> uaList) {
        this(context, null, uaList);
    }

    private MockSolnDrawer(Context context, AttributeSet attrs, List<UserAnswer> uaList){
        this(context, attrs, 0, uaList);
    }

    private MockSolnDrawer(Context context, AttributeSet attrs, int defStyle, List<UserAnswer> uaList) {
        super(context, attrs, defStyle);
        if (!(context instanceof MockDrawer.MockDrawerInteractionListener)){
            throw new RuntimeException(context.toString() +
                    " must implement MockDrawerInteractionListener");
        }else{
            mockDrawerInteractionListener = (MockDrawer.MockDrawerInteractionListener) context;
        }

        LayoutInflater.from(context).inflate(R.layout.mock_drawer_solution, this);
        GridView gridView = (GridView) findViewById(R.id.btns_gridview);
        mAdapter = new ButtonAdapter(context,uaList);
        // Set before the adapter is attached, so the first bind already uses solutions mode.
        mAdapter.setIsSolutions(true);
        gridView.setAdapter(mAdapter);
    }

    /**
     * Rebinds every grid cell from the adapter's current data.
     */
    public void refreshDrawer(){
        mAdapter.notifyDataSetChanged();
    }
}
