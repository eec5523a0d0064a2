/*
 * A LinearLayout drawer for a mock test that shows a grid of question buttons and a submit and a
 * save button. The grid is backed by a ButtonAdapter over the given UserAnswer list. The hosting
 * Context must implement MockDrawerInteractionListener; the constructor casts it and forwards
 * submit and save taps to it. After the caller changes the answers, refreshDrawer makes the grid
 * redraw from the same adapter.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import in.syvolix.app.R;
import in.syvolix.app.adapters.ButtonAdapter;
import in.syvolix.app.models.UserAnswer;

import java.util.List;

public class MockDrawer extends LinearLayout {

    private Button submitButton;

    /**
     * Specify the various interactions that
     * the activity has to support to use this widget
     */
    public interface MockDrawerInteractionListener{
        void onDrawerMockButton(int position);
        void onDrawerSubmit();
        void onDrawerSave();
    }

    private Button saveButton;
    private ButtonAdapter mAdapter;
    private MockDrawerInteractionListener mockDrawerInteractionListener;

    public MockDrawer(Context context, List<UserAnswer> uaList) {
        this(context, null, uaList);
    }

    private MockDrawer(Context context, AttributeSet attrs, List<UserAnswer> uaList){
        this(context, attrs, 0, uaList);
    }

    /**
     * The listener check runs before inflation, so a host that does not implement the interface
     * throws RuntimeException before any view is built.
     */
    private MockDrawer(Context context, AttributeSet attrs, int defStyle, List<UserAnswer> uaList) {
        super(context, attrs, defStyle);
        if (!(context instanceof MockDrawerInteractionListener)){
            throw new RuntimeException(context.toString() +
                    " must implement MockDrawerInteractionListener");
        }else{
            mockDrawerInteractionListener = (MockDrawerInteractionListener) context;
        }

        LayoutInflater.from(context).inflate(R.layout.mock_drawer, this);

        GridView gridView = (GridView) findViewById(R.id.btns_gridview);

        submitButton = (Button) findViewById(R.id.submit_button);
        saveButton = (Button)findViewById(R.id.exit_btn);
        // The adapter receives the caller's uaList directly, with no copy made here; refreshDrawer
        // later asks it to re-read that data.
        mAdapter = new ButtonAdapter(context, uaList);
        gridView.setAdapter(mAdapter);

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mockDrawerInteractionListener.onDrawerSubmit();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mockDrawerInteractionListener.onDrawerSave();
            }
        });
    }

    /**
     * Call after answers change; notifyDataSetChanged makes the GridView rebind its visible
     * buttons.
     */
    public void refreshDrawer(){
        mAdapter.notifyDataSetChanged();
    }

}
