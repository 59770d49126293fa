package freecash.watchearn.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InviteFriendsTest extends ScreenTest {
    /** The invite tab shows the user's code, link and count; copy puts the code on the clipboard; details opens My Network. */
    @Test
    public void showsCopiesAndOpensNetwork() throws Exception {
        String code = registerUser(null).getString("wallet_id");
        join(code, "Ann");
        main = signedInMain();
        tab(3, InviteFriendsFragment.class);
        assertEquals(code, text(R.id.text_inviteID));
        assertEquals("https://rewardhub.example/r/" + code, text(R.id.text_InviteURL));
        assertEquals("Referred Friends:1", text(R.id.referral_Count));
        main = (ActivityMain) recreate();
        assertEquals(code, text(R.id.text_inviteID));
        main.findViewById(R.id.btnCopy).performClick();
        see(main, "Referral ID Copied");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        main.findViewById(R.id.text_viewDetails).performClick();
        shown(ReferralLevelsFragment.class);
    }

    /** Each share button hands the invite to its app, or to the fallback when that app is missing. */
    @Test
    public void sharesTheInvite() throws Exception {
        main = signedInMain();
        tab(3, InviteFriendsFragment.class);
        String code = profile().getString("wallet_id"), link = "https://rewardhub.example/r/" + code;
        assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link)),
                share(R.id.btnFB).getData());
        main.findViewById(R.id.btnWhatsApp).performClick();
        assertEquals("com.whatsapp Not Installed", ShadowToast.getTextOfLatestToast());
        for (String pkg : new String[] {"com.facebook.katana", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Intent facebook = share(R.id.btnFB);
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(link, facebook.getStringExtra(Intent.EXTRA_TEXT));
        Intent whatsApp = share(R.id.btnWhatsApp);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).endsWith(code + " and Get Free Bonus Coins, Download app now " + link));
        Intent invite = share(R.id.btnGP);
        assertEquals("Use My Referral ID " + code, invite.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(code, invite.getBundleExtra("referralParameters").getString("referrer"));
        Intent chooser = share(R.id.btnMore);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    private Intent share(int button) {
        main.findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
