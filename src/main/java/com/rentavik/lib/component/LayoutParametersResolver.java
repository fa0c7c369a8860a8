package com.rentavik.lib.component;

import android.view.ViewGroup;

/**
 * Gives the size of the slot that an ad fills.
 */
public interface LayoutParametersResolver {
    /**
     * In RentavikView: the view's layout params, or its current width and height when it has none.
     */
    ViewGroup.LayoutParams resolveParameters();
}
