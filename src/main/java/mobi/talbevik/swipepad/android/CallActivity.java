/*
 * Gates an outgoing call behind the CALL_PHONE runtime permission. On creation it either proceeds
 * at once or asks the user, and the permission callback resumes the same path. The call comes from
 * the "intent" extra, and launchIntentAndFinish starts it only when its action is ACTION_CALL.
 * Every path ends by finishing the activity.
 */
package mobi.talbevik.swipepad.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Using the CALL_PHONE permission requires checking for permission before
 * starting the call intent. This activity requests the call phone permission
 * if needed and then starts the call intent passed as extra.
 */
public class CallActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {
            launchIntentAndFinish();
        } else {
            // Request code 100 is matched in onRequestPermissionsResult, and the activity stays
            // open until that callback arrives.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100);
        }
    }

    private void launchIntentAndFinish() {
        Intent callExtraIntent = getIntent().getParcelableExtra("intent");
        if (callExtraIntent != null
                && Intent.ACTION_CALL.equals(callExtraIntent.getAction())) {
            // Clearing the component and selector makes the system resolve the call handler by
            // action alone, so the extra cannot name a specific target component.
            callExtraIntent.setComponent(null);
            callExtraIntent.setSelector(null);
            // Stripping the URI grant flags keeps this activity's URI permissions from being
            // handed to whichever activity receives the call intent.
            callExtraIntent.setFlags(callExtraIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            startActivity(callExtraIntent);
        }
        // Runs whether or not a call was started, so a missing or non-call extra simply closes the
        // activity.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 100: { // Call phone permission needed
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchIntentAndFinish();
                } else {
                    // Both denial and a cancelled request with empty grantResults show the
                    // explanation and close without calling.
                    Toast.makeText(this, R.string.explain_call_permission_denied,
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
            // An unexpected request code just closes the activity.
            default:
                finish();
                break;
        }
    }
}
