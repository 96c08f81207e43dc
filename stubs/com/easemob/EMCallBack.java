// Stand-in for the EaseMob chat SDK: callback of an asynchronous chat operation.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
