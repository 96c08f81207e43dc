/*
 * Builds the request that sends a registration validation code. All the registration values are
 * placed in the action's query string rather than in cmdHashMap, and the header re is set to vc.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqGetCustomValidateCodeEvt extends ReqCustomLoginEvent{

	public ReqGetCustomValidateCodeEvt(String mobile,String param, String name, String code,
			String tempRandStr, String regiterOrigin, String freetrial,
			String freetrialName, String originUrl) {
		super(9);
		
		
		// Values are joined into the URL as given. For example, mobile "138" and param "p" give
		// "/doJsonRegedit1.action?mobile=138&param=p&name=...&sendType=android". A null argument
		// appears as the text "null", which is how Java string concatenation renders it.
		this.cmdAction ="/doJsonRegedit1.action?" +
				"mobile="+mobile+
				"&param="+param+
				"&name="+name+
				"&code="+code+
				"&tempRandStr="+tempRandStr+
				"&regiterOrigin="+regiterOrigin+
				"&freetrial="+freetrial+
				"&freetrialName="+freetrialName+
				"&originUrl="+originUrl+
				"&sendType=android";
				
		
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("re", "vc");
	}
}
