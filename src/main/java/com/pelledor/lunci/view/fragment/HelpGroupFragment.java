/*
 * Lists the help groups from Configs.HELP_GROUPS in a vertical RecyclerView with divider lines.
 * The adapter is built in the constructor, so setOnItemClickListener can be called before or after
 * the view exists and forwards straight to it.
 */
package com.pelledor.lunci.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.view.adapter.HelpGroupsAdapter;

public class HelpGroupFragment extends BaseFragment {

    /**
     * Created once per fragment instance and reused by every onCreateView, so a listener set
     * earlier is still attached after the view is rebuilt.
     */
    private HelpGroupsAdapter mAdapter;

    public HelpGroupFragment() {
        mAdapter = new HelpGroupsAdapter(Configs.HELP_GROUPS);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _root = inflater.inflate(R.layout.fragment_help_group, container, false);
        RecyclerView _helpGroups = (RecyclerView) _root.findViewById(R.id.services);
        _helpGroups.setLayoutManager(new LinearLayoutManager(getContext()));
        _helpGroups.setAdapter(mAdapter);
        _helpGroups.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return _root;
    }

    /**
     * Only forwards to HelpGroupsAdapter; that adapter decides when the listener is called.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }
}
