/*
 * Request to download one attachment: the item's downloadUrl becomes the action, and both the item
 * and its list position are kept as public fields on the request.
 */
package com.wellavan.lightapp.notes.http.event;

import com.wellavan.lightapp.notes.http.NotesReqEvent;
import com.wellavan.lightapp.notes.model.FileItem;

/**
 * 
 * 附件下载
 *
 */
public class NotesReqFileDownloadEvt extends NotesReqEvent{

	//下载实体
	public FileItem fileItem;
	
	//下载附件在列表中的索引
	public int mPosition; 
	
	public NotesReqFileDownloadEvt(FileItem fileitem_,int position){
		super(NOTES_REQ_FILEDOWNLOAD);
		fileItem = fileitem_;
		cmdAction = fileItem.downloadUrl;
		mPosition = position;
	}
}
