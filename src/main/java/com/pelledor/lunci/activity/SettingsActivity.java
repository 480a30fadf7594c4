/*
 * Settings screen that reads and changes global flags in Configs and stores most of them through
 * SettingsData. initViews wires each row. The SIM row is shown only on multi-SIM devices and opens
 * a radio dialog. The wake-up switch also starts or stops XFWakeupService. Contact upload depends
 * on the READ_CONTACTS permission, and a separate switch controls app-list upload. Clearing
 * history asks for confirmation with a size from getCaCheSize. The contact-upload dialog is kept
 * in a static field so that hideDialog can close it without a reference to the activity.
 */
package com.pelledor.lunci.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.botbackend.AppUploader;
import com.pelledor.lunci.botbackend.ContactUploader;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.speech.XFWakeupService;
import com.pelledor.lunci.util.DoubleSimUtil;
import com.pelledor.lunci.util.PermissionUtil;
import com.pelledor.lunci.view.customView.MyTitleBar;

import java.io.File;
import java.math.BigDecimal;

public class SettingsActivity extends BaseActivity {
    /**
     * Holds the latest dialog from showDialog(). It is null until that has run, and hideDialog
     * does nothing until then.
     */
    private static AlertDialog contactDialog;
    public static void launch(Context context) {
        Intent _intent = new Intent(context, SettingsActivity.class);
        context.startActivity(_intent);

    }

