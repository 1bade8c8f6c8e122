package com.pritelor.core.interfaces;

/**
 * A presenter that holds its view between attachView and detachView.
 */
public interface IMvpPresenter<V extends IMvpView> {

    void attachView(V mvpView);

    void detachView();
}
