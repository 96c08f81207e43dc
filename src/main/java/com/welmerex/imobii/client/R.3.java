package com.welmerex.imobii.client;

/**
 * Generated resource id values.
 */
public final class R {
    
    /**
     * View ids.
     */
    public static final class id {

        /** aboutme_TextView1 */
        public static final int aboutme_TextView1 = 2131362146;

        /** aboutme_TextView2 */
        public static final int aboutme_TextView2 = 2131362147;

        /** aboutme_TextView33 */
        public static final int aboutme_TextView33 = 2131362257;
        
        /** aboutme_checkversion */
        public static final int aboutme_checkversion = 2131362150;
        
        /** aboutme_fr_newfunction */
        public static final int aboutme_fr_newfunction = 2131362151;
        
        /** aboutme_fr_serviceprotocol */
        public static final int aboutme_fr_serviceprotocol = 2131362152;
        
        /** aboutme_fr_linkour */
        public static final int aboutme_fr_linkour = 2131362153;
        
        /** aboutme_fr_aftersale */
        public static final int aboutme_fr_aftersale = 2131362154;
        
        /** aboutme_fr_help */
        public static final int aboutme_fr_help = 2131362148;
        
        /** aboutme_fr_versioncheck */
        public static final int aboutme_fr_versioncheck = 2131362149;
        
        /** accountsafe_TextView */
        public static final int accountsafe_TextView = 2131362155;
        
        /** accountsafe_bind_ll */
        public static final int accountsafe_bind_ll = 2131362157;
        
        /** accountsafe_unbind_ll */
        public static final int accountsafe_unbind_ll = 2131362163;
        
        /** action_viewgroup */
        public static final int action_viewgroup = 2131361798;
        
        /** actionsheet_line_one */
        public static final int actionsheet_line_one = 2131361800;
        
        /** actionsheet_line_two */
        public static final int actionsheet_line_two = 2131361802;
        
        /** btn_1 */
        public static final int btn_1 = 2131361799;
        
        /** btn_2 */
        public static final int btn_2 = 2131361801;
        
        /** btn_3 */
        public static final int btn_3 = 2131361803;
        
        /** addProduct */
        public static final int addProduct = 2131363178;
        
        /** add_to_blacklist */
        public static final int add_to_blacklist = 2131363612;
        
        /** addmenuImageView */
        public static final int addmenuImageView = 2131362276;
        
        /** addmenuTextView */
        public static final int addmenuTextView = 2131362277;
        
        /** alert_message */
        public static final int alert_message = 2131362784;
        
        /** alertlisticon */
        public static final int alertlisticon = 2131361838;
        
        /** alertlisttitle */
        public static final int alertlisttitle = 2131361837;
        
        /** appImage */
        public static final int appImage = 2131363013;
        
        /** appInfoDescription */
        public static final int appInfoDescription = 2131363016;
        
        /** appInfoUpdate */
        public static final int appInfoUpdate = 2131363015;
        
        /** appInfoVersion */
        public static final int appInfoVersion = 2131363014;
        
        /** app_index */
        public static final int app_index = 2131363021;
        
        /** appmanager_taskbar */
        public static final int appmanager_taskbar = 2131363024;
        
        /** autotext1 */
        public static final int autotext1 = 2131361839;
        
        /** atImageView */
        public static final int atImageView = 2131362413;
        
        /** avatar */
        public static final int avatar = 2131362701;
        
        /** avatar_container */
        public static final int avatar_container = 2131362951;
        
        /** background */
        public static final int background = 2131363609;
        
        /** badge_delete */
        public static final int badge_delete = 2131362908;
        
        /** bar_bottom */
        public static final int bar_bottom = 2131362711;
        
        /** base_viewport_menubar */
        public static final int base_viewport_menubar = 2131361846;
        
        /** base_viewport_menubar_mainmenu */
        public static final int base_viewport_menubar_mainmenu = 2131361847;
        
        /** base_viewportt_menubar_gohome */
        public static final int base_viewportt_menubar_gohome = 2131361848;
        
        /** base_viewport_menubar_logo */
        public static final int base_viewport_menubar_logo = 2131361849;
        
        /** base_viewport_menubar_switchapp */
        public static final int base_viewport_menubar_switchapp = 2131361850;
        
        /** base_viewport_menubar_setting */
        public static final int base_viewport_menubar_setting = 2131361851;
        
        /** bmapView */
        public static final int bmapView = 2131362705;
        
        /** body */
        public static final int body = 2131363411;
        
        /** bodylayout */
        public static final int bodylayout = 2131363399;
        
        /** bottom */
        public static final int bottom = 2131362410;
        
        /** bottombar */
        public static final int bottombar = 2131362278;
        
        /** btnAdvance */
        public static final int btnAdvance = 2131362511;
        
        /** btnCancel */
        public static final int btnCancel = 2131362512;
        
        /** btnClear */
        public static final int btnClear = 2131361819;
		
