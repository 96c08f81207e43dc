package com.welmerex.gaea.client.base;

public final class R {
	
	public static final class id {
		public static final int im_topbar = 2131362634;
		public static final int im_topbar_iv_left = 2131362635;
		public static final int im_topbar_ll_center = 2131362636;
		public static final int im_topbar_tv_center = 2131362637;
		public static final int im_topbar_tv_right = 2131362638;

		public static final int im_alert_rl = 2131362783;
		
		
		/** 联系人的属性 **/
		public static final int im_contact_topbar = 2131362796;
		public static final int im_contact_personneldatails_iv_pic = 2131362797;
		public static final int im_contact_personneldatails_tv_name = 2131362798;
		public static final int im_contact_personneldatails_department = 2131362799;
		public static final int im_contact_personneldatails_tv_department = 2131362800;
		public static final int im_contact_personneldatails_job = 2131362801;
		public static final int im_contact_personneldatails_tv_job = 2131362802;
		public static final int im_contact_personneldatails_phone = 2131362803;
		public static final int im_contact_personneldatails_tv_phone = 2131362804;
		public static final int im_contact_personneldatails_iv_phone_text = 2131362805;
		public static final int im_contact_personneldatails_iv_phone = 2131362806;
		public static final int im_contact_personneldatails_tel = 2131362807;
		public static final int im_contact_personneldatails_tv_tel = 2131362808;
		public static final int im_contact_personneldatails_iv_tel = 2131362809;
		public static final int im_contact_personneldatails_btn = 2131362810;
		
		/** 联系人列表的属性 **/
		public static final int im_contactlist_topbar = 2131362811;
		public static final int im_contactlist_ll_nodata = 2131362812;
		public static final int im_contactlist_rl_havedata = 2131362813;
		public static final int im_contactlist_searchbar = 2131362814;
		public static final int im_contactlist_rl_position = 2131362815;
		public static final int im_contactlist_rl_tv = 2131362816;
		public static final int im_contactlist_rl_line = 2131362817;
		public static final int im_contactlist_rl = 2131362818;
		public static final int im_contactlist_lv = 2131362819;
		public static final int im_contactlist_dialog = 2131362821;
		public static final int im_contactlist_layout_cover = 2131362823;
		public static final int im_contactlist_iv_conver = 2131362824;
		public static final int im_contactlist_sidebar = 2131362822;
		public static final int im_contactlist_tv_nodata = 2131362820;
		
		/** 联系人列表的类别属性 **/
		public static final int im_contactlist_listview_tv_catlog = 2131362844;
		public static final int im_contactlist_listview_iv_pic = 2131362845;
		public static final int im_contactlist_listview_tv_name = 2131362846;
		public static final int im_contactlist_listview_tv_position = 2131362847;
		
		/** 选择部门联系人标签属性 **/
		public static final int im_contactlist_im_selectbudepartment_lv = 2131362843;
		
		public static final int im_contactlist_listview_iv_noim = 2131362848;
		
		/**群聊论坛权限列表标签属性 **/
		public static final int im_grouppickcontactlist_listview_tv_catlog = 2131362909;
		public static final int im_grouppickcontactlist_listview_tv_position = 2131362913;
		public static final int im_grouppickcontactlist_listview_tv_name = 2131362912;
		public static final int im_grouppickcontactlist_listview_iv_pic = 2131362911;
		public static final int im_grouppickcontactlist_listview_iv_check = 2131362910;
		public static final int im_grouppickcontactlist_listview_iv_noim = 2131362914;
		
		/**群聊论坛选择成员列表标签属性**/
		public static final int im_grouppickcontactlist_selectlistview_iv = 2131362915;
		public static final int im_grouppickcontactlist_selectlistview_tv = 2131362916;
		
		/**按部门选择成员群聊论坛标题标签属性**/
		public static final int im_grouppickcontactslistselectbydepartment_topbar = 2131362748;
		public static final int im_grouppickcontactslistselectbydepartment_lv = 2131362749;
		
