package mobi.talbevik.swipepad.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import billing.InAppStore;
import mobi.talbevik.swipepad.android.preference.AboutActivity;
import mobi.talbevik.swipepad.android.preference.BlacklistActivity;
import mobi.talbevik.swipepad.android.preference.ConditionActivity;
import mobi.talbevik.swipepad.android.preference.LookFeelActivity;
import mobi.talbevik.swipepad.android.tutorial.OnBoardingActivity;
import mobi.talbevik.swipepad.android.tutorial.TutorialActvity;

/**
 * The launcher screen: entries for the app's screens, its addons and the support purchases. A first
 * start opens the onboarding; later starts start the pad service when it is switched on. It checks
 * for an update once the remind-after time has passed.
 */
public final class MainActivity extends SettingsListActivity {

	SharedPreferences prefs;
	InAppStore billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		billing = new InAppStore(this);

		addSection(getString(R.string.section_settings));
		addEntry(getString(R.string.title_hotspots), null, new Intent(this, HotspotsActivity.class));
		addEntry(getString(R.string.title_pads), null, new Intent(this, PadsListActivity.class));
		addEntry(getString(R.string.look_feel), null, new Intent(this, LookFeelActivity.class).putExtra(
				"swipepad.EXTRA_PAIDUSER", billing.isPurchased("swipepad.cake1") || billing.isPurchased("swipepad.cake2")
						|| billing.isPurchased("swipepad.drink1") || billing.isPurchased("swipepad.drink2")));
		addEntry(getString(R.string.title_blacklist), null, new Intent(this, BlacklistActivity.class));
		addEntry(getString(R.string.conditional_switches), null, new Intent(this, ConditionActivity.class));

		addSection(getString(R.string.section_addons));
		addEntry(getString(R.string.title_addons), null, new Intent(this, AddonsActivity.class));
		addEntry(getString(R.string.title_tasking_addon), null, new ConfigureTaskingTask(this));
		addEntry(getString(R.string.title_appwidget_addon), null, new ConfigureWidgetPadTask(this));
		addEntry("Keypad S", null, new LaunchKeypadTask(this));
		addEntry(getString(R.string.title_morespace_addon), null, new StartMoreSpaceTask(this));

		addSection(getString(R.string.section_help));
		addEntry(getString(R.string.title_tutorial), null, new Intent(this, TutorialActvity.class));
		addEntry(getString(R.string.whats_new_231), null, new ShowDialog231Task(this));
		addEntry(getString(R.string.whats_new_261), null, new ShowDialog261Task(this));
		addEntry(getString(R.string.about), null, new Intent(this, AboutActivity.class));

		addSection(getString(R.string.section_support));
		addEntry(getString(R.string.buy_cake), null, new ToggleCakeTask(this));
		addEntry(getString(R.string.buy_drink), null, new ToggleDrinkTask(this));

		// A first start goes through the onboarding, which starts the pad service and ends back here.
		if (!prefs.getBoolean("mobi.talbevik.swipepad.android.PREF_QUICKSTART_SHOWN1", false)) {
			startActivity(new Intent(this, OnBoardingActivity.class));
		} else if (prefs.getBoolean(getString(R.string.key_enable_swipepad), true)) {
			PadService.startPadService(this);
		}

		if (System.currentTimeMillis() > prefs.getLong("mobi.talbevik.swipepad.android.PREF_UPDATE_REMIND_AFTER", 0)) {
			new UpdateCheckTask(this).execute();
		}
		startService(new Intent(this, SummaryService.class));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 231:
			return new AlertDialog.Builder(this).setTitle(R.string.whats_new_231)
					.setMessage(R.string.whats_new_231_text).setPositiveButton(android.R.string.ok, null).create();
		case 261:
			return new AlertDialog.Builder(this).setTitle(R.string.whats_new_261)
					.setMessage(R.string.whats_new_261_text).setPositiveButton(android.R.string.ok, null).create();
		default:
			return super.onCreateDialog(id);
		}
	}
}