        /** btnClearHistory */
        public static final int btnClearHistory = 2131363303;
        
        /** btnHide */
        public static final int btnHide = 2131362509;
        
        /** btnNoResult */
        public static final int btnNoResult = 2131362508;
        
        /** btnOk */
        public static final int btnOk = 2131361820;
	
        /** btnSearch1 */
        public static final int btnSearch1 = 2131363300;
        
        /** btnSelectProduct */
        public static final int btnSelectProduct = 2131363181;
        
        /** btn_bf */
        public static final int btn_bf = 2131361818;
        
        /** btn_daily */
        public static final int btn_daily = 2131361816;
        
        /** btn_share */
        public static final int btn_share = 2131361817;
        
        /** btn_answer_call */
        public static final int btn_answer_call = 2131362782;
        
        /** btn_cancel */
        public static final int btn_cancel = 2131362787;
        
        /** btn_exit */
        public static final int btn_exit = 2131362944;
        
        /** btn_exit_grp */
        public static final int btn_exit_grp = 2131362744;
        
        /** btn_exitdel_grp */
        public static final int btn_exitdel_grp = 2131362745;
        
        /** btn_file */
        public static final int btn_file = 2131362729;
        
        /** btn_hangup_call */
        public static final int btn_hangup_call = 2131362779;
        
        /** btn_location_send */
        public static final int btn_location_send = 2131362704;
        
        /** btn_logout */
        public static final int btn_logout = 2131362880;
        
        /** btn_more */
        public static final int btn_more = 2131362720;
        
        /** btn_next */
        public static final int btn_next = 2131362176;
        
        /** btn_ok */
        public static final int btn_ok = 2131363454;
        
        /** btn_picture */
        public static final int btn_picture = 2131362727;
        
        /** btn_press_to_speak */
        public static final int btn_press_to_speak = 2131362715;
        
        /** btn_refuse_call */
        public static final int btn_refuse_call = 2131362781;
        
        /** btn_search_product_delete */
        public static final int btn_search_product_delete = 2131363299;
        
        /** btn_send */
        public static final int btn_send = 2131362721;
        
        /** btn_set_mode_keyboard */
        public static final int btn_set_mode_keyboard = 2131362714;
        
        /** btn_set_mode_voice */
        public static final int btn_set_mode_voice = 2131362713;
        
        /** btn_start_app */
        public static final int btn_start_app = 2131362110;
        
        /** btn_take_picture */
        public static final int btn_take_picture = 2131362728;
        
        /** but_left_exit */
        public static final int but_left_exit = 2131362108;
        
        /** but_ok */
        public static final int but_ok = 2131362222;
        
        /** but_one_confirm */
        public static final int but_one_confirm = 2131362089;
        
        /** but_one_next */
        public static final int but_one_next = 2131362321;
        
        /** but_register_submit */
        public static final int but_register_submit = 2131362202;
        
        /** but_register_use */
        public static final int but_register_use = 2131362335;
        
        /** but_safebind1_next */
        public static final int but_safebind1_next = 2131362159;
        
        /** but_safeunbind1_next */
        public static final int but_safeunbind1_next = 2131362166;
        
        /** but_safeunbind2_ok */
        public static final int but_safeunbind2_ok = 2131362169;
        
        /** but_submit */
        public static final int but_submit = 2131362319;
        
        /** but_three_cancel */
        public static final int but_three_cancel = 2131362095;
        
        /** but_three_confirm */
        public static final int but_three_confirm = 2131362094;
        
        /** but_three_ok */
        public static final int but_three_ok = 2131362098;
        
        /** but_two_nextstep */
        public static final int but_two_nextstep = 2131362100;
        
        /** but_two_submit */
        public static final int but_two_submit = 2131362324;
        
        /** but_uploadlog */
        public static final int but_uploadlog = 2131362258;
        
        /** button1 */
        public static final int button1 = 2131361833;
        
        /** button2 */
        public static final int button2 = 2131361831;
        
        /** button3 */
        public static final int button3 = 2131361834;
        
        /** button_cancel */
        public static final int button_cancel = 2131361821;
        
        /** button_directory_pick */
        public static final int button_directory_pick = 2131362680;
        
        /** button_home_pick */
        public static final int button_home_pick = 2131362678;
        
        /** button_sdcard_pick */
        public static final int button_sdcard_pick = 2131362679;
        
        /** button_uploadlog */
        public static final int button_uploadlog = 2131362735;
        
        /** buttonprint */
        public static final int buttonprint = 2131363406;
        
        /** cameraImageView */
        public static final int cameraImageView = 2131362411;
        
        /** cameraSurfaceView */
        public static final int cameraSurfaceView = 2131361852;
        
        /** current_picture */
        public static final int current_picture = 2131361853;
        
        /** closePhoto */
        public static final int closePhoto = 2131361858;
        
        /** cuslogin_header_left */
        public static final int cuslogin_header_left = 2131361840;
        
