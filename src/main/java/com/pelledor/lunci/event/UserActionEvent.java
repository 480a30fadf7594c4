/*
 * Records an operation and a service string together with an integer action flag.
 */
package com.pelledor.lunci.event;

public class UserActionEvent {
    private String operation;
    private String service;
    private int actionFlag;

    public UserActionEvent(String operation, String service, int actionFlag) {
        this.operation = operation;
        this.service = service;
        this.actionFlag = actionFlag;
    }

    /**
     * This form leaves actionFlag at its default 0, so getActionFlag cannot tell it apart from an
     * explicit 0.
     */
    public UserActionEvent(String operation, String service) {
        this.operation = operation;
        this.service = service;
    }

    public int getActionFlag() {
        return actionFlag;
    }

    public String getOperation() {
        return operation;
    }

    public String getService() {
        return service;
    }
}
