/*
 * Lists the pads stored by the pads provider, adds a header row for the default pad and a footer
 * hint, and lets the user open, rename or remove a pad. Each pad row carries its PadRecord as the
 * view tag, which the click and context menu handlers read back; the header carries no tag, so
 * tapping it opens the editor with id -1. The new pad, pad size, backup and restore buttons depend
 * on the MoreSpace add-on, and when it is missing they show a toast and open its Play Store page
 * instead.
 */
package mobi.talbevik.swipepad.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mobi.talbevik.swipepad.android.backup.BackupActivity;
import mobi.talbevik.swipepad.android.backup.RestoreActivity;
import mobi.talbevik.swipepad.android.model.MoreSpaceAddon;
import mobi.talbevik.swipepad.android.model.PadsContract;
import mobi.talbevik.swipepad.android.settings.IntentUtils;
import mobi.talbevik.swipepad.android.widget.BaseListActivity;

public class PadsListActivity extends BaseListActivity implements View.OnClickListener {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pads);

        // The title bar works as a back button, and onClick finishes the activity when it is
        // tapped.
        findViewById(R.id.activityTitle).setOnClickListener(this);
        findViewById(R.id.btnNew).setOnClickListener(this);
        findViewById(R.id.btnSize).setOnClickListener(this);
        findViewById(R.id.btnBackup).setOnClickListener(this);
        findViewById(R.id.btnRestore).setOnClickListener(this);

        // managedQuery ties the cursor to this activity's lifecycle; only rows whose key is
        // 'container' are pads, and they are sorted by title.
        Cursor cursor = managedQuery(PadsContract.CONTENT_URI, null, "key='container'", null, "title asc");
        TextView info = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, null);
        info.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_rarrow, 0);
        info.setText(R.string.title_regionsetup_defaultpad);
        // Header and footer views are added before setListAdapter because older platforms reject
        // headers added after the adapter is set.
        getListView().addHeaderView(info);
        try {
            TextView moreHint = new TextView(this);
            int padding = getResources().getDimensionPixelSize(R.dimen.grid_spacing_normal);
            moreHint.setPadding(padding, padding * 3, padding, padding);
            // The second line depends on whether the add-on is installed: it shows either the
            // long-press hint or a notice that carries a store link.
            moreHint.setText(Html.fromHtml(String.format("%s<br/>%s",
                    getString(R.string.hint_pads_tap),
                    MoreSpaceAddon.isMoreSpaceInstalled(this) ? getString(R.string.hint_pads_longpress) : getString(
                            R.string.hint_morespace_addon_needed,
                            "<a href=\"market://details?id=com.calciumion.swipepad.android.addons.morespace\">MoreSpace addon</a>"))));
            // LinkMovementMethod is needed so the link in the footer text responds to taps.
            moreHint.setMovementMethod(LinkMovementMethod.getInstance());
            // The footer is added as not selectable, so tapping it does not reach onListItemClick.
            getListView().addFooterView(moreHint, null, false);
        } catch (Exception e) {
            // A failure while building the footer only drops the hint; the list still gets its
            // adapter below.
            com.c.a.d.a(e);
        }
        setListAdapter(new PadsCursorAdapter(this, this, cursor));
        // Registered here and unregistered in onDestroy.
        this.registerForContextMenu(getListView());
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        this.unregisterForContextMenu(getListView());
    }

    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        // The header view has no PadRecord tag, so tapping it passes -1 to the editor.
        PadRecord pad = (PadRecord) v.getTag();
        PadEditorActivity.start(this, pad == null ? -1 : pad.id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The context menu is built only for rows that carry a PadRecord, so long-pressing the
        // header shows no menu.
        PadRecord pad = (PadRecord) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
        if (pad != null) {
            menu.setHeaderTitle(pad.title);
            getMenuInflater().inflate(R.menu.context_pads, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        PadRecord pad = (PadRecord) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView.getTag();
        switch (item.getItemId()) {
            case R.id.mi_editname: {
                View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_addpad, null);
                EditText editText = (EditText) layout.findViewById(R.id.editTitle);
                // pad is not null-checked here; the menu is only inflated for tagged rows, so a
                // pad is present.
                editText.setText(pad.title);

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.edit_pad)
                        .setView(layout)
                        .setPositiveButton(R.string.save, new PadRenameListener(this, editText, pad))
                        .setNegativeButton(android.R.string.cancel, new PadsListCancelDialogListener(this))
                        .create().show();
                return true;
            }
            // When pad is null this case falls through to the super call.
            case R.id.mi_remove: {
                if (pad != null) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.remove_pad)
                            .setMessage(getString(R.string.message_remove_pad_format, pad.title))
                            .setPositiveButton(R.string.remove, new PadDeleteListener(this, pad))
                            .setNegativeButton(android.R.string.cancel, new PadsListCancelClickListener(this))
                            .create().show();
                    return true;
                }
            }
        }
        // Unhandled menu ids, and a remove request without a pad, are passed to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activityTitle: finish(); break;
            case R.id.btnNew: {
                Intent intent = new Intent("com.calciumion.swipepad.android.addons.morespace.ACTION_ADDPAD");
                // A null result means no activity answers the add-pad action, so the user is sent
                // to the store instead.
                if (MoreSpaceAddon.resolveActivity(this, intent) == null) {
                    Toast.makeText(this, R.string.addon_market_search_toast, Toast.LENGTH_LONG).show();
                    // The label 'Pads' is passed where the navigation tasks pass 'navAddon'.
                    IntentUtils.openInPlayStore(this, "com.calciumion.swipepad.android.addons.morespace", "Pads");
                } else {
                    startActivity(intent);
                }
            } break;
            case R.id.btnSize: {
                Intent intent = new Intent("com.calciumion.swipepad.android.addons.morespace.ACTION_CHANGE_PADSIZE");
                if (MoreSpaceAddon.resolveActivity(this, intent) == null) {
                    Toast.makeText(this, R.string.addon_market_search_toast, Toast.LENGTH_LONG).show();
                    IntentUtils.openInPlayStore(this, "com.calciumion.swipepad.android.addons.morespace", "Pads");
                } else {
                    startActivity(intent);
                }
            } break;
            case R.id.btnBackup: {
                // Backup and restore check isMoreSpaceInstalled rather than resolving an action,
                // even though both start this app's own activities.
                if (MoreSpaceAddon.isMoreSpaceInstalled(this)) {
                    startActivity(new Intent(this, BackupActivity.class));
                } else {
                    Toast.makeText(this, R.string.addon_market_search_toast, Toast.LENGTH_LONG).show();
                    IntentUtils.openInPlayStore(this, "com.calciumion.swipepad.android.addons.morespace", "Pads");
                }
            } break;
            case R.id.btnRestore: {
                if (MoreSpaceAddon.isMoreSpaceInstalled(this)) {
                    startActivity(new Intent(this, RestoreActivity.class));
                } else {
                    Toast.makeText(this, R.string.addon_market_search_toast, Toast.LENGTH_LONG).show();
                    IntentUtils.openInPlayStore(this, "com.calciumion.swipepad.android.addons.morespace", "Pads");
                }
            } break;
        }
    }
}
