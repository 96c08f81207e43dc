/*
 * Builds the customer-screen filter trees from offline district and customer-type data, lays out
 * customer field widgets, and starts background version-check and data-fetch requests, alongside
 * small helpers for distance, joining and text stripping. The one-step parsers fill two parallel
 * output lists, with one display text per CMFilterData, and attach up to two levels of district
 * children. The two-step parsers take an already built item list and attach the next district
 * levels beneath it in place. Each tree level gets an "all" entry (names built from "所有") at index
 * 0, which is why the two-step loops start at index 1. District and type data, version stamps and
 * the token all come from the OfflineDataManager singleton and stored preferences.
 */
package com.wellavan.lightapp.kehu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqCacheCheckEvt;
import com.welmerex.custom.login.http.event.ReqCacheGetdataEvt;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.model.CMFilterData;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.view.AgencyView;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.kehu.view.CheckboxTextView;
import com.wellavan.lightapp.kehu.view.CustomerShareView;
import com.wellavan.lightapp.kehu.view.CustomerareapickerView;
import com.wellavan.lightapp.kehu.view.CustomertypepickerView;
import com.wellavan.lightapp.kehu.view.DatepickerView;
import com.wellavan.lightapp.kehu.view.MultilineTextView;
import com.wellavan.lightapp.kehu.view.NumberTextView;
import com.wellavan.lightapp.kehu.view.RadioTextView;
import com.wellavan.lightapp.kehu.view.SingleTextView;
import com.wellavan.lightapp.kehu.view.SupercmpickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; every method takes the Context it needs, and nothing is kept
 * between calls.
 */
public class CMUtil {
    // 筛选one
	public static boolean parseFilterOneStep(Context context,
			ArrayList<String> filtertextList, ArrayList<CMFilterData> filterDataList) {
		// Adds exactly two groups when it succeeds: group 0 is the district tree and group 1 is
		// the customer types, each with its text and filter code taken from the same index of the
		// two string arrays. It returns true only when no exception was thrown. An exception
		// returns false and leaves whatever had already been appended in both lists.
		boolean result = false;

		try {
			// Both arrays need at least two entries. A shorter array throws out of bounds, and the
			// catch then returns false.
			String filtertexts[] = context.getResources().getStringArray(
					R.array.cm_filtertext_array);
			String filtercodes[] = context.getResources().getStringArray(
					R.array.cm_filtercode_array);

			CMFilterData filterData = new CMFilterData();
			filterData.text = filtertexts[0];
			// The text list and the data list each get one entry per group, so an index in
			// filtertextList matches the same index in filterDataList.
			filtertextList.add(filterData.text);
			filterData.filter = filtercodes[0];

			ArrayList<CMFilterItem> filterItemList = new ArrayList<CMFilterItem>();

			// The districts found under id "1" form the first level. Each one is queried again
			// below for its own children, which become the second level.
			ArrayList<CMFilterItem> tempItems = OfflineDataManager
					.getInstance(context).queryCustomerDist("1");

			if (tempItems != null) {
				for (int i = 0; i < tempItems.size(); i++) {
					ArrayList<CMFilterItem> childItemList = OfflineDataManager
							.getInstance(context).queryCustomerDist(
									tempItems.get(i).id);

					// A null child result leaves that district's childList untouched. An empty but
					// non-null result is still attached, as an empty list.
					if (childItemList != null) {
						// Example: a district named X with children [a, b] ends up with childList
						// [所有 -> [所有X], a, b]. Both new "all" entries carry X's id, so choosing
						// either one selects the whole of X.
						if (childItemList.size() > 0) {
							ArrayList<CMFilterItem> twoItemList = new ArrayList<CMFilterItem>();

							CMFilterItem twochildItem = new CMFilterItem();
							twochildItem.id = tempItems.get(i).id;
							twochildItem.name = "所有" + tempItems.get(i).name;
							twochildItem.childList = new ArrayList<CMFilterItem>();

							twoItemList.add(twochildItem);

							CMFilterItem firstItem = new CMFilterItem();
							firstItem.id = tempItems.get(i).id;
							firstItem.name = "所有";
							firstItem.childList = twoItemList;

							childItemList.add(0, firstItem);
						}

						tempItems.get(i).childList = childItemList;

					}
				}

				// The "所有区域" entry with id "-1" is inserted only after the loop, so the loop
				// indexes still match the query results while it runs.
				CMFilterItem childItem = new CMFilterItem();
				childItem.id = "-1";
				childItem.name = "所有区域";
				childItem.childList = new ArrayList<CMFilterItem>();

				tempItems.add(0, childItem);

				// When the first query returns null, the district group is still added, with an
				// empty item list.
				filterItemList.addAll(tempItems);
			}

			filterData.filterItemList = filterItemList;
			filterDataList.add(filterData);

			CMFilterData filterData1 = new CMFilterData();
			filterData1.text = filtertexts[1];
			filtertextList.add(filterData1.text);
			filterData1.filter = filtercodes[1];
			// The type list is used exactly as returned by the query, so this group's item list
			// may be null.
			filterData1.filterItemList = OfflineDataManager
					.getInstance(context).queryCustomerType();
			filterDataList.add(filterData1);

			result = true;
		} catch (Exception e) {

		}

		return result;
	}

