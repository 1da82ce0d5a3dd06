/*
 * Extends the click info panel for a map point with a looked-up address and a Street View
 * thumbnail. setPoint resets both to placeholders and starts two asynchronous lookups. Each
 * callback drops its result unless getPoint still returns the same GeoPoint object, and otherwise
 * posts the update through m_handler. The Street View callback also decides whether the go button
 * appears and notifies an optional OnUpdateListener.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.mapsforge.android.maps.GeoPoint;

import obbenex.com.R;
import obbenex.overlay.MyPoi;
import obbenex.utils.ExternalIntents;
import obbenex.utils.LookupAddressTask;
import obbenex.utils.LookupStreetViewTask;

public class ClickInfoAddressView extends ClickInfoView {
	
	private TextView m_address;
	private ImageView m_streetviewthumb;
	private Button m_buttonStreetviewgo;

	/**
	 * Created with the view, so posted updates run on the looper of the thread that constructed
	 * it.
	 */
	private final Handler m_handler = new Handler();
	private boolean m_streetViewAvailable;
	private int m_width;
	
	/**
	 * Static, so the last point is shared by every instance; resetPoint clears it to force the
	 * next setPoint to refresh.
	 */
	private static GeoPoint m_pointPrev = null;
	private OnUpdateListener m_onUpdateListener;

	public ClickInfoAddressView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		m_onUpdateListener = null;
	}

	@Override
	protected void init() {
		m_address = (TextView)findViewById(R.id.address);
		m_streetviewthumb =  (ImageView)findViewById(R.id.streetviewthumb);
		m_buttonStreetviewgo = (Button)findViewById(R.id.buttonStreetviewgo );
		m_buttonStreetviewgo.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExternalIntents.streetView(getContext(), m_point);
			}
		});
	}

	public boolean isStreetViewAvailable() {
		return m_streetViewAvailable;
	}

	/**
	 * Returns an empty string until init has found the address view.
	 */
	public String getAddress() {
		if ( null == m_address ) {
			return "";
		} else {
			return m_address.getText().toString();
		}
	}

	public void setWidth(int width) {
		m_width = width;
	}

	public void resetPoint() {
		m_pointPrev = null;
	}
	
	@Override
	public void setPoint( final GeoPoint point, GeoPoint point2, MyPoi details, boolean selected_target, int map_zoom_level) {
		// Points are compared by reference, so an equal GeoPoint in a new object still triggers a
		// full refresh.
		boolean noChange = (null != m_pointPrev) && (point==m_pointPrev);
		m_pointPrev = point;

		if ( !noChange ) {
			super.setPoint( point, point2, details, selected_target, map_zoom_level );

			// Address
			m_address.setText( "..." );

			//Street View
			m_streetviewthumb.setImageResource(R.drawable.hourglass );
			m_streetviewthumb.setVisibility(View.VISIBLE);
			m_buttonStreetviewgo.setVisibility(View.GONE);
			m_streetViewAvailable = false;
			invalidate();
	
			// Lookup data asynchronously and update when available from main thread	
			LookupAddressTask taskAddress = new LookupAddressTask();
			taskAddress.lookup( getContext(), point, map_zoom_level, taskAddress.new	OnReadyListener() { 
					@Override public void onCompleted( GeoPoint p, final String address ) { 
			        	// Address results that arrive after another point has been set are
			        	// ignored.
			        	if ( (ClickInfoAddressView.this.getPoint()==p) )
			        		m_handler.post( new Runnable() { @Override public void run() { ClickInfoAddressView.this.m_address.setText( address ); } } );
			        } 
			    });
			
			// Fixed thumbnail size in pixels requested from the Street View lookup.
			int width = 416;
			int height = 140;
			LookupStreetViewTask taskStreetView = new LookupStreetViewTask();
			taskStreetView.lookup( point, width, height, taskStreetView.new OnReadyListener() {
				@Override public void onCompleted( GeoPoint p, final Bitmap bmp ) { 
					if ( (ClickInfoAddressView.this.getPoint()==p) ) {
						m_handler.post( new Runnable() { 
							@Override 
							public void run() { 
								// A null bitmap means no imagery and hides both the thumbnail and
								// the button; otherwise the button shows only when
								// ExternalIntents.streetViewSupported reports true.
								m_streetViewAvailable = ( null != bmp );
								if ( null == bmp ) {
									ClickInfoAddressView.this.m_streetviewthumb.setVisibility(View.GONE);
				    				ClickInfoAddressView.this.m_buttonStreetviewgo.setVisibility(View.GONE);
								} else {
									ClickInfoAddressView.this.m_streetviewthumb.setImageBitmap( bmp );
									ClickInfoAddressView.this.m_buttonStreetviewgo.setVisibility(!ExternalIntents.streetViewSupported(getContext()) ? View.GONE : View.VISIBLE);
								}

								ClickInfoAddressView.this.invalidate();
								if ( null != m_onUpdateListener )
									m_onUpdateListener.onUpdate();
							} 
						});
					}
				}});
		}
	}

	/**
	 * Inner class with a no-op onUpdate to override; it is called only after the Street View
	 * result is applied, not after the address.
	 */
	public class OnUpdateListener {
		public void onUpdate() {}
	}

	public void setOnUpdate( OnUpdateListener oul ) {
		m_onUpdateListener = oul;
	}
}
