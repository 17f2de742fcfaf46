/*
 * Fills in MainActivity's injected members: members declared on BaseActivity first, through the
 * supertype injector, then mMainPresenter from its provider. Each injectMembers call asks the
 * provider for a presenter again; whether it returns the same one depends on how the provider is
 * configured.
 */
package com.daldaren.ihcode.ui.main;

import com.daldaren.ihcode.ui.base.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MainPresenter> mMainPresenterProvider;

  public MainActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MainPresenter> mMainPresenterProvider) {
    // These checks run only when Java assertions are enabled; the constructor does nothing else.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mMainPresenterProvider != null;
    this.mMainPresenterProvider = mMainPresenterProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Rejects null explicitly, before either injector touches the instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BaseActivity's members are set before MainActivity's own field.
    supertypeInjector.injectMembers(instance);
    instance.mMainPresenter = mMainPresenterProvider.get();
  }

  public static MembersInjector<MainActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MainPresenter> mMainPresenterProvider) {
    return new MainActivity_MembersInjector(supertypeInjector, mMainPresenterProvider);
  }
}
