// Stand-in for the EaseMob chat SDK: any file sent as a local file.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {
	public NormalFileMessageBody(File file) {
		super(file);
	}

	NormalFileMessageBody(String localUrl, String fileName) {
		super(localUrl, fileName);
	}
}
