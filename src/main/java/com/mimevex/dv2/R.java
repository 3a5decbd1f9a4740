package com.mimevex.dv2;

public final class R {

    private R() {}

    public static final class anim {
        public static int dialog_in=0x7f01000c;
        public static int dialog_out=0x7f01000d;
        public static int push_bottom_in=0x7f01000e;
        public static int push_bottom_out=0x7f01000f;
        public static int push_left_in=0x7f010010;
        public static int push_left_out=0x7f010011;
        public static int push_no_anim=0x7f010012;
        public static int push_right_in=0x7f010013;
        public static int push_right_out=0x7f010014;
        public static int push_top_in=0x7f010015;
        public static int push_top_out=0x7f010016;
        public static int slide_in_from_bottom=0x7f010017;
        public static int slide_in_from_top=0x7f010018;
        public static int slide_out_to_bottom=0x7f010019;
        public static int slide_out_to_top=0x7f01001a;

        private anim() {}
    }

    public static final class attr {
        public static int centered=0x7f02004b;
        public static int clipPadding=0x7f02004f;
        public static int fadeDelay=0x7f020082;
        public static int fadeLength=0x7f020083;
        public static int fades=0x7f020084;
        public static int fillColor=0x7f020086;
        public static int footerColor=0x7f020093;
        public static int footerIndicatorHeight=0x7f020094;
        public static int footerIndicatorStyle=0x7f020095;
        public static int footerIndicatorUnderlinePadding=0x7f020096;
        public static int footerLineHeight=0x7f020097;
        public static int footerPadding=0x7f020098;
        public static int gapWidth=0x7f02009a;
        public static int linePosition=0x7f0200e8;
        public static int lineWidth=0x7f0200e9;
        public static int pageColor=0x7f020103;
        public static int radius=0x7f020113;
        public static int selectedBold=0x7f020125;
        public static int selectedColor=0x7f020126;
        public static int snap=0x7f020130;
        public static int strokeColor=0x7f020138;
        public static int strokeWidth=0x7f020139;
        public static int titlePadding=0x7f020163;
        public static int topPadding=0x7f02016c;
        public static int unselectedColor=0x7f020173;
        public static int vpiCirclePageIndicatorStyle=0x7f020179;
        public static int vpiIconPageIndicatorStyle=0x7f02017a;
        public static int vpiLinePageIndicatorStyle=0x7f02017b;
        public static int vpiTabPageIndicatorStyle=0x7f02017c;
        public static int vpiTitlePageIndicatorStyle=0x7f02017d;
        public static int vpiUnderlinePageIndicatorStyle=0x7f02017e;

        private attr() {}
    }

    public static final class bool {
        /**
         * True if the circle indicator should be centered.
         */
        public static int default_circle_indicator_centered=0x7f030003;
        /**
         * True if the circle indicator should snap to the current item.
         */
        public static int default_circle_indicator_snap=0x7f030004;
        /**
         * True if the line indicator should be centered.
         */
        public static int default_line_indicator_centered=0x7f030005;
        /**
         * True if the selected title is bold.
         */
        public static int default_title_indicator_selected_bold=0x7f030006;
        /**
         * True if the underline indicator fades.
         */
        public static int default_underline_indicator_fades=0x7f030007;

        private bool() {}
    }

    public static final class color {
        public static int black=0x7f04001e;
        public static int black_half=0x7f04001f;
        public static int color_background=0x7f040028;
        public static int color_font=0x7f040029;
        public static int color_foreground=0x7f04002a;
        public static int color_gray=0x7f04002b;
        public static int color_main=0x7f04002c;
        public static int color_main_foreground=0x7f04002d;
        public static int color_main_foreground_half=0x7f04002e;
        public static int color_main_half=0x7f04002f;
        public static int color_page=0x7f040030;
        public static int default_circle_indicator_fill_color=0x7f040031;
        public static int default_circle_indicator_page_color=0x7f040032;
        public static int default_circle_indicator_stroke_color=0x7f040033;
        public static int default_line_indicator_selected_color=0x7f040034;
        public static int default_line_indicator_unselected_color=0x7f040035;
        public static int default_title_indicator_footer_color=0x7f040036;
        public static int default_title_indicator_selected_color=0x7f040037;
        public static int default_title_indicator_text_color=0x7f040038;
        public static int default_underline_indicator_selected_color=0x7f040039;
        public static int green=0x7f040044;
        public static int transparent=0x7f04006c;
        public static int vpi__background_holo_dark=0x7f04006d;
        public static int vpi__background_holo_light=0x7f04006e;
        public static int vpi__bright_foreground_disabled_holo_dark=0x7f04006f;
        public static int vpi__bright_foreground_disabled_holo_light=0x7f040070;
        public static int vpi__bright_foreground_holo_dark=0x7f040071;
        public static int vpi__bright_foreground_holo_light=0x7f040072;
        public static int vpi__bright_foreground_inverse_holo_dark=0x7f040073;
        public static int vpi__bright_foreground_inverse_holo_light=0x7f040074;
        public static int vpi__dark_theme=0x7f040075;
        public static int vpi__light_theme=0x7f040076;
        public static int white=0x7f040077;

