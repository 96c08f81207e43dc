package com.welmerex.imobii.client;

public final class R {
	
public static final class menu
	{
		public static final int im_context_contact_list = 2131492864;
		public static final int im_delete_contact = 2131492865;
		public static final int im_delete_message = 2131492866;
		public static final int im_remove_from_blacklist = 2131492867;
		
	}
	//strings of Xml Internationlizaion 
	public static final class string
	{ 
		public static final int packagename		=2131099657;
		public static final int projectname		=2131099658;
		public static final int progress_info   =2131099653;
		public static final int printlog		=2131099659;
		public static final int personinfo		=2131099828;
		public static final int persondetail	=2131099829;
		public static final int subordinate_report	=2131099818;
		public static final int visit	=2131099816;
		public static final int share	=2131099812;
		public static final int share_complete	=2131100058;
		public static final int share_failed	=2131100059;
		public static final int title_baidu	=2131100060;
		public static final int seriesnum	=2131100192;
		//kaoqin mudule
		public static final int wq_kaoqin_daka       =2131099752;
		public static final int wq_kaoqin_tixing     =2131099753;
		public static final int wq_kaoqin_locnotes   =2131099754;
		
		public static final int tracker_listinfo          =2131099759;
		public static final int tracker_map_title         =2131099760;
		public static final int tracker_allloc            =2131099761;
		public static final int tracker_title             =2131099755;
		public static final int tracker_map               =2131099756;
		public static final int tracker_yuangong_map      =2131099757;
		public static final int tracker_search            =2131099758;
		public static final int tracker_map_history      =2131099762;
		
		
		//shortcut
		public static final int shortcut_first    =2131100077;
		public static final int shortcut_last     =2131100078;
		
		//publics 
		public static final int setuped     =2131100086;
		public static final int progress     =2131100085;
		
		public static final int unsetup     =2131100088;
		public static final int selectfile_info     =2131100079;
		public static final int tips     =2131100114;
		public static final int select_ok     =2131100118;
		
		//video
		public static final int video_priview     =2131100128;
		public static final int video_recording     =2131100129;
		public static final int video_stop     =2131100130;
		
		//choose p
		public static final int pleaseSelect     =2131100123;
		//orderreport
		public static final int order_report_tip =2131100048;
		public static final int order_report_succeed=2131099999;
		public static final int order_report_loading=2131100022;
		public static final int order_report_search_hit=2131099954;
		 //report succeed interface
		public static final int order_succeed_dialog_title =2131100049;
		public static final int order_succeed=2131100026;
		public static final int order_succeed_info_ordercode=2131100027;
		public static final int order_succeed_info_orderprice=2131100028;
		public static final int order_succeed_view_order=2131100051;
		public static final int order_succeed_continue_reportorder=2131100050;
		
		//select product
		public static final int order_search=2131099947;
		public static final int order_select_product_search_text_hint=2131100003;
		public static final int order_selectproduct_tip=2131100043;
		public static final int order_select_customer=2131099952;
		public static final int order_search_search_hit=2131099955;
		public static final int order_tip_product=2131099950;
		public static final int order_tip_order_report=2131099951;
		public static final int recent_order =2131099959;
		public static final int  product_type=2131099957;
		public static final int  product_collection=2131099958;
		public static final int product_all=2131099962;
		public static final int order_state=2131099966;
		public static final int search=2131099967;
		
		//order search
		public static final int order_search_ordercode_hit=2131100038;
		public static final int order_search_time_hit=2131100039;
		public static final int order_search_customer_hit=2131100040;
		public static final int order_search_supplier_hit=2131100041;
		public static final int order_search_submit_hit=2131100042;
		public static final int order_supplier=2131099971;
		public static final int order_submit_person=2131099972;
		public static final int order_require_date=2131099975;
		public static final int order_select_all=2131099984;
		public static final int order_unit=2131099987;
		public static final int order_type=2131100004;
		public static final int order_reset=2131100016;
		
		//visit module
		public static final int visit_str_tip  =2131100204;
		public static final int visit_str_search     =2131100198;
		public static final int visit_str_submit     =2131100199;
		/** 设置拜访工作计划标题  */
		public static final int visit_str_visitplans    =2131100195;
		/** 字符串：工作计划  */
		public static final int visit_str_visitplan     =2131100196;
		/** 临时拜访  */
		public static final int visit_str_visittemporary     =2131100197;
		/** 拜客名称  */
		public static final int visit_str_visitcustomer      =2131100200;
		/** 字符串：拜访内容*/
		public static final int visit_str_visitcontent      =2131100201;
		/** 字符串：拜访照片*/
		public static final int visit_str_visitphoto      =2131100202;
		/** 字符串：拜访备注*/
		public static final int visit_str_visitremark      =2131100203;
		public static final int visit_str_visitpic      =2131100210;
		public static final int visit_str_visitremarksnotnull      =2131100209;
		
		/** 字符串：拍照*/
		public static final int visit_str_takephoto      =2131100207;
		/** 字符串：有拜客未拜访*/
		public static final int visit_str_havevisit      =2131100206;
		/** 字符串：请输入搜索内容*/
		public static final int visit_str_inputsearchcontent      =2131100205;
		/** 字符串：选择拜访客户*/
		public static final int visit_str_choosecustomer      =2131100208;
		/** 字符串：定位中...*/
		public static final int visit_str_positioning      =2131100211;
		/** 字符串：重新定位*/
		public static final int visit_str_reposition      =2131100212;
		/** 字符串：地图*/
		public static final int visit_str_map      =2131100213;
		/** 字符串：定位失败,点击重新定位*/
		public static final int visit_str_positionfail      =2131100214;
		/** 字符串：搜索拜访客户*/
		public static final int visit_str_searchvisitcustomer      =2131100215;
		
