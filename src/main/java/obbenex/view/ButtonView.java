/*
 * Draws a custom button: a tinted translucent rectangle with an outline, a centred subject bitmap,
 * optional create, info, delete and arrow badges, and a gradient overlay while not pressed.
 * setSubject and the badge setters request a redraw only when their value changes. setMargin,
 * setAnimationOffset and setAnimationShift just store values used by the next draw or the next
 * visibility change. setVisibility slides the button in or out by the configured shift.
 * m_animationDone is cleared when a slide starts and set again by onAnimationEnd, so a change that
 * arrives mid-animation does not stack another slide.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import obbenex.com.R;

public class ButtonView extends Button {
	private boolean m_isDeleteVisible;
	private boolean m_isCreateVisible;
	private boolean m_isInfoVisible;
	private boolean m_isArrowVisible;
	/**
	 * Extra inset applied inside the 1 pixel border in onDraw; null means no margin.
	 */
	private Rect m_margin;

	private boolean m_animationDone;
	/**
	 * Delay in milliseconds before the slide starts, so several buttons can be staggered.
	 */
	private long m_animationOffset;
	/**
	 * Offset the button slides from when shown and to when hidden; both zero disables the
	 * animation.
	 */
	private float m_dx, m_dy;
	
	private Bitmap m_bmSubject, m_bmCreate, m_bmDelete, m_bmInfo, m_bmArrow, m_bmGradient;

	private Paint m_paintOpaque, m_paintInner, m_paintInnerDisabled, m_paintOuter ;

	private Rect m_bounds, m_boundsGradient;

	
	public ButtonView( Context context ) {
		super(context, null);
		
		setBackgroundDrawable(null);

		m_bmCreate = ((BitmapDrawable)getResources().getDrawable(R.drawable.create)).getBitmap();
		m_bmInfo = ((BitmapDrawable)getResources().getDrawable(R.drawable.info)).getBitmap();
		m_bmDelete = ((BitmapDrawable)getResources().getDrawable(R.drawable.delete)).getBitmap();
		m_bmArrow = ((BitmapDrawable)getResources().getDrawable(R.drawable.arrow)).getBitmap();
		m_bmGradient = ((BitmapDrawable)getResources().getDrawable(R.drawable.gradient)).getBitmap();

		m_paintOpaque = new Paint();
		m_paintOpaque.setARGB( 255, 0, 0, 0 );
		m_paintOpaque.setAntiAlias(true);

		m_paintInner = new Paint();
		m_paintInner.setAntiAlias(true);
		m_paintInner.setARGB( 224, 0, 50, 200 );
		m_paintInner.setStyle(Paint.Style.FILL);

		m_paintInnerDisabled = new Paint();
		m_paintInnerDisabled.setAntiAlias(true);
		m_paintInnerDisabled.setARGB( 224, 200, 200, 200 );
		m_paintInnerDisabled.setStyle(Paint.Style.FILL);

		m_paintOuter = new Paint();
		m_paintOuter.setAntiAlias(true);
		m_paintOuter.setColor(Color.BLACK);
		m_paintOuter.setAlpha(100);
		m_paintOuter.setStrokeWidth(2);
		m_paintOuter.setStyle(Paint.Style.STROKE);
		
		// These alphas replace the ones given in setARGB above, so the inner fill ends at 90
		// rather than 224.
		m_paintOpaque.setAlpha(150);
		m_paintInner.setAlpha(90);
		m_paintInnerDisabled.setAlpha(90);
		m_paintOuter.setAlpha(70);

		m_boundsGradient = new Rect( 0, 0, m_bmGradient.getWidth(), m_bmGradient.getHeight() );
		m_bounds = new Rect();
		m_animationDone = true;
	}

	public void setSubject( Bitmap bmSubject ) {
		if ( m_bmSubject != bmSubject ) {
			m_bmSubject = bmSubject;
			invalidate();
		}
	}

	public void setCreateVisible( boolean visible ) {
		if ( m_isCreateVisible != visible ) {
			m_isCreateVisible = visible;
			invalidate();
		}
	}

	public void setInfoVisible( boolean visible ) {
		if ( m_isInfoVisible != visible ) {
			m_isInfoVisible = visible;
			invalidate();
		}
	}

	public void setDeleteVisible( boolean visible ) {
		if ( m_isDeleteVisible != visible ) {
			m_isDeleteVisible = visible;
			invalidate();
		}
	}

	public void setArrowVisible( boolean visible ) {
		if ( m_isArrowVisible != visible ) {
			m_isArrowVisible = visible;
			invalidate();
		}
	}

	public void setMargin( Rect margin ) {
		m_margin = margin;
	}
	
	public void setAnimationOffset( long offset ) {
		m_animationOffset = offset;
	}

	public void setAnimationShift( float dx, float dy ) {
		m_dx = dx;
		m_dy = dy;
	}

    @Override
    public void setVisibility( int visibility ) {
    	if ( visibility != getVisibility() ) {
	    	// With a non-zero shift, showing slides in from (m_dx, m_dy) with overshoot and hiding
	    	// slides out to it with acceleration, both over 600 ms after m_animationOffset.
	    	if ( ( 0 != m_dx ) || ( 0 != m_dy ) ) {
				if ( m_animationDone ) {
					if ( View.VISIBLE == visibility ) {
						Animation anim = new TranslateAnimation( m_dx, 0, m_dy, 0 );
						anim.setDuration(600);
						anim.setStartOffset(m_animationOffset);
						anim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.overshoot_interpolator));
						m_animationDone = false;
						startAnimation(anim);
					} else {
						Animation anim = new TranslateAnimation( 0, m_dx, 0, m_dy );
						anim.setDuration(600);
						anim.setStartOffset(m_animationOffset);
						anim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
						m_animationDone = false;
						startAnimation(anim);
					}
				} else {
					// A change while the previous slide is still running cancels it and applies
					// the new visibility at once, without animating.
					clearAnimation();
					m_animationDone = true;
				}
	    	}
	       	super.setVisibility(visibility);
    	}
    }

    @Override
    protected void onAnimationEnd() {
    	m_animationDone = true;
    }

	@Override 
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		int width, height;
		
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);

		// Each side takes the larger of the measured size and the suggested minimum size.
		if ( getSuggestedMinimumWidth() < getMeasuredWidth() )
			width = getMeasuredWidth();
		else
			width = getSuggestedMinimumWidth();

		if ( getSuggestedMinimumHeight() < getMeasuredHeight() )
			height = getMeasuredHeight();
		else
			height = getSuggestedMinimumHeight();

		// A zero side copies the other one, so a button measured 0 high and 48 wide becomes 48 by
		// 48.
		if ( 0 == height )
			height = width;
		
		if ( 0 == width )
			width = height;

		setMeasuredDimension( width, height );
	}
	
	@Override 
	public void onDraw( Canvas canvas ) {
		// Bounds are inset 1 pixel so the 2 pixel outline stays inside the view; a 100 pixel wide
		// view with margins of 5 and 5 gets left 6 and right 94.
		m_bounds.left = 1;
		m_bounds.right = getWidth()-1;
		m_bounds.top = 1;
		m_bounds.bottom = getHeight()-1;
		
		if ( null != m_margin ) {
			m_bounds.left += m_margin.left;
			m_bounds.right -= m_margin.right;
			m_bounds.top += m_margin.top;
			m_bounds.bottom -= m_margin.bottom;
		}

		if ( isEnabled() )
			canvas.drawRect(m_bounds, m_paintInner);
		else
			canvas.drawRect(m_bounds, m_paintInnerDisabled);
		canvas.drawRect(m_bounds, m_paintOuter);

		// setSubject must be called before the first draw, since m_bmSubject is used without a
		// null check.
		int left = m_bounds.centerX() - m_bmSubject.getWidth()/2;
		int top = m_bounds.centerY() - m_bmSubject.getHeight()/2;
		// Disabled buttons draw the subject with the grey translucent paint instead of the dark
		// one.
		if ( isEnabled() )
			canvas.drawBitmap(m_bmSubject, left, top, m_paintOpaque);
		else
			canvas.drawBitmap(m_bmSubject, left, top, m_paintInnerDisabled);

		// The badges share the subject's top-left corner, moved up and left by 2 pixels; the arrow
		// is drawn further in, at +8, +10.
		left -= 2;
		top -= 2;

		if ( m_isCreateVisible )
			canvas.drawBitmap( m_bmCreate, left, top, m_paintOpaque );

		if ( m_isInfoVisible )
			canvas.drawBitmap( m_bmInfo, left, top, m_paintOpaque );

		if ( m_isDeleteVisible )
			canvas.drawBitmap( m_bmDelete, left, top, m_paintOpaque );

		if ( m_isArrowVisible )
			canvas.drawBitmap( m_bmArrow, left+8, top+10, m_paintOpaque );

		// The gradient is stretched over the full bounds only while the button is not pressed.
		if ( !isPressed() ) {
			canvas.drawBitmap(  m_bmGradient, m_boundsGradient, m_bounds, m_paintOpaque);
			setPressed(false);
			invalidate();
		}
	}
}
