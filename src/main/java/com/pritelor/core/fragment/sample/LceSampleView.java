package com.pritelor.core.fragment.sample;

import com.pritelor.core.interfaces.IMvpView;
import com.selbero.azimov.model.Event;

/**
 * The sample screen as its presenter sees it: loading, content (an event) and error.
 */
public interface LceSampleView extends IMvpView {

    void setData(Event data);

    void showLoading();

    void showError(Throwable e);

    void showContent();
}
