/*
 * Holds the shared DataManager for the about screen and adds nothing to BasePresenter's view
 * handling.
 */
package com.daldaren.ihcode.ui.about;

import com.daldaren.ihcode.data.DataManager;
import com.daldaren.ihcode.ui.base.BasePresenter;

import javax.inject.Inject;

public class AboutPresenter extends BasePresenter<AboutMvpView> {

    private final DataManager mDataManager;

    @Inject
    public AboutPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }
}
