/*
 * Shows a time separator row whose text is the message creation time formatted by
 * TimeUtil.formatDate.
 */
package com.pelledor.lunci.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.lunci.R;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.util.TimeUtil;

public class TimeTagViewHolder extends MsgViewHolder {
    private TextView mTextView;

    public TimeTagViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.time_tag);
    }

    @Override
    public void bindMsg(Msg msg) {
        mTextView.setText(TimeUtil.formatDate(msg.getCreateTime()));
    }
}
