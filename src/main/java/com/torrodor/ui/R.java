package com.torrodor.ui;

/**
 * Names the app's resources under this package's names; each member is the generated id.
 */
public final class R {
    public static final class b {
        public static final int e = com.galnovio.wonderfie.R.color.e;
    }

    public static final class c {
        public static final int E = com.galnovio.wonderfie.R.id.E;
        public static final int N = com.galnovio.wonderfie.R.id.N;
        public static final int O = com.galnovio.wonderfie.R.id.O;
        public static final int T = com.galnovio.wonderfie.R.id.T;
        public static final int U = com.galnovio.wonderfie.R.id.U;
        public static final int aA = com.galnovio.wonderfie.R.id.aA;
        public static final int aE = com.galnovio.wonderfie.R.id.aE;
        public static final int aF = com.galnovio.wonderfie.R.id.aF;
        public static final int aJ = com.galnovio.wonderfie.R.id.aJ;
        public static final int aK = com.galnovio.wonderfie.R.id.aK;
        public static final int aL = com.galnovio.wonderfie.R.id.aL;
        public static final int aM = com.galnovio.wonderfie.R.id.aM;
        public static final int aO = com.galnovio.wonderfie.R.id.aO;
        public static final int aU = com.galnovio.wonderfie.R.id.aU;
        public static final int aV = com.galnovio.wonderfie.R.id.aV;
        public static final int aW = com.galnovio.wonderfie.R.id.aW;
        public static final int aY = com.galnovio.wonderfie.R.id.aY;
        public static final int ai = com.galnovio.wonderfie.R.id.ai;
        public static final int aj = com.galnovio.wonderfie.R.id.aj;
        public static final int am = com.galnovio.wonderfie.R.id.am;
        public static final int an = com.galnovio.wonderfie.R.id.an;
        public static final int ap = com.galnovio.wonderfie.R.id.ap;
        public static final int aq = com.galnovio.wonderfie.R.id.aq;
        public static final int aw = com.galnovio.wonderfie.R.id.aw;
        public static final int bX = com.galnovio.wonderfie.R.id.bX;
        public static final int ba = com.galnovio.wonderfie.R.id.ba;
        public static final int bb = com.galnovio.wonderfie.R.id.bb;
        public static final int bd = com.galnovio.wonderfie.R.id.bd;
        public static final int bj = com.galnovio.wonderfie.R.id.bj;
        public static final int bl = com.galnovio.wonderfie.R.id.bl;
        public static final int bo = com.galnovio.wonderfie.R.id.bo;
        public static final int bq = com.galnovio.wonderfie.R.id.bq;
        public static final int br = com.galnovio.wonderfie.R.id.br;
        public static final int bs = com.galnovio.wonderfie.R.id.bs;
        public static final int bt = com.galnovio.wonderfie.R.id.bt;
        public static final int bu = com.galnovio.wonderfie.R.id.bu;
        public static final int cO = com.galnovio.wonderfie.R.id.cO;
        public static final int cQ = com.galnovio.wonderfie.R.id.cQ;
        public static final int cS = com.galnovio.wonderfie.R.id.cS;
        public static final int cT = com.galnovio.wonderfie.R.id.cT;
        public static final int cU = com.galnovio.wonderfie.R.id.cU;
        public static final int cV = com.galnovio.wonderfie.R.id.cV;
        public static final int cW = com.galnovio.wonderfie.R.id.cW;
        public static final int cZ = com.galnovio.wonderfie.R.id.cZ;
        public static final int ch = com.galnovio.wonderfie.R.id.ch;
        public static final int cl = com.galnovio.wonderfie.R.id.cl;
        public static final int cu = com.galnovio.wonderfie.R.id.cu;
        public static final int dD = com.galnovio.wonderfie.R.id.dD;
        public static final int dE = com.galnovio.wonderfie.R.id.dE;
        public static final int dG = com.galnovio.wonderfie.R.id.dG;
        public static final int dl = com.galnovio.wonderfie.R.id.dl;
        public static final int dp = com.galnovio.wonderfie.R.id.dp;
        public static final int dy = com.galnovio.wonderfie.R.id.dy;
        public static final int l = com.galnovio.wonderfie.R.id.l;
        public static final int q = com.galnovio.wonderfie.R.id.q;
    }

