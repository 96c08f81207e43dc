package com.welmerex.imobii.client;

public final class R {
	    public static final class id {
	    			
	    	   public static final int daily_activity_copy_scope_topbar = 2131362371;
	    	   public static final int daily_activity_copy_scope_searchbar = 2131362374;
	    	   public static final int daily_activity_copy_scope_rl = 2131362375;// 这是搜索栏布局
	    	   public static final int daily_activity_copy_scope_rl_tv = 2131362378; //当前位置
	    	   public static final int daily_activity_copy_scope_position = 2131362377; //具体位置
	    	   public static final int daily_activity_copy_scope_rl_line = 2131362379; //分割线
	    	   public static final int daily_activity_copy_scope_tv_nodata = 2131362381; //暂无数据
	    	   public static final int daily_activity_copy_scope_sidebar = 2131362383;
	    	   
	    	   public static final int daily_activity_copy_scope_lv_select = 2131362384;
	    	   
	    	   public static final int daily_activity_copy_scope_selectbydepartment_topbar = 2131362386;
	    	   public static final int daily_activity_copy_scope_selectbydepartment_lv = 2131362387;
	    	   public static final int daily_activity_copy_scope_selectbydepartment_ll_select = 2131362388;
	    	   public static final int daily_activity_copy_scope_selectbydepartment_lv_select = 2131362389;
	    	   public static final int daily_activity_copy_scope_selectbydepartment_btn_select = 2131362390;
	    	   
	    	   public static final int daily_activity_copy_scope_selectbydepartment_listview_rl = 2131362391;
	    	   public static final int daily_activity_copy_scope_selectbydepartment_listview_iv = 2131362392;
	    	   public static final int daily_activity_copy_scope_selectbydepartment_listview_iv_pic = 2131362393;
	    	   public static final int daily_activity_copy_scope_selectbydepartment_listview_tv = 2131362394;
	    	   public static final int daily_activity_copy_scope_selectbydepartment_listview_cb = 2131362395;
	
	    	   public static final int daily_comment_img_comment = 2131362433;
	    	   
	    	   public static final int daily_img_griditem = 2131362456; //日志图片
	    	   //copyscope
	    	   public static final int daily_dailyreport_copyscope_listview_iv_check = 2131362452;
	    	   public static final int daily_dailyreport_copyscope_listview_iv_pic = 2131362453;
		       public static final int daily_dailyreport_copyscope_listview_tv_catlog = 2131362451;
		       public static final int daily_dailyreport_copyscope_listview_tv_name = 2131362454;
		       public static final int daily_dailyreport_copyscope_listview_tv_position = 2131362455;
		       public static final int daily_listView = 2131362463;
		       public static final int dateTextView = 2131362397;
		       public static final int downTextView = 2131362430;
		       public static final int date = 2131362526;
		       public static final int datePicker1 = 2131362527;
		       public static final int departmentCheckBox = 2131362408;
		       //通信录
		       public static final int detail_topbar = 2131362414;
		       public static final int detail_img_head = 2131362415;
		       public static final int detail_tv_name = 2131362416;
		       public static final int detail_tv_organization = 2131362418;
		       public static final int detail_tv_duty = 2131362420;
		       public static final int detail_img_mobile = 2131362424;
		       public static final int detail_tv_mobile = 2131362422;
		       public static final int detail_img_sms = 2131362423;
		       public static final int detail_img_phone = 2131362427;
		       public static final int detail_tv_phone = 2131362426;
		       
		       //通信录
		       public static final int directory_text = 2131362676;
		       public static final int directory_dialog = 2131362570;
		       public static final int directory_buttons = 2131362677;
		       public static final int directory_sidebar = 2131362571;
		       public static final int directory_input = 2131362675;
		       public static final int directory_et = 2131362625;
		       public static final int directory_topbar = 2131362560;
		       public static final int directory_ll_nodata = 2131362561;
		       public static final int directory_rl_havedata = 2131362562;
		       public static final int directory_searchbar = 2131362563;
		       public static final int directory_rl_position = 2131362564;
		       public static final int directory_rl_tv = 2131362565;
		       public static final int directory_rl_line = 2131362566;
		       public static final int directory_rl = 2131362567;
		       public static final int directory_lv = 2131362568;
		       public static final int directory_tv_nodata = 2131362569;
		       //通信录选择页面
	    	   public static final int directory_directoryselectbydepartment_listview_rl = 2131362541;
	    	   public static final int directory_directoryselectbydepartment_listview_iv = 2131362542;
	    	   public static final int directory_directoryselectbydepartment_listview_iv_pic = 2131362543;
	    	   public static final int directory_directoryselectbydepartment_listview_tv = 2131362544;
	    	   public static final int directory_directoryselectbydepartment_listview_iv_right = 2131362545;

