package mobi.talbevik.swipepad.android.social;

import android.widget.Toast;

import mobi.talbevik.swipepad.android.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Tweets the message with one account's token and secret, and takes that account out of the
 * selection once it is posted.
 */
final class PostTweetTask extends ProgressTask {
    final QuickPostActivity activity;
    PostTarget target;

    PostTweetTask(QuickPostActivity activity) {
        super(activity, activity.getString(R.string.posting));
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return postTweet((String[]) args);
    }

    /**
     * Takes the message, the access token and the token secret; returns null when posting fails.
     */
    private String postTweet(String... args) {
        target = new PostTarget(args[1], args[2]);
        try {
            Twitter twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
            twitter.setOAuthAccessToken(new AccessToken(args[1], args[2]));
            twitter.updateStatus(args[0]);
            return "ok";
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostResult(String response) {
        super.onPostResult(response);

        if (response != null) {
            Toast.makeText(activity, R.string.posted_twitter, Toast.LENGTH_SHORT).show();
            synchronized (activity.selected) {
                activity.selected.remove(target);
                activity.adapter.notifyDataSetChanged();

                if (activity.selected.isEmpty())
                    activity.finish();
            }
        }
    }
}
