/*
 * Handles confirmation of the Twitter disconnect dialog by deleting that account's saved token
 * rows from the content provider. Matching on both the screen-name key and the
 * twitter_access_token title leaves other rows that share the key untouched.
 */
package mobi.talbevik.swipepad.android.social;

import android.content.DialogInterface;

import mobi.talbevik.swipepad.android.model.PadsContract;

final class TwitterRemoveListener implements DialogInterface.OnClickListener {
    final QuickPostActivity activity;
    final String accountKey;

    TwitterRemoveListener(QuickPostActivity activity, String accountKey) {
        this.activity = activity;
        this.accountKey = accountKey;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.getContentResolver().delete(PadsContract.CONTENT_URI,
                "key=? AND title=?",
                new String[]{
                        accountKey,
                        "twitter_access_token"
                });
    }
}
