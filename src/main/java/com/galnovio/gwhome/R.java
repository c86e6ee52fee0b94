package com.galnovio.gwhome;

// Resource class R. The nested string class holds the integer resource IDs for string resources.
public final class R {
	

	public static final class string {

		public static final int gwbrand_selfie_app_name = 0x7f0803dc;

	    public static final int menu_camera = 0x7f080161;
	    public static final int menu_photo = 0x7f080164;
	    public static final int menu_video = 0x7f080166;
	    public static final int menu_save = 0x7f080165;
	    public static final int menu_del = 0x7f080162;
	    public static final int menu_panorama = 0x7f080163;

	    
	    public static final int gw_dock = 0x7f0800dd;
	    public static final int gw_face_mode = 0x7f0800de;
	    public static final int gw_face_mode_hardware = 0x7f0800df;
	    public static final int gw_face_mode_software = 0x7f0800e0;
	    
	    public static final int gw_face_tracker_orientation_tip = 0x7f0800e1;
	    public static final int gw_ir_sensitivity = 0x7f0800e2;
	    public static final int gw_live_closeFail = 0x7f0800e3;
	    public static final int gw_live_confirm = 0x7f0800e4;
	    public static final int gw_live_connected = 0x7f0800e5;
	    public static final int gw_live_connecting = 0x7f0800e6;
	    public static final int gw_live_createLive = 0x7f0800e7;
	    public static final int gw_live_deleteFail = 0x7f0800e8;
	    public static final int gw_live_describe = 0x7f0800e9;
	    public static final int gw_live_end = 0x7f0800ea;
	    public static final int gw_live_fail = 0x7f0800f2;
	    public static final int gw_live_getRtmpFail = 0x7f0800f4;
	    public static final int gw_live_initLiveFail = 0x7f0800f5;
	    public static final int gw_live_liveEnd = 0x7f0800f6;
	    public static final int gw_live_loginButton = 0x7f0800f7;
	    public static final int gw_live_login_facebook = 0x7f0800f8;
	    public static final int gw_live_login_tip = 0x7f0800f9;
	    public static final int gw_live_navgation = 0x7f0800fa;
	    public static final int gw_live_networkAbnormal = 0x7f0800fb;
	    public static final int gw_live_netwrokUnavailable = 0x7f0800fc;
	    public static final int gw_live_pages = 0x7f0800fd;
	    public static final int gw_live_release = 0x7f0800ff;
	    public static final int gw_live_releaseFail = 0x7f080100;
	    public static final int gw_live_shareObject = 0x7f080101;
	    public static final int gw_live_signOut = 0x7f080108;
	    public static final int gw_live_starLive = 0x7f080109;
	    public static final int gw_live_unknown = 0x7f08010a;
	    public static final int gw_live_videos = 0x7f08010b;
	    public static final int gw_manual_wb_auto = 0x7f080114;
	    public static final int gw_manual_wb_cloudy_daylight = 0x7f080115;
	    public static final int gw_manual_wb_daylight = 0x7f080116;
	    public static final int gw_manual_wb_fluorescent = 0x7f080117;
	    public static final int gw_manual_wb_twilight = 0x7f080118;
	    public static final int gw_most_sensitive = 0x7f080119;
	    public static final int gw_move_fast_video_end_message = 0x7f08011a;
	    public static final int gw_move_fast_video_end_title = 0x7f08011b;
	    public static final int gw_move_fast_video_next = 0x7f08011c;
	    public static final int gw_move_fast_video_start = 0x7f08011d;
	    public static final int gw_move_fast_video_tip = 0x7f08011e;
	    public static final int gw_objecttacking_custom_setting_tip = 0x7f080121;
	    public static final int gw_panorama_180 = 0x7f080122;
	    public static final int gw_panorama_180_center = 0x7f080123;
	    public static final int gw_panorama_180_center_gimbal_hint = 0x7f080124;
	    public static final int gw_panorama_180_center_hint = 0x7f080125;
	    public static final int gw_panorama_180_gimbal_hint = 0x7f080126;
	    public static final int gw_panorama_180_hint = 0x7f080127;
	    public static final int gw_panorama_360 = 0x7f080128;
	    public static final int gw_panorama_360_gimbal_hint = 0x7f080129;
	    public static final int gw_panorama_360_hint = 0x7f08012a;
	    public static final int gw_refresh = 0x7f08012b;
	    public static final int gw_remote = 0x7f08012c;
	    public static final int gw_second = 0x7f08012d;
	    public static final int gw_stick_count_down = 0x7f08012e;
	    public static final int gw_tip_open_video_face_tracking = 0x7f08012f;
	    public static final int gw_tip_open_video_object_tracking = 0x7f080130;
	    public static final int gw_video_face_tracking = 0x7f080131;
	    public static final int gw_video_fast = 0x7f080132;
	    public static final int gw_video_fast_speed = 0x7f080133;
	    public static final int gw_video_fast_speed_up = 0x7f080134;
	    public static final int gw_video_tracking_sensitivity = 0x7f080135;
	    public static final int gw_zoom_not_support = 0x7f080136;
	    

