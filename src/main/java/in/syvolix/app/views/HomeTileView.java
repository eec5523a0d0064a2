/*
 * A LinearLayout that inflates one of three tile layouts into itself, chosen by the integer in
 * mType, and keeps that tile's background image and its header, subheader and detail text views in
 * fields. Callers reach those views through the getters to fill in text and images. The setters
 * only replace the stored references and leave the inflated hierarchy untouched. Only the double
 * variant fills the second set of fields, ending in 2; the other variants leave them null. The
 * view registers itself as its own click listener and can hold an OptionInteractionListener passed
 * in from outside.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvolix.app.R;

/**
 * <p>A Layout that wraps up the different types of tiles for easier access
 * </p>
 *
 */
public class HomeTileView extends LinearLayout implements View.OnClickListener {

    /**
     * 1 (SINGLE): wraps up a single half tile <br>
     * 2 (DOUBLE): wraps up a tile spanning the full width <br>
     * 3 (LARGE): wraps up a large tile
     */
    private int mType;
    /**
     * Background image of the first or only tile; it stays null when no layout was inflated.
     */
    private ImageView mBg;
    /**
     * Text views of the first tile and, with the suffix 2, of the second tile; only case 2 of the
     * constructor fills the second set.
     */
    private TextView mTitle, mSubtitle, mDetail, mTitle2, mSubtitle2, mDetail2;
    private ImageView mBg2;
    /**
     * Stored by setOptionInteractionListener; the interface declares no methods.
     */
    private OptionInteractionListener mListener;

    public TextView getmSubtitle2() {
        return mSubtitle2;
    }

    /**
     * Replaces only the reference: the view found in the inflated layout stays on screen and keeps
     * its content.
     */
    public void setmSubtitle2(TextView mSubtitle2) {
        this.mSubtitle2 = mSubtitle2;
    }

    public int getmType() {
        return mType;
    }

    /**
     * Stores the value only; no layout is inflated or looked up again, because that happens once
     * in the constructor.
     */
    public void setmType(int mType) {
        this.mType = mType;
    }

    public ImageView getmBg() {
        return mBg;
    }

    public void setmBg(ImageView mBg) {
        this.mBg = mBg;
    }

    public TextView getmTitle() {
        return mTitle;
    }

    public void setmTitle(TextView mTitle) {
        this.mTitle = mTitle;
    }

    public TextView getmSubtitle() {
        return mSubtitle;
    }

    public void setmSubtitle(TextView mSubtitle) {
        this.mSubtitle = mSubtitle;
    }

    public TextView getmDetail() {
        return mDetail;
    }

    public void setmDetail(TextView mDetail) {
        this.mDetail = mDetail;
    }

    public ImageView getmBg2() {
        return mBg2;
    }

    public void setmBg2(ImageView mBg2) {
        this.mBg2 = mBg2;
    }

    public TextView getmTitle2() {
        return mTitle2;
    }

    public void setmTitle2(TextView mTitle2) {
        this.mTitle2 = mTitle2;
    }

    public TextView getmDetail2() {
        return mDetail2;
    }

    public void setmDetail2(TextView mDetail2) {
        this.mDetail2 = mDetail2;
    }

    /**
     * Declares no methods, so any activity or fragment can implement it without adding code.
     */
    public interface OptionInteractionListener{
    }

    /**
     * Both shorter constructors funnel into the three-argument one, passing null attributes and a
     * zero default style attribute.
     */
    public HomeTileView(Context context) {
        this(context, null);
    }

    public HomeTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The switch reads mType as it stands during construction; a value other than 1, 2 or 3
     * inflates nothing and leaves every view field null.
     */
    public HomeTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Initialize the layout based on type
        switch (mType){
            case 1:
                // Passing this as the root attaches the inflated children to this LinearLayout,
                // which is why findViewById on this view finds them.
                LayoutInflater.from(context).inflate(R.layout.home_small_card_single, this);
                mBg = (ImageView) findViewById(R.id.tile_1);
                mTitle = (TextView) findViewById(R.id.tile_1_header);
                mSubtitle = (TextView) findViewById(R.id.tile_1_subheader);
                mDetail = (TextView) findViewById(R.id.tile_1_detail);
                break;
            // The double layout holds two tiles, so the ids of both tile_1 and tile_2 are looked
            // up.
            case 2:
                LayoutInflater.from(context).inflate(R.layout.home_small_card_double, this);
                mBg = (ImageView) findViewById(R.id.tile_1);
                mTitle = (TextView) findViewById(R.id.tile_1_header);
                mSubtitle = (TextView) findViewById(R.id.tile_1_subheader);
                mDetail = (TextView) findViewById(R.id.tile_1_detail);
                mBg2 = (ImageView) findViewById(R.id.tile_2);
                mTitle2 = (TextView) findViewById(R.id.tile_2_header);
                mSubtitle2 = (TextView) findViewById(R.id.tile_2_subheader);
                mDetail2 = (TextView) findViewById(R.id.tile_2_detail);
                break;
            // The large layout has its own tile_3 ids but stores them in the first-tile fields, so
            // the same getters serve types 1 and 3.
            case 3:
                LayoutInflater.from(context).inflate(R.layout.home_large_card, this);
                mBg = (ImageView) findViewById(R.id.tile_3);
                mTitle = (TextView) findViewById(R.id.tile_3_header);
                mSubtitle = (TextView) findViewById(R.id.tile_3_subheader);
                mDetail = (TextView) findViewById(R.id.tile_3_detail);
                break;
        }

        // Runs for every type, including when nothing was inflated, so taps anywhere on the view
        // reach onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Use this method to specify a given class that will handle the different options
     * @param listener {@link OptionInteractionListener} implemented by an activity or fragment
     */
    public void setOptionInteractionListener(OptionInteractionListener listener){
        mListener = listener;
    }
}
