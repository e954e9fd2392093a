/*
 * A pie chart View: a disc in the white colour resource, a sector in green_profile for the stored
 * fraction, and an outline in black, all sized from the view's width. initPaints builds the three
 * paints and two rects in every constructor, and onDraw reuses them on each pass. setPercentage
 * takes a value out of 100, stores it as a fraction and asks for a redraw. setPercent stores a
 * fraction without redrawing.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalnevik.henrik.checkers.R;

public final class PercentView extends View {
    public Paint bgPaint;
    public Paint paint;
    /**
     * A fraction of the full circle, where 1 fills the disc; it starts at 0.
     */
    private float percent;
    public RectF rect;
    public Paint strokePaint;
    public RectF strokeRect;

    public final Paint getBgpaint() {
        return this.bgPaint;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final float getPercent() {
        return this.percent;
    }

    public final RectF getRect() {
        return this.rect;
    }

    public final Paint getStrokePaint() {
        return this.strokePaint;
    }

    public final RectF getStrokeRect() {
        return this.strokeRect;
    }

    private final void initPaints() {
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.green_profile));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        this.paint = paint;
        Paint bgPaint = new Paint();
        bgPaint.setColor(getContext().getResources().getColor(R.color.white));
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        this.bgPaint = bgPaint;
        Paint strokePaint = new Paint();
        strokePaint.setColor(getContext().getResources().getColor(R.color.black));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0f);
        this.strokePaint = strokePaint;
        this.rect = new RectF();
        this.strokeRect = new RectF();
    }

    // Draws a pie chart filled clockwise from the top by the current percent, with an outline.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Only the width is used, so the disc is width by width from the top-left whatever the
        // view's height.
        this.rect.set(0f, 0f, width, width);
        canvas.drawArc(this.rect, -90.0f, 360.0f, true, this.bgPaint);
        // At 0 the sector is skipped and only the background disc and outline show.
        if (this.percent != 0.0f) {
            // For example, percent 0.25 gives a 90-degree sweep from -90 (straight up) to 0
            // (pointing right), since positive angles run clockwise.
            float sweep = 360.0f * this.percent;
            canvas.drawArc(this.rect, -90.0f, sweep, true, this.paint);
        }
        // Inset by 1 pixel, half the 2-pixel stroke width, so the centred stroke's outer edge
        // lands at 0 and width rather than past them.
        this.strokeRect.set(1f, 1f, width - 1f, width - 1f);
        // useCenter false draws just the circle, with no radius lines.
        canvas.drawArc(this.strokeRect, -90.0f, 360.0f, false, this.strokePaint);
    }

    public PercentView(Context context) {
        super(context);
        initPaints();
    }

    public final void setBgpaint(Paint bgPaint) {
        this.bgPaint = bgPaint;
    }

    public final void setPaint(Paint paint) {
        this.paint = paint;
    }

    public final void setPercent(float percent) {
        // No invalidate here, so the new value shows only on the next redraw.
        this.percent = percent;
    }

    public final void setPercentage(float percentage) {
        // For example, 75 becomes 0.75, a 270-degree sector; invalidate schedules onDraw to show
        // it.
        this.percent = percentage / 100f;
        invalidate();
    }

    public final void setRect(RectF rect) {
        this.rect = rect;
    }

    public final void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }

    public final void setStrokeRect(RectF strokeRect) {
        this.strokeRect = strokeRect;
    }

    public PercentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    public PercentView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaints();
    }
}
