/*
 * Fetches page data from the Facebook Graph endpoint off the main thread and writes a like count
 * into the about screen's summary.
 */
package mobi.talbevik.swipepad.android.preference;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import mobi.talbevik.swipepad.android.widget.NetworkHelper;

final class FacebookLikesTask extends AsyncTask {
	final AboutActivity activity;

	FacebookLikesTask(AboutActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object[] params) {
		return FacebookLikesTask.getFacebookData();
	}

	protected final void onPostExecute(Object result) {
		JSONObject data = (JSONObject) result;
		// A null result, from any request or parse failure, leaves the summary as it was.
		if (data != null) {
			try {
				// A non-negative "shares" value wins; otherwise "likes" is used with a default of
				// 0, so {"likes":12} shows "12 likes".
				long count = data.optLong("shares", -1L);
				if (count < 0L) {
					count = data.optLong("likes", 0L);
				}
				activity.findPreference("key_like_on_facebook").setSummary(count + " likes");
			} catch (Exception ex) {
			}
		}
	}

	private static JSONObject getFacebookData() {
		JSONObject data = null;
		try {
			Bundle bundle = new Bundle();
			bundle.putString("id", "http://www.facebook.com/swipepad");
			data = new JSONObject(NetworkHelper.request("http://graph.facebook.com/", "GET", bundle));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return data;
	}
}