        /** cuslogin_header_image1 */
        public static final int cuslogin_header_image1 = 2131361841;
        
        /** cameraswitch */
        public static final int cameraswitch = 2131361854;
        
        /** cuslogin_header_title */
        public static final int cuslogin_header_title = 2131361842;
        
        /** cuslogin_header_image2 */
        public static final int cuslogin_header_image2 = 2131361844;
        
        /** cuslogin_header_right */
        public static final int cuslogin_header_right = 2131361843;
 
        /** cuslogin_header_righttv */
        public static final int cuslogin_header_righttv = 2131361845;
  
        /** cancle */
        public static final int cancle = 2131361804;
        
        /** camera_widget */
        public static final int camera_widget = 2131361868;
        
        /** cart_view */
        public static final int cart_view = 2131363182;
        
        /** cb_member_inviter */
        public static final int cb_member_inviter = 2131362760;
        
        /** cb_part */
        public static final int cb_part = 2131362553;
        
        /** cb_public */
        public static final int cb_public = 2131362758;
        
        /** chatting_click_area */
        public static final int chatting_click_area = 2131362978;
        
        /** chatting_content_iv */
        public static final int chatting_content_iv = 2131362979;
        
        /** chatting_length_iv */
        public static final int chatting_length_iv = 2131362795;
        
        /** chatting_size_iv */
        public static final int chatting_size_iv = 2131362794;
        
        /** chatting_status_btn */
        public static final int chatting_status_btn = 2131362982;
        
        /** chatting_video_data_area */
        public static final int chatting_video_data_area = 2131362980;
        
        /** checkBox */
        public static final int checkBox = 2131363365;
        
        /** checkbox */
        public static final int checkbox = 2131362956;
        
        /** checkin_tixing */
        public static final int checkin_tixing = 2131363581;
        
        /** checkout_tixing */
        public static final int checkout_tixing = 2131363585;
        
        /** chronometer */
        public static final int chronometer = 2131362772;
        
        /** clear_all_history */
        public static final int clear_all_history = 2131362743;
        
        /** cm_addcustomer_ll_list */
        public static final int cm_addcustomer_ll_list = 2131361909;
        
        /** cm_addcustomer_ll_addlink */
        public static final int cm_addcustomer_ll_addlink = 2131361899;
        
        /** cm_addcustomer_tv_addlink */
        public static final int cm_addcustomer_tv_addlink = 2131361900;
        
        /** cm_addcustomer_tv_customername */
        public static final int cm_addcustomer_tv_customername = 2131361902;
        
        /** cm_addcustomer_et_customername */
        public static final int cm_addcustomer_et_customername = 2131361903;
        
        /** cm_addcustomer_et_linkname */
        public static final int cm_addcustomer_et_linkname = 2131361904;
        
        /** cm_addcustomer_et_linkmobile */
        public static final int cm_addcustomer_et_linkmobile = 2131361905;
        
        /** cm_addcustomer_et_address */
        public static final int cm_addcustomer_et_address = 2131361906;
        
        /** cm_addcustomer_et_loc */
        public static final int cm_addcustomer_et_loc = 2131361908;
        
        /** cm_id_addcustomer_topbar */
        public static final int cm_id_addcustomer_topbar = 2131361898;
        
        /** cm_addlvPopup */
        public static final int cm_addlvPopup = 2131361884;
        
        /** cm_addnewcontact_rl_ismain */
        public static final int cm_addnewcontact_rl_ismain = 2131361912;
        
        /** cm_addnewcontact_tv_ismain_s */
        public static final int cm_addnewcontact_tv_ismain_s = 2131361913;
        
        /** cm_addnewcontact_tv_ismain */
        public static final int cm_addnewcontact_tv_ismain = 2131361914;
        
        /** cm_addnewcontact_et_job */
        public static final int cm_addnewcontact_et_job = 2131361915;
        
        /** cm_addnewcontact_et_phone */
        public static final int cm_addnewcontact_et_phone = 2131361916;
        
        /** cm_addnewcontact_et_tel */
        public static final int cm_addnewcontact_et_tel = 2131361917;
        
        /** cm_addnewcontact_rl_gender */
        public static final int cm_addnewcontact_rl_gender = 2131361918;
        
        /** cm_addnewcontact_tv_gender_s */
        public static final int cm_addnewcontact_tv_gender_s = 2131361919;
        
        /** cm_addnewcontact_tv_gender */
        public static final int cm_addnewcontact_tv_gender = 2131361920;
        
        /** cm_addnewcontact_rl_birthday */
        public static final int cm_addnewcontact_rl_birthday = 2131361921;
        
        /** cm_addnewcontact_tv_birthday_s */
        public static final int cm_addnewcontact_tv_birthday_s = 2131361922;
        
        /** cm_addnewcontact_tv_birthday */
        public static final int cm_addnewcontact_tv_birthday = 2131361923;
        
        /** cm_addnewcontact_et_fax */
        public static final int cm_addnewcontact_et_fax = 2131361924;
        
