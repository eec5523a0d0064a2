/*
 * Draws a circular progress ring: a full background circle in the secondary color and, over it, an
 * arc whose sweep is proportional to progress, with both starting at the top. The ring sits in a
 * square the size of the view's smaller side, inset by the stroke width. setProgress animates the
 * sweep from its current angle to the target, and each frame invalidates so onDraw repaints using
 * a freshly read view size. The optional centered text is the progress computed back from the
 * current sweep, and each style setter stores its value and invalidates.
 */
package in.syvolix.app.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class SyvolixCircularProgressBar extends View {

  private int mProgressColor;
  private int mProgressSecdColor;

  /**
   * -90 degrees is twelve o'clock on the canvas, so both arcs start at the top and sweep
   * clockwise.
   */
  private final float mStartAngle;
  private float mSweepAngle;
  private float mMaxSweepAngle;
  private int mStrokeWidth;
  private int mAnimationDuration;
  /**
   * The progress value that fills the whole ring.
   */
  private int mMaxProgress;
  private boolean mDrawText;
  private int mTextColor;
  private int mViewWidth;
  private int mViewHeight;
  private boolean mRoundedCorners;

  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint sec_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public SyvolixCircularProgressBar(Context context) {
    this(context, null);
  }

  public SyvolixCircularProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SyvolixCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mStartAngle = -90;
    mSweepAngle = 0;
    mMaxSweepAngle = 360;
    mStrokeWidth = 20;
    mAnimationDuration = 400;
    mMaxProgress = 200;
    mDrawText = false;
    mRoundedCorners = true;
    mProgressColor = Color.BLACK;
    mTextColor = Color.BLACK;
    mProgressSecdColor=Color.GRAY;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    initMeasurments();
    drawBackgroundArc(canvas);
    drawProgressArc(canvas);
    if(mDrawText) {
      drawText(canvas);
    }
  }

  /**
   * Read on every draw, so size changes take effect without a separate measure hook.
   */
  private void initMeasurments() {
    mViewWidth = getWidth();
    mViewHeight = getHeight();
  }
  
  private void drawBackgroundArc(Canvas canvas) {
    // Example: a 200 by 150 view with stroke 20 gives 150 - 40 = 110, an oval from (20,20) to
    // (130,130), which leaves room for the stroke on each side.
    int diameter = Math.min(mViewWidth, mViewHeight) - (mStrokeWidth * 2);
    RectF outerOval = new RectF(mStrokeWidth, mStrokeWidth, mStrokeWidth + diameter, mStrokeWidth + diameter);

    sec_Paint.setColor(mProgressSecdColor);
    sec_Paint.setStrokeWidth(mStrokeWidth);
    sec_Paint.setAntiAlias(true);
    sec_Paint.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    sec_Paint.setStyle(Paint.Style.STROKE);

    canvas.drawArc(outerOval, mStartAngle, 360, false, sec_Paint);
  }

  private void drawProgressArc(Canvas canvas) {
    int diameter = Math.min(mViewWidth, mViewHeight) - (mStrokeWidth * 2);
    RectF outerOval = new RectF(mStrokeWidth, mStrokeWidth, mStrokeWidth + diameter, mStrokeWidth + diameter);

    mPaint.setColor(mProgressColor);
    mPaint.setStrokeWidth(mStrokeWidth);
    mPaint.setAntiAlias(true);
    mPaint.setStrokeCap(mRoundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    mPaint.setStyle(Paint.Style.STROKE);

    // draw the progress arc
    canvas.drawArc(outerOval, mStartAngle, mSweepAngle, false, mPaint);
  }
  
  /**
   * Shares mPaint with the progress arc. Changing its stroke width and color here is harmless
   * because drawProgressArc resets them before the next arc is drawn.
   */
  private void drawText(Canvas canvas) {
    mPaint.setTextSize(Math.min(mViewWidth, mViewHeight) / 5f);
    mPaint.setTextAlign(Paint.Align.CENTER);
    mPaint.setStrokeWidth(0);
    mPaint.setColor(mTextColor);

    int xPos = (canvas.getWidth() / 2);
    // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline just
    // enough to center the glyphs vertically.
    int yPos = (int) (((canvas.getHeight() / 2) - ((mPaint.descent() + mPaint.ascent()) / 2)));

    String progressText = calcProgressFromSweepAngle(mSweepAngle) + "%";
    
    canvas.drawText(progressText , xPos, yPos, mPaint);
  }

  /**
   * Example: with a max of 200, each progress unit is 1.8 degrees, so 50 gives 90.
   */
  private float calcSweepAngleFromProgress(int progress) {
    return (mMaxSweepAngle / mMaxProgress) * progress;
  }

  /**
   * The inverse of the method above, truncated to an int: a sweep of 90 gives 50, shown as 50%.
   */
  private int calcProgressFromSweepAngle(float sweepAngle) {
    return (int) (sweepAngle * mMaxProgress / mMaxSweepAngle);
  }

  public void setProgress(int progress) {
    // Animates from the current sweep, which may still be mid-animation, to the target over 400 ms
    // with deceleration.
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(mSweepAngle, calcSweepAngleFromProgress(progress));
    valueAnimator.setInterpolator(new DecelerateInterpolator());
    valueAnimator.setDuration(mAnimationDuration);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        mSweepAngle = (Float) valueAnimator.getAnimatedValue();
        invalidate();
      }
    });
    valueAnimator.start();
  }

  public void setProgressColor(int color) {
    mProgressColor = color;
    invalidate();
  }  
  public void setSecondaryColor(int color) {
    mProgressSecdColor = color;
    invalidate();
  }
  public void setProgressWidth(int width) {
    mStrokeWidth = width;
    invalidate();
  }

  public void setTextColor(int color) {
    mTextColor = color;
    invalidate();
  }

  public void showProgressText(boolean showProgressText) {
    mDrawText = showProgressText;
    invalidate();
  }

  public void useRoundedCorners(boolean useRoundedCorners) {
    mRoundedCorners = useRoundedCorners;
    invalidate();
  }
}
