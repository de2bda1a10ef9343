package mobi.talbevik.swipepad.android.preference;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONObject;

import mobi.talbevik.swipepad.android.widget.NetworkHelper;

final class FacebookLikesTask extends AsyncTask {
	final AboutActivity activity;

	FacebookLikesTask(AboutActivity aboutactivity) {
		super();
		activity = aboutactivity;
	}

	/**
	 * Runs off the main thread and returns null if the request or the JSON parsing fails.
	 */
	protected final Object doInBackground(Object aobj[]) {
		return FacebookLikesTask.getFacebookData();
	}

	protected final void onPostExecute(Object obj) {
		JSONObject jsonobject = (JSONObject) obj;
		if (jsonobject != null) {
			try {
				// The shares count is preferred, with likes used when shares is absent, and 0 when
				// neither field is present.
				long l = jsonobject.optLong("shares", -1L);
				if (l < 0L) {
					l = jsonobject.optLong("likes", 0L);
				}
				activity.findPreference("key_like_on_facebook").setSummary(l + " likes");
			} catch (Exception ex) {
			}
		}
	}

	private static JSONObject getFacebookData() {
		JSONObject jsonobject = null;
		try {
			Bundle bundle = new Bundle();
			bundle.putString("id", "http://www.facebook.com/swipepad");
			jsonobject = new JSONObject(NetworkHelper.request("http://graph.facebook.com/", "GET", bundle));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonobject;
	}
}
