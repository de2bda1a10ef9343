/*
 * Fetches a list of featured apps from a server at most once every three hours and replaces every
 * "FeaturedApp" row in AppsProvider with rows for the listed apps that are not installed. Default
 * shared preferences hold three values: the first-request time, the time of the last successful
 * sync and the raw response of that sync. An exception anywhere in the loop ends the run before
 * the old rows are deleted, so the provider keeps its previous rows and the next intent retries.
 */
package mobi.talbevik.swipepad.android;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import mobi.talbevik.swipepad.android.model.AppsProvider;
import mobi.talbevik.swipepad.android.widget.NetworkHelper;

public class SummaryService extends IntentService {

	public SummaryService() {
		super("summary");
	}

	SharedPreferences preferences;

	/*
	 *  JSON struct
	      featuredapps []
	       pname
	       tag
	       title
	       position
	       json
	       iconUrl
	       weblink
	 */

	@Override
	protected void onHandleIntent(Intent intent) {

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// remember when the summary was first requested
		long ft = preferences.getLong("com.calciumion.swipepad.PREF_SUMMARY_FIRSTTIME", 0);
		// Zero means the key was never written, so the first time is stored once and then reused
		// on every later request.
		if (ft == 0) {
			ft = System.currentTimeMillis();
			preferences.edit().putLong("com.calciumion.swipepad.PREF_SUMMARY_FIRSTTIME", ft).commit();
		}

		long lastCheckedAt = preferences.getLong("com.calciumion.swipepad.PREF_SUMMARY_LASTTIME", 0);
		// The window is 3 * 60 * 60 * 1000 = 10,800,000 ms, measured from the last completed sync.
		// Because that time is written only at the end of a full run, an error or an unchanged
		// response leaves it as it was.
		if (System.currentTimeMillis() - lastCheckedAt < 3 * 60 * 60 * 1000)
			return;

		Locale loc = Locale.getDefault();

		// connect to the server for a summary
		try {
			int sdkversion = Build.VERSION.SDK_INT;

			Bundle params = new Bundle();
			params.putInt("sdk", sdkversion);
			params.putLong("first", ft);
			params.putInt("dpi", getResources().getDisplayMetrics().densityDpi);
			params.putString("lang", loc.getLanguage());
			params.putString("cc", loc.getCountry());

			String serverres = NetworkHelper.request("http://featured.example/summary", "POST", params);
			// An unchanged response returns before parsing and without updating the last-check
			// time, so the next intent contacts the server again.
			if (TextUtils.equals(preferences.getString("com.calciumion.swipepad.PREF_SUMMARY", null), serverres))
				return;

			JSONObject jobj = new JSONObject(serverres);
			JSONArray jarray = jobj.getJSONArray("featuredapps");

			ArrayList<ContentValues> vlist = new ArrayList<ContentValues>();

			PackageManager pm = getPackageManager();

			for (int i = 0; i < jarray.length(); i++) {
				JSONObject sub = jarray.getJSONObject(i);

				// skip if we already have this app
				String pname = sub.getString("pname");
				try {
					// getApplicationInfo throws NameNotFoundException for a package that is not
					// installed. The empty catch turns that into "not installed" and the row is
					// built.
					if (pm.getApplicationInfo(pname, 0) != null)
						continue;
				} catch (Exception e) {
				}

				// construct a content value object
				ContentValues v = new ContentValues();
				v.put("kind", "FeaturedApp");
				// A missing position falls back to 255.
				v.put("int4", sub.optInt("position", 255));
				// getString throws JSONException when title, tag, weblink or iconUrl is missing,
				// which stops the whole run with no change to the provider.
				v.put("text1", sub.getString("title"));
				v.put("text2", pname);
				v.put("text4", sub.getString("tag"));
				JSONObject json = sub.optJSONObject("json");
				if (json != null)
					v.put("text5", json.toString());

				// web link
				v.put("text3", sub.getString("weblink"));

				// icon blob
				v.put("blob1", NetworkHelper.download(sub.getString("iconUrl")));

				vlist.add(v);
			}

			// clean up the old
			getContentResolver().delete(AppsProvider.CONTENT_URI, "kind=?", new String[] { "FeaturedApp" });

			// insert the new
			if (vlist.size() > 0) {
				getContentResolver().bulkInsert(AppsProvider.CONTENT_URI, vlist.toArray(new ContentValues[0]));
			}

			// These are written only after the delete and insert succeed.
			preferences.edit()
			.putString("com.calciumion.swipepad.PREF_SUMMARY", serverres)
			.putLong("com.calciumion.swipepad.PREF_SUMMARY_LASTTIME", System.currentTimeMillis())
			.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
