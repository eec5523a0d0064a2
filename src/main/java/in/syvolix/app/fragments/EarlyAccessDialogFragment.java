/*
 * Shows one shared, non-cancelable dialog whose body is an HTML message, and reports its dismissal
 * back to the host activity. showDialog reuses a single static instance, keeps the message in a
 * static field and the close flag on the instance. When the framework builds the dialog,
 * onCreateDialog reads that message. When the dialog is dismissed, onDismiss passes the flag to
 * the activity if the activity implements the listener interface.
 */
package in.syvolix.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.syvolix.app.R;

public class EarlyAccessDialogFragment extends DialogFragment {
    /**
     * One instance serves all callers, so the isAdded check below can tell whether the dialog is
     * already on screen.
     */
    static EarlyAccessDialogFragment _instance;
    static String error_message;
    boolean close_activity;

    public static void showDialog(FragmentManager fragmentManager, String error, boolean show_close) {
        if(_instance == null) {
            _instance = new EarlyAccessDialogFragment();
        }

        // A second call while the dialog is attached returns early and leaves the current message
        // and flag unchanged.
        if(_instance.isAdded()) return;

        error_message = error;
        _instance.show(fragmentManager, "EarlyAccess");
        // show() commits its transaction asynchronously, so this flag is in place before the user
        // can dismiss the dialog and onDismiss reads it.
        _instance.close_activity = show_close;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.go_premium, null);

        builder.setView(view);
        TextView premium_msg = (TextView) view.findViewById(R.id.premium_meesage);
        // API 24 and later take an explicit mode flag for fromHtml; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            premium_msg.setText(Html.fromHtml(error_message, Html.FROM_HTML_MODE_COMPACT));
        }else{
            premium_msg.setText(Html.fromHtml(error_message));
        }
        builder
            .setCancelable(false)
            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EarlyAccessDialogFragment.this.dismiss();
                }
            });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EarlyAccessDialogFragment.this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        if (activity instanceof EarlyAccessDialogCloseListener) {
            EarlyAccessDialogCloseListener act = (EarlyAccessDialogCloseListener) activity;
            act.handleEarlyAccessDialogClose(dialog, close_activity);
        }
    }



    public interface EarlyAccessDialogCloseListener {
        void handleEarlyAccessDialogClose(DialogInterface dialog, boolean show_close);
        void showEarlyAccessPopup();
    }
}
