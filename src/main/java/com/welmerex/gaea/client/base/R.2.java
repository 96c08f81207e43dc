package com.welmerex.gaea.client.base;

public final class R {

    public static final class layout {
        /** Layout for the action sheet */
    	public static final int action_sheet_layout=0x7f030000;

		//查询日志界面布局
    	public static final int advanced_daily_search_dailyreport=0x7f030001;
    	public static final int alert_dialog_progress=0x7f030002;
    	public static final int alert_layout_new=0x7f030003;
    	public static final int alert_list_layout=0x7f030004;
    	public static final int alert_list_layout_item=0x7f030005;
    	public static final int autocompletetextitem=0x7f030006;
    	public static final int base_header=0x7f030007;
    	public static final int base_viewport_menubar=0x7f030008;
    	//拍照自定义框架
    	public static final int camera=0x7f030009;
    	public static final int camera_album=0x7f03000a;
    	public static final int camera_album_item=0x7f03000b;
    	public static final int camera_continue=0x7f03000c;
    	//单张拍照预览界面布局
    	public static final int camera_preview=0x7f03000d;
    	public static final int camerapreview_pager_item=0x7f03000e;
    	public static final int cm_add_popup_list=0x7f03000f;
    	public static final int cm_contact_listview_item=0x7f030010;
    	public static final int cm_customerdetails_layout_relation=0x7f030011;
    	public static final int cm_labeldetail_infowindow=0x7f030012;
    	public static final int cm_layout_addcustomer=0x7f030013;
    	public static final int cm_layout_addnewcontact=0x7f030014;
    	public static final int cm_layout_allselectagency=0x7f030015;
    	public static final int cm_layout_basicinfo=0x7f030016;
    	public static final int cm_layout_contact=0x7f030017;
    	public static final int cm_layout_contactdetails=0x7f030018;
    	public static final int cm_layout_contactedit=0x7f030019;
    	public static final int cm_layout_customerdetails=0x7f03001a;
    	//客户检查项中经销商子项布局
    	public static final int cm_layout_custview_agencyitem=0x7f03001b;
    	//客户检查项中经销商布局
    	public static final int cm_layout_custview_agencyview=0x7f03001c;
    	//客户检查项中拍照布局
    	public static final int cm_layout_custview_cameraview=0x7f03001d;
    	public static final int cm_layout_custview_cameraview_griditem=0x7f03001e;
    	//客户检查项中复选框布局 
    	public static final int cm_layout_custview_checkboxview=0x7f03001f;
    	//客户检查项中共享布局
    	public static final int cm_layout_custview_customershareview=0x7f030020;
    	//客户检查项中日期布局
    	public static final int cm_layout_custview_datepickerview=0x7f030021;
    	//客户检查项中多行文本布局(双行文本框) 
    	public static final int cm_layout_custview_multilinetextview=0x7f030022;
    	//客户检查项中数字布局(显示包含:整数,小数,货币,浮点型布局)
    	public static final int cm_layout_custview_numbertextview=0x7f030023;
    	//客户检查项中单选（没有子项的单选）布局
    	public static final int cm_layout_custview_radiobuttonview=0x7f030024;
    	//客户检查项中（单行文本）布局
    	public static final int cm_layout_custview_singletextview=0x7f030025;
    	//客户检查项中客户级联布局 supercmpickerview
    	public static final int cm_layout_custview_supercmpickerview=0x7f030026;
    	public static final int cm_layout_labeldetails=0x7f030027;
    	//客户模块主界面布局
    	public static final int cm_layout_main=0x7f030028;
    	//下拉listview (loadmoreview) item 布局
    	public static final int cm_layout_main_listitem=0x7f030029;
    	public static final int cm_layout_relationlist=0x7f03002a;
    	public static final int cm_layout_switchbar=0x7f03002b;
    	//客户相关
    	public static final int cm_layout_topbar=0x7f03002c;
    	public static final int cm_layout_visitdetails=0x7f03002d;
    	public static final int cm_layout_visitrecord=0x7f03002e;
    	public static final int cm_popup_item_addview=0x7f03002f;
    	public static final int cm_popup_item_view=0x7f030030;
    	public static final int cm_popup_list=0x7f030031;
    	public static final int cm_visitrecord_listview_item=0x7f030032;
  //驾驶舱界面领域
    	public static final int cockpit_layout_main=0x7f030033;
    	
