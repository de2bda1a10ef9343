package mobi.talbevik.swipepad.android.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;

import java.util.ArrayList;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.IconPack;
import mobi.talbevik.swipepad.android.model.Prefs;

/**
 * Offers the default icons and the installed packages that IconPack.hasIconPack accepts; the
 * choice is stored in the selectedIconpack pair, and the default removes it.
 */
final class IconPackClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
    final LookFeelActivity activity;
    final ArrayList<String> packages = new ArrayList<String>();

    IconPackClickListener(LookFeelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final PackageManager pm = activity.getPackageManager();
        final ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        packages.clear();
        packages.add(null);
        labels.add(activity.getText(R.string.defaultsel));
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (IconPack.hasIconPack(pm, info)) {
                packages.add(info.packageName);
                labels.add(info.applicationInfo.loadLabel(pm));
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(preference.getTitle())
                .setItems(labels.toArray(new CharSequence[labels.size()]), this)
                .create()
                .show();
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            Prefs.deletePairValue(activity, "selectedIconpack");
        } else {
            Prefs.putPairValue(activity, "selectedIconpack", packages.get(which));
        }
    }
}
