/*
 * Sends the app's HTTP traffic through two shared OkHttp clients that differ only in connect
 * timeout (6 and 15 seconds), offering asynchronous JSON, form, multipart and GET requests whose
 * results reach the caller's Callback. downloadAsyn streams a response body into a file and
 * reports start, progress, finish or a negative error code through DownloadListener. codeActive
 * and getTranslate build on postJsonAsyn and getAsyn: the first posts device and headset details
 * with a code and updates Configs and BluetoothHeadsetUtil state from the reply. The second signs
 * a translation query with md5, and toReply parses the reply, adds it to MsgData and plays it as
 * speech. The last parsed translation reply is kept in a static field.
 */
package com.pelledor.lunci.util;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.data.FileData;
import com.pelledor.lunci.data.MsgData;
import com.pelledor.lunci.data.SettingsData;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.TranslateInfo;
import com.pelledor.lunci.speech.BluetoothHeadsetUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use it without an instance and share both clients.
 */
public class HttpUtil {

    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /**
     * Default client for every request here except postJsonAsyn calls that pass true; one OkHttp
     * client is reused so its connection pool and threads are shared.
     */
    private static final OkHttpClient sCLIENT_6 = new OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .build();

    /**
     * Selected only by postJsonAsyn when its first timeOut flag is true; read and write timeouts
     * keep OkHttp defaults.
     */
    private static final OkHttpClient sCLIENT_15 = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Content type for postJsonAsyn bodies.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Content type given to every uploaded file part in this class.
     */
    private static final MediaType STREAM = MediaType.parse("application/octet-stream; charset=utf-8");

    /**
     * 异步的Post请求
     *
     * @param url      url地址
     * @param json     请求的json
     * @param callback 返回数据
     */
    public static void postJsonAsyn(String url, String json, Callback callback,
                                    boolean... timeOut) {
        // The json string is sent as given, with no validation.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        // timeOut is varargs so callers may omit it; an empty array or false picks the 6-second
        // client, while postJsonAsyn(u, j, cb, true) uses 15 seconds.
        if (timeOut.length > 0 && timeOut[0]) {
            Call call = sCLIENT_15.newCall(request);
            call.enqueue(callback);
        } else {
            Call call = sCLIENT_6.newCall(request);
            call.enqueue(callback);
        }
    }

    public static void postCookbookSearch(String url, String param, Callback callback) {
        // Form-encoded body carrying param in a single field named q.
        RequestBody formBody = new FormBody.Builder()
                .add("q", param)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = sCLIENT_6.newCall(request);
        call.enqueue(callback);
    }

