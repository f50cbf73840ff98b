/*
 * Binds the views of one album list row to the matching ViewHolder fields, and clears those fields
 * again. bind looks up nine views by id in the source through the Finder, where findRequiredView
 * fails when an id is missing. It casts each view to its field's type, except vShadown, which
 * keeps the plain View. unbind sets the same nine fields to null, so the holder's views are
 * unusable afterwards until bind runs again.
 */
package com.peldaro.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peldaro.rxdrone.R;

public class AlbumListAdapter$ViewHolder$$ViewBinder<T extends AlbumListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The quoted string names the field in the error raised when this id is not found in the
        // row layout.
        view = finder.findRequiredView(source, R.id.ivImage, "field 'ivImage'");
        target.ivImage = finder.castView(view, R.id.ivImage, "field 'ivImage'");
        // No cast is made here, because the target field is declared as a plain View.
        view = finder.findRequiredView(source, R.id.v_shadown, "field 'vShadown'");
        target.vShadown = view;
        view = finder.findRequiredView(source, R.id.ivPhotoCheaked, "field 'ivPhotoCheaked'");
        target.ivPhotoCheaked = finder.castView(view, R.id.ivPhotoCheaked, "field 'ivPhotoCheaked'");
        view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
        target.ivPlay = finder.castView(view, R.id.iv_play, "field 'ivPlay'");
        view = finder.findRequiredView(source, R.id.rl_root, "field 'rlRoot'");
        target.rlRoot = finder.castView(view, R.id.rl_root, "field 'rlRoot'");
        view = finder.findRequiredView(source, R.id.ll_buttom, "field 'll_buttom'");
        target.ll_buttom = finder.castView(view, R.id.ll_buttom, "field 'll_buttom'");
        view = finder.findRequiredView(source, R.id.iv_add_music, "field 'iv_add_music'");
        target.iv_add_music = finder.castView(view, R.id.iv_add_music, "field 'iv_add_music'");
        view = finder.findRequiredView(source, R.id.tv_date, "field 'tv_date'");
        target.tv_date = finder.castView(view, R.id.tv_date, "field 'tv_date'");
        view = finder.findRequiredView(source, R.id.tv_length, "field 'tv_length'");
        target.tv_length = finder.castView(view, R.id.tv_length, "field 'tv_length'");
    }

    @Override
    public void unbind(T target) {
        // Clears the references in the same order and set as bind fills them, so any field added
        // to bind also needs a line here.
        target.ivImage = null;
        target.vShadown = null;
        target.ivPhotoCheaked = null;
        target.ivPlay = null;
        target.rlRoot = null;
        target.ll_buttom = null;
        target.iv_add_music = null;
        target.tv_date = null;
        target.tv_length = null;
    }
}
