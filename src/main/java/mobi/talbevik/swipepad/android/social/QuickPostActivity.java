/*
 * Screen for writing one message and posting it to any mix of saved Twitter accounts and Facebook.
 * onCreate restores the saved Facebook token, places the text box in the list header and a remove
 * hint in the footer, and binds PostOptionsAdapter over the saved Twitter tokens. A tap toggles a
 * PostTarget in the shared selected list or starts a connect flow, and a long tap offers to
 * disconnect. post checks the message and starts one background task per selected target.
 */
package mobi.talbevik.swipepad.android.social;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.Locale;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.widget.TrackingListActivity;

public class QuickPostActivity extends TrackingListActivity
        implements TextWatcher, AdapterView.OnItemLongClickListener {
    Cursor cursor;
    PostOptionsAdapter adapter;
    EditText messageEdit;
    TextView charCountView;
    TextView footerView;

    SharedPreferences prefs;
    /**
     * The single shared Facebook target; because PostTarget equals compares fields, any new
     * Facebook target matches it.
     */
    final static PostTarget facebookOption = new PostTarget();

    Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    AsyncFacebookRunner facebookRunner = new AsyncFacebookRunner(facebook);
    /**
     * Shared selection that the adapter reads to set check boxes. FacebookPostTask changes it
     * while holding this list's lock.
     */
    final ArrayList<PostTarget> selected = new ArrayList<PostTarget>(10);
    /**
     * Created on the main thread while the activity is constructed, so its messages are handled
     * there even when they are sent from background callbacks.
     */
    Handler refreshHandler = new RefreshHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickpost);

        // The fb_ keys live in this activity's own preference file, not in the app's default
        // preferences.
        prefs = getPreferences(MODE_PRIVATE);

        String access_token = prefs.getString("fb_access_token", null);
        long expires = prefs.getLong("fb_access_expires", 0);
        // Restores the session saved by FacebookSaveAccountTask. With no token or a zero expiry
        // the SDK defaults stay, and isSessionValid decides the rest.
        if (access_token != null) {
            facebook.setAccessToken(access_token);
        }
        if (expires != 0) {
            facebook.setAccessExpires(expires);
        }

        ListView listView = getListView();
        listView.setItemsCanFocus(true);
        charCountView = (TextView) findViewById(R.id.charCountView);

        messageEdit = new EditText(this);
        messageEdit.setMinLines(3);
        messageEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEdit.setGravity(Gravity.TOP);
        messageEdit.setHint(R.string.hint_whats_on_your_mind);
        messageEdit.requestFocus();
        // The text box is the list's header, which shifts every list position by one;
        // onListItemClick and onItemLongClick account for this.
        listView.addHeaderView(messageEdit);
        listView.setHeaderDividersEnabled(false);
        messageEdit.addTextChangedListener(this);

        footerView = new TextView(this);
        footerView.setPadding(10, 10, 10, 10);
        footerView.setText(R.string.hint_remove_account);
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);

        // The check marks shown come from selected through the adapter, not from the list's own
        // checked state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemLongClickListener(this);

        // Each provider row whose title is twitter_access_token is one saved account, sorted by
        // key; managedQuery ties the cursor to this activity's lifecycle.
        cursor = managedQuery(PadsContract.CONTENT_URI, new String[]{
                        "_id",
                        "key",
                        "value"
                },
                "title=?",
                new String[]{"twitter_access_token"},
                "key ASC");
        adapter = new PostOptionsAdapter(this, this, cursor);
        setListAdapter(adapter);

        // Requests the profile asynchronously when no name is stored, and otherwise on about one
        // launch in five (Math.random() below 0.2); FacebookPostListener receives the reply.
        if (facebook.isSessionValid() && (!prefs.contains("fb_username") || Math.random() < 0.2f)) {
            Bundle params = new Bundle();
            params.putString("fields", "name, picture");
            facebookRunner.request("me", params, new FacebookPostListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the SDK to renew the token if needed; the null listener means no callback.
        facebook.extendAccessTokenIfNeeded(this, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of the Facebook login activity to the SDK so that authorize can finish
        // and call FacebookAuthListener.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Ids -1 and -2 are the adapter's add-Twitter and add-Facebook rows.
        if (id == -1L) {
            startActivity(new Intent(this, TwitterLoginActivity.class));
            trackEvent("Preference", "Connect", "Twitter");
            return;
        } else if (id == -2L) {
            facebook.authorize(this, new String[]{"publish_stream"}, new FacebookAuthListener(this));
            trackEvent("Preference", "Connect", "Facebook");
            return;
        }

        // Removes the header offset. With a session, position 0 is then the Facebook row, and a
        // second decrement lines positions up with cursor rows; for example, list position 2
        // becomes 1 and then cursor row 0.
        position--;
        if (facebook.isSessionValid()) {
            // remove returns false when the target was absent, so the remove-or-add pair toggles
            // it.
            if (position == 0) {
                // toggle post to facebook
                if (!selected.remove(facebookOption))
                    selected.add(facebookOption);
                adapter.notifyDataSetChanged();
                return;
            } else {
                position--;
            }
        }

        cursor.moveToPosition(position);
        String target = cursor.getString(cursor.getColumnIndex("value"));
        String[] parts = target.split("~");

        PostTarget actionTarget = new PostTarget(parts[0], parts[1]);
        // The same toggle for a Twitter account, matched by equals on its name and value.
        if (!selected.remove(actionTarget))
            selected.add(actionTarget);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View v, int position, long id) {
        // Negative ids are the add rows and position 0 is the text box header; returning false
        // leaves the long press unhandled.
        if (id < 0 || position == 0) {
            return false;
        }

        // After the header, list position 1 is the Facebook row only when a session is valid.
        // Every other row here is a Twitter account, whose screen name bindView stored as the tag.
        if (!facebook.isSessionValid() || (position - 1) != 0) {
            final String screen_name = (String) v.getTag();
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_discconect)
                    .setTitle(getString(R.string.twitter_name_format, screen_name))
                    .setPositiveButton(R.string.discconect, new TwitterRemoveListener(this, screen_name))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();

        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_discconect)
                    .setTitle(getString(R.string.facebook_name_format, prefs.getString("fb_username", "")))
                    .setPositiveButton(R.string.discconect, new FacebookLogoutListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        }

        return true;
    }

    /**
     * Takes a View so it can serve as a click handler; the view is not read. An empty message or
     * an empty selection only shows a toast. The length check stops at the first Twitter target,
     * since the 140-character limit is the same for every account. For example, a 150-character
     * message with any Twitter account selected shows the too-long dialog and posts nothing, not
     * even to Facebook.
     */
    public void post(View view) {
        String message = messageEdit.getText().toString();
        int len = message.length();

        if (len == 0) {
            Toast.makeText(this, R.string.empty, Toast.LENGTH_SHORT).show();
            return;
        } else if (!selected.isEmpty()) {
            for (PostTarget item : selected) {
                if (item.type == PostTarget.TWITTER) {
                    if (len > 140) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.too_long_tweet_format, len))
                                .setPositiveButton(android.R.string.ok, null)
                                .create().show();
                        return;
                    }
                    break;
                }
            }

            // Starts one task per target, all at once. Each task gets the message, and Twitter
            // tasks also get the account's name and value.
            for (PostTarget item : selected) {
                if (item.type == PostTarget.FACEBOOK) {
                    new FacebookPostTask(this).execute(new String[]{message});
                    trackEvent("Quickpost", "Facebook", Locale.getDefault().getLanguage());
                } else if (item.type == PostTarget.TWITTER) {
                    new PostTweetTask(this).execute(new String[]{message, item.name, item.value});
                    trackEvent("Quickpost", "Twitter", Locale.getDefault().getLanguage());
                }
            }

        } else {
            Toast.makeText(this, R.string.no_action_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (charCountView != null) {
            // Counts every character, even for Facebook-only posts; a length of 1 uses the
            // singular string.
            if (s.length() == 1)
                charCountView.setText(R.string.char1);
            else
                charCountView.setText(getString(R.string.chars_count, s.length()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
