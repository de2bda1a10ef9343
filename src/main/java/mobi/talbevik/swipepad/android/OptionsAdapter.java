/*
 * Builds a fixed list of option entries once, in the constructor, and shows them as grid cells
 * with an icon, a title and a small indicator badge. The badge depends on the entry type. Add-on
 * entries show their subtitle only when the matching add-on is not installed, and other entries
 * show a subtitle only when they have one. Each entry's type doubles as its item id, and both the
 * cell and its title carry the entry as a tag.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.talbevik.swipepad.android.model.WidgetPadAddon;
import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.theme.ThemeManager;

public final class OptionsAdapter extends BaseAdapter {

    private final ArrayList<OptionItem> items = new ArrayList<OptionItem>();
    /**
     * Set from the constructor only. When true, the group entry is left out of the list.
     */
    boolean hideGroups;
    private final LayoutInflater inflater;

    public OptionsAdapter(Context context, boolean hideGroups) {
        this.hideGroups = hideGroups;
        inflater = LayoutInflater.from(context);

        final ThemeManager theme = ThemeManager.getInstance(context);
        final Resources res = context.getResources();
        // item types: 0 shortcut, 1 app, 2 app widget, 3 keypad, 4 app list,
        // 5 group, 6 quick post, 7 contextual panel, 8 home
        items.add(new OptionItem(context.getText(R.string.group_applications),
                res.getDrawable(R.drawable.sym_def_app_icon), 1,
                null));
        // The order is fixed: applications, shortcuts, optional group, widgets, optional keypad,
        // quick post, app list, home, contextual. Positions therefore shift: the widget entry sits
        // at 3 normally and at 2 when groups are hidden, while its type, returned by getItemId,
        // stays 2.
        items.add(new OptionItem(context.getText(R.string.group_shortcuts),
                res.getDrawable(R.drawable.ic_launcher_shortcut), 0,
                null));
        if (!hideGroups) {
            items.add(new OptionItem(context.getText(R.string.group),
                    res.getDrawable(
                            R.drawable.ic_portal_group), 5,
                    res.getText(R.string.category_addons)));
        }
        items.add(new OptionItem(context.getText(R.string.title_appwidget_addon),
                res.getDrawable(
                        R.drawable.ic_launcher_widgets), 2,
                res.getText(R.string.category_addons)));
        // The keypad entry is added only on API level 9 (GINGERBREAD) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            items.add(new OptionItem("Keypad S", res.getDrawable(R.drawable.ic_launcher_keypads),
                    3,
                    res.getText(R.string.category_addons)));
        }

        // These four icons come from the theme manager rather than app resources, so they follow
        // the active theme.
        items.add(new OptionItem(context.getString(R.string.quick_post), theme.getQuickPostIcon(context),
                6,
                null));

        items.add(new OptionItem(context.getText(R.string.applauncher_title),
                theme.getAppLauncherIcon(context), 4, null));

        items.add(new OptionItem(context.getString(R.string.home), theme.getHomeIcon(context),
                8, null));

        items.add(new OptionItem(context.getString(R.string.contextual),
                theme.getContextualIcon(context),
                7, null));

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final OptionItem item = (OptionItem) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.griditem_option, parent, false);
        }

        final TextView addon = (TextView) convertView.findViewById(R.id.indicator);
        Resources res = parent.getContext().getResources();
        // Every branch sets the badge's visibility explicitly, so a recycled cell never keeps a
        // badge from its previous entry.
        switch (item.type) {
            case 2: // app widget add-on
                addon.setBackgroundColor(res.getColor(R.color.addon));
                addon.setText(item.subtitle);
                // The intent is restricted to the add-on's package. The badge shows when
                // WidgetPadAddon.resolveWidgetActivity returns null for it and is hidden
                // otherwise.
                final Intent intent = new Intent(
                        "com.calciumion.swipepad.addons.widgetpad.ACTION_SHOW_APPWIDGET");
                intent.setPackage("com.calciumion.swipepad.addons.widgetpad");
                addon.setVisibility(WidgetPadAddon.resolveWidgetActivity(
                        convertView.getContext(), intent) == null ? View.VISIBLE
                        : View.INVISIBLE);
                break;

            case 3: // keypad add-on
                addon.setBackgroundColor(res.getColor(R.color.addon));
                // The badge shows when the keypad package has no launch intent. Any exception from
                // the package manager is treated the same way, so the badge also shows.
                try {
                    if (convertView.getContext()
                            .getPackageManager()
                            .getLaunchIntentForPackage("com.calciumion.keypad") == null) {
                        addon.setText(item.subtitle);
                        addon.setVisibility(View.VISIBLE);
                    } else {
                        addon.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    addon.setText(item.subtitle);
                    addon.setVisibility(View.VISIBLE);
                }
                break;

            case 5: // group add-on
                addon.setBackgroundColor(res.getColor(R.color.addon));
                addon.setText(item.subtitle);
                // The group badge is hidden when MoreSpaceAddon reports the add-on installed.
                addon.setVisibility(MoreSpaceAddon.isMoreSpaceInstalled(convertView.getContext()) ? View.INVISIBLE
                        : View.VISIBLE);
                break;

            default:
                // Non-empty subtitles get the promoted colour. Every entry of a default type built
                // in the constructor has a null subtitle, so their badges stay invisible.
                if (item.subtitle != null && item.subtitle.length() > 0) {
                    addon.setBackgroundColor(res.getColor(R.color.promoted));
                    addon.setText(item.subtitle);
                    addon.setVisibility(View.VISIBLE);
                } else {
                    addon.setVisibility(View.INVISIBLE);
                }
                break;
        }

        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageDrawable(item.icon);

        final TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        // The entry is tagged on both the title and the cell, so handlers on either view can reach
        // it.
        title.setTag(item);
        title.setText(item.title);

        convertView.setTag(item);
        return convertView;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Each type is added at most once, so these ids are unique across the entries.
        return items.get(position).type;
    }
}
