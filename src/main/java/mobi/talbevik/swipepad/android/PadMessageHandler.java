/*
 * Handler on the given looper that does PadService's slower chores, chosen by message code. Code
 * 321 plays a click sound at the ring volume. Codes 133 and 533 send analytics about a launched
 * Intent, which they carry in msg.obj. Code 4313 rebuilds the service's pendingItems from the
 * recent tasks when they have changed. A positive arg1 then sends message 4310 to the service's
 * uiHandler.
 */
package mobi.talbevik.swipepad.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import mobi.talbevik.swipepad.android.model.LauncherItem;

import java.util.List;
import java.util.Locale;

final class PadMessageHandler extends Handler {

	final PadService service;

	public PadMessageHandler(PadService service, Looper looper) {
		super(looper);

		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {

		case 321: {

			// play sound
			try {
				MediaPlayer mp = MediaPlayer.create(service, R.raw.buttons2);
				// The volume is the ring volume's share of its maximum, from 0 to 1.
				AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
				// The cast to float comes before the division; integer division would give 0 for
				// any volume below the maximum. For example, 5 of 7 gives about 0.71.
				float volume = (float) audio.getStreamVolume(AudioManager.STREAM_RING)
						/ audio.getStreamMaxVolume(AudioManager.STREAM_RING);
				mp.setVolume(volume, volume);
				mp.start();
				// The completion listener releases the player once the sound ends; any failure
				// while creating or starting it is swallowed, so no sound plays.
				mp.setOnCompletionListener(new SoundReleaseListener(this));
			} catch (Exception e) {
			}
		}
			break;
		case 133:

			// send analytics
			try {
				Intent intent = (Intent) msg.obj;
				ResolveInfo info = service.getPackageManager()
						.resolveActivity(intent, 0);
				// The launched package is always sent with the device's country. A second event
				// records the action only when it is set and is not ACTION_MAIN.
				PadService.sendAnalyticsEvent(service, "ShortRelease", Locale.getDefault()
						.getCountry(), info.activityInfo.packageName);
				if (intent.getAction() != null
						&& !TextUtils.equals(intent.getAction(),
								Intent.ACTION_MAIN))
					PadService.sendAnalyticsEvent(service, "ShortReleaseAction", Locale
							.getDefault().getCountry(), intent.getAction());
			} catch (Exception e) {
			}
			break;

		case 533:
			try {
				// Reports only when the group grid's adapter has a non-empty label, sending the
				// package and that label. Any error, including an adapter of another type, is
				// swallowed.
				String label = ((GroupListAdapter) service.groupGrid.getAdapter()).label;
				if (!TextUtils.isEmpty(label)) {
					Intent i = (Intent) msg.obj;
					ResolveInfo info = service.getPackageManager()
							.resolveActivity(i, 0);
					PadService.sendAnalyticsEvent(service, "Launch from Group",
							info.activityInfo.packageName, label);
				}

			} catch (Exception e) {
			}
			break;

		case 4313:
			// reload recent tasks if they changed
			List<ActivityManager.RecentTaskInfo> recents = service.activityManager
					.getRecentTasks(service.rows * service.cols, 0);

			boolean diff = false;
			// The lists differ if their sizes differ or any position holds a different task id.
			// Only then is pendingItems rebuilt, so an unchanged list keeps its existing items.
			// Tasks that fail to convert are skipped, so pendingItems can end up shorter than
			// recents.
			if (service.pendingItems.size() == recents.size()) {
				for (int i = 0; i < service.pendingItems.size(); i++) {
					if (service.pendingItems.get(i).id != recents.get(i).id) {
						diff = true;
					}
				}
			} else
				diff = true;

			if (diff) {
				service.pendingItems.clear();
				for (ActivityManager.RecentTaskInfo taskInfo : recents) {
					try {
						service.pendingItems.add(new LauncherItem(service,
								taskInfo));
					} catch (Exception e) {
					}
				}
			}

			if (msg.arg1 > 0)
				service.uiHandler.sendEmptyMessage(4310);
			break;
		}
	}
}
