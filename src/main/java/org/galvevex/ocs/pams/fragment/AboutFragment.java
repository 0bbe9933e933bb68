/*
 * Shows a fixed about screen: onCreateView inflates one layout, and newInstance builds the
 * fragment with no arguments or state.
 */
package org.galvevex.ocs.pams.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.galvevex.ocs.pams.R;

/**
 * Says what the app is.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False leaves adding the view to the container to the fragment manager.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }
}
