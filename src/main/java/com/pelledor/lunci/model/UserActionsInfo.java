/*
 * A mutable record of one user action: device, event, operation, service, click count, time and
 * location, with a getter and setter for each. The tests show two replies of the same service
 * stored as one row whose click count is 2, and an upload that sends the rows and then empties the
 * table.
 */
package com.pelledor.lunci.model;

/**
 * Entity of table "USER_ACTIONS_INFO", read and written by UserActionsInfoDao. A null ID means the
 * row is not stored yet.
 */
public class UserActionsInfo {
    /**
     * A boxed Long, unlike the int fields, so that the unstored state can be represented by null.
     */
    private Long ID;
    private String deviceID;
    private int eventID;
    private String operation;
    private String service;
    /**
     * Counts repeated actions of one service in a single row; in the tests two identical replies
     * give one row with a value of 2.
     */
    private int clickNum;
    /**
     * Stored as a string, so nothing here checks or parses its format.
     */
    private String dateTime;
    private String location;

    public UserActionsInfo(Long ID, String deviceID, int eventID, String operation, String service,
            int clickNum, String dateTime, String location) {
        this.ID = ID;
        this.deviceID = deviceID;
        this.eventID = eventID;
        this.operation = operation;
        this.service = service;
        this.clickNum = clickNum;
        this.dateTime = dateTime;
        this.location = location;
    }

    public Long getID() {
        return ID;
    }

    /**
     * The only way for ID to change after construction.
     */
    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