        /** cm_addnewcontact_et_email */
        public static final int cm_addnewcontact_et_email = 2131361925;
        
        /** cm_addnewcontact_et_remarks */
        public static final int cm_addnewcontact_et_remarks = 2131361926;
        
        /** cm_addnewcontact_et_name */
        public static final int cm_addnewcontact_et_name = 2131361911;
        
        /** cm_id_addnewcontact_topbar */
        public static final int cm_id_addnewcontact_topbar = 2131361910;
        
        /** cm_id_allselectagency_topbar */
        public static final int cm_id_allselectagency_topbar = 2131361927;
        
        /** cm_id_allselectagency_listView */
        public static final int cm_id_allselectagency_listView = 2131361928;
        
        /** cm_id_basicinfo_topbar */
        public static final int cm_id_basicinfo_topbar = 2131361929;
        
        /** cm_id_basicinfo_list */
        public static final int cm_id_basicinfo_list = 2131361930;
        
        /** cm_contact_tv_name */
        public static final int cm_contact_tv_name = 2131361886;
        
        /** cm_contact_iv_main */
        public static final int cm_contact_iv_main = 2131361889;
        
        /** cm_contact_tv_tel */
        public static final int cm_contact_tv_tel = 2131361888;
        
        /** cm_contact_btn_delete */
        public static final int cm_contact_btn_delete = 2131361890;
        
        /** customer_id_relay_item */
        public static final int customer_id_relay_item = 2131361885;
        
        /** cm_contact_rl */
        public static final int cm_contact_rl = 2131361887;
        
        /** cm_contact_listView */
        public static final int cm_contact_listView = 2131361932;
        
        /** cm_id_contact_topbar */
        public static final int cm_id_contact_topbar = 2131361931;
        
        /** cm_id_contactdetails_topbar */
        public static final int cm_id_contactdetails_topbar = 2131361934;
        
        /** cm_contactdetails_ll_main */
        public static final int cm_contactdetails_ll_main = 2131361933;
        
        /** cm_contactdetails_tv_name */
        public static final int cm_contactdetails_tv_name = 2131361935;
        
        /** cm_contactdetails_tv_ismain */
        public static final int cm_contactdetails_tv_ismain = 2131361936;
        
        /** cm_contactdetails_tv_job */
        public static final int cm_contactdetails_tv_job = 2131361937;
        
        /** cm_contactdetails_tv_phone */
        public static final int cm_contactdetails_tv_phone = 2131361938;
        
        /** cm_contactdetails_btn_phone */
        public static final int cm_contactdetails_btn_phone = 2131361939;
        
        /** cm_contactdetails_tv_tel */
        public static final int cm_contactdetails_tv_tel = 2131361940;
        
        /** cm_contactdetails_tv_gender */
        public static final int cm_contactdetails_tv_gender = 2131361941;
        
        /** cm_contactdetails_tv_birthday */
        public static final int cm_contactdetails_tv_birthday = 2131361942;
        
        /** cm_contactdetails_tv_fax */
        public static final int cm_contactdetails_tv_fax = 2131361943;
        
        /** cm_contactdetails_tv_email */
        public static final int cm_contactdetails_tv_email = 2131361944;
        
        /** cm_contactdetails_tv_remarks */
        public static final int cm_contactdetails_tv_remarks = 2131361945;
        
        /** cm_id_contactedit_topbar */
        public static final int cm_id_contactedit_topbar = 2131361946;
        
        /** cm_contactedit_tv_ismain_s */
        public static final int cm_contactedit_tv_ismain_s = 2131361949;
        
        /** cm_contactedit_rl_ismain */
        public static final int cm_contactedit_rl_ismain = 2131361948;
        
        /** cm_contactedit_tv_ismain */
        public static final int cm_contactedit_tv_ismain = 2131361950;
        
        /** cm_contactedit_et_name */
        public static final int cm_contactedit_et_name = 2131361947;
        
        /** cm_contactedit_et_job */
        public static final int cm_contactedit_et_job = 2131361951;
        
        /** cm_contactedit_et_phone */
        public static final int cm_contactedit_et_phone = 2131361952;
        
        /** cm_contactedit_et_tel */
        public static final int cm_contactedit_et_tel = 2131361953;
        
        /** cm_contactedit_rl_gender */
        public static final int cm_contactedit_rl_gender = 2131361954;
        
        /** cm_contactedit_tv_gender_s */
        public static final int cm_contactedit_tv_gender_s = 2131361955;
        
        /** cm_contactedit_tv_gender */
        public static final int cm_contactedit_tv_gender = 2131361956;
        
        /** cm_contactedit_rl_birthday */
        public static final int cm_contactedit_rl_birthday = 2131361957;
        
        /** cm_contactedit_tv_birthday_s */
        public static final int cm_contactedit_tv_birthday_s = 2131361958;
        
        /** cm_contactedit_tv_birthday */
        public static final int cm_contactedit_tv_birthday = 2131361959;
        