    public static final class d {
        public static final int Y = com.galnovio.wonderfie.R.layout.y_0;
        public static final int Z = com.galnovio.wonderfie.R.layout.z_0;
        public static final int ae = com.galnovio.wonderfie.R.layout.ae;
        public static final int ag = com.galnovio.wonderfie.R.layout.ag;
        public static final int x = com.galnovio.wonderfie.R.layout.x;
    }

    public static final class drawable {
        public static final int allproj_magicwand_flash_auto = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_auto;
        public static final int allproj_magicwand_flash_off = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_off;
        public static final int allproj_magicwand_flash_on = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_on;
        public static final int allproj_magicwand_record = com.galnovio.wonderfie.R.drawable.allproj_magicwand_record;
        public static final int allproj_magicwand_record_stop = com.galnovio.wonderfie.R.drawable.allproj_magicwand_record_stop;
        public static final int allproj_magicwand_take = com.galnovio.wonderfie.R.drawable.allproj_magicwand_take;
        public static final int allproj_media_gallery = com.galnovio.wonderfie.R.drawable.allproj_media_gallery;
        public static final int allproj_menu_03_hover_selfie = com.galnovio.wonderfie.R.drawable.allproj_menu_03_hover_selfie;
        public static final int gw_face_tracking_double = com.galnovio.wonderfie.R.drawable.gw_face_tracking_double;
        public static final int gw_face_tracking_ir = com.galnovio.wonderfie.R.drawable.gw_face_tracking_ir;
        public static final int gw_face_tracking_multi = com.galnovio.wonderfie.R.drawable.gw_face_tracking_multi;
        public static final int gw_face_tracking_no_take = com.galnovio.wonderfie.R.drawable.gw_face_tracking_no_take;
        public static final int gw_face_tracking_single = com.galnovio.wonderfie.R.drawable.gw_face_tracking_single;
        public static final int gw_manual_bg = com.galnovio.wonderfie.R.drawable.gw_manual_bg;
        public static final int gw_manual_btn = com.galnovio.wonderfie.R.drawable.gw_manual_btn;
    }

    public static final class e {
        public static final int a = com.galnovio.wonderfie.R.raw.a;
        public static final int b = com.galnovio.wonderfie.R.raw.b;
    }

