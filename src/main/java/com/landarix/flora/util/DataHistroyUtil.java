/*
 * Maps one JSON record onto a new DataHistroy bean: fifteen integer fields in three groups of five
 * (plain, "l"-prefixed and "h"-prefixed keys) plus a time value formatted by Dateutil. Three
 * lenient getters read the fields. Each returns null when the key is absent or the value cannot be
 * read as the requested type, printing the exception instead of throwing. A partial record
 * therefore still yields a bean, with null gaps.
 */
package com.landarix.flora.util;

import com.landarix.flora.bean.DataHistroy;

import org.json.JSONObject;

public class DataHistroyUtil {
    public static DataHistroy convertJsonObject2DataBean(JSONObject dataSense) {
        DataHistroy dh = new DataHistroy();
        dh.setDwetness(getJsonInt(dataSense,"dwetness"));
        dh.setLight(getJsonInt(dataSense,"light"));
        dh.setSwetness(getJsonInt(dataSense,"swetness"));
        dh.setSwetness2(getJsonInt(dataSense,"swetness2"));
        dh.setTemp(getJsonInt(dataSense,"temp"));

        dh.setLdwetness(getJsonInt(dataSense,"ldwetness"));
        dh.setLlight(getJsonInt(dataSense,"llight"));
        dh.setLswetness(getJsonInt(dataSense,"lswetness"));
        dh.setLswetness2(getJsonInt(dataSense,"lswetness2"));
        dh.setLtemp(getJsonInt(dataSense,"ltemp"));

        dh.setHdwetness(getJsonInt(dataSense,"hdwetness"));
        dh.setHlight(getJsonInt(dataSense,"hlight"));
        dh.setHswetness(getJsonInt(dataSense,"hswetness"));
        dh.setHswetness2(getJsonInt(dataSense,"hswetness2"));
        dh.setHtemp(getJsonInt(dataSense,"htemp"));

        // The raw time is read as a long before Dateutil formats it; a missing or unreadable key
        // yields null at this step.
        dh.setTime(Dateutil.dateFormat(getJsonLong(dataSense,"time")));

        return dh;
    }

    public static String getJsonString(JSONObject ds, String key) {
        String s = null;
        try {
                if (ds.has(key))
                    s = ds.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static Integer getJsonInt(JSONObject ds, String key){
        Integer i = null;
        try {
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
