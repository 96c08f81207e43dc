/*
 * Shows a gallery attribute as one tile: the first image with the number of images, and a tap
 * opens PhotoPreviewActivity with every image. The setup reads path and description strings from
 * the element's attributes, base64-decodes them and splits them on "##" into two parallel lists. A
 * separate count, which starts from its own attribute, limits the index-based getters and setters.
 * The add and set methods change the lists and count together so the tile and preview see the same
 * data.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavan.lightapp.view.photopreview.Photo;
import com.wellavan.lightapp.view.photopreview.PhotoDisplayImageOptions;
import com.wellavan.lightapp.view.photopreview.PhotoPreviewActivity;

import java.util.ArrayList;

public class PhotoBrowserView extends View {

	/** 组件ID **/
	private String id_;
	/** 组件name **/
	private String name_;
	/** 图片个数 **/
	private String icount_;
	/** 组件提示文字 **/
	private String idesc_;
	/** 图片路径 **/
	private String ipaths_;
	/** 图片描述 **/
	private String idescs_;
	
	/**
	 * Replaced outright when the attribute list parses, so callers that held the old list no
	 * longer see updates.
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private ArrayList<String> descs = new ArrayList<String>();
	/**图片数量**/
	private int count = 0;
	
	private RelativeLayout  myPhotoview;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView photoimg;
	private TextView photodesc;

	public PhotoBrowserView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		AttributeSet attributeSet = getAttributes();
		id_ = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(228), "");
		name_ = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(200), "");
		icount_ = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(660), "");
		idesc_ = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(661), "");
		ipaths_ = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(662), "");
		idescs_ = attributeSet.getAttribute_Str(
				HtmlConst.attrIdToName(663), "");
		//初始化图片个数
		if(icount_!=null && icount_.length()>0){
			// count comes from the attribute and is not tied to the list sizes. Index-based
			// accessors below are bounded by count and by the list sizes.
			count = Utils.parseToInt(icount_, 0);
		}
		//分割图片路徑
		if (ipaths_ != null && ipaths_.length() > 0) {
			ipaths_ = Utils.base64Decode(ipaths_);
			ArrayList<String> list = Utils.splitString(ipaths_, "##");
			if (list != null) {
				photoPaths = list;
			}
		}
		
		//設置描述
		if (idescs_ != null && idescs_.length() > 0) {
			idescs_ = Utils.base64Decode(idescs_);
			ArrayList<String> list = Utils.splitString(idescs_, "##");
			if (list != null) {
				descs = list;
			}
		}

	}

	/**
	 * The width is the CSS width capped at the screen width. For example, CSS 500 on a 480 screen
	 * gives 480, and 0 or no width gives the full screen width. The height is the CSS height when
	 * positive, otherwise FILL_PARENT.
	 */
	@Override
	public int getPreferredSpan(int axis, android.content.Context context) {
		int span = 0;
		int tempW = 0;
		int tempH = 0;
		switch (axis) {
		case 0:
			tempW = cssTable_.getStyleWidth(Global.screenWidth_);
			if (tempW > 0) {
				if (tempW > Global.screenWidth_) {
					size.width_ = Global.screenWidth_;
				} else {
					size.width_ = tempW;
				}
			} else {
				size.width_ = Global.screenWidth_;
			}
			span = size.width_;
			break;
		case 1:
			tempH = cssTable_.getStyleHeight(0);
			if (tempH > 0) {
				size.height_ = tempH;
			} else {
				size.height_ = android.view.ViewGroup.LayoutParams.FILL_PARENT;
			}
			span = size.height_;
			break;
		default:
			break;
		}
		return span;
	}
	
	@Override
	public android.view.View getView(final android.content.Context context) {
		myPhotoview = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.photobrowser_layout, null);
		photoimg = (ImageView) myPhotoview.findViewById(R.id.photoimg);
		photodesc = (TextView) myPhotoview.findViewById(R.id.photodesc);
		
		
		// Only the first path is loaded into the tile. The caption shows the path count, for
		// example "3张" for three paths, and ignores count.
		if(photoPaths.size()!=0){
			imageLoader.displayImage((photoPaths.get(0)), photoimg, PhotoDisplayImageOptions.image_display_options);
			photodesc.setText(photoPaths.size()   +"张");
		}
		
		
		
		myPhotoview.setId(viewId);

		String backgrountImage = cssTable_.getBackgroundImage();
		Drawable drawable = null;
		if (backgrountImage != null && backgrountImage.length() > 0) {
			String path;
			// A background value starting with "sys", in any case and after trimming, resolves
			// through Utils.getUrlImgPath. Any other value resolves against the page through
			// getUrlPath.
			if (backgrountImage.trim().toLowerCase().startsWith("sys")) {
				path = Utils.getUrlImgPath(backgrountImage);
			} else {
				path = getUrlPath(backgrountImage);
			}
			drawable = FileUtil.getDrawable(path, context);
		}

		if (drawable != null) {
			myPhotoview.setBackgroundDrawable(drawable);
		} else {
			// Used when no background image is set or the image fails to load, with 0xffdadada as
			// the default color.
			myPhotoview.setBackgroundColor(cssTable_.getBackgroundColor(0xffdadada));
		}
		
		myPhotoview.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				if(photoPaths.size()!=0){
					ArrayList<Photo> items=new ArrayList<Photo>();
					// Each Photo gets its list index as its id. A null path is left unset, not
					// skipped, so indexes still line up.
					for(int i=0;i<photoPaths.size();i++){
						Photo photoItem = new Photo();
						photoItem.setPhotoId("" + i);
						if (photoPaths.get(i) != null) {
							photoItem.setPhotoPath(photoPaths.get(i));
						}
						// Descriptions are attached only when both lists are the same length. Any
						// mismatch drops every description, not just the missing ones.
						if (descs.size()==photoPaths.size()&&descs.get(i)!=null) {
							photoItem.setPhotoDescription(descs.get(i));
						}
						items.add(photoItem);
					}
							Intent photoIntent = new Intent(context,PhotoPreviewActivity.class);
							photoIntent.putExtra("photoItems",items);
							context.startActivity(photoIntent);
					}
				
			}
		});
		
		return myPhotoview;
	}

	@Override
	public String getName() {
		return name_;
	}

	@Override
	public String getID() {
		return id_;
	}
	
	/**
	 * 获取多媒体组件的选取图片个数
	 * 
	 * @return 返回图片个数
	 */
	public int getLength() {
		// Counts paths rather than count, so it can differ from count after setImgCount or
		// setImgPaths.
		return (photoPaths != null) ? photoPaths.size() : 0;
	}

	/**
	 * 设置多媒体组件的图片个数，并追加相应数量的空路径和空描述
	 */
	public void setImgCount(int imgCount) {
		// Appends to what is already there and does not clear it. With two entries, setImgCount(3)
		// leaves five entries and count 3, so the index-based accessors reach only the first
		// three.
		count = imgCount;
		for (int i = 0; i < count; i++) {
			photoPaths.add("");
			descs.add("");
		}
	}

	/**
	 * 获得多媒体组件中选中图片路径
	 * 
	 * @return 返回图片路径集
	 */
	public ArrayList<String> getImgPaths() {

		// Returns the live list, so callers that change it change what the tile and preview show.
		if (photoPaths == null) {
			photoPaths = new ArrayList<String>();
		}
		return photoPaths;
	}

	/**
	 * 获得多媒体每个图片的描述内容
	 * 
	 * @return 返回描述
	 */
	public String getDescribe(int index) {
		// Returns "" for any index outside both count and the list size, rather than throwing.
		return (index >= 0 && index < count && index < descs.size()) ? descs.get(index) : "";
	}

	/**
	 * 设置多媒体每个图片的描述内容
	 * 
	 */
	public void setDescribe(int index, String describe) {
		if (index >= 0 && index < count && index < descs.size()) {
			descs.set(index, describe);
		}
	}

	/**
	 * 获得多媒体组件提示描述内容
	 * 
	 * @return 返回描述
	 */
	public String getDescribe() {
		return idesc_;
	}


	/**
	 * 设置多媒体组件提示描述内容
	 * 
	 */
	public void setDescribe(String desc) {
		idesc_ = desc;
	}
	
	/**
	 * Out-of-range indexes are ignored without notice. Slots must exist first, through setImgCount
	 * or the add method.
	 */
	public void setImgPath(int index, String path) {
		if (index >= 0 && index < count && index < photoPaths.size()) {
			photoPaths.set(index, path);
		}
	}
	
	
	/**
	 * Keeps both lists the same length, which the preview needs to attach descriptions.
	 */
	public void addImgPathAndDesc(String path, String describe) {
		photoPaths.add(path);
		
		descs.add(describe);
		
		count++;
	}
	
	/**
	 * The paths list must not be null, because size() is called on it. The descriptions are left
	 * alone, so lengths may differ afterward.
	 */
	public void setImgPaths(ArrayList<String> paths) {
		photoPaths = paths;
		count = paths.size();
	}
	
	public ArrayList<String> getAllDescribes(){
		return descs;
	}
	
	@Override
	public void release(){
		// Clears the lists in place, so any list handed out by getImgPaths or getAllDescribes is
		// emptied too.
		super.release();
		
		if(photoPaths != null){
			photoPaths.clear();
		}
		if(descs != null){
			descs.clear();
		}
	}

}
