/*
 * Builds a MainPresenter for Dagger. Each get() pulls a CameraManager from the provider, passes it
 * to the constructor, then runs the members injector on the new instance, so constructor injection
 * always finishes before field or method injection.
 */
package com.daldaren.ihcode.ui.main;

import com.google.zxing.camera.CameraManager;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final MembersInjector<MainPresenter> membersInjector;
  private final Provider<CameraManager> mCameraManagerProvider;

  public MainPresenter_Factory(
      MembersInjector<MainPresenter> membersInjector,
      Provider<CameraManager> mCameraManagerProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert mCameraManagerProvider != null;
    this.mCameraManagerProvider = mCameraManagerProvider;
  }

  @Override
  public MainPresenter get() {
    MainPresenter instance =
        new MainPresenter(mCameraManagerProvider.get());
    // Runs after construction, so any injected members are set on a fully built presenter.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MainPresenter> create(
      MembersInjector<MainPresenter> membersInjector,
      Provider<CameraManager> mCameraManagerProvider) {
    return new MainPresenter_Factory(membersInjector, mCameraManagerProvider);
  }
}
