/*
 * Shows a single shared dialog that offers a premium upgrade for a course. showDialog reuses one
 * static instance and stores the course and message in static fields, which onCreateDialog reads
 * when it builds the view. The positive button opens PricingActivity with the course slug and
 * finishes the host activity. The negative button dismisses the dialog and finishes the host only
 * when it is a PlayListActivity. Any dismissal notifies a host that implements
 * PremiumDialogCloseListener.
 */
package in.syvolix.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.syvolix.app.R;
import in.syvolix.app.activities.PlayListActivity;
import in.syvolix.app.activities.PricingActivity;

public class GoPremiumDialogFragment extends DialogFragment {

    /**
     * These statics are shared by every call, so each showDialog call overwrites the values that
     * the next onCreateDialog will read.
     */
    static String course;
    static String message;
    static GoPremiumDialogFragment _instance;

    public static void showDialog(FragmentManager manager, String course,String message) {

        if (_instance == null)
            _instance = new GoPremiumDialogFragment();

        // When the dialog is already added, the call returns before course and message are
        // written, so the dialog on screen keeps its earlier values.
        if (_instance.isAdded())
            return;

        GoPremiumDialogFragment.course = course;
        GoPremiumDialogFragment.message=message;
        _instance.show(manager, "premium");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        FirebaseRemoteConfig firebaseRemoteConfig=FirebaseRemoteConfig.getInstance();
        boolean payment_in_app=firebaseRemoteConfig.getBoolean("show_payments_in_app");

        View custom_layout=null;
        LayoutInflater layoutInflater=getActivity().getLayoutInflater();

            custom_layout=layoutInflater.inflate(R.layout.go_premium, null);
        builder.setView(custom_layout);
        TextView premium_message_view = custom_layout.findViewById(R.id.premium_meesage);
        // A custom message replaces the layout's default text only when it is non-null, non-empty
        // and not exactly "Premium Content". For example, passing "Premium Content" keeps the
        // default text.
        if((message!=null)&&(!message.equals("Premium Content"))&&(!(message.equals("")))){
            premium_message_view.setText(message);
        }
        builder .setCancelable(true)
                .setPositiveButton(R.string.go_premium_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The course slug goes to PricingActivity as the extra course_slug. The
                        // host activity is then finished, so going back from pricing does not
                        // return to it.
                        Intent pricing_intent=new Intent(getActivity().getApplicationContext(), PricingActivity.class);
                        pricing_intent.putExtra("course_slug",course);
                        startActivity(pricing_intent);
                        getActivity().finish();
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.go_premium_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dismiss();
                        // Only a PlayListActivity host is closed on cancel; other hosts stay open
                        // under the dismissed dialog.
                        if(getActivity() instanceof PlayListActivity)
                            getActivity().finish();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Dismisses the dialog when it is cancelled
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, for example with a back press or a tap outside, goes through the same
        // dismiss path as the buttons.
        dismiss();
    }

    /**
     * Notifies listener if the dialog is dismissed
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        // Dismissal from any path is reported to the host activity, but only if it implements
        // PremiumDialogCloseListener.
        Activity activity = getActivity();
        if (activity instanceof PremiumDialogCloseListener) {
            final PremiumDialogCloseListener listener = (PremiumDialogCloseListener) activity;
            listener.handlePremiumDialogClose(dialog);
        }
    }

    /**
     * Interfaces to notify listener when dismissed
     */
    public interface PremiumDialogCloseListener {

        void showPremiumPopup();

        void handlePremiumDialogClose(final DialogInterface dialog);
    }
}