	    	   public static final int directoryselectbydepartmentselectmultimode_listview_rl = 2131362546;
	    	   public static final int directoryselectbydepartmentselectmultimode_listview_iv = 2131362548;
	    	   public static final int directoryselectbydepartmentselectmultimode_listview_iv_pic = 2131362549;
	    	   public static final int directoryselectbydepartmentselectmultimode_listview_tv = 2131362550;
	    	   public static final int directoryselectbydepartmentselectmultimode_listview_right_ll = 2131362551;
	    	   
	    	   public static final int directoryselectbydepartmentselectmultimode_listview_cb = 2131362554;
	    	   public static final int directoryselectbydepartmentselectmultimode_listview_cb_rl = 2131362552;

	    	   public static final int directory_directoryselectbydepartmentselectsinglemode_listview_rl = 2131362555;
	    	   public static final int directory_directoryselectbydepartmentselectsinglemode_listview_iv = 2131362556;
	    	   public static final int directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic = 2131362557;
	    	   public static final int directory_directoryselectbydepartmentselectsinglemode_listview_tv = 2131362558;
	    	   public static final int directory_directoryselectbydepartmentselectsinglemode_listview_iv_right = 2131362559;

	    	   public static final int directoryselectbydepartmentselectmultimode_topbar = 2131362572;
	    	   public static final int directoryselectbydepartmentselectmultimode_lv = 2131362573;
	    	   public static final int directory_directoryselectbydepartmentselectsinglemode_lv = 2131362577;
	    	   public static final int directory_directoryselectbydepartmentselectsinglemode_topbar = 2131362576;
	    	   
	    	   public static final int directory_directoryselectbudepartment_topbar = 2131362574;
	    	   public static final int directory_directoryselectbudepartment_lv = 2131362575;

	    	   //多选个人
	    	   public static final int directoryselectmultimode_topbar = 2131362578;
	    	   public static final int directoryselectmultimode_ll_nodata = 2131362579;
	    	   public static final int directoryselectmultimode_searchbar = 2131362581;
	    	   public static final int directoryselectmultimode_rl_havedata = 2131362580;
	    	   public static final int directoryselectmultimode_rl = 2131362582;
	    	   public static final int directoryselectmultimode_rl_position = 2131362583;
	    	   public static final int directoryselectmultimode_rl_tv = 2131362584;
	    	   public static final int directoryselectmultimode_rl_line = 2131362591;
	    	   public static final int directoryselectmultimode_ll_select = 2131362592;
	    	   public static final int directoryselectmultimode_lv = 2131362593;
	    	   public static final int directoryselectmultimode_lv_select = 2131362597;
	    	   public static final int directoryselectmultimode_tv_nodata = 2131362594;
	    	   public static final int directoryselectmultimode_sidebar = 2131362596;
	    	   public static final int directoryselectmultimode_dialog = 2131362595;
	    	   public static final int directoryselectmultimode_btn_select = 2131362598;
	    	   //单选个人	
	    	   public static final int directoryselectsinglemode_topbar = 2131362599;
	    	   public static final int directoryselectsinglemode_ll_nodata = 2131362600;
	    	   public static final int directoryselectsinglemode_rl_havedata = 2131362601;
	    	   public static final int directoryselectsinglemode_searchbar = 2131362602;
	    	   public static final int directoryselectsinglemode_rl_position = 2131362603;
	    	   public static final int directoryselectsinglemode_rl_tv = 2131362604;
	    	   public static final int directoryselectsinglemode_rl = 2131362606;
	    	   public static final int directoryselectsinglemode_rl_line = 2131362605;
	    	   public static final int directoryselectsinglemode_lv = 2131362607;
	    	   public static final int directoryselectsinglemode_tv_nodata = 2131362608;
	    	   public static final int directoryselectsinglemode_sidebar = 2131362610;
	    	   public static final int directoryselectsinglemode_dialog = 2131362609;
	    	   //通信录已选择布局
	    	   public static final int directoryselectmultimode_selected_iv = 2131362644;
	    	   public static final int directoryselectmultimode_selected_tv = 2131362645;
	    	   //联系人页面
	    	   public static final int directoryselectmultimode_tv_catlog = 2131362639;
	    	   public static final int directoryselectmultimode_iv_check = 2131362640;
	    	   public static final int directoryselectmultimode_iv_pic = 2131362641;
	    	   public static final int directoryselectmultimode_tv_name = 2131362642;
	    	   public static final int directoryselectmultimode_tv_position = 2131362643;
	    	   //单选
	    	   public static final int directoryselectsinglemode_listview_tv_catlog = 2131362646;
	    	   public static final int directoryselectsinglemode_listview_iv_pic = 2131362647;
	    	   public static final int directoryselectsinglemode_listview_tv_name = 2131362648;
	    	   public static final int directoryselectsinglemode_listview_tv_position = 2131362649;
	    	   //通信录
	    	   public static final int directory_listview_tv_catlog = 2131362630;
	    	   public static final int directory_listview_iv_pic = 2131362631;
	    	   public static final int directory_listview_tv_name = 2131362632;
	    	   public static final int directory_listview_tv_position = 2131362633;
	    	   
