/*
 * Bundles one sensor and device snapshot. It holds the light, dwetness, swetness and temp values,
 * numbers such as water, ele, times and volume, the deviceId, senseId and floraId ids, and display
 * text such as name, photo and advise. An instance is built either empty and then filled by
 * setters, or in one step by the 27-argument constructor; toString lists every field. Every field
 * is a boxed number or a String, so any of them may be null, and Serializable lets a filled
 * instance pass through Java serialization.
 */
package com.landarix.flora.bean;

import java.io.Serializable;

public class SenseDataBean implements Serializable {
	
	/**
	 * syncData and timestamp are Long while the other numbers are Integer, so only these two can
	 * hold values beyond the int range.
	 */
	private Long syncData;
	private Integer deviceDataId;
	private Integer deviceId;
	private String ip;
	private Integer light;
	private Integer dwetness;
	private Integer temp;
	private Integer water;
	private Integer ele;
	private String sn;
	private Integer senseDataId;
	private Integer swetness;
	private Integer times;
	private Integer volume;
	private Integer senseId;
	private Integer floraId;
	private String floraName;
	private Integer apopore;
	private Integer health;
	private Long timestamp;
	private String name;
	private String photo;
	private String advise;
	private Integer state;
	/**
	 * Accessors for the w-prefixed fields keep the lowercase w, as in getwInterval and
	 * setwWetness.
	 */
	private Integer wInterval;
	private Integer wWetness;
	/**
	 * wCount is not a constructor parameter, so it is null after either constructor until
	 * setwCount is called.
	 */
	private Integer wCount;
	/**
	 * Unlike the numeric wetness fields, allwetness is a String. Its format is left entirely to
	 * the code that sets and reads it.
	 */
	private String allwetness;
	
	/**
	 * Leaves every field null so an instance can be created first and filled through the setters.
	 */
	public SenseDataBean() {
		
	}
	
	/**
	 * Most parameters are boxed Integers in one long positional list, so swapping two of them
	 * compiles without complaint and stores each value in the wrong field; match calls against
	 * this order. The assignments store the references as given, with no null or range checks.
	 */
	public SenseDataBean(Long syncData, Integer deviceDataId,
			Integer deviceId, String ip, Integer light, Integer dwetness,
			Integer temp, Integer water, Integer ele, String sn,
			Integer senseDataId, Integer swetness, Integer times, Integer volume, 
			Integer senseId, Integer floraId, String floraName, Integer apopore, 
			Integer health, Long timestamp, String name, String photo,String advise,Integer state,
			Integer wInterval,Integer wWetness, String allwetness) {
		this.wInterval = wInterval;
		this.syncData = syncData;
		this.deviceDataId = deviceDataId;
		this.deviceId = deviceId;
		this.ip = ip;
		this.light = light;
		this.dwetness = dwetness;
		this.temp = temp;
		this.water = water;
		this.ele = ele;
		this.sn = sn;
		this.senseDataId = senseDataId;
		this.swetness = swetness;
		this.times = times;
		this.volume = volume;
		this.senseId = senseId;
		this.floraId = floraId;
		this.floraName = floraName;
		this.apopore = apopore;
		this.health = health;
		this.timestamp = timestamp;
		this.name = name;
		this.photo = photo;
		this.advise = advise;
		this.state = state;
		this.wWetness = wWetness;
		this.wInterval = wInterval;
		this.allwetness = allwetness;
	}
	
	
	public Long getSyncData() {
		return syncData;
	}

	public void setSyncData(Long syncData) {
		this.syncData = syncData;
	}

	public Integer getDeviceDataId() {
		return deviceDataId;
	}

	public void setDeviceDataId(Integer deviceDataId) {
		this.deviceDataId = deviceDataId;
	}

	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getLight() {
		return light;
	}

	public void setLight(Integer light) {
		this.light = light;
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

	public Integer getWater() {
		return water;
	}

	public void setWater(Integer water) {
		this.water = water;
	}

	public Integer getEle() {
		return ele;
	}

	public void setEle(Integer ele) {
		this.ele = ele;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public Integer getSenseDataId() {
		return senseDataId;
	}

	public void setSenseDataId(Integer senseDataId) {
		this.senseDataId = senseDataId;
	}

	public Integer getSwetness() {
		return swetness;
	}

	public void setSwetness(Integer swetness) {
		this.swetness = swetness;
	}

	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public Integer getVolume() {
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

	public Integer getSenseId() {
		return senseId;
	}

	public void setSenseId(Integer senseId) {
		this.senseId = senseId;
	}

	public Integer getFloraId() {
		return floraId;
	}

	public void setFloraId(Integer floraId) {
		this.floraId = floraId;
	}

	public String getFloraName() {
		return floraName;
	}

	public void setFloraName(String floraName) {
		this.floraName = floraName;
	}

	public Integer getApopore() {
		return apopore;
	}

	public void setApopore(Integer apopore) {
		this.apopore = apopore;
	}

	public Integer getHealth() {
		return health;
	}

	public void setHealth(Integer health) {
		this.health = health;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAdvise() {
		return advise;
	}

	public void setAdvise(String advise) {
		this.advise = advise;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getwInterval() {
		return wInterval;
	}

	public void setwInterval(Integer wInterval) {
		this.wInterval = wInterval;
	}

	public Integer getwWetness() {
		return wWetness;
	}

	public void setwWetness(Integer wWetness) {
		this.wWetness = wWetness;
	}

	public Integer getwCount() {
		return wCount;
	}

	public void setwCount(Integer wCount) {
		this.wCount = wCount;
	}

	public String getAllwetness() {
		return allwetness;
	}

	public void setAllwetness(String allwetness) {
		this.allwetness = allwetness;
	}

	@Override
	public String toString() {
		// Strings are quoted and numbers are not, so a null string prints as ip='null', which
		// reads like text, while a null number prints as bare null.
		return "SenseDataBean{" +
				"syncData=" + syncData +
				", deviceDataId=" + deviceDataId +
				", deviceId=" + deviceId +
				", ip='" + ip + '\'' +
				", light=" + light +
				", dwetness=" + dwetness +
				", temp=" + temp +
				", water=" + water +
				", ele=" + ele +
				", sn='" + sn + '\'' +
				", senseDataId=" + senseDataId +
				", swetness=" + swetness +
				", times=" + times +
				", volume=" + volume +
				", senseId=" + senseId +
				", floraId=" + floraId +
				", floraName='" + floraName + '\'' +
				", apopore=" + apopore +
				", health=" + health +
				", timestamp=" + timestamp +
				", name='" + name + '\'' +
				", photo='" + photo + '\'' +
				", advise='" + advise + '\'' +
				", state=" + state +
				", wInterval=" + wInterval +
				", wWetness=" + wWetness +
				", wCount=" + wCount +
				", allwetness='" + allwetness + '\'' +
				'}';
	}
}