    public static void hideDialog(){
        if (contactDialog != null){
            contactDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initFields();
        initViews();
    }

    @Override
    protected void initFields() {

    }

    @Override
    protected void initViews() {
        MyTitleBar vTitleBar = findViewById(R.id.title_bar);
        vTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView switch_sim = findViewById(R.id.switch_sim);
        // The label shows the SIM choice as it is when the screen is built; the radio listener
        // below keeps it in step afterwards.
        if (Configs.FIRST_SIM){
            switch_sim.setText(getString(R.string.sim_1));
        }else {
            switch_sim.setText(getString(R.string.sim_2));
        }

        RelativeLayout rl_sim = findViewById(R.id.rl_switch_sim);
        // On single-SIM devices the row is hidden, so its click listener below never runs there.
        if (DoubleSimUtil.isMultiSim()){
            rl_sim.setVisibility(View.VISIBLE);
        }else {
            rl_sim.setVisibility(View.GONE);
        }

        rl_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inflates a new layout and dialog. The radio is checked before the
                // listener is set, so showing the current choice does not save anything.
                View _dialogLayout = getLayoutInflater().inflate(R.layout.dialog_switch_sim, null);
                RadioGroup sim = _dialogLayout.findViewById(R.id.sim_chooser);
                sim.check(Configs.FIRST_SIM ? R.id.sim_1 : R.id.sim_2);
                sim.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each choice updates the in-memory flag, the visible label and the stored
                        // setting together. Nothing here dismisses the dialog after a choice.
                        switch (checkedId){
                            case R.id.sim_1:
                                Configs.FIRST_SIM = true;
                                switch_sim.setText(getString(R.string.sim_1));
                                SettingsData.save("FIRST_SIM",true);
                                break;
                            case R.id.sim_2:
                                Configs.FIRST_SIM = false;
                                switch_sim.setText(getString(R.string.sim_2));
                                SettingsData.save("FIRST_SIM",false);
                                break;
                        }
                    }
                });
                AlertDialog _dialog = new AlertDialog.Builder(SettingsActivity.this)
                        .setView(_dialogLayout)
                        .create();
                _dialog.show();
            }
        });


        SwitchCompat _switchWakeUp = findViewById(R.id.switch_wake_up);
        RelativeLayout _switchUploadContact = findViewById(R.id.switch_upload_contact);
        SwitchCompat _switchUploadApp = findViewById(R.id.switch_upload_app);

        // The state is restored before the listener is attached, so building the screen does not
        // start or stop the wake-up service.
        _switchWakeUp.setChecked(Configs.SHOULD_WAKE_UP);
        _switchWakeUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Configs.SHOULD_WAKE_UP = isChecked;
                SettingsData.save("SHOULD_WAKE_UP", isChecked);
                if (isChecked) {
                    startService(new Intent(SettingsActivity.this, XFWakeupService.class));
                    Toast.makeText(SettingsActivity.this, getString(R.string.wakeup_on), Toast.LENGTH_SHORT).show();
                } else {
                    stopService(new Intent(SettingsActivity.this, XFWakeupService.class));
                    Toast.makeText(SettingsActivity.this, getString(R.string.wakeup_off), Toast.LENGTH_SHORT).show();
                }
            }
        });
        _switchUploadContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the permission, the flag is set in Configs, an upload starts, and the
                // blocking dialog from showDialog() appears. Without it, an explanation dialog is
                // shown and the permission is requested.
                if (PermissionUtil.checkPermission(Manifest.permission.READ_CONTACTS)) {
                    Configs.SHOULD_UPLOAD_CONTACT = true;
                    ContactUploader.upload(true);
                    showDialog();
                } else {
                    showDialog(getString(R.string.contact_faild), getString(R.string.contact_faild_detail));
                    PermissionUtil.requestPermission(Manifest.permission.READ_CONTACTS);
                }
            }
        });
        // Restored before the listener, so opening the screen does not start an upload.
        _switchUploadApp.setChecked(Configs.SHOULD_UPLOAD_APP);
        _switchUploadApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Configs.SHOULD_UPLOAD_APP = isChecked;
                SettingsData.save("SHOULD_UPLOAD_APP", isChecked);
                if (isChecked) {
                    // Turning the switch off only shows a toast; no upload call is made in that
                    // case.
                    AppUploader.upload(true);
                    Toast.makeText(SettingsActivity.this, getString(R.string.upload_app_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.upload_app_off), Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout clearCaChe = findViewById(R.id.rl_clean_cache);
        clearCaChe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count of 0 from MsgData.getAllDBInfo leads to a "no cache" toast instead of
                // the confirmation dialog.
                if (MsgData.getAllDBInfo() == 0){
                    Toast.makeText(Configs.APP_CONTEXT,getString(R.string.no_cache),Toast.LENGTH_LONG).show();
                } else{
                    // The dialog message starts with the size text from getCaCheSize, followed by
                    // the confirmation wording.
                    deleteHistoryDialog(getString(R.string.clear_history),getCaCheSize() + getString(R.string.clear_history_confirm));
                }
            }
        });
    }

    /**
     * Informational dialog. The positive button has no listener, so tapping it only closes the
     * dialog.
     */
    public void showDialog(String title, String content) {
        new AlertDialog.Builder(SettingsActivity.this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(getString(R.string.confirm), null)
                .create()
                .show();
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Not cancelable, so back presses and outside taps do not close it; only a dismiss call such
     * as hideDialog does. The static field keeps the newest one.
     */
    public void showDialog(){
        contactDialog = new AlertDialog.Builder(this, R.style.ContactDialog)
                .setView(R.layout.dialog_uploadercontact)
                .setCancelable(false)
                .show();

    }

    /**
     * MsgData.deleteHistoryInfo runs only on the positive button; the negative button just
     * dismisses.
     */
    public void deleteHistoryDialog(String title, String content) {
        new AlertDialog.Builder(SettingsActivity.this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MsgData.deleteHistoryInfo();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Builds a size label from the MsgRecords.db file and returns null when that file does not
     * exist. For 1,048,576 bytes: 1048.576 − 20.47 = 1028.106, rounded to 1028.11. That is at
     * least 1024, so it is divided by 1000 and labelled 1.02811Mb.
     */
    public String getCaCheSize(){
        String sizeUnit = null;
        String dbPath = Configs.APP_CONTEXT.getDatabasePath("MsgRecords.db").getPath();
        File dbFile = new File(dbPath);
        if (dbFile.isFile() && dbFile.exists()){
            // Dividing by 1000.0 keeps the fraction; dividing the long by an int would drop it.
            double size = (dbFile.length() / 1000.0) - 20.47;

            BigDecimal b = new BigDecimal(size);
            // BigDecimal rounds half-up to two decimals. The Mb branch divides again after this,
            // so its result is not rounded.
            size = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

            Log.i("info","获取到的文件的大小为" + size);

            if (size < 1024.0) {
                sizeUnit = size + "Kb";
            }else {
                size = size / 1000;
                sizeUnit = size + "Mb";
            }
        }
        return sizeUnit;
    }
}
