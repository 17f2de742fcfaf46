/*
 * Injects a ShowActivity's fields for Dagger. The BaseActivity injector runs first for inherited
 * members, then mShowPresenter receives a value from its provider. The constructor stores both
 * collaborators, and create is a static shortcut to it.
 */
package com.daldaren.ihcode.ui.show;

import com.daldaren.ihcode.ui.base.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShowActivity_MembersInjector
    implements MembersInjector<ShowActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<ShowPresenter> mShowPresenterProvider;

  public ShowActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<ShowPresenter> mShowPresenterProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mShowPresenterProvider != null;
    this.mShowPresenterProvider = mShowPresenterProvider;
  }

  @Override
  public void injectMembers(ShowActivity instance) {
    // A null activity fails fast with a NullPointerException before either injection step runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mShowPresenter = mShowPresenterProvider.get();
  }

  public static MembersInjector<ShowActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<ShowPresenter> mShowPresenterProvider) {
    return new ShowActivity_MembersInjector(supertypeInjector, mShowPresenterProvider);
  }
}
