package com.welrevo.sdk;

public final class R {
    public R() {
        throw new RuntimeException("Stub!");
    }
    public static final class attr {
        public static final int animationGif=0x02010000;
        public static final int size=0x02010001;
        public static final int category=0x02010002;
        public static final int icon_frontscreen=0x02010003;
        public static final int invertable=0x02010004;

        public attr() {
            throw new RuntimeException("Stub!");
        }
    }
    public static final class dimen {
        public static final int navigation_panel_height=0x02060000;
        public static final int popup_flip_padding_top=0x02060001;
        public static final int popup_flip_padding_side=0x02060002;

        public dimen() {
            throw new RuntimeException("Stub!");
        }
    }
    public static final class drawable {
        public static final int action_bar_p2b_btn=0x02020000;
        public static final int bs_flip_content_image=0x02020001;
        public static final int bs_notif_dot_line=0x02020002;
        public static final int bs_notification_shape=0x02020003;
        public static final int bs_ok_button=0x02020004;
        public static final int bs_ok_button_white=0x02020017;
        public static final int bs_ok_hover=0x02020005;
        public static final int bs_ok_hover_white=0x02020018;
        public static final int bs_ok_normal=0x02020006;
        public static final int bs_ok_normal_white=0x02020019;
        public static final int bs_ok_tap=0x02020007;
        public static final int bs_ok_tap_white=0x0202001a;
        public static final int bs_popup_pattern=0x02020008;
        public static final int dot_line=0x02020009;
        public static final int flip_device_animation=0x0202000a;
        public static final int flip_popup_bg=0x0202000b;
        public static final int ic_menu_p2b=0x0202000c;
        public static final int ic_menu_p2b_active=0x0202000d;
        public static final int list_icon=0x0202000e;
        public static final int popup_img_rotatethephone=0x0202000f;
        public static final int popup_pattern=0x02020010;
        public static final int template_icon=0x02020011;
        public static final int widget_clocks_icon=0x02020012;
        public static final int widget_clocks_icon_black=0x02020015;
        public static final int widget_dot_line=0x02020013;
        public static final int widget_footer_buttom_black=0x02020016;
        public static final int widget_footer_button=0x02020014;
        public static final int flip_the_phone_bg_black=0x0202001b;
        public static final int flip_the_phone_bg_white=0x0202001c;

        public drawable() {
            throw new RuntimeException("Stub!");
        }
    }
    public static final class id {
        public static final int large=0x02040000;
        public static final int medium=0x02040001;
        public static final int medium_half=0x02040002;
        public static final int small=0x02040003;
        public static final int tiny=0x02040004;
        public static final int extra_large=0x02040005;
        public static final int full_screen=0x02040006;
        public static final int Social=0x02040008;
        public static final int Communication=0x02040007;
        public static final int Productivity=0x02040009;
        public static final int Entertainment=0x0204000a;
        public static final int Tools=0x0204000b;
        public static final int Children=0x0204000c;
        public static final int Lifestyle=0x0204000d;
        public static final int HealthAndFitness=0x0204000e;
        public static final int Business=0x0204000f;
        public static final int BooksAndMagazines=0x02040010;
        public static final int News=0x02040011;
        public static final int Weather=0x02040012;
        public static final int Travel=0x02040013;
        public static final int Education=0x02040014;
        public static final int Personalisation=0x02040015;
        public static final int Games=0x02040016;
        public static final int Cover=0x02040017;
        public static final int Panel=0x02040018;
        public static final int main_layout=0x02040019;
        public static final int notification_layout=0x0204001a;
        public static final int button_ok=0x0204001b;
        public static final int button_cancel=0x0204001c;
        public static final int button_action=0x0204001d;
        public static final int flip_popup_image=0x0204001e;
        public static final int flip_popup_title=0x0204001f;
        public static final int flip_popup_description=0x02040020;
        public static final int widget_root=0x02040021;
        public static final int footer=0x02040022;
        public static final int left_text=0x02040023;
        public static final int right_text=0x02040024;
        public static final int content=0x02040025;
        public static final int bottom_line=0x02040026;
        public static final int more_layout=0x02040027;
        public static final int more=0x02040028;
        public static final int dot_line=0x02040029;
        public static final int more_text=0x0204002a;
        public static final int more_image=0x0204002b;
        public static final int icon=0x0204002c;
        public static final int template_widget_icon=0x0204002d;
        public static final int template_widget_title=0x0204002e;
        public static final int template_widget_title_date=0x0204002f;
        public static final int template_widget_line=0x02040030;
        public static final int template_widget_content=0x02040031;
        public static final int loading_data=0x02040032;
        public static final int template_widget_text=0x02040033;
        public static final int template_widget_button=0x02040034;
        public static final int fake_bottom=0x02040035;
        public static final int background_image=0x02040036;

        public id() {
            throw new RuntimeException("Stub!");
        }
    }
    public static final class integer {
        public static final int vibration_time=0x02050000;

        public integer() {
            throw new RuntimeException("Stub!");
        }
    }
    public static final class layout {
        public static final int bs_notification=0x02030000;
        public static final int flip_layout=0x02030001;
        public static final int template_widget_icon_footer=0x02030003;
        public static final int template_widget_icon_header=0x02030004;
        public static final int template_widget_loading_data=0x02030005;
        public static final int template_widget_text=0x02030006;
        public static final int template_widget_text_and_button=0x02030007;
        public static final int template_widget_tiny=0x02030008;
        public static final int modern_widget_footer_template=0x02030002;
        public static final int modern_widget_footer_temlate_black=0x02030009;

        public layout() {
            throw new RuntimeException("Stub!");
        }
    }
    public static final class string {
        public static final int application_is_updated_on_bs=0x02070000;
        public static final int loading_data=0x02070001;
        public static final int flip_popup_default_title=0x02070002;
        public static final int flip_popup_default_description=0x02070003;
        public static final int d_ago=0x02070004;
        public static final int text_info=0x02070005;
        public static final int text_more=0x02070006;
        public static final int text_full=0x02070007;
        public static final int text_date=0x02070008;
        public static final int text_no_books=0x02070009;

        public string() {
            throw new RuntimeException("Stub!");
        }
    }
    public static final class styleable {
        public static final int[] BackscreenWidgetInfo=null;
        public static final int BackscreenWidgetInfo_size=0;
        public static final int BackscreenWidgetInfo_category=1;
        public static final int BackscreenWidgetInfo_icon_frontscreen=2;
        public static final int BackscreenWidgetInfo_invertable=3;
        public static final int[] GifView2=null;
        public static final int GifView2_animationGif=0;

        public styleable() {
            throw new RuntimeException("Stub!");
        }
    }
}
