/*
 * Fragment that inflates its earn-unlimited layout once per instance and reuses that view whenever
 * its view is created again. Each view creation reports a screen view through
 * AppUtils.trackScreen. On the first onActivityCreated of a fresh instance, it records the host
 * activity in a static field.
 */
package freecash.watchearn.referral;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import freecash.commonutility.AppUtils;

public class EarnUnlimitedFragment extends Fragment implements View.OnClickListener {
    private View rootView = null;
    /**
     * Static, so every instance of this class sees the host stored by whichever instance
     * initialized last.
     */
    private static Context activity;
    private boolean initialized = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView survives later calls, so the layout is inflated only once per fragment
        // instance.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_earn_unlimited, container, false);
        }
        // Reports the same screen name, "Dashboard", as LockedDashboardFragment.
        AppUtils.trackScreen(getActivity().getApplication(), "Dashboard");
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when there is no saved state and only once per instance, guarded by
        // initialized.
        if(savedInstanceState==null && !initialized) {
            initialized = true;
            activity = getActivity();
            rootView = getView();
            if(rootView != null) {
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