		/**按部门选择成员群聊论坛标签属性**/
		public static final int im_grouppickcontactslistselectbydepartment_listview_rl = 2131362917;
		public static final int im_grouppickcontactslistselectbydepartment_listview_iv = 2131362918;
		public static final int im_grouppickcontactslistselectbydepartment_listview_iv_pic = 2131362919;
		public static final int im_grouppickcontactslistselectbydepartment_listview_tv = 2131362920;
		public static final int im_grouppickcontactslistselectbydepartment_listview_right_ll = 2131362921;
		public static final int im_grouppickcontactslistselectbydepartment_listview_noim = 2131362922;
		public static final int im_grouppickcontactslistselectbydepartment_listview_cb_rl = 2131362923;
		public static final int im_grouppickcontactslistselectbydepartment_listview_cb = 2131362924;
		public static final int im_grouppickcontactslistselectbydepartment_listview_iv_shared = 2131362925;
		
		/**群聊论坛权限列表标签属性  第二种标题样式**/
		public static final int im_contactlist_grouppickcontactslist_topbar = 2131362825;
		
		/**群聊论坛权限列表标签属性  第二种显示列表属性**/
		public static final int im_contactlist_grouppickcontactslist_ll_nodata = 2131362826;
		public static final int im_contactlist_grouppickcontactslist_rl_havedata = 2131362827;
		public static final int im_contactlist_grouppickcontactslist_searchbar = 2131362828;
		public static final int im_contactlist_grouppickcontactslist_rl = 2131362829;
		public static final int im_contactlist_grouppickcontactslist_ll_select = 2131362830;
		public static final int im_contactlist_grouppickcontactslist_rl_position = 2131362831;
		public static final int im_contactlist_grouppickcontactslist_rl_tv = 2131362832;
		public static final int im_contactlist_grouppickcontactslist_rl_line = 2131362833;
		public static final int im_contactlist_grouppickcontactslist_rl_group = 2131362834;
		public static final int im_contactlist_grouppickcontactslist_rl_line2= 2131362835;
		public static final int im_contactlist_grouppickcontactslist_lv= 2131362836;
		public static final int im_contactlist_grouppickcontactslist_tv_nodata= 2131362837;
		public static final int im_contactlist_grouppickcontactslist_dialog= 2131362838;
		public static final int im_contactlist_grouppickcontactslist_sidebar= 2131362839;
		public static final int im_contactlist_grouppickcontactslist_lv_select= 2131362840;
		public static final int im_contactlist_grouppickcontactslist_btn_select= 2131362841;
		
		/**选择部门成员标题标签属性**/
		public static final int im_contactlist_budepartment_topbar = 2131362842;
		
		/**选择部门成员标签属性**/
		public static final int im_contactlistselectbydepartment_listview_rl = 2131362849;
		public static final int im_contactlistselectbydepartment_listview_iv = 2131362850;
		public static final int im_contactlistselectbydepartment_listview_iv_noim = 2131362853;
		public static final int im_contactlistselectbydepartment_listview_iv_pic=2131362851;
		public static final int im_contactlistselectbydepartment_listview_iv_right=2131362854;
		public static final int im_contactlistselectbydepartment_listview_tv=2131362852;
		
		public static final int im_icon_select = 2131362855;
		public static final int im_icon_high = 2131362856;
		public static final int im_text_high = 2131362857;
		
		/**联系人列表new_contact**/
		public static final int iv_new_contact = 2131362859;
		public static final int message_title = 2131362858;
		
		public static final int im_galleryreview_viewpager = 2131362899;
		public static final int im_galleryreview_rl = 2131362900;
		public static final int im_galleryreview_iv_realimg = 2131362901;
		public static final int im_galleryreview_tv_realimg = 2131362902;
		public static final int im_galleryreview_iv_check = 2131362903;
		public static final int im_galleryreview_tv_check = 2131362904;
		
