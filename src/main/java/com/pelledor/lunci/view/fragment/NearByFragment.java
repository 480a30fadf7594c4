/*
 * Shows the details of one nearby place (name, photo, distance and direction, address, phone) and
 * wires three actions: show it on a map, navigate to it, and call it. The place is element
 * mPosition of a list that is either passed to the constructor or, after the system recreates the
 * fragment, read from the stored message with id mMsgId. Any exception while binding is caught and
 * printed, leaving the layout with whatever was set before it.
 */
package com.pelledor.lunci.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.MapLocationActivity;
import com.pelledor.lunci.activity.MapNavigationActivity;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.event.ShowToastEvent;
import com.pelledor.lunci.model.NearBy;
import com.pelledor.lunci.util.ApplicationUtil;
import com.pelledor.lunci.util.PermissionUtil;
import com.pelledor.lunci.util.StrUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The lint check is suppressed for the constructor that takes arguments. It also puts the message
 * id and position in the arguments, from which a fragment the system recreates takes them again,
 * with the list from the stored message.
 */
@SuppressLint("ValidFragment")
public class NearByFragment extends BaseFragment {

    private long mMsgId;
    private int mPosition;
    /**
     * Null after recreation by the system, which is how onCreateView knows to reload the list from
     * MsgData.
     */
    private List<NearBy> mNearBys;

    public NearByFragment() {
    }

    public NearByFragment(long msgId, List<NearBy> nearBys, int position) {
        mMsgId = msgId;
        mNearBys = nearBys;
        mPosition = position;
        Bundle args = new Bundle();
        args.putLong("msg_id", msgId);
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurant, container, false);

        ImageView header_image = (ImageView) view.findViewById(R.id.header_image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        TextView address = (TextView) view.findViewById(R.id.address);
        TextView tel_text = (TextView) view.findViewById(R.id.tel_text);
        TextView locate = (TextView) view.findViewById(R.id.locate);
        TextView navigate = (TextView) view.findViewById(R.id.navigate);
        TextView tel = (TextView) view.findViewById(R.id.tel);

        try {
            // Example: after a rotation the no-argument constructor runs, so the list is null and
            // is rebuilt from the message id and position in the arguments.
            if (mNearBys == null) {
                mMsgId = getArguments().getLong("msg_id");
                mPosition = getArguments().getInt("position");
                mNearBys = MsgData.getMsg(mMsgId).getNearByList();
            }
            // An index outside the list throws here and is caught below, leaving every field
            // unset.
            final NearBy _nearBy = mNearBys.get(mPosition);
            title.setText(_nearBy.getName());
            // Picasso loads only when a photo URL is present, showing ic_default_large while
            // loading or on error.
            if (!StrUtil.isEmptyString(_nearBy.getPhoto())) {
                Picasso.with(view.getContext())
                        .load(_nearBy.getPhoto())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_large)
                        .error(R.drawable.ic_default_large)
                        .into(header_image);
            }
            // Shows the distance, a fixed unit text, a space and the direction, in that order.
            distance.setText(_nearBy.getDistance() + "米 " + _nearBy.getDirection());
            address.setText(_nearBy.getAddress());
            // An empty phone shows a fixed placeholder text instead.
            tel_text.setText(_nearBy.getTel().equals("") ? "暂无" : _nearBy.getTel());
            locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trailing 2 is passed on to MapLocationActivity; RestaurantFragment
                    // passes 1 in the same call.
                    MapLocationActivity.launch(getActivity(), mMsgId, mPosition, 2);
                }
            });
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MapNavigationActivity.launch(getActivity(), _nearBy.getName(), _nearBy.getLatitude(), _nearBy.getLongitude());
                }
            });
            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The call intent is built only after PermissionUtil reports CALL_PHONE
                    // granted; a refusal shows a short toast.
                    PermissionUtil.requestPermission(Manifest.permission.CALL_PHONE, new PermissionUtil.OnResult() {
                        @Override
                        public void onSuccess() {
                            Intent _intent = new Intent(Intent.ACTION_CALL);
                            // Semicolon-separated numbers are split and only the first is dialled,
                            // so "123;456" calls 123.
                            String[] sourceStrArray = _nearBy.getTel().split(";");
                            _intent.setData(Uri.parse("tel:" + sourceStrArray[0]));
                            // A false result is reported by posting a ShowToastEvent on the
                            // default EventBus.
                            if (!ApplicationUtil.startActivity(_intent)) {
                                EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装打电话的应用"));
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            Toast.makeText(getContext(), "缺少拨打电话的权限，请允许权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