	// 筛选two
	public static boolean parseFilterTwoStep(Context context,
			ArrayList<CMFilterItem> childItemList) {
		// Works in place on a second-level list whose index 0 is the "all" entry, which is
		// skipped. Each remaining item gets its own child districts as childList, headed by a "所有"
		// plus item-name entry. Each of those children that has children of its own also gets them
		// attached, headed by the same kind of entry. A null list throws, and the catch returns
		// false.
		boolean result = false;

		try {
			for (int j = 1; j < childItemList.size(); j++) {
				ArrayList<CMFilterItem> twochildItemList = OfflineDataManager
						.getInstance(context).queryCustomerDist(
								childItemList.get(j).id);

				// Items with no child list (null) are left as they were, so their childList stays
				// whatever it held before the call.
				if (twochildItemList != null) {
					for (int k = 0; k < twochildItemList.size(); k++) {
						ArrayList<CMFilterItem> threechildItemList = OfflineDataManager
								.getInstance(context).queryCustomerDist(
										twochildItemList.get(k).id);
						// Children whose query returns empty keep their previous childList, unlike
						// the one-step parsers, which attach the empty list.
						if (threechildItemList != null
								&& threechildItemList.size() > 0) {
							CMFilterItem threechildItem = new CMFilterItem();
							threechildItem.id = twochildItemList.get(k).id;
							threechildItem.name = "所有"
									+ twochildItemList.get(k).name;
							threechildItem.childList = new ArrayList<CMFilterItem>();

							threechildItemList.add(0, threechildItem);

							twochildItemList.get(k).childList = threechildItemList;
						}
					}

					// Here the "all" entry is inserted after the inner loop, so index k still
					// lines up with the query result while the loop runs.
					CMFilterItem twochildItem = new CMFilterItem();
					twochildItem.id = childItemList.get(j).id;
					twochildItem.name = "所有" + childItemList.get(j).name;
					twochildItem.childList = new ArrayList<CMFilterItem>();

					twochildItemList.add(0, twochildItem);

					childItemList.get(j).childList = twochildItemList;
				}
			}

			result = true;
		} catch (Exception e) {

		}

		return result;
	}