		/**选择图片的属性**/
		public static final int im_gallery_galleryreview_pager_item_iv = 2131362881;
		public static final int im_gallery_galleryreview_pager_item_pb= 2131362882;
		public static final int im_gallery_gridview_iv = 2131362883;
		public static final int im_gallery_gridview_iv_isselected = 2131362884;
		public static final int im_gallery_topbar = 2131362885;
		public static final int im_gallery_gridview = 2131362886;
		public static final int im_gallery_review_rl = 2131362887;
		public static final int im_gallery_review_tv = 2131362888;
		public static final int im_gallery_confirm_ll = 2131362889;
		public static final int im_gallery_count_tv= 2131362890;
		public static final int im_gallery_confirm_tv = 2131362891;
		
		/**照片展示的属性**/
		public static final int im_gallerycamerareview_topbar = 2131362892;
		public static final int im_gallerycamerareview_iv = 2131362893;
		public static final int im_gallerycamerareview_rl = 2131362894;
		public static final int im_gallerycamerareview_pb= 2131362895;
		public static final int im_gallerycamerareview_iv_realimg = 2131362896;
		public static final int im_gallerycamerareview_tv_realimg = 2131362897;
		public static final int im_gallerycamerareview_btn = 2131362898;
		/*
		 * 网格
		 * */
		public static final int im_grid_rl = 2131362905;
		public static final int im_grid_iv = 2131362906;
		public static final int im_grid_tv = 2131362907;

		public static final int ivProductCollection = 2131363315;

		public static final int imageview = 2131362945;

        /*
		联系人和群组
		 */
		public static final int iv_switch_block_groupmsg = 2131362742;

		/*
		 *新消息提醒
		 */
		public static final int iv_switch_open_notification = 2131362865;
		public static final int iv_switch_close_notification= 2131362866;

		/*
		 * 声音
		 */
		public static final int iv_switch_open_sound = 2131362869;
		public static final int iv_switch_close_sound= 2131362870;

		/*
		 * 震动
		 */
		public static final int iv_switch_open_vibrate = 2131362873;
		public static final int iv_switch_close_vibrate= 2131362874;

		/*
		 * 扬声器播放语音
		 */
		public static final int iv_switch_open_speaker = 2131362876;
		public static final int iv_switch_close_speaker= 2131362877;

		/*
		 * 黑名单
		 */
		public static final int ll_black_list = 2131362878;

		/*
		 * 诊断
		 */
		public static final int ll_diagnose = 2131362879;

		//topbar
		public static final int im_setsound_topbar = 2131362932;
		public static final int im_setsound_notification = 2131362935;
		//新消息提醒
		public static final int im_setsound_rl1 = 2131362933;
		public static final int im_setsound_rl2 = 2131362934;
		public static final int im_setsound_rl3 = 2131362936;
		public static final int im_setsound_speaker = 2131362937;
		public static final int im_setsound_rl4 = 2131362939;

		//声音
		public static final int im_setsound_rl_sound = 2131362938;
		public static final int im_setsound_sound = 2131362940;
		public static final int im_setsound_rl5 = 2131362941;
		//震动
		public static final int im_setsound_vib = 2131362942;

		public static final int im_custview_id_filed = 2131362926;
		public static final int im_custview_id_label = 2131362927;
		public static final int im_custview_id_icon = 2131362928;

		public static final int ll_btn_container = 2131362726;

		public static final int ll_face_container = 2131362723;
		public static final int ll_face_container_ll_dots = 2131362725;

		//消息框
		public static final int iv_userhead = 2131362964;
		public static final int msg_state = 2131362953;
		public static final int list_item_layout = 2131362950;
		public static final int iv_expression = 2131362957;
		public static final int ll_group = 2131362960;
		//语音的相关资源
		public static final int iv_voice = 2131362983;
		//图片资源
		public static final int iv_sendPicture = 2131362975;

		//IM voice电话
		public static final int iv_neterror = 2131362788;
		public static final int iv_mute = 2131362777;
		public static final int ll_voice_control = 2131362776;
		//免提
		public static final int iv_handsfree = 2131362778;
		public static final int ll_coming_call = 2131362780;
		public static final int iv_unread_voice = 2131362985;

