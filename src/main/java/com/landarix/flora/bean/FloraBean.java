/*
 * Describes one plant record filled from a JSON object. parse reads each key with org.json's opt
 * accessors and stores the result through the matching setter, and the getters then expose the
 * values. Text fields stay null and the seven int fields stay 0 until parse or a setter runs. The
 * class is Serializable and every field is a String or an int, so a filled bean can pass whole
 * through Java serialization.
 */
package com.landarix.flora.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class FloraBean implements Serializable {

    /**
     * Kept as a String even when the JSON holds a number, because optString returns the value's
     * text form.
     */
    private String id;
    private String name;
    private String alias;
    private String englishName;
    private String variety;
    private String function;

    private String photo;
    private String geomancy;
    private String whisper ;
    /**
     * These seven fields are primitive ints, so after parse a missing key cannot be told apart
     * from a real 0.
     */
    private int stemp;
    private int etemp;
    private int light;
    private int humidity;
    private int ventilation;
    private int fertility;
    private int bseason;
    /**
     * The text fields from here down to xiujian are stored exactly as received, each under the
     * same name as its JSON key.
     */
    private String mu;
    private String yamu;
    private String ke;
    private String yake ;
    private String zu;
    private String jie;
    private String shu;
    private String zhong;
    private String men;

    private String gang;
    private String yagang;
    private String turang;
    private String shifei;
    private String jiaoshui;
    private String guanli;

    private String xiujian;
    private String description;
    private String thumbnail;

    /**
     * Overwrites every field on each call, so reusing a bean for a second object leaves nothing
     * from the first. optString returns an empty string for a missing key and optInt returns 0 for
     * a missing or non-numeric one, so no key is required and absent data throws nothing. Example:
     * {"id":"7","stemp":15} gives id "7", stemp 15, name "" and etemp 0. A null json throws
     * NullPointerException at the first line.
     */
    public void parse(JSONObject json) {
        setId(json.optString("id")) ;
        setName(json.optString("name")) ;
        setAlias(json.optString("alias")) ;
        // The JSON key is ename, not englishName. If the key does not match, the value quietly
        // becomes an empty string instead of failing.
        setEnglishName(json.optString("ename")) ;
        setVariety(json.optString("variety")) ;
        // Likewise, the key for function is func.
        setFunction( json.optString("func"));

        setPhoto(json.optString("photo"));
        setGeomancy(json.optString("geomancy")) ;
        setWhisper(json.optString("whisper")) ;
        setStemp( json.optInt("stemp"));
        setEtemp(json.optInt("etemp")) ;
        setLight(json.optInt("light")) ;
        setVentilation( json.optInt("ventilation"));
        setHumidity( json.optInt("humidity"));
        setFertility( json.optInt("fertility"));
        setBseason( json.optInt("bseason"));

        setMu(json.optString("mu")) ;
        setYamu( json.optString("yamu"));
        setKe( json.optString("ke"));
        setYake( json.optString("yake")) ;
        setZu(json.optString("zu")) ;
        setJie( json.optString("jie"));
        setShu(json.optString("shu")) ;
        setZhong(json.optString("zhong")) ;
        setMen( json.optString("men"));

        setGang( json.optString("gang"));
        setYagang(json.optString("yagang")) ;
        setTurang( json.optString("turang"));
        setShifei( json.optString("shifei"));
        setJiaoshui(json.optString("jiaoshui")) ;
        setGuanli(json.optString("guanli")) ;

        setXiujian(json.optString("xiujian")) ;
        setDescription(json.optString("description"));
        setThumbnail( json.optString("thumbnail"));
    }

    /**
     * Getters and setters are plain field access with no validation; parse is the only place where
     * values come from outside.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getVariety() {
        return variety;
    }

    public void setVariety(String variety) {
        this.variety = variety;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getGeomancy() {
        return geomancy;
    }

    public void setGeomancy(String geomancy) {
        this.geomancy = geomancy;
    }

    public String getWhisper() {
        return whisper;
    }

    public void setWhisper(String whisper) {
        this.whisper = whisper;
    }

    public int getStemp() {
        return stemp;
    }

    public void setStemp(int stemp) {
        this.stemp = stemp;
    }

    public int getEtemp() {
        return etemp;
    }

    public void setEtemp(int etemp) {
        this.etemp = etemp;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getVentilation() {
        return ventilation;
    }

    public void setVentilation(int ventilation) {
        this.ventilation = ventilation;
    }

    public int getFertility() {
        return fertility;
    }

    public void setFertility(int fertility) {
        this.fertility = fertility;
    }

    public int getBseason() {
        return bseason;
    }

    public void setBseason(int bseason) {
        this.bseason = bseason;
    }

    public String getMu() {
        return mu;
    }

    public void setMu(String mu) {
        this.mu = mu;
    }

    public String getYamu() {
        return yamu;
    }

    public void setYamu(String yamu) {
        this.yamu = yamu;
    }

    public String getKe() {
        return ke;
    }

    public void setKe(String ke) {
        this.ke = ke;
    }

    public String getYake() {
        return yake;
    }

    public void setYake(String yake) {
        this.yake = yake;
    }

    public String getZu() {
        return zu;
    }

    public void setZu(String zu) {
        this.zu = zu;
    }

    public String getJie() {
        return jie;
    }

    public void setJie(String jie) {
        this.jie = jie;
    }

    public String getShu() {
        return shu;
    }

    public void setShu(String shu) {
        this.shu = shu;
    }

    public String getZhong() {
        return zhong;
    }

    public void setZhong(String zhong) {
        this.zhong = zhong;
    }

    public String getMen() {
        return men;
    }

    public void setMen(String men) {
        this.men = men;
    }

    public String getGang() {
        return gang;
    }

    public void setGang(String gang) {
        this.gang = gang;
    }

    public String getYagang() {
        return yagang;
    }

    public void setYagang(String yagang) {
        this.yagang = yagang;
    }

    public String getTurang() {
        return turang;
    }

    public void setTurang(String turang) {
        this.turang = turang;
    }

    public String getJiaoshui() {
        return jiaoshui;
    }

    public void setJiaoshui(String jiaoshui) {
        this.jiaoshui = jiaoshui;
    }

    public String getShifei() {
        return shifei;
    }

    public void setShifei(String shifei) {
        this.shifei = shifei;
    }

    public String getXiujian() {
        return xiujian;
    }

    public void setXiujian(String xiujian) {
        this.xiujian = xiujian;
    }

    public String getGuanli() {
        return guanli;
    }

    public void setGuanli(String guanli) {
        this.guanli = guanli;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
