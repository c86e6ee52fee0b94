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

    public static final class anim {
        public static final int page_in = com.galnovio.wonderfie.R.anim.page_in;
        public static final int page_in_reverse = com.galnovio.wonderfie.R.anim.page_in_reverse;
        public static final int page_out = com.galnovio.wonderfie.R.anim.page_out;
        public static final int page_out_reverse = com.galnovio.wonderfie.R.anim.page_out_reverse;
        public static final int panel_in = com.galnovio.wonderfie.R.anim.panel_in;
        public static final int select_blink = com.galnovio.wonderfie.R.anim.select_blink;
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
        public static final int T = com.galnovio.wonderfie.R.id.T;
    }

    public static final class d {
        public static final int C = com.galnovio.wonderfie.R.layout.c_1;
        public static final int F = com.galnovio.wonderfie.R.layout.f_1;
        public static final int d = com.galnovio.wonderfie.R.layout.d;
        public static final int e = com.galnovio.wonderfie.R.layout.e;
        public static final int l = com.galnovio.wonderfie.R.layout.l;
        public static final int w = com.galnovio.wonderfie.R.layout.w;
        public static final int u = com.galnovio.wonderfie.R.layout.u;
    }

    public static final class drawable {
        public static final int basic_menu_save = com.galnovio.wonderfie.R.drawable.basic_menu_save;
        public static final int book_menu_edit = com.galnovio.wonderfie.R.drawable.book_menu_edit;
        public static final int book_menu_edit_title = com.galnovio.wonderfie.R.drawable.book_menu_edit_title;
        public static final int book_menu_setbg = com.galnovio.wonderfie.R.drawable.book_menu_setbg;
        public static final int article_align_center = com.galnovio.wonderfie.R.drawable.article_align_center;
        public static final int article_align_left = com.galnovio.wonderfie.R.drawable.article_align_left;
        public static final int article_align_right = com.galnovio.wonderfie.R.drawable.article_align_right;
        public static final int article_size_large = com.galnovio.wonderfie.R.drawable.article_size_large;
        public static final int article_size_larger_2 = com.galnovio.wonderfie.R.drawable.article_size_larger_2;
        public static final int article_size_normal = com.galnovio.wonderfie.R.drawable.article_size_normal;
        public static final int article_size_small = com.galnovio.wonderfie.R.drawable.article_size_small;
        public static final int basic_ic_border_close = com.galnovio.wonderfie.R.drawable.basic_ic_border_close;
        public static final int basic_ic_border_zoom = com.galnovio.wonderfie.R.drawable.basic_ic_border_zoom;
        public static final int basic_list_selector = com.galnovio.wonderfie.R.drawable.basic_list_selector;
        public static final int basic_pop_menu_light_bg = com.galnovio.wonderfie.R.drawable.basic_pop_menu_light_bg;
        public static final int mag_edit_addpic = com.galnovio.wonderfie.R.drawable.mag_edit_addpic;
        public static final int mag_edit_defarticle_bg = com.galnovio.wonderfie.R.drawable.mag_edit_defarticle_bg;
        public static final int mag_edit_defarticle_bg_select = com.galnovio.wonderfie.R.drawable.mag_edit_defarticle_bg_select;
        public static final int mag_edit_deftext_bg = com.galnovio.wonderfie.R.drawable.mag_edit_deftext_bg;
        public static final int mag_edit_deftext_bg_select = com.galnovio.wonderfie.R.drawable.mag_edit_deftext_bg_select;
        public static final int mag_ic_edit_menu_change = com.galnovio.wonderfie.R.drawable.mag_ic_edit_menu_change;
        public static final int mag_ic_edit_menu_filter = com.galnovio.wonderfie.R.drawable.mag_ic_edit_menu_filter;
        public static final int mag_ic_edit_menu_people = com.galnovio.wonderfie.R.drawable.mag_ic_edit_menu_people;
        public static final int mag_ic_edit_menu_replace = com.galnovio.wonderfie.R.drawable.mag_ic_edit_menu_replace;
        public static final int mag_ic_edit_menu_text = com.galnovio.wonderfie.R.drawable.mag_ic_edit_menu_text;
        public static final int mag_ic_edit_switch_font = com.galnovio.wonderfie.R.drawable.mag_ic_edit_switch_font;
        public static final int mag_ic_edit_switch_kb = com.galnovio.wonderfie.R.drawable.mag_ic_edit_switch_kb;
    }

    public static final class id {
        public static final int book_grid = com.galnovio.wonderfie.R.id.book_grid;
        public static final int book_list_empty_refresh = com.galnovio.wonderfie.R.id.book_list_empty_refresh;
        public static final int book_list_grid = com.galnovio.wonderfie.R.id.book_list_grid;
        public static final int book_list_refresh = com.galnovio.wonderfie.R.id.book_list_refresh;
        public static final int empty_refresh_layout = com.galnovio.wonderfie.R.id.empty_refresh_layout;
        public static final int grid_refresh_layout = com.galnovio.wonderfie.R.id.grid_refresh_layout;
        public static final int user_book_grid = com.galnovio.wonderfie.R.id.user_book_grid;
        public static final int photo_container = com.galnovio.wonderfie.R.id.photo_container;
        public static final int top_layout = com.galnovio.wonderfie.R.id.top_layout;
        public static final int selected_count_text = com.galnovio.wonderfie.R.id.selected_count_text;
        public static final int confirm_button = com.galnovio.wonderfie.R.id.confirm_button;
        public static final int thumbnail_scroll = com.galnovio.wonderfie.R.id.thumbnail_scroll;
        public static final int thumbnail_container = com.galnovio.wonderfie.R.id.thumbnail_container;
        public static final int thumbnail_image = com.galnovio.wonderfie.R.id.thumbnail_image;
        public static final int selected_mark = com.galnovio.wonderfie.R.id.selected_mark;
        public static final int drawer_layout = com.galnovio.wonderfie.R.id.drawer_layout;
        public static final int mag_main_content = com.galnovio.wonderfie.R.id.mag_main_content;
        public static final int mag_left_menu = com.galnovio.wonderfie.R.id.mag_left_menu;
        public static final int mag_create = com.galnovio.wonderfie.R.id.mag_create;
        public static final int mag_page_image = com.galnovio.wonderfie.R.id.mag_page_image;
        public static final int mag_page_number = com.galnovio.wonderfie.R.id.mag_page_number;
        public static final int mag_page_prev = com.galnovio.wonderfie.R.id.mag_page_prev;
        public static final int mag_page_next = com.galnovio.wonderfie.R.id.mag_page_next;
        public static final int mag_page_add = com.galnovio.wonderfie.R.id.mag_page_add;
        public static final int magazine_list = com.galnovio.wonderfie.R.id.magazine_list;
        public static final int article_align = com.galnovio.wonderfie.R.id.article_align;
        public static final int article_align_icon = com.galnovio.wonderfie.R.id.article_align_icon;
        public static final int article_bg_container = com.galnovio.wonderfie.R.id.article_bg_container;
        public static final int article_container = com.galnovio.wonderfie.R.id.article_container;
        public static final int article_panel = com.galnovio.wonderfie.R.id.article_panel;
        public static final int article_size = com.galnovio.wonderfie.R.id.article_size;
        public static final int article_size_icon = com.galnovio.wonderfie.R.id.article_size_icon;
        public static final int background_image = com.galnovio.wonderfie.R.id.background_image;
        public static final int book_text_done = com.galnovio.wonderfie.R.id.book_text_done;
        public static final int book_text_input = com.galnovio.wonderfie.R.id.book_text_input;
        public static final int color_list = com.galnovio.wonderfie.R.id.color_list;
        public static final int edit_done = com.galnovio.wonderfie.R.id.edit_done;
        public static final int edit_panel = com.galnovio.wonderfie.R.id.edit_panel;
        public static final int edit_text = com.galnovio.wonderfie.R.id.edit_text;
        public static final int font_list = com.galnovio.wonderfie.R.id.font_list;
        public static final int foreground_image = com.galnovio.wonderfie.R.id.foreground_image;
        public static final int menu_icon = com.galnovio.wonderfie.R.id.menu_icon;
        public static final int menu_name = com.galnovio.wonderfie.R.id.menu_name;
        public static final int multi_touch_view = com.galnovio.wonderfie.R.id.multi_touch_view;
        public static final int page_container = com.galnovio.wonderfie.R.id.page_container;
        public static final int pic_container = com.galnovio.wonderfie.R.id.pic_container;
        public static final int pic_slots = com.galnovio.wonderfie.R.id.pic_slots;
        public static final int picker_layout = com.galnovio.wonderfie.R.id.picker_layout;
        public static final int picker_list = com.galnovio.wonderfie.R.id.picker_list;
        public static final int scroll_view = com.galnovio.wonderfie.R.id.scroll_view;
        public static final int switch_font = com.galnovio.wonderfie.R.id.switch_font;
        public static final int text_bg_container = com.galnovio.wonderfie.R.id.text_bg_container;
        public static final int text_container = com.galnovio.wonderfie.R.id.text_container;
        public static final int transition_image = com.galnovio.wonderfie.R.id.transition_image;
        public static final int page_edit_container = com.galnovio.wonderfie.R.id.page_edit_container;
        public static final int page_edit_save = com.galnovio.wonderfie.R.id.page_edit_save;
        public static final int page_list = com.galnovio.wonderfie.R.id.page_list;
    }

    public static final class layout {
        public static final int book_like_list = com.galnovio.wonderfie.R.layout.book_like_list;
        public static final int book_list_fragment = com.galnovio.wonderfie.R.layout.book_list_fragment;
        public static final int user_book_like_list = com.galnovio.wonderfie.R.layout.user_book_like_list;
        public static final int free_comb_mag_select_image = com.galnovio.wonderfie.R.layout.free_comb_mag_select_image;
        public static final int free_comb_mag_selected_item = com.galnovio.wonderfie.R.layout.free_comb_mag_selected_item;
        public static final int free_comb_mag_main = com.galnovio.wonderfie.R.layout.free_comb_mag_main;
        public static final int free_comb_mag_page = com.galnovio.wonderfie.R.layout.free_comb_mag_page;
        public static final int free_comb_mag_menu = com.galnovio.wonderfie.R.layout.free_comb_mag_menu;
        public static final int magazine_template = com.galnovio.wonderfie.R.layout.magazine_template;
        public static final int book_text_edit = com.galnovio.wonderfie.R.layout.book_text_edit;
        public static final int fragment_mag_detail_edit = com.galnovio.wonderfie.R.layout.fragment_mag_detail_edit;
        public static final int item_pop_menu = com.galnovio.wonderfie.R.layout.item_pop_menu;
        public static final int book_page_select = com.galnovio.wonderfie.R.layout.book_page_select;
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
        public static final int wf_book_shelf_edit_temp_error = com.galnovio.wonderfie.R.string.wf_book_shelf_edit_temp_error;
        public static final int wf_book_make_pick_max = com.galnovio.wonderfie.R.string.wf_book_make_pick_max;
        public static final int wf_book_make_atleast = com.galnovio.wonderfie.R.string.wf_book_make_atleast;
        public static final int ga_photo_select = com.galnovio.wonderfie.R.string.ga_photo_select;
        public static final int wf_basic_selected = com.galnovio.wonderfie.R.string.wf_basic_selected;
        public static final int ga_freecombmag = com.galnovio.wonderfie.R.string.ga_freecombmag;
        public static final int wf_book_make_title = com.galnovio.wonderfie.R.string.wf_book_make_title;
        public static final int wf_book_make_pages = com.galnovio.wonderfie.R.string.wf_book_make_pages;
        public static final int wf_book_make_templates = com.galnovio.wonderfie.R.string.wf_book_make_templates;
        public static final int ga_bookbasic_synthesis = com.galnovio.wonderfie.R.string.ga_bookbasic_synthesis;
        public static final int ga_filter = com.galnovio.wonderfie.R.string.ga_filter;
        public static final int ga_freecombmag_changepic = com.galnovio.wonderfie.R.string.ga_freecombmag_changepic;
        public static final int ga_portrit = com.galnovio.wonderfie.R.string.ga_portrit;
        public static final int wf_book_make_img_replace = com.galnovio.wonderfie.R.string.wf_book_make_img_replace;
        public static final int wf_book_make_text_add = com.galnovio.wonderfie.R.string.wf_book_make_text_add;
        public static final int wf_graph_filter = com.galnovio.wonderfie.R.string.wf_graph_filter;
        public static final int wf_graph_portriat = com.galnovio.wonderfie.R.string.wf_graph_portriat;
        public static final int wf_graph_synthesis_photo = com.galnovio.wonderfie.R.string.wf_graph_synthesis_photo;
        public static final int wf_book_make_save = com.galnovio.wonderfie.R.string.wf_book_make_save;
    }
}
