/*
 * Shows the about preferences and starts a background fetch that fills in a like count on one
 * entry. It also opens a terms-of-service dialog when the "key_tos" entry is clicked. The dialog
 * uses the managed-dialog path: a click calls showDialog(0), and onCreateDialog builds the dialog
 * on first use.
 */
package mobi.talbevik.swipepad.android.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import mobi.talbevik.swipepad.android.R;

public class AboutActivity extends PreferenceBaseActivity implements Preference.OnPreferenceClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.about);
		setTitle(R.string.about);
		// Started after the preferences are added, because the task writes its result into the
		// "key_like_on_facebook" entry's summary.
		new FacebookLikesTask(this).execute();
		// Only this entry gets the listener, so onPreferenceClick receives just the terms entry.
		findPreference("key_tos").setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Id 0 is the only dialog this screen requests; returning true marks the click handled
		// even if the key does not match.
		if (TextUtils.equals("key_tos", preference.getKey())) {
			showDialog(0);
		}
		return true;
	}

	/**
	 * Builds the same terms dialog for any id; Activity keeps the created dialog and reuses it on
	 * later showDialog(0) calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The fixed title and message are shown as is, and the Close button has a null listener,
		// so pressing it simply dismisses the dialog.
		return new AlertDialog.Builder(this)
		.setTitle("Terms of Services")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage("By using Acme Soft's products and services, you agree to be bound by these terms, which shall take effect immediately on your first use. If you do not agree to be bound by all of the following terms, please do not access, use and/or contribute to Acme Soft's products and services.\n\nThese terms may be changed from time to time, so you should check them regularly. Your continued use of our products and services will be deemed acceptance of the updated or amended terms. If you do not agree to the changes, you should cease using this application.\n\nYou agree to use Acme Soft's products and services only for lawful purposes, and in a way that does not infringe the rights of, restrict or inhibit anyone else's use of Acme Soft's products and services.\n\nWhile Acme Soft will make all reasonable efforts to ensure that the products (services) are available at all times, Acme Soft does not guarantee, represent or warrant that your access to any of the products (services) will be uninterrupted or error-free. Acme Soft does not guarantee that the products (services) will be free from loss, corruption, attack, viruses, \u201cworms\u201d, \u201ctrojan horses\u201d or other harmful components, or from interference, hacking or other security intrusions. Acme Soft may change, suspend or discontinue any of the products (services) at any time. Acme Soft may also impose limits on the use of or access to certain features or portions of the products (services), in any case without notice or liability.\n\nYou expressly agree that your use of, or inability to use, Acme Soft's products (services) is at your sole risk.\n\nYou acknowledge that Acme Soft is not responsible for any result caused by plugins/widgets from other developers. You ackonwledge that Acme Soft reserves the right to anonymously track and report a user's activity inside of Acme Soft's products and services.\n\nYou agree (to the extent permitted by applicable law) to waive any claims you may have against Acme Soft, and to hold Acme Soft harmless and indemnify Acme Soft with respect to any claims relating to any action taken by Acme Soft as part of its investigation of a suspected violation of this agreement of as a result of its finding or decision that a violation of this agreement has occurred.")
		.setNegativeButton("Close", null)
		.create();
	}
}