		public static final int noSupport=0x7f08016f;
		public static final int ispErrorTitle=0x7f080151;
		public static final int ispException=0x7f080152;
		public static final int ispErrorMsg=0x7f080150;
		
		public static final int ispUpdate=0x7f080157;
		public static final int ispUpdateDone=0x7f080158;
		public static final int ispUpdateSuccess=0x7f080159;
		public static final int ispRestartMsg=0x7f080156;
		public static final int ispAlertTitle=0x7f08014e;
		public static final int ispOK=0x7f080154;
		
		public static final int ispMsgBarDialog=0x7f080153;
		public static final int ispDockTitleBarDialog=0x7f08014f;
		public static final int ispRemoteTitleBarDialog=0x7f080155;
		
		public static final int noRecommand=0x7f08016d;
		public static final int noRecommandMsg=0x7f08016e;
		
	    public static final int general = 0x7f0800da;
	    public static final int remote = 0x7f080185;
	    public static final int slow=0x7f08019a;
	    public static final int gw_live_end_title = 0x7f0800f1;
	    public static final int gw_live_end_close = 0x7f0800eb;
	    public static final int gw_live_end_home = 0x7f0800ec;
	    public static final int gw_live_end_records = 0x7f0800ed;
	    public static final int gw_live_end_start = 0x7f0800ee;
	    public static final int gw_live_end_tip_delete = 0x7f0800ef;
	    public static final int gw_live_end_tip_publish = 0x7f0800f0;
	    
	    public static final int gw_connect_stat_wait=0x7f0803a1;
	    public static final int gw_connect_stat_connecting=0x7f0803a0;
	    public static final int gw_connect_stat_connected=0x7f08039f;
		public static final int scan_tips=0x7f0804ef;

		public static final int openDevice=0x7f080173;
		public static final int party_face=0x7f080177;
		public static final int party_photo=0x7f080178;
		public static final int party_video=0x7f08017b;
		public static final int party_stop=0x7f08017a;
		public static final int party_start=0x7f080179;
		public static final int party_view=0x7f08017c;
		public static final int party_back=0x7f080176;
		public static final int swiftcam_joy_stick_speed_setting=0x7f0803b4;
		public static final int swiftcam_set_joy_stick_speed=0x7f08019e;
	    public static final int wf_book_setcover = 0x7f08020b;
	    public static final int wf_basic_save = 0x7f0801d1;
	    public static final int wf_book_uploading = 0x7f080231;
	    public static final int ga_setting_original = 0x7f0804d7;

	    public static final int ga_user_profile = 0x7f0804ea;
		public static final int wf_book_upload_first = 0x7f08022e;
		public static final int wf_book_upload = 0x7f08022b;
	    public static final int ga_setting_notifyalert = 0x7f0804d6;
	    public static final int ga_setting_syncAuto = 0x7f0804d8;
	    public static final int ga_setting_syncRange = 0x7f0804d9;
		public static final int imageview_description = 0x7f080143;
		public static final int velronor_studio_product_choice = 0x7f080141;

		
		public static final int gw_manual=0x7f0803a5;
		public static final int gw_manual_wb_incandescent=0x7f0803a6;
		public static final int gw_manual_wb_shade=0x7f0803a7;
		public static final int gw_manual_wb_warm_fluorescent=0x7f0803a8;
		