        private color() {}
    }

    public static final class dimen {
        /**
         * Default radius of the circle indicator.
         */
        public static int default_circle_indicator_radius=0x7f050052;
        /**
         * Default stroke width of the circle indicator.
         */
        public static int default_circle_indicator_stroke_width=0x7f050053;
        /**
         * Default gap between lines.
         */
        public static int default_line_indicator_gap_width=0x7f050054;
        /**
         * Default line width.
         */
        public static int default_line_indicator_line_width=0x7f050055;
        /**
         * Default stroke width of the line indicator.
         */
        public static int default_line_indicator_stroke_width=0x7f050056;
        /**
         * Default clip padding of the title indicator.
         */
        public static int default_title_indicator_clip_padding=0x7f050057;
        public static int default_title_indicator_footer_indicator_height=0x7f050058;
        public static int default_title_indicator_footer_indicator_underline_padding=0x7f050059;
        /**
         * Default height of the footer line.
         */
        public static int default_title_indicator_footer_line_height=0x7f05005a;
        /**
         * Default footer padding of the title indicator.
         */
        public static int default_title_indicator_footer_padding=0x7f05005b;
        /**
         * Default text size of the title indicator.
         */
        public static int default_title_indicator_text_size=0x7f05005c;
        /**
         * Default title padding of the title indicator.
         */
        public static int default_title_indicator_title_padding=0x7f05005d;
        /**
         * Default top padding of the title indicator.
         */
        public static int default_title_indicator_top_padding=0x7f05005e;

        private dimen() {}
    }

