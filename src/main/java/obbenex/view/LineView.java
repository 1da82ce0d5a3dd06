/*
 * Draws one horizontal stroke across the view's vertical middle on every draw. The stroke is 4 px
 * wide and blue unless setColor changes it.
 */
package obbenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LineView extends ImageView {
	private final Path  m_path = new Path();
	private final Paint m_paint = new Paint();

	//=========================================================================
	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		m_paint.setColor(Color.BLUE);
		m_paint.setStrokeWidth(4.0f);
		m_paint.setStyle(Paint.Style.STROKE);

		m_paint.setAntiAlias(true);
	}

	//=========================================================================
	@Override
	public void onDraw (Canvas canvas) {
    	// The path is rebuilt on each draw so a size change takes effect. It runs from the left
    	// edge to getRight() at half the height.
    	m_path.reset();
		m_path.moveTo(0, getHeight() / 2);
		m_path.lineTo(getRight(), getHeight() / 2);
        canvas.drawPath(m_path, m_paint);
	}

	//=========================================================================
	public void setColor(final int color) {
	       m_paint.setColor(color);
	}
}
