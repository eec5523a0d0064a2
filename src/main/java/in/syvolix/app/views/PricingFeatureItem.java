/*
 * Inflates a single pricing feature row and shows the given description in its text view.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvolix.app.R;

public class PricingFeatureItem extends LinearLayout {
    /**
     * The description comes before the usual view arguments, so these constructors serve only
     * code, not XML inflation.
     */
    public PricingFeatureItem(Context context, String desc) {
        this(context, desc, null);
    }

    public PricingFeatureItem(Context context, String desc, AttributeSet attrs) {
        this(context, desc, attrs, 0);
    }

    public PricingFeatureItem(Context context, String desc, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Attaching the layout to this LinearLayout lets the lookup below find product_desc inside
        // it.
        mInflater.inflate(R.layout.pricing_feature, this);

        TextView product_desc = (TextView) findViewById(R.id.product_desc);
        product_desc.setText(desc);
    }
}
