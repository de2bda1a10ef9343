/*
 * On a settings change, has the pad service update its grid size first and then reload its
 * settings.
 */
package mobi.talbevik.swipepad.android;

import android.database.ContentObserver;
import android.os.Handler;

final class SettingsObserver extends ContentObserver {
	final PadService service;

	SettingsObserver(PadService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		service.updateGridSize();
		service.reloadSettings();
	}
}
