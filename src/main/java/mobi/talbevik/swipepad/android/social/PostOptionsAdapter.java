/*
 * Supplies the post screen's list: one row for each saved Twitter account in the cursor, plus two
 * rows not in the cursor. With a valid Facebook session the order is a Facebook post-as row, then
 * the accounts, then an add-Twitter row. Without one it is the accounts, then add-Twitter, then
 * add-Facebook. Item ids of -1 and -2 mark the add rows for QuickPostActivity, and check boxes
 * mirror the activity's selected list.
 */
package mobi.talbevik.swipepad.android.social;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.R;

final class PostOptionsAdapter extends ResourceCursorAdapter {
    Context context;
    LayoutInflater inflater;
    Cursor cursor;
    final QuickPostActivity act;

    public PostOptionsAdapter(QuickPostActivity act, Context context, Cursor c) {
        super(context, R.layout.listitem_postoption, c, true);
        this.act = act;
        this.context = context;
        this.cursor = c;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Also sets the footer on every count call. It is hidden only when there are no Twitter
     * accounts and no valid Facebook session, so it follows the data after each
     * notifyDataSetChanged.
     */
    @Override
    public final int getCount() {
        int count = super.getCount();

        try {	        
	        if (count == 0 && !act.facebook.isSessionValid())
	            act.footerView.setVisibility(View.GONE);
	        else
	            act.footerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {        	
        }

        // With 3 accounts this gives 5 rows, with or without a session: either the Facebook row
        // and add-Twitter, or add-Twitter and add-Facebook.
        count += 2;  // 2 for add accounts
        return count;
    }

    @Override
    public final long getItemId(int position) {
        // Account rows and the Facebook row keep their position as id. ListView.INVALID_POSITION
        // is -1, which onListItemClick reads as add-Twitter.
        if (act.facebook.isSessionValid()) {
            if (position == getCount() - 1) {
                // twitter
                return ListView.INVALID_POSITION;
            } else {
                return position;
            }
        } else {
            // Here super.getCount() is the number of accounts, so the two positions just past the
            // last account are the add rows.
            if (position == super.getCount())
                // twitter
                return ListView.INVALID_POSITION;
            else if (position == super.getCount() + 1)
                // facebook
                return -2L;
            else
                return position;
        }
    }

    @Override
    public final Object getItem(int position) {
        // With a session, position 0 is the Facebook row, which has no cursor item, so it returns
        // null and later positions shift down by one. The modulo wraps positions past the cursor;
        // for example, with 3 accounts and no session, position 4 maps to cursor row 1.
        if (act.facebook.isSessionValid()) {
            if (position == 0)
                return null;

            position--;
        }

        return super.getItem(position % super.getCount());
    }

    // cursor rows plus the extra Facebook and add-account rows
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // All rows share one layout, so any recycled view can be reused, and each branch below
        // sets its own icon, text and check box visibility.
        if (convertView == null) {
            convertView = newView(context, cursor, parent);
        }

        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        CheckBox checkBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);

        if (act.facebook.isSessionValid()) {
            if (position == 0) {
                text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.f_logo, 0, 0, 0);
                // Shows the stored name, or an empty name if none has been saved yet.
                text1.setText(act.getString(R.string.post_as_format, act.prefs.getString("fb_username", "")));
                checkBox.setChecked(act.selected.contains(QuickPostActivity.facebookOption));
                checkBox.setVisibility(View.VISIBLE);
            } else if (position == getCount() - 1) {
                checkBox.setVisibility(View.INVISIBLE);
                text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t_logo, 0, 0, 0);
                text1.setText(R.string.add_twitter_account);
            } else if (cursor.moveToPosition(position - 1)) {
                bindView(convertView, context, cursor);
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        } else {
            if (position == super.getCount()) {
                checkBox.setVisibility(View.INVISIBLE);
                text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t_logo, 0, 0, 0);
                text1.setText(R.string.add_twitter_account);
            } else if (position == super.getCount() + 1) {
                checkBox.setVisibility(View.INVISIBLE);
                text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.f_logo, 0, 0, 0);
                text1.setText(R.string.add_facebook_account);
            } else if (cursor.moveToPosition(position)) {
                bindView(convertView, context, cursor);
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        }

        return convertView;
    }

    /**
     * Draws a Twitter account row. The key column is the screen name and is kept as the view's tag
     * for the long-click disconnect dialog. The value column holds two parts joined by "~" that
     * build the PostTarget compared against the selection; for example, "a~b" gives name a and
     * value b.
     */
    public final void bindView(View convertView, Context context, Cursor cursor) {
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        CheckBox checkBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
        checkBox.setVisibility(View.VISIBLE);

        final String key = cursor.getString(cursor.getColumnIndex("key"));
        convertView.setTag(key);

        text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t_logo, 0, 0, 0);
        text1.setText(act.getString(R.string.tweet_as_format, key));

        final String target = cursor.getString(cursor.getColumnIndex("value"));
        final String[] parts = target.split("~");
        PostTarget actionTarget = new PostTarget(parts[0], parts[1]);
        // PostTarget.equals compares type, name and value, so a new object matches one already in
        // the list.
        checkBox.setChecked(act.selected.contains(actionTarget));
    }
}
