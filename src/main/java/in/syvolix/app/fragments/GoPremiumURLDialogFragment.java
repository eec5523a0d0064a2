/*
 * Shows a purchase card for one package, with its title, price and HTML description, and a button
 * that opens PricingCartActivity with the payment URL. showDialog keeps one static instance and
 * stores its inputs in static fields, which onCreateDialog reads. It skips the call when the
 * dialog is already added. The description can be collapsed with a toggle button, and UlTagHandler
 * turns list items into bullet lines. Any dismissal notifies a host activity that implements
 * PremiumURLDialogCloseListener.
 */
package in.syvolix.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.syvolix.app.R;
import in.syvolix.app.activities.PricingCartActivity;

import org.xml.sax.XMLReader;

public class GoPremiumURLDialogFragment extends DialogFragment {

    static String url;
    static String title_text;
    static int price;
    static String description_text;

    static GoPremiumURLDialogFragment _instance;

    public static void showDialog(FragmentManager manager,String url,String title_text,int price,String description_text) {

        if (_instance == null)
            _instance = new GoPremiumURLDialogFragment();

        // An already added dialog returns before the statics change, so the card on screen keeps
        // the package it was opened with.
        if (_instance.isAdded())
            return;

        GoPremiumURLDialogFragment.url = url;
        GoPremiumURLDialogFragment.title_text=title_text;
        GoPremiumURLDialogFragment.price=price;
        GoPremiumURLDialogFragment.description_text=description_text;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, without throwing. The cost is that the dialog may not come back if that state is
        // restored later.
        manager.beginTransaction().add(_instance,"premium_url").commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        LayoutInflater layoutInflater=getActivity().getLayoutInflater();

        FirebaseRemoteConfig firebaseRemoteConfig=FirebaseRemoteConfig.getInstance();
        boolean payment_in_app=firebaseRemoteConfig.getBoolean("show_payments_in_app");

        View custom_layout=null;

            custom_layout =layoutInflater.inflate(R.layout.go_premium_url, null);
        builder.setView(custom_layout);

        final TextView card_description=custom_layout.findViewById(R.id.card_description);
        // Lets a long description scroll inside its own TextView.
        card_description.setMovementMethod(new ScrollingMovementMethod());

        final TextView title=custom_layout.findViewById(R.id.card_title);
        TextView card_price=custom_layout.findViewById(R.id.card_price);
        final Button hide_show=custom_layout.findViewById(R.id.card_show_hide);
        // The label starts as "Hide" because the description is visible at first. The label text
        // also serves as the toggle's state.
        hide_show.setText("Hide Package Details");
        // The underline flag is OR'ed in so the button's other paint flags are kept.
        hide_show.setPaintFlags(hide_show.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        hide_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hide_show.getText().equals("Show Package Details")){
                    hide_show.setText("Hide Package Details");
                    card_description.setVisibility(View.VISIBLE);
                }else{
                    hide_show.setText("Show Package Details");
                    card_description.setVisibility(View.GONE);
                }
            }
        });

        title.setText(title_text);
        // For a price of 499 this shows "Rs 499/-".
        card_price.setText("Rs "+Integer.toString(price)+"/-");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // description_text is parsed as HTML with no image getter. Tags that fromHtml does not
            // handle itself are passed to UlTagHandler.
            card_description.setText(Html.fromHtml(description_text,null,new UlTagHandler()));
        } else {
            card_description.setText(Html.fromHtml(description_text,null,new UlTagHandler()));
        }
        builder .setCancelable(true)
                .setPositiveButton(R.string.go_premium_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The static url is passed as the payment_url extra. Unlike the course
                        // dialog, the host activity is left running.
                        Intent pricing_intent=new Intent(getActivity().getApplicationContext(), PricingCartActivity.class);
                        pricing_intent.putExtra("payment_url",url);
                        startActivity(pricing_intent);
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.go_premium_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dismiss();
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
        dismiss();
    }

    /**
     * Notifies listener if the dialog is dismissed
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        // The host is notified only when it implements PremiumURLDialogCloseListener.
        Activity activity = getActivity();
        if (activity instanceof PremiumURLDialogCloseListener) {
            final PremiumURLDialogCloseListener listener = (PremiumURLDialogCloseListener) activity;
            listener.handlePremiumURLDialogClose(dialog);
        }
    }


    /**
     * Interfaces to notify listener when dismissed
     */
    public interface PremiumURLDialogCloseListener{

        void handlePremiumURLDialogClose(final DialogInterface dialog);

        void showPremiumPopupUrl(String test_id, String course, int attempt_taken,String description_text);
    }
    /**
     * On an opening li it appends a bullet, and on a closing li a newline, so
     * "<li>A</li><li>B</li>" becomes "•A\n•B\n". All other tags are ignored here.
     */
    public class UlTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            if (tag.equals("li") && opening) { output.append("\u2022"); }
            if (tag.equals("li") && !opening) { output.append("\n"); }
        }
    }
}
