/*
 * Reports a newly chosen tab and a repeated tap on the current one separately.
 */
package com.peldaro.adapter;

/**
 * 某个tab被选中的回调
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