	    	   //个人详细
	    	   public static final int directory_personneldatails_iv_pic = 2131362611;
	    	   public static final int directory_personneldatails_tv_name = 2131362612;
	    	   public static final int directory_personneldatails_tv_department = 2131362614;
	    	   public static final int directory_personneldatails_department = 2131362613;
	    	   public static final int directory_personneldatails_tv_job = 2131362616;
	    	   public static final int directory_personneldatails_job = 2131362615;
	    	   public static final int directory_personneldatails_tv_phone = 2131362618;
	    	   public static final int directory_personneldatails_phone = 2131362617;
	    	   public static final int directory_personneldatails_iv_phone = 2131362620;
	    	   public static final int directory_personneldatails_iv_phone_text = 2131362619;
	    	   public static final int directory_personneldatails_tv_tel = 2131362622;
	    	   public static final int directory_personneldatails_tel = 2131362621;
	    	   public static final int directory_personneldatails_iv_tel = 2131362623;
	    	   public static final int directory_personneldatails_btn = 2131362624;

	    	   public static final int directory_topbar_iv_left = 2131362626;
	    	   public static final int directory_topbar_ll_center = 2131362627;
	    	   public static final int directory_topbar_tv_center = 2131362628;
	    	   public static final int directory_topbar_tv_right = 2131362629;

          	   public static final int desktop_grid_item_layout = 2131362528;
		       public static final int desktop_grid_item_logo = 2131362529;
		       public static final int desktop_grid_item_text = 2131362530;
		       public static final int desktop_menubar = 2131362531;
		       public static final int desktop_setting = 2131362532;
		       public static final int desktop_application = 2131362533;
		       public static final int desktop_register = 2131362534;
		       public static final int desktop_downmanager = 2131362535;
		       public static final int desktop_more = 2131362536;
		       public static final int desktop_taskbar = 2131362537;
		       public static final int desktop_taskbar_goback = 2131362538;
		       public static final int desktop_taskbar_gohome = 2131362539;
		       public static final int desktop_taskbar_text = 2131362540;
      //翻页  
	    	   public static final int deskhome_menubar = 2131363005;
	           public static final int deskhome_taskbar = 2131363004;
      //工作日志提醒
	    	   public static final int gongzuori_tixing = 2131363587;
		
	    	   //全局搜索
	    	   public static final int enterAppImage = 2131363017;
	    	   public static final int  flashswitch = 2131361855;
	    	   
	    	   public static final int etKeyword = 2131361805;
	    	   //资料库
	    	   public static final int etSearch = 2131362513;
	    	   
	    	   //产品  
	    	   public static final int etProduct = 2131363179;
	    	   //我的桌面
	    	   public static final int desktop_gallery = 2131363003;
	    	   public static final int desktop_grid = 2131363009;
	    	   public static final int desktop_menubar_more_item = 2131363010;
	    	   public static final int desktop_menubar_more_menu = 2131363011;
	    	   public static final int desktop_menubar_more_triangle = 2131363012;
	    	   
