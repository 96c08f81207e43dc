/*
 * Response for an attachment download: parserResponse reports success for any argument, and
 * message and mPosition are public fields left to whoever handles the download.
 */
package com.wellavan.lightapp.notes.http.event;

import com.wellavan.lightapp.notes.http.NotesRspEvent;

public class NotesRspFileDownloadEvt extends NotesRspEvent{

	public String message = "";
	public int mPosition;
	
	public NotesRspFileDownloadEvt(){
		super(NOTES_RSP_FILEDOWNLOAD);
	}
	
	@Override
	public boolean parserResponse(String cachepath) {
		return true;
	}
}
