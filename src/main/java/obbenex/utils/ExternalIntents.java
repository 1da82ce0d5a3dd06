/*
 * Builds and starts intents that hand work to other apps: store pages, the support mail, the
 * Twitter page, the share chooser, Google navigation, Street View and the text-to-speech data
 * installer. All store links go through gotoMarket, which picks the Samsung or the Play scheme
 * from the market setting. The two *Supported checks build the same intent with dummy coordinates
 * and ask the package manager whether any activity would take it. Callers can use that answer to
 * hide an action before startActivity finds no handler.
 */
package obbenex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.mapsforge.android.maps.GeoPoint;

/**
 * Intents to other apps: store pages, mail, Twitter, sharing, navigation, Street View and the
 * text-to-speech installer.
 */
public class ExternalIntents
{
	private static final String PACKAGE_TRY = "obbenex.com";
	private static final String PACKAGE_PRO = "obbenex.com.pro";
	private static final String PACKAGE_KIDSOUNDTOYS = "obbenex.promo";
	private static final String SUPPORT_EMAIL = "support@tracker.example";
	private static final String TWITTER_URL = "https://twitter.com/ExampleApp";

	public interface OnIAPDoneDelegate
	{
		void onSuccess();
		void onFailure();
	}

	public static void gotoTrackyTryInMarket(Activity activity)		{ gotoMarket(activity, PACKAGE_TRY); }
	public static void gotoTrackyProInMarket(Activity activity)		{ gotoMarket(activity, PACKAGE_PRO); }
	public static void gotoKidSoundToysInMarket(Activity activity)	{ gotoMarket(activity, PACKAGE_KIDSOUNDTOYS); }
	public static void gotoApplicationInMarket(Activity activity)	{ gotoMarket(activity, activity.getPackageName()); }

	private static void gotoMarket(Activity activity, String packageName)
	{
		String url = (MySettings.MarketType.SAMSUNG == MySettings.getMarket(activity))
			? "samsungapps://ProductDetail/" + packageName
			: "market://details?id=" + packageName;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void gotoEmail(Activity activity)
	{
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL)));
	}

	public static void gotoTwitter(Activity activity)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URL)));
	}

	/**
	 * The in-app purchase SDK is absent: the purchase always answers unpaid.
	 */
	public static void buyTrackyProBySamsungIAP(Activity activity, OnIAPDoneDelegate delegate)
	{
		delegate.onFailure();
	}

	public static void navigate(Activity activity, GeoPoint point, boolean car)
	{
		activity.startActivity(navigationIntent(point.getLatitude(), point.getLongitude(), car));
	}

	public static boolean navigationSupported(Context context)
	{
		// The coordinates do not matter for this check. It only asks whether some app resolves the
		// google.navigation scheme.
		return supported(context, navigationIntent(0, 0, true));
	}

	public static void streetView(Context context, GeoPoint point)
	{
		context.startActivity(streetViewIntent(point.getLatitude(), point.getLongitude()));
	}

	public static boolean streetViewSupported(Context context)
	{
		return supported(context, streetViewIntent(0, 0));
	}

	public static void installTTS(Activity activity)
	{
		activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
	}

	public static void sendText(Activity activity, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser title comes from the phrase table, so it follows the current text language.
		activity.startActivity(Intent.createChooser(intent, Language.S_Share()));
	}

	private static Intent navigationIntent(double lat, double lon, boolean car)
	{
		// Locale.US keeps a decimal point in %f. Under a comma locale, 52.5 would print as
		// 52,500000 and break the query. mode d asks for driving and w for walking.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f&mode=%s", lat, lon, car ? "d" : "w")));
	}

	private static Intent streetViewIntent(double lat, double lon)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "google.streetview:cbll=%f,%f", lat, lon)));
	}

	private static boolean supported(Context context, Intent intent)
	{
		// Flag 0 lists every matching activity. An empty list means startActivity with this intent
		// would throw ActivityNotFoundException.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