	// 解析在区域信息
	public static boolean parseAreaOneStep(Context context,
			ArrayList<String> filtertextList,
			ArrayList<CMFilterData> filterDataList) {
		// Makes one CMFilterData per first-level district instead of one combined group. Its text
		// is the district name and its items are that district's children, so the text and data
		// lists grow together. No filter code is set on these entries.
		boolean result = false;

		try {
			ArrayList<CMFilterItem> tempItems = OfflineDataManager
					.getInstance(context).queryCustomerDist("1");

			if (tempItems != null) {
				for (int i = 0; i < tempItems.size(); i++) {
					ArrayList<CMFilterItem> childItemList = OfflineDataManager
							.getInstance(context).queryCustomerDist(
									tempItems.get(i).id);

					if (childItemList != null) {
						// Example: child c of district X, having children [p, q], gets childList
						// [所有 -> [所有c], p, q]. Children with an empty list get that empty list
						// attached, and a null list leaves childList unchanged.
						for (int j = 0; j < childItemList.size(); j++) {
							ArrayList<CMFilterItem> twochildItemList = OfflineDataManager
									.getInstance(context).queryCustomerDist(
											childItemList.get(j).id);

							if (twochildItemList != null) {
								if (twochildItemList.size() > 0) {
									ArrayList<CMFilterItem> threeItemList = new ArrayList<CMFilterItem>();

									CMFilterItem threechildItem = new CMFilterItem();
									threechildItem.id = childItemList.get(j).id;
									threechildItem.name = "所有"
											+ childItemList.get(j).name;
									threechildItem.childList = new ArrayList<CMFilterItem>();

									threeItemList.add(threechildItem);

									CMFilterItem twoItem = new CMFilterItem();
									twoItem.id = childItemList.get(j).id;
									twoItem.name = "所有";
									twoItem.childList = threeItemList;

									twochildItemList.add(0, twoItem);
								}

								childItemList.get(j).childList = twochildItemList;
							}
						}

						// Added only after the inner loop, so index j still matches the query
						// result during the loop. After this step, the district's list looks like
						// [所有X, children...].
						CMFilterItem childItem = new CMFilterItem();
						childItem.id = tempItems.get(i).id;
						childItem.name = "所有" + tempItems.get(i).name;
						childItem.childList = new ArrayList<CMFilterItem>();

						childItemList.add(0, childItem);

						tempItems.get(i).childList = childItemList;
					}

					// Runs even when the child query returned null. In that case the group's
					// filterItemList is null, but its name is still listed.
					filtertextList.add(tempItems.get(i).name);

					CMFilterData filterData = new CMFilterData();
					filterData.text = tempItems.get(i).name;
					filterData.filterItemList = childItemList;

					filterDataList.add(filterData);
				}
			}

			result = true;
		} catch (Exception e) {

		}

		return result;
	}

