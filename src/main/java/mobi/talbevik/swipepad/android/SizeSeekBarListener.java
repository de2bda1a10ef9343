/*
 * Keeps the size label in step with the seek bar by formatting a size factor into the
 * hotspots_size_factor string. Touch start and stop need no action.
 */
package mobi.talbevik.swipepad.android;

import android.widget.SeekBar;
import android.widget.TextView;

final class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final HotspotsActivity activity;
    final TextView sizeLabel;

    SizeSeekBarListener(HotspotsActivity activity, TextView sizeLabel) {
        this.activity = activity;
        this.sizeLabel = sizeLabel;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The factor is 0.3 plus a tenth of the progress, so progress 0 gives 0.3 and progress 7
        // gives about 1.0. Dividing by 10f keeps the fraction.
        sizeLabel.setText(activity.getString(
                R.string.hotspots_size_factor,
                0.3F
                        + progress / 10f));

    }

}
