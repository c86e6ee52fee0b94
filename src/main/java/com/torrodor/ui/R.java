package com.torrodor.ui;

/**
 * Hand-written R of the torrodor screens: each member aliases the generated resource of the same
 * name (c = view ids, d = layouts, e = raw sounds).
 */
public final class R {

    public static final class c {
        public static final int E = com.galnovio.wonderfie.R.id.E;
        public static final int aJ = com.galnovio.wonderfie.R.id.aJ;
        public static final int aL = com.galnovio.wonderfie.R.id.aL;
        public static final int aY = com.galnovio.wonderfie.R.id.aY;
        public static final int an = com.galnovio.wonderfie.R.id.an;
        public static final int aw = com.galnovio.wonderfie.R.id.aw;
        public static final int ba = com.galnovio.wonderfie.R.id.ba;
        public static final int bb = com.galnovio.wonderfie.R.id.bb;
        public static final int bd = com.galnovio.wonderfie.R.id.bd;
        public static final int bj = com.galnovio.wonderfie.R.id.bj;
        public static final int bl = com.galnovio.wonderfie.R.id.bl;
        public static final int ch = com.galnovio.wonderfie.R.id.ch;
        public static final int cu = com.galnovio.wonderfie.R.id.cu;
        public static final int dl = com.galnovio.wonderfie.R.id.dl;
        public static final int dp = com.galnovio.wonderfie.R.id.dp;
        public static final int l = com.galnovio.wonderfie.R.id.l;
    }

    public static final class d {
        public static final int x = com.galnovio.wonderfie.R.layout.x;
    }

    public static final class e {
        public static final int a = com.galnovio.wonderfie.R.raw.a;
        public static final int b = com.galnovio.wonderfie.R.raw.b;
    }

    public static final class drawable {
        public static final int allproj_magicwand_flash_auto = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_auto;
        public static final int allproj_magicwand_flash_off = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_off;
        public static final int allproj_magicwand_flash_on = com.galnovio.wonderfie.R.drawable.allproj_magicwand_flash_on;
        public static final int allproj_magicwand_record = com.galnovio.wonderfie.R.drawable.allproj_magicwand_record;
        public static final int allproj_magicwand_record_stop = com.galnovio.wonderfie.R.drawable.allproj_magicwand_record_stop;
        public static final int allproj_magicwand_take = com.galnovio.wonderfie.R.drawable.allproj_magicwand_take;
        public static final int allproj_media_gallery = com.galnovio.wonderfie.R.drawable.allproj_media_gallery;
    }

    public static final class string {
        public static final int Panorama = com.galnovio.wonderfie.R.string.Panorama;
        public static final int ga_shutter = com.galnovio.wonderfie.R.string.ga_shutter;
        public static final int gw_panorama_180 = com.galnovio.wonderfie.R.string.gw_panorama_180;
        public static final int gw_panorama_180_center = com.galnovio.wonderfie.R.string.gw_panorama_180_center;
        public static final int gw_panorama_360 = com.galnovio.wonderfie.R.string.gw_panorama_360;
        public static final int gw_zoom_not_support = com.galnovio.wonderfie.R.string.gw_zoom_not_support;
        public static final int iflytek_cloud_app_id = com.galnovio.wonderfie.R.string.iflytek_cloud_app_id;
    }
}
