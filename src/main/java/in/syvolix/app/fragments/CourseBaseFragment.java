/*
 * Base fragment that inflates a shared layout holding three panels (progress, content and
 * no-internet) and lets subclasses show one at a time. Subclasses call setProgressContainer,
 * setContentContainer and setNoInternetContainer, and currentContainer records the shown panel so
 * the first two can skip a repeat call without replaying their fades. The retry button routes to
 * onRefresh, which subclasses override. The settings button opens the system settings screen.
 * checkForUpgrades hands response status checks to the hosting activity.
 */
package in.syvolix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import in.syvolix.app.R;
import in.syvolix.app.activities.BaseLoggedInActivity;

import retrofit2.Response;

public class CourseBaseFragment extends Fragment{
    protected View progressContainer;
    protected View contentContainer;
    protected View noInternetContainer;
    /**
     * Holds the panel last chosen by a set method, compared by reference to skip redundant
     * transitions.
     */
    protected View currentContainer;
    protected Button retry;
    protected Button setting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        progressContainer = root.findViewById(R.id.progress_container);
        contentContainer = root.findViewById(R.id.content_container);
        noInternetContainer = root.findViewById(R.id.noInternet_container);
        setting = (Button) root.findViewById(R.id.setting);

        // Starting at the no-internet panel means the first call to setProgressContainer or
        // setContentContainer never hits its early return.
        currentContainer = noInternetContainer;

        retry = (Button) root.findViewById(R.id.tryagain);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open the android setting page
                Intent intent = new Intent("android.settings.SETTINGS");
                // The settings screen is launched as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        return root;
    }

    /**
     * Returns the hosting activity's verdict when it is a BaseLoggedInActivity. If the fragment is
     * detached (getActivity returns null) or hosted elsewhere, the instanceof test fails and true
     * is returned, so callers go on handling the response.
     */
    public boolean checkForUpgrades(int status, Response response) {
        FragmentActivity act = getActivity();
        if (act instanceof BaseLoggedInActivity) {
            return ((BaseLoggedInActivity) act).checkForUpgrades(status, response);
        }
        return true;
    }

    /**
     * The retry button calls this, so a subclass's override serves both retry and its own refresh
     * trigger.
     */
    public void onRefresh() {
        // Override this method to listen to pull-to-refresh event
    }

    /**
     * Unlike the other two setters this has no early return and no animation; it always hides both
     * other panels at once.
     */
    public void setNoInternetContainer(){
        progressContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        noInternetContainer.setVisibility(View.VISIBLE);
        currentContainer = noInternetContainer;
    }

    /**
     * Fades progress out and content in, then sets the final visibilities. Calling it while
     * content is already current does nothing.
     */
    public void setContentContainer(){
        if(currentContainer == contentContainer){
            return;
        }
        noInternetContainer.setVisibility(View.GONE);
        progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        progressContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        currentContainer = contentContainer;
    }

    /**
     * Mirror of setContentContainer: fades content out and progress in, and returns early if
     * progress is already current.
     */
    public void setProgressContainer(){
        if(currentContainer == progressContainer){
            return;
        }
        noInternetContainer.setVisibility(View.GONE);
        progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        progressContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        currentContainer = progressContainer;
    }

}
