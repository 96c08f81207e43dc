/*
 * Validates numeric input in an EditText after each edit. A lone "." becomes "0.". Text above the
 * limit, or with more than two decimals, is reverted to the pre-edit text and a toast is shown.
 * getFlag reports whether the last edit was rejected.
 */
package com.wellavan.lightapp.order.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.wellavan.lightapp.order.OrderBaseActivity;

public class ProductTextWatcher implements TextWatcher {

	private double limit;
	private StringBuilder beforeS;
	private String tips;
	private EditText et;
	private boolean flag;
	
	/**
	 * The EditText's context must be an OrderBaseActivity, because rejections cast it to show
	 * toasts.
	 */
	public ProductTextWatcher(double limit,EditText et,String tips) {
		super();
		this.limit = limit;
		this.tips = tips;
		this.et = et;
	}

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		beforeS =  new StringBuilder(s);
    }

	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reset on every edit, so getFlag reflects only the most recent change.
		flag = false;
		if(".".equals(s.toString())){
			s.replace(0, s.length(), "0.");
		}
		if(!TextUtils.isEmpty(s)){
			String before = beforeS.toString();
			if(Double.parseDouble(s.toString())>limit){
				et.setText(before);
				et.setSelection(before.length());
				((OrderBaseActivity)et.getContext()).showToast(tips);
				flag = true;
			}
			if(s.toString().lastIndexOf(".")!=-1){
				// Counts the characters from the last dot to the end: "1.234" gives 5-1=4>3 and is
				// rejected, while "1.23" gives 3 and is kept.
				if(((s.toString().length()-s.toString().lastIndexOf("."))>3)){
					et.setText(before);
					et.setSelection(before.length());
					((OrderBaseActivity)et.getContext()).showToast("只能输入两位小数!");
					flag = true;
				}
			} 
		}
	}
	
	public boolean getFlag(){
		return flag;
	}

}
