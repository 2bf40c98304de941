/*
 * Carries one history row: five current values (light, swetness, swetness2, dwetness, temp), the
 * same five again under h and l prefixes, the id, deviceId and senseId numbers, an sn string and a
 * time string. Every field is a boxed Integer or a String with a plain get/set pair and a toString
 * entry, so a value stays null until its setter runs. No range or cross-field consistency is
 * checked.
 */
package com.landarix.flora.bean;

public class DataHistroy {
    /**
     * Boxed Integer rather than int, so an unset value stays null instead of reading as 0.
     * Unboxing a null one into an int throws NullPointerException.
     */
    private Integer id;
    private String sn;
    /**
     * The h-prefixed and l-prefixed groups below repeat these five names in the same order. Adding
     * a measure therefore means three fields, three getter/setter pairs and three toString
     * entries.
     */
    private Integer light;
    private Integer swetness;
    private Integer swetness2;
    private Integer dwetness;
    private Integer temp;
    private Integer hlight;
    private Integer hswetness;
    private Integer hswetness2;
    private Integer hdwetness;
    private Integer htemp;
    private Integer llight;
    private Integer lswetness;
    private Integer lswetness2;
    private Integer ldwetness;
    private Integer ltemp;
    /**
     * deviceId and senseId are plain numbers with no object reference behind them here. The sn
     * text is held separately.
     */
    private Integer deviceId;
    private Integer senseId;
    /**
     * Stored as text, not a date type, so its format is whatever the setter receives. No parsing
     * or ordering happens in this class.
     */
    private String time;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getLight() {
        return light;
    }

    public void setLight(Integer light) {
        this.light = light;
    }

    public Integer getSwetness() {
        return swetness;
    }

    public void setSwetness(Integer swetness) {
        this.swetness = swetness;
    }

    public Integer getSwetness2() {
        return swetness2;
    }

    public void setSwetness2(Integer swetness2) {
        this.swetness2 = swetness2;
    }

    public Integer getDwetness() {
        return dwetness;
    }

    public void setDwetness(Integer dwetness) {
        this.dwetness = dwetness;
    }

    public Integer getTemp() {
        return temp;
    }

    public void setTemp(Integer temp) {
        this.temp = temp;
    }

    public Integer getHlight() {
        return hlight;
    }

    public void setHlight(Integer hlight) {
        this.hlight = hlight;
    }

    public Integer getHswetness() {
        return hswetness;
    }

    public void setHswetness(Integer hswetness) {
        this.hswetness = hswetness;
    }

    public Integer getHswetness2() {
        return hswetness2;
    }

    public void setHswetness2(Integer hswetness2) {
        this.hswetness2 = hswetness2;
    }

    public Integer getHdwetness() {
        return hdwetness;
    }

    public void setHdwetness(Integer hdwetness) {
        this.hdwetness = hdwetness;
    }

    public Integer getHtemp() {
        return htemp;
    }

    public void setHtemp(Integer htemp) {
        this.htemp = htemp;
    }

    public Integer getLlight() {
        return llight;
    }

    public void setLlight(Integer llight) {
        this.llight = llight;
    }

    public Integer getLswetness() {
        return lswetness;
    }

    public void setLswetness(Integer lswetness) {
        this.lswetness = lswetness;
    }

    public Integer getLswetness2() {
        return lswetness2;
    }

    public void setLswetness2(Integer lswetness2) {
        this.lswetness2 = lswetness2;
    }

    public Integer getLdwetness() {
        return ldwetness;
    }

    public void setLdwetness(Integer ldwetness) {
        this.ldwetness = ldwetness;
    }

    public Integer getLtemp() {
        return ltemp;
    }

    public void setLtemp(Integer ltemp) {
        this.ltemp = ltemp;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getSenseId() {
        return senseId;
    }

    public void setSenseId(Integer senseId) {
        this.senseId = senseId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Null fields print as null, and only sn and time are wrapped in single quotes, e.g.
        // sn='A1', temp=null, time='null'.
        return "DataHistroy{" +
                "id=" + id +
                ", sn='" + sn + '\'' +
                ", light=" + light +
                ", swetness=" + swetness +
                ", swetness2=" + swetness2 +
                ", dwetness=" + dwetness +
                ", temp=" + temp +
                ", hlight=" + hlight +
                ", hswetness=" + hswetness +
                ", hswetness2=" + hswetness2 +
                ", hdwetness=" + hdwetness +
                ", htemp=" + htemp +
                ", llight=" + llight +
                ", lswetness=" + lswetness +
                ", lswetness2=" + lswetness2 +
                ", ldwetness=" + ldwetness +
                ", ltemp=" + ltemp +
                ", deviceId=" + deviceId +
                ", senseId=" + senseId +
                ", time='" + time + '\'' +
                '}';
    }
}
