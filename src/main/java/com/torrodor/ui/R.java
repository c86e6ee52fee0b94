package com.torrodor.ui;

/**
 * Hand-written R of the torrodor screens: each member aliases the generated resource of the same
 * name (c = view ids, d = layouts, e = raw sounds).
 */
public final class R {

    public static final class b {
        public static final int a = com.galnovio.wonderfie.R.color.a;
        public static final int b = com.galnovio.wonderfie.R.color.b;
        public static final int c = com.galnovio.wonderfie.R.color.c;
        public static final int d = com.galnovio.wonderfie.R.color.d;
    }

    public static final class c {
        public static final int A = com.galnovio.wonderfie.R.id.A;
        public static final int B = com.galnovio.wonderfie.R.id.B;
        public static final int E = com.galnovio.wonderfie.R.id.E;
        public static final int M = com.galnovio.wonderfie.R.id.M;
        public static final int aJ = com.galnovio.wonderfie.R.id.aJ;
        public static final int aL = com.galnovio.wonderfie.R.id.aL;
        public static final int aX = com.galnovio.wonderfie.R.id.aX;
        public static final int aY = com.galnovio.wonderfie.R.id.aY;
        public static final int an = com.galnovio.wonderfie.R.id.an;
        public static final int ar = com.galnovio.wonderfie.R.id.ar;
        public static final int as = com.galnovio.wonderfie.R.id.as;
        public static final int aw = com.galnovio.wonderfie.R.id.aw;
        public static final int bD = com.galnovio.wonderfie.R.id.bD;
        public static final int bT = com.galnovio.wonderfie.R.id.bT;
        public static final int ba = com.galnovio.wonderfie.R.id.ba;
        public static final int bb = com.galnovio.wonderfie.R.id.bb;
        public static final int bd = com.galnovio.wonderfie.R.id.bd;
        public static final int bj = com.galnovio.wonderfie.R.id.bj;
        public static final int bl = com.galnovio.wonderfie.R.id.bl;
        public static final int bm = com.galnovio.wonderfie.R.id.bm;
        public static final int bn = com.galnovio.wonderfie.R.id.bn;
        public static final int bp = com.galnovio.wonderfie.R.id.bp;
        public static final int cH = com.galnovio.wonderfie.R.id.cH;
        public static final int cJ = com.galnovio.wonderfie.R.id.cJ;
        public static final int cN = com.galnovio.wonderfie.R.id.cN;
        public static final int cb = com.galnovio.wonderfie.R.id.cb;
        public static final int ch = com.galnovio.wonderfie.R.id.ch;
        public static final int cu = com.galnovio.wonderfie.R.id.cu;
        public static final int dA = com.galnovio.wonderfie.R.id.dA;
        public static final int dc = com.galnovio.wonderfie.R.id.dc;
        public static final int de = com.galnovio.wonderfie.R.id.de;
        public static final int dk = com.galnovio.wonderfie.R.id.dk;
        public static final int dl = com.galnovio.wonderfie.R.id.dl;
        public static final int do_ = com.galnovio.wonderfie.R.id.do_;
        public static final int dp = com.galnovio.wonderfie.R.id.dp;
        public static final int dv = com.galnovio.wonderfie.R.id.dv;
        public static final int dw = com.galnovio.wonderfie.R.id.dw;
        public static final int dz = com.galnovio.wonderfie.R.id.dz;
        public static final int k = com.galnovio.wonderfie.R.id.k;
        public static final int l = com.galnovio.wonderfie.R.id.l;
        public static final int s = com.galnovio.wonderfie.R.id.s;
        public static final int w = com.galnovio.wonderfie.R.id.w;
    }

    public static final class d {
        public static final int b = com.galnovio.wonderfie.R.layout.b;
        public static final int c = com.galnovio.wonderfie.R.layout.c;
        public static final int l = com.galnovio.wonderfie.R.layout.l_ui;
        public static final int m = com.galnovio.wonderfie.R.layout.m_ui;
        public static final int x = com.galnovio.wonderfie.R.layout.x;
        public static final int y = com.galnovio.wonderfie.R.layout.y;
    }

    public static final class e {
        public static final int a = com.galnovio.wonderfie.R.raw.a;
        public static final int b = com.galnovio.wonderfie.R.raw.b;
    }

    public static final class anim {
        public static final int refresh_rotate = com.galnovio.wonderfie.R.anim.refresh_rotate;
    }

