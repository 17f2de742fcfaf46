/*
 * Callbacks the presenter uses to hand decode results to the screen, or to report that a taken
 * picture could not be decoded.
 */
package com.daldaren.ihcode.ui.main;

import com.daldaren.ihcode.data.model.HiData;
import com.daldaren.ihcode.ui.base.MvpView;

//负责编写与接口对应的 View 层的操作，典型地用于操作界面改变，弹出方法等。
public interface MainMvpView extends MvpView {
    void handleDecode(String result, HiData hiData, String mode);
    void handleTakePicDecode(String result, HiData hiData, String mode);
    void handleTakePicFailed();
}
