/*
 * Binds one presenter to the fragment instance for its whole life, while the presenter's view is
 * renewed with each view the fragment builds. Subclasses supply both through the two factory
 * methods and may use mPresenter from onCreate on.
 */
package com.pritelor.core.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.pritelor.core.interfaces.IMvpView;
import com.pritelor.core.presenter.MvpPresenter;
import com.selbero.azimov.fragments.AzimovFragmentImpl;

/**
 * A screen driven by a presenter: the presenter is made in onCreate and holds the screen's view
 * from onViewCreated to onDestroyView.
 */
public abstract class MVPAzimovFragmentImpl<V extends IMvpView, P extends MvpPresenter<V>>
        extends AzimovFragmentImpl {

    protected P mPresenter;

    @NonNull
    protected abstract V createView();

    @NonNull
    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the presenter outlives view rebuilds such as a
        // return from the back stack.
        mPresenter = createPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh view from createView on every view creation, so the presenter works on the
        // current layout.
        mPresenter.attachView(createView());
    }

    @Override
    public void onDestroyView() {
        // Detaching before super tears the view down stops the presenter from holding a view that
        // is going away.
        mPresenter.detachView();
        super.onDestroyView();
    }
}