    public static final class drawable {
        public static int arrow_right=0x7f060055;
        public static int battery_charged=0x7f060056;
        public static int battery_full=0x7f060057;
        public static int battery_low=0x7f060058;
        public static int battery_mid=0x7f060059;
        public static int begin=0x7f06005a;
        public static int change_cam=0x7f06005b;
        public static int cnt_link_mid_cam=0x7f06005c;
        public static int cnt_tab_file=0x7f06005d;
        public static int cnt_tab_file_normal=0x7f06005e;
        public static int cnt_tab_file_select=0x7f06005f;
        public static int cnt_tab_link=0x7f060060;
        public static int cnt_tab_link_normal=0x7f060061;
        public static int cnt_tab_link_select=0x7f060062;
        public static int cnt_tab_settings=0x7f060063;
        public static int cnt_tab_settings_normal=0x7f060064;
        public static int cnt_tab_settings_select=0x7f060065;
        public static int cnttm_round_conner_bg=0x7f060066;
        public static int dec_seek=0x7f060067;
        public static int dialog_modeselect_round_conner_bg=0x7f060068;
        public static int dialog_round_conner_bg=0x7f060069;
        public static int download_cancel=0x7f06006a;
        public static int download_del_round_conner_bg=0x7f06006b;
        public static int download_progress=0x7f06006c;
        public static int explorer_round_conner_bg=0x7f060094;
        public static int file_back=0x7f060095;
        public static int file_delete=0x7f060096;
        public static int file_download=0x7f060097;
        public static int file_edit=0x7f060098;
        public static int file_edit_cancel=0x7f060099;
        public static int file_item_not_selected=0x7f06009a;
        public static int file_item_selected=0x7f06009b;
        public static int file_item_videotag=0x7f06009c;
        public static int file_retry_btn_bg=0x7f06009d;
        public static int file_share=0x7f06009e;
        public static int file_tap_capture_normal=0x7f06009f;
        public static int file_tap_capture_selected=0x7f0600a0;
        public static int file_tap_video_normal=0x7f0600a1;
        public static int file_tap_video_selected=0x7f0600a2;
        public static int fsv_connect_bg_cam=0x7f0600a3;
        public static int fsv_connect_bg_click=0x7f0600a4;
        public static int fsv_connect_bg_go=0x7f0600a5;
        public static int fsv_connect_bg_ready=0x7f0600a6;
        public static int fsv_connect_btn_back_normal=0x7f0600a7;
        public static int fsv_connect_btn_back_press=0x7f0600a8;
        public static int fsv_connect_btn_back_selector=0x7f0600a9;
        public static int fsv_connect_btn_normal=0x7f0600aa;
        public static int fsv_connect_btn_press=0x7f0600ab;
        public static int fsv_connect_btn_selector=0x7f0600ac;
        public static int fsv_dialog_bg_round=0x7f0600ad;
        public static int fsv_exp_photo=0x7f0600ae;
        public static int fsv_exp_video=0x7f0600af;
        public static int fsv_file_btn_back_normal=0x7f0600b0;
        public static int fsv_file_btn_back_press=0x7f0600b1;
        public static int fsv_file_btn_back_selector=0x7f0600b2;
        public static int fsv_file_btn_cancel_normal=0x7f0600b3;
        public static int fsv_file_btn_cancel_press=0x7f0600b4;
        public static int fsv_file_btn_cancel_selector=0x7f0600b5;
        public static int fsv_file_btn_delete_normal=0x7f0600b6;
        public static int fsv_file_btn_delete_press=0x7f0600b7;
        public static int fsv_file_btn_delete_selector=0x7f0600b8;
        public static int fsv_file_btn_download_normal=0x7f0600b9;
        public static int fsv_file_btn_download_press=0x7f0600ba;
        public static int fsv_file_btn_download_selector=0x7f0600bb;
        public static int fsv_file_btn_edit_normal=0x7f0600bc;
        public static int fsv_file_btn_edit_press=0x7f0600bd;
        public static int fsv_file_btn_edit_selector=0x7f0600be;
        public static int fsv_file_btn_retry_normal=0x7f0600bf;
        public static int fsv_file_btn_retry_press=0x7f0600c0;
        public static int fsv_file_btn_retry_selector=0x7f0600c1;
        public static int fsv_file_btn_select_all_normal=0x7f0600c2;
        public static int fsv_file_btn_select_all_press=0x7f0600c3;
        public static int fsv_file_btn_select_all_selector=0x7f0600c4;
        public static int fsv_file_btn_select_none_normal=0x7f0600c5;
        public static int fsv_file_btn_select_none_press=0x7f0600c6;
        public static int fsv_file_btn_select_none_selector=0x7f0600c7;
        public static int fsv_file_btn_share_normal=0x7f0600c8;
        public static int fsv_file_btn_share_press=0x7f0600c9;
        public static int fsv_file_btn_share_selector=0x7f0600ca;
        public static int fsv_file_btn_tap_bg_normal=0x7f0600cb;
        public static int fsv_file_btn_tap_bg_selected=0x7f0600cc;
        public static int fsv_file_file_item_downloadtag=0x7f0600cd;
        public static int fsv_file_file_item_not_selected=0x7f0600ce;
        public static int fsv_file_file_item_selected=0x7f0600cf;
        public static int fsv_file_file_item_videotag=0x7f0600d0;
        public static int fsv_file_title_btn_delete_normal=0x7f0600d1;
        public static int fsv_file_title_btn_delete_press=0x7f0600d2;
        public static int fsv_file_title_btn_delete_selector=0x7f0600d3;
        public static int fsv_file_video_tag=0x7f0600d4;
        public static int fsv_list_default_img=0x7f0600d5;
        public static int fsv_prev_battery_charged=0x7f0600d6;
        public static int fsv_prev_battery_full=0x7f0600d7;
        public static int fsv_prev_battery_low=0x7f0600d8;
        public static int fsv_prev_battery_mid=0x7f0600d9;
        public static int fsv_prev_bg_cam=0x7f0600da;
        public static int fsv_prev_btn_album_normal=0x7f0600db;
        public static int fsv_prev_btn_album_press=0x7f0600dc;
        public static int fsv_prev_btn_album_selector=0x7f0600dd;
        public static int fsv_prev_btn_back_normal=0x7f0600de;
        public static int fsv_prev_btn_back_press=0x7f0600df;
        public static int fsv_prev_btn_back_selector=0x7f0600e0;
        public static int fsv_prev_btn_capture_auto_normal=0x7f0600e1;
        public static int fsv_prev_btn_capture_auto_press=0x7f0600e2;
        public static int fsv_prev_btn_capture_auto_selected=0x7f0600e3;
        public static int fsv_prev_btn_capture_motion_normal=0x7f0600e4;
        public static int fsv_prev_btn_capture_motion_press=0x7f0600e5;
        public static int fsv_prev_btn_capture_motion_selected=0x7f0600e6;
        public static int fsv_prev_btn_capture_normal_normal=0x7f0600e7;
        public static int fsv_prev_btn_capture_normal_press=0x7f0600e8;
        public static int fsv_prev_btn_capture_normal_selected=0x7f0600e9;
        public static int fsv_prev_btn_capture_timer_normal=0x7f0600ea;
        public static int fsv_prev_btn_capture_timer_press=0x7f0600eb;
        public static int fsv_prev_btn_capture_timer_selected=0x7f0600ec;
        public static int fsv_prev_btn_record_lapse_normal=0x7f0600ed;
        public static int fsv_prev_btn_record_lapse_press=0x7f0600ee;
        public static int fsv_prev_btn_record_lapse_selected=0x7f0600ef;
        public static int fsv_prev_btn_record_loop_normal=0x7f0600f0;
        public static int fsv_prev_btn_record_loop_press=0x7f0600f1;
        public static int fsv_prev_btn_record_loop_selected=0x7f0600f2;
        public static int fsv_prev_btn_record_normal_normal=0x7f0600f3;
        public static int fsv_prev_btn_record_normal_press=0x7f0600f4;
        public static int fsv_prev_btn_record_normal_selected=0x7f0600f5;
        public static int fsv_prev_btn_record_slow_normal=0x7f0600f6;
        public static int fsv_prev_btn_record_slow_press=0x7f0600f7;
        public static int fsv_prev_btn_record_slow_selected=0x7f0600f8;
        public static int fsv_prev_btn_setting_normal=0x7f0600f9;
        public static int fsv_prev_btn_setting_press=0x7f0600fa;
        public static int fsv_prev_btn_setting_selector=0x7f0600fb;
        public static int fsv_prev_btn_start_capture_auto=0x7f0600fc;
        public static int fsv_prev_btn_start_capture_motion=0x7f0600fd;
        public static int fsv_prev_btn_start_capture_normal=0x7f0600fe;
        public static int fsv_prev_btn_start_capture_timer=0x7f0600ff;
        public static int fsv_prev_btn_start_record_lapse=0x7f060100;
        public static int fsv_prev_btn_start_record_loop=0x7f060101;
        public static int fsv_prev_btn_start_record_normal=0x7f060102;
        public static int fsv_prev_btn_start_record_slow=0x7f060103;
        public static int fsv_prev_rec_normal=0x7f060104;
        public static int fsv_prev_rec_red=0x7f060105;
        public static int fsv_prev_sdcard=0x7f060106;
        public static int fsv_set_btn_back_normal=0x7f060107;
        public static int fsv_set_btn_back_press=0x7f060108;
        public static int fsv_set_btn_back_selector=0x7f060109;
        public static int fsv_set_dialog_cancel=0x7f06010a;
        public static int fsv_set_dialog_item_notselected=0x7f06010b;
        public static int fsv_set_dialog_item_selected=0x7f06010c;
        public static int ic_launcher_background=0x7f06010d;
        public static int ic_launcher_foreground=0x7f06010e;
        public static int item_file_videotag=0x7f06010f;
        public static int list_default_img=0x7f060110;
        public static int loading=0x7f060111;
        public static int loading_dark=0x7f060112;
        public static int logo=0x7f060113;
        public static int paramselect_dialog_bg=0x7f060120;
        public static int pic_default_img=0x7f060121;
        public static int playvideo_bottom_round_conner_bg=0x7f060122;
        public static int playvideo_btn_fallback_selector=0x7f060123;
        public static int playvideo_btn_forward_selector=0x7f060124;
        public static int playvideo_btn_pause_selector=0x7f060125;
        public static int playvideo_btn_start_selector=0x7f060126;
        public static int playvideo_fallback_normal=0x7f060127;
        public static int playvideo_fallback_press=0x7f060128;
        public static int playvideo_forward_normal=0x7f060129;
        public static int playvideo_forward_press=0x7f06012a;
        public static int playvideo_pause_normal=0x7f06012b;
        public static int playvideo_pause_press=0x7f06012c;
        public static int playvideo_round_conner_bg=0x7f06012d;
        public static int playvideo_start_normal=0x7f06012e;
        public static int playvideo_start_press=0x7f06012f;
        public static int progressbar_dark_loading_type=0x7f060130;
        public static int progressbar_loading_type=0x7f060131;
        public static int recording_icon=0x7f060132;
        public static int recording_icon_clear=0x7f060133;
        public static int round_conner_bg=0x7f060134;
        public static int seek_thumb=0x7f060135;
        public static int setting_back=0x7f060136;
        public static int video_back_normal=0x7f060139;
        public static int video_btn_file=0x7f06013a;
        public static int video_btn_setresolution=0x7f06013b;
        public static int video_captureauto_normal=0x7f06013c;
        public static int video_captureauto_selected=0x7f06013d;
        public static int video_capturenormal_normal=0x7f06013e;
        public static int video_capturenormal_selected=0x7f06013f;
        public static int video_capturetimer_normal=0x7f060140;
        public static int video_capturetimer_selected=0x7f060141;
        public static int video_capturetriple_normal=0x7f060142;
        public static int video_capturetriple_selected=0x7f060143;
        public static int video_capturing=0x7f060144;
        public static int video_recordfast_normal=0x7f060145;
        public static int video_recordfast_selected=0x7f060146;
        public static int video_recording_off=0x7f060147;
        public static int video_recording_on=0x7f060148;
        public static int video_recordloop_normal=0x7f060149;
        public static int video_recordloop_selected=0x7f06014a;
        public static int video_recordnormal_normal=0x7f06014b;
        public static int video_recordnormal_selected=0x7f06014c;
        public static int video_recordslow_normal=0x7f06014d;
        public static int video_recordslow_selected=0x7f06014e;
        public static int video_resolutionset_normal=0x7f06014f;
        public static int video_setting_normal=0x7f060150;
        public static int video_timeset_normal=0x7f060151;
        public static int vpi__tab_indicator=0x7f060152;
        public static int vpi__tab_selected_focused_holo=0x7f060153;
        public static int vpi__tab_selected_holo=0x7f060154;
        public static int vpi__tab_selected_pressed_holo=0x7f060155;
        public static int vpi__tab_unselected_focused_holo=0x7f060156;
        public static int vpi__tab_unselected_holo=0x7f060157;
        public static int vpi__tab_unselected_pressed_holo=0x7f060158;