    	/**修改密码界面*/
    	public static final int cuslogin_changepass=0x7f030034;
    	public static final int cuslogin_changepass_one=0x7f030035;
    	public static final int cuslogin_changepass_three=0x7f030036;
    	public static final int cuslogin_changepass_two=0x7f030037;
    	public static final int cuslogin_forgetpass=0x7f030038;
    	public static final int cuslogin_fragment_leftside=0x7f030039;
    	/**引导界面效果*/
    	public static final int cuslogin_guide=0x7f03003a;
    	/**引导界面效果布局*/
    	public static final int cuslogin_guideitem_one=0x7f03003b;
    	public static final int cuslogin_guideitem_three=0x7f03003c;
    	public static final int cuslogin_guideitem_two=0x7f03003d;
    	/**登录界面顶部导航栏*/
    	public static final int cuslogin_header=0x7f03003e;
    	public static final int cuslogin_home=0x7f03003f;
    	public static final int cuslogin_home_account_view=0x7f030040;
    	public static final int cuslogin_home_email_view=0x7f030041;
    	/**关于我*/
    	public static final int cuslogin_layout_aboutme=0x7f030042;
    	/**账号安全*/
    	public static final int cuslogin_layout_accountsafe=0x7f030043;
    	public static final int cuslogin_layout_accountsafebind=0x7f030044;
    	public static final int cuslogin_layout_accountsafebind1=0x7f030045;
    	/**修改密码*/
    	public static final int cuslogin_layout_accountsafemodifypass=0x7f030046;
    	
