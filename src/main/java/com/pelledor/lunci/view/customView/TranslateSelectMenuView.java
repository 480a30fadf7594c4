/*
 * Shows a dropdown popup that lists SelectMenu entries, each row with original text, an icon and a
 * translation. The constructor builds the popup and binds a ListView to MenuAdapter, which reads
 * itemList directly. setItemList swaps the list and refreshes the rows, and showMenu anchors the
 * popup below a layout. A tapped row reports its position to the optional listener and closes the
 * popup.
 */
package com.pelledor.lunci.view.customView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelledor.lunci.R;
import com.pelledor.lunci.model.SelectMenu;

import java.util.ArrayList;
import java.util.List;

public class TranslateSelectMenuView {

    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * Read on every adapter call; it starts empty, and getCount treats null as zero rows.
     */
    protected List<SelectMenu> itemList;
    private View contentView;
    private MenuAdapter menuAdapter;
    private OnItemSelectListener onItemSelectListener;
    private ListView mLvMenuList;

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public TranslateSelectMenuView(Context context) {
        this.mContext = context;
        itemList = new ArrayList<SelectMenu>();
        initPopWindow();
    }

    private void initPopWindow() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_menu, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a background drawable set, so taps outside the
        // list close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        mLvMenuList = (ListView) contentView.findViewById(R.id.lv_menu);
        menuAdapter = new MenuAdapter();
        mLvMenuList.setAdapter(menuAdapter);
        mLvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; the popup closes after every tap either way.
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect(position);
                }
                popupWindow.dismiss();
            }
        });
    }

    public void setItemList(List<SelectMenu> itemList) {
        // Stores the caller's list reference without copying it, so later changes to that list
        // show up at the next refresh.
        this.itemList = itemList;
        menuAdapter.notifyDataSetChanged();
    }

    public void showMenu(LinearLayout linearLayout) {
        // Offsets the popup 100 px left and 35 px down from the anchor's bottom-left corner.
        popupWindow.showAsDropDown(linearLayout,-100,35);
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList == null ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The ViewHolder is stored in the row's tag, so recycled rows skip findViewById and
            // only rebind text and icon.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popmenu, null);
                viewHolder.mTvOriginal = (TextView) convertView.findViewById(R.id.tv_original_text);
                viewHolder.mTvTranslateIcon = (ImageView) convertView.findViewById(R.id.tv_translate_icon);
                viewHolder.mTvTranslation = (TextView) convertView.findViewById(R.id.tv_translation_text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.mTvOriginal.setText(itemList.get(position).getOriginalText());
            viewHolder.mTvTranslateIcon.setImageDrawable(itemList.get(position).getTranslateIcon());
            viewHolder.mTvTranslation.setText(itemList.get(position).getTranslationText());

            return convertView;
        }

        class ViewHolder {
            TextView mTvOriginal;
            ImageView mTvTranslateIcon;
            TextView mTvTranslation;
        }
    }
}