	    	   //下载页面
	    	   //1. 正在下载/已下载
	    	   public static final int download_layout = 2131362650;
	    	   public static final int download_taskbar = 2131362651;
		       public static final int download_operate_layout = 2131362652;
		       public static final int download_operate_downloading = 2131362653;
		       public static final int download_operate_downloaded = 2131362654;
		       //2. 已下载 布局
		       public static final int downloaded_list = 2131362656;
		       public static final int downloaded_item_info_layout = 2131362658;
		       public static final int downloaded_item_fileicon = 2131362659;
		       public static final int downloaded_item_filename = 2131362660;
		       public static final int downloaded_item_filesize = 2131362661;
		       public static final int downloaded_item_operate_layout = 2131362662;
		       public static final int downloaded_item_operate_open = 2131362663;
		       public static final int downloaded_item_operate_save = 2131362664;
		       public static final int downloaded_item_operate_delete = 2131362665;
		       //3. 正在下载 布局 
               public static final int downloading_list = 2131362655;
               public static final int downloading_item_layout = 2131362666;
               public static final int downloading_item_fileicon = 2131362667;
               public static final int downloading_item_cancel = 2131362668;
               public static final int downloading_item_info_layout = 2131362669;
               public static final int downloading_item_info_filename = 2131362670;
               public static final int downloading_item_info_progress = 2131362672;
               public static final int downloading_item_info_progress_horizontal = 2131362671;

               public static final int fielselect_topbar = 2131362929;
               public static final int fielselect_switchbar = 2131362931;
               public static final int fielselect_switchbar_hscroll = 2131362930;

	    	   //讨论组成员添加页面
               public static final int group_details_changegroupname = 2131362739;
               public static final int group_details_changegroupname_name = 2131362740;
               public static final int group_details_changegroupname_tv = 2131362741;

	    	   public static final int id_img_baidu = 2131362237;
	    	   public static final int id_tv_baidu = 2131362238;
	    	   public static final int id_relay_baiduguide = 2131362236;
	    	   
	    	   public static final int id_img_kingsoft = 2131362234;
	    	   public static final int id_tv_kingsoft = 2131362235;
	    	   public static final int id_relay_kingsoftguide = 2131362233;
	    	   
	    	   public static final int id_img_tencent = 2131362231;
	    	   public static final int id_tv_tencent = 2131362232;
	    	   public static final int id_relay_tencentguide = 2131362230;
	    	   
	    	   public static final int id_img_lbe = 2131362228;
	    	   public static final int id_tv_lbe = 2131362229;
	    	   public static final int id_relay_lbeguide = 2131362227;
	    	   
	    	   public static final int id_img_xiaomi = 2131362243;
	    	   public static final int id_tv_xiaomi = 2131362244;
	    	   public static final int id_relay_xiaomiguide = 2131362242;
	    	   
	    	   public static final int id_img_qihu = 2131362240;
	    	   public static final int id_tv_qihu = 2131362241;
	    	   public static final int id_relay_qihuguide = 2131362239;
	    	   
	    	   public static final int id_img_huawei = 2131362246;
	    	   public static final int id_tv_huawei = 2131362247;
	    	   public static final int id_relay_huaweiguide = 2131362245;
	    	 
	    	   public static final int id_tv_forbithint = 2131362225;
	    	   public static final int id_scrollview_softlist = 2131362226;
	    	   public static final int id_tv_software_forbid_hint = 2131362288;
	    	   
	    	   public static final int id_img_software_forbid_hint = 2131362287;
	    	   public static final int id_re_software_forbid = 2131362286;
	    	   public static final int id_img_software_forbid_next = 2131362289;
	    	   
	    	   public static final int id_webview_usehelp = 2131362259;
	    	   public static final int id_webview_giude = 2131362248;
	    	   public static final int id_webview_forbitguide = 2131362203;

	    	   public static final int id_img_isuse = 2131362250;
	    	   public static final int id_img_isbigmodel = 2131362251;
	    	   
	    	   public static final int id_relayout_advice = 2131362204;
	    	   public static final int id_et_advice = 2131362205;
	    	   public static final int id_llayout_bbs = 2131362207;
	    	   public static final int id_tv_fontnumber = 2131362206;
	    	   public static final int id_et_bbsname = 2131362208;
	    	   
