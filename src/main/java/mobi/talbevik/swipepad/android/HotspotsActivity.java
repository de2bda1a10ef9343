package mobi.talbevik.swipepad.android;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.model.Prefs;
import mobi.talbevik.swipepad.android.model.TouchGesture;

/**
 * The nine hotspot regions with what each opens; a tap on one sets it up. The slider under the
 * list sets the hotspot size factor, which is stored when the screen is left. The hotspots are
 * red while this screen shows.
 */
public final class HotspotsActivity extends ListActivity {
	static final String KEY_HOTSPOT_SIZE_FACTOR = "mobi.talbevik.swipepad.android.KEY_HOTSPOT_SIZE_FACTOR";

	final TouchGesture[] hotspots = new TouchGesture[9];
	final ContentObserver hotspotsObserver = new HotspotsObserver(this, new Handler());
	final BroadcastReceiver padReadyReceiver = new PadReadyReceiver(this);
	SeekBar sizeBar;
	int storedProgress;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		TextView titleView = (TextView) findViewById(R.id.activityTitle);
		titleView.setText(R.string.title_hotspots);
		titleView.setOnClickListener(new CloseClickListener(this));

		for (int i = 0; i < hotspots.length; i++) {
			hotspots[i] = new TouchGesture(this, i, Prefs.getRegionValue(this, i));
		}

		// The factor is 0.3 plus a tenth of the progress, so 0.3 to 2.0; 1 when none is stored.
		float factor = 1;
		try {
			factor = Float.parseFloat(Prefs.getPairValue(this, KEY_HOTSPOT_SIZE_FACTOR));
		} catch (Exception e) {
		}
		View sizeView = getLayoutInflater().inflate(R.layout.dialog_sizefactor, getListView(), false);
		SizeSeekBarListener sizeListener = new SizeSeekBarListener(this,
				(TextView) sizeView.findViewById(R.id.sizefactor));
		sizeBar = (SeekBar) sizeView.findViewById(R.id.seekbar);
		sizeBar.setMax(17);
		storedProgress = Math.round(factor * 10) - 3;
		sizeBar.setProgress(storedProgress);
		sizeListener.onProgressChanged(sizeBar, storedProgress, false);
		sizeBar.setOnSeekBarChangeListener(sizeListener);
		getListView().addFooterView(sizeView, null, false);

		setListAdapter(new RegionAdapter(this, hotspots));

		getContentResolver().registerContentObserver(PadsContract.CONTENT_URI, true, hotspotsObserver);
		registerReceiver(padReadyReceiver, new IntentFilter("mobi.talbevik.swipepad.android.NOTICE_PAD_READY"));
	}

	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(this, HotspotSetupActivity.class)
				.putExtra("mobi.talbevik.swipepad.android.EXTRA_REGION", position));
	}

	@Override
	protected final void onResume() {
		super.onResume();
		sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_TURN_RED").setPackage(getPackageName()));
	}

	@Override
	protected final void onPause() {
		sendBroadcast(new Intent("mobi.talbevik.swipepad.android.ACTION_STOP_RED").setPackage(getPackageName()));
		if (sizeBar.getProgress() != storedProgress) {
			storedProgress = sizeBar.getProgress();
			Prefs.putPairValue(this, KEY_HOTSPOT_SIZE_FACTOR, Float.toString((3 + storedProgress) / 10f));
		}
		super.onPause();
	}

	@Override
	protected final void onDestroy() {
		getContentResolver().unregisterContentObserver(hotspotsObserver);
		unregisterReceiver(padReadyReceiver);
		super.onDestroy();
	}
}
