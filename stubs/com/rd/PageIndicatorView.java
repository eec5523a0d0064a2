// Stand-in for the PageIndicatorView library: a row of dots, one a page of a ViewPager, the current one filled.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.utils.DensityUtils;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = DensityUtils.dpToPx(4);
    private final int gap = DensityUtils.dpToPx(8);
    private final DataSetObserver pagesChanged = new DataSetObserver() {
        @Override
        public void onChanged() {
            update();
        }
    };
    private ViewPager pager;
    private PagerAdapter observed;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * Only the View's own attributes take effect in this stub: dot radius, spacing and colours are
     * fixed, and a page change just redraws the dots. The library reads its own piv_ XML
     * attributes for these and animates the move between pages.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        pager.addOnAdapterChangeListener((p, oldAdapter, newAdapter) -> update());
        update();
    }

    private void update() {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != observed) {
            if (observed != null) observed.unregisterDataSetObserver(pagesChanged);
            if (adapter != null) adapter.registerDataSetObserver(pagesChanged);
            observed = adapter;
        }
        requestLayout();
        invalidate();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        int width = n == 0 ? 0 : n * 2 * radius + (n - 1) * gap + getPaddingLeft() + getPaddingRight();
        int height = 2 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float start = (getWidth() - (n * 2 * radius + (n - 1) * gap)) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.rgb(0x3F, 0x51, 0xB5) : Color.rgb(0xBD, 0xBD, 0xBD));
            canvas.drawCircle(start + i * (2 * radius + gap), y, radius, paint);
        }
    }
}
