/*
 * A GridView that, when its layout height is wrap_content, measures with a very large AT_MOST
 * height so the grid reports the height of all its rows.
 */
package in.syvolix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class SyvolixGridView extends GridView {


    public SyvolixGridView(Context context) {
        super(context);
    }

    public SyvolixGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SyvolixGridView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Lets the grid take the full height of its content when wrap_content is used
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;
        // Heights such as match_parent or a fixed size pass through unchanged. Shifting right by 2
        // keeps the size inside the bits MeasureSpec allows, because its top two bits hold the
        // mode.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            heightSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }else{
            heightSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
