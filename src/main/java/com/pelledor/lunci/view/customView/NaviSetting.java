/*
 * Shows a full-width bottom popup where the user picks route preferences (four toggle rows) and a
 * voice broadcast mode, then reports the choice on the EventBus. The constructor inflates the
 * layout, restores saved choices from SettingsData through setBackground, and then configures the
 * window. onClick toggles rows, keeps the exclusivity rules and refreshes label colors; the finish
 * row posts a NaviSettingEvent and dismisses. The selection flags, mode, modeText and isChange are
 * static, so every instance shares them and they outlive a dismissed popup, although setBackground
 * reloads the four flags whenever an instance is built.
 */
package com.pelledor.lunci.view.customView;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.event.NaviSettingEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于放置导航设置页面的 PopupWindow
 */
public class NaviSetting extends PopupWindow implements View.OnClickListener {

    private View view;

    /**
     * Broadcast mode: 0 silent, 1 succinct, 2 detailed, as set by onClick and setBackground; the
     * initial 1 is overwritten whenever the saved "Mode" is 0 to 2.
     */
    private static int mode = 1;
    /**
     * Label matching mode, sent with the event; stays null until a broadcast button or a matching
     * saved mode sets it.
     */
    private static String modeText;
    /**
     * Set only by route-preference clicks, not broadcast clicks; sent with the event on finish and
     * then cleared, so it covers changes since the last finish.
     */
    private static boolean isChange;
    private static boolean isSelect_avoid_congestion; // 是否勾选"躲避拥堵"
    private static boolean isSelect_not_highspeed; // 是否勾选"不走高速"
    private static boolean isSelect_avoid_charges; // 是否勾选"避免收费"
    private static boolean isSelect_highspeed_priority; // 是否勾选"高速优先"
    /**
     * Clickable rows; each one's background switches between bg_select and bg_no_select to show
     * its state.
     */
    private LinearLayout avoid_congestion;
    private LinearLayout avoid_charges;
    private LinearLayout not_highspeed;
    private LinearLayout highspeed_priority;
    private LinearLayout detailed_broadcast;
    private LinearLayout succinct_broadcast;
    private LinearLayout no_broadcast;
    private LinearLayout setting_finish;
    private TextView avoid_congestion_textColor;
    private TextView avoid_charges_textColor;
    private TextView not_highspeed_textColor;
    private TextView highspeed_priority_textColor;
    private ImageView avoid_congestion_icon;
    private ImageView avoid_charges_icon;
    private ImageView not_highspeed_icon;
    private ImageView highspeed_priority_icon;

    /**
     * initView must run first, because setPopupWindow uses the inflated view as content and
     * attaches its touch listener to it.
     */
    public NaviSetting() {
        initView();
        setPopupWindow();
    }

