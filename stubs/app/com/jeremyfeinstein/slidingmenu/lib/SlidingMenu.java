package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, with the members TabActivity calls: it takes the
 * activity's content, lays the menu beside it, and slides the content aside to show the menu and
 * back to hide it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private View above;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private final Paint shadowPaint = new Paint();

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/**
	 * Only LEFT, a menu on the content's left, is offered.
	 */
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resID) {
		shadowWidth = getResources().getDimensionPixelSize(resID);
	}

	/**
	 * How much of the content stays in sight while the menu shows.
	 */
	public void setBehindOffsetRes(int resID) {
		behindOffset = getResources().getDimensionPixelSize(resID);
	}

	/**
	 * How far the menu fades while it is covered.
	 */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/**
	 * Moves the activity's content into the menu, which takes its place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored, and the content always slides. The library can also slide the
		// whole window.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		above = content.getChildAt(0);
		content.removeView(above);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setAlpha(1 - fadeDegree);
		behind.setVisibility(View.INVISIBLE);
	}

	public void setMenu(int layoutID) {
		behind.removeAllViews();
		inflate(getContext(), layoutID, behind);
		behind.setPadding(0, 0, behindOffset, 0);
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		behind.animate().alpha(1);
		above.animate().translationX(getWidth() - behindOffset);
	}

	public void showContent() {
		behind.animate().alpha(1 - fadeDegree);
		above.animate().translationX(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				behind.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float left = above.getLeft() + above.getTranslationX();
		if (left > 0 && shadowWidth > 0) {
			shadowPaint.setShader(new LinearGradient(left - shadowWidth, 0, left, 0, Color.TRANSPARENT, 0x80000000, Shader.TileMode.CLAMP));
			canvas.drawRect(left - shadowWidth, 0, left, getHeight(), shadowPaint);
		}
	}
}