        /** cm_contactedit_et_fax */
        public static final int cm_contactedit_et_fax = 2131361960;
        
        /** cm_contactedit_et_email */
        public static final int cm_contactedit_et_email = 2131361961;
        
        /** cm_contactedit_et_remarks */
        public static final int cm_contactedit_et_remarks = 2131361962;
        
        /** cm_id_customerdetails_topbar */
        public static final int cm_id_customerdetails_topbar = 2131361964;
        
        /** cm_customerdetails_ll_main */
        public static final int cm_customerdetails_ll_main = 2131361963;
        
        /** cm_customerdetails_rl_name */
        public static final int cm_customerdetails_rl_name = 2131361965;
        
        /** cm_customerdetails_img_pic */
        public static final int cm_customerdetails_img_pic = 2131361966;
        
        /** cm_customerdetails_tv_name */
        public static final int cm_customerdetails_tv_name = 2131361967;
        
        /** cm_customerdetails_tv_customertype */
        public static final int cm_customerdetails_tv_customertype = 2131361969;
        
        /** cm_customerdetails_tv_address */
        public static final int cm_customerdetails_tv_address = 2131361970;
        
        /** cm_customerdetails_img_arrow1 */
        public static final int cm_customerdetails_img_arrow1 = 2131361968;
        
        /** cm_customerdetails_rl_contact */
        public static final int cm_customerdetails_rl_contact = 2131361971;
        
        /** cm_customerdetails_btn_phone */
        public static final int cm_customerdetails_btn_phone = 2131361972;
        
        /** cm_customerdetails_tv_customername */
        public static final int cm_customerdetails_tv_customername = 2131361973;
        
        /** cm_customerdetails_tv_customertel */
        public static final int cm_customerdetails_tv_customertel = 2131361974;
        
        /** cm_customerdetails_img_arrow2 */
        public static final int cm_customerdetails_img_arrow2 = 2131361975;
        
        /** cm_customerdetails_rl_loaction */
        public static final int cm_customerdetails_rl_loaction = 2131361976;
        
        /** cm_customerdetails_btn_location */
        public static final int cm_customerdetails_btn_location = 2131361977;
        
        /** cm_customerdetails_tv_location */
        public static final int cm_customerdetails_tv_location = 2131361978;
        
        /** cm_customerdetails_img_arrow3 */
        public static final int cm_customerdetails_img_arrow3 = 2131361979;
        
        /** cm_customerdetails_rl_list */
        public static final int cm_customerdetails_rl_list = 2131361980;
        
        /** cm_customerdetails_btn_list */
        public static final int cm_customerdetails_btn_list = 2131361981;
        
        /** cm_customerdetails_tv_list */
        public static final int cm_customerdetails_tv_list = 2131361982;
        
        /** cm_customerdetails_img_arrow4 */
        public static final int cm_customerdetails_img_arrow4 = 2131361983;
        
        /** cm_customerdetails_bottom_line */
        public static final int cm_customerdetails_bottom_line = 2131361984;
        
        /** cm_customerdetails_relation_button0 */
        public static final int cm_customerdetails_relation_button0 = 2131361891;
        
        /** cm_customerdetails_relation_button1 */
        public static final int cm_customerdetails_relation_button1 = 2131361892;
        
        /** cm_customerdetails_relation_button2 */
        public static final int cm_customerdetails_relation_button2 = 2131361893;
        
        /** cm_customerdetails_relation_button3 */
        public static final int cm_customerdetails_relation_button3 = 2131361894;
        
        /** cm_id_labeldetails_map */
        public static final int cm_id_labeldetails_map = 2131362032;
        
        /** cm_id_labeldetails_refresh */
        public static final int cm_id_labeldetails_refresh = 2131362028;
        
        /** cm_id_labeldetails_location */
        public static final int cm_id_labeldetails_location = 2131362029;
        
        /** cm_id_labeldetails_reason */
        public static final int cm_id_labeldetails_reason = 2131362031;
        
        /** cm_id_labeldetails_topbar */
        public static final int cm_id_labeldetails_topbar = 2131362026;
        
        /** cm_id_main_switchbar */
        public static final int cm_id_main_switchbar = 2131362034;
        
        /** cm_id_main_screenresult */
        public static final int cm_id_main_screenresult = 2131362035;
        
        /** cm_id_select_btn */
        public static final int cm_id_select_btn = 2131362037;
        
        /** cm_id_main_layout_locfail */
        public static final int cm_id_main_layout_locfail = 2131362038;
        
        /** cm_id_main_tv_locfail */
        public static final int cm_id_main_tv_locfail = 2131362039;
        
        /** cm_id_main_tv_nodata */
        public static final int cm_id_main_tv_nodata = 2131362040;
        
        /** cm_id_relay_item */
        public static final int cm_id_relay_item = 2131362044;
        
        /** cm_id_iv_delete */
        public static final int cm_id_iv_delete = 2131362047;
        