		public static final int gw_move_fast_video=0x7f0803a9;
		public static final int gw_move_fast_video_duration_title=0x7f0803ab;
		public static final int gw_move_fast_video_duration=0x7f0803aa;
		public static final int gw_move_fast_video_speed=0x7f0803ae;
		public static final int gw_move_fast_video_speed_up=0x7f0803af;
		public static final int gw_move_fast_video_point_too_close=0x7f0803ad;
		public static final int gw_move_fast_video_point_less_2=0x7f0803ac;
		public static final int gw_facetracking_frame_size_custom_setting=0x7f0803a4;
		public static final int gw_facetracking_custom_setting=0x7f0803a2;
		public static final int gw_facetracking_custom_setting_tip=0x7f0803a3;
		
		public static final int gw_tracking_speed=0x7f0803b0;
		public static final int gw_tracking_speed_high=0x7f0803b1;
		public static final int gw_tracking_speed_medium=0x7f0803b3;
		public static final int gw_tracking_speed_low=0x7f0803b2;
		
		
		public static final int ga_tips=0x7f0804e9;
		public static final int ga_star_detail=0x7f0804df;
		public static final int ga_star_list=0x7f0804e0;
		public static final int ga_star_portrait=0x7f0804e1;
		public static final int ga_star_view_orig=0x7f0804e2;
		public static final int ga_stick=0x7f0804e3;
		public static final int ga_setting_white=0x7f0804db;
		public static final int ga_setting_systemBeep=0x7f0804da;
		public static final int ga_setting_checkversion=0x7f0804d5;
		public static final int ga_setting_bookAnimation=0x7f0804d3;
		public static final int ga_setting_camera_hideQuality=0x7f0804d4;
		public static final int ga_template_download=0x7f0804e4;
		public static final int ga_template_magazine=0x7f0804e5;
		public static final int ga_template_magazine_detail=0x7f0804e6;
		public static final int ga_template_magazine_manager=0x7f0804e7;
		public static final int ga_template_scene=0x7f0804e8;
		
		public static final int wf_basic_cancel;
		public static final int wf_basic_photo_album=0x7f0801cf;
		public static final int wf_basic_more=0x7f0801ca;
		public static final int wf_basic_delete=0x7f0801c3;
		public static final int wf_basic_camera=0x7f0801bd;
		public static final int wf_basic_nextstep = 0x7f0801cc;
		public static final int wf_basic_confirm = 0x7f0801c0;
		public static final int wf_basic_finish=0x7f0801c8;
		public static final int wf_basic_copy=0x7f0801c1;
		public static final int wf_basic_default=0x7f0801c2;
		public static final int wf_basic_loading=0x7f0801c9;
		public static final int wf_basic_download=0x7f0801c5;
		public static final int wf_basic_delete_confirm=0x7f0801c4;
		public static final int wf_basic_edit=0x7f0801c6;
		public static final int wf_basic_back=0x7f0801bc;
		public static final int wf_basic_send=0x7f0801d4;
		public static final int wf_basic_no_camera=0x7f0801cd;
		public static final int wf_basic_clear=0x7f0801bf;
		public static final int wf_bluetooth_name=0x7f0801d8;
		public static final int wf_bluetooth_device_name=0x7f0801d7;
		public static final int wf_basic_network_error=0x7f0801cb;
		public static final int wf_basic_server_error=0x7f0801d5;
		public static final int wf_basic_unknown_error=0x7f0801d6;
		
		public static final int wf_err_model=0x7f080241;
	
		public static final int wf_apn_sys_notification = 0x7f0801b1;
		
		public static final int wf_article_align = 0x7f0801b2;
		public static final int wf_article_size = 0x7f0801b3;
		public static final int wf_article_text=0x7f0801b4;
		public static final int wf_article_text_hint=0x7f0801b5;
		public static final int wf_article_text_input_ing=0x7f0801b6;
		public static final int wf_article_text_input_invalid_qrcode=0x7f0801b7;
		public static final int wf_article_text_input_start=0x7f0801b8;
		public static final int wf_article_text_input_tip_1=0x7f0801b9;
		public static final int wf_article_text_input_tip_2=0x7f0801ba;
		public static final int wf_article_text_input_title=0x7f0801bb;

		
		public static final int wf_apn_center=0x7f0801b0;
		