	    	   public static final int id_ll_unbind = 2131362090;
	    	   public static final int id_ll_bind = 2131362096;
	    	   public static final int id_bind_hint = 2131362164;
	    	   public static final int et_one_phonenumber = 2131362320;
	    	  
	    	   public static final int et_two_textview = 2131362322;
	    	   public static final int et_two_registercode = 2131362323;
	    	   public static final int et_three_inputpass = 2131362209;
	    	   public static final int et_three_confirmpass = 2131362210;

	    	   public static final int id_dialog_divider = 2131361832;
	    	   
	    	   public static final int id_tv_newip = 2131362117;
	    	   public static final int id_et_newip = 2131362118;
	    	   public static final int id_tv_newport = 2131362119;
	    	   public static final int id_et_newport = 2131362120;
	    	   
	    	   public static final int et_accountsafemodify_pass1 = 2131362160;
	    	   public static final int et_accountsafemodify_pass2 = 2131362161;
	    	   public static final int et_accountsafemodify_pass3 = 2131362162;
	    	   
	    	   public static final int et_sendmessage = 2131362717;
	    	   public static final int id_flayout_input = 2131362400;
	    	   public static final int im_alert_ll = 2131362786;
	    	   public static final int edit = 2131362785;
	    	   
	    	   public static final int edittext_layout = 2131362716;
	    	   
		       public static final int id_flowlayout = 2131363302;
		       
		       public static final int id_linelay_home = 2131362122;
               public static final int id_home_img_logo = 2131362111;
               public static final int id_relay_setting = 2131362112;
               public static final int id_tv_ip = 2131362113;
               public static final int id_et_ip = 2131362114;
               public static final int id_tv_port = 2131362115;
               public static final int id_et_port = 2131362116;
               public static final int id_but_setting_save = 2131362121;
               public static final int id_img_user = 2131362131;
               public static final int id_img_password = 2131362133;
               public static final int id_account_but_login = 2131362135;
               public static final int id_email_but_login = 2131362141;
               public static final int id_home_tv_switch = 2131362125;
               public static final int id_home_linelay_account = 2131362124;
               public static final int id_home_linelay_email = 2131362123;
               public static final int id_cuslogin_home_relay_cover = 2131362126;
               public static final int id_cuslogin_home_img_cover = 2131362127;
               public static final int id_homeaccount_linelay_content = 2131362128;
               public static final int id_homeemail_linelay_content = 2131362138;
               public static final int id_img_company = 2131362129;
               public static final int et_account_company = 2131362130;
               public static final int et_account_user = 2131362132;
               public static final int et_account_password = 2131362134;
               public static final int id_img_at = 2131362470;
               public static final int id_relayout_copyto = 2131362405;
               
               public static final int et_one_inputpass = 2131362087;
               public static final int et_one_confirmpass = 2131362088;
               public static final int et_three_phone = 2131362091;
               public static final int et_three_code = 2131362092;
               public static final int et_three_bindnumber = 2131362097;

           	   public static final int et_register_L1 = 2131362331;
           	   public static final int et_register_image4 = 2131362332;
         	   public static final int et_register_text1 = 2131362333;
         	   public static final int et_register_text2 = 2131362334;

		      public static final int et_register_title = 2131362188;
			  public static final int et_register_account = 2131362187;
			  public static final int et_register_R0 = 2131362190;
			  public static final int et_register_image0 = 2131362191;
			  public static final int et_register_R1 = 2131362193;
			  public static final int et_register_image1 = 2131362194;
			  public static final int et_register_R2 = 2131362196;
			  public static final int et_register_image2 = 2131362197;
			  public static final int et_register_R3 = 2131362199;
			  public static final int et_register_image3 = 2131362200;
			  public static final int et_register_mobile = 2131362328;
			  public static final int et_register_validatecode = 2131362330;
			  
			  public static final int et_safebind1_mobile = 2131362158;
			  
			  public static final int et_safeunbind2_validate = 2131362168;
			  public static final int et_safeunbind2_text = 2131362167;
			  public static final int et_safeunbind1_mobile = 2131362165;
			  
			  public static final int et_user = 2131362317;
			  public static final int et_email_address = 2131362139;
			  public static final int et_email_password = 2131362140;
			  
