package org.codechimp.circlebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws a filled circle behind the image. Checked, it draws a darker circle with a check mark in
 * place of the image, flipping over when check animation is on.
 */
public class CircleButton extends AppCompatImageView {

	private static final int COLOR_UNCHECKED = 0xFFBDBDBD;
	private static final int COLOR_CHECKED = 0xFF616161;
	private static final long FLIP_DURATION = 150;

	private boolean checked = false;
	private boolean checkAnimation = true;

	private int centerX;
	private int centerY;
	private int outerRadius;

	private Paint circlePaint;
	private Paint checkPaint;
	private Path checkPath = new Path();

	public CircleButton(Context context) {
		super(context);
		init();
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circlePaint.setColor(checked ? COLOR_CHECKED : COLOR_UNCHECKED);
		canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);
		if (checked) {
			canvas.drawPath(checkPath, checkPaint);
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		outerRadius = Math.min(w, h) / 2;

		// A check mark spanning the middle half of the circle
		float r = outerRadius;
		checkPath.reset();
		checkPath.moveTo(centerX - r * 0.45f, centerY + r * 0.02f);
		checkPath.lineTo(centerX - r * 0.12f, centerY + r * 0.35f);
		checkPath.lineTo(centerX + r * 0.48f, centerY - r * 0.30f);
		checkPaint.setStrokeWidth(Math.max(2f, r * 0.14f));
	}

	public boolean getChecked() {
		return checked;
	}

	/**
	 * Turns the flip on or off for later setChecked calls.
	 */
	public void setCheckAnimation(boolean checkAnimation) {
		this.checkAnimation = checkAnimation;
	}

	public void setChecked(boolean checked) {
		if (this.checked == checked)
			return;
		this.checked = checked;

		// The new face turns in from edge-on
		animate().cancel();
		if (checkAnimation) {
			setRotationY(90f);
			animate().rotationY(0f).setDuration(FLIP_DURATION).start();
		} else {
			setRotationY(0f);
		}
		invalidate();
	}

	private void init() {
		// CENTER_INSIDE scales the image down only, keeping it inside the circle.
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);

		checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		checkPaint.setStyle(Paint.Style.STROKE);
		checkPaint.setStrokeCap(Paint.Cap.ROUND);
		checkPaint.setStrokeJoin(Paint.Join.ROUND);
		checkPaint.setColor(Color.WHITE);
	}
}
