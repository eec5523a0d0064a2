// Stand-in for the sector-progress library's ColorfulRingProgressView: a grey ring with a coloured arc for the percent done.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulRingProgressView extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    /**
     * This stub reads nothing from the AttributeSet, so the colours, the stroke width and the
     * start at the top are fixed. The library takes these from its XML attributes and can draw the
     * arc with a colour gradient.
     */
    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.rgb(0x43, 0xA0, 0x47));
    }

    /** 0 to 100. */
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        ring.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke / 2f, top = (getHeight() - size) / 2f + stroke / 2f;
        RectF box = new RectF(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(box, ring);
        canvas.drawArc(box, -90f, percent * 3.6f, false, arc);
    }
}
