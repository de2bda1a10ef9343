/*
 * Completion listener that releases the media player once playback ends, so each sound frees its
 * own player.
 */
package mobi.talbevik.swipepad.android;

import android.media.MediaPlayer;

final class SoundReleaseListener implements MediaPlayer.OnCompletionListener {

	final PadMessageHandler handler;

	SoundReleaseListener(PadMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}
