/*
 * Keeps glucose readings and the cloud token in a local SQLite database through one static xUtils
 * DbUtils, which createDateBaseIfNoExist must set up before any other method runs. New readings
 * are checked against stored rows for duplicates, the table is trimmed by handerCapacity before
 * inserts, and fresh readings go to AuthenticateUtils.uploadDatas. When the server accepts them,
 * updateDatas marks the matching rows committed and clears SN_MainHandler.isUploadBusy. A single
 * BaseInfo row holds the access token, its expiry and the session key used for signing and
 * encryption. DbException is printed and swallowed throughout.
 */
package com.dortano.Dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SCDataBaseUtils {

	/**
	 * Shared handle for every method below; stays null until createDateBaseIfNoExist runs.
	 */
	private static DbUtils db = null;
	
	public static void createDateBaseIfNoExist(Context context)
	{
		// Only the readings table is created here; the token table is created on first save in
		// saveInfo2DB.
		db = DbUtils.create(context,"Dortano");
		db.configDebug(false);
		try {
			db.createTableIfNotExist(SC_BloodSuger.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static DbUtils getDbUtils()
	{
		// Transactions are enabled on each hand-out, as every query method here also does before
		// its own work.
		db.configAllowTransaction(true);
		return db;
	}
	
	/**
	 * 保存一条血糖数据（已存在则跳过），并上传到服务器。
	 * @param msg
	 * @param isHistory
	 * @param uploadTime
	 */
	public static void addCurrentDataToDataBase(BloodSugarData msg, boolean isHistory, Date uploadTime)
	{
		// Trimming runs before the duplicate check, so the table is capped even when this reading
		// turns out to be a duplicate.
		handerCapacity();
		try {
			db.configAllowTransaction(true);
			// A duplicate here means the exact same creation time and the connected device's
			// address; history imports instead match any time within the same minute.
			Selector select = Selector.from(SC_BloodSuger.class).where("creatTime", "=", msg.getCreatTime()).and("macAddress","=",SN_Device.getDevice().getAddress());;
			SC_BloodSuger s = db.findFirst(select);
			if(s != null)
			{
				//这条数据已经被保存
				return;
			}
		} catch (DbException e) {
			// If the lookup fails, the reading is still saved and uploaded.
			e.printStackTrace();
		}
		
		SC_BloodSuger data = new SC_BloodSuger();
		
		data.setMacAddress(SN_Device.getDevice().getAddress());
		data.setBloodSuger(String.valueOf(msg.getBloodSugarValue()));
		data.setCreatTime(msg.getCreatTime());
		data.setTempreture(String.valueOf(msg.getTemperature()));
		
		if(isHistory)
		{
			data.setIsHistory("1");
		}
		else
		{
			// -1 marks a live reading and 1 a history one, matching the field list in
			// SC_BloodSuger.
			data.setIsHistory("-1");
		}
		
		long timeMillis = System.currentTimeMillis();
		Date ds = new Date(timeMillis + 0);
		data.setAddTime(ds);
		
		// A non-null uploadTime stores the row as already committed, so getUnCommitedDatas will
		// not return it; the upload below is made in both cases.
		if(uploadTime != null)
		{
			data.setUploadTime(uploadTime);
			data.setCommitServer(true);
			
		}
		else
		{
			data.setCommitServer(false);
		}
		
		db.configAllowTransaction(true);
		try {
			db.save(data);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		//将数据上传到服务器
		ArrayList<BloodSugarData> currentDatas = new ArrayList<BloodSugarData>();
		currentDatas.add(msg);
		// On success updateDatas finds this row again by creation time and current device address.
		AuthenticateUtils.uploadDatas(currentDatas);
	}
	
	/**
	 * Each reading with no stored row in the same minute is saved as history, and all of them go
	 * up in one upload; a reading whose lookup throws is neither saved nor sent.
	 */
	public static void addHistoryToDataBase(ArrayList<BloodSugarData> datas,boolean isHistory, Date uploadTime)
	{
		handerCapacity();
		ArrayList<BloodSugarData> newDatas = new ArrayList<BloodSugarData>();
		for(int i=0;i<datas.size();i++)
		{
			try
			{
				db.configAllowTransaction(true);
				Date oldDate = new Date(datas.get(i).getCreatTime().getTime());
				//忽略秒数，按同一分钟内的时间查询
				oldDate.setSeconds(0);
				Date dateMax = new Date(oldDate.getTime() + 60000);
				Selector select = Selector.from(SC_BloodSuger.class).where(
						WhereBuilder.b("creatTime", ">=", oldDate).and("creatTime","<",dateMax))
						.and("macAddress","=",SN_Device.getDevice().getAddress());
				SC_BloodSuger s = db.findFirst(select);
				if(s != null)
				{
					//这条数据已经被保存
				}
				else
				{
					newDatas.add(datas.get(i));
				}
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		
		//开始把所有新的数据存入数据库
		for(int i=0;i<newDatas.size();i++)
		{
			// add saves with isCommitServer false, so these rows stay uncommitted until
			// updateDatas succeeds.
			add(newDatas.get(i), true);
		}
		
		//将历史数据提交服务器
		if(newDatas.size()>0)
			AuthenticateUtils.uploadDatas(newDatas);
	}
	
	/**
	 * Logs every stored reading's creation time and value; nothing is returned.
	 */
	public static void findAllDatas()
	{
		db.configAllowTransaction(true);
		List<SC_BloodSuger> list;
		try {
			list = db.findAll(Selector.from(SC_BloodSuger.class));
			for(int i=0;i<list.size();i++)
			{
				LogUtil.log("db", list.get(i).getCreatTime().toLocaleString()+"值："+list.get(i).getBloodSuger());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Saves one fixed sample reading ten times through the same object, stopping at the first
	 * DbException.
	 */
	public static void test()
	{
		SC_BloodSuger data = new SC_BloodSuger();
		
		data.setMacAddress(SN_Device.getDevice().getAddress());
		data.setBloodSuger("37.78");
		
		long timeMillis = System.currentTimeMillis();
		Date ds = new Date(timeMillis + 0);
		data.setCreatTime(ds);
		data.setTempreture("12.12");
		data.setIsHistory("-1");
		data.setFoodStatus("午后");
		data.setLatitude("133.00");
		data.setLongitude("1233.00");
		data.setUnit("2");
		data.setUploadTime(ds);
		data.setCommitServer(false);
		
		db.configAllowTransaction(true);
		for(int i=0;i<10;i++)
		{
			try {
				db.save(data);
			} catch (DbException e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	/**
	 * Removes all readings; the BaseInfo token row is kept.
	 */
	public static void deleteAll()
	{
		try {
			db.configAllowTransaction(true);
			db.deleteAll(SC_BloodSuger.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same field mapping as addCurrentDataToDataBase but always uncommitted, with no duplicate
	 * check, trimming or upload; callers do those.
	 */
	private static void add(BloodSugarData msg, boolean isHistory)
	{
		SC_BloodSuger data = new SC_BloodSuger();
		
		data.setMacAddress(SN_Device.getDevice().getAddress());
		data.setBloodSuger(String.valueOf(msg.getBloodSugarValue()));
		data.setCreatTime(msg.getCreatTime());
		data.setTempreture(String.valueOf(msg.getTemperature()));
		
		if(isHistory)
		{
			data.setIsHistory("1");
		}
		else
		{
			data.setIsHistory("-1");
		}
		data.setCommitServer(false);
		
		long timeMillis = System.currentTimeMillis();
		Date ds = new Date(timeMillis + 0);
		data.setAddTime(ds);
		
		try {
			db.save(data);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
     * 上报成功后，将表中对应数据的isCommitServer字段更新为true，uploadTime为上报的时间
     * @param list
     */
	@SuppressWarnings("unchecked")
	public static <T> void updateDatas(ArrayList<T> list)
	{
		// The element type is judged by element 0 on every pass. Each finally clears isUploadBusy,
		// so the flag is already false after the first item while later items are still being
		// updated.
		SC_BloodSuger s;
		for(int i=0;i<list.size();i++)
		{
			if(list.get(0) instanceof BloodSugarData)
			{
				try
				{
					db.configAllowTransaction(true);
					BloodSugarData bd = (BloodSugarData) list.get(i);
					// Live readings carry no id, so the row is found again by creation time and
					// current device address, the key used when it was saved.
					Selector select = Selector.from(SC_BloodSuger.class).where("creatTime", "=", bd.getCreatTime()).and("macAddress","=",SN_Device.getDevice().getAddress());;
					s = db.findFirst(select);
					s.setCommitServer(true);
					long timeMillis = System.currentTimeMillis();
					s.setUploadTime(new Date(timeMillis));
					db.update(s, "isCommitServer","uploadTime");
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
				finally
				{
					SN_MainHandler.isUploadBusy = false;
				}
			}
			else
			{		
				// Rows from getUnCommitedDatas carry their id, so update writes back by primary
				// key without a lookup.
				s = (SC_BloodSuger) list.get(i);
				try
				{
					db.configAllowTransaction(true);
					long timeMillis = System.currentTimeMillis();
					s.setUploadTime(new Date(timeMillis));
					s.setCommitServer(true);
					// 按主键更新isCommitServer和uploadTime字段
					db.update(s, "isCommitServer","uploadTime");
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
				finally
				{
					SN_MainHandler.isUploadBusy = false;
				}
			}
		}
	}
	
	/**
	 * 获取未提交的数据
	 * @return
	 */
	public static ArrayList<SC_BloodSuger> getUnCommitedDatas()
	{
		db.configAllowTransaction(true);
		// Matches rows saved with isCommitServer false, as add does and as
		// addCurrentDataToDataBase does when uploadTime is null.
		Selector select = Selector.from(SC_BloodSuger.class).where("isCommitServer","!=",true);
		try {
			List<SC_BloodSuger> s = db.findAll(select);
			int dataCount = s.size();
			//一次最多提交100条数据
			if(dataCount > 100)
			{
				// Only the first 100 rows in findAll order are returned; with 250 pending, 100
				// come back and 150 wait for another call.
				dataCount = 100;
			}
			//返回未提交的数据
			ArrayList<SC_BloodSuger> list = new ArrayList<SC_BloodSuger>();
			for(int i=0;i<dataCount;i++)
			{
				list.add(s.get(i));
			}
			return list;
		} catch (DbException e) {
			e.printStackTrace();
		}
		// null signals a query failure, distinct from an empty list when nothing is pending.
		return null;
	}
	
	private static void handerCapacity()
	{
		try {
			db.configAllowTransaction(true);
			//获取SC_BloodSuger表中数据总数
			long totalNums = db.count(SC_BloodSuger.class);
			//获取第一条数据的ID
			SC_BloodSuger data = db.findFirst(SC_BloodSuger.class);
			if(data != null)
			{
				int first = data.getId();
				// Trimming runs only above 10000 rows; with the first found row's id at 12000,
				// every row with id below 3000 is deleted.
				if(totalNums > 10000)
				{
					db.delete(SC_BloodSuger.class,WhereBuilder.b("id", "<",first - 9000));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/** 将Token/Session保存到Db中
	 * @param info
	 */
	public static void saveInfo2DB(BaseInfo info)
	{
		// Clearing the table before saving keeps a single token row, which isTokenValid and
		// getTokenAndSession read with findFirst; if deleteAll throws, the save is skipped.
		db.configDebug(false);
		try {
			db.createTableIfNotExist(BaseInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			db.deleteAll(BaseInfo.class);
			db.save(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 检查数据库中的token是否仍未超时
	 * @return boolean
	*/
	public static boolean isTokenValid()
	{
		db.configAllowTransaction(true);
		//mode为1时不检查token
		if(Consts.mode == 1)
		{
			return true;
		}
		
		BaseInfo info;
		try {
			info = db.findFirst(Selector.from(BaseInfo.class));
			if(info != null)
			{
				//未超时则token有效，超时则返回false以重新获取token
				long expires = Long.valueOf(info.getAccessTokenExpire()).longValue();
				// Expiry is compared in seconds, and equality still counts as valid: a stored 1000
				// against a clock of 1000.9 s gives 1000 >= 1000, true.
				long currentUtil = System.currentTimeMillis()/1000;
				return expires >= currentUtil;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// No token row and a failed query both report an expired token, which makes
		// authHttpRequest fetch a new one.
		return false;
	}
	
	/**
	 * 从数据库里获取Token和Session的值
	 * @return
	 */
	public static String[] getTokenAndSession()
	{
		db.configAllowTransaction(true);
		// Index 0 is the access token and 1 the session key; null comes back when no row exists or
		// the query fails, and callers index the result directly.
		String[] strs = new String[2];
		BaseInfo info;
		try {
			info = db.findFirst(Selector.from(BaseInfo.class));
			if(info != null)
			{
				strs[0] = info.getAccessToken();
				strs[1] = info.getSessionKey();
				return strs;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
}
