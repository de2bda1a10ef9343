/*
 * Lists touch gestures with a label, a subtitle describing the assignment and a coloured mark. The
 * item id selects the case. Non-negative ids show the assigned title in green, and -1 shows the
 * default pad in blue. Other ids above -100 show a named dynamic pad in red, and ids of -100 or
 * below show "not used" in gray.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.model.TouchGesture;

final class RegionAdapter extends ArrayAdapter<TouchGesture> {

    final LayoutInflater inflater;

    public RegionAdapter(Context context, TouchGesture[] values) {
        super(context, 0, values);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_regionsetup, parent, false);
        }

        final TouchGesture gesture = getItem(position);
        final TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(gesture.label);
        final View mark = convertView.findViewById(R.id.mark);
        final TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);

        // Every branch sets both the subtitle and the mark, so recycled rows never keep earlier
        // values.
        if (gesture.itemId >= 0) {
            subtitle.setText(gesture.title);
            mark.setBackgroundResource(R.drawable.mark_green);
        } else {
            if (gesture.itemId == -1L) {
                subtitle.setText(R.string.title_regionsetup_defaultpad);
                mark.setBackgroundResource(R.drawable.mark_blue);
            } else {
                // ids between -100 and -1 are dynamic pads
                if (gesture.itemId > -100L) {
                    // Ids -2, -5 and -4 have named subtitles. Any other id in this range, such as
                    // -3, shows "Unknown" but still gets the red mark.
                    if (gesture.itemId == -2L) {
                        subtitle.setText(R.string.title_regionsetup_recenttasks);
                    } else {
                        if (gesture.itemId == -5L) {
                            subtitle.setText(R.string.title_regionsetup_recentlycontacted);
                        } else {
                            if (gesture.itemId == -4L) {
                                subtitle.setText(R.string.title_regionsetup_frequentlycontacted);
                            } else {
                                subtitle.setText("Unknown");
                            }
                        }
                    }

                    mark.setBackgroundResource(R.drawable.mark_red);
                } else {
                    // Ids of -100 or less, such as the -20000 used for "not used" in
                    // RegionListAdapter, end here.
                    subtitle.setText(R.string.title_regionsetup_notused);
                    mark.setBackgroundResource(R.drawable.mark_gray);
                }
            }

        }

        return convertView;
    }

}
