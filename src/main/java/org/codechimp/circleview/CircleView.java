/*
 * Draws a filled, anti-aliased circle behind the image that the base image view draws, centred in
 * the view with a radius of half the smaller side. onSizeChanged recomputes the centre and radius
 * that onDraw uses. init runs from every constructor: it creates the paint, reads the cv_color and
 * android:src attributes when attributes are given, and applies the colour through setColor, which
 * also triggers a redraw.
 */
package org.codechimp.circleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleView extends AppCompatImageView {


	private int defaultColor = Color.BLACK;
	private int defaultSrc;

	private int centerX;
	private int centerY;
	private int outerRadius;

	private Paint circlePaint;

	public CircleView(Context context) {
		super(context);
		init(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is drawn before super.onDraw so the image is painted on top of it.
		canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		// For example, a 200 by 120 view gives centre (100, 60) and radius 60, so the circle
		// touches the top and bottom edges.
		outerRadius = Math.min(w, h) / 2;
	}

	public void setColor(int color) {
		this.defaultColor = color;
		circlePaint.setColor(defaultColor);
		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		this.defaultSrc = resId;
		super.setImageResource(defaultSrc);
	}

	@SuppressLint("ResourceType")
	private void init(Context context, AttributeSet attrs) {

		// CENTER_INSIDE only scales the image down, so it never grows past the view bounds.
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);

		int color = Color.BLACK;

		if (attrs != null) {

			// Both TypedArrays are recycled below once their values have been read.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
			TypedArray src = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});

			color = a.getColor(R.styleable.CircleView_cv_color, Color.BLACK);

			defaultSrc = src.getResourceId(0, 0);
			defaultColor =  a.getResourceId(R.styleable.CircleView_cv_color, defaultColor);
			a.recycle();
			src.recycle();
		}
		// set defaults
		setColor(color);

	}

}