		public static final int iv_username = 2131362750;
		public static final int iv_password = 2131362752;
		public static final int ll_open_invite = 2131362759;
		public static final int mainLayout = 2131362754;
		public static final int mic_image = 2131362732;
		public static final int iv_password2 = 2131362764;

		public static final int mc_id_main_switchbar = 2131363034;
		public static final int main_top_right =2131362298;
		public static final int main_top_rightupdateimage =2131362297;

		public static final int img_icon=2131362260;
		public static final int img_update=2131362262;
		public static final int img_icon_loc=2131361907;

		public static final int iv_call_icon = 2131362986;
		public static final int iv_dep = 2131362586;
		public static final int iv_position = 2131362589;
		public static final int ll_location = 2131362483;
		public static final int ll_from = 2131362479;
		public static final int ll_commentlist = 2131362486;
		public static final int numberTextView = 2131362496;
		public static final int nameTextView = 2131362495;
		public static final int list_loginmain = 2131362285;
		public static final int menuoneBottomRelative = 2131362315;
		public static final int img_loacation_icon = 2131362484;
		public static final int ll_register = 2131362326;
		public static final int img_register_step = 2131362325;
		public static final int listView = 2131362457;

		public static final int item_divier = 2131362547;

		public static final int img_changepass_step = 2131362085;
		public static final int ll_changepass = 2131362086;

		public static final int imagetopbar = 2131363528;

		public static final int img_two_headimg = 2131362099;

