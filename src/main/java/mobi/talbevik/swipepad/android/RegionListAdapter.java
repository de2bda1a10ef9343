/*
 * Builds the choices for assigning a hotspot region. The list holds "not used", the default pad,
 * each pad container from the pads provider sorted by title, and then the frequently contacted,
 * recently contacted and recent tasks dynamic pads. getSelectedPosition maps the value stored for
 * the activity's current region back to an index in that list. getView renders each choice as a
 * checkable row whose icon marks its kind.
 */
package mobi.talbevik.swipepad.android;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.model.TouchGesture;

final class RegionListAdapter extends BaseAdapter {

    final HotspotSetupActivity activity;
    final LayoutInflater inflater;
    /**
     * The order is fixed at construction, and getSelectedPosition and getView both index into it.
     */
    ArrayList<RegionItem> regions;

    RegionListAdapter(HotspotSetupActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        regions = new ArrayList<RegionItem>();
        regions.add(new RegionItem(-20000L,
                this.activity.getString(R.string.title_regionsetup_notused)));

        regions.add(new RegionItem(-1L,
                this.activity.getString(R.string.title_regionsetup_defaultpad)));

        // Each row whose key is 'container' becomes one choice, with its _id as the region id and
        // its title as the label.
        final Cursor containers = this.activity.getContentResolver().query(PadsContract.CONTENT_URI,
                new String[] {
                        "_id", "title"
                },
                "key='container'", null, "title asc");
        while (containers.moveToNext()) {
            regions.add(new RegionItem(containers.getLong(0), containers
                    .getString(1)));
        }

        // The cursor is closed before the three fixed dynamic-pad choices are appended after the
        // containers.
        containers.close();
        regions.add(new RegionItem(-4L,
                this.activity.getString(R.string.title_regionsetup_frequentlycontacted)));
        regions.add(new RegionItem(-5L,
                this.activity.getString(R.string.title_regionsetup_recentlycontacted)));
        regions.add(new RegionItem(-2L,
                this.activity.getString(R.string.title_regionsetup_recenttasks)));
    }

    public final int getSelectedPosition() {
        final Cursor c = activity.getContentResolver().query(PadsContract.CONTENT_URI,
                new String[] {
                    "value"
                }, "key=?",
                new String[] {
                    TouchGesture.getKeyLabel(activity, activity.region)
                }, null);

        // A missing stored row and a stored id that matches no choice both leave 0, the "not used"
        // entry.
        int currentSelect = 0;
        if (c.moveToFirst()) {
            // The value is stored as text and parsed as a long, and a non-numeric value throws
            // NumberFormatException. With three containers, a stored "-2" matches recent tasks at
            // index 7: 0 and 1 are fixed, 2 to 4 are containers, and then come -4, -5 and -2.
            final long value = Long.parseLong(c.getString(0));
            for (int i = 0; i < regions.size(); i++) {
                if (value == regions.get(i).regionId) {
                    currentSelect = i;
                    break;
                }
            }
        }
        c.close();

        return currentSelect;
    }

    @Override
    public final int getCount() {
        return regions.size();
    }

    @Override
    public final Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return regions.get(position).regionId;
    }

    @Override
    public final boolean isEnabled(int position) {
        // -20001 marks a section header
        return getItemId(position) != -20001L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final long regionId = getItemId(position);
        final View view;
        // A recycled view is reused only if it is a CheckedTextView, so a section header view is
        // never reused for a choice row.
        if (regionId != -20001L) {
            if (convertView == null || !(convertView instanceof CheckedTextView)) {
                convertView = inflater.inflate(R.layout.listitem_hotspotdialog, parent, false);
            }

            final CheckedTextView text = (CheckedTextView) convertView;
            text.setText(regions.get(position).title);
            // Ids strictly between -100 and -1 get the dynamic-pad icon, positive ids get the
            // "more" icon, and the rest get no icon. For example, -4 shows the dynamic icon and -1
            // shows none.
            if (regionId < -1L && regionId > -100L) {
                text.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_launcher_dynamicpads, 0, 0, 0);
            } else {
                if (regionId > 0L) {
                    text.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_launcher_more, 0, 0, 0);
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            view = text;
        } else {
            // Header rows always inflate a fresh view and ignore convertView.
            convertView = inflater.inflate(R.layout.listitem_hotspotdialog_section, parent, false);

            final TextView text = (TextView) convertView;
            text.setText(regions.get(position).title);
            view = convertView;
        }
        return view;
    }

}
