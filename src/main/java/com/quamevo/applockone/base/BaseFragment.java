/*
 * Inflates the subclass layout and runs the setup hooks each time the fragment's view is created.
 * The root view is kept so that subclasses can look up child views by id through findView.
 */
package com.quamevo.applockone.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment twin of BaseActivity: inflates getLayoutId(), then runs initViews, initData and
 * initListeners.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        initData();
        initListeners();
        return rootView;
    }

    protected void initViews(View view) {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected View findView(int id) {
        // Works only after onCreateView has run. Before that rootView is null and this call
        // throws.
        return rootView.findViewById(id);
    }
}
