package com.pritelor.core.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.interfaces.IMvpPresenter;
import com.pritelor.core.interfaces.IMvpView;

import java.lang.ref.WeakReference;

/**
 * Base Presenter for the mvp model respresented with <V>
 * actual class.
 * <p/>
 * Subclass it to respective Presenter classes that are handling the view logic.
 * <p/>
 * Call attachView() when View(context) is bound, and detachView() when done.
 * <p/>
 */
public abstract class MvpPresenter<V extends IMvpView>
        implements IMvpPresenter<V> {

    // The reference to view implementing IMvpView
    // MUST be weak reference since you do not know when this might be the case
    private WeakReference<V> mView;

    @Override
    public void attachView(@NonNull V mvpView) {
        // Holding the view weakly lets it be garbage-collected even if detachView is never called.
        // A repeat call replaces the earlier reference.
        mView = new WeakReference<>(mvpView);
    }

    // Return current view or null if it is not there at a moment.
    @Nullable
    public V getView() {
        // Null before attachView, after detachView, and once the view has been collected, so
        // callers must check on every use.
        return mView == null ? null : mView.get();
    }

    @Override
    public void detachView() {
        // Calling this twice, or before attachView, does nothing.
        if(mView != null) {
            mView.clear();
            mView = null;
        }
    }

}
