/*
 * Fills the injected fields of an AboutActivity: the BaseActivity injector runs first, then the
 * presenter field gets a value from its provider on each call. Instances come from create, which
 * takes both collaborators; the asserts reject null arguments only when assertions are enabled.
 */
package com.daldaren.ihcode.ui.about;

import com.daldaren.ihcode.ui.base.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutActivity_MembersInjector implements MembersInjector<AboutActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<AboutPresenter> mAboutPresenterProvider;

  public AboutActivity_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<AboutPresenter> mAboutPresenterProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAboutPresenterProvider != null;
    this.mAboutPresenterProvider = mAboutPresenterProvider;
  }

  @Override
  public void injectMembers(AboutActivity instance) {
    // A null target fails at once, before either injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before this class's own field, so superclass injection is
    // complete when mAboutPresenter is assigned.
    supertypeInjector.injectMembers(instance);  
    instance.mAboutPresenter = mAboutPresenterProvider.get();
  }

  public static MembersInjector<AboutActivity> create(MembersInjector<BaseActivity> supertypeInjector, Provider<AboutPresenter> mAboutPresenterProvider) {  
      return new AboutActivity_MembersInjector(supertypeInjector, mAboutPresenterProvider);
  }
}
