package com.galnovio.wonderfiemember;

/**
 * Hand-written R of the member code: each member aliases the generated resource of the same name
 * (obfuscated classes: a = anim, c = id, d = layout; a name aapt shares with another area gets the
 * suffix _member). Only the members the code uses.
 */
public final class R {

    public static final class a {
        public static final int a = com.galnovio.wonderfie.R.anim.a_member;
        public static final int b = com.galnovio.wonderfie.R.anim.b_member;
    }

    public static final class c {
        public static final int C = com.galnovio.wonderfie.R.id.C;
        public static final int D = com.galnovio.wonderfie.R.id.D;
        public static final int aD = com.galnovio.wonderfie.R.id.aD;
        public static final int au = com.galnovio.wonderfie.R.id.au;
        public static final int n = com.galnovio.wonderfie.R.id.n;
        public static final int p = com.galnovio.wonderfie.R.id.p;
        public static final int r = com.galnovio.wonderfie.R.id.r;
        public static final int v = com.galnovio.wonderfie.R.id.v;
        public static final int y = com.galnovio.wonderfie.R.id.y;
        public static final int O = com.galnovio.wonderfie.R.id.O;
        public static final int aF = com.galnovio.wonderfie.R.id.aF;
        public static final int S = com.galnovio.wonderfie.R.id.S;
        public static final int ar = com.galnovio.wonderfie.R.id.ar;
        public static final int am = com.galnovio.wonderfie.R.id.am;
        public static final int as = com.galnovio.wonderfie.R.id.as;
        public static final int I = com.galnovio.wonderfie.R.id.I;
        public static final int al = com.galnovio.wonderfie.R.id.al;
        public static final int H = com.galnovio.wonderfie.R.id.H;
        public static final int ap = com.galnovio.wonderfie.R.id.ap;
        public static final int aq = com.galnovio.wonderfie.R.id.aq;
        public static final int an = com.galnovio.wonderfie.R.id.an;
        public static final int J = com.galnovio.wonderfie.R.id.J;
        public static final int ao = com.galnovio.wonderfie.R.id.ao;
    }

    public static final class color {
        public static final int follow_add_text = com.galnovio.wonderfie.R.color.follow_add_text;
        public static final int follow_ing_text = com.galnovio.wonderfie.R.color.follow_ing_text;
        public static final int live_refresh = com.galnovio.wonderfie.R.color.live_refresh;
    }

    public static final class d {
        public static final int m = com.galnovio.wonderfie.R.layout.m_member;
        public static final int b = com.galnovio.wonderfie.R.layout.b_member;
        public static final int c = com.galnovio.wonderfie.R.layout.c_member;
    }

    public static final class drawable {
        public static final int basic_ic_user_default_photo = com.galnovio.wonderfie.R.drawable.basic_ic_user_default_photo;
        public static final int member_ic_login_sfb = com.galnovio.wonderfie.R.drawable.member_ic_login_sfb;
        public static final int member_ic_login_sgplus = com.galnovio.wonderfie.R.drawable.member_ic_login_sgplus;
        public static final int member_ic_login_sinstagram = com.galnovio.wonderfie.R.drawable.member_ic_login_sinstagram;
        public static final int member_ic_login_sqq = com.galnovio.wonderfie.R.drawable.member_ic_login_sqq;
        public static final int member_ic_login_ssina = com.galnovio.wonderfie.R.drawable.member_ic_login_ssina;
        public static final int member_ic_login_stw = com.galnovio.wonderfie.R.drawable.member_ic_login_stw;
        public static final int member_ic_login_swechat = com.galnovio.wonderfie.R.drawable.member_ic_login_swechat;
        public static final int member_ic_login_swonderfie = com.galnovio.wonderfie.R.drawable.member_ic_login_swonderfie;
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
        public static final int user_list_btn_follow = com.galnovio.wonderfie.R.drawable.user_list_btn_follow;
        public static final int user_list_btn_not_follow = com.galnovio.wonderfie.R.drawable.user_list_btn_not_follow;
        public static final int member_live_fb = com.galnovio.wonderfie.R.drawable.member_live_fb;
        public static final int member_live_yt = com.galnovio.wonderfie.R.drawable.member_live_yt;
    }