        /** cm_id_main_img_covertitle */
        public static final int cm_id_main_img_covertitle = 2131362042;
        
        /** cm_id_main_img_coverrefresh */
        public static final int cm_id_main_img_coverrefresh = 2131362043;
        
        /** cm_id_main_topbar */
        public static final int cm_id_main_topbar = 2131362033;
        
        /** cm_id_img_pic */
        public static final int cm_id_img_pic = 2131362046;
        
        /** cm_id_biaozhu_note */
        public static final int cm_id_biaozhu_note = 2131362030;
        
        /** cm_id_main_listView */
        public static final int cm_id_main_listView = 2131362036;
        
        /** cm_id_iv_check */
        public static final int cm_id_iv_check = 2131362045;
        
        /** cm_id_main_layout_cover */
        public static final int cm_id_main_layout_cover = 2131362041;
        
        /** cm_id_tv_name */
        public static final int cm_id_tv_name = 2131362048;
        
        /** cm_id_tv_cmstate */
        public static final int cm_id_tv_cmstate = 2131362051;
        
        /** cm_id_tv_code */
        public static final int cm_id_tv_code = 2131362050;
        
        /** cm_id_tv_address */
        public static final int cm_id_tv_address = 2131362049;
        
        /** cm_id_tv_state */
        public static final int cm_id_tv_state = 2131362052;
        
        /** cm_id_tv_distance */
        public static final int cm_id_tv_distance = 2131362053;
        
        /** cm_id_relationlist_topbar */
        public static final int cm_id_relationlist_topbar = 2131362054;
        
        /** cm_id_main_relationlist_nodata */
        public static final int cm_id_main_relationlist_nodata = 2131362057;
        
        /** cm_id_relationlist_nodata */
        public static final int cm_id_relationlist_nodata = 2131362056;
        
        /** cm_id_relationlist_listView */
        public static final int cm_id_relationlist_listView = 2131362055;
        
        /** cm_id_switchbar_left */
        public static final int cm_id_switchbar_left = 2131362058;
        
        /** cm_id_switchbar_right */
        public static final int cm_id_switchbar_right = 2131362059;
        
        /** cm_id_visitdetails_topbar */
        public static final int cm_id_visitdetails_topbar = 2131362065;
        
        /** cuslogin_id_main_img_coverone */
        public static final int cuslogin_id_main_img_coverone = 2131362270;
        
        /** cuslogin_id_main_img_covertwo */
        public static final int cuslogin_id_main_img_covertwo = 2131362271;
        
        /** cuslogin_id_main_layout_cover */
        public static final int cuslogin_id_main_layout_cover = 2131362269;
        
        /** cuslogin_id_main_layout_cover_im */
        public static final int cuslogin_id_main_layout_cover_im = 2131362272;
        
        /** cuslogin_id_main_img_cover_add */
        public static final int cuslogin_id_main_img_cover_add = 2131362273;
        
        /** cuslogin_id_main_layout_cover_im_chatlist */
        public static final int cuslogin_id_main_layout_cover_im_chatlist = 2131362274;
        
        /** cuslogin_id_shortcut_layout_cover */
        public static final int cuslogin_id_shortcut_layout_cover = 2131362340;
        
        /** cuslogin_id_shortcut_img_coverone */
        public static final int cuslogin_id_shortcut_img_coverone = 2131362341;
        
        /** cuslogin_id_shortcut_img_covertwo */
        public static final int cuslogin_id_shortcut_img_covertwo = 2131362342;
        
        /** cmlabel_infowindow_ll */
        public static final int cmlabel_infowindow_ll = 2131361895;
        
        /** cmlabel_infowindow_name */
        public static final int cmlabel_infowindow_name = 2131361896;
        
        /** cmlabel_infowindow_nav */
        public static final int cmlabel_infowindow_nav = 2131361897;
        
        /** cockpit_main_id_webview */
        public static final int cockpit_main_id_webview = 2131362084;
        
        /** commentEditText */
        public static final int commentEditText = 2131362401;
        
        /** commentListView */
        public static final int commentListView = 2131362428;
        
        /** confirm */
        public static final int confirm = 2131361881;
        
        /** confirm_ll */
        public static final int confirm_ll = 2131361863;
        
        /** confirm_password */
        public static final int confirm_password = 2131362765;
        
        /** confirm_tv */
        public static final int confirm_tv = 2131361865;
        
        /** container */
        public static final int container = 2131363455;
        
        /** container_status_btn */
        public static final int container_status_btn = 2131362981;
        
        /** container_to_group */
        public static final int container_to_group = 2131362707;
        
        /** contentPanel */
        public static final int contentPanel = 2131361828;
        
        /** count_tv */
        public static final int count_tv = 2131361864;
        