			  public static final int id_tv_duty = 2131362419;
      	   
      	   public static final int id_tv_mobile = 2131362421;
      	   public static final int id_tv_organization = 2131362417;
      	   public static final int id_tv_tel = 2131362425;
      	   
		    public static final  int et_company = 2131362316;
	    	public static final  int et_phone = 2131362318;

	    	public static final int id_menu_item0 = 2131362279;
	    	public static final int id_menu_item1 = 2131362280;
	    	public static final int id_menu_item2 = 2131362282;
	    	public static final int id_menu_item3 = 2131362283;
	    	public static final int id_menu_item4 = 2131362284;
	    	
	    	public static final int id_img_cancel = 2131362467;
	    	public static final int id_img_ok = 2131362468;
	    	public static final int icon = 2131361826;
	    	public static final int icon_high = 2131362682;
	    	
	    	public static final int  headDivier = 2131363079;

	    	public static final int enterprogress = 2131363409;

	    	public static final int gallery_topbar = 2131361876;
	    	public static final int gallery_bottom = 2131361880;

	    	public static final int friday = 2131362501;

	    	//讨论组成员添加页面
	    	public static final int group_name = 2131362736;
	    	public static final int group_size = 2131362737;
	    	public static final int floating_header = 2131362747;
	    	public static final int fragment_container = 2131362755;

	    	public static final int gallery_total = 2131361878;

			  public static final int decode = 2131361792;
			  public static final int decode_failed = 2131361793;
			  public static final int decode_succeeded = 2131361794;

			 public static final int header = 2131362954;
			 	  
			 public static final int groupsize_tv = 2131362710;
			 //申加讨论组
			 public static final int edit_group_name = 2131362756;
			 public static final int edit_group_introduction = 2131362757;
			 //清空联系人消息
			 public static final int delete_contact = 2131363611;
			 
			 public static final int delete_message = 2131363613;

			 public static final int editText1 = 2131362172;
			 public static final int editText2 = 2131362173;
			 public static final int edit_note = 2131362699;
			 public static final int embedDeleteView = 2131362674;
			 public static final int embedImageView = 2131362673;
			 public static final int empty = 2131362681;

			 public static final int headerBar = 2131362266;
			 public static final int footerBar = 2131362267;
			 public static final int footer_infoText = 2131362489;
			 public static final int footer_ll = 2131362487;
			 public static final int footer_progressBar = 2131362488;

			 public static final int forgetpass_linear1 = 2131362101;
			 public static final int forgetpass_linear2 = 2131362102;
			 public static final int forgetpass_linear3 = 2131362103;
			 public static final int forgetpass_linearlayout = 2131362177;

			 public static final int frameLayout1 = 2131362466;

			 public static final int gmap_id_backlinetexts = 2131362689;
			 public static final int gmap_id_backtx1 = 2131362690;
			 public static final int gmap_id_backtx2 = 2131362691;
			 public static final int gmap_id_call = 2131362684;
			 public static final int gmap_id_linetexts = 2131362686;
			 public static final int gmap_id_more = 2131362694;
			 public static final int gmap_id_nav = 2131362692;
			 public static final int gmap_id_track = 2131362693;
			 public static final int gmap_id_tx1 = 2131362687;
			 public static final int gmap_id_tx2 = 2131362688;
			 public static final int gmap_id_user = 2131362685;

			 public static final int gridView = 2131361860;
			 public static final int grid_item_logo = 2131362695;
			 public static final int grid_item_text = 2131362696;
			 public static final int gridview = 2131362738;
			 public static final int gridview_main_weibo_image = 2131362478;
			 public static final int gvp = 2131363023;

			 public static final int head_arrowImageView = 2131362491;
			 public static final int head_contentLayout = 2131362490;
			 public static final int head_lastUpdatedTextView = 2131362494;
			 public static final int head_progressBar = 2131362492;
			 public static final int head_tipsTextView = 2131362493;

			 public static final int id_daily_ll_copy = 2131362504;
			 public static final int id_daily_tv_copy = 2131362505;
			 public static final int id_ed_comment = 2131362471;
			 public static final int id_img_comment = 2131362482;
			 public static final int id_tv_dailyinfo = 2131362409;
			 public static final int id_view_divider = 2131362472;
   }
}
