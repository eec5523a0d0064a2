/*
 * Shows one information section of an exam as a card page. The exam arrives as a Parcelable
 * argument together with an index, and onCreate picks the section from exam.sections by that
 * index. onCreateView fills the exam header, the section title and an HTML body rendered in a
 * WebView, plus a list of payment links when the section has any. The exam header card appears
 * only on the page at index 0.
 */
package in.syvolix.app.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.syvolix.app.R;
import in.syvolix.app.adapters.PaymentUrlsAdapter;
import in.syvolix.app.responses.ExamsResponseVO;

public class ExamSectionFragment extends BaseFragment {


    CardView examCard;
    TextView examTitle;
    TextView examDetails;
    ImageView examImage;
    TextView sectionTitle;
    WebView sectionDetails;
    protected RecyclerView m_recycler_view;
    protected ExamsResponseVO.InfoSection section;
    protected ExamsResponseVO.ExamInfo exam;
    /**
     * Index into exam.sections. It must be in range, or the lookup in onCreate throws.
     */
    protected int position;
    PaymentUrlsAdapter payurlsAdapter;

    private OnFragmentInteractionListener mListener;

    public ExamSectionFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param exam
     * @param section
     * @return A new instance of fragment ExamSectionFragment.
     */
    public static ExamSectionFragment newInstance(ExamsResponseVO.ExamInfo exam, ExamsResponseVO.InfoSection section, int pos) {
        // Only the exam and the index are stored in the arguments; onCreate derives the section
        // from them.
        ExamSectionFragment fragment = new ExamSectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXAM", exam);
        args.putInt("POSITION", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exam = getArguments().getParcelable("EXAM");
            position = getArguments().getInt("POSITION");
            section = exam.sections.get(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.infosection_card, container, false);
        examCard = (CardView) rootView.findViewById(R.id.card_view);
        examTitle = (TextView) rootView.findViewById(R.id.exam_title);
        examDetails = (TextView) rootView.findViewById(R.id.exam_details);
        examImage = (ImageView) rootView.findViewById(R.id.image);
        sectionTitle = (TextView) rootView.findViewById(R.id.section_title);
        sectionDetails = (WebView) rootView.findViewById(R.id.section_details);
        m_recycler_view = (RecyclerView) rootView.findViewById(R.id.payment_urls);
        // The remainder of the id picks one of five images: id 12 gives 2 and exam2, and id 10
        // gives 0 and exam5. A negative id gives a negative remainder, which falls to the default.
        int val = exam.id % 5;
        switch (val) {
            case 0:
                examImage.setImageResource(R.drawable.exam5);
                break;
            case 1:
                examImage.setImageResource(R.drawable.exam1);
                break;
            case 2:
                examImage.setImageResource(R.drawable.exam2);
                break;
            case 3:
                examImage.setImageResource(R.drawable.exam3);
                break;
            case 4:
                examImage.setImageResource(R.drawable.exam4);
                break;
            default:
                examImage.setImageResource(R.drawable.exam4);

        }

        // Only the first section shows the exam card, so the pages that follow don't repeat the
        // header.
        if (position > 0) {
            examCard.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            examTitle.setText(Html.fromHtml(exam.title, Html.FROM_HTML_MODE_COMPACT));
            examDetails.setText(Html.fromHtml(exam.details, Html.FROM_HTML_MODE_COMPACT));
            sectionTitle.setText(Html.fromHtml(this.section.title, Html.FROM_HTML_MODE_COMPACT));
        } else {
            examTitle.setText(Html.fromHtml(exam.title));
            examDetails.setText(Html.fromHtml(exam.details));
            sectionTitle.setText(Html.fromHtml(this.section.title));
        }

        // Without payment_urls, the RecyclerView gets no adapter here and shows nothing.
        if (section.payment_urls != null) {
            payurlsAdapter = new PaymentUrlsAdapter(section.payment_urls);
            m_recycler_view.setAdapter(payurlsAdapter);
        }
        // The base URL lets relative links and images in the section HTML resolve against that
        // host. The text is read as UTF-8, and no history URL is kept.
        sectionDetails.loadDataWithBaseURL("https://syvolix.in", section.details, "text/html", "utf-8", null);
        return rootView;
    }


    public void onButtonPressed(Uri uri) {
        // Does nothing while mListener is null; onDetach clears it so that no callback reaches a
        // detached host.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a real restore with a live view marks the content as shown again; onActivityCreated
        // does the same on every creation.
        if (savedInstanceState != null && getView() != null) {
            setContentShown(true);
        }
    }

    /**
     * Callback for hosts that want the URI events from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentShown(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
