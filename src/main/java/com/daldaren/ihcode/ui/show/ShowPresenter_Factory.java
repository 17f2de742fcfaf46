/*
 * Dagger-style factory that builds ShowPresenter instances. get pulls a DataManager and a
 * CameraManager from their providers, passes them to the constructor, then runs the members
 * injector on the new object before returning it. Each get call yields a new presenter. create is
 * a static way to build the factory from the same three dependencies.
 */
package com.daldaren.ihcode.ui.show;

import com.google.zxing.camera.CameraManager;
import com.daldaren.ihcode.data.DataManager;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShowPresenter_Factory implements Factory<ShowPresenter>{
    private final MembersInjector<ShowPresenter> membersInjector;
    private final Provider<DataManager> mDataManagerProvider;
    private final Provider<CameraManager> mCameraManagerProvider;

    public ShowPresenter_Factory(MembersInjector<ShowPresenter> membersInjector,
                                 Provider<DataManager> mDataManagerProvider,
                                 Provider<CameraManager> mCameraManagerProvider){
        // The null checks only run when assertions are enabled; otherwise a null slips through and
        // only fails once get uses it.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert mDataManagerProvider !=null;
        this.mDataManagerProvider =mDataManagerProvider;
        assert mCameraManagerProvider !=null;
        this.mCameraManagerProvider =mCameraManagerProvider;
    }

    @Override
    public ShowPresenter get() {
        ShowPresenter instance =new ShowPresenter(mDataManagerProvider.get(),mCameraManagerProvider.get());
        // Member injection runs after construction so injected fields go onto a fully built
        // presenter.
        membersInjector.injectMembers(instance);
        return instance;
    }

    public static Factory<ShowPresenter> create(MembersInjector<ShowPresenter> membersInjector,
                                                Provider<DataManager> mDataManagerProvider,
                                                Provider<CameraManager> mCameraManagerProvider){
        return new ShowPresenter_Factory(membersInjector,mDataManagerProvider,mCameraManagerProvider);
    }

}
