/*
 * Stores one view reference. getMvpView returns null before attachView and after detachView, so
 * callers either check for null or call checkViewAttached first.
 */
package com.daldaren.ihcode.ui.base;

/**
 * Holds the attached view between attachView and detachView.
 */
public class BasePresenter<T extends MvpView> implements Presenter<T> {

    private T mMvpView;

    @Override
    public void attachView(T mvpView) {
        mMvpView = mvpView;
    }

    /**
     * Does nothing here; subclasses override it when they have pause work.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void detachView() {
        mMvpView = null;
    }

    public T getMvpView() {
        return mMvpView;
    }

    public void checkViewAttached() {
        // Throws instead of returning, so a call made before attachView or after detachView fails
        // at once.
        if (mMvpView == null) {
            throw new IllegalStateException("Call Presenter.attachView(MvpView) before asking for data");
        }
    }
}
