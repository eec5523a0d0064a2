/*
 * A solution-mode counterpart of MockNewDrawer: it lists sections in a RecyclerView through a
 * DrawerSectionAdapter put into solutions mode, and has no submit or save buttons. The host
 * Context must implement MockNewDrawer.MockNewDrawerInteractionListener, otherwise the constructor
 * throws RuntimeException. refreshDrawer makes the adapter rebind after the section data changes.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.DrawerSectionAdapter;
import in.syvolix.app.models.Sectional;

import java.util.ArrayList;
import java.util.List;

public class MocknewSolnDrawer extends LinearLayout {

    private MockNewDrawer.MockNewDrawerInteractionListener mockDrawerInteractionListener;
    DrawerSectionAdapter mAdapter;


    private MocknewSolnDrawer(Context context, AttributeSet attrs, int defStyle, List<Sectional> list) {
        super(context, attrs, defStyle);

        // sectionals is a field declared lower down, so it can be used here; it holds a copy of
        // list, while the adapter gets list itself.
        sectionals = new ArrayList<>();
        sectionals.addAll(list);
        if (!(context instanceof MockNewDrawer.MockNewDrawerInteractionListener)) {
            throw new RuntimeException(context.toString() +
                    " must implement MockNewDrawerInteractionListener");
        } else {
            mockDrawerInteractionListener = (MockNewDrawer.MockNewDrawerInteractionListener) context;
        }



        LayoutInflater.from(context).inflate(R.layout.mock_new_soln_drawer, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        mAdapter = new DrawerSectionAdapter(context, list);
        // Switched on before setAdapter, so the first bind already shows solutions.
        mAdapter.setIsSolutions(true);
        recyclerView.setAdapter(mAdapter);
    }

    public MocknewSolnDrawer(Context context, List<Sectional> list) {
        this(context, null, list);
    }

    private MocknewSolnDrawer(Context context, AttributeSet attrs, List<Sectional> list) {
        this(context, attrs, 0, list);
    }

    protected List<Sectional> sectionals;

    public void refreshDrawer() {
        mAdapter.notifyDataSetChanged();
    }
}