    public static final class id {
        public static final int btn_back = com.galnovio.wonderfie.R.id.btn_back;
        public static final int btn_buy_space = com.galnovio.wonderfie.R.id.btn_buy_space;
        public static final int btn_cache_login = com.galnovio.wonderfie.R.id.btn_cache_login;
        public static final int btn_cancel = com.galnovio.wonderfie.R.id.btn_cancel;
        public static final int btn_close = com.galnovio.wonderfie.R.id.btn_close;
        public static final int btn_follow = com.galnovio.wonderfie.R.id.btn_follow;
        public static final int btn_login = com.galnovio.wonderfie.R.id.btn_login;
        public static final int btn_login_facebook = com.galnovio.wonderfie.R.id.btn_login_facebook;
        public static final int btn_login_googleplus = com.galnovio.wonderfie.R.id.btn_login_googleplus;
        public static final int btn_login_instagram = com.galnovio.wonderfie.R.id.btn_login_instagram;
        public static final int btn_login_qq = com.galnovio.wonderfie.R.id.btn_login_qq;
        public static final int btn_login_sina = com.galnovio.wonderfie.R.id.btn_login_sina;
        public static final int btn_login_twitter = com.galnovio.wonderfie.R.id.btn_login_twitter;
        public static final int btn_login_wechat = com.galnovio.wonderfie.R.id.btn_login_wechat;
        public static final int btn_logout = com.galnovio.wonderfie.R.id.btn_logout;
        public static final int btn_member_login = com.galnovio.wonderfie.R.id.btn_member_login;
        public static final int btn_other_login = com.galnovio.wonderfie.R.id.btn_other_login;
        public static final int btn_register = com.galnovio.wonderfie.R.id.btn_register;
        public static final int btn_register_email = com.galnovio.wonderfie.R.id.btn_register_email;
        public static final int btn_register_mobile = com.galnovio.wonderfie.R.id.btn_register_mobile;
        public static final int cb_agree = com.galnovio.wonderfie.R.id.cb_agree;
        public static final int empty_view = com.galnovio.wonderfie.R.id.empty_view;
        public static final int et_email = com.galnovio.wonderfie.R.id.et_email;
        public static final int et_login_email = com.galnovio.wonderfie.R.id.et_login_email;
        public static final int et_login_password = com.galnovio.wonderfie.R.id.et_login_password;
        public static final int et_name = com.galnovio.wonderfie.R.id.et_name;
        public static final int et_new_password = com.galnovio.wonderfie.R.id.et_new_password;
        public static final int et_old_password = com.galnovio.wonderfie.R.id.et_old_password;
        public static final int et_password = com.galnovio.wonderfie.R.id.et_password;
        public static final int et_repeat_password = com.galnovio.wonderfie.R.id.et_repeat_password;
        public static final int imv_login_type = com.galnovio.wonderfie.R.id.imv_login_type;
        public static final int imv_photo = com.galnovio.wonderfie.R.id.imv_photo;
        public static final int iv_avatar = com.galnovio.wonderfie.R.id.iv_avatar;
        public static final int iv_icon = com.galnovio.wonderfie.R.id.iv_icon;
        public static final int iv_login_type = com.galnovio.wonderfie.R.id.iv_login_type;
        public static final int iv_photo = com.galnovio.wonderfie.R.id.iv_photo;
        public static final int layout_album = com.galnovio.wonderfie.R.id.layout_album;
        public static final int layout_avatar = com.galnovio.wonderfie.R.id.layout_avatar;
        public static final int layout_follower = com.galnovio.wonderfie.R.id.layout_follower;
        public static final int layout_following = com.galnovio.wonderfie.R.id.layout_following;
        public static final int layout_like = com.galnovio.wonderfie.R.id.layout_like;
        public static final int layout_login = com.galnovio.wonderfie.R.id.layout_login;
        public static final int layout_msg_settings = com.galnovio.wonderfie.R.id.layout_msg_settings;
        public static final int layout_name = com.galnovio.wonderfie.R.id.layout_name;
        public static final int layout_password = com.galnovio.wonderfie.R.id.layout_password;
        public static final int layout_profile = com.galnovio.wonderfie.R.id.layout_profile;
        public static final int layout_register = com.galnovio.wonderfie.R.id.layout_register;
        public static final int lv_share = com.galnovio.wonderfie.R.id.lv_share;
        public static final int pb_password = com.galnovio.wonderfie.R.id.pb_password;
        public static final int pb_space = com.galnovio.wonderfie.R.id.pb_space;
        public static final int pull_refresh_view = com.galnovio.wonderfie.R.id.pull_refresh_view;
        public static final int tv_agreement = com.galnovio.wonderfie.R.id.tv_agreement;
        public static final int tv_book_count = com.galnovio.wonderfie.R.id.tv_book_count;
        public static final int tv_follower_count = com.galnovio.wonderfie.R.id.tv_follower_count;
        public static final int tv_following_count = com.galnovio.wonderfie.R.id.tv_following_count;
        public static final int tv_name = com.galnovio.wonderfie.R.id.tv_name;
        public static final int tv_password_hint = com.galnovio.wonderfie.R.id.tv_password_hint;
        public static final int tv_photo_count = com.galnovio.wonderfie.R.id.tv_photo_count;
        public static final int tv_space_expire = com.galnovio.wonderfie.R.id.tv_space_expire;
        public static final int tv_space_used = com.galnovio.wonderfie.R.id.tv_space_used;
        public static final int tv_title = com.galnovio.wonderfie.R.id.tv_title;
        public static final int tv_title_name = com.galnovio.wonderfie.R.id.tv_title_name;
    }