	// 解析在区域信息
	public static boolean parseAreaTwoStep(Context context,
			ArrayList<CMFilterItem> twochildItemList) {
		// Attaches third-level districts in place under every item except index 0, putting a "所有"
		// plus item-name entry at the front of each list. A null query result throws inside the
		// loop. The catch then returns false, and the items before it have already been updated.
		boolean result = false;

		try {
			for (int k = 1; k < twochildItemList.size(); k++) {
				ArrayList<CMFilterItem> threechildItemList = OfflineDataManager
						.getInstance(context).queryCustomerDist(
								twochildItemList.get(k).id);

				CMFilterItem threechildItem = new CMFilterItem();
				threechildItem.id = twochildItemList.get(k).id;
				threechildItem.name = "所有" + twochildItemList.get(k).name;
				threechildItem.childList = new ArrayList<CMFilterItem>();

				threechildItemList.add(0, threechildItem);

				twochildItemList.get(k).childList = threechildItemList;
			}

			result = true;
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Great-circle distance in metres between two points, computed with the haversine formula.
	 * Note that longitude comes before latitude in the argument order. Example: (0, 0) to (0, 1)
	 * gives a = π/180 ≈ 0.0174533 and b = 0, so s = 2·asin(sin 0.0087266) ≈ 0.0174533 rad, and
	 * 0.0174533 × 6378137 ≈ 111319.4908 m.
	 */
	public static double distanceByLngLat(double lng1, double lat1,
			double lng2, double lat2) {
		double radLat1 = (lat1 * Math.PI / 180.0);
		double radLat2 = (lat2 * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng1 * Math.PI / 180.0) - (lng2 * Math.PI / 180.0);
		double s = 2 * Math
				.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
						+ Math.cos(radLat1) * Math.cos(radLat2)
						* Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
		// Rounds to four decimal places. Math.round returns a long, and dividing by 10000.0 turns
		// it back into a fraction, so 111319.49079 becomes 111319.4908.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	
	/**
	 * A null array returns null, and an empty array returns "". A null element adds nothing, but
	 * its separator is kept, so ["a", null, "c"] with ',' gives "a,,c".
	 */
	public static String join(Object[] array, char separator) {
        String result;
        if (array == null) {
        	result = null;
		}
		else {
		    int arraySize = array.length;
		    // This is only a capacity hint, sized as the first element's length plus one, times
		    // the element count (16 is used when the first element is null). A wrong guess only
		    // means the buffer grows later, never that the output is wrong.
		    int bufSize = (arraySize == 0 ? 0 : ((array[0] == null ? 16 : array[0].toString().length()) + 1) * arraySize);
		    StringBuffer buf = new StringBuffer(bufSize);
		
		    for (int i = 0; i < arraySize; i++) {
		        if (i > 0) {
		            buf.append(separator);
		        }
		        if (array[i] != null) {
		            buf.append(array[i]);
		        }
		    }
		    
		    result = buf.toString();
		}
		return result;
    }

	// 往 LinearLayout中添加客户小组件
	public static void addCustomView(Activity context,
			LinearLayout parent, ArrayList<CMDetail> detailList, boolean readonlyvalid, boolean shareignorevalid) {

		// For each detail, picks a widget by the first character of field_type, sets it up from
		// the detail and appends it to parent, followed by a 1-pixel grey divider. Widgets are
		// added in list order. An empty field_type throws out of bounds, and a null one throws a
		// NullPointerException; neither is caught here.
		if (detailList == null) {
			return;
		}
		for (int i = 0; i < detailList.size(); i++) {
			// A new divider is needed on every pass because an Android View can have only one
			// parent. Adding the same divider again would throw an IllegalStateException.
			View line = new View(context);
			line.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1));
			line.setBackgroundColor(Color.rgb(232, 232, 232));
			
			CMDetail cmdetail = detailList.get(i);
			// Only the first character is read, so "1x" is handled exactly like "1".
			switch (cmdetail.field_type.toCharArray()[0]) {
			case '1':// 单行文本录入框
				SingleTextView singleTextView = new SingleTextView(context,
						null);
				singleTextView.setCode(cmdetail.code);
				singleTextView.setLabel(cmdetail.label);
				singleTextView.setMustinput(cmdetail.must_input);
				singleTextView.setMaxlen(cmdetail.max_len);
				// readonlyvalid makes the whole form read-only, overriding every per-field flag.
				// Editing stays on only when both readonlyvalid and cmdetail.readonly are false.
				if (readonlyvalid || cmdetail.readonly) {
					singleTextView.setEdit(false);
				} else {
					singleTextView.setEdit(true);
				}
				singleTextView.setViewIgnore(cmdetail.ignore);
				// A null or empty value skips setValue, so the widget keeps its own default
				// instead of being set to "".
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					singleTextView.setValue(cmdetail.value);
				}
				parent.addView(singleTextView);
				parent.addView(line);
				break;
			case '2':// 多行文本录入框
				MultilineTextView multilineTextView = new MultilineTextView(
						context, null);
				multilineTextView.setCode(cmdetail.code);
				multilineTextView.setLabel(cmdetail.label);
				multilineTextView.setMustinput(cmdetail.must_input);
				multilineTextView.setMaxlen(cmdetail.max_len);
				if (readonlyvalid || cmdetail.readonly) {
					multilineTextView.setEdit(false);
				} else {
					multilineTextView.setEdit(true);
				}
				multilineTextView.setViewIgnore(cmdetail.ignore);
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					multilineTextView.setValue(cmdetail.value);
				}
				parent.addView(multilineTextView);
				parent.addView(line);
				break;
			case '3':// 单选框
				RadioTextView radioTextView = new RadioTextView(context,
						null);
				radioTextView.setCode(cmdetail.code);
				radioTextView.setLabel(cmdetail.label);
				radioTextView.setMustinput(cmdetail.must_input);
				// For radio and checkbox fields, the value is applied before the selectable items
				// are set.
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					radioTextView.setValue(cmdetail.value);
				}
				radioTextView.setSelectItem(cmdetail.select_item);
				if (readonlyvalid || cmdetail.readonly) {
					radioTextView.setEdit(false);
				} else {
					radioTextView.setEdit(true);
				}
				radioTextView.setViewIgnore(cmdetail.ignore);
				parent.addView(radioTextView);
				parent.addView(line);
				break;
			case '4':// 多选框
				CheckboxTextView checkTextView = new CheckboxTextView(
						context, null);
				checkTextView.setCode(cmdetail.code);
				checkTextView.setLabel(cmdetail.label);
				checkTextView.setMustinput(cmdetail.must_input);
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					checkTextView.setValue(cmdetail.value);
				}
				checkTextView.setSelectItem(cmdetail.select_item);
				if (readonlyvalid || cmdetail.readonly) {
					checkTextView.setEdit(false);
				} else {
					checkTextView.setEdit(true);
				}
				checkTextView.setViewIgnore(cmdetail.ignore);
				parent.addView(checkTextView);
				parent.addView(line);
				break;
			case '5':// 日历框
				DatepickerView datepickerView = new DatepickerView(
						context, null);
				datepickerView.setCode(cmdetail.code);
				datepickerView.setLabel(cmdetail.label);
				datepickerView.setMustinput(cmdetail.must_input);
				if (readonlyvalid || cmdetail.readonly) {
					datepickerView.setEdit(false);
				} else {
					datepickerView.setEdit(true);
				}
				datepickerView.setViewIgnore(cmdetail.ignore);
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					datepickerView.setValue(cmdetail.value);
				}
				parent.addView(datepickerView);
				parent.addView(line);
				break;
			case '6':// 摄像框
				CameraTextView cameraTextview = new CameraTextView(context,
						null);
				cameraTextview.setCode(cmdetail.code);
				cameraTextview.setLabel(cmdetail.label);
				cameraTextview.setMustinput(cmdetail.must_input);
				// The camera widget is also given the picture URL, the maximum picture size
				// (passed as a width), the picture count and the allow_sel flag. Its edit state is
				// applied last.
				cameraTextview.setPicUrl(cmdetail.pic_url);
				cameraTextview.setPwidth(cmdetail.max_pic_size);
				cameraTextview.setMaxPic(cmdetail.max_pic);
				cameraTextview.setAllowSelect(cmdetail.allow_sel);
				cameraTextview.setViewIgnore(cmdetail.ignore);
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					cameraTextview.setValue(cmdetail.value);
				}
				if (readonlyvalid || cmdetail.readonly) {
					cameraTextview.setEdit(false);
				} else {
					cameraTextview.setEdit(true);
				}
				parent.addView(cameraTextview);
				parent.addView(line);
				break;
			case '7':// 数字框
				NumberTextView numberTextView = new NumberTextView(context,
						null);
				numberTextView.setLabel(cmdetail.label);
				numberTextView.setCode(cmdetail.code);
				numberTextView.setMustinput(cmdetail.must_input);
				numberTextView.setMaxlen(cmdetail.max_len);
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					numberTextView.setValue(cmdetail.value);
				}
				if (readonlyvalid || cmdetail.readonly) {
					numberTextView.setEdit(false);
				} else {
					numberTextView.setEdit(true);
				}
				numberTextView.setViewIgnore(cmdetail.ignore);
				parent.addView(numberTextView);
				parent.addView(line);
				break;
			// The share widget has no edit state, so readonlyvalid does not affect it. Whether its
			// share button shows comes from can_share alone.
			case 'D':// 共享
				CustomerShareView customerShareView = new CustomerShareView(context, null);
				customerShareView.setLabel(cmdetail.label);
				customerShareView.setCode(cmdetail.code);
				customerShareView.setMustinput(cmdetail.must_input);
				customerShareView.setShareBtnVisible(cmdetail.can_share);
				customerShareView.setCmId(cmdetail.cm_id);
				// The shared ids are copied from value, but only when displayvalue is non-empty. A
				// share field with ids but no display text therefore shows nothing.
				if (cmdetail.displayvalue != null
						&& cmdetail.displayvalue.length() > 0) {
					customerShareView.setValue(cmdetail.displayvalue);
					customerShareView.setSharedIds(cmdetail.value);
				}
				// The field is ignored only when the caller's shareignorevalid and the detail's
				// own ignore flag are both true.
				customerShareView.setViewIgnore(shareignorevalid && cmdetail.ignore);
				
				parent.addView(customerShareView);
				parent.addView(line);
				
				break;
			case 'E':// 所属单位
				AgencyView agencyView = new AgencyView(context, null);
				agencyView.setLabel(cmdetail.label);
				agencyView.setCode(cmdetail.code);
				agencyView.setMustinput(cmdetail.must_input);
				if (readonlyvalid || cmdetail.readonly) {
					agencyView.setEdit(false);
				} else {
					agencyView.setEdit(true);
				}
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					agencyView.setValue(cmdetail.value);
				}
				// Unlike the type, area and super-customer pickers, this widget gets its display
				// value on every call, even when that value is null or empty.
				agencyView.setDisplayValue(cmdetail.displayvalue);

				agencyView.setViewIgnore(cmdetail.ignore);
				parent.addView(agencyView);
				parent.addView(line);
				break;
			case 'A':// 客户类别选择框
				CustomertypepickerView customertypepickerView = new CustomertypepickerView(
						context, null);
				customertypepickerView.setLabel(cmdetail.label);
				customertypepickerView.setCode(cmdetail.code);
				customertypepickerView.setMustinput(cmdetail.must_input);
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					customertypepickerView.setValue(cmdetail.value);
				}
				if (cmdetail.displayvalue != null
						&& cmdetail.displayvalue.length() > 0) {
					customertypepickerView.setDisplayValue(cmdetail.displayvalue);
				}
				if (readonlyvalid || cmdetail.readonly) {
					customertypepickerView.setEdit(false);
				} else {
					customertypepickerView.setEdit(true);
				}
				customertypepickerView.setViewIgnore(cmdetail.ignore);

				parent.addView(customertypepickerView);
				parent.addView(line);
				break;
			case 'B':// 区域选择框
				CustomerareapickerView customerareapickerView = new CustomerareapickerView(
						context, null);
				customerareapickerView.setLabel(cmdetail.label);
				customerareapickerView.setCode(cmdetail.code);
				customerareapickerView.setMustinput(cmdetail.must_input);
				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					customerareapickerView.setValue(cmdetail.value);
				}
				if (cmdetail.displayvalue != null
						&& cmdetail.displayvalue.length() > 0) {
					customerareapickerView.setDisplayValue(cmdetail.displayvalue);
				}
				if (readonlyvalid || cmdetail.readonly) {
					customerareapickerView.setEdit(false);
				} else {
					customerareapickerView.setEdit(true);
				}
				customerareapickerView.setViewIgnore(cmdetail.ignore);

				parent.addView(customerareapickerView);
				parent.addView(line);
				break;
			case 'C':// 超级客户关系框
				SupercmpickerView supercmpickerView = new SupercmpickerView(
						context, null);
				supercmpickerView.setLabel(cmdetail.label);
				supercmpickerView.setCode(cmdetail.code);
				supercmpickerView.setMustinput(cmdetail.must_input);

				if (cmdetail.value != null && cmdetail.value.length() > 0) {
					supercmpickerView.setValue(cmdetail.value);
				}
				if (cmdetail.displayvalue != null
						&& cmdetail.displayvalue.length() > 0) {
					supercmpickerView.setDisplayValue(cmdetail.displayvalue);
				}
				if (readonlyvalid || cmdetail.readonly) {
					supercmpickerView.setEdit(false);
				} else {
					supercmpickerView.setEdit(true);
				}
				supercmpickerView.setViewIgnore(cmdetail.ignore);

				parent.addView(supercmpickerView);
				parent.addView(line);
				break;
			// Any other type code adds neither a widget nor a divider.
			default:
				break;
			}
		}
	}

	/**
	 * Deletes every run of single quotes, double quotes, ampersands and backslashes, so a'b"&c\d
	 * becomes abcd. The pattern is compiled again on each call. Null text throws a
	 * NullPointerException when the matcher is created.
	 */
	public static String filterText(String text) {
		String regEx = "['\"&\\\\]+"; 
		Pattern p = Pattern.compile(regEx);     
		Matcher m = p.matcher(text);     
		return m.replaceAll(""); 
	}

	/**
	 * Sends the stored department and employee versions as separate fields, and the four customer
	 * versions joined by '#'. The request runs on a new CustomLoginHttpThread, which is given the
	 * handler. Nothing here catches errors, so a null stamp map throws a NullPointerException to
	 * the caller.
	 */
	public static void sendCacheCheck(Context context, Handler handler) {
		HashMap<String, String> timeStampHashmap = OfflineDataManager
				.getInstance(context).queryTimeStamp();

		String deptstamp = timeStampHashmap.get("dept");
		String empstamp = timeStampHashmap.get("emp");
		String cmstamp = timeStampHashmap.get("cm");
		String cmtypestamp = timeStampHashmap.get("cmtype");
		String cmdiststamp = timeStampHashmap.get("cmdist");
		String cmrelationver = timeStampHashmap.get("cmrelation");
		
		// String.format writes a missing stamp as the text "null". Example: cm "5", cmtype "2",
		// cmdist "7" with no cmrelation gives "5#2#7#null".
		String cmStr = String.format("%s#%s#%s#%s", cmstamp, cmtypestamp, cmdiststamp, cmrelationver);
		// Uses the "_token" preference, or "" when it was never stored.
		String auth_code = ActivityUtil.getPreference(
				context, "_token", "");

		ReqCacheCheckEvt cacheCheckEvt = new ReqCacheCheckEvt(
				auth_code, deptstamp, empstamp, cmStr);

		new CustomLoginHttpThread(handler, cacheCheckEvt).start();
	}

	/**
	 * Builds a JSON array with one {dataType, dataVer} entry for each of dept, emp and cm whose
	 * preference flag is true, then requests that data on a new CustomLoginHttpThread. If every
	 * flag is false, an empty array "[]" is still sent. Any exception is swallowed, and then no
	 * request is made.
	 */
	public static void getOfflineData(Context context, Handler handler) {
		try {
			HashMap<String, String> timeStampHashmap = OfflineDataManager
					.getInstance(context).queryTimeStamp();
			JSONArray jsonArray = new JSONArray();
			
			// An unset flag reads as true, so on first use all three kinds are requested.
			boolean isdeptUpdate = ActivityUtil.getPreference(context, "dept", true);
			if (isdeptUpdate) {
				JSONObject deptJsonobj = new JSONObject();
				deptJsonobj.put("dataType", "dept");
				// Android's JSONObject.put drops the key when the value is null, so a missing
				// stamp gives an entry with dataType only.
				deptJsonobj.put("dataVer", timeStampHashmap.get("dept"));
				jsonArray.put(deptJsonobj);
			}
			
			boolean isempUpdate = ActivityUtil.getPreference(context, "emp", true);
			if (isempUpdate) {
				JSONObject empJsonobj = new JSONObject();
				empJsonobj.put("dataType", "emp");
				empJsonobj.put("dataVer", timeStampHashmap.get("emp"));
				jsonArray.put(empJsonobj);
			}
			
			boolean iscmUpdate = ActivityUtil.getPreference(context, "cm", true);
			if (iscmUpdate) {
				JSONObject cmJsonobj = new JSONObject();
				cmJsonobj.put("dataType", "cm");
				
				String cmver = timeStampHashmap.get("cm");
				String cmtypever = timeStampHashmap.get("cmtype");
				String cmdistver = timeStampHashmap.get("cmdist");
				String cmrelationver = timeStampHashmap.get("cmrelation");
				
				// Uses the same four-part '#' format that sendCacheCheck sends, for example
				// "5#2#7#3".
				String dataVer = String
						.format("%s#%s#%s#%s", cmver, cmtypever, cmdistver, cmrelationver);
				
				cmJsonobj.put("dataVer", dataVer);
				jsonArray.put(cmJsonobj);
			}
			
			
			String auth_code = ActivityUtil.getPreference(
					context, "_token", "");
			ReqCacheGetdataEvt cacheCheckEvt = new ReqCacheGetdataEvt(
					auth_code, jsonArray.toString());
			new CustomLoginHttpThread(handler, cacheCheckEvt).start();
		} catch (Exception e) {

		}
	}
}
