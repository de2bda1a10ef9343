package mobi.talbevik.swipepad.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.LauncherItem;
import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.widget.DragDropGridView;
import mobi.talbevik.swipepad.android.widget.DragDropListener;

/**
 * Editor of one pad's cells, shown in order. Dragging a cell to another place saves the new
 * positions; a tap sets the cell up, and a group cell offers to edit the group's items instead.
 * The icons shake while the editor shows, and a help dialog comes up once.
 */
public final class PadEditorActivity extends Activity implements AdapterView.OnItemClickListener,
		DragDropListener {

	long containerId;
	int rows = 4;
	int columns = 3;
	ArrayList<LauncherItem> pads;
	GridAdapter padAdapter;
	DragDropGridView gridView;
	View loadingView;
	final Handler handler = new PadEditorHandler(this);
	final ContentObserver padsObserver = new PadsObserver(this, handler);
	final ContentObserver portalsObserver = new PortalsObserver(this, handler);

	public static void start(Context context, long containerId) {
		context.startActivity(new Intent(context, PadEditorActivity.class)
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINER_ID", containerId));
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_padeditor);

		containerId = getIntent().getLongExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINER_ID", -1);
		TextView titleView = (TextView) findViewById(R.id.activityTitle);
		titleView.setText(R.string.pad_title_default);
		if (containerId >= 0) {
			Cursor pad = getContentResolver().query(PadsContract.getPairUri(containerId, false),
					new String[] { "title" }, null, null, null);
			if (pad.moveToFirst()) {
				titleView.setText(pad.getString(0));
			}
			pad.close();
		}

		gridView = (DragDropGridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		gridView.setDropListener(this);
		loadingView = findViewById(R.id.progress);

		loadGridSize();
		new LoadPadTask(this).execute(new Long[] { containerId });

		getContentResolver().registerContentObserver(PadsContract.CONTENT_URI, true, padsObserver);
		getContentResolver().registerContentObserver(FavoritesContract.CONTENT_URI, true, portalsObserver);

		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"mobi.talbevik.swipepad.android.padeditor.STORE_HELP_SHOWN", false)) {
			new AlertDialog.Builder(this).setTitle(R.string.quick_start).setMessage(R.string.help_pad_editor)
					.setPositiveButton(android.R.string.ok, new QuickStartOkListener(this)).create().show();
		}
	}

	@Override
	protected final void onDestroy() {
		getContentResolver().unregisterContentObserver(padsObserver);
		getContentResolver().unregisterContentObserver(portalsObserver);
		super.onDestroy();
	}

	/**
	 * Rows and columns as the pad service reads them: 4 by 3, or the stored size when the
	 * more-space addon is installed.
	 */
	final void loadGridSize() {
		rows = 4;
		columns = 3;
		if (MoreSpaceAddon.isMoreSpaceInstalled(this)) {
			Cursor size = getContentResolver().query(PadsContract.CONTENT_URI, new String[] { "key", "value" },
					"key IN (?,?)", new String[] { "key_rows", "key_cols" }, null);
			while (size.moveToNext()) {
				if (TextUtils.equals("key_rows", size.getString(0))) {
					rows = Integer.parseInt(size.getString(1));
				} else {
					columns = Integer.parseInt(size.getString(1));
				}
			}
			size.close();
		}
	}

	final void openLauncherSetup(int position, long portalId, long containerId) {
		startActivity(new Intent(this, LauncherSetupActivity.class)
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_POSITION", position)
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_PORTAL_ID", portalId)
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_CONTAINER_ID", containerId));
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LauncherItem item = pads.get(position);
		if (!item.pinned && item.intent != null && TextUtils.equals(item.intent.getAction(),
				"com.calciumion.swipepad.android.addons.morespace.ACTION_OPEN_GROUP")) {
			new AlertDialog.Builder(this).setTitle(item.launcherInfo.title)
					.setItems(R.array.group_options, new GroupOptionListener(this, item.id, position)).create().show();
		} else {
			openLauncherSetup(position, item.id, containerId);
		}
	}

	@Override
	public final void onPositionChanged(int oldPosition, int newPosition) {
		synchronized (pads) {
			pads.add(newPosition, pads.remove(oldPosition));
		}
		padAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onStateChanged(boolean moved) {
		if (moved) {
			new ReloadPadsTask(this).execute();
		}
	}
}
