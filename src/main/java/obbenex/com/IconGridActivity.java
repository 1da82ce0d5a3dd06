/*
 * Shows the selectable icons in a grid and returns the drawable resource ID of the tapped one to
 * the caller. ImageAdapter creates myImageView cells, whose overridden setImageResource records
 * the ID it is given. The shared click listener reads that ID back from the clicked view and puts
 * it in the result intent as "id", with action "Updated". Back finishes with no result.
 */
package obbenex.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import obbenex.utils.Language;

public class IconGridActivity extends Activity {
	private ArrayList<Integer> m_resourceIDs = new ArrayList<Integer>();
	private View.OnClickListener onClicker = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
		WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		setContentView(R.layout.icongrid);

		//
		// collect resource IDs
		//
		
		m_resourceIDs = Icons.getSelectableResourceIDs();
		
		//
		// onClick event
		//
		
		onClicker = new View.OnClickListener() {
			public void onClick(View v) {
				// The cast holds because the adapter only ever creates myImageView cells, and
				// recycled cells are those same views.
				myImageView mv = (myImageView) v;
				Intent intent = new Intent();
				intent.setAction("Updated");
				intent.putExtra("id", mv.resId);
				IconGridActivity.this.setResult(Activity.RESULT_OK, intent);
				IconGridActivity.this.finish();
			}
		};
		
        // fill grid
		final GridView gridView = (GridView) findViewById(R.id.iconGrid);
		gridView.setAdapter(new ImageAdapter(this));

        Button buttonBack = (Button) findViewById(R.id.back);
        buttonBack.setText(Language.S_Back());
        buttonBack.setOnClickListener(new View.OnClickListener() {
   			public void onClick(View v) {
      			IconGridActivity.this.finish();
   			}
		}); 
	}

	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return m_resourceIDs.size();
		}

		public Object getItem(int position) {
			// Items are identified by position alone; getView looks up the resource ID in
			// m_resourceIDs.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A new cell is made only when no recycled view is offered; a recycled cell gets its
			// image and listener reset, so it shows the icon for its new position.
			if (convertView == null) {
				imageView = new myImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView = (ImageView) convertView;
			}
			
			imageView.setImageResource(m_resourceIDs.get(position));
			imageView.setOnClickListener(onClicker);

			return imageView;
		}
	}
	
	
	public class myImageView extends ImageView {
		private int resId; //the id of the resource

		public int getResId() {
			return resId;
		}

		public myImageView(Context context) {
			super(context);			
		}
		
		@Override
	    public void setImageResource(int res) {
			super.setImageResource(res);
			// The ID is stored right after the image is set, so the click listener returns exactly
			// the icon on display.
			resId = res;
		}
	} 
}
