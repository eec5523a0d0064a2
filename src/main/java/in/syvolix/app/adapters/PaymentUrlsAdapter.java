/*
 * Lists packages with a title, a price and two actions: show a details dialog or enroll straight
 * away. Each bind attaches fresh listeners that capture that row's package. The details action
 * inflates a dialog whose nested RecyclerView lists the package features through
 * FeatureRecycleAdapter and offers proceed and cancel buttons. Both enroll and proceed open
 * PricingCartActivity with the package slug under payment_url.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.PricingCartActivity;
import in.syvolix.app.models.Package;

import java.util.ArrayList;

public class PaymentUrlsAdapter extends RecyclerView.Adapter<PaymentUrlsAdapter.DataObjectHolder> {
    /**
     * The reference is final and no setter exists, so the rows shown change only if the caller
     * edits this same list.
     */
    private final ArrayList<Package> payment_urls;

    public class DataObjectHolder extends RecyclerView.ViewHolder
    {
        TextView title;
        TextView price;
        TextView show_hide;
        Button enroll_btn;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.card_title);
            price = (TextView) itemView.findViewById(R.id.card_price);
            show_hide = (TextView) itemView.findViewById(R.id.card_show_hide);
            enroll_btn = (Button) itemView.findViewById(R.id.card_enroll);
        }
    }

    public PaymentUrlsAdapter(ArrayList<Package> payment_urls) {

        this.payment_urls = payment_urls;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_url_card, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        final Package payment_url = payment_urls.get(position);

        holder.title.setText(payment_url.title);
        // Formats the integer price, e.g. 1499 becomes "Rs 1499/- Incl GST".
        holder.price.setText("Rs " + Integer.toString(payment_url.price) + "/- Incl GST");

        // Builds a new dialog on every tap, so nothing is shared between openings.
        holder.show_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inflated without a parent because the dialog supplies its own container once
                // setView is called.
                View view = LayoutInflater.from(v.getContext()).inflate(R.layout.pacakge_details, null);
                final AlertDialog instDialog = new AlertDialog.Builder(v.getContext()).create();
                instDialog.setView(view);

                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(payment_url.title);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(v.getContext());
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
                recyclerView.setLayoutManager(mLayoutManager);

                // The nested list shows this package's features in the dialog's own RecyclerView.
                recyclerView.setAdapter(new FeatureRecycleAdapter(payment_url.features));

                Button proceed_button = (Button) view.findViewById(R.id.proceed_button);
                proceed_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Context c = v.getContext();
                        Intent intent = new Intent(c, PricingCartActivity.class);
                        // Proceed goes to the same cart screen as enroll_btn, with the same slug.
                        intent.putExtra("payment_url", payment_url.slug);
                        c.startActivity(intent);
                    }
                });

                Button cancel = (Button) view.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // instDialog is final so this inner listener can capture it and close the
                        // dialog.
                        instDialog.dismiss();
                    }
                });

                instDialog.show();

            }
        });

        // Skips the dialog and opens the cart directly for this row's package.
        holder.enroll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PricingCartActivity.class);
                intent.putExtra("payment_url", payment_url.slug);
                v.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows rather than throwing.
        return payment_urls != null? payment_urls.size() : 0;
    }
}
