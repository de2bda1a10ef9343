/*
 * Exposes the launcher SQLite database through a content provider, with SqlArguments turning each
 * request URL plus selection into a table, where clause and arguments. Inserts and updates stamp
 * modifiedDate on every table except generics. Each write notifies observers of the URL unless its
 * notify parameter says otherwise. The static createIndexes is also called by RestoreTask after it
 * rebuilds favorites.
 */
package mobi.talbevik.swipepad.android.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider to serve swipepad launcher data stored in a simple
 * sqlite database.
 */
public class LauncherProvider extends ContentProvider {

	private SQLiteOpenHelper openHelper;
	
	@Override
	public boolean onCreate() {
		openHelper = new LauncherDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri url) {
		SqlArguments args = new SqlArguments(url, null, null);
		// A request with no where clause is typed as a directory of the table's rows, otherwise as
		// a single item.
		return TextUtils.isEmpty(args.where) ?
				"vnd.android.cursor.dir/" + args.table :
				"vnd.android.cursor.item/" + args.table;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String orderBy) {
		SqlArguments args = new SqlArguments(url, selection, selectionArgs);
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables(args.table);
		// Group-by, having and limit come from URL query parameters; the cursor then watches the
		// request URL for changes.
		Cursor cursor = sqb.query(openHelper.getWritableDatabase(), projection,
				args.where, args.args,
				url.getQueryParameter("groupby"),
				url.getQueryParameter("having"),
				orderBy, url.getQueryParameter("limit"));
		cursor.setNotificationUri(getContext().getContentResolver(), url);
		return cursor;
	}

	@Override
	public Uri insert(Uri url, ContentValues values) {
		SqlArguments args = new SqlArguments(url);
		Uri out = null;
		long rowId = -1;
		if (values != null && !"generics".equals(args.table)) {
			values.put("modifiedDate", System.currentTimeMillis());
		}
		rowId = openHelper.getWritableDatabase().insert(args.table, null, values);
		// A failed insert returns -1, so no URI is built and null is returned without a
		// notification.
		if (rowId > 0) {
			out = ContentUris.withAppendedId(url, rowId);
			notifyChange(out);
		}
		return out;
	}

	@Override
	public int bulkInsert(Uri url, ContentValues[] values) {
		SqlArguments args = new SqlArguments(url);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0, len = values.length; i < len; ++i) {
				// One failed row returns 0 at once; the finally block then ends the transaction
				// unmarked, so every row of the batch is rolled back and no notification is sent.
				if (db.insert(args.table, null, values[i]) < 0) return 0;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChange(url);
		return values.length;
	}

	@Override
	public int delete(Uri url, String selection, String[] selectionArgs) {
		SqlArguments args = new SqlArguments(url, selection, selectionArgs);
		int result = openHelper.getWritableDatabase().delete(args.table, args.where, args.args);
		if (result > 0) notifyChange(url);
		return result;
	}

	@Override
	public int update(Uri url, ContentValues values, String selection,
			String[] selectionArgs) {
		SqlArguments args = new SqlArguments(url, selection, selectionArgs);
		if (values != null && !"generics".equals(args.table)) {
			values.put("modifiedDate", System.currentTimeMillis());
		}
		int result = openHelper.getWritableDatabase().update(args.table, values,
				args.where, args.args);
		if (result > 0) notifyChange(url);
		return result;
	}
	
    private void notifyChange(Uri url) {
        String notify = url.getQueryParameter("notify");
        // An absent parameter means notify; only a value other than "true" suppresses it.
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(url, null);
        }
    }
    
	/**
	 * Creates indexes for data tables.
	 */
	public static void createIndexes(SQLiteDatabase db) {
	    // IF NOT EXISTS lets this run again without error on a database that already has the
	    // indexes.
	    db.execSQL("CREATE INDEX IF NOT EXISTS PAIR_KEY_INDEX ON pairs (key)");
	    db.execSQL("CREATE INDEX IF NOT EXISTS APP_PACKAGENAME_INDEX ON applaunchers (packageName)");
	    db.execSQL("CREATE INDEX IF NOT EXISTS APP_TITLECAPITAL_INDEX ON applaunchers (titleCapital)");
	    db.execSQL("CREATE INDEX IF NOT EXISTS PAD_CONTAINER_INDEX ON favorites (container)");
	    db.execSQL("CREATE INDEX IF NOT EXISTS PAD_CONTAINER_POSITION_INDEX ON favorites (container, position)");
	    db.execSQL("CREATE INDEX IF NOT EXISTS PAD_POSITION_ID_INDEX ON favorites (position, _id)");
	}
}
