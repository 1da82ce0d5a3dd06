/*
 * Shows the distance and a rotated direction arrow from the device's current position to a target
 * Location, inflating either a horizontal or a vertical layout. setLocation stores the target and
 * calls invalidate. On every call, invalidate reads the current position and the animated azimuth
 * from MyPosition, rotates and scales the arrow through the ImageView matrix, and formats the
 * distance into a reused StringBuffer.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbenex.com.R;
import obbenex.utils.MyPosition;
import obbenex.utils.Unit;

public class AwayView extends LinearLayout {
	private ImageView m_direction;
	private TextView m_distance;
	private Drawable m_drArrow;		
	private Drawable m_drFinish;
	private Location m_location;
	private StringBuffer m_scratch = new StringBuffer(128);
	
	public AwayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Any attribute named orientation selects the horizontal layout, whatever its value; edit
		// mode skips the scan.
		boolean horizontal = false;
		if ( !isInEditMode() ) {
			for ( int i=0; i<attrs.getAttributeCount(); i++ ) {
				if ( attrs.getAttributeName(i).equalsIgnoreCase("orientation") )
					horizontal = true;
			}
		}

		View view;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate( horizontal ? R.layout.away_horizontal : R.layout.away, this );

		if ( !isInEditMode() ) {
			m_direction = (ImageView)view.findViewById(R.id.awaydirection);
			m_distance = (TextView)view.findViewById(R.id.awaydistance);
			m_drArrow = context.getResources().getDrawable(R.drawable.up );
			m_drFinish = context.getResources().getDrawable(R.drawable.flagfinish );
		}
	}

	public void setLocation( Location location ) {
		m_location = location;
		invalidate();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	    
		// The child views are null in edit mode, so the base invalidate still runs but nothing is
		// updated.
		if ( ( null == m_direction ) || ( null == m_distance ) )
			return;

		float distance = 0;
		float angle = 0;
		Drawable drawable = m_drArrow;
		if ( null != m_location ) {
			Location location = MyPosition.getInstance().getLocation().getLocation();
			distance = m_location.distanceTo(location);
			// Within 1 metre the target counts as reached: the finish flag replaces the arrow and
			// the distance shows as zero.
			if ( 1 < distance ) {
				float bearing = m_location.bearingTo(location);
				float az = MyPosition.getInstance().getOrientation().getAnimatedAzimuth();
				// Adding 180 turns the target-to-user bearing into user-to-target, and subtracting
				// the azimuth makes it relative to the heading; a bearing of 90 with an azimuth of
				// 30 gives 240.
				angle = 180 - az + bearing;
			} else {
				distance = 0;
				drawable = m_drFinish;
			}
		}
		m_direction.setImageDrawable(drawable);

		Matrix matrix = m_direction.getImageMatrix();
		matrix.reset();	
		float density = getResources().getDisplayMetrics().density;
		float size = getResources().getDimension(R.dimen.Icon_size );
		// The arrow image is taken as 20dp square: it is centred on the origin, rotated, scaled to
		// Icon_size and moved to the icon centre; at density 2 with a 48px icon, size2 is 20,
		// scale is 1.2 and ctr is 24.
		float size2 = 10 * density;
		float scale = size / (2*size2);
		float ctr = size / 2;
		matrix.postTranslate(-size2,-size2);
		matrix.postRotate(angle);
		matrix.postScale(scale,scale);
		matrix.postTranslate(ctr,ctr);
		m_direction.setImageMatrix(matrix);
		Unit.GetDistanceText( distance, m_scratch );
		m_distance.setText(m_scratch);
	}
}
