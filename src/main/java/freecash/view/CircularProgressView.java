/*
 * Draws a three-quarter ring whose start angle is advanced by a ValueAnimator. Each animation
 * frame stores the angle and invalidates the view, and onDraw redraws the arc from it. Hiding the
 * view or detaching it from its window cancels the animator.
 */
package freecash.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import freecash.watchearn.referral.R;

/**
 * An indeterminate circular progress view: an arc that spins once startAnimation() is called.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp in pixels: at density 2.0 the stroke is 8 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.color1));
    }

    public void startAnimation() {
        // Cancels any running animator first, so repeated calls never leave two animators updating
        // angle.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear from 0 to 360 in 1000 ms, repeated forever: one full turn per second at constant
        // speed.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A hidden view stops spinning until startAnimation() is called again
        if (visibility != VISIBLE) {
            stopAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so half its width is inset to keep it inside the
        // view. Example: a 100 px view with no padding and an 8 px stroke gives bounds 4 to 96.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Canvas angles run clockwise from 3 o'clock, so angle - 90 puts the arc's start at 12
        // o'clock when angle is 0. The 270° sweep leaves a 90° gap.
        canvas.drawArc(bounds, angle - 90, 270, false, paint);
    }
}
