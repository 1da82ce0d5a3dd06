/*
 * A process-wide singleton that turns the user's position and the Target into guidance. setTarget
 * resets all state and runs TargetAdvance at once. TargetAdvance moves the target along a followed
 * track and detects arrival, and updateAdvice turns the bearing into a spoken instruction. The
 * distance and ETA getters read the same Target, m_poi and m_targetPoint.
 */
package obbenex.com;

import android.location.Location;

import java.util.List;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.overlay.MyPoi;
import obbenex.overlay.Target;
import obbenex.overlay.Track;
import obbenex.overlay.TrackPoint;
import obbenex.utils.MyMath;
import obbenex.utils.MyPosition;
import obbenex.utils.SpeechEngine;

/**
 * Guidance to the target: a point, or a track to follow. Along a track the target runs ahead of
 * the user; off the track it waits at the nearest track point.
 */
public class Navigator
{
	public enum NavigateState { NotNavigating, NavigatingToPoint, NavigatingOnTrack, NavigatingOffTrack }
	public enum Advice { None, Forward, Left, Right, Back, Arrive }

	private static final float ARRIVE_DISTANCE = 20;     // m
	private static final float ON_TRACK_DISTANCE = 30;   // m, closer to a track point counts as on the track
	/**
	 * Between 30 and 60 m the previous on or off state is kept, so the spoken on-track and
	 * off-track messages don't flap near the 30 m line.
	 */
	private static final float OFF_TRACK_DISTANCE = 60;  // m, farther counts as off the track again
	private static final float LOOK_AHEAD = 25;          // m the target runs ahead along the track
	private static final float FORWARD_ANGLE = 30;       // degrees either side of the heading
	/**
	 * A bearing difference above 150 degrees asks for a U-turn, and one between 30 and 150 degrees
	 * asks for a left or right turn.
	 */
	private static final float BACK_ANGLE = 150;

	private static Navigator m_instance = null;

	private MyPoi m_poi = null;
	private int m_nearest = 0;               // track point nearest to the user; only moves on
	private TrackPoint m_targetPoint = null; // track point the target is at
	private boolean m_arrived = false;
	private NavigateState m_state = NavigateState.NotNavigating;
	private Advice m_advice = Advice.None;

	public static synchronized Navigator getInstance()
	{
		if (null == m_instance)
			m_instance = new Navigator();
		return m_instance;
	}

	/**
	 * poi is null for a bare map point. A track is followed from the point nearest to the user.
	 */
	public void setTarget(GeoPoint point, MyPoi poi)
	{
		m_poi = poi;
		// Reset to 0 so the nearest-point search of a new track starts at its first point.
		m_nearest = 0;
		m_targetPoint = null;
		m_arrived = false;
		// With NotNavigating as the previous state, the first TargetAdvance speaks neither
		// on-track nor off-track, because both messages need a previous on or off state.
		m_state = NavigateState.NotNavigating;
		m_advice = Advice.None;
		Target.set(point);
		TargetAdvance();
		SpeechEngine.speakTargetSet();
		MyPoi.updateShownPOIsAndTracks();
	}

	public void clearTarget()
	{
		Target.clear();
		m_poi = null;
		m_targetPoint = null;
		m_arrived = false;
		m_state = NavigateState.NotNavigating;
		m_advice = Advice.None;
		MyPoi.updateShownPOIsAndTracks();
	}

	public MyPoi getTargetedPoi()
	{
		return m_poi;
	}

