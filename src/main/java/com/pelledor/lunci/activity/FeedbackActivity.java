/*
 * Collects a feedback text, an optional phone number and up to four pictures, and posts them as a
 * multipart request to the backend's feedback endpoint. Each of the four add buttons checks
 * read-storage permission, then opens ImagePickerActivity with request code 1 to 4.
 * onActivityResult shows the returned picture and stores its path in the matching slot of
 * resultArray, and each delete button resets that slot. On send, the text and phone are checked
 * and the filled slots are gathered. The network callback reports back on the UI thread and closes
 * the screen on success.
 */
package com.pelledor.lunci.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.util.HttpUtil;
import com.pelledor.lunci.util.LogUtil;
import com.pelledor.lunci.util.PermissionUtil;
import com.pelledor.lunci.util.StrUtil;
import com.pelledor.lunci.view.customView.MyTitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 反馈
 */

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.title_bar)
    MyTitleBar mTitleBar;
    @BindView(R.id.edit_text)
    EditText mEditText;
    @BindView(R.id.text_num)
    TextView mTextNum;
    @BindView(R.id.et_phone)
    EditText mPhone;
    @BindView(R.id.bt_send)
    Button btSend;
    @BindView(R.id.image_add_1)
    ImageView mImageAdd1;
    @BindView(R.id.image_add_2)
    ImageView mImageAdd2;
    @BindView(R.id.image_add_3)
    ImageView mImageAdd3;
    @BindView(R.id.image_add_4)
    ImageView mImageAdd4;
    @BindView(R.id.image_del_1)
    ImageView imageDel1;
    @BindView(R.id.image_del_2)
    ImageView imageDel2;
    @BindView(R.id.image_del_3)
    ImageView imageDel3;
    @BindView(R.id.image_del_4)
    ImageView imageDel4;

    /**
     * One slot per picture. A slot holding its own index as a string ("0" for slot 0, "3" for slot
     * 3) means empty, and any other value is a picked file path. The delete handlers,
     * onActivityResult and the send loop all rely on this rule, so they must change together.
     */
    private String[] resultArray={"0","1","2","3"};


    /**
     * Key read from the result Intent in onActivityResult to get the list of picked paths.
     */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Nothing to set up here, but onCreate still calls it before initViews.
     */
    @Override
    protected void initFields() {

    }


    /**
     * Starts the screen with no extras, so every picture slot and field begins empty.
     */
    public static void launch(Context context) {
        Intent _intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(_intent);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding must happen before initViews, which uses the bound fields; without it they would
        // still be null there.
        ButterKnife.bind(this);

        initFields();
        initViews();
    }

    @Override
    protected void initViews() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rewrites the counter on each change as current length over 300, e.g. 42
                // characters shows "42/300". The 300 is only displayed here; nothing in this class
                // stops longer text.
                mTextNum.setText(mEditText.getText().length() + "/" + 300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The title bar's back icon just closes the screen, dropping any unsent input and
        // pictures.
        mTitleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick({R.id.image_add_1,R.id.image_del_1,R.id.image_add_2,R.id.image_del_2,R.id.image_add_3,R.id.image_del_3,R.id.image_add_4,
            R.id.image_del_4,R.id.bt_send})
    @Override
    public void onClick(View v) {
        // Add buttons map to request codes 1 to 4 and slots 0 to 3. Delete buttons restore the
        // placeholder image, put back the empty marker and hide themselves.
        switch (v.getId()) {
            case R.id.image_add_1:
                // The picker opens only once read access to external storage is granted. A refusal
                // leaves the slot unchanged and shows a toast.
                PermissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtil.OnResult() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(FeedbackActivity.this,ImagePickerActivity.class);
                        startActivityForResult(intent,1);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Toast.makeText(FeedbackActivity.this,getString(R.string.read_faild),Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.image_del_1:
                mImageAdd1.setImageResource(R.drawable.feedback_add_pic);
                // Putting back the index string marks slot 0 empty, so the send loop skips it.
                resultArray[0] = "0";
                imageDel1.setVisibility(View.GONE);
                break;
            case R.id.image_add_2:
                PermissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtil.OnResult() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(FeedbackActivity.this,ImagePickerActivity.class);
                        startActivityForResult(intent,2);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Toast.makeText(FeedbackActivity.this,getString(R.string.read_faild),Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.image_del_2:
                mImageAdd2.setImageResource(R.drawable.feedback_add_pic);
                resultArray[1] = "1";
                imageDel2.setVisibility(View.GONE);
                break;
            case R.id.image_add_3:
                PermissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtil.OnResult() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(FeedbackActivity.this,ImagePickerActivity.class);
                        startActivityForResult(intent,3);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Toast.makeText(FeedbackActivity.this,getString(R.string.read_faild),Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.image_del_3:
                mImageAdd3.setImageResource(R.drawable.feedback_add_pic);
                resultArray[2] = "2";
                imageDel3.setVisibility(View.GONE);
                break;
            case R.id.image_add_4:
                PermissionUtil.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionUtil.OnResult() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(FeedbackActivity.this,ImagePickerActivity.class);
                        startActivityForResult(intent,4);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Toast.makeText(FeedbackActivity.this,getString(R.string.read_faild),Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.image_del_4:
                mImageAdd4.setImageResource(R.drawable.feedback_add_pic);
                resultArray[3] = "3";
                imageDel4.setVisibility(View.GONE);
                break;
            case R.id.bt_send:
                // Feedback text is required after trimming, so input that is only whitespace
                // counts as empty and nothing is sent.
                if (TextUtils.isEmpty(mEditText.getText().toString().trim()))
                    Toast.makeText(this,getString(R.string.need_feedback),Toast.LENGTH_SHORT).show();
                else {
                    // With no phone the request carries one text field. With a phone, the number
                    // must pass StrUtil.isChinaPhoneLegal and the request carries two.
                    if (TextUtils.isEmpty(mPhone.getText().toString().trim())){
                        // msg holds just the trimmed text, and the 1 passed below is its length.
                        String[] msg={mEditText.getText().toString().trim()};
                        ArrayList<String> arrayList = new ArrayList<>();
                        // Keeps only slots whose value differs from their index string. E.g.
                        // resultArray {"0", "/a.jpg", "2", "/b.jpg"} gives ["/a.jpg", "/b.jpg"] in
                        // slot order, with size 2.
                        for (int i = 0; i < resultArray.length; i++) {
                            if (!resultArray[i].equals(String.valueOf(i))) {
                                arrayList.add(resultArray[i]);
                            }
                        }
                        // Posts to Configs.BACKEND_HOST plus the feedback path, passing the field
                        // count and picture count with their arrays.
                        HttpUtil.postMultipart(Configs.BACKEND_HOST + "operation/feedback/",msg,1,arrayList,arrayList.size(),
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                LogUtil.e("反馈问题失败",e.toString());
                                // OkHttp calls back off the main thread, so the toast is posted
                                // with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FeedbackActivity.this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Success is judged only by the body containing the text
                                // "success"; the HTTP status is not checked first.
                                String body = response.body().string();
                                if (body.contains("success")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FeedbackActivity.this,getString(R.string.feedback_success),Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                } else {
                                    // Any other body is only logged with the status code, so the
                                    // user sees no message and the screen stays open.
                                    LogUtil.e("反馈问题失败",response.code());
                                }

                            }
                        });
                    }else {
                        // A phone that fails the check blocks sending entirely rather than being
                        // dropped from the request.
                        if (StrUtil.isChinaPhoneLegal(mPhone.getText().toString().trim())) {
                            // Text first, phone second; the 2 passed below matches this array's
                            // length.
                            String[] msg={mEditText.getText().toString().trim(),mPhone.getText().toString().trim()};
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int i = 0; i < resultArray.length; i++) {
                                if (!resultArray[i].equals(String.valueOf(i))) {
                                    arrayList.add(resultArray[i]);
                                }
                            }
                            HttpUtil.postMultipart(Configs.BACKEND_HOST + "operation/feedback/",msg,2,arrayList,arrayList.size(),
                                    new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            LogUtil.e("反馈问题失败",e.toString());
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(FeedbackActivity.this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            String body = response.body().string();
                                            if (body.contains("success")) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(FeedbackActivity.this,getString(R.string.feedback_success),Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                LogUtil.e("反馈问题失败",response.code());
                                            }
                                        }
                                    });


                        }else {
                            // Shown when a phone was typed but failed validation; nothing is sent.
                            Toast.makeText(FeedbackActivity.this,getString(R.string.input_phone),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results for codes 1 to 4 are handled, so a cancelled picker leaves the
        // slot as it was. Only the first path in the returned list is used.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> imageList = data.getStringArrayListExtra(EXTRA_RESULT);
            // RGB_565 uses two bytes per pixel instead of four, halving the memory of the preview
            // bitmap.
            Picasso.with(FeedbackActivity.this)
                    .load(new File(imageList.get(0)))
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageAdd1);
            // Storing the path replaces the empty marker, so send includes this picture; picking
            // again simply overwrites it.
            resultArray[0] = imageList.get(0);
            // The delete button appears only once slot 0 holds a picture.
            imageDel1.setVisibility(View.VISIBLE);
        }else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            ArrayList<String> imageList = data.getStringArrayListExtra(EXTRA_RESULT);
            Picasso.with(FeedbackActivity.this)
                    .load(new File(imageList.get(0)))
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageAdd2);

            resultArray[1] = imageList.get(0);
            imageDel2.setVisibility(View.VISIBLE);
        }else if(requestCode == 3 && resultCode == Activity.RESULT_OK){
            ArrayList<String> imageList = data.getStringArrayListExtra(EXTRA_RESULT);
            Picasso.with(FeedbackActivity.this)
                    .load(new File(imageList.get(0)))
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageAdd3);

            resultArray[2] = imageList.get(0);
            imageDel3.setVisibility(View.VISIBLE);
        }else if(requestCode == 4 && resultCode == Activity.RESULT_OK){
            ArrayList<String> imageList = data.getStringArrayListExtra(EXTRA_RESULT);
            Picasso.with(FeedbackActivity.this)
                    .load(new File(imageList.get(0)))
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageAdd4);

            resultArray[3] = imageList.get(0);
            imageDel4.setVisibility(View.VISIBLE);
        }
    }


}
