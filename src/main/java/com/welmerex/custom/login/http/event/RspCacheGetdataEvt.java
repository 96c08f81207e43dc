/*
 * Reply for offline data: parserResponse receives a saved file path rather than response text and
 * hands it to OfflineDataManager.handleData for import.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.RspCustomLoginEvent;
import com.welmerex.gaea.client.base.ExmobiApp;

/**
 * 离线数据应答：应答内容已存为文件，parserResponse 得到文件路径并导入离线数据库
 */
public class RspCacheGetdataEvt extends RspCustomLoginEvent {
	public int mPosition;
	// 导入失败的原因
	public String message;

	public RspCacheGetdataEvt(int position) {
		super(RSP_GET_CUSTOM_CACHEGETDATA_EVENT);
		this.mPosition = position;
	}

	@Override
	public boolean parserResponse(String filePath) {
		String result = OfflineDataManager.getInstance(ExmobiApp.getInstance().getApplicationContext())
				.handleData(filePath);
		// Only the exact result "SUCCESS" counts as success; any other string, or null, is kept in
		// message and parsing reports false.
		if ("SUCCESS".equals(result)) {
			return true;
		}
		this.message = result;
		return false;
	}
}
