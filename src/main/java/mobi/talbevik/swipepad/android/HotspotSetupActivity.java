/*
 * Lets the user choose what a screen region opens, using a single-choice list from
 * RegionListAdapter with the current choice checked, plus "new pad" and cancel buttons. Picking a
 * different row stores the choice for the region through Prefs and restarts PadService. Some rows
 * first check that an add-on is installed. A result for request code 2321 stores the _id of the
 * returned row.
 */
package mobi.talbevik.swipepad.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.model.TaskingAddon;
import mobi.talbevik.swipepad.android.model.TouchGesture;
import mobi.talbevik.swipepad.android.widget.BaseDialogActivity;

public final class HotspotSetupActivity extends BaseDialogActivity implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {
	AlertDialog dialog;

	/**
	 * Stays -1 until read from the intent; a negative value closes the activity at once.
	 */
	int region = -1;
	int checkedItem = 0;
	RegionListAdapter regionAdapter;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		region = getIntent().getIntExtra("mobi.talbevik.swipepad.android.EXTRA_REGION", -1);

		if (region < 0) {
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			regionAdapter = new RegionListAdapter(this);
			checkedItem = regionAdapter.getSelectedPosition();
			// Built and shown directly rather than through showDialog, so onDestroy has to dismiss
			// it.
			dialog = builder.setTitle(TouchGesture.getTitleResId(region)).setOnCancelListener(this).setSingleChoiceItems(
					regionAdapter, checkedItem, this).setNeutralButton(R.string.title_regionsetup_newpad, this)
					.setNegativeButton(android.R.string.cancel, this).create();
			dialog.show();
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	protected final void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Button presses (negative which values) and taps on the already-checked row come here:
		// neutral adds a pad or prompts for the add-on, negative just finishes, and a tap on the
		// checked row returns, leaving the dialog open.
		if (which < 0 || which == checkedItem) {
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				Intent intent = new Intent("com.calciumion.swipepad.android.addons.morespace.ACTION_ADDPAD");
				if (MoreSpaceAddon.resolveActivity(this, intent) == null) {
					MoreSpaceAddon.promptMoreSpaceAddon(HotspotSetupActivity.this);
				} else {
					startActivity(intent);
				}
			} else if (which != DialogInterface.BUTTON_NEGATIVE) {
				return;
			}
		} else {
			// Row 0 deletes the stored value, and row 1 stores -1.
			if (which == 0) {
				Prefs.deleteRegionValue(this, region);
			} else if (which == 1) {
				Prefs.putRegionValue(this, region, -1L);
			} else {
				// An id of -1, or -100 and below, passes neither check below, so nothing is stored
				// for it, though the service still restarts.
				long id = regionAdapter.getItemId(which);
				// Ids between -100 and -1 belong to the tasking add-on
				if (id < -1L && id > -100L) {
					if (TaskingAddon.resolveActivity(this,
							new Intent("mobi.talbevik.swipepad.tasking.android.ACTION_CONTEXT_VIEW")) == null) {
						TaskingAddon.promptTaskingAddon(HotspotSetupActivity.this);
						// When the add-on is missing, the activity closes without saving and
						// without restarting the service.
						finish();
						return;
					}
					Prefs.putRegionValue(this, region, id);
				} else if (id >= 0) {
					if (!MoreSpaceAddon.isMoreSpaceInstalled(HotspotSetupActivity.this)) {
						MoreSpaceAddon.promptMoreSpaceAddon(HotspotSetupActivity.this);
						finish();
						return;
					}
					Prefs.putRegionValue(this, region, id);
				}
			}

			// Runs after every change to the stored value made from the list.
			PadService.startPadService(this);
		}

		finish();

	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 2321 with RESULT_OK is handled; the first row's _id from the returned URI
		// becomes the region's value, and the activity finishes in every case.
		if (requestCode == 2321 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, new String[] { "_id" }, null, null, null);

			if (cursor.moveToFirst()) {
				long customId = cursor.getLong(0);
				Prefs.putRegionValue(this, region, customId);
			}

			cursor.close();
		}

		finish();
	}
}
