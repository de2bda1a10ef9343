/*
 * Background task that shows a "starting" toast while a launched app is slow to come to the
 * foreground. onPreExecute cancels any toast the service still holds and stores a new one without
 * showing it. doInBackground polls the foreground package and calls publishProgress, and
 * onProgressUpdate then shows that toast on the UI thread. onPostExecute cancels the toast and
 * clears the field. The service's toast field is shared state, which is why the earlier toast is
 * cancelled before it is replaced.
 */
package mobi.talbevik.swipepad.android;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

final class LaunchWaitTask extends AsyncTask<Object, String, String> {

	final PadService service;
	String label;
	Intent intent;

	public LaunchWaitTask(PadService service, String label, Intent intent) {
		this.service = service;
		this.label = label;
		this.intent = intent;
	}

	@Override
	protected void onPreExecute() {
		if (service.toast != null)
			service.toast.cancel();
		service.toast = Toast.makeText(service,
				label == null ? "Starting" : label, Toast.LENGTH_LONG);
	}

	@Override
	protected void onPostExecute(String result) {
		if (service.toast != null) {
			service.toast.cancel();
		}
		service.toast = null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (service.toast != null)
			service.toast.show();
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			ResolveInfo launchInfo = service.getPackageManager()
					.resolveActivity(
							new Intent(Intent.ACTION_MAIN)
									.addCategory(Intent.CATEGORY_HOME), 0);
			if (launchInfo.activityInfo.packageName
					.equals(service.getForegroundPackage())) {
				ResolveInfo info = service.getPackageManager().resolveActivity(
						intent, 0);
				String packageName = info.activityInfo.packageName;
				if (packageName != null) {
					for (int i = 0; i < 12; i++) {
						Thread.sleep(300);
						if (TextUtils.equals(packageName,
								service.getForegroundPackage())) {
							break;
						} else {
							if (i == 1)
								publishProgress();
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
