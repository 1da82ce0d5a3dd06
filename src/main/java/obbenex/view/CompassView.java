/*
 * Draws a compass dial as an ImageView: a background bitmap, a four-triangle needle turned to the
 * current heading, and cardinal letters, plus, outside overlay mode, an accuracy oval, a magnet
 * marker, a fixed direction outline, pitch and roll tick drums, satellite markers and a g-force
 * marker. A target marker and a navigation advice icon are drawn in both modes whenever a target
 * exists. Overlay mode is fixed at construction when no AttributeSet is passed, and also changes
 * letter sizes and paints. On each onDraw, position data is read from the MyPosition singleton,
 * and the heading is the GPS bearing when moving, otherwise the device azimuth. Helpers share
 * preallocated scratch objects such as m_p, m_path and m_scratch, so each result must be used
 * before the next helper call. setVisibility slides the view using the shift and offset set
 * beforehand, and m_animationDone records whether a slide is running.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

import obbenex.com.Navigator;
import obbenex.com.R;
import obbenex.overlay.Target;
import obbenex.utils.MyMath;
import obbenex.utils.MyPosition;
import obbenex.utils.MyPosition.MyAcceleration;
import obbenex.utils.MyPosition.MyLocation;
import obbenex.utils.MyPosition.MyMagneticField;
import obbenex.utils.MyPosition.MyOrientation;
import obbenex.utils.MyPosition.MySatellite;
import obbenex.utils.MyPosition.MySatellites;
import obbenex.utils.MySettings;
import obbenex.utils.Unit;

public class CompassView extends ImageView 
{
	/**
	 * True when the constructor got a null AttributeSet; it skips the accuracy oval, magnet,
	 * direction, tick, satellite and g-force drawing and picks smaller E/S/W letters.
	 */
	private final boolean m_overlay;
	
	/**
	 * Not final because an OutOfMemoryError while loading the large dial replaces it with a
	 * smaller drawable.
	 */
	private Bitmap m_bmCompass;
	private final Bitmap m_bmN;
	private final Bitmap m_bmE;
	private final Bitmap m_bmS;
	private final Bitmap m_bmW;
	private final Bitmap m_bmSatellite;
	private final Bitmap m_bmBomb;
	private final Bitmap m_bmMagneticNorth;

	private final Bitmap m_bmTarget;
	
	private final Bitmap m_bmNavBack;
	private final Bitmap m_bmNavForward;
	private final Bitmap m_bmNavLeft;
	private final Bitmap m_bmNavRight;
	private final Bitmap m_bmNavArrive;
	private final Bitmap m_bmCaution;

	private final Paint m_paintSatelliteUsed;
	private final Paint m_paintSatelliteUnused;
	private final Paint m_paintTransparent;
	private final Paint m_paintWhite;
	private final Paint m_paintAttitudeInner;
	private final Paint m_paintAttitudeOuter;
	private final Paint m_paintAttitudeBackground;
	private final Paint m_paintArrow;
	private final Paint m_paintOpaque;
	private final Paint m_paintAccuracy;
	private final Paint m_paintTargetInfo;
	private final Paint m_paintTxt;
	private final Paint m_paintInner;
	private final Paint m_paintUserDirection;

	/**
	 * Scratch point written by getCoordinates and read right after by drawBitmap and
	 * drawSatellite; it is overwritten on every call.
	 */
	private PointF m_p;
	/**
	 * Covers the whole loaded dial bitmap, whichever drawable succeeded, so drawBitmap scales it
	 * to the destination rect computed in onDraw.
	 */
	private final Rect m_bmCompassRectSrc;
	private Rect m_bmCompassRectDst;
	private Path m_pathArrow;
	private Rect m_bounds;
	private final RectF m_accuracyRect;
	/**
	 * Four x,y pairs of the direction outline before and after mapping through m_matrix.
	 */
	private float[] m_pointsSrc;
	private float[] m_pointsDst;
	private Path m_path = new Path();
	private Matrix m_matrix = new Matrix();

	/**
	 * Reused for tick labels and satellite PRN text so onDraw builds no new buffers per frame.
	 */
	private StringBuffer m_scratch = new StringBuffer(128);

	/**
	 * Delay before a slide starts, in milliseconds; used for both showing and hiding.
	 */
	private long  m_animationOffset;
	private float m_dx;
	private float m_dy;

	/**
	 * True when no slide animation is running; starts true so the first visibility change can
	 * animate.
	 */
	private boolean m_animationDone;

	public CompassView(Context context, AttributeSet attributeSet) 
	{
		super(context, attributeSet);
		
		m_overlay = (null == attributeSet) ? true : false;
		
		// The full dial may not fit in memory, so the fallback keeps the view usable with a
		// smaller image.
		try
		{
			m_bmCompass = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.compass)).getBitmap();
		}
		catch (OutOfMemoryError e)
		{
	    	Log.e("CompassView", "OutOfMemoryError, using small bitmap for compass background!");
			m_bmCompass = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.circleselect)).getBitmap();
		}

		if (m_overlay)
		{
			// Ten density-independent pixels rounded to whole pixels, e.g. density 2.0 gives 20.5
			// and then 20; only E, S and W are scaled to this square, while N keeps its own size.
			int p = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);
			
			m_bmN = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.n)).getBitmap();
			m_bmE = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.e)).getBitmap(), p, p, false);
			m_bmS = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.s)).getBitmap(), p, p, false);
			m_bmW = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.w)).getBitmap(), p, p, false);
		}
		else
		{
			m_bmN = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.n)).getBitmap();
			m_bmE = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.e)).getBitmap();
			m_bmS = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.s)).getBitmap();
			m_bmW = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.w)).getBitmap();
		}
		
		m_bmSatellite   		= ((BitmapDrawable) context.getResources().getDrawable(R.drawable.satellite)).getBitmap();
		m_bmBomb        		= ((BitmapDrawable) context.getResources().getDrawable(R.drawable.bomb)).getBitmap();
		m_bmMagneticNorth	 	= ((BitmapDrawable) context.getResources().getDrawable(R.drawable.magnet)).getBitmap();
		m_bmTarget              = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.target)).getBitmap();
		
		m_bmNavBack      		= ((BitmapDrawable) context.getResources().getDrawable(R.drawable.navback)).getBitmap();
		m_bmNavForward   		= ((BitmapDrawable) context.getResources().getDrawable(R.drawable.navforward)).getBitmap();
		m_bmNavLeft      		= ((BitmapDrawable) context.getResources().getDrawable(R.drawable.navleft)).getBitmap();
		m_bmNavRight   	    	= ((BitmapDrawable) context.getResources().getDrawable(R.drawable.navright)).getBitmap();
		m_bmNavArrive          	= ((BitmapDrawable) context.getResources().getDrawable(R.drawable.navarrive)).getBitmap();
		
		m_bmCaution                                        = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.caution)).getBitmap();
		
		// Alpha shared by the overlay dial paint and the pressed-state fill.
		int a = 224;
		
		m_paintSatelliteUsed                    = new Paint();
		m_paintSatelliteUsed.setColor(Color.GREEN);
		m_paintSatelliteUsed.setAntiAlias(true);
		
		m_paintSatelliteUnused                  = new Paint();
		m_paintSatelliteUnused.setColor(Color.GRAY);
		m_paintSatelliteUnused.setAntiAlias(true);

		m_paintTransparent	                    = new Paint();
		m_paintTransparent.setAntiAlias(true);
		// A bitmap drawn with a paint takes the paint's alpha, so the overlay dial is drawn partly
		// see-through while the normal view draws it fully opaque.
		if (m_overlay)
		{
			m_paintTransparent.setARGB(a, 0, 0, 0);
		}
		else
		{
			m_paintTransparent.setARGB(255, 255, 255, 255);
		}
		
		m_paintWhite                            = new Paint();
		m_paintWhite.setColor(Color.WHITE);
		m_paintWhite.setAntiAlias(true);
		// Thinner needle cross lines in overlay mode.
		m_paintWhite.setStrokeWidth(m_overlay ? 1.0f : 2.0f);

		m_paintAttitudeInner                    = new Paint();
		m_paintAttitudeInner.setColor(Color.LTGRAY);
		m_paintAttitudeInner.setAlpha(100);
		m_paintAttitudeInner.setStyle(Paint.Style.FILL);
		m_paintAttitudeInner.setAntiAlias(true);
		
		m_paintAttitudeOuter                    = new Paint();
		m_paintAttitudeOuter.setColor(Color.rgb(24, 45, 184));	//blue
		m_paintAttitudeOuter.setAlpha(50);
		m_paintAttitudeOuter.setStrokeWidth(2);
		m_paintAttitudeOuter.setStyle(Paint.Style.STROKE);
		m_paintAttitudeOuter.setAntiAlias(true);
		
		m_paintAttitudeBackground               = new Paint();
		m_paintAttitudeBackground.setColor(Color.rgb(24, 24, 24));	//dark grey
		m_paintAttitudeBackground.setAlpha(30);
		m_paintAttitudeBackground.setStyle(Paint.Style.FILL);
		m_paintAttitudeBackground.setAntiAlias(true);
		
		m_paintArrow                            = new Paint();
		m_paintArrow.setAntiAlias(true);
		
		m_paintOpaque                           = new Paint();
		m_paintOpaque.setARGB(255, 0, 0, 0);
		m_paintOpaque.setAntiAlias(true);
		// Used for every bitmap and for satellite PRN text; centered alignment puts each number on
		// its marker's x.
		m_paintOpaque.setTextSize(9*getResources().getDisplayMetrics().density + 0.5f);
		m_paintOpaque.setTextAlign(Paint.Align.CENTER);
		
		m_paintAccuracy                         = new Paint();
		m_paintAccuracy.setColor(Color.LTGRAY);
		m_paintAccuracy.setAlpha(100);
		m_paintAccuracy.setAntiAlias(true);
		
		m_paintTargetInfo                       = new Paint();
		m_paintTargetInfo.setColor(Color.BLACK);
		m_paintTargetInfo.setAntiAlias(true);
		m_paintTargetInfo.setTextSize(24*getResources().getDisplayMetrics().density + 0.5f);
		m_paintTargetInfo.setTextAlign(Paint.Align.CENTER);
		
		m_paintTxt                              = new Paint();
		m_paintTxt.setARGB(255, 0, 0, 0);
		m_paintTxt.setAntiAlias(true);
		// Right alignment means drawTick passes the x where each tick label should end.
		m_paintTxt.setTextSize(11.5f*getResources().getDisplayMetrics().density + 0.5f);
		m_paintTxt.setTextAlign(Paint.Align.RIGHT);
		
		
		m_paintInner                           = new Paint();
		m_paintInner.setAntiAlias(true);
		// Filled circle drawn in place of the whole dial while the view is pressed.
		m_paintInner.setARGB(a, 0, 50, 200);
		m_paintInner.setStyle(Paint.Style.FILL);
		
		m_paintUserDirection                    = new Paint();
		m_paintUserDirection.setARGB(100, 255, 0, 0);
		m_paintUserDirection.setStrokeWidth(3);
		m_paintUserDirection.setStyle(Paint.Style.STROKE);
		m_paintUserDirection.setAntiAlias(true);
		
		m_p                                     = new PointF();
		// Depends on m_bmCompass, so it must come after the bitmap load and its fallback.
		m_bmCompassRectSrc                      = new Rect(0, 0, m_bmCompass.getWidth(), m_bmCompass.getHeight());
		m_bmCompassRectDst                      = new Rect();
		
		m_pathArrow                             = new Path();
		m_bounds                                = new Rect();
		
		m_accuracyRect                          = new RectF();
		
		m_pointsSrc = new float[8];
		m_pointsDst = new float[8];
		
		m_animationDone = true;
	}
	
	/**
	 * Set the animation start offset in miliseconds
	 */
	public void setAnimationOffset(long offset)
	{
		// Becomes the start offset of both the show and the hide slide.
		m_animationOffset = offset;
	}
	
	/**
	 * Set the animation shift in pixels
	 */
	public void setAnimationShift(float dx, float dy)
	{
		// The shift is where a showing slide starts and where a hiding slide ends; 0,0 turns off
		// animation in setVisibility.
		m_dx = dx;
		m_dy = dy;
	}
	
	/**
	 * Toggle visibility and animate component
	 */
	@Override
	public void setVisibility(int visibility)
	{
		// Repeated calls with the current visibility do nothing, so no slide restarts.
		if (visibility != getVisibility())
		{
			// With a zero shift, only the plain visibility change below runs.
			if (!((0.0f == m_dx) && (0.0f == m_dy)))
			{
				if (m_animationDone)
				{
					if (visibility == View.VISIBLE)
					{
						// Moves from the shifted position back to the layout position,
						// overshooting slightly before settling.
						Animation animation = new TranslateAnimation(m_dx, 0, m_dy, 0);
						animation.setDuration(600);
						animation.setStartOffset(m_animationOffset);
						animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.overshoot_interpolator));
						m_animationDone = false;
						startAnimation(animation);
					}
					else
					{
						// Moves from the layout position out to the shift, speeding up as it goes.
						Animation animation = new TranslateAnimation(0, m_dx, 0, m_dy);
						animation.setDuration(600);
						animation.setStartOffset(m_animationOffset);
						animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
						m_animationDone = false;
						startAnimation(animation);
					}
				}
				else
				{
					// A toggle during a running slide cancels it instead of starting a reverse
					// slide, so the new state shows at once and the next toggle can animate again.
					clearAnimation();
					m_animationDone = true;
				}
			}

			// Runs for every real change, after any slide has been started.
			super.setVisibility(visibility);
		}
	}
	
	@Override    
	protected void onAnimationEnd()
	{  
		// Called by View when the slide finishes, allowing the next toggle to animate.
		m_animationDone = true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Takes the larger of the measured and the suggested minimum size for each axis.
		int widthMeasure  = (getSuggestedMinimumWidth()  < getMeasuredWidth()  ? getMeasuredWidth()  : getSuggestedMinimumWidth());
		int heightMeasure = (getSuggestedMinimumHeight() < getMeasuredHeight() ? getMeasuredHeight() : getSuggestedMinimumHeight());
		
		// A zero axis copies the other, so an unconstrained side makes the view square, e.g. 300
		// by 0 becomes 300 by 300.
		if (0 == heightMeasure)
		{
			heightMeasure = widthMeasure;
		}
		if (0 == widthMeasure)
		{
			widthMeasure = heightMeasure;
		}
		
		setMeasuredDimension(widthMeasure, heightMeasure);
	}
	
	private void getCoordinates(final float heading, final float kx, final float ky, PointF p)
	{
		// Angles run counterclockwise on screen from the top: heading 0 gives the point ky above
		// the center, heading 90 gives kx left of it.
		p.x = (getWidth()  / 2.0f) - (float)Math.sin(Math.toRadians(heading))*kx;
		p.y = (getHeight() / 2.0f) - (float)Math.cos(Math.toRadians(heading))*ky;
	}
	
	private void drawBitmap(Canvas canvas, Bitmap bm, final float heading, final float kx, final float ky, Paint paint)
	{
		getCoordinates(heading, kx, ky, m_p);
		// Centers the bitmap on the computed point; the half sizes use integer division.
		canvas.drawBitmap(bm, m_p.x - bm.getWidth()/2, m_p.y - bm.getHeight()/2, paint);
	}
	
	private void drawSatellite(Canvas canvas, Bitmap bm, CharSequence name, boolean inUse, final float heading, final float kx, final float ky, Paint paint)
	{
		getCoordinates(heading, kx, ky, m_p);
		Paint paintLocal = (inUse ? m_paintSatelliteUsed : m_paintSatelliteUnused); 
		// Colored disc under the satellite icon, 3dp smaller than half the icon width, green when
		// used in the fix and gray otherwise.
		canvas.drawCircle(m_p.x, m_p.y, bm.getWidth()/2.0f - 3 * getResources().getDisplayMetrics().density + 0.5f, paintLocal);
		canvas.drawBitmap(bm, m_p.x - bm.getWidth()/2.0f, m_p.y - bm.getHeight()/2.0f, paint);
		// Shifting the baseline down by half the text size roughly centers the PRN text on the
		// icon.
		canvas.drawText(name, 0, name.length(), m_p.x, m_p.y + paint.getTextSize()/2, paint);
	}
	
	private void drawLine(Canvas canvas, final float angle, final float kx, final float ky, Paint paint)
	{
		float dX = kx * (float)Math.sin(Math.toRadians(angle));
		float dY = ky * (float)Math.cos(Math.toRadians(angle));
		// Runs through the center across the full width 2*kx and height 2*ky, with one end on the
		// point getCoordinates gives for the same angle.
		canvas.drawLine((getWidth() / 2.0f) - dX, (getHeight() / 2.0f) - dY, (getWidth() / 2.0f) + dX, (getHeight() / 2.0f) + dY, paint);
	}
	
	private void drawTick(Canvas canvas, final float angle, final float radius, boolean horizontal, boolean minorTick)
	{
		// Half size shrinks away from the front: with radius 100, angle 0 gives 3.3*0.045*100 =
		// 14.85 and angle 180 gives 5.85.
		float kx = (2.3f + (float)Math.cos(Math.toRadians(angle) )) * 0.045f * radius;
		// A horizontal tick becomes a tall thin bar (kx divided by 10), a vertical one a wide flat
		// bar.
		kx = horizontal ? kx / 10.0f : kx;
		float ky = (2.3f + (float)Math.cos(Math.toRadians(angle))) * 0.045f * radius;
		ky = horizontal ? ky : ky  / 10.0f;
		
		// Ticks sit on a drum seen edge-on, so the offset from center along the axis is sin(angle)
		// times radius.
		float offset = (float)Math.sin(Math.toRadians(angle)) * radius;
		float dX = (horizontal) ? offset : 0;
		float dY = (horizontal) ? 0 : offset;

		float x = (getWidth()  / 2.0f) + dX;
		float y = (getHeight() / 2.0f) + dY;

		// Only ticks from 270 through 90 degrees are on the near half; the others get the faint
		// background fill and no outline.
		boolean visible = (270.0f <= angle) || (angle <= 90.0f);
		
		canvas.drawRect(x - kx, y - ky, x + kx, y + ky, visible ? m_paintAttitudeInner : m_paintAttitudeBackground);
		
		if (visible)
		{
			canvas.drawRect(x - kx, y - ky, x + kx, y + ky, m_paintAttitudeOuter);
		}
		
		// Only the major tick, the one at the current angle, gets a text label.
		if (!minorTick)
		{
			Unit.GetAngleText(angle, m_scratch);
			
			// Convert scratch to string
			String str = m_scratch.toString();
			
			m_paintTxt.getTextBounds(str, 0, str.length(), m_bounds);
			
			if (horizontal)
			{
				// The label goes below a horizontal tick; adding half its width to the
				// right-aligned x centers the text on the tick.
				x += m_bounds.width() / 2;
				y += m_bounds.height() + ky;
			}
			else
			{
				y += m_bounds.height() / 2;
				// The label goes to the right of a vertical tick, ending one text width past a 2
				// pixel gap after the tick edge.
				x += kx + 2 + m_bounds.width();
			}
			
			canvas.drawText(str, x, y, m_paintTxt);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		final float x0 = getWidth() / 2.0f;
		final float y0 = getHeight() / 2.0f;
		// Radius keeps a 10dp margin; r takes the smaller axis so the dial stays circular, and rX0
		// = rY0 = 0.8667 r is the inner radius for the needle and markers.
		final float rX = (getWidth() / 2.0f) - 10 * getResources().getDisplayMetrics().density + 0.5f;
		final float rY = (getHeight() / 2.0f) - 10 * getResources().getDisplayMetrics().density + 0.5f;
		final float r = Math.min(rX, rY);
		final float rX0 = 0.8666666667f * r;
		final float rY0 = 0.8666666667f * r;
		
		// While pressed, only the filled circle is drawn and no position data is read.
		if (isPressed()) 
		{
			canvas.drawCircle(x0, y0, r,  m_paintInner);
		} 
		else 
		{
			m_bmCompassRectDst.left   = (int)(x0 - r);
			m_bmCompassRectDst.top    = (int)(y0 - r);
			m_bmCompassRectDst.right  = (int)(x0 + r);
			m_bmCompassRectDst.bottom = (int)(y0 + r);
			canvas.drawBitmap(m_bmCompass, m_bmCompassRectSrc, m_bmCompassRectDst, m_paintTransparent);
			
			final MyPosition position = MyPosition.getInstance();
			
			// Without a MyPosition instance only the dial bitmap is drawn.
			if (null != position)
			{
				final MyAcceleration acceleration = position.getAcceleration();
				final MyLocation location = position.getLocation();
				final MySatellites satellites = position.getSatellites();
				final MyOrientation orientation = position.getOrientation();
				final MyMagneticField magneticField = position.getMagneticField();

				// A positive GPS speed means the bearing of travel is used; when standing still
				// the sensor azimuth is used.
				final float selectedHeading = (0 < location.getLocation().getSpeed()) ? location.getAnimatedBearing() : orientation.getAnimatedAzimuth();
						
				// Shading depends on the heading relative to -60 degrees
				final int lightingA =(int)Math.abs(MyMath.AngleDelta(selectedHeading, -60));
				
				// The needle tips sit at +k and -k from the center; at heading 0, +k lies below
				// the center, so the red-tinted pair pointing to -k faces the same way as the N
				// letter.
				float kX = rX0 * (float)Math.sin(Math.toRadians(selectedHeading));
				float kY = rY0 * (float)Math.cos(Math.toRadians(selectedHeading));

				// Draw four shaded triangles forming the needle along the heading
				float dx = kX / 8.0f;
				// Rotating (kX, kY) by 90 degrees and dividing by 8 gives the needle's half width,
				// e.g. heading 0 with rY0 = 100 gives base corners 12.5 pixels left and right of
				// center.
				float dy = kY / 8.0f;

				// Top west arrow
				m_pathArrow.reset();
				m_pathArrow.moveTo(x0, y0);
				m_pathArrow.lineTo(x0 - dy, y0 + dx);
				m_pathArrow.lineTo(x0 + kX, y0 + kY);
				m_pathArrow.close();
				// The two gray halves use complementary shades (230-L and L+50), so as the
				// lighting value grows one darkens while the other brightens.
				m_paintArrow.setARGB(180, 230-lightingA, 230-lightingA, 230-lightingA);
				canvas.drawPath(m_pathArrow, m_paintArrow);

				// Top east arrow
				m_pathArrow.reset();
				m_pathArrow.moveTo(x0, y0);
				m_pathArrow.lineTo(x0 + dy, y0 - dx);
				m_pathArrow.lineTo(x0 + kX, y0 + kY);
				m_pathArrow.close();
				m_paintArrow.setARGB(180, lightingA+50, lightingA+50, lightingA+50);
				canvas.drawPath(m_pathArrow, m_paintArrow);

				// Bottom east arrow
				m_pathArrow.reset();
				m_pathArrow.moveTo(x0, y0);
				m_pathArrow.lineTo(x0 + dy, y0 - dx);
				m_pathArrow.lineTo(x0 - kX, y0 - kY);
				m_pathArrow.close();
				m_paintArrow.setARGB(180, 255, 50+lightingA, 50+lightingA);
				canvas.drawPath(m_pathArrow, m_paintArrow);
					
				// Bottom west arrow
				m_pathArrow.reset();
				m_pathArrow.moveTo(x0, y0);
				m_pathArrow.lineTo(x0 - dy, y0 + dx);
				m_pathArrow.lineTo(x0 - kX, y0 - kY);
				m_pathArrow.close();
				m_paintArrow.setARGB(180, 255, 230-lightingA, 230-lightingA);
				canvas.drawPath(m_pathArrow, m_paintArrow);

				// Together the two lines form a cross through the center along the heading and
				// across it.
				drawLine(canvas, selectedHeading, rX0, rY0, m_paintWhite);
				drawLine(canvas, selectedHeading + 90.0f, rX0, rY0, m_paintWhite);
				
				if (!m_overlay)
				{
					// location accuracy, largest for (available)accuracy(25 meter or more)
					float s  = (location.getLocation().hasAccuracy() ? Math.min(location.getLocation().getAccuracy(), 25f) / 25f : 1f);
					// An accuracy of 10 m gives s = 0.4 and an oval at 40 percent of the inner
					// radius; 25 m or worse, or no accuracy, fills the whole inner radius.
					float kx = s * rX0;
					float ky = s * rY0;
					
					m_accuracyRect.left   = x0 - kx;
					m_accuracyRect.top    = y0 - ky;
					m_accuracyRect.right  = x0 + kx;
					m_accuracyRect.bottom = y0 + ky;
					canvas.drawOval(m_accuracyRect, m_paintAccuracy);
				}
					
				// Because getCoordinates runs counterclockwise, W sits 90 degrees after N and E
				// 270 degrees after it.
				drawBitmap(canvas, m_bmN, selectedHeading - 0.0f, r, r, m_paintOpaque);
				drawBitmap(canvas, m_bmW, selectedHeading + 90.0f, r, r, m_paintOpaque);
				drawBitmap(canvas, m_bmS, selectedHeading + 180.0f, r, r, m_paintOpaque);
				drawBitmap(canvas, m_bmE, selectedHeading + 270.0f, r, r, m_paintOpaque);
				
				if (!m_overlay)
				{
					// The magnet is placed by the magnetic field's own azimuth, without adding
					// selectedHeading.
					float magndeticAngle = magneticField.getAnimatedAzimuth();
					drawBitmap(canvas, m_bmMagneticNorth, magndeticAngle, rX0, rY0, m_paintOpaque);
				}
				
				if (!m_overlay && MySettings.GetCompassDirection())
				{
					// The outline is only translated, never rotated, so it always points to the
					// top of the view; with r = 100, dirX = 55, dirY = 33 and dirZ is about 77.8.
					final float dirX = r * 0.5f * 1.1f;
					final float dirY = r * 0.3f * 1.1f;
					final float dirZ = (float)Math.sqrt(2.0f * dirX * dirX);
					
					m_pointsSrc[0]  = 0.0f;
					m_pointsSrc[1]  = -dirZ;
					m_pointsSrc[2]  = dirX;
					m_pointsSrc[3]  = dirX;
					m_pointsSrc[4]  = 0.0f;
					m_pointsSrc[5]  = dirY;
					m_pointsSrc[6]  = -dirX;
					m_pointsSrc[7]  = dirX;
					
					// Shift to the view center
					m_matrix.reset();
					m_matrix.postTranslate(x0, y0);

					// Apply transformation
					m_matrix.mapPoints(m_pointsDst, m_pointsSrc);
					
					m_path.reset();
					m_path.moveTo(m_pointsDst[0], m_pointsDst[1]);
					m_path.lineTo(m_pointsDst[2], m_pointsDst[3]);
					m_path.lineTo(m_pointsDst[4], m_pointsDst[5]);
					m_path.lineTo(m_pointsDst[6], m_pointsDst[7]);
					m_path.close();
					canvas.drawPath(m_path, m_paintUserDirection);
				}
					
				if (!m_overlay && MySettings.GetCompassRollPitch())
				{
					{
						// One labelled pitch tick at the current angle, then 15 unlabelled ticks
						// 22.5 degrees apart, together covering all 360 degrees.
						float angle = orientation.getAnimatedPitch();
						drawTick(canvas, angle, rY0, false, false);
						
						float tmpAngle = angle;
						for (int i = 1; i < 16.0f; i++)
						{
							tmpAngle = MyMath.AngleFix(tmpAngle + 22.5f);
							drawTick(canvas, tmpAngle, rY0, false, true);
						}
					}

					{
						// The same 16-tick drum for roll, laid out horizontally.
						float angle = orientation.getAnimatedRoll();
						drawTick(canvas, angle, rY0, true, false);
						
						float tmpAngle = angle;
						for (int i = 1; i < 16.0f; i++)
						{
							tmpAngle = MyMath.AngleFix(tmpAngle + 22.5f);
							drawTick(canvas, tmpAngle, rY0, true, true);
						}
					}
				}
				
				// Iterating under the satellites object's lock keeps out writers that lock on the
				// same object while the list is read.
				if (!m_overlay && location.getFix() && MySettings.GetCompassSatelliteStatus())
				{
					// Satellites
					synchronized (satellites)
					{
						List<MySatellite> list = satellites.getSatellites();

						Iterator<MySatellite> iterator = list.iterator();
						
						while (iterator.hasNext())
						{
							final MySatellite satellite = iterator.next();
							
							if (satellite.m_valid)
							{
								// Subtracting the azimuth matches the letter layout: azimuth 90
								// lands at selectedHeading + 270, where E is drawn.
								final float heading = selectedHeading - satellite.m_azimuth;
								// Math.cos takes m_elevation as radians; the marker is at the
								// center when the cosine is 0 and at rX0 when it is 1.
								final float ringScale = (float)Math.cos(satellite.m_elevation);
								m_scratch.setLength(0);
								m_scratch.append(satellite.m_prn);
								drawSatellite(canvas, m_bmSatellite, m_scratch, satellite.m_usedInFix, heading, rX0*ringScale, rY0*ringScale, m_paintOpaque);
							}
						}
					}
				}
				
				if (!m_overlay)
				{
					float gx = acceleration.getGforceSideward();
					float gy = acceleration.getGforceForward();
					// The total g, capped at 1, scales the radius so the marker never leaves the
					// inner circle.
					float gz = Math.min(1, acceleration.getGforce());
					
					// atan2 of sideways over forward g gives the direction in degrees, with 0 at
					// the top like the N letter.
					float dir = 180.0f * (float)(Math.atan2(gx, gy) / Math.PI); // In degrees
					drawBitmap(canvas, m_bmBomb, dir, rX0 * gz, rY0 * gz, m_paintOpaque);
				}
				
				{
					Target target = Target.getInstance();
					
					if ((null != target) && (null != location.getLocation()))
					{
						final int maxDistance = 25;
						float distance = target.getLocation().distanceTo(location.getLocation());
						
						// Distance is capped at 25 m, so a target 10 m away sits at 0.4 of the
						// inner radius and anything farther sits on its edge.
						final float s = Math.min(distance, maxDistance) / maxDistance;
						
						final float sX0 = s * rX0;
						final float sY0 = s * rY0;

						// bearingTo runs from the target to the current position, so adding 180
						// turns it toward the target before it is subtracted from the heading, as
						// the satellites do.
						float bearing  = 180.0f + selectedHeading - target.getLocation().bearingTo(location.getLocation());
						bearing = MyMath.AngleFix(bearing);
						drawBitmap(canvas, m_bmTarget, bearing, sX0, sY0, m_paintOpaque);

						Bitmap bm = null;
						
						// Only Back, Forward, Left, Right and Arrive pick an icon; any other
						// advice draws none.
						switch (Navigator.getInstance().getVisibleAdvice())
						{
							case Back:
								bm = m_bmNavBack;
								break;
								
							case Forward:
								bm = m_bmNavForward;
								break;
								
							case Left:
								bm = m_bmNavLeft;
								break;
								
							case Right:
								bm = m_bmNavRight;
								break;
								
							case Arrive:
								bm = m_bmNavArrive;
								break;
								
							default:
								break;
						}
						
						if (null != bm)
						{
							float x = (getWidth()  / 2.0f) - (bm.getWidth()  / 2);
							// The icon is centered horizontally, at half the height in overlay
							// mode and one third of it otherwise.
							float y = (getHeight() / (m_overlay ? 2.0f : 3.0f)) - (bm.getHeight() / 2);
							canvas.drawBitmap(bm, x, y, m_paintOpaque);
						
							if (Navigator.NavigateState.NavigatingOffTrack == Navigator.getInstance().getNavigateState())
							{
								// The caution sign overlaps the advice icon's top-left corner,
								// shifted by a quarter of its own size.
								canvas.drawBitmap(m_bmCaution, x-0.25f*m_bmCaution.getWidth(), y-0.25f*m_bmCaution.getHeight(), m_paintOpaque);
							}
						}
					}
				}
			}
		}
	}
}
