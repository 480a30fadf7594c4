/*
 * Shows contact candidates as rows inside one message bubble, and each row is a call or SMS
 * shortcut. bindMsg rebuilds the LinearLayout on every bind. createItemView inflates one row and
 * picks its icon and click action from the candidate's type and content. The three listener
 * helpers pass the user's choice to BotAI.Actions. A null or empty candidate list still gives one
 * row, built from an empty JSONObject.
 */
package com.pelledor.lunci.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.botbackend.BotAI;
import com.pelledor.lunci.model.Candiate;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.util.StrUtil;

import java.util.List;

import org.json.JSONObject;

public class CandiateMsgViewHolder extends MsgViewHolder {

    private LinearLayout vList;
    private TextView name;
    private TextView phone;

    public CandiateMsgViewHolder(View itemView) {
        super(itemView);
        vList = itemView.findViewById(R.id.list_candiate);
        name = itemView.findViewById(R.id.tv_name);
        phone = itemView.findViewById(R.id.tv_phone);
    }


    @Override
    public void bindMsg(Msg msg) {
        List<Candiate> _candiateList = msg.getCandiateList();
        // Clearing first keeps rows from an earlier bind out of this holder.
        vList.removeAllViews();
        LayoutInflater _inflater = LayoutInflater.from(itemView.getContext());
        if (_candiateList == null || _candiateList.isEmpty()) {
            // A placeholder candidate with no fields, so the bubble always has at least one row.
            vList.addView(createItemView(new Candiate(new JSONObject()), _inflater));
        }
        else {
            for (int _i = 0; _i < _candiateList.size(); _i++) {
                vList.addView(createItemView(_candiateList.get(_i), _inflater));
            }
        }
        // The last child always exists because at least one row was added above. Hiding its
        // divider leaves separators only between rows: three rows show two dividers.
        vList.getChildAt(vList.getChildCount() - 1).findViewById(R.id.divider).setVisibility(View.GONE);

    }


    private View createItemView(final Candiate candiate, LayoutInflater inflater) {
        String content = candiate.getContent();
        View _view = inflater.inflate(R.layout.item_candidates, vList, false);
        ((TextView) _view.findViewById(R.id.tv_name)).setText(candiate.getName());
        ((TextView) _view.findViewById(R.id.tv_phone)).setText(candiate.getPhone());

        // Three cases. Type "sms" with non-empty content sends that text. Type "sms" with empty
        // content sends with no text. Anything else, including "sms" with null content, gets the
        // phone icon and a call action.
        if (content!= null&&!content.equals("") && candiate.getType().equals("sms")) {
            ((ImageView) _view.findViewById(R.id.iv_icon)).setImageResource(R.drawable.candidate_sms);
            sendSms(_view, candiate.getPhone(), candiate.getName(), candiate.getContent());
        } else if((content!= null&&content.equals("") && candiate.getType().equals("sms"))){
            ((ImageView) _view.findViewById(R.id.iv_icon)).setImageResource(R.drawable.candidate_sms);
            selectPerson(_view,candiate);
        }
        else {
            ((ImageView) _view.findViewById(R.id.iv_icon)).setImageResource(R.drawable.candidate_phone);
            setOnClickListener(_view, candiate.getPhone(), candiate.getName());

        }
        return _view;
    }

    /**
     * Inflates the cancel-call row with vList as the layout parent and returns it without
     * attaching it.
     */
    public View createCancelCallView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_cancel_call, vList, false);
    }

    private void selectPerson(View view, final Candiate candiate) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends with an empty body, because this listener is only set when the candidate's
                // content is empty.
                BotAI.Actions.sendMessage(candiate.getName(),candiate.getPhone(),"");
            }
        });

    }

    private void sendSms(View view, final String phone, final String name,final String content) {
        // Both phone and content must be non-empty; otherwise a click only shows a toast saying
        // the SMS cannot be sent.
        if (!StrUtil.isEmptyString(phone) && !StrUtil.isEmptyString(content)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotAI.Actions.sendMessage(name,phone,content);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "很抱歉，无法发送短信", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setOnClickListener(View view, final String phone, final String name) {
        if (!StrUtil.isEmptyString(phone)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the call as awaiting confirmation before starting it.
                    // CallCancelViewHolder clears this flag again.
                    Configs.IS_CONFIRM = true;
                    BotAI.Actions.call(phone, name);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "很抱歉，无法拨打该号码", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
