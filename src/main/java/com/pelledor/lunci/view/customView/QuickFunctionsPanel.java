/*
 * Hosts a two-page quick-functions pager that takes the soft keyboard's place at the bottom of the
 * screen. A global layout listener compares the visible window frame with the root height to
 * detect the keyboard rising or collapsing. It records keyboard and navigation-bar heights into
 * Configs and SettingsData, sizes the panel to the keyboard, hides the panel when the keyboard
 * rises, and posts KeyboardEvents. show, hide and callOnSwitch swap between keyboard and panel,
 * freezing the height of the layout given to setLockLayout. That layout must be set, with
 * LinearLayout.LayoutParams, before any show or hide, since both use it.
 */
package com.pelledor.lunci.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.event.KeyboardEvent;
import com.pelledor.lunci.view.fragment.QuickFunctionsFragment;

import org.greenrobot.eventbus.EventBus;

public class QuickFunctionsPanel extends FrameLayout {

    /**
     * Static, so each newly built panel replaces the adapter shared by all instances.
     */
    private static _PanelViewPagerAdapter panelViewPagerAdapter;
    private LinearLayout vQuickFunctionPanel;
    private View vLockLayout;

    /**
     * Set by the layout listener; isKeyboardShowed can later clear it after re-measuring.
     */
    public boolean mSoftInputShowing;
    private InputMethodManager mInputMethodManager;

    public QuickFunctionsPanel(Context context) {
        this(context, null);
    }

