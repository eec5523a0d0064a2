/*
 * newInstance packs the batch data into the arguments bundle and onCreate copies it back into
 * fields, so the values come back when the system recreates the fragment. onCreateView relies on
 * that order and builds three parts from the fields. The first is the price card, which the host
 * BatchActivity fills through setPriceCard. The second is the download bar, shown when a URL is
 * present. The third is the schedule list through BatchScheduleAdapter, which receives the access
 * and date flags as well.
 */
package in.syvolix.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.activities.BatchActivity;
import in.syvolix.app.adapters.BatchScheduleAdapter;
import in.syvolix.app.responses.BatchesResponseVO;

import java.util.ArrayList;

/**
 * BatchActivity's "Schedule" tab: the batch's playlists by day, the batch's download, and for a
 * user without access the batch's price card that leads to the cart.
 */
public class BatchScheduleFragment extends Fragment {

    /**
     * Null when there are no arguments; it is still passed to the adapter as is.
     */
    private ArrayList<BatchesResponseVO.Playlists> playlists;
    private int course_id;
    /**
     * has_access decides the price card here and is also passed to the adapter; show_date is used
     * only by the adapter.
     */
    private boolean has_access, show_date;
    private String course_slug, download_url, download_title;

    public BatchScheduleFragment() {
        // Required empty public constructor
    }

    /**
     * The order of these parameters is the order that BatchScheduleAdapter and the bundle keys
     * below rely on; the keys must match those read in onCreate.
     */
    public static BatchScheduleFragment newInstance(ArrayList<BatchesResponseVO.Playlists> playlists, int course_id, boolean has_access, boolean show_date, String course_slug, int download_id, String download_url, String download_title) {
        BatchScheduleFragment fragment = new BatchScheduleFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("playlists", playlists);
        args.putInt("course_id", course_id);
        args.putBoolean("has_access", has_access);
        args.putBoolean("show_date", show_date);
        args.putString("course_slug", course_slug);
        args.putString("download_url", download_url);
        args.putString("download_title", download_title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default of null, 0 or false. Since has_access
        // would then be false, onCreateView checks getArguments() too, or an empty fragment would
        // show the price card.
        if (getArguments() != null) {
            playlists = getArguments().getParcelableArrayList("playlists");
            course_id = getArguments().getInt("course_id");
            has_access = getArguments().getBoolean("has_access");
            show_date = getArguments().getBoolean("show_date");
            course_slug = getArguments().getString("course_slug");
            download_url = getArguments().getString("download_url");
            download_title = getArguments().getString("download_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_batch_schedule, container, false);

        // The fragment made by BatchActivity before its batch is loaded has no arguments and shows
        // nothing; a user without access gets the batch's price card.
        if (getArguments() != null && !has_access && getActivity() instanceof BatchActivity) {
            // The fragment only hands over the views; BatchActivity fills the title, price and
            // description and wires both buttons.
            rootView.findViewById(R.id.price_card).setVisibility(View.VISIBLE);
            ((BatchActivity) getActivity()).setPriceCard((TextView) rootView.findViewById(R.id.card_title),
                    (TextView) rootView.findViewById(R.id.card_price), (TextView) rootView.findViewById(R.id.card_description),
                    (Button) rootView.findViewById(R.id.proceed_button), (Button) rootView.findViewById(R.id.details_button));
        }

        // Null and empty URLs both leave the bar hidden; for example "" fails the isEmpty check.
        if (download_url != null && !download_url.isEmpty()) {
            rootView.findViewById(R.id.download_bar).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.download_title)).setText(download_title);
            rootView.findViewById(R.id.download_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ACTION_VIEW intent for the URL, opened by whatever app handles it, such
                    // as a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(download_url)));
                }
            });
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.schedule_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getActivity() is the adapter's context; the list is built even when playlists is null.
        recyclerView.setAdapter(new BatchScheduleAdapter(playlists, has_access, show_date, course_id, course_slug, getActivity()));
        return rootView;
    }
}
