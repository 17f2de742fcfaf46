/*
 * Fills the view fields of a ShowActivity from a view source and wires its click handlers. bind
 * looks up each of fifteen ids, casts the view to the field's type and stores it on the target.
 * The buttons for opening a file, cancelling, re-downloading and opening the browser also get
 * click listeners that forward to the target's handler methods. unbind sets the same fifteen
 * fields back to null.
 */
package com.daldaren.ihcode.ui.show;

import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daldaren.ihcode.R;

public class ShowActivity$$ViewBinder<T extends ShowActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking any of these ids fails here with the quoted
   * description instead of leaving a null field; the cast then uses the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.appBar, "field 'appBar'");
    target.appBar = finder.castView(view, R.id.appBar, "field 'appBar'");
    view = finder.findRequiredView(source, R.id.tvURL, "field 'tvURL'");
    target.tvURL = finder.castView(view, R.id.tvURL, "field 'tvURL'");
    view = finder.findRequiredView(source, R.id.tvType, "field 'tvType'");
    target.tvType = finder.castView(view, R.id.tvType, "field 'tvType'");
    view = finder.findRequiredView(source, R.id.cvShow, "field 'cvShow'");
    target.cvShow = finder.castView(view, R.id.cvShow, "field 'cvShow'");
    view = finder.findRequiredView(source, R.id.rlFile, "field 'rlFile'");
    target.rlFile = finder.castView(view, R.id.rlFile, "field 'rlFile'");
    view = finder.findRequiredView(source, R.id.tvFileName, "field 'tvFileName'");
    target.tvFileName = finder.castView(view, R.id.tvFileName, "field 'tvFileName'");
    view = finder.findRequiredView(source, R.id.npbDownload, "field 'npbDownload'");
    target.npbDownload = finder.castView(view, R.id.npbDownload, "field 'npbDownload'");
    view = finder.findRequiredView(source, R.id.tvTotal, "field 'tvTotal'");
    target.tvTotal = finder.castView(view, R.id.tvTotal, "field 'tvTotal'");
    view = finder.findRequiredView(source, R.id.tvGot, "field 'tvGot'");
    target.tvGot = finder.castView(view, R.id.tvGot, "field 'tvGot'");
    // The description names both the field and the handler because this view serves both, and the
    // listener below is attached to this view before the shared variable is reassigned.
    view = finder.findRequiredView(source, R.id.tvOpenFile, "field 'tvOpenFile' and method 'onOpenFileClick'");
    target.tvOpenFile = finder.castView(view, R.id.tvOpenFile, "field 'tvOpenFile'");
    // The debouncing listener drops further clicks that arrive before the first one has been
    // handled, so a quick double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenFileClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onCancelClick'");
    target.tvCancel = finder.castView(view, R.id.tvCancel, "field 'tvCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvReDownload, "field 'tvReDownload' and method 'onReDownloadClick'");
    target.tvReDownload = finder.castView(view, R.id.tvReDownload, "field 'tvReDownload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReDownloadClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvOpenBrowser, "field 'tvOpenBrowser' and method 'onOpenBrowser'");
    target.tvOpenBrowser = finder.castView(view, R.id.tvOpenBrowser, "field 'tvOpenBrowser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenBrowser(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rlURL, "field 'rlURL'");
    target.rlURL = finder.castView(view, R.id.rlURL, "field 'rlURL'");
    view = finder.findRequiredView(source, R.id.llBitmap, "field 'llBitmap'");
    target.llBitmap = finder.castView(view, R.id.llBitmap, "field 'llBitmap'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.appBar = null;
    target.tvURL = null;
    target.tvType = null;
    target.cvShow = null;
    target.rlFile = null;
    target.tvFileName = null;
    target.npbDownload = null;
    target.tvTotal = null;
    target.tvGot = null;
    target.tvOpenFile = null;
    target.tvCancel = null;
    target.tvReDownload = null;
    target.tvOpenBrowser = null;
    target.rlURL = null;
    target.llBitmap = null;
  }
}
