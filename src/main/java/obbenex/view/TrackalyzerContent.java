/*
 * Draws a track's altitude or speed profile against distance or elapsed time, filling the area
 * under the curve, with shaded pauses, feature point icons, start and end icons, an average line
 * and a pointer at the selected position. setSelection stores a tap and invalidates the view. The
 * next onDraw resolves that tap while drawing, either to an interpolated position between two
 * track points or to a nearby feature point. It then stores the result on the track and reports it
 * to the listener. Without a tap, the draw reads the selection back from the track instead.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import obbenex.com.R;
import obbenex.overlay.FeaturePoint;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.utils.Unit;

public class TrackalyzerContent extends ImageView {
	private Context m_context = null;
	private Trackalyzer m_trackalyzer = null;
	private DisplayMetrics m_dm;

	/**
	 * Loaded once in the constructor and drawn at the selected position on each pass.
	 */
	private final Bitmap m_bmPointer;
	private final Paint m_paintBitmap = new Paint();
	private final Paint m_paintTrackArea = new Paint();
	private final Paint m_paintPaused = new Paint();
	private final Paint m_paintTextCenter = new Paint();
	private final Paint m_paintPointerline = new Paint();
	private final Path m_path = new Path();

	// Current selected position
	private FeaturePoint m_selectionFp;
	/**
	 * The selection persists between draws. m_selection_time is measured from the time of the
	 * track's first point, and m_selectionFp stays null when the selection is an interpolated
	 * position rather than a feature point.
	 */
	private float m_selection_distance;
	private long m_selection_time;
	private float m_selection_altitude;
	private float m_selection_speed;
	/**
	 * Each draw reuses this buffer as the output of the Unit text formatters.
	 */
	private StringBuffer m_scratch = new StringBuffer(128);

	/**
	 * Tap position in view pixels, read only while m_snap is true.
	 */
	private float m_tapX = Float.MAX_VALUE;
	private float m_tapY = 0;
	/**
	 * m_snap is set by setSelection. m_onSelection is set by forceOnSelection or by a change of
	 * axis mode. The end of each draw clears both.
	 */
	private boolean m_snap = false;
	private boolean m_onSelection = false;
	private OnSelectionListener m_onSelectionListener;

	// Distance or time based trackalyzer.
	private boolean m_distanceBased = true;

	public TrackalyzerContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		// The cast requires the arrow resource to be a BitmapDrawable; any other drawable type
		// throws ClassCastException.
		m_bmPointer = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.arrow))
				.getBitmap();

		m_dm = getResources().getDisplayMetrics();

		m_paintBitmap.setARGB(255, 0, 0, 0);
		m_paintBitmap.setAntiAlias(true);

		m_paintTrackArea.setColor(Color.RED);
		m_paintTrackArea.setAlpha(200);
		m_paintTrackArea.setStyle(Paint.Style.FILL);
		m_paintTrackArea.setAntiAlias(false);

		m_paintTextCenter.setColor(getResources().getColor(R.drawable.content));
		m_paintTextCenter.setAntiAlias(true);
		// Density-scaled size: at density 2, 25 * 2 + 0.5 gives 50.5 px.
		m_paintTextCenter.setTextSize(25 * m_dm.density + 0.5f);
		m_paintTextCenter.setTextAlign(Paint.Align.CENTER);

		m_paintPointerline.setColor(Color.BLACK);
		m_paintPointerline.setAntiAlias(true);
		m_paintPointerline.setTextSize(15 * m_dm.density + 0.5f);
		m_paintPointerline.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Whatever the parent's specs, the view measures to the display width minus 12 px by half the
	 * display height.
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
		// Metrics are fetched again on each measure, so the size follows the current display
		// dimensions.
		m_dm = getResources().getDisplayMetrics();
		setMeasuredDimension(m_dm.widthPixels - 12, m_dm.heightPixels / 2);
	}

	public void setTrackalyzer(Trackalyzer trackalyzer) {
		m_trackalyzer = trackalyzer;
	}

	/**
	 * Sets the point of interest.
	 * 
	 * @param x
	 *            X pos.
	 * @param y
	 *            Y pos.
	 */
	public void setSelection(float x, float y) {
		// The tap is not resolved here; the redraw triggered by invalidate maps it to a track
		// position.
		m_tapX = x;
		m_tapY = y;
		m_snap = true;
		invalidate();
	}

	/**
	 * Forces to execute the listener interface.
	 */
	public void forceOnSelection() {
		// This takes effect only on the next draw, because nothing here calls invalidate.
		m_onSelection = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(230, 230, 230));

		Track track = m_trackalyzer == null ? null : m_trackalyzer.getTrack();
		// If the trackalyzer, the track or its points are missing or empty, a centered wait
		// message replaces the profile.
		if (m_trackalyzer == null || track == null || track.getTrackPoints() == null || track.getTrackPoints().isEmpty()) {
			canvas.drawText(Language.S_PleaseWait(), getWidth() / 2, getHeight() / 2,
					m_paintTextCenter);
			return;
		}
		// setColor also replaces the alpha, so setAlpha has to follow it.
		m_paintTrackArea.setColor(track.getColor());
		m_paintTrackArea.setAlpha(50);
		m_paintPaused.setColor(Color.GRAY);
		drawHeightProfile(canvas);
	}

	/**
	 * Draws the height profile.
	 * 
	 * @param canvas
	 */
	private void drawHeightProfile(Canvas canvas) {
		// px density settings
		final int minDistancePx = (int) (5 * m_dm.density + 0.5f);
		// Converts dp to px with rounding. At density 1.5, delta5 = (int)(7.5 + 0.5) = 8 and
		// delta19 = (int)(28.5 + 0.5) = 29.
		final int delta1 = (int) (1 * m_dm.density + 0.5f);
		final int delta5 = (int) (5 * m_dm.density + 0.5f);
		final int delta9 = (int) (9 * m_dm.density + 0.5f);
		final int delta19 = (int) (19 * m_dm.density + 0.5f);

		// Area of the view we can use to paint the track profile
		final float w = getWidth();
		final float h = getHeight();
		// The plot keeps 12dp free at the left and right and 22dp free at the top and bottom.
		final float freeCols = 12 * m_dm.density + 0.5f;
		final float freeRowsTop = 22 * m_dm.density + 0.5f;
		final float freeRowsBottom = 22 * m_dm.density + 0.5f;
		// Speed is plotted for the two speed styles; every other style plots altitude.
		boolean showSpeed = (MySettings.TrackStyleType.SPEED_AVG == MySettings.GetTrackalyzerStyle() || MySettings
				.GetTrackalyzerStyle() == MySettings.TrackStyleType.SPEED_PLUS_MIN);
		boolean distanceBased = MySettings.GetTrackalyzerDistanceBased();
		// Switching between distance and time forces one listener callback on this draw, even
		// without a tap.
		if (m_distanceBased != distanceBased) {
			m_distanceBased = distanceBased;
			m_onSelection = true;
		}

		// Our actual min and max values
		final float miny = m_trackalyzer.getMinY();
		final float maxy = m_trackalyzer.getMaxY();
		// scaley makes a value span of spany fill the height minus both margins. With h = 400,
		// margins of 22.5 and spany = 100, scaley is about 112.7, which puts miny at y = 377.5 and
		// miny + 100 at y = 22.5. The floor of 1 keeps a zero span from dividing by zero.
		final float spany = m_trackalyzer.getSpanY();

		// Calculate how many px we need to paint the selected min -/ max range.
		final float scaley = Math.max(1, (h * spany / (h - freeRowsTop - freeRowsBottom)));

		// Track result
		Track track = m_trackalyzer.getTrack();

		// The drawing pass holds the point list's monitor, so any code that synchronizes on the
		// same list waits until drawing ends.
		synchronized (track.getTrackPoints()) {
			// Each x is valx / xTotal of the inner width. With w = 480 and freeCols = 12.5, half
			// of xTotal maps to 12.5 + 455 * 0.5 = 240.
			float xTotal = distanceBased ? track.getAnalyzer().getDistance() : track.getAnalyzer()
					.getTimeTotal(false);
			long xOffsetTime = track.getTimeFirstTrackPoint();

			if (!m_snap) {
				// Without a tap, the track's selected point is used, falling back to the last
				// entry in the list.
				TrackPoint tp = track.getSelectedTrackPoint();
				if (null == tp) {
					tp = track.getTrackPoints().get(track.getTrackPoints().size() - 1);
				}
				m_selectionFp = track.getSelectedFeaturePoint();
				m_selection_distance = tp.getDistance();
				m_selection_time = tp.getTime() - xOffsetTime;
				m_selection_speed = tp.getSpeed();
				m_selection_altitude = (float) tp.getAltitude();
			}

			// Background for height area
			m_path.reset();
			// The fill starts below and left of the view, so its outline stays off-screen.
			m_path.moveTo(-delta5, h + delta5);

			// iterate over all TrackPoints
			float xPrev = 0;
			// xPrev stays 0 until the first point is placed; the code below treats that 0 as
			// having no previous point.
			float yPrev = 0;
			float x = 0, y = 0;
			float yStart = 0;
			TrackPoint tpPrev = null;
			Paint paint = track.getPaint(null, null, false, 0);
			for (TrackPoint tp : track.getTrackPoints()) {
				// Paint paused
				if (null == tp) {
					// A null entry marks a pause. It draws a gray vertical line at the last x, and
					// it leaves tpPrev null, so the next segment is not interpolated for a tap.
					canvas.drawLine(xPrev, 0, xPrev, h, m_paintPaused);
				} else {
					// X source unit
					float valx = distanceBased ? tp.getDistance() : (tp.getTime() - xOffsetTime);

					// y source unit
					float valy = showSpeed ? Unit.GetSpeedValue(tp.getSpeed()) : Unit
							.GetAltitudeValue((float) tp.getAltitude());

					// Calculate pixels used for painting
					x = freeCols + (w - 2 * freeCols) * (valx / xTotal);

					// We start painting at the bottom, so we have to invert the
					// y-value.
					y = h - (valy - miny) * h / scaley - freeRowsBottom;

					// At the first point the fill drops from its off-screen start to this y, and
					// yStart records the height for the start icon.
					if (tp == track.getTrackPoints().get(0)) {
						// First track point.
						m_path.lineTo(-delta5, y);
						yStart = y;
					}
					if (m_snap) {
						// A tap left of the first point selects that point, with distance 0.
						if (0 == xPrev && m_tapX <= x) {
							m_selectionFp = null;
							m_selection_distance = 0;
							m_selection_time = tp.getTime() - xOffsetTime;
							m_selection_speed = tp.getSpeed();
							m_selection_altitude = (float) tp.getAltitude();
						}
						else if (null != tpPrev && xPrev < m_tapX && m_tapX <= x) {
							// Linear interpolation between neighbours. With xPrev = 100, x = 120
							// and a tap at 105, fraction = 0.25, so speed = 0.75 * previous + 0.25
							// * current.
							float fraction = (m_tapX - xPrev) / (x - xPrev);
							m_selectionFp = null;
							m_selection_distance = tpPrev.getDistance() + tpPrev.distanceTo(tp)
									* fraction;
							m_selection_time = tpPrev.getTime()
									+ (long) ((tp.getTime() - tpPrev.getTime()) * fraction)
									- xOffsetTime;
							m_selection_speed = tpPrev.getSpeed() * (1 - fraction) + tp.getSpeed()
									* fraction;
							m_selection_altitude = (float) (tpPrev.getAltitude() * (1 - fraction) + tp
									.getAltitude()
									* fraction);
						}
					}
					m_path.lineTo(x, y);

					// The track supplies the paint for each pair of neighbours. No line is drawn
					// for the first point, because xPrev is still 0.
					paint = track.getPaint(tpPrev, tp, false, 0);
					if (0 != xPrev) {
						canvas.drawLine(xPrev, yPrev, x, y, paint);
					}
				}
				xPrev = x;
				yPrev = y;
				tpPrev = tp;
			}
			// A tap right of the last plotted x selects the last entry, unless that entry is a
			// pause marker.
			if (m_snap && xPrev < m_tapX) {
				if (null != tpPrev) {
					// Touched position is outside the covered area. Use last
					// point.
					m_selectionFp = null;
					m_selection_distance = tpPrev.getDistance();
					m_selection_time = tpPrev.getTime() - xOffsetTime;
					m_selection_speed = tpPrev.getSpeed();
					m_selection_altitude = (float) tpPrev.getAltitude();
				}
			}
			float yEnd = y;

			// The fill is closed off-screen at the right and bottom, and the last segment
			// continues flat to the right edge.
			m_path.lineTo(w + delta5, y);
			m_path.lineTo(w + delta5, h + delta5);
			canvas.drawLine(xPrev, yPrev, w + delta5, y, paint);
			// Draw background
			canvas.drawPath(m_path, m_paintTrackArea);

			// Pauses are shaded only in time mode.
			if (!distanceBased) {
				// Paint pauses
				int trackpointsSize = track.getTrackPoints().size();
				// The index is not reset for each pause, so each scan resumes where the previous
				// one stopped; this requires the pause feature points to come in time order.
				int trackpointsIndex = 0;
				for (FeaturePoint fp : track.getFeaturePoints()) {
					if (FeaturePoint.Lod.TopLevel != fp.getLod()
							&& FeaturePoint.Lod.HighLevel != fp.getLod())
						continue;
					// Only paused-flag feature points at the top or high detail level are shaded.
					if (R.drawable.flagpaused != fp.getResourceID())
						continue;

					float valx = fp.getTime() - xOffsetTime;
					// In speed mode both pause edges sit at speed 0.
					float valy = showSpeed ? Unit.GetSpeedValue(0) : Unit.GetAltitudeValue(fp
							.getAltitude());

					x = freeCols + (w - 2 * freeCols) * (valx / xTotal);
					y = h - (valy - miny) * h / scaley - freeRowsBottom;

					// Polygon: from the bottom at the pause, up to the pause point, across to the
					// first track point after the pause time (or the last point), then down to the
					// bottom.
					m_path.reset();
					m_path.moveTo(x, h);
					m_path.lineTo(x, y);
					for (; trackpointsIndex < trackpointsSize; ++trackpointsIndex) {
						TrackPoint tp = track.getTrackPoints().get(trackpointsIndex);
						if (null != tp) {
							float valx2 = tp.getTime() - xOffsetTime;
							if (valx < valx2 || trackpointsIndex + 1 == trackpointsSize) {
								valy = showSpeed ? Unit.GetSpeedValue(0) : Unit.GetAltitudeValue((float) tp
										.getAltitude());
								// Calculate pixels used for painting
								x = freeCols + (w - 2 * freeCols) * (valx2 / xTotal);

								// We start painting at the bottom, so we have
								// to
								// invert the
								// y-value.
								y = h - (valy - miny) * h / scaley - freeRowsBottom;

								m_path.lineTo(x, y);
								m_path.lineTo(x, h);
								m_path.close();
								canvas.drawPath(m_path, m_paintPaused);
								break;
							}
						}
					}
				}
			}

			// Draw feature point icons
			FeaturePoint fpPrev = null;
			float valx, valy;
			for (FeaturePoint fp : track.getFeaturePoints()) {
				if (FeaturePoint.Lod.TopLevel != fp.getLod()
						&& FeaturePoint.Lod.HighLevel != fp.getLod())
					continue;

				// X source unit
				valx = distanceBased ? fp.getDistance() : (fp.getTime() - xOffsetTime);

				valy = showSpeed ? Unit.GetSpeedValue(fp.getSpeed()) : Unit.GetAltitudeValue(fp
						.getAltitude());

				// Calculate pixels used for painting
				x = freeCols + (w - 2 * freeCols) * (valx / xTotal);

				// We start painting at the bottom, so we have to invert the
				// y-value.
				y = h - (valy - miny) * h / scaley - freeRowsBottom;
				// A tap within 5dp on both axes selects this feature point, and a later match
				// overrides an earlier one.
				if (m_snap && Math.abs(x - m_tapX) < minDistancePx
						&& Math.abs(y - m_tapY) < minDistancePx) {
					m_selectionFp = fp;
					m_selection_distance = fp.getDistance();
					m_selection_time = fp.getTime() - xOffsetTime;
					m_selection_speed = fp.getSpeed();
					m_selection_altitude = fp.getAltitude();
				}
				Bitmap bm = ((BitmapDrawable) m_context.getResources().getDrawable(
						fp.getResourceID())).getBitmap();
				// The point lies 9dp from the icon's left edge and 19dp below its top.
				canvas.drawBitmap(bm, x - delta9, y - delta19, m_paintBitmap);
				fpPrev = fp;
			}
			// If no icon was hit and the tap lies right of the last drawn feature point, the
			// selection snaps to that point and replaces any interpolated position.
			if (m_snap && null == m_selectionFp && null != fpPrev) {
				// Check, if we have to snap-to the last FeaturePoint.
				valx = distanceBased ? fpPrev.getDistance() : (fpPrev.getTime() - xOffsetTime);
				valy = showSpeed ? Unit.GetSpeedValue(fpPrev.getSpeed()) : Unit.GetAltitudeValue(fpPrev
						.getAltitude());
				x = freeCols + (w - 2 * freeCols) * (valx / xTotal);

				// We start painting at the bottom, so we have to invert the
				// y-value.
				float yLast = h - (valy - miny) * h / scaley - freeRowsBottom;
				if (x < m_tapX) {
					m_selectionFp = fpPrev;
					m_selection_distance = fpPrev.getDistance();
					m_selection_time = fpPrev.getTime() - xOffsetTime;
					m_selection_speed = fpPrev.getSpeed();
					m_selection_altitude = fpPrev.getAltitude();
					m_snap = true;
				}
			}
			// Draw start icon
			Bitmap bmStart = ((BitmapDrawable) m_context.getResources().getDrawable(
					track.getResourceID())).getBitmap();
			// The start icon sits at the left margin, at the height of the first point.
			canvas.drawBitmap(bmStart, freeCols - delta9, yStart - delta19, m_paintBitmap);

			// Draw end icon
			if (!track.getAnalyzer().isComplete()) {
				// The user icon is drawn only while the analysis is incomplete, at the right
				// margin and the last point's height.
				Bitmap bmUser = ((BitmapDrawable) m_context.getResources().getDrawable(
						R.drawable.user)).getBitmap();
				canvas.drawBitmap(bmUser, w - freeCols - delta9, yEnd - delta19, m_paintBitmap);
			}

			// Draw average line and pointer position
			if (showSpeed) {
				// The average is converted to display units once, then formatted without a second
				// conversion, and placed with the same y formula as the profile.
				float avgspeed = Unit.GetSpeedValue(track.getAnalyzer().getSpeedAvg(
						MySettings.GetTrackalyzerExcludeStops()));
				Unit.GetSpeedTextNoConvert(avgspeed, m_scratch);
				valy = avgspeed;
			}
			else {
				float avgalt = Unit.GetAltitudeValue(track.getAnalyzer().getAltitudeAvg());
				Unit.GetAltitudeTextNoConvert(avgalt, m_scratch);
				valy = avgalt;
			}
			y = h - (valy - miny) * h / scaley - freeRowsBottom;
			m_paintPointerline.setStrokeWidth(1);
			canvas.drawLine(0, y, getWidth(), y, m_paintPointerline);
			// The label is centered horizontally, 2dp above the average line.
			canvas.drawText(Language.S_Avg() + ": " + m_scratch.toString(), w / 2, y - (2
					* m_dm.density + 0.5f), m_paintPointerline);

			// Draw pointer on selected item
			valx = distanceBased ? m_selection_distance : m_selection_time;
			// The selection is mapped through the same x and y formulas, so the pointer lands on
			// the profile.
			valy = showSpeed ? Unit.GetSpeedValue(m_selection_speed) : Unit.GetAltitudeValue(m_selection_altitude);
			x = freeCols + (w - 2 * freeCols) * (valx / xTotal);
			y = h - (valy - miny) * h / scaley - freeRowsBottom;
			m_paintPointerline.setStrokeWidth(3);
			canvas.drawLine(x, 0, x, getHeight(), m_paintPointerline);
			// Draw Pointer.
			canvas.drawBitmap(m_bmPointer, x - delta5, y - delta1, m_paintBitmap);

			if (m_snap) {
				// The tap result is stored on the track, so later draws without a tap read it
				// back.
				track.setSelectedPoint(m_selection_distance, m_selectionFp);
			}
			// Because both flags are cleared right after, the listener fires at most once per tap
			// or forced request.
			if (null != m_onSelectionListener && (m_snap || m_onSelection)) {
				m_onSelectionListener.onSelection(m_selection_distance, m_selection_time,
						m_selection_altitude, m_selection_speed, m_selectionFp);
			}
			m_snap = false;
			m_onSelection = false;
		}
	}

	/**
	 * Its method body is empty, so callers subclass it and override onSelection. Since the class
	 * is not static, each instance needs an enclosing TrackalyzerContent.
	 */
	public class OnSelectionListener {
		public void onSelection(float distance, long time, float altitude, float speed, FeaturePoint fp) {
		}
	}

	public void setOnSelectionListener(OnSelectionListener onSelectionListener) {
		// Only one listener is kept; a new one replaces the old, and null stops the callbacks.
		m_onSelectionListener = onSelectionListener;
	}
}