	/**
	 * Moves the target along a followed track and tells when the target is reached.
	 */
	public void TargetAdvance()
	{
		if (null == Target.getInstance())
			return;
		Location location = MyPosition.getInstance().getLocation().getLocation();
		List<TrackPoint> points = (m_poi instanceof Track) ? ((Track)m_poi).getTrackPoints() : null;
		if (null == points || points.isEmpty())
		{
			m_state = NavigateState.NavigatingToPoint;
		}
		else
		{
			NavigateState state;
			synchronized (points)
			{
				float min = Float.MAX_VALUE;
				// The search starts at m_nearest, so an earlier point that is nearer, for example
				// where a track loops back, is never chosen. Null entries are pauses and count as
				// infinitely far away.
				for (int i = m_nearest; i < points.size(); i++)
				{
					float d = null == points.get(i) ? Float.MAX_VALUE : points.get(i).distanceTo(location);
					if (d < min)
					{
						min = d;
						m_nearest = i;
					}
				}
				// For example, at 45 m from the nearest point the user stays on track if already
				// on track, and counts as off track otherwise.
				boolean onTrack = ON_TRACK_DISTANCE >= min || (NavigateState.NavigatingOnTrack == m_state && OFF_TRACK_DISTANCE >= min);
				state = onTrack ? NavigateState.NavigatingOnTrack : NavigateState.NavigatingOffTrack;
				int i = m_nearest;
				// On track, the target becomes the first point whose track distance is at least 25
				// m beyond the nearest point, or else the last point; pauses are stepped over. For
				// example, with the nearest point at 1000 m and points at 1010, 1020 and 1030 m,
				// the target is at 1030. Off track, the target stays at the nearest point.
				while (onTrack && i + 1 < points.size() && (null == points.get(i) || points.get(i).getDistance() < points.get(m_nearest).getDistance() + LOOK_AHEAD))
					i++;
				m_targetPoint = points.get(i);
			}
			Target.set(m_targetPoint.getPoint());
			if (NavigateState.NavigatingOnTrack == state && NavigateState.NavigatingOffTrack == m_state)
				SpeechEngine.speakOnTrack();
			else if (NavigateState.NavigatingOffTrack == state && NavigateState.NavigatingOnTrack == m_state)
				SpeechEngine.speakOffTrack();
			// The new state is stored only after the comparison, so the next call compares against
			// this one.
			m_state = state;
		}
		// the point, or the end of the track
		boolean end = null == m_targetPoint || m_targetPoint == points.get(points.size() - 1);
		// Arrival is spoken once per target, because m_arrived stays true until setTarget or
		// clearTarget. On a track, the target must first have reached the last point, and within
		// 20 m of it.
		if (!m_arrived && end && ARRIVE_DISTANCE >= getDistanceToPointOrTrack())
		{
			m_arrived = true;
			SpeechEngine.speakTargetReached(false);
		}
	}

	/**
	 * The advice from the bearing to the target relative to the course: the GPS bearing when
	 * moving, the compass when standing. A changed advice is spoken.
	 */
	public void updateAdvice()
	{
		Target target = Target.getInstance();
		Advice advice = Advice.None;
		if (null != target)
		{
			if (m_arrived)
			{
				advice = Advice.Arrive;
			}
			else
			{
				MyPosition position = MyPosition.getInstance();
				Location location = position.getLocation().getLocation();
				// The GPS bearing is used only while the user is moving, because it carries no
				// direction when standing still.
				float heading = (0 < location.getSpeed()) ? location.getBearing() : position.getOrientation().getAnimatedAzimuth();
				float delta = MyMath.AngleDelta(location.bearingTo(target.getLocation()), heading);
				// A delta within ±30 degrees gives Forward and one beyond ±150 gives Back.
				// Otherwise a positive delta gives Right and a negative one Left; for example, -70
				// gives Left.
				advice = FORWARD_ANGLE >= Math.abs(delta) ? Advice.Forward : BACK_ANGLE < Math.abs(delta) ? Advice.Back : 0 < delta ? Advice.Right : Advice.Left;
			}
		}
		// Only a change is spoken, so repeated updates don't repeat the advice. Arrive and None
		// stay silent here.
		if (advice != m_advice)
		{
			m_advice = advice;
			switch (advice)
			{
				case Forward: SpeechEngine.speakStraightAhead(false); break;
				case Left: SpeechEngine.speakTurnLeft(false); break;
				case Right: SpeechEngine.speakTurnRight(false); break;
				case Back: SpeechEngine.speakMakeUTurn(false); break;
				default: break;
			}
		}
	}

	public Advice getVisibleAdvice()
	{
		return m_advice;
	}

	public NavigateState getNavigateState()
	{
		return m_state;
	}

	/**
	 * From the user to the target: the point, or the track point the target is at.
	 */
	public float getDistanceToPointOrTrack()
	{
		Target target = Target.getInstance();
		return null == target ? 0 : target.getLocation().distanceTo(MyPosition.getInstance().getLocation().getLocation());
	}

	/**
	 * Along the track from the target to its end; 0 for a point.
	 */
	public float getRemainingTrackDistance()
	{
		// The track's total distance minus the target's distance from the start. For example, a
		// 5000 m track with the target at 3200 m leaves 1800 m.
		return null == m_targetPoint ? 0 : ((Track)m_poi).getDistance() - m_targetPoint.getDistance();
	}

	/**
	 * Seconds to go at the current speed; Long.MAX_VALUE when unknown.
	 */
	public long getETA()
	{
		MyPosition.MyLocation location = MyPosition.getInstance().getLocation();
		float speed = location.getLocation().getSpeed();
		if (!location.getFix() || 0 >= speed)
			return Long.MAX_VALUE;
		// For example, 200 m to the target plus 1800 m along the track at 4 m/s gives 500 s. The
		// cast truncates any fraction.
		return (long)((getDistanceToPointOrTrack() + getRemainingTrackDistance()) / speed);
	}
}