		public static final int wf_book_space_full=0x7f080220;
		public static final int wf_book_space_full_purchase=0x7f080221;
		public static final int wf_book_tag_addbook_finish=0x7f080225;
		public static final int wf_book_shelf_addto=0x7f080211;

		public static final int wf_book_home_display=0x7f0801f7;
		public static final int wf_book_home_change=0x7f0801f6;	
		public static final int wf_book_newmsg=0x7f080209;
		public static final int wf_book_msg_comment=0x7f080201;
		public static final int wf_book_msg_like=0x7f080202;
		public static final int wf_book_explore=0x7f0801e2;
		public static final int wf_book_space_expire=0x7f08021e;
		public static final int wf_book_space_expire_purchase=0x7f08021f;
		public static final int wf_follow_ing=0x7f080246;
		public static final int wf_brand_choose_device_type=0x7f080233;
		public static final int wf_follow_following=0x7f080245;
		public static final int wf_follow_follower=0x7f080244;
		public static final int wf_follow_add=0x7f080243;
		public static final int wf_gift=0x7f080247;
		public static final int wf_book_gotomake=0x7f0801f5;
		public static final int wf_book_make_img_pick=0x7f0801fb;
		
		public static final int wf_book_make_img_replace=0x7f0801fc;
		public static final int wf_book_explore_share_content=0x7f0801ed;
		public static final int wf_book_make_atleast=0x7f0801fa;
		public static final int wf_book_make_pick_max=0x7f0801fe;
		public static final int wf_book_upload_success=0x7f08022f;
		public static final int wf_book_upload_failed=0x7f08022c;
		public static final int wf_book_upload_failed_withparam=0x7f08022d;
		public static final int wf_book_upload_success_withparam=0x7f080230;
		public static final int wf_book_my=0x7f080207;
		public static final int wf_book_my_likes=0x7f080208;
		public static final int wf_book_tag=0x7f080222;
		public static final int wf_book_text_hint=0x7f08022a;
		
		public static final int wf_book_share_title=0x7f080210;
		public static final int wf_book_shelf_edit_title=0x7f080217;
		public static final int wf_book_shelf_edit_page=0x7f080215;
		public static final int wf_book_shelf_edit_temp_error=0x7f080216;

		
		public static final int wf_book_msgcontent_comment=0x7f080203;
		public static final int wf_book_msgcontent_like=0x7f080206;
		public static final int wf_book_msgcontent_follow=0x7f080204;
		public static final int wf_book_msgcontent_follow_action=0x7f080205;
		public static final int wf_book_shelf_edit_error=0x7f080214;
		public static final int wf_book_shelf_downloading=0x7f080213;
		public static final int wf_book_shelf_download_progress=0x7f080212;
		public static final int wf_book_share_content=0x7f08020c;
		public static final int wf_book_text_edit=0x7f080229;
		public static final int wf_book_make_save_failed=0x7f0801ff;
		public static final int wf_book_works=0x7f080232;
		public static final int wf_book_appwidget_display=0x7f0801da;
		
		public static final int wf_book_shelf_edit_titleAndPms=0x7f080218;
		public static final int wf_book_newmsg2=0x7f08020a;
		
		public static final int wf_book_tag_single_select=0x7f080227;
		public static final int wf_book_tag_delete_group_book=0x7f080226;
		public static final int wf_book_appwidget=0x7f0801d9;
		public static final int wf_book_appwidget_tip=0x7f0801df;
		public static final int wf_book_appwidget_source=0x7f0801db;
		public static final int wf_book_appwidget_source_tag=0x7f0801de;
		
