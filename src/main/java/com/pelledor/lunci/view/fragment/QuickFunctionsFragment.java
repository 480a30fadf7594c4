/*
 * Shows one page of quick-function shortcuts as a grid, each cell a label with its drawable above
 * it. newInstance cuts a page of rows × columns entries from the full label-to-drawable map and
 * stores that slice and the column count in the arguments; onCreate reads them back after
 * recreation, and onCreateView builds a GridView over the slice. Item clicks reach the host
 * activity when it implements OnQuickFunctionItemClickListener, which onAttach picks up and
 * onDetach drops.
 */
package com.pelledor.lunci.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.util.ImageUtil;
import com.pelledor.lunci.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class QuickFunctionsFragment extends BaseFragment {

    /**
     * Holds only this page's entries, in the full map's order; keys are the shown labels and
     * values are drawable resource ids.
     */
    private LinkedHashMap<String, Integer> mQuickFunctions;

    private OnQuickFunctionItemClickListener mListener;

    /**
     * The defaults give 8 cells per page; the four-argument newInstance overrides both before
     * slicing.
     */
    private int mRows = 2;
    private int mColumns = 4;

    public static QuickFunctionsFragment newInstance(LinkedHashMap<String, Integer> quickFunctions, int pageNumber) {
        QuickFunctionsFragment fragment = new QuickFunctionsFragment();
        fragment._setArguments(quickFunctions, pageNumber);
        return fragment;
    }

    public static QuickFunctionsFragment newInstance(LinkedHashMap<String, Integer> quickFunctions, int pageNumber, int rows, int columns) {
        QuickFunctionsFragment fragment = new QuickFunctionsFragment();
        fragment._setArguments(quickFunctions, pageNumber, rows, columns);
        return fragment;
    }

    /**
     * Copies page pageNumber of the map in insertion order. For example, with 2 rows × 4 columns,
     * page 1 skips the first 8 keys and takes up to the next 8. A null map, a negative page, or a
     * page past the end gives an empty page. The page and the column count also go into the
     * arguments, which a fragment the system recreates takes them from.
     */
    private void _setArguments(LinkedHashMap<String, Integer> quickFunctions, int pageNumber) {
        int _prefix = mRows * pageNumber * mColumns;
        if (quickFunctions == null || pageNumber < 0 || quickFunctions.size() <= _prefix) {
            mQuickFunctions = new LinkedHashMap<>();
        } else {
            mQuickFunctions = new LinkedHashMap<>(mRows * mColumns);
            Iterator<String> _keys = quickFunctions.keySet().iterator();
            // The size check above guarantees more than _prefix keys, so these next() calls never
            // run past the end.
            for (int _i = 0; _i < _prefix; ++_i) {
                _keys.next();
            }
            for (int _i = 0; _keys.hasNext() && _i < mRows * mColumns; ++_i) {
                String _tempKey = _keys.next();
                mQuickFunctions.put(_tempKey, quickFunctions.get(_tempKey));
            }
        }
        Bundle _arguments = new Bundle();
        _arguments.putSerializable("quick_functions", mQuickFunctions);
        // Rows are not stored, since after slicing only the column count is used, by
        // setNumColumns.
        _arguments.putInt("columns", mColumns);
        setArguments(_arguments);
    }

    private void _setArguments(LinkedHashMap<String, Integer> quickFunctions, int pageNumber, int rows, int columns) {
        // Assigned before the two-argument overload runs, because the page size and offset come
        // from these fields; for example 3 rows × 3 columns makes page 2 start after 18 keys.
        mRows = rows;
        mColumns = columns;
        _setArguments(quickFunctions, pageNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes. After the process has been killed, the sliced
        // map and grid size come back from the arguments.
        setRetainInstance(true);
        // mRows keeps its default of 2 here, because only the columns were saved.
        if (mQuickFunctions == null && getArguments() != null) {
            mQuickFunctions = (LinkedHashMap<String, Integer>) getArguments().getSerializable("quick_functions");
            mColumns = getArguments().getInt("columns");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView _view = (GridView) inflater.inflate(R.layout.fragment_quick_functions, container, false);
        _view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        _view.setNumColumns(mColumns);
        // The adapter reads the map's size in its constructor; maps set by newInstance are never
        // null, at worst empty.
        _view.setAdapter(new _PanelGridViewAdapter(mQuickFunctions, getActivity()));
        // The click handler keeps its own copy of the listener as it is now, after onAttach has
        // set it.
        _view.setOnItemClickListener(new OnGridItemClickListener(mListener));
        return _view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without the interface an error is logged and taps do nothing, because the click handler
        // checks for null.
        if (context instanceof OnQuickFunctionItemClickListener) {
            mListener = (OnQuickFunctionItemClickListener) context;
        } else {
            LogUtil.e("%s didn't implement OnQuickFunctionItemClickListener, no listener attached to QuickFunctionsPanel", context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Static, so it holds a reference only to the listener and not to the fragment.
     */
    private static class OnGridItemClickListener implements AdapterView.OnItemClickListener {

        private OnQuickFunctionItemClickListener mListener;

        public OnGridItemClickListener(OnQuickFunctionItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener != null) {
                // The cell is always a TextView, because getView below returns nothing else.
                mListener.onQuickFunctionItemClicked((TextView) view);
            }
        }
    }

    private static class _PanelGridViewAdapter extends BaseAdapter {

        /**
         * Weak, so the adapter does not keep the activity alive; the activity is used only to
         * build new cells.
         */
        private WeakReference<Activity> mActivityWeakReference;

        private LinkedHashMap<String, Integer> mQuickFunctions;

        /**
         * Keys copied to a list so a grid position maps to a label in insertion order; position 0
         * is the page's first label.
         */
        private ArrayList<String> mFunctionKeys;

        public _PanelGridViewAdapter(LinkedHashMap<String, Integer> quickFunctions, Activity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
            mQuickFunctions = quickFunctions;
            mFunctionKeys = new ArrayList<>(mQuickFunctions.size());
            for (String _key : mQuickFunctions.keySet()) {
                mFunctionKeys.add(_key);
            }
        }

        @Override
        public int getCount() {
            return mQuickFunctions.size();
        }

        @Override
        public Object getItem(int position) {
            return mFunctionKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView _textView;
            // Recycled cells already have their layout, gravity and 13sp text size, so only the
            // text and icon are reset below.
            if (convertView == null) {
                _textView = new TextView(mActivityWeakReference.get());
                _textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                _textView.setGravity(Gravity.CENTER);
                _textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                _textView = (TextView) convertView;
            }
            Drawable _drawable = Configs.APP_CONTEXT.getResources().getDrawable(mQuickFunctions.get(mFunctionKeys.get(position)));
            // setCompoundDrawables draws with the bounds as given, so the icon is fixed at 64dp
            // square and placed above the label.
            _drawable.setBounds(0, 0, ImageUtil.Dp2Px(64), ImageUtil.Dp2Px(64));
            _textView.setText(mFunctionKeys.get(position));
            _textView.setCompoundDrawables(null, _drawable, null, null);
            _textView.setTextColor(ContextCompat.getColor(Configs.APP_CONTEXT, R.color.colorWhite));
            return _textView;

        }
    }

    /**
     * Implemented by the host activity; receives the tapped cell, whose text is the function's
     * label.
     */
    public interface OnQuickFunctionItemClickListener {
        void onQuickFunctionItemClicked(TextView view);
    }
}
