/*
 * Fills a ListView with attachments. Each row shows the name, the size in KB and an operate icon
 * chosen by checking the local copy under NotesConfig.downloadDir. When the file length equals the
 * reported size, the icon opens the file. Otherwise it shows a download icon that starts a
 * NotesHttpThread with a download request carrying the item and row index, posting to the handler
 * given to the constructor. A partial file shows the item's progress in place of the size, and
 * setFileItemList swaps the backing list and redraws.
 */
package com.wellavan.lightapp.notes.model;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.notes.http.NotesHttpThread;
import com.wellavan.lightapp.notes.http.event.NotesReqFileDownloadEvt;

import java.io.File;
import java.util.ArrayList;

public class FileDataAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FileItem> mFileitemList;
	private Handler mhandler;

	public FileDataAdapter(Context cox, ArrayList<FileItem> fileitemList,
			Handler handler) {
		mContext = cox;
		mFileitemList = fileitemList;
		mhandler = handler;
	}

	@Override
	public int getCount() {
		return mFileitemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileitemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
		// when none is offered, so every branch below must reset visibility and the click
		// listener, or a reused row would keep the previous item's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.notes_file_listview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.notes_id_fileitem_name);
			holder.sizeTv = (TextView) convertView
					.findViewById(R.id.notes_id_fileitem_size);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.notes_id_fileitem_progress);
			holder.operateImg = (ImageView) convertView
					.findViewById(R.id.notes_id_fileitem_operate);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String filename = mFileitemList.get(position).name;
		// The file name was already cut to its last path segment by FileItem, so the local path is
		// always a direct child of the download directory.
		final String filepath = NotesConfig.downloadDir + filename;
		int filesize = mFileitemList.get(position).size;
		holder.nameTv.setText(mFileitemList.get(position).name);
		// Integer division truncates: 1536 bytes shows as 1KB, and anything under 1024 bytes shows
		// as 0KB.
		holder.sizeTv.setText(filesize / 1024 + "KB");
		File file = new File(filepath);
		// Counted as complete only when the byte count matches exactly; any other length falls
		// through to the download branch.
		if (file.exists() && file.length() == filesize) {
			holder.operateImg.setImageResource(R.drawable.notes_file_view);
			holder.operateImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FileUtil.openFileByPath(mContext, filepath);
				}
			});
			holder.sizeTv.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
		} else {

			// A missing or empty file shows the size and a hidden progress bar reset to 0. For
			// example, size 2048 with no file reads 2KB.
			if ((file.exists() && file.length() == 0) || !file.exists()) {
				holder.sizeTv.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.progressBar.setProgress(0);
			} else {
				// A file with some bytes but not the full size is treated as in progress, so the
				// stored progress replaces the size text.
				holder.sizeTv.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(mFileitemList.get(position).progress);
			}
			
			holder.operateImg.setImageResource(R.drawable.notes_file_down);
			holder.operateImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is final and captured here, so the click downloads the item this
					// row was bound to when getView ran.
					todownloadFile(position);

				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		TextView nameTv;
		TextView sizeTv;
		ProgressBar progressBar;
		ImageView operateImg;
	}

	/**
	 * Stores the new list reference without copying it, then notifyDataSetChanged makes the
	 * ListView call getView again for the visible rows.
	 */
	public void setFileItemList(ArrayList<FileItem> fileItems) {
		mFileitemList = fileItems;
		
		notifyDataSetChanged();
	}

	/**
	 * 开始下载附件
	 * 
	 * @param index
	 */
	private void todownloadFile(int index) {
		// Each click starts a new thread, and the request carries index so the row it belongs to
		// can be identified when results reach mhandler.
		NotesReqFileDownloadEvt fileDownloadEvt = new NotesReqFileDownloadEvt(
				mFileitemList.get(index), index);
		new NotesHttpThread(mhandler, fileDownloadEvt).start();
	}
}
