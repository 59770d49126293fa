package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import freecash.commonutility.BootReceiver;
import freecash.commonutility.InstallDbHelper;
import freecash.model.InstallModel;

import org.junit.Test;

public class InstallCreditTest extends ScreenTest {
    /** Guards install credit: only PACKAGE_ADDED of a recorded package is reported, credited on the server and marked. */
    @Test
    public void recordedInstallIsCredited() throws Exception {
        main = signedInMain();
        offer(0, "Note Pad").performClick();
        InstallDbHelper db = new InstallDbHelper(app);
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.notepad");
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertTrue(db.hasPendingInstall("com.example.notepad"));
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.notepad");
        waitUntil(() -> !db.hasPendingInstall("com.example.notepad"));
        assertEquals(200, profile().getInt("point_total"));
        InstallModel pending = new InstallModel();
        pending.setPackageName("com.example.other");
        pending.setStatus("pending");
        db.insertInstall(pending);
        assertTrue(db.markCredited("com.example.other"));
        assertFalse(db.markCredited("com.example.other"));
    }

    private void send(String action, String name) {
        new BootReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + name)));
    }
}
