/*
 * Shows a static "How to Earn" screen. It inflates the layout once per instance, records a screen
 * view named HowToEarn each time the view is created, and on the first activity creation sets the
 * host's toolbar title. The click, pause and resume handlers do nothing beyond calling through.
 */
package freecash.watchearn.referral;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import freecash.commonutility.AppUtils;

public class HowToEarnFragment extends Fragment implements View.OnClickListener {
    private View rootView = null;
    /**
     * Static, so it holds the activity from whichever instance set it last.
     */
    private static Context context;
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_how_to_earn, container, false);
        }
        AppUtils.trackScreen(getActivity().getApplication(),"HowToEarn");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the fragment is restored from saved state it returns early, so the toolbar title is
        // not set again here.
        if(savedInstanceState != null){
            return;
        }
        if (!loaded){
            loaded = true;
            context = getActivity();
            rootView = getView();
            ((ActivityMain) context).setToolbarTitle("How to Earn");

            if(rootView != null){

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
