package com.landarix.flora.bean;

/**
 * One alarm-log entry: its text and when it was raised.
 */
public class FloraLogBean {
    private String content;
    private String time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
