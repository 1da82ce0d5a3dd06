/*
 * Starts Tracky, draws the whole window into a bitmap saved as target/tracky.png, and prints the
 * visible view tree with sizes and texts. Native graphics mode makes the drawing produce real
 * pixels.
 */
package obbenex.com;

import static org.junit.Assert.*;

import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J1: the launcher starts the map screen. Also the README's start command: saves target/tracky.png and prints the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackyStartTest
{
	@Test public void starts() throws Exception
	{
		Tracky t = Host.startTracky().get();
		assertFalse(t.isFinishing());
		View root = t.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory, so the target directory must already
		// exist there, or FileOutputStream throws.
		try (FileOutputStream o = new FileOutputStream("target/tracky.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		print(root, "");
	}

	private static void print(View v, String indent)
	{
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Hidden views print no line, but the recursion still walks their children, each level
		// adding two spaces of indent.
		if (View.VISIBLE == v.getVisibility())
			System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
