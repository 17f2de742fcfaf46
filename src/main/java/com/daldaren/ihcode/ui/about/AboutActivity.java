/*
 * Injects its presenter, shows the about layout with its toolbar as the action bar, and ties the
 * presenter's view to the activity's lifetime.
 */
package com.daldaren.ihcode.ui.about;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.daldaren.ihcode.R;
import com.daldaren.ihcode.ui.base.BaseActivity;

import javax.inject.Inject;

/**
 * What the app is.
 */
public class AboutActivity extends BaseActivity implements AboutMvpView {

    @Inject
    AboutPresenter mAboutPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before attachView below, or mAboutPresenter is still null.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.appBar));
        mAboutPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching drops the presenter's reference to this activity, so a destroyed activity is
        // not held.
        mAboutPresenter.detachView();
    }
}
