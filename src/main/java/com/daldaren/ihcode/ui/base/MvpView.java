/*
 * Empty base contract that every view type given to Presenter must extend.
 */
package com.daldaren.ihcode.ui.base;

public interface MvpView {
}