    public static final class id {
        public static final int camera_view = com.galnovio.wonderfie.R.id.camera_view;
        public static final int control_panel = com.galnovio.wonderfie.R.id.control_panel;
        public static final int countdown_text = com.galnovio.wonderfie.R.id.countdown_text;
        public static final int face_surface_view = com.galnovio.wonderfie.R.id.face_surface_view;
        public static final int face_view = com.galnovio.wonderfie.R.id.face_view;
        public static final int gimbal_toggle = com.galnovio.wonderfie.R.id.gimbal_toggle;
        public static final int live_beauty = com.galnovio.wonderfie.R.id.live_beauty;
        public static final int live_close = com.galnovio.wonderfie.R.id.live_close;
        public static final int live_delete = com.galnovio.wonderfie.R.id.live_delete;
        public static final int live_end = com.galnovio.wonderfie.R.id.live_end;
        public static final int live_messages = com.galnovio.wonderfie.R.id.live_messages;
        public static final int live_options = com.galnovio.wonderfie.R.id.live_options;
        public static final int live_options_panel = com.galnovio.wonderfie.R.id.live_options_panel;
        public static final int live_panel = com.galnovio.wonderfie.R.id.live_panel;
        public static final int live_publish = com.galnovio.wonderfie.R.id.live_publish;
        public static final int live_reaction = com.galnovio.wonderfie.R.id.live_reaction;
        public static final int live_share = com.galnovio.wonderfie.R.id.live_share;
        public static final int live_status = com.galnovio.wonderfie.R.id.live_status;
        public static final int live_switch_camera = com.galnovio.wonderfie.R.id.live_switch_camera;
        public static final int main_layout = com.galnovio.wonderfie.R.id.main_layout;
        public static final int menu_bar = com.galnovio.wonderfie.R.id.menu_bar;
        public static final int mode_live = com.galnovio.wonderfie.R.id.mode_live;
        public static final int mode_photo = com.galnovio.wonderfie.R.id.mode_photo;
        public static final int mode_video = com.galnovio.wonderfie.R.id.mode_video;
        public static final int object_track_view = com.galnovio.wonderfie.R.id.object_track_view;
        public static final int option_close = com.galnovio.wonderfie.R.id.option_close;
        public static final int option_items = com.galnovio.wonderfie.R.id.option_items;
        public static final int overlay_container = com.galnovio.wonderfie.R.id.overlay_container;
        public static final int panel_container = com.galnovio.wonderfie.R.id.panel_container;
        public static final int picbot_modes = com.galnovio.wonderfie.R.id.picbot_modes;
        public static final int picbot_photo = com.galnovio.wonderfie.R.id.picbot_photo;
        public static final int picbot_video = com.galnovio.wonderfie.R.id.picbot_video;
        public static final int popup_container = com.galnovio.wonderfie.R.id.popup_container;
        public static final int record_time = com.galnovio.wonderfie.R.id.record_time;
        public static final int settings_drawer = com.galnovio.wonderfie.R.id.settings_drawer;
        public static final int tip_text = com.galnovio.wonderfie.R.id.tip_text;
        public static final int touch_layer = com.galnovio.wonderfie.R.id.touch_layer;
        public static final int video_options = com.galnovio.wonderfie.R.id.video_options;
        public static final int zoom_bar = com.galnovio.wonderfie.R.id.zoom_bar;
    }

    public static final class layout {
        public static final int integration_main = com.galnovio.wonderfie.R.layout.integration_main;
        public static final int option_item = com.galnovio.wonderfie.R.layout.option_item;
        public static final int option_panel = com.galnovio.wonderfie.R.layout.option_panel;
    }

