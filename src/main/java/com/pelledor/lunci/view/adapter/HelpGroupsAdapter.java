/*
 * Shows a list of help group titles in a RecyclerView, one inflated row per title, and reports a
 * tapped row's position to one optional AdapterView.OnItemClickListener. The holder reads titles
 * from the adapter's shared list, and the listener is dropped when the adapter leaves its
 * RecyclerView.
 */
package com.pelledor.lunci.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelledor.lunci.R;

import java.util.ArrayList;

public class HelpGroupsAdapter extends RecyclerView.Adapter<HelpGroupsAdapter.HelpGroupHolder> {
    /**
     * Held by reference, so callers that change it must notify the adapter; a null list shows no
     * rows.
     */
    private ArrayList<String> mGroups;
    private AdapterView.OnItemClickListener mListener;

    public HelpGroupsAdapter(ArrayList<String> groups) {
        mGroups = groups;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the listener here means rows tapped after detaching report nothing.
        mListener = null;
    }

    @Override
    public HelpGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_group, parent, false));
    }

    @Override
    public void onBindViewHolder(HelpGroupHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    class HelpGroupHolder extends RecyclerView.ViewHolder {
        private TextView vGroupTitle;

        HelpGroupHolder(View itemView) {
            super(itemView);
            vGroupTitle = (TextView) itemView.findViewById(R.id.group_title);
        }

        /**
         * The position is captured when the row is bound, so the click reports that value; the
         * parent argument is always null.
         */
        public void bindData(final int position) {
            vGroupTitle.setText(mGroups.get(position));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(null, itemView, position, getItemId());
                    }
                }
            });
        }
    }
}
