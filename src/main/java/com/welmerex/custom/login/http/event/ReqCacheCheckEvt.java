/*
 * Builds the form-encoded cache_check request. The auth code goes in a header, and the department,
 * employee and combined customer version strings go as the dept, emp and cm parameters.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqCacheCheckEvt extends ReqCustomLoginEvent {

	/**
	 * 离线数据版本校验，cmVer 为 "cm#cmtype#cmdist#cmrelation"
	 */
	public ReqCacheCheckEvt(String auth_code, String deptVer, String empVer, String cmVer) {
		super(GET_CUSTOM_CACHECHECK_EVENT);
		this.cmdAction = "/client/cache_check.action";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("auth-code", auth_code);

		this.cmdHashMap.put("dept", deptVer);
		this.cmdHashMap.put("emp", empVer);
		this.cmdHashMap.put("cm", cmVer);
	}
}
