/*
 * Base fragment that inflates a layout with three panes (progress, content and no-internet) and
 * switches between them, tracking the visible pane in currentContainer. The retry button calls
 * onRefresh, which subclasses override to reload their data, and the settings button opens system
 * settings. checkForUpgrades defers to the host when it is a BaseLoggedInActivity.
 */
package in.syvolix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import in.syvolix.app.R;
import in.syvolix.app.activities.BaseLoggedInActivity;

import retrofit2.Response;

public class VideoFragmentBase extends Fragment {
	protected View progressContainer;
	protected View contentContainer;
	protected View noInternetContainer;
	protected View currentContainer;
	private Button retry;
	private Button setting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.video_fragmet_layout_new,container,false);

		progressContainer = view.findViewById(R.id.progress_container);
		contentContainer = view.findViewById(R.id.content_container);
		noInternetContainer=view.findViewById(R.id.noInternet_container);
		setting = (Button)view.findViewById(R.id.setting);
		// currentContainer starts as the no-internet pane whatever the layout shows, so the first
		// setContentContainer or setProgressContainer call always runs its switch.
		currentContainer = noInternetContainer;

		retry = (Button) view.findViewById(R.id.tryagain);


		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRefresh();
			}
		});

		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
				// Opens the top-level system settings screen, started in a new task.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			}
		});



		return view;
	}

	// Refreshing data in the current fragment.
	public void onRefresh() {

	}

	public boolean checkForUpgrades(int statusCode , Response response) {
		FragmentActivity activity = getActivity();

		if(activity instanceof BaseLoggedInActivity) {
			return ((BaseLoggedInActivity) activity).checkForUpgrades(statusCode, response);
		}

		// Returns true when the host is not a BaseLoggedInActivity, including when the fragment is
		// detached and getActivity() returns null.
		return true;
	}
	public void setNoInternetContainer() {
		// Unlike the other two setters, this one always runs and has no animation.
		progressContainer.setVisibility(View.GONE);
		contentContainer.setVisibility(View.GONE);
		noInternetContainer.setVisibility(View.VISIBLE);
		currentContainer = noInternetContainer;
	}


	public void setContentContainer() {
		// Skips the switch when content is already showing, so repeated calls do not replay the
		// fades.
		if(currentContainer != contentContainer) {
			noInternetContainer.setVisibility(View.GONE);
			progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			progressContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
			currentContainer = contentContainer;
		}
	}

	public void setProgressContainer() {
		// Same guard as setContentContainer, with the fades reversed so progress fades in.
		if(currentContainer != progressContainer) {
			noInternetContainer.setVisibility(View.GONE);
			progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			progressContainer.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.GONE);
			currentContainer = progressContainer;
		}
	}

}
