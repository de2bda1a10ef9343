/*
 * Shows the activities resolved for an intent as grid cells, each with an icon and a label. A
 * recycled cell view is reused when one is offered. The icon is loaded asynchronously by Picasso
 * from a resource URI built from the activity's package name and icon resource. The label is read
 * through the package manager.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.talbevik.swipepad.android.settings.BitmapScaler;

final class AppListAdapter extends ArrayAdapter<ResolveInfo> {

    final LayoutInflater inflater;
    final PackageManager packageManager;
    /**
     * Pixel size of the platform's standard app icon dimension, read once at construction.
     */
    final int iconSize;

    public AppListAdapter(Context context, List<ResolveInfo> values) {
        // Resource id 0 is passed because getView inflates its own layout instead of using the
        // superclass's default view.
        super(context, 0, values);
        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
        iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.griditem_option, parent, false);
        }

        final ResolveInfo item = getItem(position);
        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // A null callback means Picasso reports neither success nor failure of the icon load back
        // to this adapter.
        com.squareup.picasso.Picasso.with(getContext())
                .load(BitmapScaler.resourceUri(item.activityInfo.packageName,
                        item.activityInfo.getIconResource())).into(icon, null);

        final TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        // loadLabel goes through the package manager on every bind, so labels follow the resolved
        // activity's current label.
        title.setText(item.loadLabel(packageManager));
        return convertView;
    }

}
