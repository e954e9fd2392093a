/*
 * Draws a line graph of a list of integers across the whole view. It draws a bottom and a left
 * axis and a dashed-free midline, then labels the maximum at the top, the minimum at the bottom
 * and the truncated average at the middle. Each value is scaled between the list's minimum and
 * maximum to a y position and drawn as a dot at evenly spaced x positions, joined to the next dot
 * by a line. Paints are created once in the constructor, and setList stores the data and asks for
 * a redraw.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalnevik.henrik.checkers.R;

import java.util.List;

public final class GraphView extends View {
	public Paint paint;
	public Paint bgpaint;
	public Paint circlePaint;
	public RectF rect;
	public RectF strokeRect;
	private List<Integer> pointList;

	/**
	 * paint is dark gray with 30px text, for the labels and midline; bgpaint is black with width
	 * 5, for the lines between dots; circlePaint is black with width 10, for the axes and dots.
	 */
	private final void initPaints() {

		Paint paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.darkGray));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(30f);

		setPaint(paint);
		Paint bgpaint = new Paint();
		bgpaint.setColor(getContext().getResources().getColor(R.color.black));
		bgpaint.setAntiAlias(true);
		bgpaint.setStyle(Paint.Style.FILL);
		bgpaint.setStrokeWidth(5f);

		setBgpaint(bgpaint);
		Paint paint1 = new Paint();
		paint1.setColor(getContext().getResources().getColor(R.color.black));
		paint1.setAntiAlias(true);
		paint1.setStyle(Paint.Style.FILL);
		paint1.setStrokeWidth(10f);

		setCirclePaint(paint1);
		setRect(new RectF());
		setStrokeRect(new RectF());

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bottom and left axes use circlePaint, so they are as thick as the dot outlines.
		canvas.drawLine(0f, (float) getHeight(),
				(float) getWidth(), (float) getHeight(), getCirclePaint());
		canvas.drawLine(0f, 0f, 0f, (float) getHeight(), getCirclePaint());
		canvas.drawLine(0f, getHeight() / 2f, getWidth(),
				getHeight() / 2f, getPaint());

		List<Integer> points = getPointList();

		// Nothing but the axes and midline is drawn until a list has been set.
		if (pointList != null) {
			Integer maxPoint = kotlin.collections.CollectionsKt.maxOrNull(points);

			Integer minPoint = kotlin.collections.CollectionsKt.minOrNull(points);

			Double avg = kotlin.collections.CollectionsKt.averageOfInt(points);

			int max = maxPoint.intValue();
			int min = minPoint.intValue();
			// Equal values give a range of 1, so their points lie on the top edge instead of at NaN.
			Integer range = Integer.valueOf(Math.max(max - min, 1));
			int size = points.size();
			int width = getWidth();
			int height = getHeight();

			// rect becomes a square as wide as the view.
			getRect().set(0f, 0f, width, width);
			canvas.drawText(maxPoint.toString(), 10f, 35f, getPaint());
			canvas.drawText(minPoint.toString(), 10f, (float) height - 15,
					getPaint());

			// The average is cut toward zero, so 12.7 is shown as "12".
			String avgText = String.valueOf((int) avg.doubleValue());
			canvas.drawText(avgText, 10f, (float) (height / 2 - 15), getPaint());
			if (size > 0) {
				float startPointX = 10f;
				int index = 0;

				while (true) {
					// With min 10 and max 20 (range 10), a value of 15 maps to height -
					// 5/10*height = height/2, 20 maps to 0 and 10 maps to height; the clamp then
					// moves 0 to 10 and height to height - 10.
					int i = index + 1;
					// Map the point so that the minimum lies at the bottom and the maximum at the top
					float startPoint = (float) height -
							((float) range.intValue() -
									((float) maxPoint.intValue() - points
									.get(index).intValue())) / (float) range
									.intValue() *
									(float) height;
					// Keep the circle inside the view at the edges
					startPoint = (int) startPoint == height ? (float) height -
							10f : (startPoint == 0 ? 10f : startPoint);
					canvas.drawCircle(startPointX, startPoint, 10f,
							getCirclePaint());

					// The last value has no next value, so it gets a dot but no line.
					if (index != size - 1) {
						float endPoint = (float) height -
								((float) range.intValue() -
										((float) maxPoint.intValue() - points
										.get(i).intValue())) / (float) range
										.intValue() *
										(float) height;
						endPoint = (int) endPoint == height ? (float) height -
								10f : (endPoint == 0 ? 10f : endPoint);
						// The x step is width / size in integer division, e.g. width 500 and 3
						// values give 166, so the graph can stop short of the right edge; x starts
						// at 10.
						canvas.drawLine(startPointX, startPoint, startPointX + (float) (width / size), endPoint, getBgpaint());
					}

					startPointX += (float) (width / size);

					// i is the next index, so the loop ends after the last value is drawn.
					if (i >= size) {
						return;
					}

					index = i;
				}
			}
		}
	}

	/**
	 * Unlike setPointList, this also calls invalidate so the graph redraws with the new data.
	 */
	public final void setList(List<Integer> list) {
		this.pointList = list;
		invalidate();
	}

	public final Paint getBgpaint() {
		return this.bgpaint;
	}

	public final void setBgpaint(Paint bgpaint) {
		this.bgpaint = bgpaint;
	}

	public final Paint getCirclePaint() {
		return this.circlePaint;
	}

	public final void setCirclePaint(Paint circlePaint) {
		this.circlePaint = circlePaint;
	}

	public final Paint getPaint() {
		return this.paint;
	}

	public final void setPaint(Paint paint) {
		this.paint = paint;
	}

	public final List<Integer> getPointList() {
		return this.pointList;
	}

	public final void setPointList(List<Integer> pointList) {
		this.pointList = pointList;
	}

	public final RectF getRect() {
		return this.rect;
	}

	public final void setRect(RectF rect) {
		this.rect = rect;
	}

	public final RectF getStrokeRect() {
		return this.strokeRect;
	}

	public final void setStrokeRect(RectF strokeRect) {
		this.strokeRect = strokeRect;
	}

	/**
	 * This is the two-argument constructor used when the view is inflated from layout XML; the
	 * paints exist from here on.
	 */
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaints();
	}
}
