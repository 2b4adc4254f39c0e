package com.cyterix.allinonenavbar;

public final class R {
    public static final class anim {
        public static final int disappear = 0x7f04000e;
        public static final int grow_from_bottom = 0x7f040010;
        public static final int grow_from_bottomleft_to_topright = 0x7f040011;
        public static final int grow_from_bottomright_to_topleft = 0x7f040012;
        public static final int grow_from_top = 0x7f040013;
        public static final int grow_from_topleft_to_bottomright = 0x7f040014;
        public static final int grow_from_topright_to_bottomleft = 0x7f040015;
        public static final int pump_bottom = 0x7f040019;
        public static final int pump_top = 0x7f04001a;
        public static final int rail = 0x7f04001b;
        public static final int shrink_from_bottom = 0x7f04001d;
        public static final int shrink_from_bottomleft_to_topright = 0x7f04001e;
        public static final int shrink_from_bottomright_to_topleft = 0x7f04001f;
        public static final int shrink_from_top = 0x7f040020;
        public static final int shrink_from_topleft_to_bottomright = 0x7f040021;
        public static final int shrink_from_topright_to_bottomleft = 0x7f040022;
    }

    public static final class color {
        public static final int nav_bar_bg = 0x7f0b0096;
        public static final int nav_bar_label_color = 0x7f0b0099;
    }

    public static final class dimen {
        public static final int nav_bar_height = 0x7f080030;
        public static final int nav_bar_icon_padding_horizontal = 0x7f080031;
        public static final int nav_bar_icon_padding_vertical = 0x7f080032;
        public static final int nav_bar_item_size = 0x7f080033;
        public static final int nav_bar_item_vertical_text_size = 0x7f080034;
        public static final int nav_bar_label_text_size = 0x7f080035;
    }

    public static final class drawable {
        public static final int action_item_btn_selector = 0x7f020047;
        public static final int arrow_down = 0x7f020054;
        public static final int arrow_up = 0x7f020055;
        public static final int icon = 0x7f020107;
        public static final int nav_bar_bg_left_line_ = 0x7f020138;
        public static final int nav_bar_divider = 0x7f020139;
        public static final int nav_bar_item_bg = 0x7f020147;
        public static final int nav_bar_item_bg_left = 0x7f020148;
        public static final int nav_bar_item_selected_bg = 0x7f020149;
        public static final int nav_bar_menu_split = 0x7f02014a;
        public static final int nav_bg = 0x7f02014b;
        public static final int nav_bg_left_line = 0x7f02014c;
        public static final int nav_bg_left_line_selected = 0x7f02014d;
        public static final int nav_bg_right_line = 0x7f02014e;
        public static final int nav_bg_right_line_ = 0x7f02014f;
        public static final int nav_bg_right_line_selected = 0x7f020150;
        public static final int nav_item_selected_bg_xml = 0x7f020151;
        public static final int popup = 0x7f02020e;
    }

    public static final class id {
        public static final int arrow_down = 0x7f0c0189;
        public static final int arrow_up = 0x7f0c0188;
        public static final int iv_icon = 0x7f0c0180;
        public static final int nav_bar_item_tag_men_item = 0x7f0c0011;
        public static final int navBarLabel = 0x7f0c0183;
        public static final int navBarLeftIcon = 0x7f0c0182;
        public static final int navBarMenuContainer = 0x7f0c0185;
        public static final int navBarMenuIcon = 0x7f0c017f;
        public static final int scrNavBar = 0x7f0c0184;
        public static final int scroller = 0x7f0c0186;
        public static final int tracks = 0x7f0c0187;
        public static final int tv_title = 0x7f0c0181;
    }

    public static final class layout {
        public static final int nav_bar_action_bar_menu_item = 0x7f03005b;
        public static final int nav_bar_action_item_horizontal = 0x7f03005c;
        public static final int nav_bar_action_item_vertical = 0x7f03005d;
        public static final int nav_bar_horiz_separator = 0x7f03005e;
        public static final int nav_bar_main = 0x7f03005f;
        public static final int nav_bar_popup_horizontal = 0x7f030060;
        public static final int nav_bar_popup_vertical = 0x7f030061;
    }

    public static final class string {
        public static final int app_name = 0x7f060143;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f090005;
        public static final int AppTheme = 0x7f090091;
        public static final int Animations = 0x7f090086;
        public static final int Animations_PopUpMenu = 0x7f09008c;
        public static final int Animations_PopUpMenu_Center = 0x7f09008d;
        public static final int Animations_PopUpMenu_Left = 0x7f09008e;
        public static final int Animations_PopUpMenu_Reflect = 0x7f09008f;
        public static final int Animations_PopUpMenu_Right = 0x7f090090;
        public static final int Animations_PopDownMenu = 0x7f090087;
        public static final int Animations_PopDownMenu_Center = 0x7f090088;
        public static final int Animations_PopDownMenu_Left = 0x7f090089;
        public static final int Animations_PopDownMenu_Reflect = 0x7f09008a;
        public static final int Animations_PopDownMenu_Right = 0x7f09008b;
    }
}
