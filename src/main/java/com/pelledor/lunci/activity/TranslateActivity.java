/*
 * Shows a translation screen that switches between two input layouts and shows the current
 * language pair in its title bar. In one layout text_input and speech_button are visible; in the
 * other edit_text, voice_input and send_text are. onCreate sets the layout, then runs initFields
 * before initViews, so the VoiceDialog exists before any handler can dismiss it. The title bar's
 * right button and the input controls all report to onClick, and the translate area opens
 * showMenu. The static isClickSpeechButton flag decides whether back, or a switch to text input,
 * dismisses the voice dialog.
 */
package com.pelledor.lunci.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelledor.lunci.R;
import com.pelledor.lunci.model.SelectMenu;
import com.pelledor.lunci.view.customView.MyTitleBar;
import com.pelledor.lunci.view.customView.TranslateSelectMenuView;
import com.pelledor.lunci.view.customView.VoiceDialog;

import java.util.ArrayList;
import java.util.List;

public class TranslateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so its value is shared by every instance and outlives a single activity. While it is
     * true, back and text_input dismiss mVoiceDialog and reset the flag to false.
     */
    private static boolean isClickSpeechButton = false;

    private VoiceDialog mVoiceDialog;

    private ImageView mTextInput;
    private ImageView mSpeechButton;
    private ImageView mVoiceInput;
    private Button mSendText;
    private EditText mEditText;

    private MyTitleBar myTitleBar;

    public static void launch(Context context) {
        Intent intent = new Intent(context, TranslateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {
        // Obtained through VoiceDialog.getInstance with this activity as context; onClick and
        // onKeyDown call dismiss on it.
        mVoiceDialog = VoiceDialog.getInstance(this);
    }

    @Override
    protected void initViews() {
        myTitleBar = (MyTitleBar) findViewById(R.id.translate_title_bar);
        // Installs the title bar's toolbar as the action bar and hides its title text; the bar
        // shows the language pair set below instead.
        setSupportActionBar(myTitleBar.getToolbar());
        myTitleBar.getTitle().setVisibility(View.GONE);
        myTitleBar.getRightButton().setBackgroundResource(R.drawable.clean);
        // The right button, drawn with the clean icon, reports to this activity's onClick.
        myTitleBar.setOnRightButtonClickListener(this);
        myTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts with the same pair as the first entry of showMenu's list, with the conversion
        // icon that onItemSelect uses for position 0.
        myTitleBar.getmOriginalText().setText("中文");
        myTitleBar.getmTranslateIcon().setImageResource(R.drawable.conversion);
        myTitleBar.getmTranslationText().setText("English");
        myTitleBar.setTranslateOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        // All four input controls route to onClick; edit_text gets no listener because the code
        // only changes its visibility.
        mTextInput = (ImageView) findViewById(R.id.text_input);
        mTextInput.setOnClickListener(this);

        mSpeechButton = (ImageView) findViewById(R.id.speech_button);
        mSpeechButton.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.edit_text);

        mVoiceInput = (ImageView) findViewById(R.id.voice_input);
        mVoiceInput.setOnClickListener(this);

        mSendText = (Button) findViewById(R.id.send_text);
        mSendText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Hides the text field, the send button and voice_input itself, and shows text_input
            // so the user can switch back.
            case R.id.voice_input:
                mSendText.setVisibility(View.GONE);

                mTextInput.setVisibility(View.VISIBLE);
                mSpeechButton.setVisibility(View.VISIBLE);
                mEditText.setVisibility(View.GONE);
                mVoiceInput.setVisibility(View.GONE);
                break;

            case R.id.text_input:

                // Closes an open voice dialog before switching to text input and clears the flag,
                // so a later back press finishes the activity instead of dismissing again.
                if (isClickSpeechButton) {
                    mVoiceDialog.dismiss();
                    isClickSpeechButton = false;
                }

                mSendText.setVisibility(View.VISIBLE);

                mTextInput.setVisibility(View.GONE);
                mSpeechButton.setVisibility(View.GONE);
                mEditText.setVisibility(View.VISIBLE);
                mVoiceInput.setVisibility(View.VISIBLE);
                break;

            // Asks for confirmation in a dialog that setCancelable(false) keeps open against back
            // presses and outside taps, so only clean_confirm or clean_cancel closes it. Confirm
            // dismisses it before opening the cleaning dialog.
            case R.id.menu_button: {
                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_clean_translate, null);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogLayout).setCancelable(false).create();
                dialogLayout.findViewById(R.id.clean_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showCleaningDialog();
                    }
                });

                dialogLayout.findViewById(R.id.clean_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Shows a cancelable dialog whose icon spins without end. It turns from 0 to 359 degrees about
     * its centre (0.5, 0.5 of its own size) every 2000 ms, and setFillAfter keeps the last frame.
     * Nothing here stops the spin; it ends when the user cancels the dialog.
     */
    public void showCleaningDialog() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_cleaning_translate, null);
        ImageView cleaning = (ImageView) dialogLayout.findViewById(R.id.translate_cleaning_icon);
        Animation tranfrom = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF
                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        tranfrom.setDuration(2000);
        tranfrom.setFillAfter(true);
        tranfrom.setRepeatCount(Animation.INFINITE);
        cleaning.setAnimation(tranfrom);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogLayout).setCancelable(true).create();
        dialog.show();
    }

    /**
     * Same spinning-icon pattern as showCleaningDialog, but in a plain Dialog styled with
     * R.style.ContactDialog, whose content view matches its parent in both directions.
     */
    public void speakDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploader_translate, null);
        ImageView uploading = (ImageView) view.findViewById(R.id.loading);
        Animation tranfrom = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF
                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        tranfrom.setDuration(2000);
        tranfrom.setFillAfter(true);
        tranfrom.setRepeatCount(Animation.INFINITE);
        uploading.setAnimation(tranfrom);

        Dialog mLoadingDialog = new Dialog(this, R.style.ContactDialog);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();
    }


    /**
     * Builds a new three-entry menu on each call and anchors it to the title bar's translate area.
     * The chosen entry's texts are copied into the title bar. Position 0 gets the conversion icon
     * and any other position gets conversion_1, so picking position 2 shows 中文, conversion_1 and
     * 法文.
     */
    public void showMenu() {

        TranslateSelectMenuView menuView = new TranslateSelectMenuView(TranslateActivity.this);
        // Final so the selection listener can read back the same entries by position.
        final List<SelectMenu> list = new ArrayList<SelectMenu>();

        list.add(new SelectMenu("中文", getResources().getDrawable(R.drawable.conversion_c), "English"));
        list.add(new SelectMenu("中文", getResources().getDrawable(R.drawable.conversion_1c), "韩文"));
        list.add(new SelectMenu("中文", getResources().getDrawable(R.drawable.conversion_1c), "法文"));

        menuView.setItemList(list);

        menuView.setOnItemSelectListener(new TranslateSelectMenuView.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {

                myTitleBar.getmOriginalText().setText(list.get(position).getOriginalText());


                if (position == 0) {
                    myTitleBar.getmTranslateIcon().setImageResource(R.drawable.conversion);
                } else {
                    myTitleBar.getmTranslateIcon().setImageResource(R.drawable.conversion_1);
                }

                myTitleBar.getmTranslationText().setText(list.get(position).getTranslationText());
            }
        });

        menuView.showMenu(myTitleBar.getmTranslate());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open voice dialog and clears the flag; only a press with the flag
        // false finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickSpeechButton) {
                isClickSpeechButton = false;
                mVoiceDialog.dismiss();
            } else {
                finish();
            }
        }
        // Every key, back included, returns false, so the event is reported as not handled.
        return false;
    }
}