    /**
     * 异步的Get请求
     *
     * @param url      http地址
     * @param callback 返回数据
     */
    public static void getAsyn(String url, Callback callback) {
        // Null or empty URLs, and any URL not starting with "http" (which still admits "https"),
        // stop here before OkHttp's builder would throw; onFailure then runs synchronously on the
        // caller's thread with both arguments null, so callbacks must tolerate a null Call and
        // exception.
        if (StrUtil.isEmptyString(url) || !url.startsWith("http")) {
            callback.onFailure(null, null);
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = sCLIENT_6.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Holds the reply last parsed by toReply; each call overwrites it.
     */
    private static TranslateInfo translateInfo;


    public static void postFileStreamAsyn(String url, File file, Callback callback) {
        // The file is sent under part "file" with the fixed filename "loginfo", whatever the
        // File's own name, next to a user field holding DEVICE_ID.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user", Configs.DEVICE_ID)
                .addFormDataPart("file", "loginfo", RequestBody.create(STREAM, file))
                .build();

        //构建请求
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Call call = sCLIENT_6.newCall(request);
        call.enqueue(callback);

    }

    /**
     * strings must hold at least strCount entries and fileArr at least fileCount paths; a short
     * list makes get throw IndexOutOfBoundsException, which the catch below does not handle.
     */
    public static void postMultipart(String url, String[] strings, int strCount,
                                     ArrayList<String> fileArr,
                                     int fileCount, Callback callback) {
        // The try is here because JSONObject.put in the two-file branch declares JSONException;
        // that exception is swallowed and the callback is then never called.
        try {
            // strCount chooses the text fields: 1 sends only msg from strings[0], 2 also sends
            // phone from strings[1], and any other value sends nothing.
            if (strCount == 1) {
                // fileCount 0 to 4 picks how many leading paths of fileArr are attached; any other
                // value sends nothing and leaves the callback uncalled.
                switch (fileCount) {
                    case 0:
                        // With no files, "images" is still sent, as an empty text field.
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("images", "")
                                .build();
                        Request request2 = new Request.Builder().url(url).post(requestBody).build();
                        Call call2 = sCLIENT_6.newCall(request2);
                        call2.enqueue(callback);
                        break;
                    case 1:
                        // The body reads the file only when OkHttp writes it, so a missing path
                        // surfaces then rather than here.
                        File file = new File(fileArr.get(0));
                        RequestBody fileBody = RequestBody.create(STREAM, file);
                        // Only this one-string, one-file branch adds an empty phone field.
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("phone", "")
                                .addFormDataPart("images", file.getName(), fileBody)
                                .build();
                        Request request = new Request.Builder().url(url).post(requestBody).build();
                        Call call = sCLIENT_6.newCall(request);
                        call.enqueue(callback);
                        break;

                    case 2:
                        File file1, file2;
                        RequestBody fileBody1, fileBody2;
                        file1 = new File(fileArr.get(0));
                        fileBody1 = RequestBody.create(STREAM, file1);

                        file2 = new File(fileArr.get(1));
                        fileBody2 = RequestBody.create(STREAM, file2);

                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject1 = new JSONObject();
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject1.put(file1.getName(), fileBody1);
                        jsonObject2.put(file2.getName(), fileBody2);
                        jsonArray.put(jsonObject1);
                        jsonArray.put(jsonObject2);
                        // Parts are named by list position: the first file goes in images, the
                        // second in images2.
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("images", file1.getName(), fileBody1)
                                .addFormDataPart("images2", file2.getName(), fileBody2)
                                .build();
                        request = new Request.Builder().url(url).post(requestBody).build();
                        call = sCLIENT_6.newCall(request);
                        call.enqueue(callback);
                        break;
                    case 3:
                        File file3, file4, file5;
                        RequestBody fileBody3, fileBody4, fileBody5;
                        // Three files map in list order: index 0 to images, 1 to images2, 2 to
                        // images3.
                        file3 = new File(fileArr.get(0));
                        fileBody3 = RequestBody.create(STREAM, file3);

                        file4 = new File(fileArr.get(1));
                        fileBody4 = RequestBody.create(STREAM, file4);

                        file5 = new File(fileArr.get(2));
                        fileBody5 = RequestBody.create(STREAM, file5);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("images", file3.getName(), fileBody3)
                                .addFormDataPart("images2", file4.getName(), fileBody4)
                                .addFormDataPart("images3", file5.getName(), fileBody5)
                                .build();
                        request = new Request.Builder().url(url).post(requestBody).build();
                        call = sCLIENT_6.newCall(request);
                        call.enqueue(callback);
                        break;
                    case 4:
                        File file6, file7, file8, file9;
                        RequestBody fileBody6, fileBody7, fileBody8, fileBody9;
                        // Four files fill images through images4, the most this method sends.
                        file6 = new File(fileArr.get(0));
                        fileBody6 = RequestBody.create(STREAM, file6);

                        file7 = new File(fileArr.get(1));
                        fileBody7 = RequestBody.create(STREAM, file7);

                        file8 = new File(fileArr.get(2));
                        fileBody8 = RequestBody.create(STREAM, file8);

                        file9 = new File(fileArr.get(3));
                        fileBody9 = RequestBody.create(STREAM, file9);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("images", file6.getName(), fileBody6)
                                .addFormDataPart("images2", file7.getName(), fileBody7)
                                .addFormDataPart("images3", file8.getName(), fileBody8)
                                .addFormDataPart("images4", file9.getName(), fileBody9)
                                .build();
                        request = new Request.Builder().url(url).post(requestBody).build();
                        call = sCLIENT_6.newCall(request);
                        call.enqueue(callback);
                        break;
                }
            } else if (strCount == 2) {
                switch (fileCount) {
                    case 0:
                        // Empty "images" text field again, so the server sees the field even
                        // without files.
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("phone", strings[1])
                                .addFormDataPart("images", "")
                                .build();
                        Request request2 = new Request.Builder().url(url).post(requestBody).build();
                        Call call2 = sCLIENT_6.newCall(request2);
                        call2.enqueue(callback);
                        break;
                    case 1:
                        // Single file under images, next to msg, device_id and phone.
                        File file = new File(fileArr.get(0));
                        RequestBody fileBody = RequestBody.create(STREAM, file);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("phone", strings[1])
                                .addFormDataPart("images", file.getName(), fileBody)
                                .build();
                        Request request = new Request.Builder().url(url).post(requestBody).build();
                        Call call = sCLIENT_6.newCall(request);
                        call.enqueue(callback);
                        break;

                    case 2:
                        File file1, file2;
                        RequestBody fileBody1, fileBody2;
                        file1 = new File(fileArr.get(0));
                        fileBody1 = RequestBody.create(STREAM, file1);

                        file2 = new File(fileArr.get(1));
                        fileBody2 = RequestBody.create(STREAM, file2);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("phone", strings[1])
                                .addFormDataPart("images", file1.getName(), fileBody1)
                                .addFormDataPart("images2", file2.getName(), fileBody2)
                                .build();
                        request = new Request.Builder().url(url).post(requestBody).build();
                        call = sCLIENT_6.newCall(request);
                        call.enqueue(callback);
                        break;
                    case 3:
                        File file3, file4, file5;
                        RequestBody fileBody3, fileBody4, fileBody5;
                        file3 = new File(fileArr.get(0));
                        fileBody3 = RequestBody.create(STREAM, file3);

                        file4 = new File(fileArr.get(1));
                        fileBody4 = RequestBody.create(STREAM, file4);

                        file5 = new File(fileArr.get(2));
                        fileBody5 = RequestBody.create(STREAM, file5);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("phone", strings[1])
                                .addFormDataPart("images", file3.getName(), fileBody3)
                                .addFormDataPart("images2", file4.getName(), fileBody4)
                                .addFormDataPart("images3", file5.getName(), fileBody5)
                                .build();
                        request = new Request.Builder().url(url).post(requestBody).build();
                        call = sCLIENT_6.newCall(request);
                        call.enqueue(callback);
                        break;
                    case 4:
                        File file6, file7, file8, file9;
                        RequestBody fileBody6, fileBody7, fileBody8, fileBody9;
                        file6 = new File(fileArr.get(0));
                        fileBody6 = RequestBody.create(STREAM, file6);

                        file7 = new File(fileArr.get(1));
                        fileBody7 = RequestBody.create(STREAM, file7);

                        file8 = new File(fileArr.get(2));
                        fileBody8 = RequestBody.create(STREAM, file8);

                        file9 = new File(fileArr.get(3));
                        fileBody9 = RequestBody.create(STREAM, file9);
                        requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", strings[0])
                                .addFormDataPart("device_id", Configs.DEVICE_ID)
                                .addFormDataPart("phone", strings[1])
                                .addFormDataPart("images", file6.getName(), fileBody6)
                                .addFormDataPart("images2", file7.getName(), fileBody7)
                                .addFormDataPart("images3", file8.getName(), fileBody8)
                                .addFormDataPart("images4", file9.getName(), fileBody9)
                                .build();
                        request = new Request.Builder().url(url).post(requestBody).build();
                        call = sCLIENT_6.newCall(request);
                        call.enqueue(callback);
                        break;
                }
            }
        } catch (JSONException e) {
            // 忽略
        }
    }

    /**
     * The listener ends each call with onDownloadFinished or onDownloadError; only the URL check's
     * -1 error runs on the caller's thread, every later call runs on OkHttp's worker thread.
     */
    public static void downloadAsyn(final String url, final String dest,
                                    final DownloadListener downloadListener) {
        // Same URL check as getAsyn, reported as error -1 instead of a callback failure.
        if (StrUtil.isEmptyString(url) || !url.startsWith("http")) {
            downloadListener.onDownloadError(-1, "url格式错误");
            return;
        }

        final Request request = new Request.Builder().url(url).build();
        final Call call = sCLIENT_6.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // -2 means no HTTP response arrived at all.
                downloadListener.onDownloadError(-2, "http请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String filename, destFilename = dest;
                    // Taken from the response headers; OkHttp gives -1 when the server sends no
                    // length.
                    long length = response.body().contentLength();
                    if (url.contains("company")) {
                        filename = "update_description.txt";
                    } else
                        filename = url.substring(url.lastIndexOf("/") + 1);
                    // ensureDirectories returns two flags: [1] must be true to go on, and when [0]
                    // is true the filename is appended to dest, so "/sdcard/dl/" becomes
                    // "/sdcard/dl/b.apk"; when [0] is false dest itself is the file path.
                    boolean[] ret = FileData.ensureDirectories(dest);
                    if (ret[1]) {
                        if (ret[0])
                            destFilename = destFilename + filename;

                        File to = new File(destFilename);
                        // FileOutputStream truncates any file already at that path.
                        BufferedOutputStream outputStream = new BufferedOutputStream(
                                new FileOutputStream(to));

                        InputStream inputStream = response.body().byteStream();

                        // Receives dest, not the final file path built above.
                        downloadListener.onDownloadStart(filename, length, dest);
                        // Body is copied in 2 KB chunks.
                        byte[] buffer = new byte[2048];
                        int temp;
                        long progress = 0;
                        try {
                            // read returns -1 at end of stream, and the loop also stops on a
                            // zero-length read.
                            while ((temp = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, temp);
                                progress += temp;
                                // Reports the fraction done, e.g. after two full chunks of a
                                // 10240-byte body 4096 / 10240 = 0.4.
                                downloadListener.onUpdateProgress((float) progress / length);
                            }

                            outputStream.flush();
                        } catch (IOException e) {
                            // -5 carries the exception text; finally still closes both streams,
                            // and onDownloadFinished is skipped.
                            downloadListener.onDownloadError(-5, "下载出错：" + e);
                            return;
                        } finally {
                            // Closing the body stream releases the response; an exception from
                            // either close leaves onResponse without any listener call.
                            outputStream.close();
                            inputStream.close();
                        }

                        // Reached only once the whole body is copied and flushed.
                        downloadListener.onDownloadFinished();
                    } else {
                        // The body is never read on this path, so the response is closed to free
                        // its connection; destFilename still equals dest in the message.
                        response.close();
                        downloadListener.onDownloadError(-4, "创建文件夹出错，dir=" + destFilename);
                    }
                } else {
                    response.close();
                    // -3 covers any non-2xx status.
                    downloadListener.onDownloadError(-3, "response unsuccessful");
                }
            }
        });
    }

    /**
     * Posts the device id, headset name and address, OS, phone model and the given code; a
     * positive reply marks the app activated.
     */
    public static void codeActive(String code) {
        final JSONObject json = new JSONObject();
        try {
            json.put("device_id", Configs.DEVICE_ID)
                    .put("address", BluetoothHeadsetUtil.bAddress)
                    .put("name", BluetoothHeadsetUtil.bName)
                    .put("ostype", "Android")
                    .put("phonemodel", android.os.Build.MODEL)
                    .put("serialcode", code)
                    .put("company", "lunci");
            postJsonAsyn(Configs.CODE_ACTIVE_BLUETOOTH_URL, json.toString(),
                    new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Network failure shows the network_error toast and logs the
                            // exception.
                            Toasty.show(Configs.APP_CONTEXT.getString(R.string.network_error), Toast.LENGTH_SHORT);
                            LogUtil.e("Posting Json message failed! Exception: %s",
                                    e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The whole body is read as a string; a reply that is not JSON lands
                            // in the catch below and only prints a stack trace, with no toast.
                            String result = response.body().string();
                            try {
                                JSONObject json = new JSONObject(result);

                                // A missing result_code defaults to -1 and shows the failure
                                // toast.
                                int code = json.optInt("result_code", -1);
                                JSONObject data = json.optJSONObject("data");

                                if (data != null) {
                                    data.optString("message", "网络数据异常，请稍后再试");
                                }
                                // result_code 1 alone is not enough: data.verfiycode must equal
                                // 20003 for activation.
                                if (code == 1) {
                                    if (data != null) {
                                        // A missing verfiycode defaults to 10003, which is not
                                        // 20003, so it counts as failure.
                                        int verfiy = data.optInt("verfiycode", 10003);
                                        if (verfiy == 20003) {
                                            // The headset from the request is copied into the
                                            // a-fields as the activated device.
                                            BluetoothHeadsetUtil.aName = BluetoothHeadsetUtil.bName;
                                            BluetoothHeadsetUtil.aAddress = BluetoothHeadsetUtil.bAddress;
                                            Configs.ACTIVATION = true;
                                            // Stores false under IS_SHOW_BAIDU_AD in settings.
                                            SettingsData.save("IS_SHOW_BAIDU_AD", false);
                                            Toasty.show(Configs.APP_CONTEXT.getString(R.string.code_active_success), Toast.LENGTH_SHORT);
                                        } else if (verfiy != 20003) {
                                            Toasty.show(Configs.APP_CONTEXT.getString(R.string.code_active_faild), Toast.LENGTH_SHORT);
                                        }
                                    }
                                    // Set whenever result_code is 1, even when data is absent or
                                    // verification failed.
                                    Configs.BLUETOOTH_UP = true;
                                } else {
                                    Toasty.show(Configs.APP_CONTEXT.getString(R.string.code_active_faild), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            // Only building the request JSON can throw here; no request is sent in that case.
            e.printStackTrace();
        }
    }

    /**
     * 翻译
     */
    public static void getTranslate(String text) {
        // The text is added to the message list as a sent message before the request, so it shows
        // before any reply.
        MsgData.addMsg(new Msg(Msg.Type.TEXT_SEND, text));
        String appid = "YOUR_BAIDU_APP_ID";

        // Salt is a fixed value, so the signature depends only on the text.
        String salt = "123456";
        String key = "YOUR_BAIDU_SECRET_KEY";
        // The signature is md5 of appid, text, salt and key concatenated in that order with no
        // separators; the raw text, not its encoded form, is hashed.
        String sign = md5(appid + text + salt + key);
        // Uri.encode percent-escapes the text for the query string; source language is auto and
        // target is zh.
        String getUrl = Configs.TRANSLATE_HOST + "api/trans/vip/translate?q=" + Uri.encode(text)
                + "&from=auto&to=zh&appid=" + appid + "&salt=" + salt + "&sign=" + sign;

        // Goes through getAsyn, so TRANSLATE_HOST must supply an http or https scheme or the
        // failure branch runs with a null exception.
        getAsyn(getUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, Configs.APP_CONTEXT.getString(R.string.translate_error)));
                Log.e("测试", "翻译出错：" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx bodies are passed on too; anything toReply cannot parse becomes the
                // translate_error reply there.
                String result = response.body().string();
                toReply(result);
                Log.e("测试", "翻译结果：" + result);
            }
        });

    }

    // 解析翻译结果，显示并朗读译文
    public static void toReply(String result) {
        // Every failure, such as malformed JSON, a null or empty result list or a null dst, is
        // caught and shown as the translate_error reply.
        try {
            Log.e("测试", "result：" + result);
            Gson gson = new Gson();
            // Gson returns null for an empty body, and the next line's call on it then throws into
            // the catch.
            translateInfo = gson.fromJson(result, TranslateInfo.class);
            Log.e("测试", "translateInfo：" + translateInfo);
            // Only the first translation result is used.
            String dst = translateInfo.getTransResult().get(0).getDst();
            Log.e("测试", "dst：" + dst);
            String to = translateInfo.getTo();
            // Only spaces are escaped before the text goes into the speech URL, so "你 好" becomes
            // "你%20好" while other characters pass unchanged.
            String utf8String = dst.replaceAll(" ", "%20");
            Log.e("测试", "info：" + utf8String);
            // Adds the translation with the parsed reply attached, so the message keeps the full
            // result.
            MsgData.addMsg(new Msg(Msg.Type.TRANSLATE, dst, translateInfo), true, true, true, false);
            // Requests zh speech of the translation with fixed volume, voice, speed and pitch
            // parameters and the token from Configs.
            MediaUtil.play2Translate(Configs.TTS_HOST + "text2audio?lan=zh&ctp=1&cuid=abcdxxx&tok=" + Configs.TTS_TOKEN + "&tex=" + utf8String + "&vol=9&per=1&spd=5&pit=5");
        } catch (Exception e) {
            MsgData.addMsg(new Msg(Msg.Type.TEXT_REPLY, Configs.APP_CONTEXT.getString(R.string.translate_error)));
            Log.e("测试", "翻译出错：" + e);
        }

    }

    /**
     * onDownloadStart comes once before any progress, and onUpdateProgress follows each chunk
     * written.
     */
    public interface DownloadListener {
        void onUpdateProgress(float progress);

        void onDownloadStart(String filename, long length, String dir);

        void onDownloadFinished();

        /**
         * code runs from -1 to -5: bad URL, request failure, unsuccessful status, directory error,
         * copy error.
         */
        void onDownloadError(int code, String msg);
    }

    /**
     * 计算字符串的32位小写md5值
     */
    public static String md5(String string) {
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking turns the signed byte into 0 to 255: byte -1 gives "ff", byte 10 gives
                // "a", padded below to "0a"; 16 bytes times two digits give 32 characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is only a fallback to "".
            e.printStackTrace();
        }
        return "";
    }

}
