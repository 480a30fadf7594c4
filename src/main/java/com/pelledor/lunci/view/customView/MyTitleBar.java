/*
 * Builds a custom title bar from the title_bar layout: a toolbar with a navigation icon, a title
 * text, two right-side image buttons, a hidden connection status line, and a translation area with
 * original text, an icon, translation text and a switch. Its look comes from the MyTitleBar XML
 * attributes, which are read once in the constructor. After that, callers attach click listeners
 * through the setters and change text, icons or visibility directly through the getters, which
 * hand out the child views themselves.
 */
package com.pelledor.lunci.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.lunci.R;

public class MyTitleBar extends FrameLayout {

    private Toolbar mToolbar;
    private TextView mTitle;
    private ImageView mButtonRight;
    private ImageView mActiveRight;
    private TextView mConnectionStatus;
    private LinearLayout mTranslate;
    private TextView mOriginalText;
    private ImageView mTranslateIcon;
    private TextView mTranslationText;
    private ImageView mTranslateSwitch;

    /**
     * No constructor takes only a Context; each path passes attrs on to obtainStyledAttributes.
     */
    public MyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        mTitle = (TextView) findViewById(R.id.title_text);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mButtonRight = (ImageView) findViewById(R.id.menu_button);
        mActiveRight = (ImageView) findViewById(R.id.active_button);
        mConnectionStatus = (TextView) findViewById(R.id.connection_status);
        // The connection status line starts hidden and can be shown again through the view
        // returned by getmConnectionStatus.
        mConnectionStatus.setVisibility(GONE);
        mTranslate = (LinearLayout) findViewById(R.id.translate);
        mOriginalText = (TextView) findViewById(R.id.original_text);
        mTranslateIcon = (ImageView) findViewById(R.id.translate_icon);
        mTranslationText = (TextView) findViewById(R.id.translation_text);
        mTranslateSwitch = (ImageView) findViewById(R.id.sw_translate);
        TypedArray _typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MyTitleBar);
        mTitle.setText(_typedArray.getString(R.styleable.MyTitleBar_bar_title));
        // Without bar_nav_icon, the navigation icon falls back to action_bar_arrow_back; the two
        // right buttons fall back to resource id 0.
        mToolbar.setNavigationIcon(_typedArray.getResourceId(R.styleable.MyTitleBar_bar_nav_icon,
                R.drawable.action_bar_arrow_back));
        mButtonRight.setImageResource(_typedArray.getResourceId(R.styleable.MyTitleBar_bar_right_button, 0));
        mActiveRight.setImageResource(_typedArray.getResourceId(R.styleable.MyTitleBar_bar_active_button, 0));
        // The TypedArray is recycled only after every attribute is read, since values cannot be
        // read from it afterwards.
        _typedArray.recycle();
        mToolbar.setTitle("");//隐藏toolbar的标题，使用自己的title样式
    }

    public void setOnNavIconClickListener(OnClickListener onNavIconClickListener) {
        mToolbar.setNavigationOnClickListener(onNavIconClickListener);
    }

    public void setOnRightButtonClickListener(OnClickListener onRightButtonClickListener) {
        mButtonRight.setOnClickListener(onRightButtonClickListener);
    }

    public void setOnActiveButtonClickListener(OnClickListener onActiveButtonClickListener) {
        mActiveRight.setOnClickListener(onActiveButtonClickListener);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public ImageView getRightButton() {
        return mButtonRight;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setTitle(String titleText) {
        mTitle.setText(titleText);
    }

    public TextView getmOriginalText() {
        return mOriginalText;
    }

    public ImageView getmTranslateIcon() {
        return mTranslateIcon;
    }

    public TextView getmTranslationText() {
        return mTranslationText;
    }

    /**
     * The listener goes on the whole translation container, so a tap anywhere in its original
     * text, icon or translation text area reaches it unless a child handles the click itself.
     */
    public void setTranslateOnClickListener(OnClickListener onClickListener){
        mTranslate.setOnClickListener(onClickListener);
    }

    public LinearLayout getmTranslate() {
        return mTranslate;
    }

    public TextView getmConnectionStatus() {
        return mConnectionStatus;
    }

    public ImageView getTranslateSwtich() {
        return mTranslateSwitch;
    }
}
