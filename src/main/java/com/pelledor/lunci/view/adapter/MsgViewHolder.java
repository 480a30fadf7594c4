/*
 * Base holder for message rows; each subclass draws one message, and border rows receive null.
 */
package com.pelledor.lunci.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelledor.lunci.model.Msg;

abstract class MsgViewHolder extends RecyclerView.ViewHolder {
    public MsgViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindMsg(Msg msg);
}
