/*
 * Read-only field that shows the names of the people a customer is shared with, while its value is
 * their ids. The ids and the names come from separate calls, setSharedIds and setValue, so the
 * host must set both. The share button sends the customer id, the field code and the current ids
 * to ShareManagerActivity. The host matches the result back to this view by tag, which setCode
 * keeps equal to the code.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.share.ShareManagerActivity;

/**
 * @Description: 共享客户框。显示已共享的人员名称，值为共享人员 id。
 * tag 即字段编码，共享结果（resultCode 119，SharedIds/SharedNames/code）由宿主按 tag 找回本控件。
 * 只读：编辑界面不提交此字段。共享按钮（can_share）打开 ShareManagerActivity。
 */
public class CustomerShareView extends CMCustomView {

	private TextView textView;
	private TextView valuetextView;
	private View shareBtn;
	/**
	 * Ids kept apart from the shown names; getValue returns this string.
	 */
	private String sharedIds = "";
	/**
	 * Stays null until setCmId is called, and is then sent as is in the intent.
	 */
	private String cmId;

	public CustomerShareView(Context context, AttributeSet attr) {
		super(context, attr);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cm_layout_custview_customershareview, this);

		textView = (TextView) findViewById(R.id.custview_id_customershareview_label);
		valuetextView = (TextView) findViewById(R.id.custview_id_customershareview_inputtext);
		// The button's visibility is controlled by setShareBtnVisible.
		shareBtn = findViewById(R.id.custview_id_customershareview_sharebtn);
		// 打开共享界面，结果 119 由宿主（客户基本信息）按 tag 交回本控件
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host context must be an Activity, because the launch casts it to one.
				Intent intent = new Intent(getContext(), ShareManagerActivity.class);
				intent.putExtra("cmId", cmId);
				intent.putExtra("code", getCode());
				intent.putExtra("SharedIds", sharedIds);
				((Activity) getContext()).startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void setCode(String code) {
		super.setCode(code);
		// The tag mirrors the code so the host can find this view by field code when the share
		// result comes back.
		setTag(code);
	}

	public void setCmId(String cmId) {
		this.cmId = cmId;
	}

	public void setShareBtnVisible(boolean visible) {
		shareBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setSharedIds(String ids) {
		sharedIds = ids;
	}

	/**
	 * 显示共享人员名称。
	 */
	@Override
	public void setValue(String displayNames) {
		// Only the shown names change here; the ids returned by getValue must be set through
		// setSharedIds.
		valuetextView.setText(displayNames);
	}

	/**
	 * 返回共享人员 id。
	 */
	@Override
	public String getValue() {
		return sharedIds;
	}

	@Override
	public String getDisplayValue() {
		// The display value is read from the visible text, unlike getValue.
		return valuetextView.getText().toString();
	}

	@Override
	public void setLabel(String label) {
		textView.setText(label);
	}

	@Override
	public String getLabel() {
		return textView.getText().toString();
	}

	// 共享框不随编辑状态变化，始终按只读处理（见 getEdit）
	@Override
	public void setEdit(boolean isedit) {
	}

	@Override
	public boolean getEdit() {
		return false;
	}

	@Override
	public void setViewIgnore(boolean viewignore) {
		setVisibility(viewignore ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setMustinput(String m) {
		super.setMustinput(m);
		// A required field shows its label in orange.
		if ("1".equals(m)) {
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
}