		public static final int share_str_customrshare_choose              =2131099746;
		public static final int share_str_customrshare_select              =2131099747;
		public static final int share_str_customrshare_search           =2131099748;
		public static final int share_str_customrshare_selectbyposition =2131099749;
		public static final int share_str_customrshare_ok               =2131099750;
		public static final int share_str_customrshare_nodata           =2131099751;
		public static final int share_str_customrshare_cancle           =2131099745;
		
		//resource messages
		public static final int res_conn_cancelconnecting        =2131100176;
		public static final int res_conn_connectefail            =2131100174;
		public static final int res_conn_connectend              =2131100175;
		public static final int res_conn_connecting              =2131100170;
		public static final int res_conn_dealing                 =2131100173;
		public static final int res_conn_loading                 =2131100171;
		public static final int res_conn_sendingandreceiving     =2131100172;
		public static final int res_conn_startconnect            =2131100169;
		public static final int res_http_comfail                 =2131100177;
		public static final int res_http_uploadspacefail         =2131100178;
		public static final int res_jsct_appnotfind              =2131100102;
		public static final int res_jsct_configerror             =2131100103;
		public static final int res_mm_filenotexist              =2131100179;
		public static final int res_mm_openattachment_uninstall  =2131100180;
		public static final int res_msg_aeserror                 =2131100135;
		public static final int res_msg_barscanf                 =2131100097;
		public static final int res_msg_camer                    =2131100096;
		public static final int res_msg_changesetsuccess         =2131100140;
		public static final int res_msg_connectfail_errorcode    =2131100134;
		public static final int res_msg_decodenotfind            =2131100099;
		public static final int res_msg_delete                   =2131100111;
		public static final int res_msg_deletedata               =2131100143;
		public static final int res_msg_description              =2131100144;
		public static final int res_msg_displaymulfile           =2131100101;
		public static final int res_msg_down                     =2131100162;
		public static final int res_msg_download                 =2131100108;
		public static final int res_msg_ecspecialchar            =2131100159;
		public static final int res_msg_error                    =2131100132;
		public static final int res_msg_errorcode                =2131100193;
		public static final int res_msg_gpspostion               =2131100094;
		public static final int res_msg_hardcontr                =2131100095;
		public static final int res_msg_incdownload              =2131100109;
		public static final int res_msg_incidtoolong             =2131100156;
		public static final int res_msg_internetacces            =2131100092;
		public static final int res_msg_isupgrade                =2131100146;
		public static final int res_msg_license                  =2131100165;
		public static final int res_msg_menu                     =2131100161;
		public static final int res_msg_msgisempty               =2131100160;
		public static final int res_msg_namespecialchar          =2131100157;
		public static final int res_msg_netcommu                 =2131100091;
		public static final int res_msg_newestedition            =2131100149;
		public static final int res_msg_openfile                 =2131100164;
		public static final int res_msg_opennet                  =2131100110;
		public static final int res_msg_phonenumspecialchar      =2131100158;
		public static final int res_msg_phonenumtoolong          =2131100154;
		public static final int res_msg_priview                  =2131100163;
		public static final int res_msg_record                   =2131100100;
		public static final int res_msg_removesuccess            =2131100152;
		public static final int res_msg_request                  =2131100194;
		public static final int res_msg_return                   =2131100131;
		public static final int res_msg_savecachfail             =2131100142;
		public static final int res_msg_savesetupfail            =2131100138;
		public static final int res_msg_sessiontimeout           =2131100168;
		public static final int res_msg_setsuccess               =2131100137;
		public static final int res_msg_setsuccessandexit        =2131100141;
		public static final int res_msg_setsuccessandrestartapp  =2131100139;
		public static final int res_msg_setupfail                =2131100150;
		public static final int res_msg_setupsuccess             =2131100151;
		public static final int res_msg_setupwait                =2131100166;
		public static final int res_msg_smsformaterro            =2131100133;
		public static final int res_msg_start                    =2131100107;
		public static final int res_msg_tip                      =2131100136;
		public static final int res_msg_tocancel                 =2131100106;
		public static final int res_msg_totryupdate              =2131100105;
		public static final int res_msg_uninstallwait            =2131100167;
		public static final int res_msg_updateerror              =2131100104;
		public static final int res_msg_upgrade                  =2131100148;
		public static final int res_msg_upgradetip               =2131100147;
		public static final int res_msg_useridtoolong            =2131100155;
		public static final int res_msg_usetwobar                =2131100098;
		public static final int res_msg_version                  =2131100145;
		public static final int res_msg_yourpostion              =2131100093;
		public static final int res_msg_zipnotexit               =2131100153;
		public static final int res_sdcard_notexist              =2131100182;
		public static final int res_srvinfo                      =2131100181;

	}
	
	public static final class raw
	{
		public static final int data		 =2131034112;
		public static final int im_outgoing		 =2131034113;
		public static final int kaoqinsound		 =2131034114;
		public static final int nine_rect		 =2131034115;
		public static final int qrcode_completed		 =2131034116;
	}
}
