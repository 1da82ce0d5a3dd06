/*
 * Fills a map click info panel with the clicked coordinates, an away view for that spot and, when
 * a POI was hit, its icon and title plus details that depend on its type. The base class setPoint
 * stores the values, calls init once to bind the child views, and calls invalidate. The override
 * here then writes the coordinate, POI and measurement parts. invalidate recomputes the track
 * figures (distance and elapsed time up to the selected point) and the recording marker, so it can
 * run again while a track changes. Two scratch buffers are reused by every step to build text.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Paint;
import android.location.Location;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.R;
import obbenex.overlay.Buddy;
import obbenex.overlay.FeaturePoint;
import obbenex.overlay.MyPoi;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.Language;
import obbenex.utils.MySettings;
import obbenex.utils.Unit;

public class ClickInfoCoordinatesView extends ClickInfoView {
	
	private TextView	m_lat;
	private TextView	m_lon;
	private TextView    m_lat_label;
	private TextView    m_lon_label;
	private ImageView   m_icon;
	private ImageView   m_recording;
	private TextView	m_title;
	private TextView	m_distance;
	private TextView	m_time;
	private ImageView   m_featurepointIcon;
	private TextView	m_featurepointInfo;
	private AwayView	m_awayView;
	/**
	 * Shared text buffer reused by init, setPoint and invalidate for each piece of text;
	 * m_scratch2 receives the second coordinate part from GetCoordinatesText.
	 */
	private StringBuffer m_scratch = new StringBuffer(128);
	private StringBuffer m_scratch2 = new StringBuffer(128);
	/**
	 * Clicked point as a Location, rebuilt on each setPoint and handed to the away view.
	 */
	private Location m_clickLocation;

	//=========================================================================
	public ClickInfoCoordinatesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//=========================================================================
	@Override
	protected void init() {
		// Runs once, from the base class on the first setPoint: binds child views by id, then sets
		// each coordinate label to the short name followed by a colon.
		m_lat_label = (TextView)findViewById(R.id.lat_label);
		m_lat = (TextView)findViewById(R.id.lat);
		m_lon_label = (TextView)findViewById(R.id.lon_label);
		m_lon = (TextView)findViewById(R.id.lon);
		m_awayView = (AwayView)findViewById(R.id.away);
		m_icon = (ImageView)findViewById(R.id.icon);
		m_recording = (ImageView)findViewById(R.id.recording);
		m_title = (TextView)findViewById(R.id.title);
		m_distance = (TextView)findViewById(R.id.distance);
		m_time = (TextView)findViewById(R.id.time);
		m_featurepointIcon = (ImageView)findViewById(R.id.featurepointicon);
		m_featurepointInfo = (TextView)findViewById(R.id.featurepointinfo);
		
		// The buffer is cleared before appending, since append alone would keep earlier text.
		m_scratch.setLength(0);
		m_scratch.append(Language.S_LatitudeShort());
		m_scratch.append(':');
		m_lat_label.setText(m_scratch);
		m_scratch.setLength(0);
		m_scratch.append(Language.S_LongitudeShort());
		m_scratch.append(':');
		m_lon_label.setText(m_scratch);
	}

	//=========================================================================
	@Override
	public void setPoint(final GeoPoint p, final GeoPoint p2, final MyPoi poi, final boolean selectedTarget, final int zoomLevel) {
		// The base call stores the points and POI and may run init and invalidate, so the child
		// views are bound before the code below uses them.
		super.setPoint(p, p2, poi, selectedTarget, zoomLevel);

		// The provider name is empty because the Location only carries latitude and longitude for
		// formatting and for the away view.
		m_clickLocation = new Location("");
		m_clickLocation.setLatitude(getPoint().getLatitude());
		m_clickLocation.setLongitude(getPoint().getLongitude());
		Log.d("ClickInfoCoordinate.setPoint", String.format("m_clickLocation(%f,%f)", m_clickLocation.getLatitude(), m_clickLocation.getLongitude()));

		Unit.GetCoordinatesText(m_clickLocation.getLatitude(), m_clickLocation.getLongitude(), m_scratch, m_scratch2);

		m_lat.setText(m_scratch);
		
		m_lon.setText(m_scratch2);
		// An empty second buffer means the coordinates came back as one string in m_lat, so both
		// labels and the longitude field are hidden.
		if (0 == m_scratch2.length()) {
			m_lat_label.setVisibility(View.GONE);
			m_lon_label.setVisibility(View.GONE);
			m_lon.setVisibility(View.GONE);
		} else {
			m_lat_label.setVisibility(View.VISIBLE);
			m_lon_label.setVisibility(View.VISIBLE);
			m_lon.setVisibility(View.VISIBLE);
		}
		m_awayView.setLocation(m_clickLocation);
		// Without a POI only the coordinates and the away view remain.
		if (null == getPoi()) {
			m_icon.setVisibility(View.GONE);
			m_recording.setVisibility(View.GONE);
			m_title.setVisibility(View.GONE);
			m_distance.setVisibility(View.GONE);
			m_time.setVisibility(View.GONE);
			m_featurepointIcon.setVisibility(View.GONE);
			m_featurepointInfo.setVisibility(View.GONE);
		} else {
			final boolean isBuddy = getPoi() instanceof Buddy;
			final boolean isTrack = getPoi() instanceof Track;
			m_icon.setImageResource(getPoi().getResourceID());
			m_icon.setVisibility(View.VISIBLE);
			
			final String title = getPoi().getTitle();
		
			// The title is rendered as HTML. A title containing a strike tag also sets the
			// strike-through flag on the whole view, and the flag is cleared otherwise because the
			// same view is reused for later clicks.
			m_title.setText(Html.fromHtml(title));
			if (poi.getTitle().contains("<strike>")) {
				m_title.setPaintFlags(m_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				m_title.setPaintFlags(m_title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			m_title.setVisibility(View.VISIBLE);
			
			// A buddy shows its time instead of a distance.
			if (isBuddy) {
				final Buddy buddy = (Buddy)getPoi();
				m_distance.setVisibility(View.GONE);
				Unit.GetDateTimeText(buddy.getTime(), m_scratch);
				m_time.setText(m_scratch);
				m_time.setVisibility(View.VISIBLE);
				m_featurepointIcon.setVisibility(View.GONE);
				m_featurepointInfo.setVisibility(View.GONE);
			} else if (isTrack) {
				final FeaturePoint featurePoint = ((Track)getPoi()).getSelectedFeaturePoint();
				if (null == featurePoint || null == featurePoint.getTitle()) {
					m_featurepointIcon.setVisibility(View.GONE);
					m_featurepointInfo.setVisibility(View.GONE);
				} else {
					m_featurepointIcon.setImageResource(featurePoint.getResourceID());
					m_featurepointIcon.setVisibility(View.VISIBLE);
					m_featurepointInfo.setText(featurePoint.getTitle());
					m_featurepointInfo.setVisibility(View.VISIBLE);
				}
			} else {
				m_distance.setVisibility(View.GONE);
				m_time.setVisibility(View.GONE);
				m_featurepointIcon.setVisibility(View.GONE);
				m_featurepointInfo.setVisibility(View.GONE);
				
			}
		}
		// Measures from the second point to the first. A gap below 2 counts as zero, so two nearly
		// identical points show no measurement.
		float d = 0;
		float heading = 0;
		if (null != m_point && null != m_point2) {
			final TrackPoint tp = new TrackPoint(m_point, 0);
			final TrackPoint tp2 = new TrackPoint(m_point2, 0);
			
			d = tp2.distanceTo(tp);
			heading = tp2.bearingTo(tp);
			if (2 > d ) {
				d = 0;
			}
		}
		// A measurement takes over the feature point icon and text, overriding whatever the POI
		// branch set; for example d = 350 and heading 90 give the distance text, a comma, then the
		// angle text.
		if (0 < d) {
			
			m_featurepointIcon.setImageResource(R.drawable.measure);
			m_featurepointIcon.setVisibility(View.VISIBLE);

			Unit.GetDistanceText(d,  m_scratch);
			m_scratch.append(", ");
			Unit.CatAngleText(heading, m_scratch);
			m_featurepointInfo.setText(m_scratch.toString());
			m_featurepointInfo.setVisibility(View.VISIBLE);
		}
		
		// Recomputes the track figures through the override below.
		invalidate();
	}

	//=========================================================================
	@Override
	public void invalidate() {
		super.invalidate();
		// m_lat stays null until init has run, so calls made before the first setPoint only
		// invalidate the base view.
		if (null != m_lat) {
			m_awayView.invalidate();

			final boolean isTrack = getPoi() instanceof Track;
			final Track track = isTrack ? ((Track)getPoi()) : null;
			final FeaturePoint featurePoint = isTrack ? track.getSelectedFeaturePoint() : null;
			final TrackPoint trackPoint = isTrack ? track.getSelectedTrackPoint() : null;
			// A track that is not complete is still being recorded and gets the recording marker.
			final boolean isRecording = isTrack && !track.isComplete();
			
			m_recording.setVisibility(isRecording ? View.VISIBLE : View.GONE);
			
			if (isTrack) {
				float d = 0;
				long t = 0;
				// Distance and elapsed time come from the selected feature point, else the
				// selected track point, else the whole track. Elapsed time is measured from the
				// track's first point and divided by 1000, so a difference of 90000 gives 90.
				if (null != featurePoint) {
					d = featurePoint.getDistance();
					t = (featurePoint.getTime() - track.getTimeFirstTrackPoint()) / 1000;
				} else if (null != trackPoint) {
					d = trackPoint.getDistance();
					t = (trackPoint.getTime() - track.getTimeFirstTrackPoint()) / 1000;
				} else {
					d = track.getAnalyzer().getDistance();
					t = track.getAnalyzer().getTimeTotal(false) / 1000;
				}
				// A track with a download link shows only its own distance and no time.
				if (null != track.getDownloadLink()) {
					Unit.GetDistanceText(track.getDistance(), m_scratch);
					m_distance.setText(m_scratch);
					m_distance.setVisibility(View.VISIBLE);
					m_time.setVisibility(View.GONE);
				} else if (0 == d) {
					Unit.GetDistanceText(track.getAnalyzer().getDistance(), m_scratch);
					m_scratch.append(" / ");
					m_distance.setText(m_scratch);
					m_distance.setVisibility(View.VISIBLE);
					Unit.GetTimeText(track.getAnalyzer().getTimeTotal(MySettings.GetTrackalyzerExcludeStops()) / 1000, m_scratch);
					m_time.setText(m_scratch);
					m_time.setVisibility(View.VISIBLE);
				} else {
					Unit.GetDistanceText(d, m_scratch);
					// A selected point adds its share of the whole track: 500 of 2000 gives "
					// (25%)".
					if (null != featurePoint || null != trackPoint) {
						final int p = (int)(100 * d / track.getAnalyzer().getDistance());
						m_scratch.append(" (");
						m_scratch.append(p);
						m_scratch.append("%)");
					}
					// The " / " separates the distance from the time shown in the next view.
					m_scratch.append(" / ");
					m_distance.setText(m_scratch);
					m_distance.setVisibility(View.VISIBLE);
					Unit.GetTimeText(t, m_scratch);
					m_time.setText(m_scratch);
					m_time.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
