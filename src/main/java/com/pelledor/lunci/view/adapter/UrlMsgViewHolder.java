/*
 * Shows a link message's text and hint, and opens its URL in WebActivity when the message area is
 * tapped.
 */
package com.pelledor.lunci.view.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.WebActivity;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.Url;

public class UrlMsgViewHolder extends MsgViewHolder {
    private LinearLayout mMessage;
    private TextView mText;
    private TextView mHint;

    public UrlMsgViewHolder(View itemView) {
        super(itemView);
        mMessage = (LinearLayout) itemView.findViewById(R.id.message);
        mText = (TextView) itemView.findViewById(R.id.message_text);
        mHint = (TextView) itemView.findViewById(R.id.hint);
    }

    @Override
    public void bindMsg(Msg msg) {
        final Url _url = msg.getUrl();
        mText.setText(_url.getText());
        mHint.setText(_url.getHint());

        // The listener captures this bind's Url object and is replaced on every bind of the
        // recycled holder.
        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL makes the tap do nothing.
                if (_url.getUrl() != null && !_url.getUrl().equals("")) {
                    WebActivity.launch(itemView.getContext(), _url.getUrl(), true);
                }
            }
        });
    }
}
