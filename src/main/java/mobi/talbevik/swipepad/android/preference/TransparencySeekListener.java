/*
 * Rewrites the dialog's explanation text as the transparency bar moves, with the same text and
 * scaling as the dialog's first text; it saves nothing itself.
 */
package mobi.talbevik.swipepad.android.preference;

import android.widget.SeekBar;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.settings.IntentUtils;

final class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener {
    final LookFeelActivity activity;
    final TextView summaryView;

    TransparencySeekListener(LookFeelActivity activity, TextView view) {
        this.activity = activity;
        summaryView = view;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress runs from 0 to 255, so dividing by 255f gives a fraction from 0 to 1; at 255 it
        // is 1.0.
        summaryView.setText(activity.getString(R.string.explain_bg_transparency) + "\n\n" + IntentUtils.formatPercent(progress / 255f));
    }
}
