/*
 * Opens a dialog with a seek bar for background transparency when its preference is clicked. The
 * bar starts from the stored value, and TransparencySeekListener rewrites the explanation text as
 * the bar moves. The OK and reset buttons both go to the activity's own click handler, while
 * Cancel just closes the dialog.
 */
package mobi.talbevik.swipepad.android.preference;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.settings.IntentUtils;

final class TransparencyClickListener implements Preference.OnPreferenceClickListener {
    final LookFeelActivity activity;

    TransparencyClickListener(LookFeelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The value is used on the bar's 0 to 255 scale; for example, 128 reaches formatPercent as
        // 128/255f, about 0.502.
        final int percent = IntentUtils.getBackgroundTransparency(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_sizefactor, null);

        final SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        seekbar.setMax(255);
        seekbar.setProgress(percent);

        final TextView sizeFactor = (TextView) view.findViewById(R.id.sizefactor);
        sizeFactor.setText(activity.getString(R.string.explain_bg_transparency) + "\n\n" + IntentUtils.formatPercent(percent / 255f));
        seekbar.setOnSeekBarChangeListener(new TransparencySeekListener(activity, sizeFactor));

        new AlertDialog.Builder(activity)
                .setView(view)
                .setTitle(R.string.title_bg_transparency)
                .setPositiveButton(android.R.string.ok, activity)
                .setNeutralButton(R.string.hotspots_size_reset, activity)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();

        // Returning true marks the click as handled.
        return true;
    }
}
