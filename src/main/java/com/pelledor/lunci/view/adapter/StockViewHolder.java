/*
 * Shows a stock quote message as a set of text fields and opens the quote's URL in WebActivity
 * when the whole card is tapped.
 */
package com.pelledor.lunci.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.WebActivity;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.Stock;
import com.pelledor.lunci.util.StrUtil;

public class StockViewHolder extends MsgViewHolder {
    private TextView mName;
    private TextView mCode;
    private TextView mCurrentPrice;
    private TextView mChangeAmount;
    private TextView mChangeRate;
    private TextView mTime;

    public StockViewHolder(View itemView) {
        super(itemView);
        mName = (TextView) itemView.findViewById(R.id.name);
        mCode = (TextView) itemView.findViewById(R.id.code);
        mCurrentPrice = (TextView) itemView.findViewById(R.id.current_price);
        mChangeAmount = (TextView) itemView.findViewById(R.id.change_amount);
        mChangeRate = (TextView) itemView.findViewById(R.id.change_rate);
        mTime = (TextView) itemView.findViewById(R.id.time);
    }

    @Override
    public void bindMsg(Msg msg) {
        final Stock _stock = msg.getStock();
        mName.setText(_stock.getName());
        // An empty code shows nothing rather than empty parentheses; a code such as ABC shows as
        // (ABC).
        if (StrUtil.isEmptyString(_stock.getCode())) {
            mCode.setText("");
        } else {
            mCode.setText("(" + _stock.getCode() + ")");
        }
        // Price, change amount and change rate each go through StrUtil.formatFloat with 2, and the
        // rate then gets a percent sign appended.
        mCurrentPrice.setText(StrUtil.formatFloat(_stock.getCurrentPrice(), 2));
        mChangeAmount.setText(StrUtil.formatFloat(_stock.getChangeAmount(), 2));
        mChangeRate.setText(StrUtil.formatFloat(_stock.getChangeRate(), 2) + "%");
        mTime.setText(_stock.getTime());
        // The listener is replaced on every bind and captures this bind's stock, so a recycled
        // holder opens the URL of the message it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(itemView.getContext(), _stock.getUrl(), true);
            }
        });
    }

}
