package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * Stand-in for the Play services app invites. The invite intent is an ACTION_SEND of text/plain
 * with the title (EXTRA_SUBJECT), the message (EXTRA_TEXT), the call to action ("callToActionText")
 * and the referral parameters (Bundle "referralParameters"). The sender answers RESULT_OK with the
 * ids of the invitations sent as the String[] extra "invitationIds".
 */
public final class AppInviteInvitation {
    private AppInviteInvitation() {
    }

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = resultCode == Activity.RESULT_OK && result != null ? result.getStringArrayExtra("invitationIds") : null;
        return ids != null ? ids : new String[0];
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

        public IntentBuilder(CharSequence title) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("callToActionText", text);
            return this;
        }

        public IntentBuilder setAdditionalReferralParameters(Map<String, String> params) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtra("referralParameters", bundle);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