        /** camerapreview_pager_item_iv */
        public static final int camerapreview_pager_item_iv = 2131361882;
        /** camerapreview_pager_item_pb */
        public static final int camerapreview_pager_item_pb = 2131361883;
        /** cm_lvPopup */
        public static final int cm_lvPopup = 2131362076;
        /** cm_popupItem */
        public static final int cm_popupItem = 2131362075;
        /** cm_popupItem_ll */
        public static final int cm_popupItem_ll = 2131362074;
        /** cm_topbar_img_left */
        public static final int cm_topbar_img_left = 2131362060;
        /** cm_topbar_ll_center */
        public static final int cm_topbar_ll_center = 2131362061;
        /** cm_topbar_tv_center */
        public static final int cm_topbar_tv_center = 2131362062;
        /** cm_topbar_img_arrow */
        public static final int cm_topbar_img_arrow = 2131362063;
        /** cm_topbar_tv_right */
        public static final int cm_topbar_tv_right = 2131362064;
        /** cm_visitdetails_tv_customer */
        public static final int cm_visitdetails_tv_customer = 2131362066;
        /** cm_visitdetails_tv_location */
        public static final int cm_visitdetails_tv_location = 2131362067;
        /** cm_visitdetails_tv_cometime */
        public static final int cm_visitdetails_tv_cometime = 2131362068;
        /** cm_visitdetails_tv_leavetime */
        public static final int cm_visitdetails_tv_leavetime = 2131362069;
        /** cm_visitdetails_tv_visittime */
        public static final int cm_visitdetails_tv_visittime = 2131362070;
        /** cm_visitdetails_tv_orderreport */
        public static final int cm_visitdetails_tv_orderreport = 2131362071;
        /** cm_visitdetails_tv_visitsummary */
        public static final int cm_visitdetails_tv_visitsummary = 2131362072;
        /** cm_visitrecord_id_img_pic */
        public static final int cm_visitrecord_id_img_pic = 2131362077;
        /** cm_visitrecord_tv_name */
        public static final int cm_visitrecord_tv_name = 2131362078;
        /** cm_visitrecord_tv_date */
        public static final int cm_visitrecord_tv_date = 2131362079;
        /** cm_visitrecord_listView */
        public static final int cm_visitrecord_listView = 2131362073;
        /** customer_id_tv_time */
        public static final int customer_id_tv_time = 2131362081;
        /** customer_id_tv_visitername */
        public static final int customer_id_tv_visitername = 2131362080;
        /** customer_id_tv_address */
        public static final int customer_id_tv_address = 2131362082;
        /** customer_id_main_topbar */
        public static final int customer_id_main_topbar = 2131362353;
        /** customer_id_et_searchtext */
        public static final int customer_id_et_searchtext = 2131362361;
        /** customer_id_flayout_rightitem */
        public static final int customer_id_flayout_rightitem = 2131362358;
        /** customer_id_ll_leftitem */
        public static final int customer_id_ll_leftitem = 2131362356;
        /** customer_id_tv_lefttext */
        public static final int customer_id_tv_lefttext = 2131362357;
        /** customer_id_tv_righttext */
        public static final int customer_id_tv_righttext = 2131362359;
        /** customer_id_tv_rightimg */
        public static final int customer_id_tv_rightimg = 2131362360;
        /** customer_id_screening_list */
        public static final int customer_id_screening_list = 2131362354;
        /** customer_id_screening_exlist */
        public static final int customer_id_screening_exlist = 2131362355;
        /** customer_id_search_listView */
        public static final int customer_id_search_listView = 2131362363;
        
        /** customer_id_search_select_btn */
        public static final int customer_id_search_select_btn = 2131362364;
        
        /** customer_id_search_nodata */
        public static final int customer_id_search_nodata = 2131362365;
        
        /** customer_id_but_cancel */
        public static final int customer_id_but_cancel = 2131362362;
        
        /** customer_topbar_tv_left */
        public static final int customer_topbar_tv_left = 2131362366;
        
        /** customer_topbar_ll_center */
        public static final int customer_topbar_ll_center = 2131362367;
        
        /** customer_topbar_tv_center */
        public static final int customer_topbar_tv_center = 2131362368;
        
        /** customer_topbar_img_arrow */
        public static final int customer_topbar_img_arrow = 2131362369;
        
        /** customer_topbar_tv_right */
        public static final int customer_topbar_tv_right = 2131362370;
        
        /** customlist */
        public static final int customlist = 2131362352;
        
        /** custview_id_agencyitem_img */
        public static final int custview_id_agencyitem_img = 2131361986;
        
        /** custview_id_agencyitem_inputtext */
        public static final int custview_id_agencyitem_inputtext = 2131361985;
        
        /** custview_id_agencypicker_filed */
        public static final int custview_id_agencypicker_filed = 2131361987;
        
        /** custview_id_agencypicker_label */
        public static final int custview_id_agencypicker_label = 2131361988;
        
        /** custview_id_agencypicker_content */
        public static final int custview_id_agencypicker_content = 2131361989;
        
        /** custview_id_agencypicker_more */
        public static final int custview_id_agencypicker_more = 2131361990;
        
