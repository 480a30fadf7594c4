package com.pelledor.lunci.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.lunci.R;
import com.pelledor.lunci.model.Msg;

/**
 * The bubble of what the user said or typed (item_text_send) and of a plain reply (item_text_reply).
 */
public class TextMsgViewHolder extends MsgViewHolder {
    private TextView mText;

    public TextMsgViewHolder(View itemView) {
        super(itemView);
        mText = (TextView) itemView.findViewById(R.id.message_text);
    }

    @Override
    public void bindMsg(Msg msg) {
        mText.setText(msg.getTextRead());
    }
}
