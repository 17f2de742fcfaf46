/*
 * Lifecycle contract through which a presenter attaches, pauses and detaches its view.
 */
package com.daldaren.ihcode.ui.base;

public interface Presenter<V extends MvpView> {

  void attachView(V mvpView);

  void onPause();

  void detachView();

}
