/*
 * A modal colour picker. The constructor paints the old colour panel once, splits the initial
 * colour into m_hsv and m_alpha, and installs PickerDrawable and this touch listener on the picker
 * view. Each touch rewrites either the hue, saturation and value or the alpha. update() then
 * repaints the new colour panel from getColor() and invalidates the picker, so the drawable
 * redraws with the current slider state.
 */
package obbenex.com;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour choice by touch: across the picker view runs the hue, down it white to the pure colour to
 * black. With the alpha slider visible, a strip at the bottom of the view sets the opacity. The two
 * panels show the old and the new colour.
 */
public class ColorPickerDialog extends AlertDialog implements View.OnTouchListener
{
	/**
	 * The alpha strip takes this fraction of the picker's height. The value is used both for
	 * drawing and for hit-testing, so the strip and its touch area stay aligned.
	 */
	private static final float ALPHA_STRIP = 0.15f;
	/**
	 * Red is repeated at the end so the horizontal gradient wraps. An x fraction from 0 to 1 then
	 * maps evenly onto a hue from 0 to 360.
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };

	private View m_pickerView;
	private View m_newColorPanel;
	private float[] m_hsv = new float[3];
	private int m_alpha;
	private boolean m_alphaSliderVisible;

	public ColorPickerDialog(Context context, int initialColor)
	{
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
		m_pickerView = v.findViewById(R.id.color_picker_view);
		m_newColorPanel = v.findViewById(R.id.new_color_panel);
		v.findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);
		Color.colorToHSV(initialColor, m_hsv);
		m_alpha = Color.alpha(initialColor);
		m_pickerView.setBackgroundDrawable(new PickerDrawable());
		m_pickerView.setOnTouchListener(this);
		setView(v);
		update();
	}

	public void setAlphaSliderVisible(boolean visible)
	{
		m_alphaSliderVisible = visible;
		update();
	}

	/**
	 * The chosen ARGB colour; opaque while the alpha slider is hidden.
	 */
	public int getColor()
	{
		return Color.HSVToColor(m_alphaSliderVisible ? m_alpha : 255, m_hsv);
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		// The horizontal fraction is clamped to 0..1. For example, a touch at x 150 on a 300 px
		// wide view gives 0.5, which means hue 180, or alpha 127 in the strip.
		float x = Math.max(0, Math.min(1, event.getX() / v.getWidth()));
		float area = m_alphaSliderVisible ? v.getHeight() * (1 - ALPHA_STRIP) : v.getHeight();
		// Below the colour area only the alpha changes, and the hue, saturation and value keep
		// their values.
		if (event.getY() > area)
		{
			m_alpha = (int) (255 * x);
		}
		else
		{
			float t = Math.max(0, Math.min(1, event.getY() / area));
			m_hsv[0] = 360 * x;
			// In the upper half saturation rises from 0 to 1 at full value; in the lower half
			// value falls from 1 to 0 at full saturation. For example, t 0.25 gives saturation 0.5
			// and value 1, and t 0.75 gives saturation 1 and value 0.5. This matches the white and
			// black overlays that draw() paints.
			m_hsv[1] = t < 0.5f ? 2 * t : 1;
			m_hsv[2] = t < 0.5f ? 1 : 2 * (1 - t);
		}
		update();
		return true;
	}

	private void update()
	{
		m_newColorPanel.setBackgroundColor(getColor());
		m_pickerView.invalidate();
	}

	private class PickerDrawable extends Drawable
	{
		private Paint m_paint = new Paint();

		@Override
		public void draw(Canvas canvas)
		{
			Rect b = getBounds();
			// This uses the same boundary as the area in onTouch, so the colour field ends exactly
			// where touches start changing the alpha.
			float bottom = m_alphaSliderVisible ? b.top + b.height() * (1 - ALPHA_STRIP) : b.bottom;
			float middle = (b.top + bottom) / 2;
			m_paint.setShader(new LinearGradient(b.left, 0, b.right, 0, HUES, null, Shader.TileMode.CLAMP));
			canvas.drawRect(b.left, b.top, b.right, bottom, m_paint);
			m_paint.setShader(new LinearGradient(0, b.top, 0, middle, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
			canvas.drawRect(b.left, b.top, b.right, middle, m_paint);
			m_paint.setShader(new LinearGradient(0, middle, 0, bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(b.left, middle, b.right, bottom, m_paint);
			if (m_alphaSliderVisible)
			{
				int opaque = Color.HSVToColor(m_hsv);
				// The strip runs from the current colour with its alpha bits cleared, which is
				// fully transparent, to the same colour opaque.
				m_paint.setShader(new LinearGradient(b.left, 0, b.right, 0, opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
				canvas.drawRect(b.left, bottom, b.right, b.bottom, m_paint);
			}
		}

		@Override
		public void setAlpha(int alpha)
		{
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.TRANSLUCENT;
		}
	}
}
