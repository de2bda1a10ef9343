package mobi.talbevik.swipepad.android.model;

import android.provider.BaseColumns;

/**
 * Columns of the launcher item table.
 */
interface LauncherColumns extends BaseColumns {
}
