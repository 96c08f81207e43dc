// Stand-in for the EaseMob chat SDK: an image sent as a local file.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	public ImageMessageBody(File file) {
		super(file);
	}

	ImageMessageBody(String localUrl, String fileName) {
		super(localUrl, fileName);
	}
}
