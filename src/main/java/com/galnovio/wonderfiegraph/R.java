/*
 * Hand-written R of the graph screens: each member is the generated com.galnovio.wonderfie.R
 * constant of the same resource; the one-letter classes are anim (a), color (b), id (c),
 * layout (d) and menu (e).
 */
package com.galnovio.wonderfiegraph;

public final class R {
    public static final class a {
        public static final int a = com.galnovio.wonderfie.R.anim.a;
        public static final int b = com.galnovio.wonderfie.R.anim.b;
    }
    public static final class anim {
        public static final int edit_panel_in = com.galnovio.wonderfie.R.anim.edit_panel_in;
        public static final int edit_panel_out = com.galnovio.wonderfie.R.anim.edit_panel_out;
    }
    public static final class b {
        public static final int i = com.galnovio.wonderfie.R.color.i;
        public static final int j = com.galnovio.wonderfie.R.color.j;
    }
    public static final class c {
        public static final int E = com.galnovio.wonderfie.R.id.E;
        public static final int F = com.galnovio.wonderfie.R.id.F;
        public static final int G = com.galnovio.wonderfie.R.id.G;
        public static final int H = com.galnovio.wonderfie.R.id.H;
        public static final int T = com.galnovio.wonderfie.R.id.T;
        public static final int U = com.galnovio.wonderfie.R.id.U;
        public static final int Y = com.galnovio.wonderfie.R.id.Y;
        public static final int a = com.galnovio.wonderfie.R.id.a;
        public static final int aD = com.galnovio.wonderfie.R.id.aD;
        public static final int aE = com.galnovio.wonderfie.R.id.aE;
        public static final int aG = com.galnovio.wonderfie.R.id.aG;
        public static final int aH = com.galnovio.wonderfie.R.id.aH;
        public static final int aJ = com.galnovio.wonderfie.R.id.aJ;
        public static final int aL = com.galnovio.wonderfie.R.id.aL;
        public static final int aW = com.galnovio.wonderfie.R.id.aW;
        public static final int aY = com.galnovio.wonderfie.R.id.aY;
        public static final int ab = com.galnovio.wonderfie.R.id.ab;
        public static final int ad = com.galnovio.wonderfie.R.id.ad;
        public static final int ae = com.galnovio.wonderfie.R.id.ae;
        public static final int ak = com.galnovio.wonderfie.R.id.ak;
        public static final int ar = com.galnovio.wonderfie.R.id.ar;
        public static final int as = com.galnovio.wonderfie.R.id.as;
        public static final int at = com.galnovio.wonderfie.R.id.at;
        public static final int au = com.galnovio.wonderfie.R.id.au;
        public static final int aw = com.galnovio.wonderfie.R.id.aw;
        public static final int ax = com.galnovio.wonderfie.R.id.ax;
        public static final int e = com.galnovio.wonderfie.R.id.e;
        public static final int l = com.galnovio.wonderfie.R.id.l;
        public static final int x = com.galnovio.wonderfie.R.id.x;
    }
    public static final class color {
        public static final int auto_level_normal = com.galnovio.wonderfie.R.color.auto_level_normal;
        public static final int auto_level_selected = com.galnovio.wonderfie.R.color.auto_level_selected;
        public static final int edit_progress = com.galnovio.wonderfie.R.color.edit_progress;
        public static final int edit_progress_accent = com.galnovio.wonderfie.R.color.edit_progress_accent;
        public static final int edit_progress_background = com.galnovio.wonderfie.R.color.edit_progress_background;
        public static final int edit_tab_text = com.galnovio.wonderfie.R.color.edit_tab_text;
        public static final int edit_tab_text_active = com.galnovio.wonderfie.R.color.edit_tab_text_active;
        public static final int picbot_auto_level_background = com.galnovio.wonderfie.R.color.picbot_auto_level_background;
        public static final int picbot_auto_level_selected = com.galnovio.wonderfie.R.color.picbot_auto_level_selected;
        public static final int picbot_no_face_text = com.galnovio.wonderfie.R.color.picbot_no_face_text;
    }
    public static final class d {
        public static final int f = com.galnovio.wonderfie.R.layout.f;
        public static final int g = com.galnovio.wonderfie.R.layout.g;
    }
    public static final class drawable {
        public static final int basic_ic_border_close = com.galnovio.wonderfie.R.drawable.basic_ic_border_close;
        public static final int basic_ic_border_zoom = com.galnovio.wonderfie.R.drawable.basic_ic_border_zoom;
        public static final int basic_ic_download_more = com.galnovio.wonderfie.R.drawable.basic_ic_download_more;
        public static final int basic_ic_subtool_selected_arrow = com.galnovio.wonderfie.R.drawable.basic_ic_subtool_selected_arrow;
        public static final int graph_auto_left = com.galnovio.wonderfie.R.drawable.graph_auto_left;
        public static final int graph_auto_mid = com.galnovio.wonderfie.R.drawable.graph_auto_mid;
        public static final int graph_auto_right = com.galnovio.wonderfie.R.drawable.graph_auto_right;
        public static final int graph_icon_hand_active = com.galnovio.wonderfie.R.drawable.graph_icon_hand_active;
        public static final int graph_refresh = com.galnovio.wonderfie.R.drawable.graph_refresh;
        public static final int graph_seekbar_progress_style = com.galnovio.wonderfie.R.drawable.graph_seekbar_progress_style;
        public static final int graph_seekbar_thumb = com.galnovio.wonderfie.R.drawable.graph_seekbar_thumb;
        public static final int picbot_menu_line = com.galnovio.wonderfie.R.drawable.picbot_menu_line;
    }
    public static final class e {
        public static final int b = com.galnovio.wonderfie.R.menu.b;
    }
    public static final class id {
        public static final int actionbar_back = com.galnovio.wonderfie.R.id.actionbar_back;
        public static final int actionbar_cancel = com.galnovio.wonderfie.R.id.actionbar_cancel;
        public static final int actionbar_compare = com.galnovio.wonderfie.R.id.actionbar_compare;
        public static final int actionbar_done = com.galnovio.wonderfie.R.id.actionbar_done;
        public static final int actionbar_save = com.galnovio.wonderfie.R.id.actionbar_save;
        public static final int edit_auto_level = com.galnovio.wonderfie.R.id.edit_auto_level;
        public static final int edit_compare = com.galnovio.wonderfie.R.id.edit_compare;
        public static final int edit_hand = com.galnovio.wonderfie.R.id.edit_hand;
        public static final int edit_image = com.galnovio.wonderfie.R.id.edit_image;
        public static final int edit_menu_bar = com.galnovio.wonderfie.R.id.edit_menu_bar;
        public static final int edit_menu_scroll = com.galnovio.wonderfie.R.id.edit_menu_scroll;
        public static final int edit_panel_close = com.galnovio.wonderfie.R.id.edit_panel_close;
        public static final int edit_progress_acne = com.galnovio.wonderfie.R.id.edit_progress_acne;
        public static final int edit_progress_blur = com.galnovio.wonderfie.R.id.edit_progress_blur;
        public static final int edit_progress_enlarger = com.galnovio.wonderfie.R.id.edit_progress_enlarger;
        public static final int edit_progress_slimming = com.galnovio.wonderfie.R.id.edit_progress_slimming;
        public static final int edit_progress_whiten = com.galnovio.wonderfie.R.id.edit_progress_whiten;
        public static final int edit_reset_adjust = com.galnovio.wonderfie.R.id.edit_reset_adjust;
        public static final int edit_reset_all = com.galnovio.wonderfie.R.id.edit_reset_all;
        public static final int edit_tab_acne = com.galnovio.wonderfie.R.id.edit_tab_acne;
        public static final int edit_tab_adjust = com.galnovio.wonderfie.R.id.edit_tab_adjust;
        public static final int edit_tab_auto = com.galnovio.wonderfie.R.id.edit_tab_auto;
        public static final int edit_tab_blur = com.galnovio.wonderfie.R.id.edit_tab_blur;
        public static final int edit_tab_breast = com.galnovio.wonderfie.R.id.edit_tab_breast;
        public static final int edit_tab_enlarger = com.galnovio.wonderfie.R.id.edit_tab_enlarger;
        public static final int edit_tab_filter = com.galnovio.wonderfie.R.id.edit_tab_filter;
        public static final int edit_tab_heighten = com.galnovio.wonderfie.R.id.edit_tab_heighten;
        public static final int edit_tab_slimming = com.galnovio.wonderfie.R.id.edit_tab_slimming;
        public static final int edit_tab_whiten = com.galnovio.wonderfie.R.id.edit_tab_whiten;
        public static final int edit_tool_container = com.galnovio.wonderfie.R.id.edit_tool_container;
        public static final int edit_tool_panel = com.galnovio.wonderfie.R.id.edit_tool_panel;
        public static final int menu_save = com.galnovio.wonderfie.R.id.menu_save;
    }
    public static final class layout {
        public static final int activity_edit = com.galnovio.wonderfie.R.layout.activity_edit;
        public static final int picbot_edit_actionbar = com.galnovio.wonderfie.R.layout.picbot_edit_actionbar;
    }
    public static final class menu {
        public static final int edit = com.galnovio.wonderfie.R.menu.edit;
    }
    public static final class string {
        public static final int ga_filter = com.galnovio.wonderfie.R.string.ga_filter;
        public static final int ga_graph_changebg = com.galnovio.wonderfie.R.string.ga_graph_changebg;
        public static final int ga_graph_cut = com.galnovio.wonderfie.R.string.ga_graph_cut;
        public static final int ga_graph_edit_acne = com.galnovio.wonderfie.R.string.ga_graph_edit_acne;
        public static final int ga_graph_edit_breast = com.galnovio.wonderfie.R.string.ga_graph_edit_breast;
        public static final int ga_graph_edit_enlarger = com.galnovio.wonderfie.R.string.ga_graph_edit_enlarger;
        public static final int ga_graph_edit_heighten = com.galnovio.wonderfie.R.string.ga_graph_edit_heighten;
        public static final int ga_graph_edit_slimming = com.galnovio.wonderfie.R.string.ga_graph_edit_slimming;
        public static final int ga_save = com.galnovio.wonderfie.R.string.ga_save;
        public static final int wf_graph_background_crop_tip = com.galnovio.wonderfie.R.string.wf_graph_background_crop_tip;
        public static final int wf_graph_edit_auto_level0 = com.galnovio.wonderfie.R.string.wf_graph_edit_auto_level0;
        public static final int wf_graph_edit_brightness = com.galnovio.wonderfie.R.string.wf_graph_edit_brightness;
        public static final int wf_graph_edit_color = com.galnovio.wonderfie.R.string.wf_graph_edit_color;
        public static final int wf_graph_edit_contrast = com.galnovio.wonderfie.R.string.wf_graph_edit_contrast;
        public static final int wf_graph_edit_no_face = com.galnovio.wonderfie.R.string.wf_graph_edit_no_face;
        public static final int wf_graph_edit_saturation = com.galnovio.wonderfie.R.string.wf_graph_edit_saturation;
        public static final int wf_graph_filter = com.galnovio.wonderfie.R.string.wf_graph_filter;
        public static final int wf_graph_synthesis_photo = com.galnovio.wonderfie.R.string.wf_graph_synthesis_photo;
        public static final int wf_source_download_more = com.galnovio.wonderfie.R.string.wf_source_download_more;
        public static final int wf_source_text_input_hint = com.galnovio.wonderfie.R.string.wf_source_text_input_hint;
    }
}
