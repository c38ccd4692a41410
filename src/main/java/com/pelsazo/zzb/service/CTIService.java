package com.pelsazo.zzb.service;

import com.pelsazo.zzb.remoapi.RemoAPI;

public class CTIService {
	/**
	 * 检查用户手机号是否可用
	 * @param ph 
	 */
	public static String CHECKTEL(String ph,Object values[]) {
		// values[0] is read as the phone number and cast to String, so values needs at least four
		// elements, all Strings or null, or the cast or index throws.
		String CMD = "CHECKTEL", phonenumber = (String)values[0],SID=(String)values[1],SSN=(String)values[2],CCN=(String)values[3];
        RemoAPI remoapi=new RemoAPI(); 
        return remoapi.CTI_CHECKTEL(ph,CMD, SID, SSN, CCN,phonenumber);
	}
	
	/**
	 * @param url 
	 * @param values values[1] SID公司标识, values[2] SSN用户手机, values[3] CCN电话CTI帐号, values[5] 客户电话
	 * @return 电话应答 
	 */
	public static String MESSAGE_phone(String url,Object[] values){
    		// values[4] is skipped here, so values needs at least six elements; every one read
    		// must be a String or null.
    		String CMD = "MESSAGE", SID=(String)values[1],SSN=(String)values[2],CCN=(String)values[3],hidetel=(String)values[5];
    		RemoAPI remoapi=new RemoAPI();  
    		return remoapi.CTI_MESSAGE_phone(url,CMD, SID, SSN, CCN,hidetel );
	}
	 
	
	
	/**
	 * @param url  
	 * @param values values[1] SID公司标识, values[2] SSN用户手机, values[3] CCN电话CTI帐号,
	 *               values[5] 数据{"customeuuid":”客户的UUID”,”目标用户”:“手机号码”,”Data”:[“发送内容”]}
	 */
	public static String MESSAGE_sms(String url,Object[] values) {
		String CMD = "MESSAGE", SID=(String)values[1],SSN=(String)values[2],CCN=(String)values[3],data=(String)values[5];
        RemoAPI remoapi=new RemoAPI(); 
        return remoapi.CTI_MESSAGE_sms(url,CMD, SID, SSN, CCN,data); 

	}
	 
    
	
	/**
	 * @param url  
	 * @param values values[1] SID公司标识, values[2] SSN用户手机, values[3] CCN电话CTI帐号, values[4] 数据
	 */
	public static String MESSAGE_isCallRecord(String url,Object[] values) {
		// Unlike the other MESSAGE calls, the payload comes from values[4], not values[5], so five
		// elements are enough here.
		String CMD = "MESSAGE", SID=(String)values[1],SSN=(String)values[2],CCN=(String)values[3],data=(String)values[4];
        RemoAPI remoapi=new RemoAPI(); 
        return remoapi.CTI_MESSAGE_IsCallRecord(url,CMD, SID, SSN, CCN,data);
	}

}
