/*
 * Shows the user's referral id, invite link and referral count from preferences, and lets the user
 * share them by clipboard copy, a Facebook share dialog, WhatsApp, a Google App Invite or the
 * system chooser. All setup happens once in onActivityCreated, and onClick dispatches taps by view
 * id. Every share path builds its link from getInviteUrl, so each one sends the same base URL plus
 * the referral id. Because the id is read only once, a later change in preferences is not seen by
 * this instance.
 */
package freecash.watchearn.referral;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;

import freecash.commonutility.AppUtils;
import freecash.view.RobotoTextView;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendsFragment extends Fragment implements View.OnClickListener {
    private View rootView = null;
    private RelativeLayout copyButton;
    private RobotoTextView inviteIdView;
    private RobotoTextView inviteUrlView;
    private RobotoTextView viewDetailsView;
    private RobotoTextView referralCountView;
    private LinearLayout facebookButton;
    private LinearLayout whatsAppButton;
    private LinearLayout googlePlayButton;
    private LinearLayout moreButton;
    private Context context;
    /**
     * Guards onActivityCreated so preferences, views, listeners and the Facebook dialog are set up
     * only once per instance.
     */
    private boolean initialized = false;
    ShareDialog shareDialog;
    CallbackManager callbackManager;

    private String referralId;
    private int referralCount;
    private String inviteUrl;
    private String shareImageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        }
        AppUtils.trackScreen(getActivity().getApplication(),"Invite Friends");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Initialize UI components
        if (!initialized){
            initialized = true;
            context = getActivity();
            rootView = getView();

            //initialize vars
            referralId = freecash.commonutility.PrefsHelper.getString(context, "refid", "");
            referralCount = freecash.commonutility.PrefsHelper.getInt(context,"referral_count",0);
            inviteUrl = getInviteUrl();
            // Assigned here but not read by any of the shown share paths.
            shareImageUrl = "https://api.rewardhub.example/download/preview.jpeg";


            //initialize views
            copyButton = (RelativeLayout) rootView.findViewById(R.id.btnCopy);
            inviteIdView = (RobotoTextView) rootView.findViewById(R.id.text_inviteID);
            inviteUrlView = (RobotoTextView) rootView.findViewById(R.id.text_InviteURL);
            viewDetailsView = (RobotoTextView) rootView.findViewById(R.id.text_viewDetails);
            facebookButton = (LinearLayout) rootView.findViewById(R.id.btnFB);
            whatsAppButton = (LinearLayout) rootView.findViewById(R.id.btnWhatsApp);
            googlePlayButton = (LinearLayout) rootView.findViewById(R.id.btnGP);
            moreButton = (LinearLayout) rootView.findViewById(R.id.btnMore);
            referralCountView = (RobotoTextView) rootView.findViewById(R.id.referral_Count);


            //bind data to view
            inviteIdView.setText(referralId);
            inviteUrlView.setText(inviteUrl);
            referralCountView.setText("Referred Friends:"+referralCount);

            //register event listener
            facebookButton.setOnClickListener(this);
            whatsAppButton.setOnClickListener(this);
            googlePlayButton.setOnClickListener(this);
            viewDetailsView.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);

            //Facebook Sharing
            callbackManager = CallbackManager.Factory.create();
            // Facebook share results come back through callbackManager to the callback registered
            // below.
            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    AppUtils.showToast("Invite sent to facebook!", context);
                }

                @Override
                public void onCancel() {
                    AppUtils.showToast("Invite Cancelled!", context);
                }

                // Errors from the share dialog are ignored, so the user sees no message.
                @Override
                public void onError(FacebookException error) {

                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_viewDetails:
                ((ActivityMain)context).replaceFragment(new ReferralLevelsFragment(),"FragReferrals");
                break;
            case R.id.btnCopy:
                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the referral id, not the invite URL; "RewardHub" is the clip's
                // label.
                ClipData clip = ClipData.newPlainText("RewardHub", referralId);
                clipboard.setPrimaryClip(clip);
                AppUtils.showToast("Referral ID Copied", context);
                break;
            case R.id.btnFB:
                // When the dialog cannot show link content, the tap does nothing and shows no
                // message.
                if(ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(getInviteUrl()))
                            .build();
                    shareDialog.show(shareLinkContent);
                }
                break;
            case R.id.btnWhatsApp:
                shareToPackage("com.whatsapp");
                break;
            case R.id.btnGP:
                inviteViaAppInvite();
                break;
            case R.id.btnMore:
                shareViaIntent();
                break;
        }
    }

    public String getInviteUrl(){
        return "https://rewardhub.example/r/" + referralId;
    }

    private void shareViaIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String intentShareText = "Hi, I am earning free paypal cash upto 100$ daily. You can also earn, Download this amazing app & Use my referral ID " + referralId + " and Get Free Bonus Coins, Download app now " + getInviteUrl();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"SampleEarn - $100 Referral Income");
        shareIntent.putExtra(Intent.EXTRA_TEXT, intentShareText);
        // createChooser shows the app picker every time, even when the user has set a default app
        // for sharing.
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    public void inviteViaAppInvite(){
        final String inviteText = "Use My Referral ID " + referralId;
        final String callToActionText = "Install Now";

        Map<String, String> referralData = new HashMap<String, String>();
        // The referral id travels with the invitation under the "referrer" parameter.
        referralData.put("referrer",referralId);

        Intent intent = new AppInviteInvitation.IntentBuilder("RewardHub - $100 Referral Income")
                .setMessage(inviteText)
                .setAdditionalReferralParameters(referralData)
                .setCallToActionText(callToActionText)
                .build();
        // Request code 0 is the value onActivityResult checks for this invite.
        startActivityForResult(intent, 0);
    }

    public void shareToPackage(String packageName){
        // Checks the package first, because setPackage below limits the intent to that one app,
        // and launching it when the app is absent would throw.
        if(isPackageInstalled(packageName,context.getPackageManager())){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi, I am earning free paypal cash upto 100$ daily. You can also earn, Download this amazing app & Use my referral ID " + referralId + " and Get Free Bonus Coins, Download app now " + getInviteUrl());
            shareIntent.setType("text/plain");
            shareIntent.setPackage(packageName);
            startActivity(shareIntent);
        }else{
            Toast.makeText(context,packageName+" Not Installed", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // Flags 0 means only existence is checked; NameNotFoundException means the package is
            // not installed.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the App Invite request is handled; other request codes are passed to the superclass
        // alone.
        if (requestCode == 0) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Log.d("InviteFragment", "onActivityResult: sent invitation " + id);
                }
            } else {
                Log.d("InviteFragment","Sending Failed");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
