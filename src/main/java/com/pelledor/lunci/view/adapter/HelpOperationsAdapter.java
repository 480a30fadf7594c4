/*
 * Backs an ExpandableListView of help topics, where each group title from the ordered list is also
 * the key into the map that holds that group's child titles. Group rows show the title, an expand
 * or collapse arrow and an icon loaded with Picasso from a local file named after the title. Child
 * rows show one child title with extra padding at the group's edges, and their taps go to a single
 * optional child-click listener. Rows are reused through view holders stored as view tags.
 */
package com.pelledor.lunci.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.util.ImageUtil;

import java.util.ArrayList;
import java.util.Map;

public class HelpOperationsAdapter extends BaseExpandableListAdapter {
    private ArrayList<String> mGroups;
    /**
     * Every title in mGroups needs an entry here; a missing key makes the count and lookup methods
     * fail on a null list.
     */
    private Map<String, ArrayList<String>> mDataMap;
    /**
     * Always holds exactly one slot, created as null, so get(0) and set(0) are the only accesses.
     */
    private ArrayList<ExpandableListView.OnChildClickListener> mOnChildClickListeners;
    private int mPadding;

    public HelpOperationsAdapter(ArrayList<String> groups, Map<String, ArrayList<String>> dataMap) {
        mGroups = groups;
        mDataMap = dataMap;
        // Used as the top padding of a group's first child and the bottom padding of its last
        // child.
        mPadding = ImageUtil.Dp2Px(6.0f);
        mOnChildClickListeners = new ArrayList<>(1);
        mOnChildClickListeners.add(null);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDataMap.get(mGroups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the child list mapped to the title, not the title itself.
        return mDataMap.get(mGroups.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mDataMap.get(mGroups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, which hasStableIds declares stable.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // A new row is inflated only when none is offered for reuse; otherwise its holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_operation, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.mGroupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
            groupViewHolder.mStatusIndicator = (ImageView) convertView.findViewById(R.id.status_indicator);
            groupViewHolder.mGroupTitle = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // A reused row may have shown another state, so the arrow image is set on every call.
        if (isExpanded) {
            groupViewHolder.mStatusIndicator.setImageResource(R.drawable.help_collapse);
        } else {
            groupViewHolder.mStatusIndicator.setImageResource(R.drawable.help_expand);
        }
        String groupTitle = mGroups.get(groupPosition);
        groupViewHolder.mGroupTitle.setText(groupTitle);
        // The icon path is the help directory, then "help_icons/", then the title with any of / \
        // " : | * ? < > removed, then ".png"; for example the title "A/B" loads
        // "help_icons/AB.png".
        Picasso.with(parent.getContext()).load("file:///" + Configs.DIR_HELP + "help_icons/" + groupTitle.replaceAll("[/\\\\\":|*?<>]", "") + ".png").fit().centerInside().into(groupViewHolder.mGroupIcon);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.mChildTitle = (TextView) convertView.findViewById(R.id.child_title);
            // The inflated root itself is the container, so the child layout's root must be a
            // LinearLayout.
            childViewHolder.mContainer = (LinearLayout) convertView;
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Padding is reset on every bind because rows are reused. A group with one child takes
        // this first branch, so it gets only top padding.
        if (childPosition == 0) {
            childViewHolder.mContainer.setPadding(0, mPadding, 0, 0);
        } else if (isLastChild) {
            childViewHolder.mContainer.setPadding(0, 0, 0, mPadding);
        } else {
            childViewHolder.mContainer.setPadding(0, 0, 0, 0);
        }
        childViewHolder.mChildTitle.setText(mDataMap.get(mGroups.get(groupPosition)).get(childPosition));
        childViewHolder.mChildTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildClickListeners.get(0) != null) {
                    // Reports the tapped TextView with a null parent and id 0 instead of the
                    // stable child id.
                    mOnChildClickListeners.get(0).onChildClick(null, v, groupPosition, childPosition, 0);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
        mOnChildClickListeners.set(0, onChildClickListener);
    }

    private static class GroupViewHolder {
        ImageView mGroupIcon;
        ImageView mStatusIndicator;
        TextView mGroupTitle;
    }

    private static class ChildViewHolder {
        TextView mChildTitle;
        LinearLayout mContainer;
    }
}
