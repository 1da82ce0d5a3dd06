// Stand-in for the (modified) mapsforge MapView: centre, zoom, generator; overlays over a plain background (no tiles); pan, pinch zoom, taps.
package org.mapsforge.android.maps;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class MapView extends ViewGroup
{
	private static final int BACKGROUND = 0xfff2efe9;
	private static final byte ZOOM_MAX = 18;

	private final MapController m_controller = new MapController(this);
	private final Projection m_projection = new Projection(this);
	private final List<Overlay> m_overlays = new CopyOnWriteArrayList<Overlay>()
	{
		@Override
		public boolean add(Overlay overlay)
		{
			overlay.m_mapView = MapView.this;
			return super.add(overlay);
		}
	};
	private final int m_touchSlop;
	private volatile GeoPoint m_center = new GeoPoint(0, 0);
	private volatile int m_zoom;
	private MapGenerator m_mapGenerator;
	private MapDatabase m_mapDatabase;
	private float m_lastX, m_lastY, m_pinchDistance;
	private boolean m_moved;

	public MapView(Context context, MapGenerator mapGenerator, int mapViewMode)
	{
		super(context);
		setWillNotDraw(false);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setMapViewMode(mapGenerator, mapViewMode);
	}

	public void setMapViewMode(MapGenerator mapGenerator, int mapViewMode)
	{
		m_mapGenerator = mapGenerator;
		m_mapDatabase = requiresInternetConnection() ? null : new MapDatabase();
		moveTo(m_center, m_zoom);
	}

	public MapGenerator GetMapGenerator()
	{
		return m_mapGenerator;
	}

	public boolean requiresInternetConnection()
	{
		return m_mapGenerator != null;
	}

	public void setMapFile(String files)
	{
		if (m_mapDatabase != null)
			m_mapDatabase.open(files);
	}

	public MapDatabase getMapDatabase()
	{
		return m_mapDatabase;
	}

	public MapController getController()
	{
		return m_controller;
	}

	public Projection getProjection()
	{
		return m_projection;
	}

	public List<Overlay> getOverlays()
	{
		return m_overlays;
	}

	public GeoPoint getMapCenter()
	{
		return m_center;
	}

	public int getZoomLevel()
	{
		return m_zoom;
	}

	public int getMaxZoomLevel()
	{
		return m_mapGenerator == null ? ZOOM_MAX : m_mapGenerator.getMaxZoomLevel();
	}

	void moveTo(GeoPoint center, int zoom)
	{
		m_center = center;
		m_zoom = Math.max(0, Math.min(getMaxZoomLevel(), zoom));
		postInvalidate();
	}

	public int getLatitudeE6Span()
	{
		return m_projection.fromPixels(0, 0).latitudeE6 - m_projection.fromPixels(0, getHeight()).latitudeE6;
	}

	public int getLongitudeE6Span()
	{
		return m_projection.fromPixels(getWidth(), 0).longitudeE6 - m_projection.fromPixels(0, 0).longitudeE6;
	}

	/** zooms to the highest level at which the span around the centre fits into heightPx x widthPx */
	public void zoomToSpan(int latSpanE6, int lonSpanE6, int heightPx, int widthPx)
	{
		double latitude = m_center.getLatitude();
		int zoom = getMaxZoomLevel();
		while (zoom > 0 && (Projection.latitudeToPixelY(latitude - latSpanE6 / 2E6, zoom) - Projection.latitudeToPixelY(latitude + latSpanE6 / 2E6, zoom) > heightPx
				|| lonSpanE6 / 360E6 * Projection.worldSize(zoom) > widthPx))
			zoom--;
		moveTo(m_center, zoom);
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6)
	{
		zoomToSpan(latSpanE6, lonSpanE6, getHeight(), getWidth());
	}

	public File getCacheDirectory()
	{
		return new File(getContext().getExternalCacheDir(), "tiles");
	}

	/** no tile cache in this stand-in */
	public void setMemoryCardCacheSize(int tiles)
	{
	}

	/** no tile cache in this stand-in */
	public void setMemoryCardCachePersistence(boolean persistence)
	{
	}

	/** no built-in zoom controls in this stand-in */
	public void setBuiltInZoomControls(boolean enabled)
	{
	}

	/**
	 * Lays out nothing, because this stub has no child views; mapsforge's MapView places its zoom
	 * controls here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : m_overlays)
			overlay.draw(canvas, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		switch (e.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_lastX = e.getX();
				m_lastY = e.getY();
				m_moved = false;
				m_pinchDistance = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				m_moved = true;
				m_pinchDistance = pinchDistance(e);
				break;
			case MotionEvent.ACTION_MOVE:
				if (e.getPointerCount() > 1)
				{
					float distance = pinchDistance(e);
					if (distance > m_pinchDistance * 1.5f || distance < m_pinchDistance / 1.5f)
					{
						m_controller.setZoom(m_zoom + (distance > m_pinchDistance ? 1 : -1));
						m_pinchDistance = distance;
					}
				}
				else if (m_pinchDistance == 0)
				{
					float dx = e.getX() - m_lastX, dy = e.getY() - m_lastY;
					if (m_moved || Math.abs(dx) + Math.abs(dy) > m_touchSlop)
					{
						m_moved = true;
						moveTo(m_projection.fromPixels(getWidth() / 2.0 - dx, getHeight() / 2.0 - dy), m_zoom);
						m_lastX = e.getX();
						m_lastY = e.getY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!m_moved)
				{
					GeoPoint p = m_projection.fromPixels((int)e.getX(), (int)e.getY());
					for (int i = m_overlays.size() - 1; i >= 0; i--)
						if (m_overlays.get(i).onTap(p, this))
							break;
				}
				break;
		}
		return true;
	}

	private static float pinchDistance(MotionEvent e)
	{
		return (float)Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}
}
