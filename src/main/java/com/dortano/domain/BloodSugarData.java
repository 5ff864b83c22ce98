/*
 * Serializable record of one blood glucose test: ambient temperature, test count, result code,
 * glucose value, a history marker and test time, with plain getters and setters; being
 * Serializable it can be carried in a Bundle through SN_MainMsg.sendMsg.
 */
package com.dortano.domain;

import java.io.Serializable;
import java.util.Date;

public class BloodSugarData implements Serializable{

	/**
	 * Changing this makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 7408502956488697631L;
	//环境温度：
	private float temperature;
	//测试次数
	private int dataNum;
	//code码：用于异常值查询；
	private byte code;
	//血糖数值
	private float bloodSugarValue;
	//该血糖数值是否为历史数据
	private String isHistory;
	//测试时间
	private Date creatTime;
	
	public int getDataNum() {
		return dataNum;
	}
	public void setDataNum(int dataNum) {
		this.dataNum = dataNum;
	}
	public String getIsHistory() {
		return isHistory;
	}
	public void setIsHistory(String isHistory) {
		this.isHistory = isHistory;
	}
	/**
	 * Returns the stored Date itself, so changing it changes this record.
	 */
	public Date getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}
	
	public float getBloodSugarValue() {
		return bloodSugarValue;
	}
	public void setBloodSugarValue(float bloodSugarValue) {
		this.bloodSugarValue = bloodSugarValue;
	}
	public byte getCode() {
		return code;
	}
	public void setCode(byte code) {
		this.code = code;
	}
	public float getTemperature() {
		return temperature;
	}
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
	
}