        /** custview_id_agencypicker_relselect */
        public static final int custview_id_agencypicker_relselect = 2131361991;
        
        /** custview_id_agencypicker_inputtext */
        public static final int custview_id_agencypicker_inputtext = 2131361992;
        
        /** custview_id_agencypicker_img */
        public static final int custview_id_agencypicker_img = 2131361993;
        
        /** custview_id_cameraview_filed */
        public static final int custview_id_cameraview_filed = 2131361994;
        
        /** custview_id_cameraview_label */
        public static final int custview_id_cameraview_label = 2131361995;
        
        /** custview_id_cameraview_grid */
        public static final int custview_id_cameraview_grid = 2131361996;
        
        /** custview_id_cameraview_hinttext */
        public static final int custview_id_cameraview_hinttext = 2131361997;
        
        /** custview_id_cameraview_img */
        public static final int custview_id_cameraview_img = 2131361998;
        
        /** custview_id_cameraview_delimg */
        public static final int custview_id_cameraview_delimg = 2131361999;
        
        /** custview_id_checkboxview_filed */
        public static final int custview_id_checkboxview_filed = 2131362000;
        
        /** custview_id_checkboxview_label */
        public static final int custview_id_checkboxview_label = 2131362001;
        
        /** custview_id_checkboxview_llayout */
        public static final int custview_id_checkboxview_llayout = 2131362002;
        
        /** custview_id_customershareview_filed */
        public static final int custview_id_customershareview_filed = 2131362003;
        
        /** custview_id_customershareview_label */
        public static final int custview_id_customershareview_label = 2131362004;
        
        /** custview_id_customershareview_inputtext */
        public static final int custview_id_customershareview_inputtext = 2131362005;
        
        /** custview_id_customershareview_sharebtn */
        public static final int custview_id_customershareview_sharebtn = 2131362006;
        
        /** custview_id_datepicker_filed */
        public static final int custview_id_datepicker_filed = 2131362007;
        
        /** custview_id_datepicker_label */
        public static final int custview_id_datepicker_label = 2131362008;
        
        /** custview_id_datepicker_inputtext */
        public static final int custview_id_datepicker_inputtext = 2131362009;
        
        /** custview_id_multitv_filed */
        public static final int custview_id_multitv_filed = 2131362010;
        
        /** custview_id_multitv_label */
        public static final int custview_id_multitv_label = 2131362011;
        
        /** custview_id_multitv_inputtext */
        public static final int custview_id_multitv_inputtext = 2131362012;
        
        /** custview_id_numbertv_filed */
        public static final int custview_id_numbertv_filed = 2131362013;
        
        /** custview_id_numbertv_label */
        public static final int custview_id_numbertv_label = 2131362014;
        
        /** custview_id_numbertv_inputtext */
        public static final int custview_id_numbertv_inputtext = 2131362015;
        
        /** custview_id_radionview_filed */
        public static final int custview_id_radionview_filed = 2131362016;
        
        /** custview_id_radionview_label */
        public static final int custview_id_radionview_label = 2131362017;
        
        /** custview_id_radionview_radiogroup */
        public static final int custview_id_radionview_radiogroup = 2131362018;
        
        /** custview_id_singletv_filed */
        public static final int custview_id_singletv_filed = 2131362019;
        
        /** custview_id_singletv_label */
        public static final int custview_id_singletv_label = 2131362020;
        
        /** custview_id_singletv_inputtext */
        public static final int custview_id_singletv_inputtext = 2131362021;
        
        /** custview_id_supercmpicker_filed */
        public static final int custview_id_supercmpicker_filed = 2131362022;
        
        /** custview_id_supercmpicker_label */
        public static final int custview_id_supercmpicker_label = 2131362023;
        
        /** custview_id_supercmpicker_inputtext */
        public static final int custview_id_supercmpicker_inputtext = 2131362024;
        
        /** custview_id_supercmpicker_img */
        public static final int custview_id_supercmpicker_img = 2131362025;
        
        /** daily_activity_copy_scope_dialog */
        public static final int daily_activity_copy_scope_dialog = 2131362382;
        
        /** daily_activity_copy_scope_ll_nodata */
        public static final int daily_activity_copy_scope_ll_nodata = 2131362372;
        
        /** daily_activity_copy_scope_havedata */
        public static final int daily_activity_copy_scope_havedata = 2131362373;
        
        /** daily_activity_copy_scope_ll_select */
        public static final int daily_activity_copy_scope_ll_select = 2131362376;
        
        /** daily_activity_copy_scope_lv */
        public static final int daily_activity_copy_scope_lv = 2131362380;
        
        /** daily_activity_copy_scope_btn_select */
        public static final int daily_activity_copy_scope_btn_select = 2131362385;
        
       /**companyCheckBox*/
       public static final  int companyCheckBox=2131362407;
       
       /**contentprint*/
       public static final  int contentprint=2131363405;
   }
}
