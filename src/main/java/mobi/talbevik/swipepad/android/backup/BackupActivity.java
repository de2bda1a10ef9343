/*
 * Gates the backup on the more-space add-on. Without the add-on, the user is sent to its store
 * listing and the activity closes. With it, a blocking progress dialog opens and a BackupTask
 * runs.
 */
package mobi.talbevik.swipepad.android.backup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.BaseDialogActivity;

public class BackupActivity extends BaseDialogActivity {

	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!MoreSpaceAddon.isMoreSpaceInstalled(this)) {
			Toast.makeText(this, R.string.addon_market_search_toast,
					Toast.LENGTH_LONG).show();
			startActivity(IntentUtils.marketIntent("com.calciumion.swipepad.android.addons.morespace"));
			finish();
		} else {
			// Must be assigned before the task starts, because BackupTask.onPostExecute dismisses
			// this field and then finishes the activity.
			progressDialog = ProgressDialog.show(this, null, getText(R.string.backing_up), true, false); 
			new BackupTask(this).execute();
		}
	}
	
}
