/*
 * A LinearLayout drawer that lists the sections of a mock test in a RecyclerView backed by a
 * DrawerSectionAdapter and has a submit and a save button. Taps on those buttons go to the hosting
 * Context, which must implement MockNewDrawerInteractionListener. The constructor copies the
 * incoming section list into sectionals, checks the host, then inflates the layout and wires the
 * list and buttons. refreshDrawer asks the adapter to rebind after the data changes.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.DrawerSectionAdapter;
import in.syvolix.app.models.Sectional;

import java.util.ArrayList;
import java.util.List;

public class MockNewDrawer extends LinearLayout {

    private Button submitButton;

    /**
     * Specify the various interactions that
     * the activity has to support to use this widget
     */
    public interface MockNewDrawerInteractionListener {
        void onDrawerMockButton(int position);

        void onDrawerSubmit();

        void onDrawerSave();
    }

    private Button saveButton;
    DrawerSectionAdapter mAdapter;
    private MockNewDrawerInteractionListener mockDrawerInteractionListener;
    /**
     * A separate ArrayList copy of the list passed in; adding to or removing from one list is not
     * seen in the other.
     */
    protected List<Sectional> sectionals;

    /**
     * The list is copied before the listener check, so a null list fails in addAll with a
     * NullPointerException before the host is checked.
     */
    private MockNewDrawer(Context context, AttributeSet attrs, int defStyle, List<Sectional> list) {
        super(context, attrs, defStyle);
        sectionals = new ArrayList<>();
        sectionals.addAll(list);
        if (!(context instanceof MockNewDrawerInteractionListener)) {
            throw new RuntimeException(context.toString() +
                    " must implement MockNewDrawerInteractionListener");
        } else {
            mockDrawerInteractionListener = (MockNewDrawerInteractionListener) context;
        }

        LayoutInflater.from(context).inflate(R.layout.mock_new_drawer, this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        submitButton = (Button) findViewById(R.id.submit_button);
        saveButton = (Button) findViewById(R.id.exit_btn);
        // Built from the caller's list, not from the sectionals copy.
        mAdapter = new DrawerSectionAdapter(context, list);
        recyclerView.setAdapter(mAdapter);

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
     * Public entry point; the private constructors fill in null attributes and a zero style.
     */
    public MockNewDrawer(Context context, List<Sectional> list) {
        this(context, null, list);
    }

    private MockNewDrawer(Context context, AttributeSet attrs, List<Sectional> list) {
        this(context, attrs, 0, list);
    }

    /**
     * notifyDataSetChanged rebinds all rows; mAdapter is package-visible, so other classes in this
     * package can also reach it.
     */
    public void refreshDrawer() {
        mAdapter.notifyDataSetChanged();
    }

}
