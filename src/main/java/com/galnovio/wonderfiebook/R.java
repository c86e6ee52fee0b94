package com.galnovio.wonderfiebook;

/**
 * Hand-written R of the books code: each member aliases the generated resource of the same name
 * (layouts whose names aapt refuses carry a plain suffix).
 */
public final class R {

    public static final class a {
        public static final int i = com.galnovio.wonderfie.R.anim.i;
        public static final int j = com.galnovio.wonderfie.R.anim.j;
        public static final int k = com.galnovio.wonderfie.R.anim.k;
        public static final int l = com.galnovio.wonderfie.R.anim.l;
    }

    public static final class c {
        public static final int A = com.galnovio.wonderfie.R.id.A;
        public static final int F = com.galnovio.wonderfie.R.id.F;
        public static final int I = com.galnovio.wonderfie.R.id.I;
        public static final int U = com.galnovio.wonderfie.R.id.U;
        public static final int aA = com.galnovio.wonderfie.R.id.aA;
        public static final int aF = com.galnovio.wonderfie.R.id.aF;
        public static final int aV = com.galnovio.wonderfie.R.id.aV;
        public static final int ab = com.galnovio.wonderfie.R.id.ab;
        public static final int bA = com.galnovio.wonderfie.R.id.bA;
        public static final int bC = com.galnovio.wonderfie.R.id.bC;
        public static final int bD = com.galnovio.wonderfie.R.id.bD;
        public static final int bE = com.galnovio.wonderfie.R.id.bE;
        public static final int bT = com.galnovio.wonderfie.R.id.bT;
        public static final int bW = com.galnovio.wonderfie.R.id.bW;
        public static final int bb = com.galnovio.wonderfie.R.id.bb;
        public static final int bi = com.galnovio.wonderfie.R.id.bi;
        public static final int bj = com.galnovio.wonderfie.R.id.bj;
        public static final int bk = com.galnovio.wonderfie.R.id.bk;
        public static final int g = com.galnovio.wonderfie.R.id.g;
        public static final int h = com.galnovio.wonderfie.R.id.h;
        public static final int i = com.galnovio.wonderfie.R.id.i;
        public static final int v = com.galnovio.wonderfie.R.id.v;
    }

    public static final class d {
        public static final int C = com.galnovio.wonderfie.R.layout.c_1;
        public static final int F = com.galnovio.wonderfie.R.layout.f_1;
        public static final int d = com.galnovio.wonderfie.R.layout.d;
        public static final int e = com.galnovio.wonderfie.R.layout.e;
        public static final int l = com.galnovio.wonderfie.R.layout.l;
        public static final int w = com.galnovio.wonderfie.R.layout.w;
    }

    public static final class drawable {
        public static final int basic_menu_save = com.galnovio.wonderfie.R.drawable.basic_menu_save;
        public static final int book_menu_edit = com.galnovio.wonderfie.R.drawable.book_menu_edit;
        public static final int book_menu_edit_title = com.galnovio.wonderfie.R.drawable.book_menu_edit_title;
        public static final int book_menu_setbg = com.galnovio.wonderfie.R.drawable.book_menu_setbg;
    }

    public static final class id {
        public static final int book_grid = com.galnovio.wonderfie.R.id.book_grid;
        public static final int book_list_empty_refresh = com.galnovio.wonderfie.R.id.book_list_empty_refresh;
        public static final int book_list_grid = com.galnovio.wonderfie.R.id.book_list_grid;
        public static final int book_list_refresh = com.galnovio.wonderfie.R.id.book_list_refresh;
        public static final int empty_refresh_layout = com.galnovio.wonderfie.R.id.empty_refresh_layout;
        public static final int grid_refresh_layout = com.galnovio.wonderfie.R.id.grid_refresh_layout;
        public static final int user_book_grid = com.galnovio.wonderfie.R.id.user_book_grid;
    }

    public static final class layout {
        public static final int book_like_list = com.galnovio.wonderfie.R.layout.book_like_list;
        public static final int book_list_fragment = com.galnovio.wonderfie.R.layout.book_list_fragment;
        public static final int user_book_like_list = com.galnovio.wonderfie.R.layout.user_book_like_list;
    }

    public static final class string {
        public static final int ga_bookbasic_mylikes = com.galnovio.wonderfie.R.string.ga_bookbasic_mylikes;
        public static final int ga_bookbasic_view = com.galnovio.wonderfie.R.string.ga_bookbasic_view;
        public static final int ga_bookbasic_view_edit = com.galnovio.wonderfie.R.string.ga_bookbasic_view_edit;
        public static final int wf_basic_delete = com.galnovio.wonderfie.R.string.wf_basic_delete;
        public static final int wf_basic_delete_confirm = com.galnovio.wonderfie.R.string.wf_basic_delete_confirm;
        public static final int wf_basic_network_error = com.galnovio.wonderfie.R.string.wf_basic_network_error;
        public static final int wf_book_home_display = com.galnovio.wonderfie.R.string.wf_book_home_display;
        public static final int wf_book_like = com.galnovio.wonderfie.R.string.wf_book_like;
        public static final int wf_book_my_likes = com.galnovio.wonderfie.R.string.wf_book_my_likes;
        public static final int wf_book_share_content = com.galnovio.wonderfie.R.string.wf_book_share_content;
        public static final int wf_book_shelf_download_failed = com.galnovio.wonderfie.R.string.wf_book_shelf_download_failed;
        public static final int wf_book_shelf_download_progress = com.galnovio.wonderfie.R.string.wf_book_shelf_download_progress;
        public static final int wf_book_shelf_edit_page = com.galnovio.wonderfie.R.string.wf_book_shelf_edit_page;
        public static final int wf_book_shelf_edit_titleAndPms = com.galnovio.wonderfie.R.string.wf_book_shelf_edit_titleAndPms;
        public static final int wf_book_shelf_save_to_system = com.galnovio.wonderfie.R.string.wf_book_shelf_save_to_system;
        public static final int wf_book_shelf_unzip_error = com.galnovio.wonderfie.R.string.wf_book_shelf_unzip_error;
        public static final int wf_book_upload = com.galnovio.wonderfie.R.string.wf_book_upload;
        public static final int wf_book_upload_failed = com.galnovio.wonderfie.R.string.wf_book_upload_failed;
        public static final int wf_book_upload_first = com.galnovio.wonderfie.R.string.wf_book_upload_first;
        public static final int wf_book_upload_success = com.galnovio.wonderfie.R.string.wf_book_upload_success;
        public static final int wf_member_unlogin_msg = com.galnovio.wonderfie.R.string.wf_member_unlogin_msg;
    }
}