    public static final class drawable {
        public static final int allproj_anim_dock = com.galnovio.wonderfie.R.drawable.allproj_anim_dock;
        public static final int allproj_anim_genie = com.galnovio.wonderfie.R.drawable.allproj_anim_genie;
        public static final int allproj_anim_gimbal = com.galnovio.wonderfie.R.drawable.allproj_anim_gimbal;
        public static final int allproj_anim_gimbal_biaxial = com.galnovio.wonderfie.R.drawable.allproj_anim_gimbal_biaxial;
        public static final int allproj_anim_remote = com.galnovio.wonderfie.R.drawable.allproj_anim_remote;
        public static final int allproj_check1 = com.galnovio.wonderfie.R.drawable.allproj_check1;
        public static final int allproj_device_dock = com.galnovio.wonderfie.R.drawable.allproj_device_dock;
        public static final int allproj_device_dock_connect = com.galnovio.wonderfie.R.drawable.allproj_device_dock_connect;
        public static final int allproj_device_dock_small = com.galnovio.wonderfie.R.drawable.allproj_device_dock_small;
        public static final int allproj_device_dock_wait = com.galnovio.wonderfie.R.drawable.allproj_device_dock_wait;
        public static final int allproj_device_genie = com.galnovio.wonderfie.R.drawable.allproj_device_genie;
        public static final int allproj_device_genie_connect = com.galnovio.wonderfie.R.drawable.allproj_device_genie_connect;
        public static final int allproj_device_genie_small = com.galnovio.wonderfie.R.drawable.allproj_device_genie_small;
        public static final int allproj_device_genie_wait = com.galnovio.wonderfie.R.drawable.allproj_device_genie_wait;
        public static final int allproj_device_gimbal = com.galnovio.wonderfie.R.drawable.allproj_device_gimbal;
        public static final int allproj_device_gimbal_biaxial = com.galnovio.wonderfie.R.drawable.allproj_device_gimbal_biaxial;
        public static final int allproj_device_gimbal_biaxial_connect = com.galnovio.wonderfie.R.drawable.allproj_device_gimbal_biaxial_connect;
        public static final int allproj_device_gimbal_biaxial_small = com.galnovio.wonderfie.R.drawable.allproj_device_gimbal_biaxial_small;
        public static final int allproj_device_gimbal_biaxial_wait = com.galnovio.wonderfie.R.drawable.allproj_device_gimbal_biaxial_wait;
        public static final int allproj_device_gimbal_connect = com.galnovio.wonderfie.R.drawable.allproj_device_gimbal_connect;
        public static final int allproj_device_gimbal_small = com.galnovio.wonderfie.R.drawable.allproj_device_gimbal_small;
        public static final int allproj_device_gimbal_wait = com.galnovio.wonderfie.R.drawable.allproj_device_gimbal_wait;
        public static final int allproj_device_remote = com.galnovio.wonderfie.R.drawable.allproj_device_remote;
        public static final int allproj_device_remote_connect = com.galnovio.wonderfie.R.drawable.allproj_device_remote_connect;
        public static final int allproj_magicwand_anim_device = com.galnovio.wonderfie.R.drawable.allproj_magicwand_anim_device;
        public static final int allproj_magicwand_device = com.galnovio.wonderfie.R.drawable.allproj_magicwand_device;
        public static final int allproj_magicwand_device_connect = com.galnovio.wonderfie.R.drawable.allproj_magicwand_device_connect;
        public static final int allproj_magicwand_device_small = com.galnovio.wonderfie.R.drawable.allproj_magicwand_device_small;
        public static final int allproj_magicwand_device_wait = com.galnovio.wonderfie.R.drawable.allproj_magicwand_device_wait;
        public static final int allproj_magicwand_flash_auto = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_auto;
        public static final int allproj_magicwand_flash_off = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_off;
        public static final int allproj_magicwand_flash_on = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_on;
        public static final int allproj_magicwand_record = com.galnovio.wonderfie.R.drawable.allproj_magicwand_record;
        public static final int allproj_magicwand_record_stop = com.galnovio.wonderfie.R.drawable.allproj_magicwand_record_stop;
        public static final int allproj_magicwand_take = com.galnovio.wonderfie.R.drawable.allproj_magicwand_take;
        public static final int allproj_media_gallery = com.galnovio.wonderfie.R.drawable.allproj_media_gallery;
        public static final int allproj_switch_off = com.galnovio.wonderfie.R.drawable.allproj_switch_off;
        public static final int allproj_switch_on = com.galnovio.wonderfie.R.drawable.allproj_switch_on;
    }

