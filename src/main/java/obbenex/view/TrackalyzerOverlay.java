/*
 * Draws the value grid for the track profile: the total distance or time centered at the top, plus
 * horizontal lines at power-of-ten steps labelled with altitude or speed. It uses the same margins
 * and scaley formula as TrackalyzerContent, so its lines match the heights of the profile.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import obbenex.com.R;
import obbenex.overlay.Track;
import obbenex.utils.MySettings;
import obbenex.utils.Unit;

public class TrackalyzerOverlay extends ImageView {
	private Trackalyzer m_trackalyzer = null;
	private DisplayMetrics m_dm;

	private final Paint m_paintTextLeft = new Paint();
	private final Paint m_paintTextCenter = new Paint();
	private final Paint m_paintLines = new Paint();
	private final Path m_path = new Path();

	private StringBuffer m_scratch = new StringBuffer(128);

	/**
	 * All three paints use the content color at 10dp; the grid lines are also set to alpha 150.
	 */
	public TrackalyzerOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_dm = getResources().getDisplayMetrics();
		final float textSize = 10 * m_dm.density + 0.5f;

		m_paintTextLeft.setColor(getResources().getColor(R.drawable.content));
		m_paintTextLeft.setAntiAlias(true);
		m_paintTextLeft.setTextSize(textSize);
		m_paintTextLeft.setTextAlign(Paint.Align.LEFT);

		m_paintTextCenter.setColor(getResources().getColor(R.drawable.content));
		m_paintTextCenter.setAntiAlias(true);
		m_paintTextCenter.setTextSize(textSize);
		m_paintTextCenter.setTextAlign(Paint.Align.CENTER);

		m_paintLines.setColor(getResources().getColor(R.drawable.content));
		m_paintLines.setAlpha(150);
		m_paintLines.setStrokeWidth(1);
		m_paintLines.setStyle(Paint.Style.STROKE);
		m_paintLines.setAntiAlias(true);
	}

	/**
	 * Measures to the same fixed size as TrackalyzerContent, based on the display metrics.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mW = super.getSuggestedMinimumWidth();
		int mH = super.getSuggestedMinimumHeight();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mW = super.getSuggestedMinimumWidth() < super.getMeasuredWidth() ? super.getMeasuredWidth()
				: super.getSuggestedMinimumWidth();
		mH = super.getSuggestedMinimumHeight() < super.getMeasuredHeight() ? super
				.getMeasuredHeight() : super.getSuggestedMinimumHeight();
		if (mH == 0)
			mH = mW / 2;
		setMeasuredDimension(m_dm.widthPixels - 12, m_dm.heightPixels / 2);
	}

	public void setTrackalyzer(Trackalyzer trackalyzer) {
		m_trackalyzer = trackalyzer;
	}

	@Override
	public void onDraw(Canvas canvas) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		Track track = m_trackalyzer == null ? null : m_trackalyzer.getTrack();
		// Nothing is drawn without a trackalyzer, a track and a point list; an empty list is still
		// drawn.
		if (m_trackalyzer == null || track == null || track.getTrackPoints() == null)
			return;

		drawGrid(canvas);
	}

	/**
	 * Draws the value grid and the total distance / time.
	 * 
	 * @param canvas
	 */
	private void drawGrid(Canvas canvas) {
		// Area of the view we can use to paint the track profile
		final float w = getWidth();
		final float h = getHeight();
		final float freeRowsTop = 22 * m_dm.density + 0.5f;
		final float freeRowsBottom = 22 * m_dm.density + 0.5f;
		boolean showSpeed = (MySettings.TrackStyleType.SPEED_AVG == MySettings.GetTrackalyzerStyle() || MySettings
				.GetTrackalyzerStyle() == MySettings.TrackStyleType.SPEED_PLUS_MIN);
		boolean distanceBased = MySettings.GetTrackalyzerDistanceBased();

		// Our min and max values
		final float miny = m_trackalyzer.getMinY();
		final float maxy = m_trackalyzer.getMaxY();
		final float spany = m_trackalyzer.getSpanY();

		// Calculate how many px we need to paint the selected min -/ max range.
		final float scaley = Math.max(1, (h * spany / (h - freeRowsTop - freeRowsBottom)));

		// Track result
		Track track = m_trackalyzer.getTrack();

		// Paint total distance / time
		if (distanceBased) {
			float xTotal = track.getAnalyzer().getDistance();
			Unit.GetDistanceText(xTotal, m_scratch);
		}
		else {
			// The total time is divided by 1000 before it is formatted.
			Unit.GetTimeText(track.getAnalyzer().getTimeTotal(false) / 1000L, m_scratch);
		}
		// The baseline sits one text height below the top, so the text stays inside the view.
		canvas.drawText(m_scratch.toString(), w / 2, m_paintTextCenter.getTextSize(),
				m_paintTextCenter);

		// Min max lines
		float decy = 1f;
		// Finds the power-of-ten step just below the span. For spany = 350, decy grows 1 → 10 →
		// 100 → 1000, then drops back to 100. For a zero span, decy stays 1.
		while (decy < spany) {
			decy *= 10f;
		}
		while (0 < spany && spany < decy) {
			decy /= 10f;
		}
		// Altitude lines start at miny rounded down to a multiple of the step (1234 with step 100
		// gives 1200); speed lines start at miny itself.
		for (float valy = (showSpeed ? miny : miny - (miny % decy)); valy <= maxy; valy += decy) {
			// Same y mapping as the profile view.
			float y = h - (valy - miny) * h / scaley - freeRowsBottom;
			m_path.reset();
			m_path.moveTo(0, y);
			m_path.lineTo(w, y);
			canvas.drawPath(m_path, m_paintLines);
			if (showSpeed) {
				Unit.GetSpeedTextNoConvert(valy, m_scratch);
			}
			else {
				Unit.GetAltitudeTextNoConvert(valy, m_scratch);
			}
			// The label is left-aligned at x = 0, 2dp above its line.
			canvas.drawText(m_scratch.toString(), 0, y - (2 * m_dm.density + 0.5f), m_paintTextLeft);
		}
	}
}
