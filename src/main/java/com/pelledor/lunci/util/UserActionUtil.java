/*
 * Counts user actions per day in a local store and uploads them. Each record is keyed by a Long
 * parsed from the yyyyMMdd day digits followed by an event ID. A key not yet stored becomes a new
 * record, queued in list or replyList and written in a batch; records already stored under that
 * key get one more click. addUserAction derives the event ID from a service name and action flag,
 * while getActionCount takes it directly. postData sends the stored records as JSON and, when the
 * reply contains "success", empties both lists and the store.
 */
package com.pelledor.lunci.util;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.data.UserActionsInfoData;
import com.pelledor.lunci.event.UserActionEvent;
import com.pelledor.lunci.model.UserActionsInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum UserActionUtil {
    INSTANCE;

    /**
     * Holds records created by getActionCount. They are written to the store by addActionCount and
     * emptied in postData's success path.
     */
    private List<UserActionsInfo> list = new ArrayList<>();
    /**
     * Holds records created by addUserAction, written at the end of each call and emptied only in
     * postData's success path.
     */
    private List<UserActionsInfo> replyList = new ArrayList<>();
    /**
     * Captured once when INSTANCE is created, as eight digits yyyyMMdd; every key and datetime
     * below uses this day.
     */
    private String date = TimeUtil.getCurrentDate();

    /**
     * Does nothing when no record is queued, and list is not cleared here.
     */
    public void addActionCount() {

        if (list != null && list.size() >= 1) {
            UserActionsInfoData.UserAction.INSTANCE.getInstance().addUserAction(list);
        }

    }

    /**
     * For a key not yet stored, count becomes the new record's click number. For stored records
     * count is ignored, and each record grows by one.
     */
    public void getActionCount(int eventID, int count) {
        StringBuilder stringBuilder = new StringBuilder(date);
        // Turns yyyyMMdd into yyyy-MM-dd. The first insert shifts the month, so the second dash
        // goes at index 7 rather than 6.
        stringBuilder.insert(4, "-");
        stringBuilder.insert(7, "-");
        // The key is the day digits followed by eventID's decimal digits. Because the text starts
        // with the year, Long.decode parses it as plain decimal.
        Long key = Long.decode(date + eventID + "");
        // A new record is kept in memory only; it reaches the store when addActionCount runs.
        if (UserActionsInfoData.UserAction.INSTANCE.getInstance().load(key).size() < 1) {
            list.add(
                    new UserActionsInfo(Long.decode(date + eventID + ""), Configs.DEVICE_ID, eventID, null, null, count,
                    stringBuilder.toString(), Configs.CITY));
        } else {
            // This local list hides the field of the same name, and the loaded records are updated
            // in the store directly.
            List<UserActionsInfo> list = UserActionsInfoData.UserAction.INSTANCE.getInstance()
                    .load(Long.decode(date + eventID + ""));
            if (list != null && list.size() >= 1) {
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).setClickNum(list.get(j).getClickNum() + 1);
                }
                UserActionsInfoData.UserAction.INSTANCE.getInstance().update(list);
            }
        }
    }

    public void addUserAction(List<UserActionEvent> list) {
        StringBuilder stringBuilder = new StringBuilder(date);
        stringBuilder.insert(4, "-");
        stringBuilder.insert(7, "-");
        for (int i = 0; i < list.size(); i++) {
            String service = list.get(i).getService();
            String operation = list.get(i).getOperation();
            String eventID = "";
            // Each service name maps to a two-digit prefix joined as text to the action flag.
            // WEATHER with flag 2 gives "522", and names not listed use "99".
            switch (list.get(i).getService()) {
                case "CHAT":
                    eventID = "30" + list.get(i).getActionFlag();//闲聊
                    break;
                case "IDIOM":
                    eventID = "31" + list.get(i).getActionFlag();//成语
                    break;
                case "STORY":
                    eventID = "32" + list.get(i).getActionFlag();
                    break;
                case "JOKE":
                    eventID = "33" + list.get(i).getActionFlag();
                    break;
                case "BAIKE":
                    eventID = "34" + list.get(i).getActionFlag();//百科
                    break;
                case "SURNAME":
                    eventID = "35" + list.get(i).getActionFlag();
                    break;
                case "POETRY":
                    eventID = "36" + list.get(i).getActionFlag();//诗词
                    break;
                case "COOKBOOK":
                    eventID = "38" + list.get(i).getActionFlag();//菜谱
                    break;
                case "HEALTH":
                    eventID = "39" + list.get(i).getActionFlag();//健康
                    break;
                case "APPLICATION":
                    eventID = "40" + list.get(i).getActionFlag();
                    break;
                case "WEBSITE":
                    eventID = "41" + list.get(i).getActionFlag();//网址
                    break;
                case "SEARCH":
                    eventID = "43" + list.get(i).getActionFlag();//搜索
                    break;
                case "ALARM":
                    eventID = "44" + list.get(i).getActionFlag();//闹钟
                    break;
                case "SCHEDULE":
                    eventID = "45" + list.get(i).getActionFlag();//日程
                    break;
                case "DATETIME":
                    eventID = "46" + list.get(i).getActionFlag();//时间
                    break;
                case "TRANSLATION":
                    eventID = "48" + list.get(i).getActionFlag();
                    break;
                case "CALC":
                    eventID = "49" + list.get(i).getActionFlag();
                    break;
                case "UNITCONVERSIC":
                    eventID = "50" + list.get(i).getActionFlag();//单位换算
                    break;
                case "WEATHER":
                    eventID = "52" + list.get(i).getActionFlag();//天气
                    break;
                case "NEWS":
                    eventID = "53" + list.get(i).getActionFlag();
                    break;
                case "FINANCE":
                    eventID = "54" + list.get(i).getActionFlag();//金融
                    break;
                case "MAP":
                    eventID = "55" + list.get(i).getActionFlag();
                    break;
                case "RESTAURANT":
                    eventID = "57" + list.get(i).getActionFlag();//美食
                    break;
                case "FLIGHT":
                    eventID = "58" + list.get(i).getActionFlag();
                    break;
                case "TRAIN":
                    eventID = "59" + list.get(i).getActionFlag();//火车
                    break;
                case "MUSIC":
                    eventID = "60" + list.get(i).getActionFlag();
                    break;
                case "CONTACT":
                    eventID = "61" + list.get(i).getActionFlag();//通讯录
                    break;
                case "TELEPHONE":
                    eventID = "62" + list.get(i).getActionFlag();
                    break;
                case "MESSAGESEND":
                    eventID = "63" + list.get(i).getActionFlag();//短信
                    break;
                default:
                    eventID = "99" + list.get(i).getActionFlag();
            }
            // Uses the same day-plus-event key scheme as getActionCount.
            List<UserActionsInfo> savedList = UserActionsInfoData.UserAction.INSTANCE.getInstance()
                    .load(Long.decode(date + eventID + ""));
            if (savedList.size() < 1) {
                // A first occurrence starts at one click and carries the event's operation and
                // service; eventID is parsed again as an int for the record.
                replyList.add(
                        new UserActionsInfo(Long.decode(date + eventID + ""), Configs.DEVICE_ID,
                        Integer.parseInt(eventID), operation, service, 1,
                        stringBuilder.toString(), Configs.CITY));
            } else {
                // Each stored record for the key gains one click, and they are written back in one
                // update.
                if (savedList != null && savedList.size() >= 1) {
                    for (int j = 0; j < savedList.size(); j++) {
                        savedList.get(j).setClickNum(savedList.get(j).getClickNum() + 1);
                    }
                    UserActionsInfoData.UserAction.INSTANCE.getInstance().update(savedList);
                }
            }
        }

        // New records from the whole loop are written in a single call after it.
        if (replyList != null && replyList.size() >= 1) {
            UserActionsInfoData.UserAction.INSTANCE.getInstance().addUserAction(replyList);
        }
    }

    /**
     * The request is asynchronous, so this returns before the upload finishes; the lists and store
     * are emptied later, from the callback.
     */
    public void postData() {
        try {
            final List<UserActionsInfo> userList = UserActionsInfoData.UserAction.INSTANCE.getInstance()
                    .loadAllUserActions();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < userList.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("device_id", userList.get(i).getDeviceID());
                json.put("event_id", userList.get(i).getEventID());
                json.put("operation", userList.get(i).getOperation());
                json.put("service", userList.get(i).getService());
                json.put("click_nums", userList.get(i).getClickNum());
                json.put("datetime", userList.get(i).getDateTime());
                jsonArray.put(json);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("click_info", jsonArray);
            jsonObject.put("os", "Android");
            jsonObject.put("location", Configs.CITY);
            HttpUtil.postJsonAsyn(Configs.BACKEND_HOST + "operation/userclick/",
                    jsonObject.toString(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Nothing is cleared on failure, so the stored records stay and are
                            // sent again by the next postData.
                            LogUtil.e("上传数据失败", e);

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String jsonStr = response.body().string();
                            // Any body containing the text "success" counts as success. Any other
                            // reply logs the HTTP code and keeps the data.
                            if (jsonStr.contains("success")) {
                                // Both lists and the whole store are emptied, so counting restarts
                                // from new records.
                                list.clear();
                                replyList.clear();
                                UserActionsInfoData.UserAction.INSTANCE.getInstance().deleteAll();
                            } else {
                                LogUtil.e("上传数据失败", response.code());

                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }
}
