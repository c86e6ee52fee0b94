package com.galnovio.wonderfiemember;

/**
 * Hand-written R of the member code: each member aliases the generated resource of the same name.
 * Only the members the books and share code use.
 */
public final class R {

    public static final class drawable {
        public static final int share_fb = com.galnovio.wonderfie.R.drawable.share_fb;
        public static final int share_instagram = com.galnovio.wonderfie.R.drawable.share_instagram;
        public static final int share_line = com.galnovio.wonderfie.R.drawable.share_line;
        public static final int share_qq = com.galnovio.wonderfie.R.drawable.share_qq;
        public static final int share_qzone = com.galnovio.wonderfie.R.drawable.share_qzone;
        public static final int share_sina = com.galnovio.wonderfie.R.drawable.share_sina;
        public static final int share_twitter = com.galnovio.wonderfie.R.drawable.share_twitter;
        public static final int share_wechat = com.galnovio.wonderfie.R.drawable.share_wechat;
        public static final int share_wechat_group = com.galnovio.wonderfie.R.drawable.share_wechat_group;
        public static final int share_whatsapp = com.galnovio.wonderfie.R.drawable.share_whatsapp;
    }

    public static final class id {
        public static final int btn_cancel = com.galnovio.wonderfie.R.id.btn_cancel;
        public static final int iv_icon = com.galnovio.wonderfie.R.id.iv_icon;
        public static final int lv_share = com.galnovio.wonderfie.R.id.lv_share;
        public static final int tv_name = com.galnovio.wonderfie.R.id.tv_name;
        public static final int tv_title = com.galnovio.wonderfie.R.id.tv_title;
    }

    public static final class layout {
        public static final int share_dialog = com.galnovio.wonderfie.R.layout.share_dialog;
        public static final int share_item = com.galnovio.wonderfie.R.layout.share_item;
    }

    public static final class string {
        public static final int ga_member_share = com.galnovio.wonderfie.R.string.ga_member_share;
        public static final int ga_member_share_book = com.galnovio.wonderfie.R.string.ga_member_share_book;
        public static final int ga_member_share_photo = com.galnovio.wonderfie.R.string.ga_member_share_photo;
        public static final int wf_member_share_failed = com.galnovio.wonderfie.R.string.wf_member_share_failed;
        public static final int wf_member_share_fb = com.galnovio.wonderfie.R.string.wf_member_share_fb;
        public static final int wf_member_share_instagram = com.galnovio.wonderfie.R.string.wf_member_share_instagram;
        public static final int wf_member_share_instagram_error = com.galnovio.wonderfie.R.string.wf_member_share_instagram_error;
        public static final int wf_member_share_line = com.galnovio.wonderfie.R.string.wf_member_share_line;
        public static final int wf_member_share_line_error = com.galnovio.wonderfie.R.string.wf_member_share_line_error;
        public static final int wf_member_share_qq = com.galnovio.wonderfie.R.string.wf_member_share_qq;
        public static final int wf_member_share_qzone = com.galnovio.wonderfie.R.string.wf_member_share_qzone;
        public static final int wf_member_share_sina = com.galnovio.wonderfie.R.string.wf_member_share_sina;
        public static final int wf_member_share_succeed = com.galnovio.wonderfie.R.string.wf_member_share_succeed;
        public static final int wf_member_share_twitter = com.galnovio.wonderfie.R.string.wf_member_share_twitter;
        public static final int wf_member_share_wechat = com.galnovio.wonderfie.R.string.wf_member_share_wechat;
        public static final int wf_member_share_wechatgroup = com.galnovio.wonderfie.R.string.wf_member_share_wechatgroup;
        public static final int wf_member_share_whatsapp = com.galnovio.wonderfie.R.string.wf_member_share_whatsapp;
        public static final int wf_member_share_whatsapp_error = com.galnovio.wonderfie.R.string.wf_member_share_whatsapp_error;
    }

    public static final class style {
        public static final int ShareDialog = com.galnovio.wonderfie.R.style.ShareDialog;
    }
}
