/*
 * A message row with one cancel-calling button. A click stops the speech synthesizer chosen by
 * Configs.XF_NO_ENOUGH_LICENSE (MySpeechSynthesizer or XFSynthesizer), but only while
 * Configs.CALLING is set and that synthesizer is still speaking. In that case it also posts a
 * cancel message to MsgData and clears CALLING.
 */
package com.pelledor.lunci.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.speech.MySpeechSynthesizer;
import com.pelledor.lunci.speech.XFSynthesizer;

public class CallCancelViewHolder extends MsgViewHolder {

    private TextView mCallCancel;

    public CallCancelViewHolder(View itemView) {
        super(itemView);
        mCallCancel = itemView.findViewById(R.id.call_cancel_button);
        mCallCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Configs.CALLING) {
                    if (Configs.XF_NO_ENOUGH_LICENSE) {
                        if (MySpeechSynthesizer.getInstance().isSpeeching()) {
                            MySpeechSynthesizer.getInstance().stop();
                            MsgData.addMsg(new Msg(1, "取消拨打"));
                            Configs.CALLING = false;
                        }
                    } else {
                        if (XFSynthesizer.getInstance().isSpeeching()) {
                            XFSynthesizer.getInstance().stop();
                            MsgData.addMsg(new Msg(1, "取消拨打"));
                            Configs.CALLING = false;
                        }
                    }
                }
                // These two flags are set whether or not a call was pending, so every click on
                // this button ends the dialog.
                Configs.IS_CONFIRM = false;
                Configs.DIALOG_END = true;
            }
        });
    }

    @Override
    public void bindMsg(Msg msg) {
        mCallCancel.setText("取消拨打");
    }
}
