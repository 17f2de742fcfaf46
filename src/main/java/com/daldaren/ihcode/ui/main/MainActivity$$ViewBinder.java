/*
 * Connects the main screen's layout to the activity. bind looks up each required view by id in the
 * given source, stores appBar, svPreview and vfvScan in the activity's fields, and attaches
 * listeners that forward clicks and long clicks to the activity's handler methods. unbind clears
 * the three stored fields.
 */
package com.daldaren.ihcode.ui.main;

import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.zxing.view.ViewfinderView;
import com.daldaren.ihcode.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.appBar, "field 'appBar'");
    target.appBar = finder.castView(view, R.id.appBar, "field 'appBar'");
    // The description string names everything that needs this view, and ButterKnife puts it in the
    // error it raises when the id is missing. svPreview gets a field, a click handler and a
    // long-click handler.
    view = (View) finder.findRequiredView(source, R.id.svPreview, "field 'svPreview', method 'onPreviewClick', and method 'onPreviewLongClick'");
    target.svPreview = finder.castView(view, R.id.svPreview, "field 'svPreview'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPreviewClick();
      }
    });
    // The handler's boolean goes straight back to Android, so the activity decides whether the
    // long press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onPreviewLongClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.vfvScan, "field 'vfvScan'");
    target.vfvScan = finder.castView(view, R.id.vfvScan, "field 'vfvScan'");
    // tvImages, tvTakePic and tvLight are looked up only to attach click listeners, so no field
    // holds them and unbind has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.tvImages, "method 'onImagesClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImagesClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tvTakePic, "method 'onTakePicClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTakePicClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tvLight, "method 'onLightClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLightClick();
      }
    });
  }

  /**
   * Only the view fields are cleared here; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.appBar = null;
    target.svPreview = null;
    target.vfvScan = null;
  }
}