		public static final int wf_book_appwidget_source_custom=0x7f0801dd;
		public static final int wf_book_appwidget_source_All=0x7f0801dc;
		public static final int wf_book_tag_add_hint=0x7f080224;
		public static final int wf_book_tag_to=0x7f080228;
		public static final int wf_book_tag_add=0x7f080223;
		public static final int wf_book_shelf_last_page=0x7f08021a;
		public static final int wf_book_shelf_single_select=0x7f08021c;
		public static final int wf_book_shlef_edit_data_error=0x7f08021d;
		
		public static final int wf_book_shelf_first_page=0x7f080219;
		public static final int wf_book_shelf_save_to_system=0x7f08021b;
		public static final int wf_book_explore_latest_cmt=0x7f0801ec;	
		public static final int wf_book_explore_cmt=0x7f0801eb;
		public static final int wf_book_like=0x7f0801f8;
		public static final int wf_book_explore_vote_naughty=0x7f0801f2;
		public static final int wf_book_explore_vote_perfect=0x7f0801f3;
		public static final int wf_book_share_public=0x7f08020f;
		public static final int wf_book_explore_abuse_reason=0x7f0801e7;
		public static final int wf_book_explore_abuse=0x7f0801e3;
		public static final int wf_book_explore_abuse_porn=0x7f0801e5;
		public static final int wf_book_explore_abuse_slander=0x7f0801e8;
		public static final int wf_book_explore_abuse_violent=0x7f0801ea;
		public static final int wf_book_explore_abuse_other=0x7f0801e4;
		
		public static final int wf_book_explore_abuse_portraitRight=0x7f0801e6;
		public static final int wf_book_share_pubilc_enable=0x7f08020e;
		public static final int wf_book_share_pubilc_disable=0x7f08020d;

		
		public static final int wf_book_explore_vote_beauty=0x7f0801ef;
		public static final int wf_book_explore_vote_surprise=0x7f0801f4;
		public static final int wf_book_explore_abuse_success=0x7f0801e9;
		public static final int wf_book_explore_vote_like=0x7f0801f1;
		public static final int wf_book_explore_vote_cute=0x7f0801f0;
		public static final int wf_book_make_page_all=0x7f0801fd;
		public static final int wf_book_default_name=0x7f0801e1;
		public static final int wf_book_explore_vote=0x7f0801ee;		
		public static final int wf_book_article_detail=0x7f0801e0;
		public static final int wf_book_make=0x7f0801f9;
		public static final int wf_book_make_text_add=0x7f080200;
		
		
		public static final int wf_basic_file_not_exist=0x7f0801c7;
		public static final int wf_basic_selected = 0x7f0801d3;
		
		public static final int wf_basic_prompt=0x7f0801d0;
		public static final int wf_basic_open_app=0x7f0801ce;
		public static final int wf_basic_select_all=0x7f0801d2;
		
		public static final int wf_dock_switch_confirm=0x7f08023f;
		public static final int wf_dock_model_ufo=0x7f0803bc;
		public static final int wf_dock_model_normal=0x7f0803bb;
		public static final int wf_dock_follow_me=0x7f0803b9;
		public static final int wf_dock_self_stick=0x7f08023b;
		public static final int wf_dock_all_devices=0x7f080236;
		public static final int wf_dock_my_devices=0x7f080237;
		public static final int wf_dock_selfie_robot=0x7f08023c;
		public static final int wf_dock_stick=0x7f08023e;
		public static final int wf_dock_remember=0x7f080238;
		public static final int wf_dock_ading=0x7f080234;
		public static final int wf_dock_ading2=0x7f080235;
		public static final int wf_dock_isteady=0x7f0803ba;
		public static final int wf_dock_select_model=0x7f080239;
		public static final int wf_dock_select_model_tip=0x7f08023a;
		public static final int wf_dock_afu2=0x7f0803b6;
		public static final int wf_dock_afu=0x7f0803b5;
		public static final int wf_dock_fiebot=0x7f0803b7;
		public static final int wf_dock_fiebot2=0x7f0803b8;
		public static final int wf_dock_qinaipai=0x7f0803bd;
		public static final int wf_dock_sr04=0x7f08023d;
		public static final int wf_dock_switch_tip=0x7f080240;
		
