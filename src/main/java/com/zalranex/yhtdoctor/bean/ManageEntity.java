/*
 * Carries income figures for one doctor with plain getters and setters. Total income and units
 * sold are held as strings, while the remaining balance is an int.
 */
package com.zalranex.yhtdoctor.bean;

/** 项目
 * 收益管理一层
 */
public class ManageEntity {

	private String doctor_income;
	//总收益
	private int doctor_balance;
	//剩余
	private String doctor_order_num;
	//已售数量

	public String getDoctor_income() {
		return doctor_income;
	}

	public void setDoctor_income(String doctor_income) {
		this.doctor_income = doctor_income;
	}

	/**
	 * Balance is the only numeric field, so any sums over income or units sold must parse those
	 * strings first.
	 */
	public int getDoctor_balance() {
		return doctor_balance;
	}

	public void setDoctor_balance(int doctor_balance) {
		this.doctor_balance = doctor_balance;
	}

	public String getDoctor_order_num() {
		return doctor_order_num;
	}

	public void setDoctor_order_num(String doctor_order_num) {
		this.doctor_order_num = doctor_order_num;
	}
}
