/*
 * A paging bar for a multi-page document preview. It reads the total page count, current page,
 * first-page URL, next value and mode from the element's attributes. Its buttons and page-picker
 * dialog all call doOpenWindow, which turns a paging action into a PreviewFileEvent posted through
 * EventManager. getView stores the Context that both posting paths reuse, so it must run before
 * any event is sent. It also requests the pages on either side of the current one in the
 * background. In image-preview mode the bar uses the footer already in the ImageViewActivity
 * layout and takes no space of its own.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

public class PageBarpreview extends View
{

	public static final int INVALID_NUMBER = 99;
	
	
	public int m_iTotalPage ;										// 可以具体知道的总record页数
 	public int m_iCurPage;
 	String m_HrefFirst;										//首页url
 	String m_HrefNext; 										//下一页url
 	String m_BaseUrl;		  								//基本url

 	private Context context_;			
 	/**
 	 * One label per page, built in setPropertiesFromAttributes. The picker dialog shows them, and
 	 * item i stands for page i+1.
 	 */
 	private String[] pageNumber = null;
 	/**
 	 * The 1-based page picked in the dialog, which doOpenWindow(5) reads. Each time the dialog is
 	 * created it is reset to m_iCurPage.
 	 */
 	private int currentSel = 0;

	public PageBarpreview(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Values are read once, in the constructor, so later changes to the attributes are not seen.
	 * The current page is clamped first up to 1 and then down to the total. For example, total 5
	 * and current 0 gives 1, and current 9 gives 5. With a total of 0 the second clamp leaves the
	 * current page at 0.
	 */
	void setPropertiesFromAttributes() {
		AttributeSet attributeSet = getAttributes();
		m_iTotalPage = attributeSet.getAttribute_Int(
				HtmlConst.attrIdToName(249), 0);
		m_iCurPage = attributeSet.getAttribute_Int(
				HtmlConst.attrIdToName(250), 0);
		m_HrefFirst = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(244), "");
		m_HrefNext = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(247), "");
		m_BaseUrl = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(248), "");
		
		
		if(m_iCurPage<1){
			m_iCurPage =1;
		}
		
		// This runs after the lower clamp, so the total wins when the two disagree.
		if(m_iCurPage>m_iTotalPage){
			m_iCurPage = m_iTotalPage;
		}
		
		currentSel = m_iCurPage;
		
		pageNumber = new String[m_iTotalPage];
		for (int i = 0; i < m_iTotalPage; i++) {
			pageNumber[i] = "第" + (i+1) + "页";
		}

	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int span = 0;
		// Axis 0 is width and axis 1 is height. The chosen value is also stored in size, which
		// getLayoutParam later reads.
		switch (axis) {
		case 0:
			// In image-preview mode the bar lives in the activity's own footer, so it reports zero
			// size here.
			if(getPage().previewimage){
				size.width_ = 0;
			}else{
				size.width_ = Global.screenWidth_;
			}
			
			span = size.width_;
			break;
		case 1:
			if(getPage().previewimage){
				size.height_ = 0;
			}else{
				size.height_ = Utils.getAnScreenHeightNum(50);
			}
			span = size.height_;
			break;
		default:
			break;
		}
		return span;
	}

	/**
	 * 发送预览文档请求
	 * 
	 * @param nTyoe
	 *            翻页方式（0首页、1上一页、2下一页、3末页、4刷新、5跳转到所选页）
	 * 
	 * */
	public boolean doOpenWindow(int nTyoe) {
		// Returns true when an event was posted or when a refresh needs no request. Returns false
		// only when the view has no page.
		boolean resutl = false;
		HtmlPage page = getPage();
		if (page != null) {
			int CurrentPage = m_iCurPage;
			String baseurl = m_BaseUrl;
			switch (nTyoe) {
			// Cases 0 to 3 change only the page number and never check its range. The click
			// listeners guard the range before calling, so other callers must check bounds
			// themselves.
			case 0:
				CurrentPage = 1;
				break;
			case 1:
				CurrentPage--;
				break;
			case 2:
				CurrentPage++;
				break;
			case 3:
				CurrentPage = m_iTotalPage;
				break;
			// For a refresh the page number stays the same, and only the mode in baseurl may
			// change. An empty next value, or a next value equal to the current mode "0" or "3",
			// returns early without posting. Mode "0" with a different next value switches to "1",
			// and mode "1" always switches to "0".
			case 4:
				if (m_HrefNext == null || m_HrefNext.length() <= 0) {
					return true;
				} else if ("0".equalsIgnoreCase(m_BaseUrl)) // 0:单页预览文档
				{
					if (m_HrefNext.equalsIgnoreCase(m_BaseUrl)) // 判断可否用重新更新文档模式
					{
						return true;
					} else // 将文档更新为多页显示模式
					{
						baseurl = "1";
					}
				} else if ("1".equalsIgnoreCase(m_BaseUrl)) {
					baseurl = "0";

				} else if ("3".equalsIgnoreCase(m_BaseUrl)) {
					if (m_HrefNext.equalsIgnoreCase(m_BaseUrl)) { // 判断可否用重新更新文档模式
						return true;
					}
				}
				break;
			case 5:
				CurrentPage = this.currentSel;
				break;
			}

			PreviewFileEvent evt = new PreviewFileEvent();
			evt.appid_ = page.appid_;
			// Apart from the mode and page number, every field matches sendHttpRequest. That
			// method also sets the background flag, which this one leaves unset.
			evt.htmlPageUniqueIdentifier_ = "";
			evt.isShowNCView_ = true;
			evt.type_ = baseurl;
			evt.pageNum_ = String.valueOf(CurrentPage);
			evt.url_ = m_HrefFirst;
			evt.target_ = 0;
			evt.pushidentifier_ = page.pushidentifier_;
			EventManager.getInstance().postEvent(1,
					evt, context_);
			resutl = true;
		}
		return resutl;
	}

	@Override
	public int getAlignment(int axis, int value) {
		return 1;
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// The size is filled in by getPreferredSpan, so the layout params are only right after
		// both axes have been measured.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}

	@Override
	public android.view.View getView(Context context) {
		// Kept for doOpenWindow and sendHttpRequest, which post their events against this Context.
		this.context_ = context;
		LinearLayout linearLayout = null;

		if(getPage().previewimage){
			// Here the context must be an ImageViewActivity, or the cast fails. The footer found
			// in its layout is configured in place rather than inflated.
			linearLayout = (LinearLayout) ((ImageViewActivity) context).findViewById(R.id.imagefooterbar);
			// A single-page document whose next value is anything but "0" hides the footer, and no
			// buttons are wired.
			if(m_iTotalPage ==1 && (m_HrefNext != null && !m_HrefNext.equals("0"))) {
				linearLayout.setVisibility(android.view.View.GONE);
				return null;
			}
		}else{
			
			LayoutInflater layoutInflater =
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			linearLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.pagebarpreview, null);
			
			linearLayout.setBackgroundResource(R.drawable.menubarbg_preview);
			
		}
		
		ImageView photo = (ImageView) linearLayout.findViewById(R.id.left);
		ImageView previous = (ImageView) linearLayout.findViewById(R.id.left2);
		ImageView next = (ImageView) linearLayout.findViewById(R.id.right2);
		ImageView last = (ImageView) linearLayout.findViewById(R.id.right);
		ImageView refresh = (ImageView) linearLayout.findViewById(R.id.refresh);
		
		if(m_BaseUrl.equals("3")){
			refresh.setVisibility(android.view.View.GONE);
		}

		TextView tView = (TextView) linearLayout.findViewById(R.id.textview);
		
		photo.setBackgroundResource(R.drawable.button_first_pre);
		// 第一页
		photo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				// The first and previous buttons do nothing on page 1. The next and last buttons
				// do nothing on the final page.
				if (m_iCurPage > 1) {
					doOpenWindow(0);
				}
			}
		});

		previous.setBackgroundResource(R.drawable.button_prevous_pre);
		// 上一页
		previous.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				if (m_iCurPage > 1) {
					doOpenWindow(1);
				}
			}
		});

		tView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tView.setSingleLine(true);
		tView.setHorizontallyScrolling(true);

		tView.setText(m_iCurPage + "/" + m_iTotalPage);
		tView.setTextSize(Global.getGlobal().fontSize_);
		tView.setGravity(Gravity.CENTER_VERTICAL);
		tView.setTextColor(Color.WHITE);
		
		// 选择要跳转的页数
		if(tView!=null)
		tView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				// A new dialog is built on every tap. That is why currentSel is reset to the shown
				// page each time.
				onCreateDialog(context_, pageNumber).show();
			}
		});

		next.setBackgroundResource(R.drawable.button_next_pre);
		// 下一页
		next.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				if (m_iCurPage < m_iTotalPage) {
					doOpenWindow(2);
				}
			}
		});

		
		
		last.setBackgroundResource(R.drawable.button_last_pre);
		//末页
		last.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				if (m_iCurPage <m_iTotalPage) {
					doOpenWindow(3);
				}
			}
		});

		//刷新
		if(getPage().previewimage){
			refresh.setBackgroundResource(R.drawable.button_refresh_pre);
		}else{
			refresh.setBackgroundResource(R.drawable.button_preview_to_img);
		}
		refresh.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				doOpenWindow(4);
			}
		});

		refresh.setPadding(8, 0, 0, 2);
		
		linearLayout.setId(viewId);
		
		// 后台预取前后相邻的页
		int currentpage = m_iCurPage -1;
		if(currentpage>=1 && currentpage<=m_iTotalPage){
			sendHttpRequest(currentpage, true);
		}
		currentpage = m_iCurPage +1;
		if(currentpage>=1 && currentpage<=m_iTotalPage){
			sendHttpRequest(currentpage, true);
		}
		// In image-preview mode the footer is already part of the activity, so no view is returned
		// to be added.
		if(getPage().previewimage){
			return null;
		}
		return linearLayout;
	}

	protected Dialog onCreateDialog(Context context, String[] strings) {
		String selecttitle = "请选择";
		String ok = "确定";
		String cancel = "取消";
		// Resetting this means a selection made in an earlier, cancelled dialog is not used.
		// Pressing OK without choosing sends the current page again.
		currentSel = m_iCurPage;
		return new AlertDialog.Builder(context).setIcon(R.drawable.msgbox_info)
				.setTitle(selecttitle)
				.setSingleChoiceItems(strings, m_iCurPage-1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The item index is 0-based. Choosing the third item sets currentSel to 3.
						currentSel = whichButton+1;
					}
				}).setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						doOpenWindow(5);
					}
				}).setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
	
	
	/**
	 * Posts a request for one page using the current mode unchanged. When called from getView the
	 * flag marks it as a background request. Because it uses context_, it relies on getView having
	 * run first.
	 */
	private void sendHttpRequest(int page,boolean isBackGroundPreview){
		PreviewFileEvent evt = new PreviewFileEvent();
		evt.appid_ = getPage().appid_;
		evt.htmlPageUniqueIdentifier_ = "";
		evt.isShowNCView_ = true;
		evt.type_ = m_BaseUrl;
		evt.pageNum_ = String.valueOf(page);
		evt.url_ = m_HrefFirst;
		evt.target_ = 0;
		evt.isBackGroundPreview_ = isBackGroundPreview;
		evt.pushidentifier_ = getPage().pushidentifier_;
		EventManager.getInstance().postEvent(1,evt, context_);
	}
}