    /**
     * 初始化导航设置 PopupWindow 页面
     */
    public void initView() {
        // Inflated with no parent, so the popup size comes from setWidth and setHeight in
        // setPopupWindow.
        view = LayoutInflater.from(Configs.APP_CONTEXT).inflate(R.layout.dialog_navi_setting, null);
        avoid_congestion = (LinearLayout) view.findViewById(R.id.avoid_congestion);
        avoid_congestion.setOnClickListener(this);
        avoid_charges = (LinearLayout) view.findViewById(R.id.avoid_charges);
        avoid_charges.setOnClickListener(this);
        not_highspeed = (LinearLayout) view.findViewById(R.id.not_highspeed);
        not_highspeed.setOnClickListener(this);
        highspeed_priority = (LinearLayout) view.findViewById(R.id.highspeed_priority);
        highspeed_priority.setOnClickListener(this);
        detailed_broadcast = (LinearLayout) view.findViewById(R.id.detailed_broadcast);
        detailed_broadcast.setOnClickListener(this);
        succinct_broadcast = (LinearLayout) view.findViewById(R.id.succinct_broadcast);
        succinct_broadcast.setOnClickListener(this);
        no_broadcast = (LinearLayout) view.findViewById(R.id.no_broadcast);
        no_broadcast.setOnClickListener(this);
        setting_finish = (LinearLayout) view.findViewById(R.id.setting_finish);
        setting_finish.setOnClickListener(this);
        // Labels and icons are not clickable; onClick, setTextColor and setBackground repaint them
        // to mirror the flags.
        avoid_congestion_textColor = (TextView) view.findViewById(R.id.avoid_congestion_textColor);
        avoid_charges_textColor = (TextView) view.findViewById(R.id.avoid_charges_textColor);
        not_highspeed_textColor = (TextView) view.findViewById(R.id.not_highspeed_textColor);
        highspeed_priority_textColor = (TextView) view.findViewById(R.id.highspeed_priority_textColor);
        avoid_congestion_icon = (ImageView) view.findViewById(R.id.avoid_congestion_icon);
        avoid_charges_icon = (ImageView) view.findViewById(R.id.avoid_charges_icon);
        not_highspeed_icon = (ImageView) view.findViewById(R.id.not_highspeed_icon);
        highspeed_priority_icon = (ImageView) view.findViewById(R.id.highspeed_priority_icon);
        // Must stay after every findViewById above, since setBackground paints all of these views.
        setBackground();
    }