    public QuickFunctionsPanel(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.quick_functions_panel, this, true);
        vQuickFunctionPanel = (LinearLayout) findViewById(R.id._quick_function_panel);
        final ViewPager _vPanelViewPager = (ViewPager) findViewById(R.id.panel_viewpager);
        final RoundedImageView _vPanelTab1 = (RoundedImageView) findViewById(R.id.panel_tab_1);
        final RoundedImageView _vPanelTab2 = (RoundedImageView) findViewById(R.id.panel_tab_2);

        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reads two theme attributes as drawables for the tab indicators; the TypedArray is
        // recycled once both are taken.
        TypedArray _typedArray = context.obtainStyledAttributes(new int[]{R.attr.colorAccent, R.attr.unchecked_color});
        final Drawable _checkedColor = _typedArray.getDrawable(0);
        final Drawable _uncheckedColor = _typedArray.getDrawable(1);
        _typedArray.recycle();

        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        panelViewPagerAdapter = new _PanelViewPagerAdapter(((AppCompatActivity) context).getSupportFragmentManager());
        _vPanelViewPager.setAdapter(panelViewPagerAdapter);
        _vPanelViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 exist; the current page's tab gets the checked drawable and
                // the other tab the unchecked one.
                switch (position) {
                    case 0:
                        _vPanelTab1.setImageDrawable(_checkedColor);
                        _vPanelTab2.setImageDrawable(_uncheckedColor);
                        break;
                    case 1:
                        _vPanelTab1.setImageDrawable(_uncheckedColor);
                        _vPanelTab2.setImageDrawable(_checkedColor);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Holds the previous bottom of the visible frame, despite its name; it starts at 0, so
            // the first callback with a gap is treated as a collapse.
            private int mLastHeight;

            @Override
            public void onGlobalLayout() {
                Rect _rect = new Rect();
                getWindowVisibleDisplayFrame(_rect);

                // With the keyboard hidden this gap is the navigation bar; with it up, it is
                // keyboard plus navigation bar. Example: root 1920, hidden frame bottom 1800 gives
                // 120; a raised frame bottom of 1000 gives 920, so the keyboard is 920 - 120 =
                // 800.
                int _softInputHeight = getRootView().getHeight() - _rect.bottom;

                if (_softInputHeight > 0) { //If KeyBoard is not hidden.
                    if (mLastHeight > _rect.bottom) { //If keyboard is being raised.
                        //Save keyboard height.
                        Configs.SOFT_INPUT_HEIGHT = _softInputHeight - Configs.NAVIGATION_BAR_HEIGHT;
                        // Only the height field is written here, without setLayoutParams, unlike
                        // setPanelHeight.
                        vQuickFunctionPanel.getLayoutParams().height = Configs.SOFT_INPUT_HEIGHT;

                        SettingsData.save("SOFT_INPUT_HEIGHT", Configs.SOFT_INPUT_HEIGHT);

                        // The panel is hidden as the keyboard rises, so the two never share the
                        // bottom area.
                        hide();

                        mSoftInputShowing = true;

                        EventBus.getDefault().post(KeyboardEvent.getInstance(true));
                    } else if (mLastHeight < _rect.bottom) { //If keyboard is being collapsed.
                        // When the frame bottom grows, the gap still left is taken as the
                        // navigation bar height; an unchanged bottom triggers neither branch.
                        Configs.NAVIGATION_BAR_HEIGHT = _softInputHeight;
                        SettingsData.save("NAVIGATION_BAR_HEIGHT", Configs.NAVIGATION_BAR_HEIGHT);

                        //Store keyboard's hiding flag.
                        mSoftInputShowing = false;

                        EventBus.getDefault().post(KeyboardEvent.getInstance(false));
                    }
                }

                //Remember the last bottom of the visible frame.
                mLastHeight = _rect.bottom;
            }
        });

        // Starts at whatever Configs holds at construction; each keyboard raise later updates it.
        setPanelHeight(Configs.SOFT_INPUT_HEIGHT);
    }


    public void setLockLayout(View view) {
        vLockLayout = view;
    }

    /**
     * 是否显示此面板
     */
    public boolean isVisible() {
        return (vQuickFunctionPanel.getVisibility() == View.VISIBLE);
    }

    /**
     * 是否显示输入法
     */
    public boolean isKeyboardShowed() {
        // Only clears the flag, never sets it: if the visible frame now reaches the root's bottom,
        // no keyboard can be up.
        if (mSoftInputShowing) {
            Rect _rect = new Rect();
            getWindowVisibleDisplayFrame(_rect);
            int _screenHeight = getRootView().getHeight();

            if (_screenHeight == _rect.bottom) {
                mSoftInputShowing = false;
            }
        }

        return mSoftInputShowing;
    }

    /**
     * 调整面板的高度
     */
    public void setPanelHeight(int height) {
        vQuickFunctionPanel.getLayoutParams().height = height;
        // Passing the same params object back requests a new layout so the height takes effect.
        vQuickFunctionPanel.setLayoutParams(vQuickFunctionPanel.getLayoutParams());
    }

    /**
     * 显示此面板
     */
    public void show() {
        if (!isVisible()) {
            // If the keyboard is up, the lock layout is frozen at once, before the keyboard hides,
            // so the area above does not stretch into the freed space. Otherwise it is unlocked
            // and a keyboard-shown event is posted, because the panel now fills that role.
            if (isKeyboardShowed()) {
                _lock_height(false);
                mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else {
                _unlock_height();
                EventBus.getDefault().post(KeyboardEvent.getInstance(true));
            }

            vQuickFunctionPanel.setVisibility(View.VISIBLE);

            // Freezes again 10 ms later, after the panel is visible, using the height measured
            // then.
            _lock_height(true);
        }
    }

    /**
     * 隐藏此面板
     */
    public void hide() {
        if (isVisible()) {
            // Restores weight 1 so the lock layout fills the space the panel gives up.
            _unlock_height();
            vQuickFunctionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 冻结当前平面上方布局的的高度
     */
    public void _lock_height(boolean isShowPanel) {
        // Freezing copies the current pixel height into the params and sets weight to 0, so the
        // LinearLayout stops handing it extra space.
        if (isShowPanel) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams _layoutParams = (LinearLayout.LayoutParams) vLockLayout.getLayoutParams();
                    _layoutParams.height = vLockLayout.getHeight();
                    _layoutParams.weight = 0;
                    vLockLayout.setLayoutParams(_layoutParams);
                }
            }, 10);
        } else {
            LinearLayout.LayoutParams _layoutParams = (LinearLayout.LayoutParams) vLockLayout.getLayoutParams();
            _layoutParams.height = vLockLayout.getHeight();
            _layoutParams.weight = 0;
            vLockLayout.setLayoutParams(_layoutParams);
        }
    }

    /**
     * 解冻当前平面上方布局的高度
     */
    public void _unlock_height() {
        LinearLayout.LayoutParams _layoutParams = (LinearLayout.LayoutParams) vLockLayout.getLayoutParams();
        // Height 0 with weight 1 makes the view take whatever space the LinearLayout has left.
        _layoutParams.height = 0;
        _layoutParams.weight = 1;
        vLockLayout.setLayoutParams(_layoutParams);
    }

    /**
     * 切换面板显示与隐藏
     */
    public void callOnSwitch() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Two pages, each a QuickFunctionsFragment over Configs.QUICK_FUNCTIONS with page index 0 or
     * 1; getCount keeps other positions, which would return null, from being requested.
     */
    private static class _PanelViewPagerAdapter extends FragmentPagerAdapter {
        _PanelViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            QuickFunctionsFragment _fragment;

            switch (position) {
                case 0:
                    _fragment = QuickFunctionsFragment.newInstance(Configs.QUICK_FUNCTIONS, 0);
                    break;
                case 1:
                    _fragment = QuickFunctionsFragment.newInstance(Configs.QUICK_FUNCTIONS, 1);
                    break;
                default:
                    _fragment = null;
            }

            return _fragment;
        }
    }
}