		public static final int month_01=0x7f080390;
		public static final int month_02=0x7f080391;
		public static final int month_03=0x7f080392;
		public static final int month_04=0x7f080393;
		public static final int month_05=0x7f080394;
		public static final int month_06=0x7f080395;
		public static final int month_07=0x7f080396;
		public static final int month_08=0x7f080397;
		public static final int month_09=0x7f080398;
		public static final int month_10=0x7f080399;
		public static final int month_11=0x7f08039a;
		public static final int month_12=0x7f08039b;
		
		public static final int wf_graph_compare=0x7f080253;
		public static final int wf_graph_edit_auto=0x7f08025c;
		public static final int wf_graph_edit_contrast=0x7f080265;
		public static final int wf_graph_edit_saturation=0x7f08026f;
		public static final int wf_graph_edit_brightness=0x7f080263;
		public static final int wf_graph_acne_tip=0x7f080248;
		public static final int wf_graph_edit_breast=0x7f080262;
		public static final int wf_graph_edit_slimming=0x7f080271;
		public static final int wf_graph_edit_acne=0x7f08025a;
		public static final int wf_graph_edit_face_detection=0x7f08026a;
		public static final int wf_graph_edit_face=0x7f080269;
		public static final int wf_graph_edit_filter=0x7f08026b;
		public static final int wf_graph_edit_adjust=0x7f08025b;
		public static final int wf_graph_edit_restore=0x7f08026e;
		public static final int wf_graph_edit_cut=0x7f080266;
		public static final int wf_graph_crop_cut34=0x7f080255;
		public static final int wf_graph_crop_cut43=0x7f080256;
		public static final int wf_graph_crop_cut11=0x7f080254;
		public static final int wf_graph_crop_cutxx=0x7f080257;
		public static final int wf_graph_crop_rotate=0x7f080258;
		public static final int wf_graph_edit_color=0x7f080264;
		public static final int wf_graph_camera_tip=0x7f08024e;
		public static final int wf_graph_edit_enlarger=0x7f080268;
		public static final int wf_graph_effect_BlackWhite=0x7f080272;
		
		public static final int wf_graph_edit_no_face=0x7f08026c;
		public static final int wf_graph_common_acne=0x7f08024f;
		public static final int wf_graph_edit_cut_sure=0x7f080267;
		public static final int wf_graph_background_crop_tip=0x7f08024a;
		
		public static final int wf_graph_common_breast=0x7f080250;
		public static final int wf_graph_common_slimming=0x7f080252;
		public static final int wf_graph_common_enlarger=0x7f080251;
		public static final int wf_graph_background_custom=0x7f08024b;
		public static final int wf_graph_effect_Film=0x7f080273;
		public static final int wf_graph_background_portrait=0x7f08024d;
		public static final int wf_graph_background_most=0x7f08024c;
		public static final int wf_graph_background_background=0x7f080249;
		
		public static final int wf_graph_edit_shoes=0x7f080270;
		public static final int wf_graph_curve_tip=0x7f080259;
		public static final int wf_graph_edit_auto_level0=0x7f08025d;
		public static final int wf_graph_edit_auto_level1=0x7f08025e;
		public static final int wf_graph_edit_auto_level2=0x7f08025f;
		public static final int wf_graph_edit_auto_level3=0x7f080260;
		public static final int wf_graph_edit_auto_level4=0x7f080261;
		public static final int wf_graph_edit_reset=0x7f08026d;
		
		public static final int infrared_debug_start=0x7f080148;
		public static final int infrared_debug_close=0x7f080147;
		public static final int infrared_out_of_range=0x7f080149;
		
		
		
		public static final int ga_setting_wifi=0x7f0804dc;
		
		public static final int ga_share=0x7f0804dd;
		public static final int ga_shutter=0x7f0804de;
		
		public static final int gw_live_share_all=0x7f080102;
		public static final int gw_live_share_all_desc=0x7f080103;
		public static final int gw_live_share_friend=0x7f080104;
		public static final int gw_live_share_friend_desc=0x7f080105;
		public static final int gw_live_share_private=0x7f080106;
		public static final int gw_live_share_private_desc=0x7f080107;
		public static final int iflytek_cloud_app_id=0x7f0803be;
		
	}
}
