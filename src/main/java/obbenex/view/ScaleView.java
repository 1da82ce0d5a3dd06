/*
 * Draws a map scale bar: a translucent gray box with the distance for the full width as
 * right-aligned text in the top two thirds, and alternating black and white blocks in the bottom
 * third. setLength picks a round block size in display units and converts it to pixels from the
 * current width. onSizeChanged repeats this for a new width, and setVisibility slides the bar in
 * or out.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import obbenex.utils.Unit;

public class ScaleView extends ImageView {
	/**
	 * m_length is the distance the full width stands for, in the unit setLength receives;
	 * m_lengthPrev keeps the value from before the last call.
	 */
	private float m_lengthPrev = 20;
	private float m_length = 20;
	/**
	 * Pixel width of one block, derived by setLength.
	 */
	private float m_blockLengthPx = 20;
	private StringBuffer m_scratch = new StringBuffer(128);

	private final Paint m_paintGray = new Paint();
	private final Paint m_paintWhite;
	private final Paint m_paintBlack;
	private final Paint m_paintTxt;
	
	private long m_animationOffset;
	private float m_dx;
	private float m_dy;
	

	//=========================================================================
	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_paintGray.setColor(Color.LTGRAY);
		m_paintGray.setAlpha(200);
		m_paintGray.setAntiAlias(true);
		m_paintWhite = new Paint();
		m_paintWhite.setColor(Color.WHITE);
		m_paintWhite.setAntiAlias(true);
		m_paintBlack = new Paint();
		m_paintBlack.setColor(Color.BLACK);
		m_paintBlack.setAntiAlias(true);
		
		m_paintTxt = new Paint();
		m_paintTxt.setARGB(255, 0, 0, 0);
		m_paintTxt.setAntiAlias(true);
		m_paintTxt.setTextSize(10.5f);
		m_paintTxt.setTextAlign(Paint.Align.RIGHT);
		
		// Gives the layout editor a sample scale to draw.
		if (isInEditMode()) {
			setLength(123);
		}
	}

	//=========================================================================
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each side takes the larger of the measured size and the suggested minimum. A zero height
		// copies the width to make a square, and a zero width then takes the height.
		final int mW = getSuggestedMinimumWidth() < getMeasuredWidth() ? getMeasuredWidth() : getSuggestedMinimumWidth();
		int mH = getSuggestedMinimumHeight() < getMeasuredHeight() ? getMeasuredHeight() : getSuggestedMinimumHeight();
		if (0 == mH) mH = mW;
		setMeasuredDimension(mW == 0 ? mH : mW, mH);
	}
	
	//=========================================================================
	public void setAnimationOffset(final long offset) {
		m_animationOffset = offset;
	}

	public void setAnimationShift(float dx, float dy) {
		m_dx = dx;
		m_dy = dy;
	}
	
	//=========================================================================
	@Override
	public void setVisibility(int visibility) {
		// Unlike ClickInfoView, any change away from VISIBLE, including INVISIBLE, slides out.
		if (visibility != getVisibility()) {
			if (0 != m_dx || 0 != m_dy) {
				if (visibility == View.VISIBLE) {
					final Animation a = new TranslateAnimation(m_dx, 0, m_dy, 0);
					a.setDuration(600);
					a.setStartOffset(m_animationOffset);
					a.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
							android.R.anim.overshoot_interpolator));
					startAnimation(a);
				} else {
					final Animation a = new TranslateAnimation(0, m_dx, 0, m_dy);
					a.setDuration(600);
					a.setStartOffset(m_animationOffset);
					a.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
							android.R.anim.accelerate_interpolator));
					startAnimation(a);
				}
			}
			super.setVisibility(visibility);
		}
	}
	
	//=========================================================================
	public void setLength(float length) {
		m_lengthPrev = m_length;
		m_length = length;

		// d grows by tens while ten times d is below the converted value, so the value covers more
		// than one and at most ten blocks. For example, 345 gives d = 100, nblocks = 3 and u0 =
		// 300. u0 is converted back to the unit of length, and width * u1 / length is the pixel
		// span of 300, so each block gets a third of it.
		float lengthValueExact = Unit.GetDistanceValue(length);
		
		int d = 1;
		while (d * 10 < lengthValueExact) d *= 10;
		
		int nblocks = (int)lengthValueExact / d;
		float u0 = nblocks * d;
		float u1 = Unit.GetDistanceToMeters(u0); 
		// The block size uses the width at call time; onSizeChanged recomputes it for a new width.
		float s = getWidth() * u1 / length;
		m_blockLengthPx = s / nblocks;
		
		invalidate();
	}

	//=========================================================================
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recomputes the blocks from the stored length, because their pixel size depends on the
		// width.
		super.onSizeChanged(w, h, oldw, oldh);
		setLength(m_length);
	}

	//=========================================================================
	@Override
	public void onDraw (Canvas canvas) {
		// The bar takes the bottom third and the text the rest, and the text size is set to its
		// area's height.
		final float heightBar = getHeight() / 3.0f;
		final float heightTxt = getHeight() - heightBar;
		
        canvas.drawRect(0, 0, getWidth(), getHeight(), m_paintGray);
        
		m_paintTxt.setTextSize(heightTxt);
		Unit.GetDistanceText(m_length, m_scratch);
		// An inset of about one density-independent pixel, rounded, keeps the text off the right
		// edge and above the bar.
		final float c1 = 1.0f * getResources().getDisplayMetrics().density + 0.5f;
		canvas.drawText(m_scratch.toString(), getWidth() - c1, heightTxt - c1, m_paintTxt);
	    
	    float x = 0;
	    int i = 0;
	    // Whole blocks alternate black and white from the left, and the first is inset by one
	    // pixel. A leftover strip takes the next colour and ends one pixel short of the right
	    // edge. For width 200 and block 60, blocks end at 60, 120 and 180, then a strip runs from
	    // 180 to 199.
	    while (x + m_blockLengthPx <=  getWidth()) {
	    	Paint p = (i % 2 == 0) ? m_paintBlack : m_paintWhite;
	        canvas.drawRect(x + (i == 0 ? 1 : 0), heightTxt + 1, x + m_blockLengthPx, getHeight() - 1, p);
	        x += m_blockLengthPx;
	        i += 1;
	    }
	    if (x < getWidth()) {
	    	Paint p = (i % 2 == 0) ? m_paintBlack : m_paintWhite;
	    	canvas.drawRect(x + (i == 0 ? 1 : 0), heightTxt + 1, getWidth() - 1, getHeight() - 1, p);
	    }
	}
}
