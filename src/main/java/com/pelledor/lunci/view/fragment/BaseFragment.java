/*
 * Common superclass for the app's fragments; onDestroyView only defers to Fragment.
 */
package com.pelledor.lunci.view.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
