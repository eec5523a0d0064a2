/*
 * Shows the discussion home as two tabs, Latest and Following, each an AddaFragment built from a
 * slug held in string resources. A floating button opens AddAddaQuestion. The tabs, layout, scroll
 * behaviour and menu behaviour are supplied through overrides of MenuTabbedActivity, and the
 * button is looked up only after super.onCreate has run.
 */
package in.syvolix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.syvolix.app.R;
import in.syvolix.app.fragments.AddaFragment;

import java.util.LinkedHashMap;

public class AddaActivity extends MenuTabbedActivity{

    private FloatingActionButton fabButton;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected int getSelection() {
        return 6;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_adda_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fabButton = (FloatingActionButton) findViewById(R.id.fab);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the clicked view's context, and no extras are added, so
                // the new form always starts empty.
                Intent intent = new Intent(v.getContext(), AddAddaQuestion.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    @Override
    protected LinkedHashMap<String, Fragment> getTabs() {
        // A LinkedHashMap keeps insertion order, so iterating it yields Latest before Following.
        LinkedHashMap<String, Fragment> hashmap = new LinkedHashMap<>();
        hashmap.put("Latest", AddaFragment.newInstance(getResources().getString(R.string.adda_latest_slug)));
        hashmap.put("Following", AddaFragment.newInstance(getResources().getString(R.string.adda_following_slug)));
        return hashmap;
    }

    @Override
    protected boolean closeOnMenuClick() {
        return false;
    }
}
