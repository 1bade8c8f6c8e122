package com.pritelor.core.interfaces;

/**
 * A view that an {@link IMvpPresenter} drives.
 */
public interface IMvpView {
}
