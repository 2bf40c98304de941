/*
 * Builds a SenseDataBean from one JSON record by passing 27 values to its constructor by position;
 * the second value is always null. Each value is read by a lenient getter that prints any
 * exception and returns null instead of throwing.
 */
package com.landarix.flora.util;

import com.landarix.flora.bean.SenseDataBean;

import org.json.JSONObject;

public class SenseDataUtil {
    public static SenseDataBean convertJsonObject2DataBean(JSONObject dataSense) {
        // The argument order must match the constructor's parameter order exactly. The compiler
        // only checks types, so two swapped Integer keys or two swapped String keys would go
        // unnoticed.
        SenseDataBean sense = new SenseDataBean(
            getJsonLong(dataSense,"syncData"),
            null,
            getJsonInt(dataSense,"deviceId"),
            getJsonString(dataSense,"ip"),
            getJsonInt(dataSense,"light"),
            getJsonInt(dataSense,"dwetness"),
            getJsonInt(dataSense,"temp"),
            getJsonInt(dataSense,"water"),
            getJsonInt(dataSense,"ele"),
            getJsonString(dataSense,"sn"),
            getJsonInt(dataSense,"senseDataId"),
            getJsonInt(dataSense,"swetness"),
            getJsonInt(dataSense,"times"),
            getJsonInt(dataSense,"volume"),
            getJsonInt(dataSense,"senseId"),
            getJsonInt(dataSense,"floraId"),
            getJsonString(dataSense,"floraName"),
            getJsonInt(dataSense,"apopore"),
            getJsonInt(dataSense,"health"),
            getJsonLong(dataSense,"timestamp"),
            getJsonString(dataSense,"name"),
            getJsonString(dataSense,"photo"),
            getJsonString(dataSense,"advise"),
            getJsonInt(dataSense,"state"),
            getJsonInt(dataSense,"wInterval"),
            getJsonInt(dataSense,"wWetness"),
            getJsonString(dataSense,"allwetness")
        );
        return sense;
    }

    public static String getJsonString(JSONObject ds, String key) {
        String s = null;
        try {
            // Unlike the int and long getters, a missing key yields "--" instead of null; null
            // comes back only when the key exists but getString fails.
            if (ds.has(key))
                s = ds.getString(key);
            else
                s = "--";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static Integer getJsonInt(JSONObject ds, String key){
        Integer i = null;
        try {
            // A missing key and a value that cannot be read as an int both give null, so callers
            // must handle null Integers.
            if (ds.has(key))
                i = ds.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public static Long getJsonLong(JSONObject ds, String key){
        Long l = null;
        try {
            if (ds.has(key))
                l = ds.getLong(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }
}
