/*
 * Talks to the cloud through signed JSON POST requests. authHttpRequest fetches a new access token
 * and session key when the stored token has expired, then answers the device's authentication
 * request carrying seq. uploadDatas sends glucose readings whose body getBodys turns into JSON and
 * AES-encrypts with that session key. Both requests sign a millisecond timestamp and a nonce
 * derived from it with Consts.SecretKey, and share the token through SCDataBaseUtils, so a token
 * must be stored before an upload can build its head and body. Upload completion is signalled by
 * clearing SN_MainHandler.isUploadBusy.
 */
package com.dortano.Dao;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.services.SN_ReportProtoBufLib;
import com.dortano.utils.ACSignerUtil;
import com.dortano.utils.AesUtil;
import com.dortano.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUtils {

	/**
	 * seq is passed unchanged to SN_ReportProtoBufLib.AuthResponse, either at once or from the
	 * HTTP callback after the new token is stored; a reply whose statusCode is not "00" produces
	 * neither a response nor a failure message.
	 */
	public static void authHttpRequest(final int seq)
	{
		//token 仍可用时直接回应认证，否则向云端获取新的 token
		if(!SCDataBaseUtils.isTokenValid())
		{
            HttpUtils https = new HttpUtils();
			RequestParams params = new RequestParams();
			// One timestamp feeds the nonce, the body and the signed string, so all three must
			// come from this single reading.
			long currentTimes = System.currentTimeMillis();
			String nonce = ACSignerUtil.genNonce(currentTimes, 16);
			// 增加头域
			params.addHeader("Content-Type", "text/json");
			params.addHeader("X-Zc-Major-Domain", "dortano");
			params.addHeader("X-Zc-Access-Mode", "1");
			// Colons are dropped from the device address, so AA:BB:CC:DD:EE:FF is sent as
			// AABBCCDDEEFF; getBodys strips addresses the same way.
			String address = SN_Device.getDevice().getAddress().replace(":", "");
			// The signed string is built from exactly the six values written to the body below;
			// keep the two lists in step when changing either.
			String combineString = ACSignerUtil.getCombineSortedString(String.valueOf(currentTimes), nonce, address, "1", Consts.AccessKey, SN_MainHandler.IMEI);
			JSONObject json = new JSONObject();
			try {
				json.put("timeStamp", String.valueOf(currentTimes));
				json.put("randomNumber", nonce);
				json.put("deviceId", address);
				json.put("deviceType", "1");
				json.put("accessKey", Consts.AccessKey);
				json.put("phoneId", SN_MainHandler.IMEI);
				String sig = ACSignerUtil.genSignature(Consts.SecretKey, combineString);
				json.put("signature", sig);
				String content = json.toString();
				params.setBodyEntity(new StringEntity(content,"UTF-8"));
			} catch (Exception e) {
				// A failure while building the body is only printed; the request below is still
				// sent with whatever body was set.
				e.printStackTrace();
			}
			https.send(HttpRequest.HttpMethod.POST, "http://router.ablecloud.cn:5000/SDK/v1/getSDKAuth",params,new RequestCallBack<String>( ) {
				
	            public void onSuccess(ResponseInfo<String> responseInfo)
	            {
	            	LogUtil.log("AuthenticateUtils", "auth response received");
	            	try 
	            	{
						//解析json
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String errCode = jsonObject.getString("statusCode");
						if("00".equals(errCode))
						{
							BaseInfo info = new BaseInfo();
							info.setAccessToken(jsonObject.getString("accessToken"));
							// The expiry is parsed and turned back into text, so a non-numeric
							// value throws and ends in the failure message below; isTokenValid
							// later compares it with the clock in seconds.
							long expire = Long.valueOf(jsonObject.getString("accessTokenExpire"));
							info.setAccessTokenExpire(String.valueOf(expire));
							info.setSessionKey(jsonObject.getString("sessionKey"));
							// The token is saved before AuthResponse, so anything triggered by the
							// response already reads the new token and session through
							// getTokenAndSession.
							SCDataBaseUtils.saveInfo2DB(info);
							SN_ReportProtoBufLib.AuthResponse(seq);
						}
					} 
	            	catch (Exception e) 
	            	{
	            		LogUtil.log("AuthenticateUtils", "error"+e);
	            		// Parse errors and missing keys post the same message as a network failure
	            		// in onFailure.
	            		SN_MainMsg.sendMsg(8205, 16);
					}
	            }

	            public void onFailure(HttpException error, String msg)
	            {
	            	LogUtil.log("AuthenticateUtils", "error"+msg);
	            	SN_MainMsg.sendMsg(8205, 16);
	            }
	        });
		}
		else
		{
			SN_ReportProtoBufLib.AuthResponse(seq);
		}
	}
	
	/** 
	 * 上传血糖数据
	*/
	public static <T> void uploadDatas(final ArrayList<T> datas)
	{
        // datas holds either BloodSugarData or SC_BloodSuger items, as getBodys decides by the
        // first element; the same list is handed to updateDatas on success so the matching rows
        // get marked committed.
        HttpUtils https = new HttpUtils();
		RequestParams params = new RequestParams();
		long currentTimes = System.currentTimeMillis();
		String nonce = ACSignerUtil.genNonce(currentTimes, 16);
		// 增加头域
		params.addHeader("Content-Type", "text/json");
		params.addHeader("X-Zc-Major-Domain", "dortano");
		params.addHeader("X-Zc-Access-Mode", "1");
		//构造postDatas
		try {
			JSONObject json = new JSONObject();
			JSONObject head = new JSONObject();
			head.put("timeStamp", String.valueOf(currentTimes));
			head.put("randomNumber", nonce);
			head.put("accessKey", Consts.AccessKey);
			head.put("phoneId",SN_MainHandler.IMEI);
			// getTokenAndSession returns null when no token row exists; the resulting
			// NullPointerException is caught below, which clears the busy flag and skips the
			// request.
			String token = SCDataBaseUtils.getTokenAndSession()[0];
			head.put("accessToken", token);
			// Unlike authentication, the signed string here covers the token instead of the device
			// id and type.
			String combineString = ACSignerUtil.getCombineSortedString(
					String.valueOf(currentTimes), nonce, token,
					Consts.AccessKey, SN_MainHandler.IMEI);
			String sig = ACSignerUtil.genSignature(Consts.SecretKey,
					combineString);
			head.put("signature", sig);
			json.put("head", head);
			json.put("reservedCode", "00");
			// msgData is the AES-encrypted body text, or null if getBodys could not build or
			// encrypt it.
			json.put("msgData", getBodys(datas));
			
			String content = json.toString();
			params.setBodyEntity(new StringEntity(content,"UTF-8"));
		} catch (Exception e) {
			// An empty list also ends here, since getBodys reads element 0 and throws
			// IndexOutOfBoundsException, so no empty upload is sent.
			e.printStackTrace();
			SN_MainHandler.isUploadBusy = false;
			return;
		}
		
		https.send(HttpRequest.HttpMethod.POST, "",params,new RequestCallBack<String>( ) {
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
            	LogUtil.log("AuthenticateUtils", "responseInfo.result:["+responseInfo.result+"]");
            	try 
            	{
					//解析json
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String errCode = jsonObject.getString("statusCode");
					// On "00" the busy flag is left set here because updateDatas clears it in its
					// finally blocks; every other outcome clears it directly.
					if("00".equals(errCode))
					{
						//上传成功，更新数据库中的提交状态
						SCDataBaseUtils.updateDatas(datas);
						
					}
					else
					{
						SN_MainHandler.isUploadBusy = false;
					}
				} catch (Exception e) {
					LogUtil.log("AuthenticateUtils", "error"+e);
					SN_MainHandler.isUploadBusy = false;
				}
            }

            public void onFailure(HttpException error, String msg)
            {
            	LogUtil.log("AuthenticateUtils", "error"+msg);
            	SN_MainHandler.isUploadBusy = false;
            }
        });
	}
	
	/**
	 * Returns the JSON with glucoseDataCount and glucoseDatas, AES-encrypted with the stored
	 * session key, or null when JSON building or encryption fails; other exceptions, such as an
	 * unparsable stored value or an empty list, reach the caller.
	 */
	@SuppressWarnings("unchecked")
	private static <T> String getBodys(ArrayList<T>datas)
	{
		String aesStr = null;
		try 
		{
			JSONObject bodys = new JSONObject();
			int dataCount = datas.size();
			bodys.put("glucoseDataCount", dataCount+"");
			JSONArray jsonDatas = new JSONArray();
			// All elements must share the type of the first one; any other element fails the cast
			// below.
			if(datas.get(0) instanceof BloodSugarData)
			{
				for(int i=0;i<datas.size();i++)
				{
					JSONObject data = new JSONObject();
					BloodSugarData msgs = (BloodSugarData)datas.get(i);
					// Live readings carry no address of their own, so the currently connected
					// device's address is used.
					data.put("deviceId", SN_Device.getDevice().getAddress().replace(":", ""));
					data.put("unit", "1");//单位固定为 mmol/L
					float value = msgs.getBloodSugarValue();
					//小数后保留两位
					DecimalFormat decimalFormat=new DecimalFormat(".00");
					// The pattern has no integer digit, so 5.678f becomes "5.68" and 0.5f becomes
					// ".50".
					String finalValue = decimalFormat.format(value);
					data.put("result", finalValue);
					data.put("deviceType", "1");
					data.put("foodStatus", "1");
					// Milliseconds are cut to whole seconds, so 1500000000999 ms is sent as
					// "1500000000".
					data.put("testTime", msgs.getCreatTime().getTime()/1000 +"");
					data.put("isHistoricalData", msgs.getIsHistory());
					jsonDatas.put(i,data);
				}
			}
			else
			{
				for(int i=0;i<datas.size();i++)
				{
					// Stored rows keep their own address, so readings saved from an earlier device
					// are reported under that device.
					SC_BloodSuger msgs = (SC_BloodSuger)datas.get(i);
					JSONObject data = new JSONObject();
					data.put("deviceId", msgs.getMacAddress().replace(":", ""));
					data.put("unit", "1");//单位固定为 mmol/L
					
					DecimalFormat decimalFormat=new DecimalFormat(".00");
					// bloodSuger is stored as text; a value Double.valueOf cannot parse throws
					// NumberFormatException, which is not caught in this method.
					String finalValue = decimalFormat.format(Double.valueOf(msgs.getBloodSuger()));
					data.put("result", finalValue);
					data.put("deviceType", "1");
					data.put("foodStatus", "1");
					data.put("testTime", msgs.getCreatTime().getTime()/1000 +"");
					data.put("isHistoricalData", msgs.getIsHistory());
					jsonDatas.put(i,data);
				}
			}
			
			bodys.put("glucoseDatas", jsonDatas);
			String contents = bodys.toString();
			String session = SCDataBaseUtils.getTokenAndSession()[1];
			//对body进行aes加密
			try {
				// A failed encryption is only printed and leaves aesStr null.
				aesStr = AesUtil.encrypt(contents, session);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return aesStr;
	}
	
	/**
	 * Returns params carrying only the three headers shared by both requests above.
	 */
	private static RequestParams getHeaders()
	{
		RequestParams rp = new RequestParams();
		String accessKey = "11";
		long currentTimes = System.currentTimeMillis();
		String nonce = ACSignerUtil.genNonce(currentTimes, 16);
		// 增加头域
		rp.addHeader("Content-Type", "text/json");
		rp.addHeader("X-Zc-Major-Domain", "dortano");
		rp.addHeader("X-Zc-Access-Mode", "1");
		String address = "000E0E037372";
		String combineString = ACSignerUtil.getCombineSortedString(String.valueOf(currentTimes), nonce, address, "1", accessKey, SN_MainHandler.IMEI);
		return rp;
	}
}