    public static final class string {
        public static final int Auto_Mode = com.galnovio.wonderfie.R.string.Auto_Mode;
        public static final int Auto_tracking_couple_face = com.galnovio.wonderfie.R.string.Auto_tracking_couple_face;
        public static final int Auto_tracking_multiple_face = com.galnovio.wonderfie.R.string.Auto_tracking_multiple_face;
        public static final int Auto_tracking_remotes_IR = com.galnovio.wonderfie.R.string.Auto_tracking_remotes_IR;
        public static final int Auto_tracking_single_face = com.galnovio.wonderfie.R.string.Auto_tracking_single_face;
        public static final int Camera_Countdown_Speed = com.galnovio.wonderfie.R.string.Camera_Countdown_Speed;
        public static final int Camera_Countdown_Speed_Remote = com.galnovio.wonderfie.R.string.Camera_Countdown_Speed_Remote;
        public static final int Couple_Mode = com.galnovio.wonderfie.R.string.Couple_Mode;
        public static final int Exit_manual_mode_by_taking_picture = com.galnovio.wonderfie.R.string.Exit_manual_mode_by_taking_picture;
        public static final int ExposureValue = com.galnovio.wonderfie.R.string.ExposureValue;
        public static final int FR_notSupport_sw = com.galnovio.wonderfie.R.string.FR_notSupport_sw;
        public static final int Fast = com.galnovio.wonderfie.R.string.Fast;
        public static final int High = com.galnovio.wonderfie.R.string.High;
        public static final int Highest = com.galnovio.wonderfie.R.string.Highest;
        public static final int IR_Mode = com.galnovio.wonderfie.R.string.IR_Mode;
        public static final int Immediately = com.galnovio.wonderfie.R.string.Immediately;
        public static final int Interrupt_Panorama = com.galnovio.wonderfie.R.string.Interrupt_Panorama;
        public static final int Low = com.galnovio.wonderfie.R.string.Low;
        public static final int Manual_Mode = com.galnovio.wonderfie.R.string.Manual_Mode;
        public static final int Medium = com.galnovio.wonderfie.R.string.Medium;
        public static final int Mute_Sound = com.galnovio.wonderfie.R.string.Mute_Sound;
        public static final int Normal = com.galnovio.wonderfie.R.string.Normal;
        public static final int Panorama = com.galnovio.wonderfie.R.string.Panorama;
        public static final int Photo_Quality = com.galnovio.wonderfie.R.string.Photo_Quality;
        public static final int Resume = com.galnovio.wonderfie.R.string.Resume;
        public static final int Second = com.galnovio.wonderfie.R.string.Second;
        public static final int Single_Mode = com.galnovio.wonderfie.R.string.Single_Mode;
        public static final int Slow = com.galnovio.wonderfie.R.string.Slow;
        public static final int Stop = com.galnovio.wonderfie.R.string.Stop;
        public static final int Support_BluetoothHeadset = com.galnovio.wonderfie.R.string.Support_BluetoothHeadset;
        public static final int Tracking_Mode = com.galnovio.wonderfie.R.string.Tracking_Mode;
        public static final int Tracking_single_face_only = com.galnovio.wonderfie.R.string.Tracking_single_face_only;
        public static final int Video_Quality = com.galnovio.wonderfie.R.string.Video_Quality;
        public static final int bluetoothStart = com.galnovio.wonderfie.R.string.bluetoothStart;
        public static final int ga_shutter = com.galnovio.wonderfie.R.string.ga_shutter;
        public static final int gw_bluetooth_off = com.galnovio.wonderfie.R.string.gw_bluetooth_off;
        public static final int gw_dock_not_connected = com.galnovio.wonderfie.R.string.gw_dock_not_connected;
        public static final int gw_exit_camera = com.galnovio.wonderfie.R.string.gw_exit_camera;
        public static final int gw_face_lost = com.galnovio.wonderfie.R.string.gw_face_lost;
        public static final int gw_face_mode = com.galnovio.wonderfie.R.string.gw_face_mode;
        public static final int gw_face_mode_hardware = com.galnovio.wonderfie.R.string.gw_face_mode_hardware;
        public static final int gw_face_mode_software = com.galnovio.wonderfie.R.string.gw_face_mode_software;
        public static final int gw_facetracking_custom_setting = com.galnovio.wonderfie.R.string.gw_facetracking_custom_setting;
        public static final int gw_flash_auto = com.galnovio.wonderfie.R.string.gw_flash_auto;
        public static final int gw_flash_off = com.galnovio.wonderfie.R.string.gw_flash_off;
        public static final int gw_flash_on = com.galnovio.wonderfie.R.string.gw_flash_on;
        public static final int gw_ir_sensitivity = com.galnovio.wonderfie.R.string.gw_ir_sensitivity;
        public static final int gw_live = com.galnovio.wonderfie.R.string.gw_live;
        public static final int gw_live_connected = com.galnovio.wonderfie.R.string.gw_live_connected;
        public static final int gw_live_connecting = com.galnovio.wonderfie.R.string.gw_live_connecting;
        public static final int gw_live_home = com.galnovio.wonderfie.R.string.gw_live_home;
        public static final int gw_live_networkAbnormal = com.galnovio.wonderfie.R.string.gw_live_networkAbnormal;
        public static final int gw_live_reconnecting = com.galnovio.wonderfie.R.string.gw_live_reconnecting;
        public static final int gw_live_records = com.galnovio.wonderfie.R.string.gw_live_records;
        public static final int gw_live_start = com.galnovio.wonderfie.R.string.gw_live_start;
        public static final int gw_manual = com.galnovio.wonderfie.R.string.gw_manual;
        public static final int gw_manual_wb_auto = com.galnovio.wonderfie.R.string.gw_manual_wb_auto;
        public static final int gw_manual_wb_cloudy_daylight = com.galnovio.wonderfie.R.string.gw_manual_wb_cloudy_daylight;
        public static final int gw_manual_wb_daylight = com.galnovio.wonderfie.R.string.gw_manual_wb_daylight;
        public static final int gw_manual_wb_fluorescent = com.galnovio.wonderfie.R.string.gw_manual_wb_fluorescent;
        public static final int gw_manual_wb_incandescent = com.galnovio.wonderfie.R.string.gw_manual_wb_incandescent;
        public static final int gw_manual_wb_shade = com.galnovio.wonderfie.R.string.gw_manual_wb_shade;
        public static final int gw_manual_wb_twilight = com.galnovio.wonderfie.R.string.gw_manual_wb_twilight;
        public static final int gw_manual_wb_warm_fluorescent = com.galnovio.wonderfie.R.string.gw_manual_wb_warm_fluorescent;
        public static final int gw_most_sensitive = com.galnovio.wonderfie.R.string.gw_most_sensitive;
        public static final int gw_move_closer = com.galnovio.wonderfie.R.string.gw_move_closer;
        public static final int gw_panorama_180 = com.galnovio.wonderfie.R.string.gw_panorama_180;
        public static final int gw_panorama_180_center = com.galnovio.wonderfie.R.string.gw_panorama_180_center;
        public static final int gw_panorama_360 = com.galnovio.wonderfie.R.string.gw_panorama_360;
        public static final int gw_tracking_speed = com.galnovio.wonderfie.R.string.gw_tracking_speed;
        public static final int gw_tracking_speed_high = com.galnovio.wonderfie.R.string.gw_tracking_speed_high;
        public static final int gw_tracking_speed_low = com.galnovio.wonderfie.R.string.gw_tracking_speed_low;
        public static final int gw_tracking_speed_medium = com.galnovio.wonderfie.R.string.gw_tracking_speed_medium;
        public static final int gw_video_face_tracking = com.galnovio.wonderfie.R.string.gw_video_face_tracking;
        public static final int gw_video_speed = com.galnovio.wonderfie.R.string.gw_video_speed;
        public static final int gw_video_tracking_sensitivity = com.galnovio.wonderfie.R.string.gw_video_tracking_sensitivity;
        public static final int gw_zoom_not_support = com.galnovio.wonderfie.R.string.gw_zoom_not_support;
        public static final int iflytek_cloud_app_id = com.galnovio.wonderfie.R.string.iflytek_cloud_app_id;
        public static final int ispAlertTitle = com.galnovio.wonderfie.R.string.ispAlertTitle;
        public static final int ispDockTitleBarDialog = com.galnovio.wonderfie.R.string.ispDockTitleBarDialog;
        public static final int ispErrorMsg = com.galnovio.wonderfie.R.string.ispErrorMsg;
        public static final int ispErrorTitle = com.galnovio.wonderfie.R.string.ispErrorTitle;
        public static final int ispMsgBarDialog = com.galnovio.wonderfie.R.string.ispMsgBarDialog;
        public static final int ispUpdateSuccess = com.galnovio.wonderfie.R.string.ispUpdateSuccess;
        public static final int wf_live_delete_failed = com.galnovio.wonderfie.R.string.wf_live_delete_failed;
        public static final int wf_live_publish_failed = com.galnovio.wonderfie.R.string.wf_live_publish_failed;
    }
}
