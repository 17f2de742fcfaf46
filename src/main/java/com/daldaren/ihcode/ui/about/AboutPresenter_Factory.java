/*
 * Builds AboutPresenter instances: each get call takes a DataManager from its provider for the
 * constructor, then runs the members injector on the new object before returning it. Nothing is
 * cached here, so every call constructs a new presenter.
 */
package com.daldaren.ihcode.ui.about;

import com.daldaren.ihcode.data.DataManager;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class AboutPresenter_Factory implements Factory<AboutPresenter> {
  private final MembersInjector<AboutPresenter> membersInjector;
  private final Provider<DataManager> mDataManagerProvider;

  public AboutPresenter_Factory(MembersInjector<AboutPresenter> membersInjector, Provider<DataManager> mDataManagerProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  @Override
  public AboutPresenter get() {  
    AboutPresenter instance = new AboutPresenter(mDataManagerProvider.get());
    // Field injection happens after construction, so injected fields are still unset while the
    // constructor runs.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<AboutPresenter> create(MembersInjector<AboutPresenter> membersInjector, Provider<DataManager> mDataManagerProvider) {  
      return new AboutPresenter_Factory(membersInjector, mDataManagerProvider);
  }
}
