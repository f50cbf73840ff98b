/*
 * Binds the required view with id rv_data_list from the source, cast, into the target fragment's
 * rvDataList field, and unbind sets that field back to null so the fragment keeps no view after
 * teardown.
 */
package com.peldaro.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.peldaro.rxdrone.R;

public class LocationPhotoFragment$$ViewBinder<T extends LocationPhotoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_data_list, "field 'rvDataList'");
    target.rvDataList = finder.castView(view, R.id.rv_data_list, "field 'rvDataList'");
  }

  @Override
  public void unbind(T target) {
    target.rvDataList = null;
  }
}