    	public static final int cuslogin_layout_accountsafeunbind=0x7f030047;
    	public static final int cuslogin_layout_accountsafeunbind1=0x7f030048;
    	public static final int cuslogin_layout_accountsafeunbind2=0x7f030049;
    	/**设置答案布局*/
    	public static final int cuslogin_layout_check1=0x7f03004a;
    	public static final int cuslogin_layout_check2=0x7f03004b;
    	/**我的账号详细信息布局*/
    	public static final int cuslogin_layout_detail_register=0x7f03004c;
    	/**忘记密码第三步，提交验证布局文件*/
    	public static final int cuslogin_layout_find_pass_method3=0x7f03004d;
    	/**三器控制界面*/
    	public static final int cuslogin_layout_forbitguide=0x7f03004e;
    	/**意见反馈界面布局*/
    	public static final int cuslogin_layout_getadvice=0x7f03004f;
    	/**修改原密码布局*/
    	public static final int cuslogin_layout_modify_pass=0x7f030050;
    	public static final int cuslogin_layout_mynews=0x7f030051;
    	public static final int cuslogin_layout_mynews_item=0x7f030052;
    	public static final int cuslogin_layout_register_success=0x7f030053;
    	public static final int cuslogin_layout_relation=0x7f030054;
    	/**设置查询软件列表*/
    	public static final int cuslogin_layout_safesoftlist=0x7f030055;
    	/**使用条例相关*/
    	public static final int cuslogin_layout_serviceprotocol=0x7f030056;
    	/**设置三器控制布局*/
    	public static final int cuslogin_layout_setcamera=0x7f030057;
    	/**设置的布局 */
    	public static final int cuslogin_layout_setting=0x7f030058;
    	/**日志上传布局*/
    	public static final int cuslogin_layout_uploadlog=0x7f030059;
    	public static final int cuslogin_layout_usehelp=0x7f03005a;
    	public static final int cuslogin_listview_category_item=0x7f03005b;
    	/**登录主布局*/
    	public static final int cuslogin_main=0x7f03005c;
    	public static final int cuslogin_main_addmenu=0x7f03005d;
    	public static final int cuslogin_main_bottom=0x7f03005e;
    	public static final int cuslogin_main_listview=0x7f03005f;
    	public static final int cuslogin_main_safeforbit=0x7f030060;
    	/**顶部布局*/
    	public static final int cuslogin_main_top=0x7f030061;
    	public static final int cuslogin_mainbase_item=0x7f030062;
    	public static final int cuslogin_mainmenuone=0x7f030063;
    	public static final int cuslogin_mainmenuone_item=0x7f030064;
    	public static final int cuslogin_passbyinfo=0x7f030065;
    	public static final int cuslogin_passbyphone_one=0x7f030066;
    	public static final int cuslogin_passbyphone_three=0x7f030067;
    	public static final int cuslogin_passbyphone_two=0x7f030068;
    	public static final int cuslogin_passbyphone_zero=0x7f030069;
    	/**注册界面布局*/
    	public static final int cuslogin_register=0x7f03006a;
    	public static final int cuslogin_register_end=0x7f03006b;
    	/**shortcut explain*/
    	public static final int cuslogin_shortcut=0x7f03006c;
    	public static final int cuslogin_shortcut_item=0x7f03006d;
    	public static final int cuslogin_splash=0x7f03006e;
    	public static final int custom_title=0x7f03006f;
    	public static final int customdialog=0x7f030070;
    	public static final int customer_screening=0x7f030071;
    	public static final int customer_screening_leftlist_item=0x7f030072;
    	public static final int customer_screening_rightlist_item=0x7f030073;
    	//uc搜索页面
    	public static final int customer_searching=0x7f030074;
    	//uc pne两个版本tab布局
    	public static final int customer_topbar=0x7f030075;
    	public static final int daily_activity_copy_scope=0x7f030076;
    	//拷贝范围
    	public static final int daily_activity_copy_scope_selectbydepartment=0x7f030077;
    	public static final int daily_activity_copy_scope_selectbydepartment_listview_item=0x7f030078;
    	public static final int daily_activity_daily_report_count=0x7f030079;
    	public static final int daily_activity_new_share=0x7f03007a;
    	public static final int daily_activity_persondetail=0x7f03007b;
    	public static final int daily_activity_report_list=0x7f03007c;
    	public static final int daily_activity_report_with_comment=0x7f03007d;
    	public static final int daily_calendar_item=0x7f03007e;
    	public static final int daily_comment_item=0x7f03007f;
    	//编写日志界面布局
    	public static final int daily_dailyreport=0x7f030080;
    	public static final int daily_dailyreport_copyscope_listview_item=0x7f030081;
    	public static final int daily_layout_camera_griditem=0x7f030082;
    	public static final int daily_layout_home=0x7f030083;
    	public static final int daily_layout_personinfo=0x7f030084;
    	public static final int daily_layout_popup_comment=0x7f030085;
    	public static final int daily_listview_copy_item=0x7f030086;
    	public static final int daily_listview_footer=0x7f030087;
    	public static final int daily_listview_head=0x7f030088;
    	public static final int daily_listview_item=0x7f030089;
    	public static final int daily_listview_item_calendar=0x7f03008a;
    	public static final int daily_listview_item_comment=0x7f03008b;
    	public static final int daily_popup_copy=0x7f03008c;
    	public static final int daily_search_dailyreport=0x7f03008d;
    	public static final int daily_switchbar=0x7f03008e;
    	public static final int daily_topbar=0x7f03008f;
    	public static final int datepicker_avtivity=0x7f030090;
    	public static final int desktop_grid_item=0x7f030091;
    	public static final int desktop_menubar=0x7f030092;
    	public static final int desktop_taskbar=0x7f030093;
    	public static final int directory_directoryselectbydepartment_listview_item=0x7f030094;
    	public static final int directory_directoryselectbydepartmentselectmultimode_listview_item=0x7f030095;
    	public static final int directory_directoryselectbydepartmentselectsinglemode_listview_item=0x7f030096;
    	public static final int directory_layout_directoryactivity=0x7f030097;
    	public static final int directory_layout_directorydepartmentselectmultimodeactivity=0x7f030098;
    	public static final int directory_layout_directoryselectbydepartment=0x7f030099;
    	public static final int directory_layout_directoryselectbydepartmentselectsinglemode=0x7f03009a;
    	public static final int directory_layout_directoryselectmultimodeactivity=0x7f03009b;
    	public static final int directory_layout_directoryselectsinglemodeactivity=0x7f03009c;
    	public static final int directory_layout_personneldetailsactivity=0x7f03009d;
    	//通讯录搜索栏布局
    	public static final int directory_layout_searchbar=0x7f03009e;
    	public static final int directory_layout_topbar=0x7f03009f;
    	//通讯录子节点布局
    	public static final int directory_listview_item=0x7f0300a0;
    	public static final int directory_topbar=0x7f0300a1;
    	public static final int directoryselectmultimode_item=0x7f0300a2;
    	public static final int directoryselectmultimode_selected_item=0x7f0300a3;
    	public static final int directoryselectsinglemode_item=0x7f0300a4;
    	public static final int download_layout=0x7f0300a5;
    	/**h5文件下载界面*/
    	public static final int downloaded_item=0x7f0300a6;
    	public static final int downloaded_item_operates=0x7f0300a7;
    	/**h5下载中的item*/
    	public static final int downloading_item=0x7f0300a8;
    	public static final int embedupload_item=0x7f0300a9;
    	/**查询文件列表项布局*/
    	public static final int filelist=0x7f0300aa;
    	public static final int filelist_item_high=0x7f0300ab;
    	public static final int gmap_popview=0x7f0300ac;
    	public static final int gridbarbutton=0x7f0300ad;
    	/**添加联系人*/
    	public static final int im_activity_add_contact=0x7f0300ae;
    	/**百度地图*/
    	public static final int im_activity_baidumap=0x7f0300af;
    	public static final int im_activity_black_list=0x7f0300b0;
    	/**聊天界面*/
    	public static final int im_activity_chat=0x7f0300b1;
    	public static final int im_activity_choosevideoactivity=0x7f0300b2;
    	public static final int im_activity_diagnose=0x7f0300b3;
    	public static final int im_activity_group_details=0x7f0300b4;
    	public static final int im_activity_group_pick_contacts=0x7f0300b5;
    	public static final int im_activity_grouppickcontactslistselectbydepartment=0x7f0300b6;
    	/**IM登录界面*/
    	public static final int im_activity_login=0x7f0300b7;
    	/**主界面*/
    	public static final int im_activity_main=0x7f0300b8;
    	/**新朋友界面*/
    	public static final int im_activity_new_friends_msg=0x7f0300b9;
    	public static final int im_activity_new_group=0x7f0300ba;
    	public static final int im_activity_pick_contact_no_checkbox=0x7f0300bb;
    	public static final int im_activity_public_groups=0x7f0300bc;
    	/**注册界面布局*/
    	public static final int im_activity_register=0x7f0300bd;
    	/**放大图片*/
    	public static final int im_activity_show_big_image=0x7f0300be;
    	/**预览文件*/
    	public static final int im_activity_show_file=0x7f0300bf;
    	public static final int im_activity_voice_call=0x7f0300c0;
    	public static final int im_alert_dialog=0x7f0300c1;
    	public static final int im_chat_neterror_item=0x7f0300c2;
    	public static final int im_choose_griditem=0x7f0300c3;
    	/**回退按键*/
    	public static final int im_commom_back_btn=0x7f0300c4;
    	public static final int im_contact_layout_personneldetailsactivity=0x7f0300c5;
    	public static final int im_contactlist_layout_contactlistactivity=0x7f0300c6;
    	public static final int im_contactlist_layout_grouppickcontactslist=0x7f0300c7;
    	/**按照部门来查询*/
    	public static final int im_contactlist_layout_selectbydepartment=0x7f0300c8;
    	/**浏览联系人时潜客列表单行显示*/
    	public static final int im_contactlist_listview_item=0x7f0300c9;
    	/**群组聊天划分部门单行显示*/
    	public static final int im_contactlistselectbydepartment_listview_item=0x7f0300ca;
    	public static final int im_context_menu_for_image=0x7f0300cb;
    	public static final int im_context_menu_for_location=0x7f0300cc;
    	public static final int im_context_menu_for_text=0x7f0300cd;
    	public static final int im_context_menu_for_video=0x7f0300ce;
    	public static final int im_context_menu_for_voice=0x7f0300cf;
    	public static final int im_expression_gridview=0x7f0300d0;
    	public static final int im_filelist_item=0x7f0300d1;
    	public static final int im_fragment_contact_list=0x7f0300d2;
    	public static final int im_fragment_conversation_history=0x7f0300d3;
    	public static final int im_fragment_conversation_settings=0x7f0300d4;
    	/**group聊天children展示部分布局*/
    	public static final int im_fragment_groups=0x7f0300d5;
    	public static final int im_gallery_galleryreview_pager_item=0x7f0300d6;
    	public static final int im_gallery_gridview_item=0x7f0300d7;
    	public static final int im_gallery_layout_galleryactivity=0x7f0300d8;
    	public static final int im_gallery_layout_gallerycamerareviewyactivity=0x7f0300d9;
    	public static final int im_gallery_layout_galleryreviewyactivity=0x7f0300da;
    	public static final int im_grid=0x7f0300db;
    	/**群组选择自己好友列表的展示部分；*/
    	public static final int im_grouppickcontactlist_listview_item=0x7f0300dc;
    	public static final int im_grouppickcontactslist_selectlistview_item=0x7f0300dd;
    	/**群组按部门划分显示布局*/
    	public static final int im_grouppickcontactslistselectbydepartment_listview_item=0x7f0300de;
    	public static final int im_image_grid_fragment=0x7f0300df;
    	public static final int im_layout_custview_filetextview=0x7f0300e0;
    	/**查询文件*/
    	public static final int im_layout_filelist=0x7f0300e1;
    	/**设置提示音*/
    	public static final int im_layout_setsound=0x7f0300e2;
    	public static final int im_logout_actionsheet=0x7f0300e3;
    	public static final int im_main_botton_tab=0x7f0300e4;
    	public static final int im_recorder_activity=0x7f0300e5;
    	public static final int im_row_add_group=0x7f0300e6;
    	public static final int im_row_chat_history=0x7f0300e7;
    	public static final int im_row_contact=0x7f0300e8;
    	public static final int im_row_contact_with_checkbox=0x7f0300e9;
    	public static final int im_row_expression=0x7f0300ea;
    	public static final int im_row_group=0x7f0300eb;
    	public static final int im_row_invite_msg=0x7f0300ec;
    	public static final int im_row_msg=0x7f0300ed;
    	public static final int im_row_received_file=0x7f0300ee;
    	public static final int im_row_received_location=0x7f0300ef;
    	public static final int im_row_received_message=0x7f0300f0;
    	public static final int im_row_received_picture=0x7f0300f1;
    	public static final int im_row_received_video=0x7f0300f2;
    	/**接受语音消息*/
    	public static final int im_row_received_voice=0x7f0300f3;
    	public static final int im_row_received_voice_call=0x7f0300f4;
    	/**发送文件消息*/
    	public static final int im_row_sent_file=0x7f0300f5;
    	public static final int im_row_sent_location=0x7f0300f6;
    	public static final int im_row_sent_message=0x7f0300f7;
    	public static final int im_row_sent_picture=0x7f0300f8;
    	public static final int im_row_sent_video=0x7f0300f9;
    	public static final int im_row_sent_voice=0x7f0300fa;
    	public static final int im_row_sent_voice_call=0x7f0300fb;
    	public static final int im_search_bar=0x7f0300fc;
    	public static final int im_showvideo_activity=0x7f0300fd;
    	public static final int im_topbar=0x7f0300fe;
    	public static final int imagebottombar=0x7f0300ff;
    	public static final int imagepreviewlayout=0x7f030100;
    	public static final int line=0x7f030101;
    	public static final int line_horizontal=0x7f030102;
    	public static final int line_middle=0x7f030103;
    	public static final int list=0x7f030104;
    	public static final int main_activity=0x7f030105;
    	public static final int main_gallery_item=0x7f030106;
    	public static final int main_gallery_item_high=0x7f030107;
    	public static final int main_gallery_item_low=0x7f030108;
    	public static final int main_switchapp=0x7f030109;
    	public static final int main_switchapp_low=0x7f03010a;
    	public static final int manage_main=0x7f03010b;
    	public static final int mc_gridview_item=0x7f03010c;
    	public static final int mc_layout_datadetail=0x7f03010d;
    	public static final int mc_layout_main=0x7f03010e;
    	public static final int mc_layout_switchbar=0x7f03010f;
    	public static final int mc_layout_topbar=0x7f030110;
    	public static final int message=0x7f030111;
    	public static final int my_simple_list_item=0x7f030112;
    	/**群组内无消息*/
    	public static final int no_message_progressbar=0x7f030113;
    	/**潜客笔记模块文件列表布局*/
    	public static final int notes_file_listview_item=0x7f030114;
    	/**潜客笔记模块细节布局*/
    	public static final int notes_layout_detail=0x7f030115;
    	/**潜客笔记模块菜单布局*/
    	public static final int notes_layout_main=0x7f030116;
    	/**潜客笔记模块查询布局*/
    	public static final int notes_layout_search=0x7f030117;
    	/**潜客笔记子模块切换控制布局*/
    	public static final int notes_layout_topbar=0x7f030118;
    	/**潜客笔记模块菜单选项列表布局*/
    	public static final int notes_main_listview_item=0x7f030119;
    	public static final int order_cart_listview_item=0x7f03011a;
    	public static final int order_copy_footer=0x7f03011b;
    	/**订单拷贝*/
    	public static final int order_copy_header=0x7f03011c;
    	public static final int order_detail_footer=0x7f03011d;
    	public static final int order_detail_header=0x7f03011e;
    	public static final int order_detail_listview_item=0x7f03011f;
    	public static final int order_layout_capture=0x7f030120;
    	public static final int order_layout_cart=0x7f030121;
    	public static final int order_layout_cart_no_product=0x7f030122;
    	public static final int order_layout_cartwindow=0x7f030123;
    	public static final int order_layout_detail=0x7f030124;
    	/**订单主页面*/
    	public static final int order_layout_main=0x7f030125;
    	public static final int order_layout_main_listitem=0x7f030126;
    	public static final int order_layout_ordercanclewindow=0x7f030127;
    	public static final int order_layout_ordercopy=0x7f030128;
    	public static final int order_layout_orderinfo=0x7f030129;
    	public static final int order_layout_orderlist=0x7f03012a;
    	public static final int order_layout_ordersearch=0x7f03012b;
    	/**产品详情最近查陪部分布局*/
    	public static final int order_layout_product_recently=0x7f03012c;
    	/**产品详情选择类型布局*/
    	public static final int order_layout_product_type=0x7f03012d;
    	public static final int order_layout_productcollection=0x7f03012e;
    	public static final int order_layout_productdetail=0x7f03012f;
    	public static final int order_layout_productlist=0x7f030130;
    	public static final int order_layout_productsearch=0x7f030131;
    	/**产品详情搜索关键字部分布局*/
    	public static final int order_layout_productsearch_history_item=0x7f030132;
    	public static final int order_layout_selectproduct=0x7f030133;
    	public static final int order_layout_selectproduct_single_customer_mode=0x7f030134;
    	/**订单模块切换控制布局*/
    	public static final int order_layout_switchbar=0x7f030135;
    	public static final int order_layout_topbar=0x7f030136;
    	public static final int order_popup_item_view=0x7f030137;
    	public static final int order_popup_list=0x7f030138;
    	public static final int order_product_type_item=0x7f030139;
    	public static final int order_search_listitem=0x7f03013a;
    	public static final int order_select_product_listview_item=0x7f03013b;
    	public static final int order_succeed_dialog=0x7f03013c;
    	public static final int pagebarpreview=0x7f03013d;
    	public static final int photobrowser_layout=0x7f03013e;
    	public static final int photopreview_layout=0x7f03013f;
    	public static final int photopreview_pager_item=0x7f030140;
    	public static final int phototext=0x7f030141;
    	public static final int poppagelayout=0x7f030142;
    	public static final int prephoto=0x7f030143;
    	public static final int printscreen=0x7f030144;
    	public static final int progressbar=0x7f030145;
    	public static final int progressbar0=0x7f030146;
    	public static final int progressbar_rect=0x7f030147;
    	public static final int settingitem=0x7f030148;
    	public static final int share_layout_authorize=0x7f030149;
    	public static final int share_layout_searchbar=0x7f03014a;
    	public static final int share_layout_sharemanager=0x7f03014b;
    	public static final int share_layout_sharemanagerscreening=0x7f03014c;
    	public static final int share_layout_shareselectbydepartment=0x7f03014d;
    	public static final int share_layout_topbar=0x7f03014e;
    	public static final int share_sharemanager_listview_item=0x7f03014f;
    	public static final int share_sharemanager_selectlistview_item=0x7f030150;
    	public static final int share_sharemanagerscreening_listview_item=0x7f030151;
    	public static final int share_shareselectbydepartment_listview_item=0x7f030152;
    	public static final int simple_select_mult_activity=0x7f030153;
    	public static final int single_choice_item=0x7f030154;
    	public static final int spinner=0x7f030155;
    	public static final int splashlayout=0x7f030156;
    	public static final int switchappmenubar=0x7f030157;
    	public static final int textbutton=0x7f030158;
    	public static final int thumbgallery_item=0x7f030159;
    	public static final int toast_view=0x7f03015a;
    	public static final int tracker_all_main=0x7f03015b;
    	public static final int tracker_detail_map=0x7f03015c;
    	public static final int tracker_histroy_main=0x7f03015d;
    	public static final int tracker_layout_historyitem=0x7f03015e;
    	public static final int tracker_layout_listitem=0x7f03015f;
    	public static final int tracker_layout_main=0x7f030160;
    	public static final int tracker_layout_searchbar=0x7f030161;
    	public static final int tracker_layout_topbar=0x7f030162;
    	public static final int tracker_map_bottom=0x7f030163;
    	public static final int tracker_map_main=0x7f030164;
    	public static final int tracker_map_popwindow=0x7f030165;
    	public static final int tracker_view_marker=0x7f030166;
    	public static final int tracker_yuangong_map=0x7f030167;
    	public static final int uccontextmenu_item=0x7f030168;
    	public static final int visit_layout_searchbar=0x7f030169;
    	public static final int visit_layout_topbar=0x7f03016a;
    	public static final int visit_layout_visitmanager=0x7f03016b;
    	public static final int visit_layout_visitmanager_listitem=0x7f03016c;
    	public static final int visit_layout_visitplan=0x7f03016d;
    	public static final int visit_layout_visittemporary=0x7f03016e;
    	public static final int windowbarlayout=0x7f03016f;
    	public static final int windowclearlayout=0x7f030170;
    	public static final int windowimagelayout=0x7f030171;
    	public static final int windowlayout=0x7f030172;
    	public static final int windowlistlayout=0x7f030173;
    	public static final int windowtasklayout=0x7f030174;
    	public static final int wq_confirm_dialog=0x7f030175;
    	public static final int wq_kaoqin_main=0x7f030176;
    	public static final int wq_kaoqin_map=0x7f030177;
    	public static final int wq_kaoqin_photo=0x7f030178;
    	public static final int wq_kaoqin_tixing=0x7f030179;
    	public static final int wq_kaoqin_topbar=0x7f03017a;
    	public static final int wq_kaoqin_tuogang=0x7f03017b;
    	public static final int xgpush_notification=0x7f03017c;
    	public static final int xpushnotification=0x7f03017d;
    }
    public static final class id {
        public static final int SecondaryProgress=0x7f0a071a;
		//root 为Linerlayout
		public static final int aboutme_LinearLayout2=0x7f0a01cc;
		public static final int aboutme_ImageView1=0x7f0a0161;
		//root 为相对布局
		public static final int aboutme_L2_Relative1=0x7f0a01cd  ;
		//root 为相对布局
		public static final int aboutme_L2_Relative2=0x7f0a01ce;
		//root 为相对布局
		public static final int aboutme_L2_Relative5=0x7f0a01cf;
		//root 为相对布局
		public static final int aboutme_L2_Relative3=0x7f0a01d0;
    }
}
