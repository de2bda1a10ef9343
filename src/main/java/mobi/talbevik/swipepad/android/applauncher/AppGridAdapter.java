/*
 * Binds rows of an app cursor, which holds icon, intent and title columns, to launcher grid cells.
 * The column indexes are looked up once in the constructor. bindView parses each row's intent URI
 * into a LauncherEntry and stores it as the cell's tag, which the hosting activity reads on click
 * and long-press. Icons come from the context's icon pack when the context supplies one; otherwise
 * they come from the row's stored image blob, scaled to icon size by BitmapScaler.
 */
package mobi.talbevik.swipepad.android.applauncher;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.URISyntaxException;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.HasIconPack;
import mobi.talbevik.swipepad.android.model.IconPack;
import mobi.talbevik.swipepad.android.settings.BitmapScaler;
import mobi.talbevik.swipepad.android.widget.BitmapIconDrawable;

//===============================================================================================================
public final class AppGridAdapter extends CursorAdapter {
	
	//---------------------------------------------------------------------------------------------------------------
	final LayoutInflater inflater;
	final int iconColumn, intentColumn, titleColumn;
	
	//---------------------------------------------------------------------------------------------------------------
	public AppGridAdapter(Context context , Cursor cursor) {
		// The true flag makes the adapter requery when the cursor's content changes, so rows
		// written by the background sync appear without a new adapter.
		super(context, cursor, true );
		inflater = LayoutInflater.from( context );
		// Indexes are read once from this cursor, so any cursor bound later must have the same
		// column layout; a missing column yields -1.
		iconColumn = cursor.getColumnIndex( "icon" );
		intentColumn = cursor.getColumnIndex( "intent" );
		titleColumn = cursor.getColumnIndex( "title" );
	}
	
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		String title = cursor.getString( titleColumn );
		String intentString = cursor.getString( intentColumn );
		LauncherEntry info;
		try {
			info = new LauncherEntry(title, Intent.parseUri(intentString, 0) );
			view.setTag( info );
		} catch (URISyntaxException e) {
			// A null tag marks the cell as having no launchable app; the activity's click and
			// context-menu handlers both check for it.
			view.setTag(null);
			return;
		}
		
		((TextView) view.findViewById( android.R.id.text2 )).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById( android.R.id.text1 )).setText(title);
		
		// icon comes from the icon pack if one is set, else from the stored blob
		ImageView iconView = (ImageView) view.findViewById( R.id.iconView );
		
		// Only a context that implements HasIconPack, such as AppLauncherActivity, can supply a
		// pack; any other context uses the stored icon.
		IconPack iconPack = context instanceof HasIconPack
				? ((HasIconPack) context).getIconPack()
				: null;
		
		if (iconPack == null) {
			iconView.setImageDrawable(loadFallbackIcon(context, cursor));
		} else {
			String name = info.intent.getComponent().flattenToString();
			if (!iconPack.loadIconInto(context, name, iconView)) {
				// get default drawable if theme does not support icon
				Picasso.with(context).cancelRequest(iconView);
				// The Picasso cancel above stops an earlier pending load for this recycled view
				// from replacing the pack's default drawable that is set here.
				iconView.setImageDrawable(iconPack.getIconDrawable(context, name));			
			}
		}

	}
	
	//---------------------------------------------------------------------------------------------------------------
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.griditem_launcher, parent, false);
	}

	//---------------------------------------------------------------------------------------------------------------
	private Drawable loadFallbackIcon(Context context, Cursor cursor) {
		Drawable drawable;
		try {
			// A null blob or undecodable bytes cause an exception, through null data or a null
			// bitmap reaching the scaler, and the catch turns that into the system's default
			// activity icon.
			byte[] data = cursor.getBlob( iconColumn );
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			bitmap = BitmapScaler.scaleBitmap(bitmap, context);
			drawable = new BitmapIconDrawable(bitmap);
		} catch (Exception e) {
			drawable = context.getPackageManager().getDefaultActivityIcon();
		}
		return drawable;
	}
}