        private drawable() {}
    }

    public static final class id {
        public static int back=0x7f07001f;
        public static int battery=0x7f070021;
        public static int battery_lan=0x7f070022;
        public static int bgLanscape=0x7f070024;
        public static int bgPortrait=0x7f070025;
        public static int bg_rec_cnt=0x7f070026;
        public static int bottom=0x7f070028;
        public static int btn_back=0x7f070029;
        public static int btn_c_auto=0x7f07002a;
        public static int btn_c_normal=0x7f07002b;
        public static int btn_c_timer=0x7f07002c;
        public static int btn_c_triple=0x7f07002d;
        public static int btn_cancel=0x7f07002e;
        public static int btn_confirm=0x7f07002f;
        public static int btn_connect=0x7f070030;
        public static int btn_delete=0x7f070031;
        public static int btn_download=0x7f070032;
        public static int btn_edit=0x7f070033;
        public static int btn_exit=0x7f070034;
        public static int btn_explorer=0x7f070035;
        public static int btn_file=0x7f070036;
        public static int btn_file_device=0x7f070037;
        public static int btn_file_phone=0x7f070038;
        public static int btn_gofile=0x7f070039;
        public static int btn_goset=0x7f07003a;
        public static int btn_mode=0x7f07003b;
        public static int btn_r_fast=0x7f07003c;
        public static int btn_r_loop=0x7f07003d;
        public static int btn_r_normal=0x7f07003e;
        public static int btn_r_slow=0x7f07003f;
        public static int btn_retry=0x7f070040;
        public static int btn_select_all=0x7f070041;
        public static int btn_set=0x7f070042;
        public static int btn_set_capturemode=0x7f070043;
        public static int btn_set_capturemode_lan=0x7f070044;
        public static int btn_set_resolution=0x7f070045;
        public static int btn_set_resolution2=0x7f070046;
        public static int btn_set_resolution_icon=0x7f070047;
        public static int btn_set_resolution_icon_lan=0x7f070048;
        public static int btn_set_resolution_lan=0x7f070049;
        public static int btn_set_videomode=0x7f07004a;
        public static int btn_set_videomode_lan=0x7f07004b;
        public static int btn_settime=0x7f07004c;
        public static int btn_settime_icon=0x7f07004d;
        public static int btn_settime_icon_lan=0x7f07004e;
        public static int btn_settime_lan=0x7f07004f;
        public static int btn_share=0x7f070050;
        public static int btn_start=0x7f070051;
        public static int btn_start_lan=0x7f070052;
        public static int btn_title=0x7f070053;
        public static int btns_bg=0x7f070054;
        public static int cancel=0x7f070056;
        public static int cnt_btn_file=0x7f070060;
        public static int cnt_btn_link=0x7f070061;
        public static int cnt_btn_settings=0x7f070062;
        public static int cnt_radio=0x7f070063;
        public static int cnt_viewpager=0x7f070064;
        public static int controller=0x7f070068;
        public static int gv_file=0x7f070097;
        public static int hackview=0x7f070098;
        public static int image=0x7f07009e;
        public static int indextxt=0x7f07009f;
        public static int item_bg=0x7f0700a3;
        public static int item_cancel=0x7f0700a4;
        public static int item_cancel_bg=0x7f0700a5;
        public static int item_check=0x7f0700a6;
        public static int item_content=0x7f0700a7;
        public static int item_divider=0x7f0700a8;
        public static int item_file_dl_status=0x7f0700a9;
        public static int item_file_name=0x7f0700aa;
        public static int item_file_size=0x7f0700ab;
        public static int item_img=0x7f0700ac;
        public static int item_localtag=0x7f0700ad;
        public static int item_param=0x7f0700ae;
        public static int item_photo=0x7f0700af;
        public static int item_progress=0x7f0700b0;
        public static int item_selected=0x7f0700b1;
        public static int item_status=0x7f0700b2;
        public static int item_txt=0x7f0700b3;
        public static int item_video=0x7f0700b4;
        public static int item_videotag=0x7f0700b5;
        public static int iv_rec_icon=0x7f0700b6;
        public static int iv_rec_icon_lan=0x7f0700b7;
        public static int lan_start_btn_bg=0x7f0700b8;
        public static int level1=0x7f0700ba;
        public static int level_record_tm=0x7f0700bb;
        public static int line=0x7f0700bc;
        public static int ll_c_auto=0x7f0700c1;
        public static int ll_c_normal=0x7f0700c2;
        public static int ll_c_timer=0x7f0700c3;
        public static int ll_c_triple=0x7f0700c4;
        public static int ll_r_fast=0x7f0700c5;
        public static int ll_r_loop=0x7f0700c6;
        public static int ll_r_normal=0x7f0700c7;
        public static int ll_r_slow=0x7f0700c8;
        public static int ll_title_path=0x7f0700c9;
        public static int loading=0x7f0700ca;
        public static int lst_download=0x7f0700cb;
        public static int lst_params=0x7f0700cc;
        public static int lst_settings=0x7f0700cd;
        public static int none=0x7f0700d3;
        public static int photoname=0x7f0700dd;
        public static int playback=0x7f0700de;
        public static int previewbg=0x7f0700df;
        public static int previewbg_lanscape=0x7f0700e0;
        public static int previewstatusbg=0x7f0700e1;
        public static int rl_clear_cache=0x7f0700e8;
        public static int rl_lan_bg_options=0x7f0700e9;
        public static int seekbar=0x7f0700f8;
        public static int select_img=0x7f0700fa;
        public static int storage=0x7f07010a;
        public static int storage_lan=0x7f07010b;
        public static int time_current=0x7f070119;
        public static int time_total=0x7f07011a;
        public static int title=0x7f07011b;
        public static int title_nav=0x7f07011d;
        public static int titlebar=0x7f07011f;
        public static int top=0x7f070120;
        public static int triangle=0x7f070122;
        public static int tv_battery=0x7f070123;
        public static int tv_c_auto=0x7f070124;
        public static int tv_c_normal=0x7f070125;
        public static int tv_c_timer=0x7f070126;
        public static int tv_c_triple=0x7f070127;
        public static int tv_cam_remain_space=0x7f070128;
        public static int tv_cam_storage=0x7f070129;
        public static int tv_cnt_photo=0x7f07012a;
        public static int tv_cnt_video=0x7f07012b;
        public static int tv_content=0x7f07012c;
        public static int tv_count_time=0x7f07012d;
        public static int tv_count_time_lan=0x7f07012e;
        public static int tv_hardware_version=0x7f07012f;
        public static int tv_local_storage=0x7f070130;
        public static int tv_mode=0x7f070131;
        public static int tv_mode_capture=0x7f070132;
        public static int tv_mode_lan=0x7f070133;
        public static int tv_mode_record=0x7f070134;
        public static int tv_product_type=0x7f070135;
        public static int tv_r_fast=0x7f070136;
        public static int tv_r_loop=0x7f070137;
        public static int tv_r_normal=0x7f070138;
        public static int tv_r_slow=0x7f070139;
        public static int tv_selected=0x7f07013a;
        public static int tv_soft_version=0x7f07013b;
        public static int tv_title=0x7f07013c;
        public static int tv_version=0x7f07013d;
        public static int underline=0x7f07013e;
        public static int video_tag=0x7f070143;
        public static int video_view=0x7f070144;
        public static int videoname=0x7f070145;

