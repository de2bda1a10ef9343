/*
 * Backs a draggable grid of the launcher items in one group, followed by one trailing "add" cell.
 * getView themes each cell and shows a title and icon only for shortcut items. Drag callbacks
 * reorder the shared list in memory. When a drag ends with a move, PositionSaveTask writes the new
 * order to the favorites provider. The list passed to the constructor is kept and changed in
 * place, and its monitor guards the refill and move steps against the save task's iteration.
 */
package mobi.talbevik.swipepad.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.talbevik.swipepad.android.model.HasIconPack;
import mobi.talbevik.swipepad.android.model.LauncherItem;
import mobi.talbevik.swipepad.android.model.ShortcutItem;
import mobi.talbevik.swipepad.android.theme.ThemeManager;
import mobi.talbevik.swipepad.android.widget.DragDropListener;

public final class GroupListAdapter extends BaseAdapter implements DragDropListener {

    String label;
    /**
     * Starts at -1. PositionSaveTask passes it to LauncherItem.refreshIconCache after a save that
     * changed rows.
     */
    long portalId = -1;
    final Context context;
    final List<LauncherItem> groups;
    final LayoutInflater inflater;

    public GroupListAdapter(Context context, List<LauncherItem> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is refilled in place rather than replaced, because this final object is the one
     * PositionSaveTask locks and iterates.
     */
    public final synchronized void setGroups(List<LauncherItem> groups) {
        synchronized (this.groups) {
            this.groups.clear();
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // the extra last cell is the "add" button
        return groups.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        return getGroup(position);
    }

    /**
     * Returns null for the trailing add cell (position equal to size) and for any index beyond it.
     */
    private LauncherItem getGroup(int position) {
        return position >= groups.size() ? null : groups.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The add cell reports id -1, and every other position reports its item's database id.
        return position == groups.size() ? -1 : getGroup(position).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_item, parent, false);
        }

        final TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        final ImageView imgAdd = (ImageView) convertView.findViewById(R.id.imgAdd);

        final ThemeManager theme = ThemeManager.getInstance(context);
        // Position equal to the list size is the add cell. Only the themed add icon shows, and the
        // title is INVISIBLE, so it keeps its space.
        if (position == groups.size()) {
            imgAdd.setImageDrawable(theme.getDrawable(context,
                    "swipepad_group_icon_add", R.drawable.ic_action_add));
            imgAdd.setVisibility(View.VISIBLE);
            title.setVisibility(View.INVISIBLE);
        } else {
            final LauncherItem group = getGroup(position);
            final ShortcutItem info = group.launcherInfo;

            // Only an unpinned item that has both shortcut info and an intent gets a title and
            // icon. Pinned or incomplete items fall to the empty-title branch below.
            final boolean isShortcut = !group.pinned && (info != null && group.intent != null);
            // Only item cells set their item as the view's tag; the add branch leaves the tag
            // untouched.
            convertView.setTag(group);

            if (isShortcut) {
                Drawable icon = null;
                try {
                    // The icon pack is asked by flattened component name only when the context
                    // provides one. Any exception, including one from an intent without a
                    // component, leaves icon null, so the shortcut's stored icon is used.
                    if (context instanceof HasIconPack) {
                        icon = ((HasIconPack) context).getIconPack()
                                .getIconDrawable(context, info.intent.getComponent().flattenToString());
                    }
                } catch (Exception e) {
                }

                title.setText(info.title);
                if (icon == null) {
                    title.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
                } else {
                    // setCompoundDrawables keeps the pack drawable's existing bounds, unlike the
                    // intrinsic-bounds call used for the stored icon.
                    title.setCompoundDrawables(null, icon, null, null);
                }
            } else {
                // A recycled row may still carry another item's title and icon.
                title.setText(null);
                title.setCompoundDrawables(null, null, null, null);
            }

            imgAdd.setImageDrawable(null);
            imgAdd.setVisibility(View.INVISIBLE);

            // The theme stores the colour as an Integer. White is used when the theme defines
            // none.
            final Integer color = (Integer) theme.values
                    .get("swipepad_group_item_text_color");
            title.setTextColor(color == null ? Color.WHITE : color);
            title.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public final synchronized void onPositionChanged(int oldPosition, int newPosition) {
        // A drop on the same position returns early, so the list is not touched and no redraw is
        // requested.
        if (oldPosition == newPosition) {
            return;
        }

        synchronized (groups) {
            // The item is removed, then inserted at newPosition. For [A,B,C,D], moving 0 to 2
            // gives [B,C,A,D].
            final LauncherItem removing = groups.remove(oldPosition);
            groups.add(newPosition, removing);
        }

        notifyDataSetChanged();
    }

    @Override
    public final void onStateChanged(boolean moved) {
        // Positions are written only when a drag ends with the item moved.
        if (moved) {
            // The task does its writes off the UI thread and reads the list under the same lock
            // used here.
            new PositionSaveTask(this).execute();
        }
    }
}
