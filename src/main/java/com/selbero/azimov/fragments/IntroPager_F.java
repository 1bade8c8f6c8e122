package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.util.DualScreenUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The intro (Nav /intro): the intro pages of the content database one after the other, each an
 * Intro_F. A page moves on by posting OnNextIntroPage; after the last one the intro closes.
 */
public class IntroPager_F extends Azimov_F {

    private static final String STATE_PAGE = "page";

    /** Bus event: the page in front is done, show the next one. */
    public static class OnNextIntroPage {
    }

    private List<Intro> mIntros;
    private int mPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(getActivity());
        page.setId(R.id.intro_page);
        return page;
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        mIntros = Intro.getIntros();
        if (savedInstanceState == null) {
            showPage();
        } else {
            mPage = savedInstanceState.getInt(STATE_PAGE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE, mPage);
    }

    @Override
    public boolean registerBusProviderOnCreateOnDestroy() {
        return true;
    }

    @Subscribe
    public void onNextIntroPage(OnNextIntroPage event) {
        mPage++;
        showPage();
    }

    private void showPage() {
        if (mPage < mIntros.size()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.intro_page, Intro_F.newInstance(mIntros.get(mPage)))
                    .commitAllowingStateLoss();
        } else {
            DualScreenUtils.goToPreviousScreen(getActivity());
        }
    }
}
