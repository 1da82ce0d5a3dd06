/*
 * Keeps one labelled check box per search source in step with the stored search settings. The
 * constructor inflates the layout, writes the localized labels and caches the boxes; onStart and
 * onStop then move the values between boxes and settings. TEXTS, CHECKBOXES, the label array, the
 * getter array and the setter calls all index the same eight sources in the same order, so a
 * source must be added or removed in all of them together.
 */
package obbenex.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import obbenex.com.R;
import obbenex.com.SearchActivity;
import obbenex.utils.Language;
import obbenex.utils.MySettings;

/**
 * One check box per search source. The boxes are read from the settings each time the dialog
 * shows; on close they are stored and the search reruns.
 */
public class SearchFilterDialog extends Dialog {
	/**
	 * Label views; entry i labels the box at CHECKBOXES[i].
	 */
	private static final int[] TEXTS = { R.id.txt_google_address, R.id.txt_google_business, R.id.txt_yahoo_address,
			R.id.txt_yahoo_business, R.id.txt_panoramio, R.id.txt_wikipedia, R.id.txt_gpsies, R.id.txt_geocaching };
	private static final int[] CHECKBOXES = { R.id.chk_google_address, R.id.chk_google_business,
			R.id.chk_yahoo_address, R.id.chk_yahoo_business, R.id.chk_panoramio, R.id.chk_wikipedia, R.id.chk_gpsies,
			R.id.chk_geocaching };
	/**
	 * Filled once in the constructor and sized from CHECKBOXES, so the fixed indexes 0 to 7 used
	 * in onStop stay valid.
	 */
	private final CheckBox[] m_checkBoxes = new CheckBox[CHECKBOXES.length];

	public SearchFilterDialog(Context context) {
		super(context);
		setContentView(R.layout.searchfilter);
		setTitle(Language.S_Filter());
		// Labels are built at run time because Language supplies the words in the current
		// language; their order must match TEXTS.
		final String[] texts = { "Google (" + Language.S_Address() + ")", "Google (" + Language.S_Business() + ")",
				"Yahoo (" + Language.S_Address() + ")", "Yahoo (" + Language.S_Business() + ")",
				"Panoramio.com (" + Language.S_Photos() + ")", "Wikipedia.org (" + Language.S_POIs() + ")",
				"GPSies.com (" + Language.S_Tracks() + ")", "Geocaching.com (" + Language.S_Geocaches() + ")" };
		// CHECKBOXES.length bounds the loop, so texts and TEXTS need at least as many entries.
		for (int i = 0; i < CHECKBOXES.length; i++) {
			((TextView) findViewById(TEXTS[i])).setText(texts[i]);
			m_checkBoxes[i] = (CheckBox) findViewById(CHECKBOXES[i]);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Same order as CHECKBOXES, so checked[i] goes to m_checkBoxes[i].
		final boolean[] checked = { MySettings.GetSearchGoogleAddress(), MySettings.GetSearchGoogleBusiness(),
				MySettings.GetSearchYahooAddress(), MySettings.GetSearchYahooBusiness(),
				MySettings.GetSearchPanoramio(), MySettings.GetSearchWikipedia(), MySettings.GetSearchGPSies(),
				MySettings.GetSearchGeocaching() };
		for (int i = 0; i < CHECKBOXES.length; i++) {
			m_checkBoxes[i].setChecked(checked[i]);
		}
	}

	@Override
	protected void onStop() {
		// Box i belongs to the setter in position i, matching the getter order in onStart.
		MySettings.SetSearchGoogleAddress(m_checkBoxes[0].isChecked());
		MySettings.SetSearchGoogleBusiness(m_checkBoxes[1].isChecked());
		MySettings.SetSearchYahooAddress(m_checkBoxes[2].isChecked());
		MySettings.SetSearchYahooBusiness(m_checkBoxes[3].isChecked());
		MySettings.SetSearchPanoramio(m_checkBoxes[4].isChecked());
		MySettings.SetSearchWikipedia(m_checkBoxes[5].isChecked());
		MySettings.SetSearchGPSies(m_checkBoxes[6].isChecked());
		MySettings.SetSearchGeocaching(m_checkBoxes[7].isChecked());
		// Called after all eight values are stored, so the rerun sees the new filter.
		SearchActivity.forceUpdate();
		super.onStop();
	}
}
