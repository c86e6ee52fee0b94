/*
 * Hand-written R of the graph screens: each member is the generated com.galnovio.wonderfie.R
 * constant of the same resource.
 */
package com.galnovio.wonderfiegraph;

public final class R {
    public static final class anim {
        public static final int edit_panel_in = com.galnovio.wonderfie.R.anim.edit_panel_in;
        public static final int edit_panel_out = com.galnovio.wonderfie.R.anim.edit_panel_out;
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
    public static final class drawable {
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
        public static final int ga_graph_edit_acne = com.galnovio.wonderfie.R.string.ga_graph_edit_acne;
        public static final int ga_graph_edit_breast = com.galnovio.wonderfie.R.string.ga_graph_edit_breast;
        public static final int ga_graph_edit_enlarger = com.galnovio.wonderfie.R.string.ga_graph_edit_enlarger;
        public static final int ga_graph_edit_heighten = com.galnovio.wonderfie.R.string.ga_graph_edit_heighten;
        public static final int ga_graph_edit_slimming = com.galnovio.wonderfie.R.string.ga_graph_edit_slimming;
        public static final int ga_save = com.galnovio.wonderfie.R.string.ga_save;
        public static final int wf_graph_edit_auto_level0 = com.galnovio.wonderfie.R.string.wf_graph_edit_auto_level0;
        public static final int wf_graph_edit_brightness = com.galnovio.wonderfie.R.string.wf_graph_edit_brightness;
        public static final int wf_graph_edit_color = com.galnovio.wonderfie.R.string.wf_graph_edit_color;
        public static final int wf_graph_edit_contrast = com.galnovio.wonderfie.R.string.wf_graph_edit_contrast;
        public static final int wf_graph_edit_no_face = com.galnovio.wonderfie.R.string.wf_graph_edit_no_face;
        public static final int wf_graph_edit_saturation = com.galnovio.wonderfie.R.string.wf_graph_edit_saturation;
        public static final int wf_graph_filter = com.galnovio.wonderfie.R.string.wf_graph_filter;
    }
}
