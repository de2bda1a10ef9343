/*
 * Runs a four-page tutorial in a WebView, keeping the page number as an Integer tag on the view: 1
 * basics, 2 editor, 3 hotspots, 4 addons. The next button and the back key step that tag and load
 * the matching HTML, all read from raw resources once in onCreate. TutorialWebViewClient reads the
 * same tag after each load to set the buttons and title. While resumed, and whenever
 * TutorialReceiver hears the pad-ready notice, the activity broadcasts a turn-red action to its
 * own package, and it sends the stop action on pause. Finishing the last page stores a preference
 * and opens MainActivity.
 */
package mobi.talbevik.swipepad.android.tutorial;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import mobi.talbevik.swipepad.android.MainActivity;
import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.widget.TrackingActivity;

public class TutorialActvity extends TrackingActivity 
	implements View.OnClickListener {

	String basicsHtml;
	String editorHtml;
	String hotspotsHtml;
	String addonsHtml;
	WebView webView;
	TextView titleView;
	Button nextButton;
	
	/**
	 * Built with the field so it exists before onCreate registers it; onDestroy unregisters it.
	 */
	BroadcastReceiver receiver = new TutorialReceiver(this);
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		titleView = (TextView) findViewById(R.id.textTitle);
		nextButton = (Button) findViewById(R.id.btnNext);
		
		// Read up front, so each page switch loads text from memory; a failed read leaves that
		// page empty.
		basicsHtml = readRawResource(R.raw.basics);
		editorHtml = readRawResource(R.raw.editor);
		hotspotsHtml = readRawResource(R.raw.hotspots);
		addonsHtml = readRawResource(R.raw.addons);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setBackgroundColor(Color.BLACK);
		webView.setWebViewClient(new TutorialWebViewClient(this));
		findViewById(R.id.btnGoVideo).setOnClickListener(this);
		findViewById(R.id.btnGetThem).setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		final IntentFilter intf = new IntentFilter();
		intf.addAction("mobi.talbevik.swipepad.android.NOTICE_PAD_READY");
		// Registered here and removed in onDestroy, so notices arrive for the activity's whole
		// lifetime, not only while resumed.
		registerReceiver(receiver, intf);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Every start returns to page 1 and resets the tag that onBackPressed and onClick switch
		// on; relative asset references in the HTML resolve under html/ in the assets.
		webView.loadDataWithBaseURL("file:///android_asset/html/", basicsHtml, "text/html", "UTF-8", "about:blank");
		webView.setTag(Integer.valueOf(1));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Limited to this package so only the app's own receivers get it; onPause sends the
		// matching stop action.
		sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_TURN_RED").setPackage(getPackageName()));
	}
	
	@Override
	protected void onPause() {
		sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_STOP_RED").setPackage(getPackageName()));
		super.onPause();
	}
	
	/**
	 * Reads the resource line by line as UTF-8 and appends a newline after each line, so a last
	 * line without one gains it; any exception is printed and the method returns "".
	 */
	private String readRawResource(final int id) {
		String ret = "";

		try {
			InputStream inputStream = getResources().openRawResource(id);
			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null)
		         total.append(line + "\n");
			
			inputStream.close();
			ret = total.toString();
		} catch (Exception e) { e.printStackTrace(); }

		return ret;
	}
	
	@Override
	public void setTitle(final CharSequence title) {
		// Mirrors the title into the layout's own title view; TutorialWebViewClient calls this
		// after each page load with the page's HTML title.
		titleView.setText(title);
		super.setTitle(title);
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.clearCache(true);
		}
		
		// unregisterReceiver throws when the receiver isn't registered; that exception is
		// swallowed so destroy still completes.
		try {
			unregisterReceiver(receiver);
		} catch (final Exception ex) {
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Only page 1 leaves the activity; pages 2 to 4 step back one page and reset the tag to
		// match.
		if (webView.getTag().equals(1)) {
			super.onBackPressed();
		} else if (webView.getTag().equals(2)) {
			webView.loadDataWithBaseURL("file:///android_asset/html/", basicsHtml, "text/html", "UTF-8", "about:blank");
			webView.setTag(Integer.valueOf(1));
		} else if (webView.getTag().equals(3)) {
			webView.loadDataWithBaseURL("file:///android_asset/html/", editorHtml, "text/html", "UTF-8", "about:blank");
			webView.setTag(Integer.valueOf(2));
		} else if (webView.getTag().equals(4)) {
			webView.loadDataWithBaseURL("file:///android_asset/html/", hotspotsHtml, "text/html", "UTF-8", "about:blank");
			webView.setTag(Integer.valueOf(3));
		}
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnGoVideo:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW)
			        .setData(Uri.parse("http://vendor.example/swipepad/videoguide/")));
				// Tracked only when startActivity succeeds; with no app to handle the intent, a
				// toast is shown instead.
				trackEvent("Tutorial", "Video", "");
			} catch (final Exception ex) {
				Toast.makeText(this, "Cannot open the video", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnGetThem:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW)
			        .setData(Uri.parse("market://search?q=pub:\"Example Publisher\"")));
				trackEvent("Tutorial", "GetAddons", "");
			} catch (final Exception ex) {
				Toast.makeText(this, "Cannot open Google Play page", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnNext:
			// Pages 1 to 3 advance one page; page 4, or any other tag, ends the tutorial.
			if (webView.getTag().equals(1)) {
				webView.loadDataWithBaseURL("file:///android_asset/html/", editorHtml, "text/html", "UTF-8", "about:blank");
				webView.setTag(Integer.valueOf(2));
			} else if (webView.getTag().equals(2)) {
				webView.loadDataWithBaseURL("file:///android_asset/html/", hotspotsHtml, "text/html", "UTF-8", "about:blank");
				webView.setTag(Integer.valueOf(3));
			} else if (webView.getTag().equals(3)) {
				webView.loadDataWithBaseURL("file:///android_asset/html/", addonsHtml, "text/html", "UTF-8", "about:blank");
				webView.setTag(Integer.valueOf(4));
			} else {
				// commit() writes synchronously, so the flag is stored before MainActivity starts.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putBoolean("mobi.talbevik.swipepad.android.PREF_QUICKSTART_SHOWN1", true).commit();
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
			break;
		}
	}
}
