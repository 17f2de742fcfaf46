/*
 * Declares one inject method per screen; DaggerActivityComponent implements each one by filling
 * that screen's @Inject fields.
 */
package com.daldaren.ihcode.injection.component;

import com.daldaren.ihcode.ui.about.AboutActivity;
import com.daldaren.ihcode.ui.main.MainActivity;
import com.daldaren.ihcode.ui.show.ShowActivity;

/**
 * Injects each screen's presenter.
 */
public interface ActivityComponent {

    void inject(MainActivity mainActivity);

    void inject(ShowActivity showActivity);

    void inject(AboutActivity aboutActivity);
}
