/*
 * Shows the operations of one help group as an expandable list, with groups from
 * Configs.SERVICE_MAP and children from Configs.HINT_MAP. The group name travels in the arguments
 * under "group_name"; onCreate reads it and sets it as the HelpActivity title. Tapping a child
 * pauses any media playback, sends that hint to BotAI as a message and closes the activity.
 */
package com.pelledor.lunci.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.HelpActivity;
import com.pelledor.lunci.botbackend.BotAI;
import com.pelledor.lunci.util.MediaUtil;
import com.pelledor.lunci.view.adapter.HelpOperationsAdapter;

public class HelpOperationFragment extends BaseFragment {

    private String mGroupName;

    /**
     * Overload taking a name instead of a Bundle; call it before the fragment is added, since
     * onCreate reads the arguments.
     */
    public void setArguments(String groupName) {
        Bundle _bundle = new Bundle(1);
        _bundle.putString("group_name", groupName);
        setArguments(_bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be given arguments before
        // onCreate runs.
        mGroupName = getArguments().getString("group_name");
        // A missing name falls back to the first help group, or to an empty string when there are
        // none.
        if (mGroupName == null) {
            if (Configs.HELP_GROUPS.isEmpty()) {
                mGroupName = "";
            } else {
                mGroupName = Configs.HELP_GROUPS.get(0);
            }
        }
        ((HelpActivity) getActivity()).setTitle(mGroupName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _root = inflater.inflate(R.layout.fragment_help_operation, container, false);
        ExpandableListView _operations = (ExpandableListView) _root.findViewById(R.id.operations);
        HelpOperationsAdapter _adapter = new HelpOperationsAdapter(Configs.SERVICE_MAP.get(mGroupName), Configs.HINT_MAP);
        _operations.setAdapter(_adapter);
        _adapter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Uses the same two maps the adapter was built from: the group position picks the
                // service, then the child position picks its hint.
                String _hint = Configs.HINT_MAP.get(Configs.SERVICE_MAP.get(mGroupName).get(groupPosition)).get(childPosition);
                if (MediaUtil.isPlaying()) {
                    MediaUtil.pause();
                }
                BotAI.sendMsg(_hint);
                getActivity().finish();
                return true;
            }
        });
        return _root;
    }
}
