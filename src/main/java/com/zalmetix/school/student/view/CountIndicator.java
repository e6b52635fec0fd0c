/*
 * Draws a circular countdown indicator: a filled background circle, a progress wedge trimmed to a
 * ring by a second wedge in the background colour, a white centre disc and a centred text label.
 * setIndicatorColors and startCountdown must both be called before anything is drawn, because
 * onDraw skips drawing while either paint or timer is missing. startCountdown builds a TimerThread
 * whose callback triggers a redraw on the UI thread, and startTimer then starts it. The host
 * context must be an Activity, since the callback casts it to one.
 */
package com.zalmetix.school.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.zalmetix.library.animation.TimerThread;
import com.zalmetix.library.animation.callback.AnimationCallback;

public class CountIndicator extends View
{
  private int scale;
  private TimerThread timer;

  /**
   * Angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
   */
  private float startAngle = -90;

  /**
   * Each bounds rectangle is built from the view size on its first use and then kept, so later
   * size changes do not resize the arcs.
   */
  private RectF outerBounds = null, middleBounds = null,
      innerBounds = null;

  private Paint progressPaint, backgroundPaint;
  /**
   * Field initializers run after the super constructor, so getContext() is already set when
   * createPaint is called here.
   */
  private Paint innerPaint = createPaint(android.R.color.white);
  private Paint textPaint = createPaint(android.R.color.black);

  /**
   * The value -1 marks the centre as not yet computed; onDraw fills it in on the first frame with
   * a non-null timer.
   */
  private int centerX = -1, centerY;
  private String text = "";
  private int textHalfWidth;
  private int textHalfHeight;

  public CountIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
    .getDefaultDisplay().getMetrics(displayMetrics);
    // Converts 16 scaled pixels to pixels, so with scaledDensity 2 the text is 32 px tall.
    textPaint.setTextSize((int) (16 * displayMetrics.scaledDensity));
  }

  private class InvalidateListener extends AnimationCallback
  {
    @Override
    public void onAnimationUpdate(int current, int max)
    {
      ((Activity) CountIndicator.this.getContext()).runOnUiThread(new Runnable()
          {
        @Override
        public void run()
        {
          CountIndicator.this.invalidate();
        }
      });
    }
  }

  private Paint createPaint(int resourceId)
  {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(getContext().getResources().getColor(resourceId));
    return paint;
  }

  public void startTimer()
  {
    if (timer != null)
    {
      timer.start();
    }
  }

  /**
   * Replaces any running timer; the caller still has to call startTimer.
   */
  public void startCountdown(int current, int max)
  {
    // The sweep starts at the part of the circle that has already elapsed
    int sweep = 0;
    // Skipping zero values avoids dividing by zero. For current 15 and max 60, the arc starts at
    // 0.25 * 360 = 90 degrees.
    if (current != 0 && max != 0)
      sweep = (int) (((float) current / (float) max) * 360);
    stopTimer();
    timer = new TimerThread(sweep, 360, max - current, 10);
    timer.setCallback(new InvalidateListener());
  }

  public void setIndicatorColors(int primaryResourceId,
      int secondaryResourceId, int scale)
  {
    this.scale = scale;
    progressPaint = createPaint(primaryResourceId);
    backgroundPaint = createPaint(secondaryResourceId);
  }

  public void stopTimer()
  {
    if (timer != null)
    {
      timer.interrupt();
    }
  }

  public RectF getOuterBounds()
  {
    if (outerBounds == null)
      outerBounds = new RectF(0, 0,
          this.getWidth(), this.getHeight());
    return outerBounds;
  }

  public RectF getMiddleBounds()
  {
    if (middleBounds == null)
      middleBounds = new RectF(3, 3, getWidth() - 3,
          getHeight() - 3);
    return middleBounds;
  }

  public RectF getInnerBounds()
  {
    if (innerBounds == null)
      innerBounds = new RectF(25, 25, getWidth() - 25,
          getHeight() - 25);
    return innerBounds;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    if (backgroundPaint != null && timer != null)
    {
      if (centerX == -1)
      {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
      }
      // Uses centerY as the radius, which fills the view only when it is square.
      canvas.drawCircle(centerX, centerY, centerY, backgroundPaint);
      canvas.drawArc(getMiddleBounds(), startAngle, scale
          * Integer.valueOf(timer.getValue()), true, progressPaint);
      // Covers the middle wedge from 25 px inward, leaving a progress band between the 3 px and 25
      // px insets.
      canvas.drawArc(getInnerBounds(), startAngle, scale
          * Integer.valueOf(timer.getValue()), true, backgroundPaint);
      canvas.drawCircle(centerX, centerY, centerY - 28, innerPaint);
      canvas.drawText(text, (centerX - textHalfWidth) - 2,
          (centerY - textHalfHeight) + 6, textPaint);
    }
  }

  /**
   * text must not be null, because its length is read to measure it.
   */
  public void setText(String text)
  {
    this.text = text;
    Rect bounds = new Rect();
    textPaint.getTextBounds(text, 0, text.length(), bounds);
    // Stores half of the measured right and bottom edges, and onDraw subtracts them from the
    // centre to roughly centre the label.
    textHalfWidth = bounds.right / 2;
    textHalfHeight = bounds.bottom / 2;
  }
}
