/*
 * Checks that MvpPresenter returns null before attach, the same view while attached, and null
 * after detach or a repeated detach. It also returns null once an attached view that nothing else
 * references has been garbage-collected.
 */
package com.pritelor.core.presenter;

import com.pritelor.core.interfaces.IMvpView;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class MvpPresenterTest {

    private static class Presenter extends MvpPresenter<IMvpView> {
    }

    @Test
    public void givesTheViewOnlyWhileAttached() {
        Presenter presenter = new Presenter();
        assertNull(presenter.getView());
        IMvpView view = new IMvpView() { };
        presenter.attachView(view);
        assertSame(view, presenter.getView());
        presenter.detachView();
        assertNull(presenter.getView());
        // A second detach must not throw.
        presenter.detachView();
        assertNull(presenter.getView());
    }

    @Test
    public void dropsAViewThatWasCollected() throws InterruptedException {
        Presenter presenter = new Presenter();
        presenter.attachView(new IMvpView() { });
        // System.gc() is only a request, so it retries up to 50 times, 20 ms apart, and stops as
        // soon as the view is gone.
        for (int i = 0; i < 50 && presenter.getView() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(presenter.getView());
    }
}
