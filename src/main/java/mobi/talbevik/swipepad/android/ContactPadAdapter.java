/*
 * Binds rows of a contacts cursor to pad portal views, turning each row into a LauncherItem whose
 * intent opens the contact's quick contact card and whose panel intent edits the contact. Contact
 * photos are read through the contacts provider and kept in the shared PadService.contactPhotos
 * cache, keyed by contact id; that cache is trimmed whenever the cursor content changes. The item
 * count is capped at maxCount, and setLabelPosition invalidates the list so every portal is bound
 * again with the new label placement.
 */
package mobi.talbevik.swipepad.android;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import mobi.talbevik.swipepad.android.model.LauncherItem;
import mobi.talbevik.swipepad.android.model.ShortcutItem;
import mobi.talbevik.swipepad.android.theme.ThemeManager;
import mobi.talbevik.swipepad.android.settings.BitmapScaler;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.PortalIconDrawable;
import mobi.talbevik.swipepad.android.widget.PortalView;

public final class ContactPadAdapter extends CursorAdapter {
    /**
     * Container id copied into every bound LauncherItem, which ties the item to this pad.
     */
    final long padId;
    final LayoutInflater inflater;

    public ContactPadAdapter(Context context, Cursor cursor, long padId, int labelPosition) {
        // Passing true for autoRequery makes the adapter watch the cursor and call
        // onContentChanged when the contact data changes.
        super(context, cursor, true);
        this.inflater = LayoutInflater.from(context);
        this.padId = padId;
        this.labelPosition = labelPosition;
    }

    @Override protected final void onContentChanged() {
        super.onContentChanged();
        // Trimming to -1, below any size, drops the cached photos, so contact pictures are read
        // again after the contacts change.
        PadService.contactPhotos.trimToSize(-1);
    }

    /**
     * labelPosition starts at 1 until the constructor sets it, and maxCount caps how many contacts
     * are shown.
     */
    int labelPosition = 1, maxCount = 12;

    @Override public final int getCount() {
        // Example: a cursor of 30 contacts shows 12 portals, and a cursor of 5 contacts shows 5.
        return Math.min(maxCount, super.getCount());
    }

    public final void setLabelPosition(int labelPosition) {
        this.labelPosition = labelPosition;
        // Invalidating the data set, rather than only reporting a change, makes the list build its
        // views again, so bindView applies the new label position to every portal.
        notifyDataSetInvalidated();
    }

    @Override public final void bindView(View view, Context context, Cursor cursor) {
        PortalIconDrawable drawable = null;
        LauncherItem item = new LauncherItem();
        item.containerId = padId;
        item.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        // The title field holds the contact's lookup key here, not a name, and that key together
        // with the row id builds the lookup URI below.
        item.title = cursor.getString(cursor.getColumnIndex("lookup"));
        Uri contactUri = ContactsContract.Contacts.getLookupUri(item.id, item.title);
        // These flags let the intent start from a non-activity context and bring an existing task
        // to the front instead of stacking a new one.
        item.intent = new Intent("com.android.contacts.action.QUICK_CONTACT", contactUri)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("mode", 3);

        item.panelIntent = new Intent(Intent.ACTION_EDIT, contactUri);
        // The display name becomes the shortcut title, which is shown as the portal's label
        // further down.
        item.launcherInfo = new ShortcutItem(
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)),
                item.intent, null, false, true, null);

        PortalView portalView = (PortalView) view;
        portalView.setLabelPosition(labelPosition);
        // The view is tagged with its item so the LauncherItem can be read back from the view
        // later.
        portalView.setTag(item);
        portalView.setEmpty(false);
        ShortcutItem launcherInfo = item.launcherInfo;
        long photoId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
        long contactId = item.id;
        // A photo id of 0 or less means the contact has no photo, so the provider is not queried
        // and the default icon is kept.
        if (photoId > 0L) {
            try {
                // contact photos are cached by contact id
                Bitmap bitmap = PadService.contactPhotos.get(contactId);
                if (bitmap == null) {
                    InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(
                            context.getContentResolver(),
                            IntentUtils.contactsUri(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                    contactId)));
                    // decodeStream returns null for a null or unreadable stream, and only non-null
                    // bitmaps are cached, so a failed photo is tried again on the next bind.
                    bitmap = BitmapFactory.decodeStream(photo);
                    if (photo != null) {
                        photo.close();
                    }
                    if (bitmap != null) {
                        PadService.contactPhotos.put(Long.valueOf(contactId), bitmap);
                    }
                }
                // Any exception in this block leaves drawable null, which makes the default
                // contact icon appear below.
                drawable = new PortalIconDrawable(BitmapScaler.toCircle(bitmap, context));
            } catch (Exception e) {
                // fall back to the default contact icon
            }
        }
        TextView textView = portalView.getPortalText();
        // The text color is read from the theme on every bind, so recycled views pick up a theme
        // change.
        textView.setTextColor(ThemeManager.getInstance(context).padItemTextColor());
        textView.setText(launcherInfo.title);

        ImageView portalIcon = portalView.getPortalIconView();
        if (drawable == null) {
            portalIcon.setImageResource(R.drawable.ic_contact);
        } else {
            portalIcon.setImageDrawable(drawable);
        }
    }

    @Override public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The view is inflated without being attached to the parent, because the list attaches the
        // views it gets from the adapter.
        return inflater.inflate(R.layout.pad_portal, parent, false);
    }
}
