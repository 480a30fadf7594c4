/*
 * Holder for the blank border rows that FmListAdapter puts first and last; it looks up no views
 * and binds nothing.
 */
package com.pelledor.lunci.view.adapter;

import android.view.View;

import com.pelledor.lunci.model.Msg;

public class BorderViewHolder extends MsgViewHolder {

    public BorderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindMsg(Msg msg) {


    }

}
