/*
 * Collects advanced filters for the daily report search and returns them to the caller as a
 * SearchBlog. onCreate first restores the form from the static
 * SearchDailyReportActivity.mSearchBlog, or uses a ten-day default date range when there is none.
 * Each field then opens a picker activity, and onActivityResult turns the reply into display text
 * plus a tag holding either comma-joined ids or a PickerDate. The position picker needs
 * mPositionList; when that list is empty a DailyReportHttpThread fetches it, and the handler opens
 * the picker once the reply arrives. Confirming writes the form into a new SearchBlog, stores it
 * in the same static field and finishes with RESULT_OK, while clearing resets the form and nulls
 * that field.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqGetPositionListEvt;
import com.welmerex.dailyreport.http.event.RspGetPositionListEvt;
import com.welmerex.dailyreport.model.PositionType;
import com.welmerex.dailyreport.model.SearchBlog;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.directory.DirectoryDepartmentSelectMultiModeActivity;
import com.wellavan.lightapp.directory.DirectorySelectMultiModeActivity;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.SimpleDepInfo;
import com.wellavan.lightapp.view.DatePickerDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AdvancedSearchDailyReportActivity extends Activity{
	
	/**
	 * Codes passed to startActivityForResult and checked in onActivityResult; SELECT_POSITION_TYPE
	 * is matched as a result code instead, because the position picker is started with request
	 * code 0.
	 */
	public static final int SELECT_DEPARTMENT = 40962;
	public static final int SELECT_PUBLISHER = 40963;
	public static final int SELECT_POSITION_TYPE = 40964;
	public static final int SELECT_START_DATE = 40965;
	public static final int SELECT_END_DATE = 40966;
	public static final int SELECT_DAILY_TYPE = 40961;
	
	/**
	 * The dep, position and publisher views keep the chosen ids in their tag as a comma-joined
	 * string, null when nothing is chosen; the two date views keep a PickerDate so the current
	 * date can be handed to the picker and compared.
	 */
	private TextView mTvDep;
	private TextView mTvPosition;
	private TextView mTvPublisher;
	private TextView mTvTimeS;
	private TextView mTvTimeE;
	private EditText mEtSearch;
	
	private CustomDialog mProgressDialog;
	
	/**
	 * Created in initHandler on the main thread, so replies posted by DailyReportHttpThread are
	 * handled on the UI thread.
	 */
	private Handler handler;
	private Context mContext;
	
	/**
	 * Default start and end dates in yyyy-MM-dd form, reused by initUI and clearAdvanced.
	 */
	private String mSearchDefaultTimeS;
	private String mSearchDefaultTimeE;
	
	/**
	 * Info type toggles; their tag is the string "select" or "unselect", which getInfoTypes reads
	 * to build the type filter.
	 */
	private View mBtnDaily;
	private View mBtnShare;
	private View mBtnVisit;
	
	/**
	 * Position choices handed to the position picker, filled from the intent or, when empty, by a
	 * server request; the same list object is refilled in place.
	 */
	private List<PositionType> mPositionList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advanced_daily_search_dailyreport);
		// The handler has to exist before any request thread can post to it, and initUI must run
		// before initDateType because that method uses the toggle views.
		initHandler();
		initData();
		initUI();
		setHeadTitleContent("高级搜索");

		initDateType();
	}
	
	/**
	 * Restores the type toggles from the saved filter. All three tags are set to "select", the
	 * ones named in infoTypes are set to "unselect", and then changeTypeStatus flips each button.
	 * For infoTypes "1,4", daily and visit flip from unselect to select, and share, still select
	 * while the others are select, flips to unselect, which leaves daily and visit highlighted.
	 */
	private void initDateType(){

        if(SearchDailyReportActivity.mSearchBlog != null){
            String ids = SearchDailyReportActivity.mSearchBlog.infoTypes;
            if(ids == null || TextUtils.isEmpty(ids.trim())){

            }else{
                String[] types = ids.trim().split(",");

                mBtnDaily.setTag("select");
                mBtnShare.setTag("select");
                mBtnVisit.setTag("select");

                for(String string:types){
                    if("1".equals(string)){
                        mBtnDaily.setTag("unselect");
                    }else if("2".equals(string)){
                        mBtnShare.setTag("unselect");
                    }else if("4".equals(string)){
                        mBtnVisit.setTag("unselect");
                    }
                }

                changeTypeStatus(mBtnDaily);
                changeTypeStatus(mBtnVisit);
                changeTypeStatus(mBtnShare);
            }
        }

	}
	
	@SuppressWarnings("unchecked")
	private void initData(){
		// The caller may pass an already loaded position list; a missing extra leaves an empty
		// list, which makes checkPosition fetch it from the server.
		mPositionList = (List<PositionType>) getIntent().getSerializableExtra("positionList");
		if(mPositionList == null){
			mPositionList = new ArrayList<PositionType>();
		}
		// 默认开始时间：当前时间前十天 结束时间为当前时间
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		// Ten days is 864,000,000 ms, which is within int range, so the multiplication does not
		// overflow before it is subtracted from the long time. Locale.ENGLISH keeps the digits
		// ASCII so that tagDate can parse them.
		mSearchDefaultTimeS = format.format(new Date((System.currentTimeMillis() - 10*24*60*60*1000)));
		mSearchDefaultTimeE = format.format(new Date(System.currentTimeMillis()));
	}
	
	private void initUI(){
		mTvDep = (TextView) findViewById(R.id.tvDep);
		mTvPosition = (TextView) findViewById(R.id.tvDuty);
		mTvPublisher = (TextView) findViewById(R.id.tvPublisher);
		mTvTimeS = (TextView) findViewById(R.id.tvTimeS);
		mTvTimeE = (TextView) findViewById(R.id.tvTimeE);

		mEtSearch = (EditText) findViewById(R.id.etKeyword);

		mBtnDaily = findViewById(R.id.btn_daily);
		mBtnShare = findViewById(R.id.btn_share);
		mBtnVisit = findViewById(R.id.btn_bf);
		
		// Without a saved filter only the default dates are filled in; otherwise each non-empty
		// saved value is restored, with names as the text and ids as the tag, and empty values
		// keep the layout's text.
		if(SearchDailyReportActivity.mSearchBlog == null){
			mTvTimeS.setText(mSearchDefaultTimeS);
			mTvTimeE.setText(mSearchDefaultTimeE);
		}else{
			if(!TextUtils.isEmpty(SearchDailyReportActivity.mSearchBlog.deptNames)){
				mTvDep.setText(SearchDailyReportActivity.mSearchBlog.deptNames);
				mTvDep.setTag(SearchDailyReportActivity.mSearchBlog.deptIds);
			}
			if(!TextUtils.isEmpty(SearchDailyReportActivity.mSearchBlog.positionNames)){
				mTvPosition.setText(SearchDailyReportActivity.mSearchBlog.positionNames);
				mTvPosition.setTag(SearchDailyReportActivity.mSearchBlog.positionIds);
			}
			if(!TextUtils.isEmpty(SearchDailyReportActivity.mSearchBlog.promulgatorNames)){
				mTvPublisher.setText(SearchDailyReportActivity.mSearchBlog.promulgatorNames);
				mTvPublisher.setTag(SearchDailyReportActivity.mSearchBlog.promulgatorIds);
			}
			if(!TextUtils.isEmpty(SearchDailyReportActivity.mSearchBlog.startDate)){
				mTvTimeS.setText(SearchDailyReportActivity.mSearchBlog.startDate);
			}
			if(!TextUtils.isEmpty(SearchDailyReportActivity.mSearchBlog.endDate)){
				mTvTimeE.setText(SearchDailyReportActivity.mSearchBlog.endDate);
			}
			if(!TextUtils.isEmpty(SearchDailyReportActivity.mSearchBlog.keyWord)){
				mEtSearch.setText(SearchDailyReportActivity.mSearchBlog.keyWord);
			}
		}
		// Both date views must be tagged before the user picks a date, since dealDate reads the
		// other view's PickerDate without a null check.
		tagDate(mTvTimeS);
		tagDate(mTvTimeE);
	}

	/**
	 * Parses "year-month-day" text into a PickerDate tag, and text not in that form throws. The
	 * month stays 1-based, so "…-03-07" gives month 3 and day 7.
	 */
	private void tagDate(TextView tv) {
		String[] d = tv.getText().toString().split("-");
		PickerDate pd = new PickerDate();
		pd.year = Integer.parseInt(d[0]);
		pd.month = Integer.parseInt(d[1]);
		pd.day = Integer.parseInt(d[2]);
		tv.setTag(pd);
	}
	
	// 设置head的title
			private void setHeadTitleContent(String content) {
				TextView mTvHeadTitle = (TextView) findViewById(R.id.cuslogin_header_title);
				if (mTvHeadTitle != null) {
					mTvHeadTitle.setText(content);
				}
			}
	
			/**
			 * Finishes without calling setResult, so the caller receives RESULT_CANCELED and
			 * mSearchBlog is left as it was.
			 */
			public void HeadOnClick(View v) {
				switch (v.getId()) {
				case R.id.cuslogin_header_left:
					finish();
					break;

				default:
					break;
				}
			}
			
	/**
	 * Single click dispatcher for the form views, keyed by view id; the three type toggles share
	 * changeTypeStatus.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.tvDep:
			selectDep();
			break;
		case R.id.tvDuty:
			checkPosition();
			break;
		case R.id.tvPublisher:
			// The publisher tag holds the previously chosen employee ids, which are passed on so
			// the directory can preselect them.
			selectPublisher(v.getTag() == null ? null : v.getTag().toString());
			break;
		case R.id.tvTimeS:
			// Passes the current PickerDate so the date picker opens on the date already shown;
			// the reply comes back through onActivityResult and dealDate.
			Intent startDate = new Intent(mContext,DatePickerDialog.class);
			if(mTvTimeS.getTag() != null){
				PickerDate pds = (PickerDate) mTvTimeS.getTag();
				startDate.putExtra("year", pds.year);
				startDate.putExtra("month",pds.month);
				startDate.putExtra("day",pds.day);
			}
			startActivityForResult(startDate, SELECT_START_DATE);
			break;
		case R.id.tvTimeE:
			Intent endDate = new Intent(mContext,DatePickerDialog.class);
			if(mTvTimeE.getTag() != null){
				PickerDate pde = (PickerDate) mTvTimeE.getTag();
				endDate.putExtra("year", pde.year);
				endDate.putExtra("month",pde.month);
				endDate.putExtra("day",pde.day);
			}
			startActivityForResult(endDate, SELECT_END_DATE);
			break;
		case R.id.btn_daily:
			changeTypeStatus(v);
			break;
		case R.id.btn_share:
			changeTypeStatus(v);
			break;
		case R.id.btn_bf:
			changeTypeStatus(v);
			break;
		case R.id.btnClear:
			clearAdvanced();
			break;
		case R.id.btnOk:
			advancedSearch();
			break;
			
		case R.id.btnCancel:
			
			// Cancel finishes without a result and leaves mSearchBlog unchanged.
			finish();
			break;
		}
	}
	
	/**
	 * Takes a snapshot of the form as a SearchBlog. Names come from the view text, so a field left
	 * unchosen sends its placeholder text with a null id. The blog is stored in the static field,
	 * which initUI reads the next time this screen opens, and is also returned under "blog" with
	 * "isAdvanced" set to true.
	 */
	private void advancedSearch(){
		SearchBlog blog = new SearchBlog();
		blog.dateType = "1";
		blog.keyWord = mEtSearch.getText().toString();
		blog.deptNames = mTvDep.getText().toString();
		blog.deptIds = mTvDep.getTag() == null ?  null:mTvDep.getTag().toString();
		blog.positionNames = mTvPosition.getText().toString();
		blog.positionIds = mTvPosition.getTag() == null ? null:mTvPosition.getTag().toString();
		blog.promulgatorNames = mTvPublisher.getText().toString();
		blog.promulgatorIds = mTvPublisher.getTag() == null ?  null:mTvPublisher.getTag().toString();
		blog.startDate = mTvTimeS.getText().toString();
		blog.endDate = mTvTimeE.getText().toString();
		blog.infoTypes = getInfoTypes();
		
		SearchDailyReportActivity.mSearchBlog = blog;
		
		Intent result = new Intent();
		result.putExtra("blog", blog);
		result.putExtra("isAdvanced", true);
		setResult(RESULT_OK, result);
		finish();
	}

    /**
     * Joins the codes of the selected toggles in a fixed order: 1 for daily, 2 for share and 4 for
     * visit. With daily and visit selected it builds "1,4," and trims the trailing comma to give
     * "1,4"; with none selected the string stays empty and null is returned.
     */
    private String getInfoTypes(){
        String s = "";

        if("select".equals(mBtnDaily.getTag().toString())){
            s += "1,";
        }
        if("select".equals(mBtnShare.getTag().toString())){
            s += "2,";
        }
        if("select".equals(mBtnVisit.getTag().toString())){
            s += "4,";
        }

        if(s.endsWith(",")){
            s = s.substring(0,s.lastIndexOf(","));
        }else{
            s = null;
        }

        return s;
    }

	/**
	 * Toggles one type button between "select" (orange text, select background) and "unselect"
	 * (grey text, unselect background). A selected button is turned off only when at least one of
	 * the other two is not "unselect", so the last selected type cannot be cleared; a null tag
	 * leaves the button untouched.
	 */
	private void changeTypeStatus(View v){
        if(v.getTag() == null){
            return;
        }

		if("select".equals(v.getTag().toString())){

            if(v == mBtnDaily){
                if(!("unselect".equals(mBtnVisit.getTag().toString()))
                        ||!("unselect".equals(mBtnShare.getTag().toString()))){
                    v.setTag("unselect");
                    ((Button)v).setTextColor(Color.parseColor("#999999"));
                    v.setBackgroundResource(R.drawable.daily_type_unselect);
                }
            }else if(v == mBtnVisit){
                if(!("unselect".equals(mBtnDaily.getTag().toString()))
                        ||!("unselect".equals(mBtnShare.getTag().toString()))){
                    v.setTag("unselect");
                    ((Button)v).setTextColor(Color.parseColor("#999999"));
                    v.setBackgroundResource(R.drawable.daily_type_unselect);
                }
            }else if(v == mBtnShare){
                if(!("unselect".equals(mBtnDaily.getTag().toString()))
                        ||!("unselect".equals(mBtnVisit.getTag().toString()))){
                    v.setTag("unselect");
                    ((Button)v).setTextColor(Color.parseColor("#999999"));
                    v.setBackgroundResource(R.drawable.daily_type_unselect);
                }
            }


		}else if("unselect".equals(v.getTag().toString())){
			v.setTag("select");
			((Button)v).setTextColor(Color.parseColor("#FF9103"));
			v.setBackgroundResource(R.drawable.daily_type_select);
		}
	}
	
	/**
	 * The position list is loaded lazily: only an empty list triggers a server request, whose
	 * reply then opens the picker from the handler.
	 */
	private void checkPosition(){
		if(mPositionList == null || mPositionList.size() == 0){
			searchPositionList();
		}else{
			selectPosition();
		}
	}
	
	/**
	 * Shows the progress dialog before starting the thread; the handler's message 15 branch
	 * dismisses it.
	 */
	private void searchPositionList(){
		showProgressDialog();
		ReqGetPositionListEvt getPositionListReq = new ReqGetPositionListEvt("");
		DailyReportHttpThread mMyThread = new DailyReportHttpThread(handler,getPositionListReq);
		mMyThread.start();
	}
	
	/**
	 * Splits the current position tag into the ids passed as "selected" so the picker can mark the
	 * earlier choice; an empty list only shows a toast.
	 */
	private void selectPosition(){
		if(mPositionList == null || mPositionList.size() == 0){
			Toast.makeText(this, "没有职务信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> selected = new ArrayList<String>();
		if(mTvPosition != null && mTvPosition.getTag() != null && !(TextUtils.isEmpty(mTvPosition.getTag().toString().trim()))){
			String[] ids = mTvPosition.getTag().toString().trim().split(",");
			for(String string:ids){
				selected.add(string);
			}
		}
		
		Intent positionSel = new Intent(this,SimpleSelectMultActivity.class);
		positionSel.putExtra("list", ((Serializable)mPositionList));
		positionSel.putExtra("selected", (Serializable)selected);
		positionSel.putExtra("title", "发布人职务选择");
		// 职务选择页以结果码 SELECT_POSITION_TYPE 返回
		startActivityForResult(positionSel, 0);
	}
	
	/**
	 * When ids exist they are embedded in a JSON string with aclType "1". The ids are inserted as
	 * they are, so they must be a comma-joined id string without quotes.
	 */
	private void selectPublisher(String selectedIds){
		Intent publishersSel = new Intent(this,DirectorySelectMultiModeActivity.class);
		publishersSel.putExtra("title", "发布人选择");
		if(!TextUtils.isEmpty(selectedIds)){
			publishersSel.putExtra("jsonStr","{\"aclType\":\"1\",\"empIds\":\"" + selectedIds + "\"}");
		}

		startActivityForResult(publishersSel, SELECT_PUBLISHER);
	}
	
	/**
	 * Previously chosen department ids are split out of the tag and passed as an ArrayList under
	 * "exitingMembers".
	 */
	private void selectDep(){
		Intent depSel = new Intent(this,DirectoryDepartmentSelectMultiModeActivity.class);
		if(mTvDep.getTag() != null){
			String[] ids = mTvDep.getTag().toString().split(",");
			ArrayList<String> idList = new ArrayList<String>();
			for(String string:ids){
				idList.add(string);
			}
			depSel.putExtra("exitingMembers", idList);
		}
		depSel.putExtra("type", 1);
		depSel.putExtra("title", "发布人部门选择");
		startActivityForResult(depSel, SELECT_DEPARTMENT);
	}
	
	/**
	 * Restores the placeholders and default dates, and re-tags the dates so later picks are
	 * compared against the defaults. It also clears the shared filter so a later visit starts
	 * empty, while this screen stays open.
	 */
	private void clearAdvanced(){
		mEtSearch.setText("");
		mTvDep.setText("请选择部门");
		mTvDep.setTag(null);
		mTvPosition.setText("请选择职务");
		mTvPosition.setTag(null);
		mTvPublisher.setText("请选择发布人");
		mTvPublisher.setTag(null);
		mTvTimeS.setText(mSearchDefaultTimeS);
		mTvTimeE.setText(mSearchDefaultTimeE);
		tagDate(mTvTimeS);
		tagDate(mTvTimeE);
		SearchDailyReportActivity.mSearchBlog = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode: RESULT_OK replies are routed by requestCode, while the position
		// picker is recognised by its own result code, SELECT_POSITION_TYPE.
		switch (resultCode) {
		case RESULT_OK:
			// 选中后执行的事件
			// 部门返回码40962
			if (requestCode == SELECT_DEPARTMENT) {
				if (data.getSerializableExtra("selectDepList") != null) {
					@SuppressWarnings("unchecked")
					List<SimpleDepInfo> depList = (List<SimpleDepInfo>) data
							.getSerializableExtra("selectDepList");
					// The label is the first department name plus a count when more than one is
					// chosen, so A, B and C give "A等3个部门"; ids "11,12,13," lose the trailing
					// comma. An empty list restores the placeholder and a null tag.
					String selectDepListName = "";
					String selectDepListId = "";
					for (int i = 0; i < depList.size(); i++) {
						if (i == 0) {
							selectDepListName = depList.get(i).getName();
						}
						selectDepListId += (depList.get(i).getId() + ",");
					}
					if (depList.size() > 1) {
						selectDepListName = selectDepListName + "等" + depList.size()
								+ "个部门";
					}
					if(selectDepListId.endsWith(",")){
						selectDepListId = selectDepListId.substring(0,selectDepListId.lastIndexOf(","));
					}
					selectDepListName = TextUtils.isEmpty(selectDepListName) ? "请选择部门" : selectDepListName;
					selectDepListId = TextUtils.isEmpty(selectDepListId) ? null : selectDepListId;
					mTvDep.setText(selectDepListName);
					mTvDep.setTag(selectDepListId);
				}
			}
			else if (requestCode == SELECT_PUBLISHER) {
				@SuppressWarnings("unchecked")
				ArrayList<EmpInfo> selectempInfos = (ArrayList<EmpInfo>) data
						.getExtras().getSerializable("emps");
				if (selectempInfos != null) {
					// Same join as for departments, with the count suffix "等N人", so two employees
					// give "<first name>等2人".
					String selectPersonListName = "";
					String selectPersonListId = "";
					for (int i = 0; i < selectempInfos.size(); i++) {
						if (i == 0) {
							selectPersonListName = selectempInfos.get(i).name;
						}
						selectPersonListId += (selectempInfos.get(i).id + ",");
					}
					if (selectempInfos.size() > 1) {
						selectPersonListName = selectPersonListName + "等"
								+ selectempInfos.size() + "人";
					}
					if(selectPersonListId.endsWith(",")){
						selectPersonListId = selectPersonListId.substring(0,selectPersonListId.lastIndexOf(","));
					}
					selectPersonListName = TextUtils.isEmpty(selectPersonListName) ? "请选择发布人"
							: selectPersonListName;
					selectPersonListId = TextUtils.isEmpty(selectPersonListId) ? null : selectPersonListId;
					mTvPublisher.setText(selectPersonListName);
					mTvPublisher.setTag(selectPersonListId);
				}
			}
			else if(requestCode == SELECT_START_DATE){
				dealDate(mTvTimeS, data);
			}
			else if(requestCode == SELECT_END_DATE){
				dealDate(mTvTimeE, data);
			}
			break;

		// Position reply: the label and the comma-joined ids are built the same way as for
		// departments, ending in "等N个职务" when more than one position is chosen.
		case SELECT_POSITION_TYPE:
			if (data.getSerializableExtra("data") != null) {
				@SuppressWarnings("unchecked")
				List<PositionType> positionTypeList = (List<PositionType>) data
						.getSerializableExtra("data");
				String selectPositionListName = "";
				String selectPositionListId = "";
				String selectPositionListCode = "";
				for (int i = 0; positionTypeList != null
						&& i < positionTypeList.size(); i++) {
					if (i == 0) {
						selectPositionListName = positionTypeList.get(i).positionTypeName;
					}
					selectPositionListId += (positionTypeList.get(i).positionTypeId + ",");
					selectPositionListCode += (positionTypeList.get(i).positionTypeCode + ",");
				}
				if (positionTypeList.size() > 1) {
					selectPositionListName = selectPositionListName + "等"
							+ positionTypeList.size() + "个职务";
				}
				if(selectPositionListId.endsWith(",")){
					selectPositionListId = selectPositionListId.substring(0,selectPositionListId.lastIndexOf(","));
				}
				selectPositionListName = TextUtils
						.isEmpty(selectPositionListName) ? "请选择职务"
						: selectPositionListName;
				selectPositionListId = TextUtils
						.isEmpty(selectPositionListId) ? null
						: selectPositionListId;
				selectPositionListName = TextUtils
						.isEmpty(selectPositionListName) ? "请选择职务"
						: selectPositionListName;
				selectPositionListId = TextUtils
						.isEmpty(selectPositionListId) ? null
						: selectPositionListId;
				mTvPosition.setText(selectPositionListName);
				mTvPosition.setTag(selectPositionListId);
			}
			break;

		default:
			break;
		}
	}
	
	private class PickerDate{
		public int year;
		public int month;
		public int day;
	}


	/**
	 * Applies a picked date unless it would put the start after the end. The comparison uses
	 * GregorianCalendar, whose months are 0-based, hence month - 1. Because after() is strict,
	 * equal start and end dates are accepted. A rejected date only shows a toast and leaves the
	 * text and tag unchanged.
	 */
	private void dealDate(TextView tv ,Intent data){
		PickerDate pd = new PickerDate();
		pd.year = data.getIntExtra("year", -1);
		pd.month = data.getIntExtra("month", -1);
		pd.day = data.getIntExtra("day", -1);
		
		if(tv == mTvTimeE){
			// 结束时间，判断结束日期是否小于开始时间
			PickerDate pds = (PickerDate) mTvTimeS.getTag();
			GregorianCalendar ds = new GregorianCalendar(pds.year, pds.month - 1, pds.day);
			GregorianCalendar de = new GregorianCalendar(pd.year, pd.month - 1, pd.day);
			
			if(ds.after(de)){
				Toast.makeText(mContext, "结束时间不能 小于开始时间!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		else if(tv == mTvTimeS){
			// 开始时间，判断开始时间是否晚于结束时间
			PickerDate pde = (PickerDate) mTvTimeE.getTag();
			GregorianCalendar de = new GregorianCalendar(pde.year, pde.month - 1, pde.day);
			GregorianCalendar ds = new GregorianCalendar(pd.year, pd.month - 1, pd.day);
			
			if(ds.after(de)){
				Toast.makeText(mContext, "结束时间不能 小于开始时间!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Month and day are zero-padded so the text stays in yyyy-MM-dd form, for example month 3
		// and day 7 become "03" and "07", which tagDate and the saved filter rely on.
		String year = "" + data.getIntExtra("year", -1);
		String month = "" + data.getIntExtra("month", -1);
		String day = "" + data.getIntExtra("day", -1);
		if (month.length() < 2) {
			month = "0" + month;
		}
		if (day.length() < 2) {
			day = "0" + day;
		}
		tv.setText(year + "-" + month + "-" + day);
		tv.setTag(pd);
	}
	
	
	public void showProgressDialog() {
		showProgressDialog("");
	}

	/**
	 * Reuses one dialog while it exists and shows it only if it is not already visible, so
	 * repeated calls just update the message.
	 */
	public void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomDialog(this);
		}
		mProgressDialog.setMessage(message);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show(false);
		}
	}

	/**
	 * Dropping the reference after dismissing means the next show builds a fresh dialog.
	 */
	public void dismissProgressDialog() {
		 if(mProgressDialog!=null&&mProgressDialog.isShowing()){
           mProgressDialog.dismiss();
           mProgressDialog = null;
         }
	}

	/**
	 * 初始化handler,用于与服务器的通讯
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 15 carries an RspGetPositionListEvt. On success the list is replaced in
				// place, so the same object is passed to the picker, and selectPosition opens the
				// picker right away; on failure a toast is shown. The dialog is dismissed in both
				// cases.
				case 15:

					dismissProgressDialog();
                    RspGetPositionListEvt getPositionListEvt = (RspGetPositionListEvt)msg.obj;
                    if(getPositionListEvt.isValidResult()){
                        mPositionList.clear();
                        ArrayList<PositionType> getPositionList = getPositionListEvt.getPositionList();
                        mPositionList.addAll(0,getPositionList);
                        selectPosition();
                    }else{
                        Toast.makeText(AdvancedSearchDailyReportActivity.this, "职务列表获取失败!", Toast.LENGTH_SHORT).show();
                    }



    				break;
				default:
					break;
				}
			}
		};
	}
	
}
