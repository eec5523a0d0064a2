/*
 * Shows a non-cancelable prompt that asks the user to update the app. The positive button opens
 * the app's store page, and the negative button dismisses the prompt. showDialog keeps one static
 * instance and returns early while that instance is added, so repeated calls do not stack dialogs.
 * On dismissal, the host activity is notified if it implements UpdateDialogCloseListener.
 */
package in.syvolix.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import in.syvolix.app.R;

public class UpdateAppDialogFragment extends DialogFragment {
	
	/**
	 * This is shared across all calls, and showDialog checks only this reference.
	 */
	static UpdateAppDialogFragment _instance;
	
	public interface UpdateDialogCloseListener
    {
        public abstract void handleUpdateDialogClose(DialogInterface dialog);
    }
	
	/**
	 * A null instance is created only so the isAdded check can run. When that instance is not
	 * added, it is replaced by a new one that is shown under the tag "update".
	 */
	public static void showDialog(FragmentManager fm) {
		if (_instance == null) {
			_instance = new UpdateAppDialogFragment();
			Log.w("Dialog is", "Null");
		}
		if (_instance.isAdded())
			return;
		_instance = new UpdateAppDialogFragment();
		_instance.show(fm, "update");;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 
        		R.style.MyDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.update_app,  null);
        builder.setView(dialog_view).setCancelable(false)
               .setPositiveButton(R.string.update_app_yes, new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
        			   String pkgname = getActivity().getPackageName();
        			   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pkgname)));
        			   }
        		   })
        		   .setNegativeButton(R.string.go_premium_no, new DialogInterface.OnClickListener() {
        			   public void onClick(DialogInterface dialog, int id) {
        				   // User cancelled the dialog
        				   dismiss();
        			   }
        		   });
        return builder.create();
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The base dismissal runs before the activity callback.
        super.onDismiss(dialog);
        Activity usr_act = getActivity();
        // An activity that does not implement the listener gets no notification.
        if (usr_act instanceof UpdateDialogCloseListener)
            ((UpdateDialogCloseListener)usr_act).handleUpdateDialogClose(dialog);
    }
	
}
