// Stand-in for the EaseMob chat SDK: content of a message that carries a local file.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	String localUrl;
	String fileName;

	FileMessageBody(String localUrl, String fileName) {
		this.localUrl = localUrl;
		this.fileName = fileName;
	}

	FileMessageBody(File file) {
		this(file.getAbsolutePath(), file.getName());
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getFileName() {
		return fileName;
	}
}