    public static final class layout {
        public static final int member_dialog_password = com.galnovio.wonderfie.R.layout.member_dialog_password;
        public static final int member_fragment_profile = com.galnovio.wonderfie.R.layout.member_fragment_profile;
        public static final int member_fragment_register = com.galnovio.wonderfie.R.layout.member_fragment_register;
        public static final int member_login = com.galnovio.wonderfie.R.layout.member_login;
        public static final int member_login_buttons = com.galnovio.wonderfie.R.layout.member_login_buttons;
        public static final int member_login_cached = com.galnovio.wonderfie.R.layout.member_login_cached;
        public static final int member_privacy = com.galnovio.wonderfie.R.layout.member_privacy;
        public static final int member_profile = com.galnovio.wonderfie.R.layout.member_profile;
        public static final int member_user_follow_list = com.galnovio.wonderfie.R.layout.member_user_follow_list;
        public static final int share_dialog = com.galnovio.wonderfie.R.layout.share_dialog;
        public static final int share_item = com.galnovio.wonderfie.R.layout.share_item;
        public static final int user_list_item = com.galnovio.wonderfie.R.layout.user_list_item;
    }

    public static final class string {
        public static final int ga_member_login = com.galnovio.wonderfie.R.string.ga_member_login;
        public static final int ga_member_profile_buyspace = com.galnovio.wonderfie.R.string.ga_member_profile_buyspace;
        public static final int ga_member_share = com.galnovio.wonderfie.R.string.ga_member_share;
        public static final int ga_member_share_book = com.galnovio.wonderfie.R.string.ga_member_share_book;
        public static final int ga_member_share_photo = com.galnovio.wonderfie.R.string.ga_member_share_photo;
        public static final int wf_basic_loading = com.galnovio.wonderfie.R.string.wf_basic_loading;
        public static final int wf_basic_network_error = com.galnovio.wonderfie.R.string.wf_basic_network_error;
        public static final int wf_follow_add = com.galnovio.wonderfie.R.string.wf_follow_add;
        public static final int wf_follow_follower = com.galnovio.wonderfie.R.string.wf_follow_follower;
        public static final int wf_follow_following = com.galnovio.wonderfie.R.string.wf_follow_following;
        public static final int wf_follow_ing = com.galnovio.wonderfie.R.string.wf_follow_ing;
        public static final int wf_member_head_chg = com.galnovio.wonderfie.R.string.wf_member_head_chg;
        public static final int wf_member_login = com.galnovio.wonderfie.R.string.wf_member_login;
        public static final int wf_member_must_agree = com.galnovio.wonderfie.R.string.wf_member_must_agree;
        public static final int wf_member_register_agree = com.galnovio.wonderfie.R.string.wf_member_register_agree;
        public static final int wf_member_register_agree_auto = com.galnovio.wonderfie.R.string.wf_member_register_agree_auto;
        public static final int wf_member_register_agreement = com.galnovio.wonderfie.R.string.wf_member_register_agreement;
        public static final int wf_member_register_button_send = com.galnovio.wonderfie.R.string.wf_member_register_button_send;
        public static final int wf_member_register_button_send_t = com.galnovio.wonderfie.R.string.wf_member_register_button_send_t;
        public static final int wf_member_register_input_email = com.galnovio.wonderfie.R.string.wf_member_register_input_email;
        public static final int wf_member_register_input_pwd = com.galnovio.wonderfie.R.string.wf_member_register_input_pwd;
        public static final int wf_member_register_input_username = com.galnovio.wonderfie.R.string.wf_member_register_input_username;
        public static final int wf_member_register_success = com.galnovio.wonderfie.R.string.wf_member_register_success;
        public static final int wf_member_selectphoto_fromalbum = com.galnovio.wonderfie.R.string.wf_member_selectphoto_fromalbum;
        public static final int wf_member_selectphoto_takephoto = com.galnovio.wonderfie.R.string.wf_member_selectphoto_takephoto;
        public static final int wf_member_set_repeat_pwd_error = com.galnovio.wonderfie.R.string.wf_member_set_repeat_pwd_error;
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
        public static final int wf_member_space_expired = com.galnovio.wonderfie.R.string.wf_member_space_expired;
        public static final int wf_member_space_used = com.galnovio.wonderfie.R.string.wf_member_space_used;
        public static final int wf_member_update_failed = com.galnovio.wonderfie.R.string.wf_member_update_failed;
        public static final int wf_verify_code_sending = com.galnovio.wonderfie.R.string.wf_verify_code_sending;
        public static final int ga_live_record = com.galnovio.wonderfie.R.string.ga_live_record;
        public static final int wf_live_videos = com.galnovio.wonderfie.R.string.wf_live_videos;
        public static final int wf_live_copyed = com.galnovio.wonderfie.R.string.wf_live_copyed;
        public static final int wf_live_mylive = com.galnovio.wonderfie.R.string.wf_live_mylive;
        public static final int wf_live_delete_failed = com.galnovio.wonderfie.R.string.wf_live_delete_failed;
    }

    public static final class style {
        public static final int MemberLoginDialog = com.galnovio.wonderfie.R.style.MemberLoginDialog;
        public static final int ShareDialog = com.galnovio.wonderfie.R.style.ShareDialog;
    }
}
