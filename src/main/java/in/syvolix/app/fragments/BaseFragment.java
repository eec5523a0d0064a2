package in.syvolix.app.fragments;

import androidx.fragment.app.FragmentActivity;

import com.devspark.progressfragment.ProgressFragment;

import in.syvolix.app.activities.BaseLoggedInActivity;

import retrofit2.Response;

/**
 * Base for ProgressFragment screens that route responses through the hosting activity's upgrade
 * check.
 */
public class BaseFragment extends ProgressFragment {
    public BaseFragment() {
        super();
        // Do nothing
    }

    /**
     * Delegates to a BaseLoggedInActivity host; with any other host, or none, it returns true so
     * the caller goes on with the response.
     */
    public boolean checkForUpgrades(int status, Response response) {
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseLoggedInActivity){
            return ((BaseLoggedInActivity) activity).checkForUpgrades(status, response);
        }
        return true;
    }

    /**
     * Control if content should be displayed to the user.
     *
     * @param appeared If true the content will be faded in, otherwise it will
     *                 immediately be visible.
     */
    @Override
    public void setContentShown(boolean appeared) {
        //Only switch containers while the fragment has a view
        if(getView() != null){
            super.setContentShown(appeared);
        }

    }
}
