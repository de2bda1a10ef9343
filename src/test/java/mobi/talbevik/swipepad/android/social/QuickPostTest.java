/*
 * Opens QuickPostActivity through the swipepad.social.ACTION_QUICK_UPDATE intent and drives its
 * account list, its checks on a post, its character counter and the Twitter login it opens. Tests
 * first store Twitter accounts as pair rows titled twitter_access_token and a Facebook session in
 * the activity's shared preferences, then call open. The list therefore shows whatever was stored
 * before that call, which is why tests reopen the activity after adding a session. Neither network
 * service can be reached, so each post or login ends in failure, and the tests check what state
 * that failure leaves behind.
 */
package mobi.talbevik.swipepad.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.talbevik.swipepad.android.Hosts;
import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.PadsContract;

/** Quick post as its pad-cell action opens it; Facebook and Twitter cannot be reached here. */
@RunWith(RobolectricTestRunner.class)
public class QuickPostTest {
    /**
     * Robolectric's application for this test; it starts with no accounts and no session.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsTheTwitterAccountsTheAddRowsAndAStoredFacebookSession() {
        addTwitterAccount("alice");
        QuickPostActivity post = open();
        // One Twitter account gives three rows: its tweet row, then the add-Twitter and
        // add-Facebook rows.
        assertEquals(3, post.adapter.getCount());
        assertEquals(app.getString(R.string.tweet_as_format, "alice"), rowText(post, 0));
        assertEquals(app.getString(R.string.add_twitter_account), rowText(post, 1));
        assertEquals(app.getString(R.string.add_facebook_account), rowText(post, 2));

        // With a session stored, the Facebook post row comes first, and the add-Facebook row is no
        // longer among the first three.
        saveFacebookSession();
        post = open();
        assertEquals(app.getString(R.string.post_as_format, "Bob"), rowText(post, 0));
        assertEquals(app.getString(R.string.tweet_as_format, "alice"), rowText(post, 1));
        assertEquals(app.getString(R.string.add_twitter_account), rowText(post, 2));
    }

    @Test
    public void emptyUnaddressedAndOverlongPostsAreRefused() {
        addTwitterAccount("alice");
        QuickPostActivity post = open();
        // post is called directly, with no view. The checks come in this order: empty text, then
        // no account chosen, then text too long.
        post.post(null);
        assertEquals(app.getString(R.string.empty), ShadowToast.getTextOfLatestToast());

        post.messageEdit.setText("hello");
        post.post(null);
        assertEquals(app.getString(R.string.no_action_selected), ShadowToast.getTextOfLatestToast());

        clickRow(post, 0);
        // Builds a 141-character string by replacing each NUL of a new char array with 'a'. The
        // alert title reports that length.
        post.messageEdit.setText(new String(new char[141]).replace('\0', 'a'));
        post.post(null);
        assertEquals(app.getString(R.string.too_long_tweet_format, 141),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aPostThatCannotReachItsServiceKeepsTheAccountSelected() {
        addTwitterAccount("alice");
        QuickPostActivity post = open();
        clickRow(post, 0);
        assertEquals(1, post.selected.size());
        post.messageEdit.setText("hello");
        post.post(null);
        // A progress dialog shows while the post runs. Once it closes after the failed request,
        // the account is still selected and the activity stays open.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(Hosts.waitUntil(() -> !progress.isShowing()));
        assertEquals(1, post.selected.size());
        assertFalse(post.isFinishing());

        // a Facebook post that the server answers with an error is no post either
        saveFacebookSession();
        QuickPostActivity rejected = open();
        // A Facebook client whose request returns a Graph API error body. It stands in for the
        // network, so the error path runs.
        rejected.facebook = new Facebook("app") {
            @Override
            public String request(String graphPath, Bundle params, String httpMethod) {
                return "{\"error\":{\"message\":\"Error validating access token\",\"type\":\"OAuthException\"}}";
            }
        };
        rejected.facebook.setAccessToken("token");
        // 86400000 ms is 24 hours, so the token counts as unexpired for the whole test.
        rejected.facebook.setAccessExpires(System.currentTimeMillis() + 86400000L);
        clickRow(rejected, 0);
        // With a session saved, row 0 is the Facebook option.
        assertTrue(rejected.selected.contains(QuickPostActivity.facebookOption));
        rejected.messageEdit.setText("hello");
        rejected.post(null);
        Dialog posting = ShadowDialog.getLatestDialog();
        assertTrue(Hosts.waitUntil(() -> !posting.isShowing()));
        assertEquals(1, rejected.selected.size());
        assertFalse(rejected.isFinishing());
    }

    @Test
    public void characterCountFollowsTheTextAndARemovedAccountLeavesTheList() {
        addTwitterAccount("alice");
        addTwitterAccount("carol");
        QuickPostActivity post = open();
        post.messageEdit.setText("a");
        // A single character uses the char1 string; other lengths format chars_count with the
        // count, as 5 here.
        assertEquals(app.getString(R.string.char1), post.charCountView.getText().toString());
        post.messageEdit.setText("hello");
        assertEquals(app.getString(R.string.chars_count, 5), post.charCountView.getText().toString());

        ListView list = post.getListView();
        // carol is adapter row 1. The long click passes list position 2, one past it because of
        // the message row, and id 1.
        View carol = post.adapter.getView(1, null, list);
        assertTrue(post.onItemLongClick(list, carol, 2, 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the removal that the confirm button queued, leaving alice plus the two add
        // rows.
        Hosts.idle(0);
        assertEquals(3, post.adapter.getCount());
        assertEquals(app.getString(R.string.tweet_as_format, "alice"), rowText(post, 0));
    }

    @Test
    public void addTwitterRowOpensTheLoginWhichCannotGetATokenAndClosesCancelled() {
        QuickPostActivity post = open();
        // With no accounts stored, row 0 is add-Twitter, and clicking it starts
        // TwitterLoginActivity.
        clickRow(post, 0);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(TwitterLoginActivity.class.getName(), login.getComponent().getClassName());
        TwitterLoginActivity activity = Robolectric.buildActivity(TwitterLoginActivity.class, login).setup().get();
        // With no token to fetch, the login finishes on its own, returning RESULT_CANCELED with
        // its progress dialog dismissed.
        assertTrue(Hosts.waitUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.progressDialog.isShowing());
    }

    private QuickPostActivity open() {
        Intent action = new Intent("swipepad.social.ACTION_QUICK_UPDATE");
        // Checks that the manifest resolves the action to QuickPostActivity before the activity is
        // built.
        assertEquals(QuickPostActivity.class.getName(), app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        return Robolectric.buildActivity(QuickPostActivity.class, action).setup().get();
    }

    private void saveFacebookSession() {
        // The preference file and keys are the ones the activity reads its Facebook session from.
        app.getSharedPreferences("social.QuickPostActivity", 0).edit()
                .putString("fb_access_token", "token").putLong("fb_access_expires", System.currentTimeMillis() + 86400000L)
                .putString("fb_username", "Bob").commit();
    }

    private void addTwitterAccount(String name) {
        ContentValues values = new ContentValues();
        values.put("key", name);
        // The stored value joins the token and the secret with '~'.
        values.put("value", name + "-token~" + name + "-secret");
        values.put("title", "twitter_access_token");
        app.getContentResolver().insert(PadsContract.CONTENT_URI, values);
    }

    /** A tap on an adapter row; the list's first row is the message box. */
    private static void clickRow(QuickPostActivity post, int row) {
        post.getListView().performItemClick(null, row + 1, post.adapter.getItemId(row));
    }

    private static String rowText(QuickPostActivity post, int row) {
        // Builds a fresh row view from the adapter and reads its text1 label.
        View view = post.adapter.getView(row, null, post.getListView());
        return ((android.widget.TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }
}
