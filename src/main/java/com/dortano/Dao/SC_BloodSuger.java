/*
 * Maps one stored glucose reading to the SC_BloodSuger table through xUtils annotations;
 * SCDataBaseUtils creates, queries, updates and trims these rows, and AuthenticateUtils turns them
 * into upload JSON. Numeric readings are kept as text and times as Date.
 */
package com.dortano.Dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/** 
表中字段：
	1、id
	2、macAddress-设备地址
	3、bloodSuger-血糖值
	4、creatTime-测试时的时间
	5、tempreture-温度
	6、type
	7、isHistory-1：历史数据，-1：实时数据
	8、longitude-经度
	9、latitude-纬度
	10、foodStatus
	11、unit
	12、addTime-存入数据库的时间
	13、uploadTime-上传的时间
	14、isCommitServer-是否已提交服务器
*/
@Table(name = "SC_BloodSuger")
public class SC_BloodSuger {

	/**
	 * Primary key; updateDatas writes committed rows back by it and handerCapacity deletes by id
	 * range.
	 */
	@Id
	@NotNull
	private int id;
	
	/**
	 * Stored with colons as the device reports it; the upload strips them.
	 */
	@Column(column = "macAddress")
	private String macAddress;
	
	/**
	 * Holds String.valueOf of a float, such as 5.6f as "5.6", and is parsed back with
	 * Double.valueOf when uploaded.
	 */
	@Column(column = "bloodSuger")
	private String bloodSuger;
	
	/**
	 * Together with macAddress, the key used to spot duplicates and to find a row again after
	 * upload.
	 */
	@Column(column = "creatTime")
	private Date creatTime;
	
	@Column(column = "tempreture")
	private String tempreture;
	
	@Column(column = "type")
	private String type;
	
	/**
	 * Text flag, "1" for history and "-1" for live readings, sent unchanged as isHistoricalData.
	 */
	@Column(column = "isHistory")
	private String isHistory;
	
	@Column(column = "longitude")
	private String longitude;
	
	@Column(column = "latitude")
	private String latitude;
	
	@Column(column = "foodStatus")
	private String foodStatus;
	
	@Column(column = "unit")
	private String unit;
	
	/**
	 * Set to the insert time by the save paths in SCDataBaseUtils.
	 */
	@Column(column = "addTime")
	private Date addTime;
	
	@Column(column = "uploadTime")
	private Date uploadTime;
	
	/**
	 * Starts false; getUnCommitedDatas selects rows where it is not true, and updateDatas sets it
	 * along with uploadTime after an accepted upload.
	 */
	@Column(column = "isCommitServer")
	private boolean isCommitServer = false;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public String getBloodSuger()
	{
		return bloodSuger;
	}

	public void setBloodSuger(String bloodSuger)
	{
		this.bloodSuger = bloodSuger;
	}

	public String getFoodStatus()
	{
		return foodStatus;
	}

	public void setFoodStatus(String foodStatus)
	{
		this.foodStatus = foodStatus;
	}

	public Date getCreatTime()
	{
		return creatTime;
	}

	public void setCreatTime(Date creatTime)
	{
		this.creatTime = creatTime;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getTempreture()
	{
		return tempreture;
	}

	public void setTempreture(String tempreture)
	{
		this.tempreture = tempreture;
	}

	public String getIsHistory()
	{
		return isHistory;
	}

	public void setIsHistory(String isHistory)
	{
		this.isHistory = isHistory;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public Date getAddTime()
	{
		return addTime;
	}

	public void setAddTime(Date addTime)
	{
		this.addTime = addTime;
	}

	public Date getUploadTime()
	{
		return uploadTime;
	}

	public void setUploadTime(Date uploadTime)
	{
		this.uploadTime = uploadTime;
	}

	public boolean isCommitServer()
	{
		return isCommitServer;
	}

	public void setCommitServer(boolean isCommitServer)
	{
		this.isCommitServer = isCommitServer;
	}

	
}