    /**
     * 设置导航设置 PopupWindow 页面各元素的宽、高、动画效果、背景、触摸监听事件等
     */
    public void setPopupWindow() {
        this.setContentView(view);  // 设置 PopupWindow 页面布局
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);  // 可点击(设置PopupWindow里面的控件事件)
        this.setAnimationStyle(R.style.mypopwindow_anim_style);  // 设置动画弹出效果
        // Gives the window a background drawable; being transparent, it leaves the layout's own
        // look unchanged.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 实例化一个透明的 ColorDrawable

        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Top edge of the visible panel inside the full-width root; touches above it count
                // as taps on the dimmed area. Example: panel top at 600 px, an ACTION_UP at y=400
                // dismisses, at y=700 it does not.
                int height = v.findViewById(R.id.id_pop_layout).getTop();  // 选择框弹出时的高度
                int y = (int) event.getY();  // 点击的高度
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();  // 点击选择框上方区域时关闭当前页面
                    }
                }
                // Consumes every event reaching the root, including ACTION_DOWN, which is needed
                // to receive the later ACTION_UP; clicks on child rows are handled by the rows
                // first.
                return true;
            }
        });
    }

    /**
     * 对每个元素添加点击事件
     *
     * @param v 所点击的元素
     */
    @Override
    public void onClick(View v) {
        // Each route row flips its own flag. Turning on avoid charges or not-highspeed clears
        // highspeed priority, and turning on highspeed priority clears both, so priority never
        // coexists with them. Avoid congestion is independent, and turning a row off touches no
        // other row.
        switch (v.getId()) {
            case R.id.avoid_congestion:  // 躲避拥堵
                isChange = true;
                if (!isSelect_avoid_congestion) {
                    avoid_congestion.setBackgroundResource(R.drawable.bg_select);
                    avoid_congestion_icon.setBackgroundResource(R.drawable.no_congestion_pressed);
                    isSelect_avoid_congestion = true;
                } else {
                    avoid_congestion.setBackgroundResource(R.drawable.bg_no_select);
                    avoid_congestion_icon.setBackgroundResource(R.drawable.no_congestion);
                    isSelect_avoid_congestion = false;
                }
                break;
            case R.id.avoid_charges:  // 避免收费
                isChange = true;
                if (!isSelect_avoid_charges) {
                    avoid_charges.setBackgroundResource(R.drawable.bg_select);
                    avoid_charges_icon.setBackgroundResource(R.drawable.no_charges_pressed);
                    // Example: with priority on, tapping avoid charges turns charges on and
                    // priority off, and leaves not-highspeed as it was.
                    highspeed_priority.setBackgroundResource(R.drawable.bg_no_select);
                    highspeed_priority_icon.setBackgroundResource(R.drawable.highspeed_priority);
                    isSelect_highspeed_priority = false;
                    isSelect_avoid_charges = true;
                } else {
                    avoid_charges.setBackgroundResource(R.drawable.bg_no_select);
                    avoid_charges_icon.setBackgroundResource(R.drawable.no_charges);
                    isSelect_avoid_charges = false;
                }
                break;
            case R.id.not_highspeed:  // 不走高速
                isChange = true;
                if (!isSelect_not_highspeed) {
                    not_highspeed.setBackgroundResource(R.drawable.bg_select);
                    not_highspeed_icon.setBackgroundResource(R.drawable.no_highspeed_pressed);
                    highspeed_priority.setBackgroundResource(R.drawable.bg_no_select);
                    highspeed_priority_icon.setBackgroundResource(R.drawable.highspeed_priority);
                    isSelect_highspeed_priority = false;
                    isSelect_not_highspeed = true;
                } else {
                    not_highspeed.setBackgroundResource(R.drawable.bg_no_select);
                    not_highspeed_icon.setBackgroundResource(R.drawable.no_highspeed);
                    isSelect_not_highspeed = false;
                }
                break;
            case R.id.highspeed_priority:  // 高速优先
                isChange = true;
                // Turning priority on repaints and clears both conflicting rows, even if they were
                // already off.
                if (!isSelect_highspeed_priority) {
                    highspeed_priority.setBackgroundResource(R.drawable.bg_select);
                    highspeed_priority_icon.setBackgroundResource(R.drawable.highspeed_priority_pressed);
                    not_highspeed.setBackgroundResource(R.drawable.bg_no_select);
                    not_highspeed_icon.setBackgroundResource(R.drawable.no_highspeed);
                    avoid_charges.setBackgroundResource(R.drawable.bg_no_select);
                    avoid_charges_icon.setBackgroundResource(R.drawable.no_charges);
                    isSelect_not_highspeed = false;
                    isSelect_avoid_charges = false;
                    isSelect_highspeed_priority = true;
                } else {
                    highspeed_priority.setBackgroundResource(R.drawable.bg_no_select);
                    highspeed_priority_icon.setBackgroundResource(R.drawable.highspeed_priority);
                    isSelect_highspeed_priority = false;
                }
                break;
            // The three broadcast buttons act as a radio group: the tapped one gets
            // speech_setting_pressed, the other two speech_no_setting, and mode and modeText
            // change together.
            case R.id.detailed_broadcast:  // 详情播报
                mode = 2;
                detailed_broadcast.setBackgroundResource(R.drawable.speech_setting_pressed);
                succinct_broadcast.setBackgroundResource(R.drawable.speech_no_setting);
                no_broadcast.setBackgroundResource(R.drawable.speech_no_setting);
                modeText = "详情播报";
                break;
            case R.id.succinct_broadcast:  // 简洁播报
                mode = 1;
                succinct_broadcast.setBackgroundResource(R.drawable.speech_setting_pressed);
                detailed_broadcast.setBackgroundResource(R.drawable.speech_no_setting);
                no_broadcast.setBackgroundResource(R.drawable.speech_no_setting);
                modeText = "简洁播报";
                break;
            case R.id.no_broadcast:  // 静音
                mode = 0;
                succinct_broadcast.setBackgroundResource(R.drawable.speech_no_setting);
                detailed_broadcast.setBackgroundResource(R.drawable.speech_no_setting);
                no_broadcast.setBackgroundResource(R.drawable.speech_setting_pressed);
                modeText = "静音";
                break;
            case R.id.setting_finish:  // 设置完成
                //发布一条 event 事件，通知设置结果
                EventBus.getDefault().post(new NaviSettingEvent(
                        isSelect_avoid_congestion,
                        isSelect_not_highspeed,
                        isSelect_avoid_charges,
                        isSelect_highspeed_priority,
                        mode, modeText, isChange));
                // Cleared only after posting, so the event still carries whether route preferences
                // changed.
                isChange = false;
                dismiss();
                break;
            default:
                break;
        }
        // Runs after every click, including broadcast and finish, so the labels always match the
        // four flags.
        setTextColor();
    }

    /**
     * 设置文本颜色
     */
    public void setTextColor() {
        // Both arrays use the same order (congestion, not-highspeed, charges, priority), so index
        // i pairs a flag with its label: white when selected, n1_nav_drawer_background otherwise.
        boolean[] trafficButtonText = {isSelect_avoid_congestion, isSelect_not_highspeed, isSelect_avoid_charges, isSelect_highspeed_priority};
        TextView[] allText = {avoid_congestion_textColor, not_highspeed_textColor, avoid_charges_textColor, highspeed_priority_textColor};
        for (int i = 0; i < trafficButtonText.length; i++) {
            if (trafficButtonText[i]) {
                allText[i].setTextColor(Configs.APP_CONTEXT.getResources().getColor(R.color.colorWhite));
            } else {
                allText[i].setTextColor(Configs.APP_CONTEXT.getResources().getColor(R.color.n1_nav_drawer_background));
            }
        }
    }

    /**
     * 根据上次设置，显示对应背景
     */
    public void setBackground() {
        //设置路线偏好
        boolean[] trafficButton = {
                SettingsData.getBoolean("Congestion", true),
                SettingsData.getBoolean("Avoidhightspeed", false),
                SettingsData.getBoolean("Cost", false),
                SettingsData.getBoolean("Hightspeed", false)};
        // Same order as the saved keys above ("Congestion" defaults to true, the rest to false),
        // so with nothing saved only avoid congestion shows as selected.
        LinearLayout[] background = {avoid_congestion, not_highspeed, avoid_charges, highspeed_priority};
        ImageView[] allIconButton = {avoid_congestion_icon, not_highspeed_icon, avoid_charges_icon, highspeed_priority_icon};
        // Pressed icons in the same order; unselected rows below get only bg_no_select, and their
        // icons keep the layout's default.
        int[] allIcon = {R.drawable.no_congestion_pressed, R.drawable.no_highspeed_pressed, R.drawable.no_charges_pressed, R.drawable.highspeed_priority_pressed};
        isSelect_avoid_congestion = isSelect_not_highspeed = isSelect_avoid_charges = isSelect_highspeed_priority = false;
        for (int i = 0; i < trafficButton.length; i++) {
            if (trafficButton[i]) {
                background[i].setBackgroundResource(R.drawable.bg_select);
                allIconButton[i].setBackgroundResource(allIcon[i]);
                // A selected row also sets its static flag; the flags were all cleared above, so
                // they show what is saved.
                if (i == 0) {
                    isSelect_avoid_congestion = true;
                } else if (i == 1) {
                    isSelect_not_highspeed = true;
                } else if (i == 2) {
                    isSelect_avoid_charges = true;
                } else if (i == 3) {
                    isSelect_highspeed_priority = true;
                }
            } else {
                background[i].setBackgroundResource(R.drawable.bg_no_select);
            }
        }
        //设置播报类型
        LinearLayout[] broadcastTypeButton = {no_broadcast, succinct_broadcast, detailed_broadcast};
        // The array index equals the saved mode value: 0 silent, 1 succinct, 2 detailed. With no
        // saved value, the detailed button is marked. Only the matching button gets the pressed
        // background, and its mode; the others keep the layout's default.
        for (int i = 0; i < broadcastTypeButton.length; i++) {
            // The setting is read on each pass; a saved value outside 0 to 2 matches no button, so
            // mode and modeText keep their previous static values.
            if (SettingsData.getInt("Mode", 2) == i) {
                broadcastTypeButton[i].setBackgroundResource(R.drawable.speech_setting_pressed);
                mode = i;
                modeText = new String[]{"静音", "简洁播报", "详情播报"}[i];
            }
        }
        // Runs last so the label colors follow the flags just restored.
        setTextColor();
    }
}