        private id() {}
    }

    public static final class integer {
        /**
         * Default value of the circle indicator page orientation.
         */
        public static int default_circle_indicator_orientation=0x7f080004;
        /**
         * Default value of the title indicator footer indicator style.
         */
        public static int default_title_indicator_footer_indicator_style=0x7f080005;
        /**
         * Default value of the title indicator line position.
         */
        public static int default_title_indicator_line_position=0x7f080006;
        public static int default_underline_indicator_fade_delay=0x7f080007;
        public static int default_underline_indicator_fade_length=0x7f080008;

        private integer() {}
    }

    public static final class layout {
        public static int activity_connect=0x7f09001c;
        public static int activity_connect_fsv=0x7f09001d;
        public static int activity_download=0x7f09001e;
        public static int activity_explorer_fsv=0x7f09001f;
        /**
         * FSV图库资源界面
         */
        public static int activity_file_fsv=0x7f090020;
        public static int activity_filedev=0x7f090021;
        public static int activity_filelocal=0x7f090022;
        public static int activity_main=0x7f090023;
        public static int activity_playvideo=0x7f090024;
        /**
         * FSV播放视频界面
         */
        public static int activity_playvideo_fsv=0x7f090025;
        public static int activity_preview=0x7f090026;
        /**
         * FSV预览界面
         */
        public static int activity_preview_fsv=0x7f090027;
        public static int activity_setting=0x7f090028;
        public static int activity_setting_fsv=0x7f090029;
        public static int activity_showphoto=0x7f09002a;
        public static int activity_showphoto_fsv=0x7f09002b;
        public static int fragment_file=0x7f090032;
        public static int fragment_link=0x7f090033;
        public static int fragment_settings=0x7f090034;
        public static int layout_allmodeselectdialog_fsv=0x7f090035;
        public static int layout_confirmdialog=0x7f090036;
        public static int layout_confirmdialog_fsv=0x7f090037;
        public static int layout_downloadlist_item=0x7f090038;
        public static int layout_filegridview_item=0x7f090039;
        /**
         * FSV图库资源每项
         */
        public static int layout_filegridview_item_fsv=0x7f09003a;
        public static int layout_loadingdialog=0x7f09003b;
        public static int layout_modeselectdialog=0x7f09003c;
        public static int layout_modeselectdialog_fsv=0x7f09003d;
        public static int layout_paramselect_item=0x7f09003e;
        public static int layout_paramselectdialog=0x7f09003f;
        public static int layout_photo_item=0x7f090040;
        /**
         * FSV图库详情每项
         */
        public static int layout_photo_item_fsv=0x7f090041;
        public static int layout_setpageparamselect_item=0x7f090042;
        /**
         * FSV设置界面中确定弹窗参数选项
         */
        public static int layout_setpageparamselect_item_fsv=0x7f090043;
        public static int layout_setpageparamselectdialog=0x7f090044;
        /**
         * FSV设置界面中确定弹窗
         */
        public static int layout_setpageparamselectdialog_fsv=0x7f090045;
        public static int layout_settinglist_item=0x7f090046;
        /**
         * FSV预览界面中参数选择列表
         */
        public static int layout_settinglist_item_fsv=0x7f090047;

