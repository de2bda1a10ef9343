/*
 * Shows a floating editor for one group portal, with every view built in code. It lays out a
 * 3-column drag-and-drop grid above a themed add button inside a container 320 dp wide, pinned
 * top-left. A content observer on the favorites provider runs once at start and again whenever
 * favorites change. Tapping the last grid cell opens LauncherSetupActivity to add an item.
 * Long-pressing an item starts a remove-from-group dialog. A touch outside the window closes the
 * editor.
 */
package mobi.talbevik.swipepad.android;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.model.FavoritesContract;
import mobi.talbevik.swipepad.android.model.LauncherItem;
import mobi.talbevik.swipepad.android.theme.ThemeManager;
import mobi.talbevik.swipepad.android.widget.DragDropGridView;

public class GroupEditorActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	DragDropGridView gridView;
	long portalId;
	LinearLayout container;
	TextView addButton;

	/**
	 * Built with the instance, registered at the end of onCreate and unregistered in onDestroy.
	 */
	ContentObserver contentObserver = new TitleObserver(this, new Handler());

	FrameLayout.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// A default of -1 stands for a missing extra; any negative id closes the activity before
		// any view is built.
		portalId = intent.getLongExtra("swipepad.padeditor.EXTRA_PORTAL_ID", -1);

		if (portalId < 0) {
			finish();
			return;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Converts 320 dp to pixels; at density 1.5 this gives 480 px.
		int width = (int) (320 * metrics.density);

		layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		gridView = new DragDropGridView(this);
		gridView.setNumColumns(3);
		gridView.setSelector(R.drawable.list_selector_holo_dark);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setVerticalSpacing((int) (8 * metrics.density));

		container = new BackKeyLayout(this, this);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundDrawable(ThemeManager.getInstance(this).groupBackground(this));

		LinearLayout.LayoutParams gridViewLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A weight of 1 lets the grid take the height left over, keeping addButton visible below
		// it.
		gridViewLayoutParams.weight = 1;

		container.addView(gridView, gridViewLayoutParams);

		addButton = new TextView(this);
		addButton.setGravity(Gravity.CENTER);
		addButton.setSingleLine();
		addButton.setTextSize(16);
		int padding = (int) (metrics.density * 6);
		addButton.setPadding(padding, padding, padding, padding);
		addButton.setTextColor(ThemeManager.getInstance(this).groupTitleColor());
		// Resource 0 removes any background, so only the container's group background shows behind
		// the text.
		addButton.setBackgroundResource(0);
		addButton.setOnClickListener(new NewGroupClickListener(this));

		container.addView(addButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Uses addContentView with top-left params instead of setContentView, so the container
		// keeps its fixed width in the corner.
		addContentView(container, layoutParams);

		// Calls onChange once by hand so the observer's update runs before any change notice;
		// registering with notifyForDescendants true also catches changes to URIs below
		// CONTENT_URI.
		contentObserver.onChange(false);
		getContentResolver().registerContentObserver(FavoritesContract.CONTENT_URI, true, contentObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The last cell adds a new item to the group
		int count = parent.getCount();
		// Only the last cell reacts; with 4 cells, only position 3 opens setup, and the portal id
		// and label come from the grid's adapter.
		if (position == count - 1) {
			GroupListAdapter adapter = (GroupListAdapter) parent.getAdapter();
			// NEW_TASK starts the setup screen in its own task rather than on top of this floating
			// window.
			startActivity(new Intent(this, LauncherSetupActivity.class)
					.putExtra("mobi.talbevik.swipepad.android.EXTRA_ADD_TO_GROUP", adapter.portalId)
					.putExtra("mobi.talbevik.swipepad.android.EXTRA_GROUP_TITLE", adapter.label)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		LauncherItem item = (LauncherItem) view.getTag();
		if (item == null) {
			// Cells with no LauncherItem tag return false, so the long press is not consumed.
			return false;
		}

		GroupListAdapter adapter = (GroupListAdapter) parent.getAdapter();
		PadServiceDialog.startRemoveFromGroup(this, id, item.launcherInfo.title.toString(),
				adapter.portalId, adapter.label);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Rect rect = new Rect();
		Window window = getWindow();
		// The decor view's hit rectangle marks the window's bounds for the check below.
		window.getDecorView().getHitRect(rect);

		// Close when touched outside the window
		if (event.getAction() == MotionEvent.ACTION_DOWN && !rect.contains((int) event.getX(), (int) event.getY())) {
			finish();
		}

		// The event is always passed on, even after finish() has been called for an outside touch.
		return super.dispatchTouchEvent(event);
	}
}
