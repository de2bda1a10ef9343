/*
 * Builds and starts intents for Play Store pages, app sharing and app settings. It also holds
 * small helpers for storing icons in ContentValues, rewriting a contacts URI, formatting
 * percentages and reading the background transparency preference. Store links share a referrer
 * suffix built in buildStoreUrl.
 */
package mobi.talbevik.swipepad.android.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import mobi.talbevik.swipepad.android.R;
import mobi.talbevik.swipepad.android.model.Prefs;

public final class IntentUtils {


    //---------------------------------------------------------------------------------------------------------------
    public static Intent marketIntent(String appPackageName) {
        // The package name is appended to the details URI without encoding.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
				| Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK);
    }

	/**
	 * Does nothing for a null package. An uninstalled package makes getApplicationInfo throw,
	 * which is caught, so no chooser appears.
	 */
	public static void  shareApp(Context context, String packageName, String tag, String term) {
		if(packageName != null ) {
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.check_this_out));
				// MessageFormat puts the tag on the first line and the https store link from
				// buildStoreUrl on the second.
				shareIntent.putExtra(Intent.EXTRA_TEXT, MessageFormat.format("{0}\n{1}\n\nvia SwipePad: super launcher\nhttp://appsite.example/swipepad",
						tag, buildStoreUrl(packageName, false, term) ));
				context.startActivity(Intent.createChooser(shareIntent, MessageFormat.format("Share {0}", ai.loadLabel(pm))));
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
		
	}

	private static String buildStoreUrl( String appPackageName, boolean market, String term ) {
		StringBuilder builder = new StringBuilder();
		if( market ) {
			builder.append( "market://details?id=" );
			builder.append(appPackageName);
		} else {
			builder.append( "https://play.google.com/store/apps/details?id=" );
			builder.append(appPackageName);
		}

		// The referrer value is percent-encoded as one parameter; %3D and %26 stand for = and &,
		// so it stays a single query value.
		builder.append("&referrer=utm_source%3DSwipePad%26utm_medium%3Dapp%26utm_campaign%3D");
		// An empty or null term falls back to app, so buildStoreUrl("a.b", true, null) ends with
		// utm_campaign%3Dapp; any other term is appended without encoding.
		if( TextUtils.isEmpty( term ) )
				term = "app";
		builder.append(term);

		return builder.toString();
	}

    public static boolean openInPlayStore(Context context, String appPackageName, String term) {
        // Returns false, after showing a toast, when starting the store intent fails, for example
        // when no activity can handle the market URI.
        boolean retval = true;

        try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildStoreUrl(appPackageName, true, term) ));
			intent = intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
					| Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
        }catch(Exception e){
            Toast.makeText(context, "Redirection to Google Play failed", Toast.LENGTH_SHORT).show();
            retval = false;
            e.printStackTrace();
        }
        return retval;
    }

    public static void putIcon(ContentValues values, String key, Bitmap icon) {
        if (icon != null) {
            byte[] data = null;
            // The initial buffer is sized for uncompressed 4-byte pixels; PNG output is normally
            // smaller, and the stream grows if it needs to.
            ByteArrayOutputStream os = new ByteArrayOutputStream(icon.getWidth() * icon.getHeight() * 4);
            try {
                // PNG is lossless, so the quality value 100 has no effect; a null icon or a failed
                // write leaves the key unset.
                icon.compress(CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
                data = os.toByteArray();
                values.put(key, data);
            } catch (IOException e) {
                Log.w("Favorite", "Could not write icon");
            }
        }
    }
    
    public static Uri contactsUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A null URI stays null; otherwise the URI keeps its path but points to another authority
        // and carries a limit of 24 rows.
        return uri.buildUpon()
                .authority("com.calciumion.swipepad.dynamicpad.contacts")
                .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, "24")
                .build();
    }
    
    public static void openAppSettings(Context context, String pkg) {
    	Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	    		
    	try{
    		context.startActivity(intent);
    	}catch(Exception e){
    		// Runs when the details-settings action fails to start; this explicit fallback is not
    		// guarded, so its failure reaches the caller.
    		intent = new Intent(Intent.ACTION_VIEW);
    		final String applicationPackage = "com.android.settings";
    		final String componentName = "com.android.settings.InstalledAppDetails";
    		intent.setClassName(applicationPackage, componentName);
    		intent.putExtra("com.android.settings.ApplicationPkgName", pkg);
    		intent.putExtra("pkg", pkg);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	    		
    		context.startActivity(intent);
    	}
    }

	public static String formatPercent( float val ) {
		// The #.#% pattern multiplies by 100 and keeps at most one decimal, so 0.123f gives 12.3%
		// and 0.5f gives 50%, using the default locale's separator.
		return MessageFormat.format("{0,number,#.#%}", val);
	}

	public static int getBackgroundTransparency(Context context) {
		int trans = 0;
		try{ 
			String pref = Prefs.getPairValue(context, "mobi.talbevik.swipepad.android.KEY_BACKGROUND_TRANSPARENCY");
			// A missing or non-numeric preference lands in the catch, and values outside 0 to 255
			// are reset, so "300" yields 0.
			trans = Integer.parseInt(pref);
			if( trans < 0 || trans > 255 )
				trans = 0;
		}catch( Exception e ){
			//do nothing...
		}
		return trans;
	}
}
