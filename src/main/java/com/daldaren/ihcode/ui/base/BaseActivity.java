/*
 * Lazily builds one DaggerActivityComponent for each activity instance, from the application
 * object.
 */
package com.daldaren.ihcode.ui.base;

import android.support.v7.app.AppCompatActivity;

import com.daldaren.ihcode.HiCodeApplication;
import com.daldaren.ihcode.injection.component.ActivityComponent;
import com.daldaren.ihcode.injection.component.DaggerActivityComponent;

/**
 * Gives each screen the component that injects its presenter.
 */
public class BaseActivity extends AppCompatActivity {

    private ActivityComponent mActivityComponent;

    public ActivityComponent getActivityComponent() {
        // Built on first use and reused after that, so repeated inject calls within one activity
        // share one component; a recreated activity builds a new one.
        if (mActivityComponent == null) {
            mActivityComponent = new DaggerActivityComponent(HiCodeApplication.get(this));
        }
        return mActivityComponent;
    }
}
