/*
 * Callbacks a presenter uses to hand a decoded result, or an error key, to its screen.
 */
package com.daldaren.ihcode.ui.show;

import com.daldaren.ihcode.data.model.HiResult;
import com.daldaren.ihcode.ui.base.MvpView;

public interface ShowMvpView extends MvpView {
    void showResult(HiResult result);
    void ShowResultError(String message);
}