        private layout() {}
    }

    public static final class raw {
        public static int photo_sound=0x7f0a0000;
        public static int video_sound=0x7f0a0001;

        private raw() {}
    }

    public static final class string {
        public static int about=0x7f0b0027;
        public static int album=0x7f0b0028;
        public static int app_name=0x7f0b0029;
        public static int cam_remain_space=0x7f0b002a;
        public static int cam_storage=0x7f0b002b;
        public static int cancel=0x7f0b002c;
        public static int capture_auto=0x7f0b002d;
        public static int capture_motion=0x7f0b002e;
        public static int capture_normal=0x7f0b002f;
        public static int capture_timer=0x7f0b0030;
        public static int change_cam_err=0x7f0b0031;
        public static int clear_cache=0x7f0b0032;
        public static int confirm=0x7f0b0033;
        public static int connect_device=0x7f0b0034;
        public static int connect_overtime=0x7f0b0035;
        public static int connect_success=0x7f0b0036;
        public static int deleting=0x7f0b0037;
        public static int device=0x7f0b0038;
        public static int device_busy=0x7f0b0039;
        public static int device_lost=0x7f0b003a;
        public static int device_not_support=0x7f0b003b;
        public static int download_cancel=0x7f0b003c;
        public static int download_fail=0x7f0b003d;
        public static int download_finish=0x7f0b003e;
        public static int download_status=0x7f0b003f;
        public static int download_success=0x7f0b0040;
        public static int download_waiting=0x7f0b0041;
        public static int downloading=0x7f0b0042;
        public static int downloading_plz_wait=0x7f0b0043;
        public static int empty_floder=0x7f0b0044;
        public static int exit=0x7f0b0045;
        public static int file_err=0x7f0b006e;
        public static int gotoofflinealbum=0x7f0b006f;
        public static int hardware_version=0x7f0b0070;
        public static int load_err=0x7f0b0071;
        public static int local_storage=0x7f0b0072;
        public static int makesure_delete=0x7f0b0073;
        public static int makesure_exit=0x7f0b0074;
        public static int makesure_format=0x7f0b0075;
        public static int makesure_reset=0x7f0b0076;
        public static int manage_download=0x7f0b0077;
        public static int no=0x7f0b0078;
        public static int phone=0x7f0b0079;
        public static int photo=0x7f0b007a;
        public static int photo_size=0x7f0b007b;
        public static int play_err=0x7f0b007c;
        public static int press_twice_exit=0x7f0b007d;
        public static int product_type=0x7f0b007e;
        public static int record_fast=0x7f0b007f;
        public static int record_loop=0x7f0b0080;
        public static int record_normal=0x7f0b0081;
        public static int record_slow=0x7f0b0082;
        public static int refresh=0x7f0b0083;
        public static int results=0x7f0b0084;
        public static int scroll_to_end=0x7f0b0085;
        public static int select_all=0x7f0b0087;
        public static int select_count=0x7f0b0088;
        public static int select_none=0x7f0b0089;
        public static int set_success=0x7f0b008a;
        public static int settings=0x7f0b008b;
        public static int software_version=0x7f0b008c;
        public static int storage_not_enough=0x7f0b008e;
        public static int tfcard_notexist=0x7f0b008f;
        public static int tfcard_pluginin=0x7f0b0090;
        public static int tfcard_pluginout=0x7f0b0091;
        public static int tips=0x7f0b0092;
        public static int version_is=0x7f0b0093;
        public static int video=0x7f0b0094;
        public static int yes=0x7f0b0095;

