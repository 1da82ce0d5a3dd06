/*
 * Base for map click info panels. It holds the clicked point, an optional second point, the POI
 * and the selection state, and slides the panel in or out when it is shown or hidden. setPoint
 * stores the new values, calls the subclass init once on the first call, then calls invalidate, so
 * init can already read the stored values.
 */
package obbenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.overlay.MyPoi;

public abstract class ClickInfoView extends LinearLayout {

	private boolean  m_initialized = false;
	private MyPoi    m_poi;
	protected GeoPoint m_point;
	protected GeoPoint m_point2;
	private boolean m_selectedTarget = false;
	private int     m_zoomLevel = 0;

    /**
     * Delay before the slide animation starts. The owner sets it together with m_dx and m_dy, and
     * a zero shift turns the animation off.
     */
    private long m_animationOffset;
	private float m_dx;
	private float m_dy;

	//=========================================================================
	public ClickInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//=========================================================================
	protected abstract void init();

	public void setPoint(final GeoPoint p, final GeoPoint p2, final MyPoi poi, boolean selectedTarget, final int zoomLevel) {
		m_point = p;
		m_point2 = p2;
		m_poi = poi;
		m_selectedTarget = selectedTarget;
		m_zoomLevel = zoomLevel;
		// init runs only once, so views bound there persist across later points.
		if (!m_initialized) {
			init();
			m_initialized = true;
		}
		invalidate();
	}
	
	protected GeoPoint getPoint() {
		return m_point;
	}
	protected MyPoi getPoi() {
		return m_poi;
	}
	
	protected boolean getSelectedTarget() {
		return m_selectedTarget;
	}
	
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
		// Only real changes animate. Showing slides in from the shift offset with an overshoot,
		// and GONE slides out toward it, but only from VISIBLE. INVISIBLE changes state with no
		// animation. Both slides last 600 ms after the set offset.
		if (visibility != getVisibility()) {
			if (0 != m_dx || 0 != m_dy) {
				if (visibility == View.VISIBLE) {
					final Animation a = new TranslateAnimation(m_dx, 0, m_dy, 0);
					a.setDuration(600);
					a.setStartOffset(m_animationOffset);
					a.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
							android.R.anim.overshoot_interpolator));
					startAnimation(a);
				} else if (visibility == View.GONE) {
					if(getVisibility() == View.VISIBLE) {
						final Animation a = new TranslateAnimation(0, m_dx, 0, m_dy);
						a.setDuration(600);
						a.setStartOffset(m_animationOffset);
						a.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
								android.R.anim.accelerate_interpolator));
						startAnimation(a);
					}
				}
			}
			super.setVisibility(visibility);
		}
	}
}
