/*
 * A base holder that attaches itself to its row view's tag when built, which is how
 * BaseChooseAdapter.getView finds it again on a recycled row.
 */
package com.pelbelor.fep.aphone.adapter;

import android.view.View;

/**
 * Holds the views of one row of a BaseChooseAdapter. It rides on its row view's tag, so a
 * recycled row gives back its holder.
 */
public class BaseHolder {
    protected final View itemView;

    public BaseHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }
}
