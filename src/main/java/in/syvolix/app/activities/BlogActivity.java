/*
 * Shows blog categories as tabs. On creation it fetches the category list through Retrofit, and
 * only when that list arrives does it build the tabs, one BlogFragment per category. It then opens
 * the tab whose name matches the optional name_slug extra. Five named categories come first in the
 * tab order, followed by the rest in server order. A progress dialog covers the fetch and is
 * dismissed on success, on an empty body and on failure.
 */
package in.syvolix.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import in.syvolix.app.R;
import in.syvolix.app.fragments.BlogFragment;
import in.syvolix.app.responses.CategoriesResponseVO;
import in.syvolix.app.services.SyvolixService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BlogActivity extends MenuTabbedActivity {
    /**
     * Category name from the name_slug extra; empty means the first tab is opened.
     */
    private String name = "";
    private ProgressDialog progressDialog;
    /**
     * Null until the fetch succeeds; getTabs reads it, so the tabs cannot be built before the
     * category callback fills it.
     */
    private List<CategoriesResponseVO.Category> mCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the parent's onCreate
        // runs.
        mCourseSlug = getResources().getString(R.string.cat_course_slug);
        super.onCreate(savedInstanceState);
        viewPager.setOffscreenPageLimit(2);
        Bundle extras = getIntent().getExtras();
        // Without extras, name stays empty and getIndex picks tab 0.
        if(extras!=null){
            name = extras.getString("name_slug","");
        }
        loadCatagories();
    }

    /**
     * Compares name with the tab keys, which are category names, in the map's insertion order. For
     * example, with keys Featured, CAT, Banking and name "CAT" it returns 1; an empty or unmatched
     * name returns 0. Each call rebuilds the whole tab map through getTabs, creating new
     * fragments.
     */
    protected int getIndex(){
        if(name.equals("")){
            return 0;
        }
       List<String> tabNames = new ArrayList<>(getTabs().keySet());
       for(int i=0;i<tabNames.size();i++){
           if(tabNames.get(i).equals(name)){
               return i;
           }
       }
       return 0;
    }

    @Override
    protected int getSelection() {
        return 20;
    }


    protected void loadCatagories() {
        progressDialog = new ProgressDialog(BlogActivity.this,R.style.TransparentProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading the categories ...");
        progressDialog.show();
        // The callbacks of the enqueued call run on the main thread, so they can touch views and
        // the dialog directly.
        Call<List<CategoriesResponseVO.Category>> call = SyvolixService.get_wpAPI().getCategories();
        call.enqueue(new Callback<List<CategoriesResponseVO.Category>>() {
            @Override
            public void onResponse(Call<List<CategoriesResponseVO.Category>> call, Response<List<CategoriesResponseVO.Category>> response) {
                // A null body, for example on an unsuccessful HTTP status, leaves the tabs unbuilt
                // and shows an error toast.
                if (response.body()!=null) {
                    List<CategoriesResponseVO.Category> categories = response.body();
                    mCategories =categories;
                    // Order matters here: the pager must be populated before its current item can
                    // be set.
                    setupViewPager();
                    int index = getIndex();
                    viewPager.setCurrentItem(index);
                } else Toast.makeText(BlogActivity.this, R.string.something_wrong, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<CategoriesResponseVO.Category>> call, Throwable t) {
                // On network failure no tabs are built; the dialog is closed and the offline bar
                // is shown.
                progressDialog.dismiss();
                nointernetBar();
            }
        });
    }

    /**
     * Returns true because the tabs depend on mCategories, which only the category callback fills;
     * that callback calls setupViewPager itself.
     */
    @Override
    protected boolean delayViewPager() {
        return true;
    }

    @Override
    protected void setupViewPager(){
        super.setupViewPager();
        // Tapping a tab moves the pager to the same position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Puts Featured, CAT, Banking, SSC and Railways into slots 0 to 4. It fills those slots with
     * the first five categories as placeholders, then overwrites a slot wherever that name is
     * found and removes the category from list1, which is appended after them. Removal by indexOf
     * finds the entry because list1 holds the same objects as mCategories. Example: [SSC, Banking,
     * CAT, Railways, Featured, GK, Last] gives [Featured, CAT, Banking, SSC, Railways, GK].
     */
    @Override
    protected LinkedHashMap<String,Fragment> getTabs(){
        LinkedHashMap<String,Fragment> tabs = new LinkedHashMap<>();
        List<CategoriesResponseVO.Category> temp = new ArrayList<>();
        List<CategoriesResponseVO.Category> list1 = new ArrayList<>();
        for(int j=0; j<mCategories.size()-1;j++){
            list1.add(mCategories.get(j));
            if(j<5){
                temp.add(mCategories.get(j));
            }
        }
        for(int j=0; j<mCategories.size()-1;j++) {
            if (mCategories.get(j).name.equals("Featured")) {
                temp.set(0, mCategories.get(j));
                list1.remove(list1.indexOf(mCategories.get(j)));
            }
            if (mCategories.get(j).name.equals("CAT")) {
                temp.set(1, mCategories.get(j));
                list1.remove(list1.indexOf(mCategories.get(j)));
            }
            if (mCategories.get(j).name.equals("Banking")) {
                temp.set(2, mCategories.get(j));
                list1.remove(list1.indexOf(mCategories.get(j)));

            }
            if (mCategories.get(j).name.equals("SSC")) {
                temp.set(3, mCategories.get(j));
                list1.remove(list1.indexOf(mCategories.get(j)));
            }
            if (mCategories.get(j).name.equals("Railways")) {
                temp.set(4, mCategories.get(j));
                list1.remove(list1.indexOf(mCategories.get(j)));
            }
        }
        temp.addAll(list1);

        // Keys are category names; a repeated name keeps its first position but takes the later
        // fragment.
        for(int i=0;i<temp.size();i++){
            CategoriesResponseVO.Category category = temp.get(i);
            tabs.put(category.name,BlogFragment.newInstance(category.id));
        }
        return tabs;
    }

    @Override
    public void closeAllProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
