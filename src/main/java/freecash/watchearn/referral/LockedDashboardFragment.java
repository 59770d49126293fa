/*
 * Dashboard fragment that shows the stored balance and referral count, both written to preferences
 * by the splash login. It inflates its layout once per instance and fills the two text views on
 * the first onActivityCreated. Each time it resumes, it tells the host ActivityMain to select tab
 * 1.
 */
package freecash.watchearn.referral;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import freecash.commonutility.AppUtils;
import freecash.commonutility.PrefsHelper;
import freecash.view.RobotoTextView;

public class LockedDashboardFragment extends Fragment {
    private View rootView = null;
    /**
     * Static and cast to ActivityMain in onResume, so the host must be an ActivityMain.
     */
    private static Context activity;
    private int balance, referralCount;
    private boolean initialized = false;
    private RobotoTextView balanceView, referralCountView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_dashboard_locked, container, false);
        }
        AppUtils.trackScreen(getActivity().getApplication(), "Dashboard");
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are filled once per instance, a restored one included; a second call leaves them
        // untouched.
        if(!initialized) {
            initialized = true;
            activity = getActivity();
            rootView = getView();
            // Both values default to 0 when no login has stored them, giving "0 Users Joined Under
            // You" and a balance of 0.
            balance = PrefsHelper.getInt(activity, "balance", 0);
            referralCount = PrefsHelper.getInt(activity, "referral_count", 0);
            this.referralCountView = (RobotoTextView) rootView.findViewById(R.id.refCount);
            this.balanceView = (RobotoTextView) rootView.findViewById(R.id.textBal);
            this.referralCountView.setText(String.valueOf(referralCount) + " Users Joined Under You");
            this.balanceView.setText("" + balance);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tab 1 is selected on every resume through the activity stored when the views were first
     * filled.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ActivityMain)activity).setCurrentTab(1);
    }
}
