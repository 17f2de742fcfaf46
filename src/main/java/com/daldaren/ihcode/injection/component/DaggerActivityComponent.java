/*
 * Builds the providers and members injectors once per component, then each inject call only runs
 * the prepared injector. Both shared services are read from the application in the constructor, so
 * the application must have finished onCreate before a component is built. The provider given to
 * each presenter factory must match what that presenter's constructor takes.
 */
package com.daldaren.ihcode.injection.component;

import com.daldaren.ihcode.HiCodeApplication;
import com.daldaren.ihcode.data.DataManager;
import com.daldaren.ihcode.ui.about.AboutActivity;
import com.daldaren.ihcode.ui.about.AboutActivity_MembersInjector;
import com.daldaren.ihcode.ui.about.AboutPresenter;
import com.daldaren.ihcode.ui.about.AboutPresenter_Factory;
import com.daldaren.ihcode.ui.base.BaseActivity;
import com.daldaren.ihcode.ui.main.MainActivity;
import com.daldaren.ihcode.ui.main.MainActivity_MembersInjector;
import com.daldaren.ihcode.ui.main.MainPresenter;
import com.daldaren.ihcode.ui.main.MainPresenter_Factory;
import com.daldaren.ihcode.ui.show.ShowActivity;
import com.daldaren.ihcode.ui.show.ShowActivity_MembersInjector;
import com.daldaren.ihcode.ui.show.ShowPresenter;
import com.daldaren.ihcode.ui.show.ShowPresenter_Factory;
import com.google.zxing.camera.CameraManager;

import dagger.MembersInjector;
import dagger.internal.InstanceFactory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

/**
 * Written by hand in the form Dagger generates, since no annotation processor runs: it wires the
 * presenter factories and members injectors to the application's one CameraManager and
 * DataManager. Each injection gets a new presenter.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  private final MembersInjector<MainActivity> mainActivityMembersInjector;
  private final MembersInjector<ShowActivity> showActivityMembersInjector;
  private final MembersInjector<AboutActivity> aboutActivityMembersInjector;

  public DaggerActivityComponent(HiCodeApplication application) {
    // The value is captured once here and not looked up on each injection, so a later change in
    // the application is not seen by this component.
    Provider<CameraManager> cameraManagerProvider = InstanceFactory.create(application.getCameraManager());
    Provider<DataManager> dataManagerProvider = InstanceFactory.create(application.getDataManager());
    // BaseActivity has no @Inject fields, so its step in every screen injector does nothing.
    MembersInjector<BaseActivity> baseActivityMembersInjector = MembersInjectors.noOp();
    // MainPresenter is built with the camera alone.
    this.mainActivityMembersInjector = MainActivity_MembersInjector.create(baseActivityMembersInjector,
        MainPresenter_Factory.create(MembersInjectors.<MainPresenter>noOp(), cameraManagerProvider));
    // ShowPresenter takes the DataManager then the CameraManager; the provider order must match
    // the argument order ShowPresenter_Factory.create expects.
    this.showActivityMembersInjector = ShowActivity_MembersInjector.create(baseActivityMembersInjector,
        ShowPresenter_Factory.create(MembersInjectors.<ShowPresenter>noOp(), dataManagerProvider, cameraManagerProvider));
    // AboutPresenter is built with the DataManager alone, matching its @Inject constructor.
    this.aboutActivityMembersInjector = AboutActivity_MembersInjector.create(baseActivityMembersInjector,
        AboutPresenter_Factory.create(MembersInjectors.<AboutPresenter>noOp(), dataManagerProvider));
  }

  @Override
  public void inject(MainActivity mainActivity) {
    // Must run before the activity uses its presenter; AboutActivity calls it in onCreate before
    // attachView.
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(ShowActivity showActivity) {
    showActivityMembersInjector.injectMembers(showActivity);
  }

  @Override
  public void inject(AboutActivity aboutActivity) {
    aboutActivityMembersInjector.injectMembers(aboutActivity);
  }
}
