/*
 * Marker view contract for the about screen; adds nothing to MvpView.
 */
package com.daldaren.ihcode.ui.about;

import com.daldaren.ihcode.ui.base.MvpView;

public interface AboutMvpView extends MvpView {
}
