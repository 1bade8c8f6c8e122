/*
 * Demonstrates a loading, content and error flow in which the fragment's whole layout is one
 * EmptyView whose states are switched by a nested presenter. When the activity is created, the
 * presenter starts an AsyncTask that calls showLoading before the work runs, then setData followed
 * by showContent once it finishes. If the background sleep is interrupted, showError is posted to
 * the UI thread. The fragment keeps the loaded Event in mEvent, so setData must come before
 * showContent.
 */
package com.pritelor.core.fragment.sample;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.presenter.MvpPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.emptyview.EmptyView;

public class LceSampleFragment extends MVPAzimovFragmentImpl<LceSampleView, LceSampleFragment.SamplePresenter> implements LceSampleView {


  private Event mEvent;
  private EmptyView mEV;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // This EmptyView is the fragment's entire view, and it must exist before onViewCreated and the
    // presenter callbacks add children to it.
    mEV = new EmptyView(getContext());
    return mEV;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView tv = new TextView(view.getContext());
    tv.setText(R.string.empty_list_message);
    // Registers the child shown in the default state, a text holding the empty-list message.
    mEV.addView(EmptyView.STATE_DEFAULT, tv);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loading starts only after the view hierarchy exists, because every callback writes into mEV.
    mPresenter.getEvent();
  }

  @NonNull
  @Override
  protected LceSampleView createView() {
    return this;
  }

  @NonNull
  @Override
  protected SamplePresenter createPresenter() {
    return new SamplePresenter();
  }

  @Override
  public void setData(Event data) {
    mEvent = data;
  }

  @Override
  public void showLoading() {
    mEV.setState(EmptyView.STATE_LOADING);
  }

  @Override
  public void showError(Throwable e) {
    TextView tv = new TextView(getContext());
    tv.setText(e.getMessage());
    mEV.addView(EmptyView.STATE_ERROR, tv);
    mEV.setState(EmptyView.STATE_ERROR);

  }

  @Override
  public void showContent() {
    TextView tv = new TextView(getContext());
    // Reads mEvent, so setData must already have run; with no data this line throws a
    // NullPointerException.
    tv.setText(mEvent.name());
    mEV.addView(4, tv);
    mEV.setState(4);  }

  public static class SamplePresenter extends MvpPresenter<LceSampleView> {

    public void getEvent() {

      AsyncTask<Long, Void, Event> asyncTask = new AsyncTask<Long, Void, Event>() {
        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          // getView can return null when no view is attached, so each callback checks it before
          // use.
          LceSampleView view = getView();
          if (view != null) {
            view.showLoading();
          }
        }

        @Override
        protected Event doInBackground(Long... params) {
          Event e = new Event(params[0]);
          e.name();
          try {
            // Pauses for five seconds to imitate slow loading.
            Thread.sleep(5000);
          } catch (InterruptedException e1) {
            Util.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                LceSampleView view = getView();
                if (view != null) {
                  view.showError(e1);
                }
              }
            });

          }
          return e;
        }

        @Override
        protected void onPostExecute(Event e) {
          LceSampleView view = getView();
          if (view != null) {
            view.setData(e);
            view.showContent();
          }
        }
      };
      // Passes 1 as the single parameter, which doInBackground reads as params[0] for the Event
      // constructor.
      asyncTask.execute(1L);
    }

  }
}
