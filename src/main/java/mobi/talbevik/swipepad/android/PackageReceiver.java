package mobi.talbevik.swipepad.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import mobi.talbevik.swipepad.android.model.AppDbSync;

/**
 * Handles the system's package broadcasts: keeps the apps table in step and passes every change on
 * as calciumion.swipepad.ACTION_PACKAGE_CHANGED, named in EXTRA_TITLE, to the app's own listeners.
 */
public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();
        // An update removes and adds the package with EXTRA_REPLACING set; its rows stay.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        try {
            if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED) && !replacing) {
                AppDbSync.removePackage(context, packageName, true);
            } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) && !replacing) {
                AppDbSync.collectActivityValues(context, packageName, null, null);
            }
            context.sendBroadcast(new Intent("calciumion.swipepad.ACTION_PACKAGE_CHANGED")
                    .putExtra(Intent.EXTRA_TITLE, packageName)
                    .setPackage(context.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
