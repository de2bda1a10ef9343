package mobi.talbevik.swipepad.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

/**
 * Grid of the activities that handle the intent passed in EXTRA_INTENT; the one tapped is returned
 * as that intent aimed at it.
 */
public final class IntentPickerActivity extends Activity implements AdapterView.OnItemClickListener {
	List<ResolveInfo> resolvedList;
	Intent pickedIntent;
	GridView grid;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pickedIntent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		grid = new GridView(this);
		grid.setNumColumns(3);
		setContentView(grid);
		setResult(RESULT_CANCELED);
		new LoadAppsTask(this).execute();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActivityInfo info = resolvedList.get(position).activityInfo;
		setResult(RESULT_OK, new Intent(pickedIntent).setClassName(info.packageName, info.name));
		finish();
	}
}