		public static final int im_msg_content = 2131362962;
		public static final int image = 2131362766;
		public static final int imageGallerySwitcherView = 2131363402;
		public static final int imageScrollView = 2131362406;
		public static final int imageView = 2131362791;
		public static final int imageView1 = 2131361807;
		public static final int imageView2 = 2131361809;
		public static final int imageView3 = 2131361811;
		public static final int imageView4 = 2131361813;
		public static final int imageView5 = 2131361815;
		public static final int imageView_item = 2131362431;
		public static final int imagebottombar = 2131362993;
		public static final int imagefooterBar = 2131363002;
		public static final int imagefooterbar = 2131363529;
		public static final int imagewebview = 2131363001;
		public static final int img_left_head = 2131362104;
		public static final int imghscrollView = 2131362999;
		public static final int imgscrollView = 2131363000;
		public static final int indicator = 2131362703;
		public static final int ivAddCartClose = 2131363184;
		public static final int ivCart = 2131363373;
		public static final int ivClear = 2131362514;
		public static final int ivCode = 2131362174;
		public static final int ivDelete = 2131363081;
		public static final int ivDetail = 2131363289;
		public static final int ivNoResult = 2131363304;
		public static final int ivNoSearchResult = 2131363305;
		public static final int ivProductCopy = 2131363321;
		public static final int ivProductImage = 2131363366;
		public static final int ivProductList = 2131363318;
		public static final int ivProductType = 2131363313;
		public static final int ivRefresh = 2131362175;
		public static final int ivTips = 2131362507;
		public static final int iv_emoticons_checked = 2131362719;
		public static final int iv_emoticons_normal = 2131362718;
		public static final int kaoqin_lay1 = 2131363537;
		public static final int kaoqin_lay2 = 2131363548;
		public static final int kaoqin_lay3 = 2131363559;
		public static final int lastweekTextView = 2131362396;
		public static final int layout = 2131363530;
		public static final int left = 2131363379;
		public static final int left2 = 2131363380;
		public static final int leftImageHome = 2131362301;
		public static final int linear_aboutme_id = 2131362144;
		public static final int list = 2131362708;
		public static final int listview_left_category = 2131362107;
		public static final int llBottom = 2131363287;
		public static final int llSearchHistory = 2131363301;
		public static final int llSearchProduct = 2131363306;
		public static final int llSearchProductTitle = 2131363307;
		public static final int ll_click_area = 2131362977;
		public static final int ll_dots = 2131362109;
		public static final int ll_file_container = 2131362966;
		public static final int ll_loading = 2131362861;
		public static final int ll_user = 2131362700;
		public static final int loading_layout = 2131362768;
		public static final int lvProductTypelist = 2131363277;
		public static final int main_tab_banner = 2131362438;
		public static final int main_top_add = 2131362295;
		public static final int main_top_count = 2131362293;
		public static final int main_top_left = 2131362291;
		public static final int main_top_rightimage1 = 2131362292;
		public static final int main_top_rightimage3 = 2131362296;
		public static final int main_top_title = 2131362294;
		public static final int mainbaseBottomRelative = 2131362307;
		public static final int mainbaseRelative = 2131362300;
		public static final int mainbaseRelativeDel = 2131362305;
		public static final int mainbaseTextView = 2131362302;
		public static final int mainbaseTopRelative = 2131362299;
		public static final int map_id_menu_item0 = 2131363484;
		public static final int map_id_menu_item1 = 2131363485;
		public static final int map_id_menu_item2 = 2131363486;
		public static final int map_id_menu_item3 = 2131363487;
		public static final int mc_griditem_img_dot = 2131363026;
		public static final int mc_griditem_img_updown = 2131363030;
		public static final int mc_griditem_tv_currentdata = 2131363029;
		public static final int mc_griditem_tv_lastdata = 2131363028;
		public static final int mc_griditem_tv_title = 2131363027;
		public static final int mc_griditem_tv_trend = 2131363031;
		public static final int mc_id_datadetail_topbar = 2131363032;
		public static final int mc_id_datadetail_webview = 2131363033;
		public static final int mc_id_main_gridview = 2131363035;
		public static final int mc_id_main_hint = 2131363037;
		public static final int mc_id_main_hintLay = 2131363036;
		public static final int mc_id_main_topbar = 2131362083;
		public static final int mc_switchbar_tv_day = 2131363038;
		public static final int mc_switchbar_tv_month = 2131363040;
		public static final int mc_switchbar_tv_week = 2131363039;
		public static final int mc_topbar_img_left = 2131363041;
		public static final int mc_topbar_img_right = 2131363043;
		public static final int mc_topbar_tv_center = 2131363042;
		public static final int menu = 2131362265;
		public static final int menuBar = 2131363527;
		public static final int menuitem = 2131363412;
		public static final int menuoneLeftImageView = 2131362312;
		public static final int menuoneRelative = 2131362311;
		public static final int menuoneRightImageView = 2131362314;
		public static final int menuoneTextView = 2131362313;
		public static final int menuoneTopRelative = 2131362310;
		public static final int menuone_LinearLayout = 2131362308;
		public static final int menuone_list = 2131362309;
		public static final int message = 2131361830;
		public static final int monday = 2131362497;
		public static final int more = 2131362722;
		public static final int msg_status = 2131362987;
		public static final int myCheckedTextView1 = 2131363044;
		public static final int myfooter = 2131363398;
		public static final int myheader = 2131363397;
		public static final int mynews_LinearLayout = 2131362211;
		public static final int mynews_item_Relative = 2131362214;
		public static final int mynews_item_Relative2 = 2131362215;
		public static final int mynews_item_TextView1 = 2131362217;
		public static final int mynews_item_TextView2 = 2131362216;
		public static final int mynews_list = 2131362213;
		public static final int mynews_view = 2131362212;
		public static final int name = 2131362702;
		public static final int nextweekTextView = 2131362398;
		public static final int notes_id_detail_accessory = 2131363051;
		public static final int notes_id_detail_accessoryview = 2131363052;
		public static final int notes_id_detail_bottombar = 2131363050;
		public static final int notes_id_detail_listView = 2131363053;
		public static final int notes_id_detail_topbar = 2131363049;
		public static final int notes_id_detail_webview = 2131363054;
		public static final int notes_id_et_searchtext = 2131363057;
		public static final int notes_id_fileitem_name = 2131363046;
		public static final int notes_id_fileitem_operate = 2131363045;
		public static final int notes_id_fileitem_progress = 2131363048;
		public static final int notes_id_fileitem_size = 2131363047;
		public static final int notes_id_img_cancel = 2131363059;
		public static final int notes_id_listitem_accessory = 2131363077;
		public static final int notes_id_listitem_content = 2131363075;
		public static final int notes_id_listitem_img = 2131363072;
		public static final int notes_id_listitem_img_rl = 2131363071;
		public static final int notes_id_listitem_isread = 2131363078;
		public static final int notes_id_listitem_line_accessory = 2131363076;
		public static final int notes_id_listitem_line_content = 2131363074;
		public static final int notes_id_listitem_line_img = 2131363070;
		public static final int notes_id_listitem_param = 2131363069;
		public static final int notes_id_listitem_pb = 2131363073;
		public static final int notes_id_listitem_rl_title = 2131363065;
		public static final int notes_id_listitem_title = 2131363068;
		public static final int notes_id_listitem_top = 2131363066;
		public static final int notes_id_listitem_top_readed = 2131363067;
		public static final int notes_id_main_listView = 2131363056;
		public static final int notes_id_main_topbar = 2131363055;
		public static final int notes_id_search_listView = 2131363060;
		public static final int notes_id_search_nodata = 2131363061;
		public static final int notes_id_tv_cancel = 2131363058;
		public static final int notes_topbar_img_left = 2131363062;
		public static final int notes_topbar_img_right = 2131363064;
		public static final int notes_topbar_tv_center = 2131363063;
		public static final int noticemsgImageView = 2131362304;
		public static final int notificatinmessageapp = 2131363607;
		public static final int notificatinmessagetitle = 2131363606;
		public static final int notificatintime = 2131363608;
		public static final int num = 2131362958;
		public static final int order_canclewindow_btn = 2131363228;
		public static final int order_canclewindow_close_iv = 2131363226;
		public static final int order_canclewindow_et = 2131363227;
		public static final int order_capture_container = 2131363163;
		public static final int order_capture_crop_view = 2131363168;
		public static final int order_capture_mask_bottom = 2131363170;
		public static final int order_capture_mask_left = 2131363171;
		public static final int order_capture_mask_right = 2131363172;
		public static final int order_capture_mask_top = 2131363167;
		public static final int order_capture_preview = 2131363162;
		public static final int order_capture_scan_line = 2131363169;
		public static final int order_capture_topbar = 2131363164;
		public static final int order_capture_topbar_left = 2131363165;
		public static final int order_capture_topbar_tv_center = 2131363166;
		public static final int order_cart_barcode_tv = 2131363083;
		public static final int order_cart_confirmcount_et = 2131363086;
		public static final int order_cart_confirmprice_tv = 2131363088;
		public static final int order_cart_customer_ll = 2131363173;
		public static final int order_cart_customer_name_tv = 2131363174;
		public static final int order_cart_customer_right_iv = 2131363175;
		public static final int order_cart_pkg_tv = 2131363084;
		public static final int order_cart_price_et = 2131363085;
		public static final int order_cart_product_count = 2131363176;
		public static final int order_cart_product_delete_tv = 2131363082;
		public static final int order_cart_product_lv = 2131363180;
		public static final int order_cart_product_price = 2131363177;
		public static final int order_cart_remark_et = 2131363087;
		public static final int order_cart_title_tv = 2131363080;
		public static final int order_cartwindow_cart_btn = 2131363191;
		public static final int order_cartwindow_collection_btn = 2131363190;
		public static final int order_cartwindow_fee_tv = 2131363188;
		public static final int order_cartwindow_product_pkg_tv = 2131363290;
		public static final int order_cartwindow_productcode_tv = 2131363185;
		public static final int order_cartwindow_productcount_et = 2131363187;
		public static final int order_cartwindow_productname_tv = 2131363183;
		public static final int order_cartwindow_productprice_et = 2131363186;
		public static final int order_cartwindow_productremark_et = 2131363189;
		public static final int order_copy_bottom_bar_iv = 2131363092;
		
	}

}