    public static final class id {
        public static final int arrow = com.galnovio.wonderfie.R.id.arrow;
        public static final int back = com.galnovio.wonderfie.R.id.back;
        public static final int check = com.galnovio.wonderfie.R.id.check;
        public static final int close = com.galnovio.wonderfie.R.id.close;
        public static final int content = com.galnovio.wonderfie.R.id.content;
        public static final int done = com.galnovio.wonderfie.R.id.done;
        public static final int drag_layout = com.galnovio.wonderfie.R.id.drag_layout;
        public static final int drag_target = com.galnovio.wonderfie.R.id.drag_target;
        public static final int empty_view = com.galnovio.wonderfie.R.id.empty_view;
        public static final int guide_hint = com.galnovio.wonderfie.R.id.guide_hint;
        public static final int guide_page_image = com.galnovio.wonderfie.R.id.guide_page_image;
        public static final int guide_pager = com.galnovio.wonderfie.R.id.guide_pager;
        public static final int guide_root = com.galnovio.wonderfie.R.id.guide_root;
        public static final int info = com.galnovio.wonderfie.R.id.info;
        public static final int move_down = com.galnovio.wonderfie.R.id.move_down;
        public static final int move_left = com.galnovio.wonderfie.R.id.move_left;
        public static final int move_right = com.galnovio.wonderfie.R.id.move_right;
        public static final int move_up = com.galnovio.wonderfie.R.id.move_up;
        public static final int refresh = com.galnovio.wonderfie.R.id.refresh;
        public static final int remote_header = com.galnovio.wonderfie.R.id.remote_header;
        public static final int remote_list = com.galnovio.wonderfie.R.id.remote_list;
        public static final int reset = com.galnovio.wonderfie.R.id.reset;
        public static final int scan_list = com.galnovio.wonderfie.R.id.scan_list;
        public static final int scan_progress = com.galnovio.wonderfie.R.id.scan_progress;
        public static final int scan_toggle = com.galnovio.wonderfie.R.id.scan_toggle;
        public static final int show = com.galnovio.wonderfie.R.id.show;
    }

    public static final class layout {
        public static final int activity_guide = com.galnovio.wonderfie.R.layout.activity_guide;
        public static final int activity_scan_list = com.galnovio.wonderfie.R.layout.activity_scan_list;
        public static final int device_list_header = com.galnovio.wonderfie.R.layout.device_list_header;
        public static final int device_list_item = com.galnovio.wonderfie.R.layout.device_list_item;
        public static final int guide_page = com.galnovio.wonderfie.R.layout.guide_page;
    }

    public static final class string {
        public static final int BlueTooth = com.galnovio.wonderfie.R.string.BlueTooth;
        public static final int BlueToothOPEN = com.galnovio.wonderfie.R.string.BlueToothOPEN;
        public static final int OK = com.galnovio.wonderfie.R.string.OK;
        public static final int Panorama = com.galnovio.wonderfie.R.string.Panorama;
        public static final int bluetoothStart = com.galnovio.wonderfie.R.string.bluetoothStart;
        public static final int deviceScanStart = com.galnovio.wonderfie.R.string.deviceScanStart;
        public static final int deviceScanStop = com.galnovio.wonderfie.R.string.deviceScanStop;
        public static final int ga_fiebot_connect = com.galnovio.wonderfie.R.string.ga_fiebot_connect;
        public static final int ga_gw_action_connect_dock = com.galnovio.wonderfie.R.string.ga_gw_action_connect_dock;
        public static final int ga_gw_category_connect = com.galnovio.wonderfie.R.string.ga_gw_category_connect;
        public static final int ga_shutter = com.galnovio.wonderfie.R.string.ga_shutter;
        public static final int gw_ad_connecting = com.galnovio.wonderfie.R.string.gw_ad_connecting;
        public static final int gw_connect_stat_connected = com.galnovio.wonderfie.R.string.gw_connect_stat_connected;
        public static final int gw_connect_stat_connecting = com.galnovio.wonderfie.R.string.gw_connect_stat_connecting;
        public static final int gw_connect_stat_wait = com.galnovio.wonderfie.R.string.gw_connect_stat_wait;
        public static final int gw_dock = com.galnovio.wonderfie.R.string.gw_dock;
        public static final int gw_face_mode = com.galnovio.wonderfie.R.string.gw_face_mode;
        public static final int gw_face_mode_hardware = com.galnovio.wonderfie.R.string.gw_face_mode_hardware;
        public static final int gw_face_mode_software = com.galnovio.wonderfie.R.string.gw_face_mode_software;
        public static final int gw_panorama_180 = com.galnovio.wonderfie.R.string.gw_panorama_180;
        public static final int gw_panorama_180_center = com.galnovio.wonderfie.R.string.gw_panorama_180_center;
        public static final int gw_panorama_360 = com.galnovio.wonderfie.R.string.gw_panorama_360;
        public static final int gw_remote = com.galnovio.wonderfie.R.string.gw_remote;
        public static final int gw_zoom_not_support = com.galnovio.wonderfie.R.string.gw_zoom_not_support;
        public static final int iflytek_cloud_app_id = com.galnovio.wonderfie.R.string.iflytek_cloud_app_id;
        public static final int wf_basic_cancel = com.galnovio.wonderfie.R.string.wf_basic_cancel;
        public static final int wf_perm_location_message = com.galnovio.wonderfie.R.string.wf_perm_location_message;
        public static final int wf_perm_location_title = com.galnovio.wonderfie.R.string.wf_perm_location_title;
        public static final int wf_service_location_message = com.galnovio.wonderfie.R.string.wf_service_location_message;
        public static final int wf_service_location_title = com.galnovio.wonderfie.R.string.wf_service_location_title;
        public static final int wf_setting = com.galnovio.wonderfie.R.string.wf_setting;
    }
}