        private string() {}
    }

    public static final class style {
        public static int AppTheme=0x7f0c0005;
        public static int TextAppearance_TabPageIndicator=0x7f0c00fe;
        public static int Theme_PageIndicatorDefaults=0x7f0c0117;
        public static int Widget=0x7f0c011f;
        public static int Widget_IconPageIndicator=0x7f0c016a;
        public static int Widget_TabPageIndicator=0x7f0c016c;
        public static int activityAnimation=0x7f0c016d;
        public static int main_tab_bottom=0x7f0c016e;
        public static int normal_dialog=0x7f0c016f;

        private style() {}
    }

    public static final class styleable {
        public static int[] CirclePageIndicator={
        0x010100c4, 0x010100d4, 0x7f02004b, 0x7f020086,
        0x7f020103, 0x7f020113, 0x7f020130, 0x7f020138,
        0x7f020139
        };
        public static int CirclePageIndicator_android_background=1;
        public static int CirclePageIndicator_android_orientation=0;
        public static int CirclePageIndicator_centered=2;
        public static int CirclePageIndicator_fillColor=3;
        public static int CirclePageIndicator_pageColor=4;
        public static int CirclePageIndicator_radius=5;
        public static int CirclePageIndicator_snap=6;
        public static int CirclePageIndicator_strokeColor=7;
        public static int CirclePageIndicator_strokeWidth=8;
        public static int[] LinePageIndicator={
        0x010100d4, 0x7f02004b, 0x7f02009a, 0x7f0200e9,
        0x7f020126, 0x7f020139, 0x7f020173
        };
        public static int LinePageIndicator_android_background=0;
        public static int LinePageIndicator_centered=1;
        public static int LinePageIndicator_gapWidth=2;
        public static int LinePageIndicator_lineWidth=3;
        public static int LinePageIndicator_selectedColor=4;
        public static int LinePageIndicator_strokeWidth=5;
        public static int LinePageIndicator_unselectedColor=6;
        public static int[] TitlePageIndicator={
        0x01010095, 0x01010098, 0x010100d4, 0x7f02004f,
        0x7f020093, 0x7f020094, 0x7f020095, 0x7f020096,
        0x7f020097, 0x7f020098, 0x7f0200e8, 0x7f020125,
        0x7f020126, 0x7f020163, 0x7f02016c
        };
        public static int TitlePageIndicator_android_background=2;
        public static int TitlePageIndicator_android_textColor=1;
        public static int TitlePageIndicator_android_textSize=0;
        public static int TitlePageIndicator_clipPadding=3;
        public static int TitlePageIndicator_footerColor=4;
        public static int TitlePageIndicator_footerIndicatorHeight=5;
        public static int TitlePageIndicator_footerIndicatorStyle=6;
        public static int TitlePageIndicator_footerIndicatorUnderlinePadding=7;
        public static int TitlePageIndicator_footerLineHeight=8;
        public static int TitlePageIndicator_footerPadding=9;
        public static int TitlePageIndicator_linePosition=10;
        public static int TitlePageIndicator_selectedBold=11;
        public static int TitlePageIndicator_selectedColor=12;
        public static int TitlePageIndicator_titlePadding=13;
        public static int TitlePageIndicator_topPadding=14;
        public static int[] UnderlinePageIndicator={
        0x010100d4, 0x7f020082, 0x7f020083, 0x7f020084,
        0x7f020126
        };
        public static int UnderlinePageIndicator_android_background=0;
        public static int UnderlinePageIndicator_fadeDelay=1;
        public static int UnderlinePageIndicator_fadeLength=2;
        public static int UnderlinePageIndicator_fades=3;
        public static int UnderlinePageIndicator_selectedColor=4;
        public static int[] ViewPagerIndicator={
        0x7f020179, 0x7f02017a, 0x7f02017b, 0x7f02017c,
        0x7f02017d, 0x7f02017e
        };
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
        public static int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;
        public static int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;
        public static int ViewPagerIndicator_vpiTabPageIndicatorStyle=3;
        public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle=4;
        public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;

        private styleable() {}
    }

    public static final class xml {
        public static int file_paths=0x7f0e0000;
        public static int network_security_config=0x7f0e0001;

        private xml() {}
    }

}
