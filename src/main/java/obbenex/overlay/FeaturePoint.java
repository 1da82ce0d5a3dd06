/*
 * A map marker made from one track point. It copies the point's distance and speed at
 * construction, so later changes to the TrackPoint don't reach them. The ordinal of its Lod sets
 * the zoom level from which ItemsOverlay draws it, and hiding its track hides it too.
 */
package obbenex.overlay;

/**
 * A marker along a track: a pause, the finish, the highest and lowest point, or a distance pole.
 * The level of detail tells how important it is; the Trackalyzer shows the two top levels only.
 */
public class FeaturePoint extends MyOverlayItem
{
	public enum Lod { TopLevel, HighLevel, MediumLevel, LowLevel }

	private final Track m_track;
	private final Lod m_lod;
	private final float m_distance;
	private final float m_speed;

	public FeaturePoint(Track track, TrackPoint tp, int picID, String title, Lod lod)
	{
		super(tp.getPoint(), (float)tp.getAltitude(), title, "", tp.getTime(), picID);
		m_track = track;
		m_lod = lod;
		m_distance = tp.getDistance();
		m_speed = tp.getSpeed();
	}

	public Track getTrack() { return m_track; }
	public Lod getLod() { return m_lod; }
	public float getDistance() { return m_distance; }
	public float getSpeed() { return m_speed; }
}
