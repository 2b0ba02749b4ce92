package com.torlazo.zalsatec;

/**
 * Resource map.
 */
public final class R {

	public static final class anim {

		public static final int loading = 0x7f040000;

		public static final int popwindow_fade_in = 0x7f040001;

		public static final int popwindow_fade_out = 0x7f040002;

		public static final int slide_in_left = 0x7f040003;

		public static final int slide_in_right = 0x7f040004;

		public static final int slide_out_left = 0x7f040005;

		public static final int slide_out_right = 0x7f040006;

	}

	public static final class array {

		public static final int country_codes = 0x7f070000;

		public static final int preferences_front_light_options = 0x7f070002;

		public static final int preferences_front_light_values = 0x7f070001;

	}

	public static final class attr {

		public static final int adapterViewBackground = 0x7f01000e;

		public static final int empty_button_disabled = 0x7f010015;

		public static final int empty_button_text = 0x7f010014;

		public static final int empty_drawable = 0x7f010012;

		public static final int empty_text = 0x7f010013;

		public static final int gif = 0x7f010016;

		public static final int gifViewStyle = 0x7f010018;

		public static final int hagDividerVertical = 0x7f01000c;

		public static final int hagSelectableItemBackground = 0x7f01000d;

		public static final int headerBackground = 0x7f01000f;

		public static final int headerTextColor = 0x7f010010;

		public static final int max = 0x7f01001e;

		public static final int mdActiveIndicator = 0x7f010004;

		public static final int mdAllowIndicatorAnimation = 0x7f01000a;

		public static final int mdContentBackground = 0x7f010001;

		public static final int mdDropShadow = 0x7f010008;

		public static final int mdDropShadowColor = 0x7f010007;

		public static final int mdDropShadowEnabled = 0x7f010005;

		public static final int mdDropShadowSize = 0x7f010006;

		public static final int mdMaxAnimationDuration = 0x7f01000b;

		public static final int mdMenuBackground = 0x7f010002;

		public static final int mdMenuSize = 0x7f010003;

		public static final int mdTouchBezelSize = 0x7f010009;

		public static final int menuDrawerStyle = 0x7f010000;

		public static final int mode = 0x7f010011;

		public static final int paused = 0x7f010017;

		public static final int roundColor = 0x7f010019;

		public static final int roundProgressColor = 0x7f01001a;

		public static final int roundWidth = 0x7f01001b;

		public static final int style = 0x7f010020;

		public static final int textColor = 0x7f01001c;

		public static final int textIsDisplayable = 0x7f01001f;

		public static final int textSize = 0x7f01001d;

	}

	public static final class color {

		public static final int account_text_color = 0x7f080056;

		public static final int account_text_hint_color = 0x7f080057;

		public static final int advance_setting_checkbox_color = 0x7f08006f;

		public static final int advance_setting_checkbox_disable_textcolor = 0x7f080033;

		public static final int advance_setting_checkbox_normal_textcolor = 0x7f080034;

		public static final int background = 0x7f080067;

		public static final int black = 0x7f08003b;

		public static final int blue = 0x7f080043;

		public static final int blue_button_background_color = 0x7f08004d;

		public static final int bottom_btn_text_light = 0x7f080070;

		public static final int bottom_button_text_disabled = 0x7f080030;

		public static final int bottom_button_text_nor = 0x7f08002e;

		public static final int bottom_button_text_select = 0x7f08002f;

		public static final int btn_font_color = 0x7f08001b;

		public static final int btn_font_color_2 = 0x7f08001c;

		public static final int busy_indicator = 0x7f08000e;

		public static final int button_normal = 0x7f08000f;

		public static final int button_pressed = 0x7f080010;

		public static final int canvas = 0x7f08000b;

		public static final int chose_upload_file_item_text_color = 0x7f08004a;

		public static final int collection_button_select = 0x7f08002d;

		public static final int collectoin_button_nor = 0x7f08002c;

		public static final int comment_background = 0x7f08005e;

		public static final int comment_concerned_person = 0x7f080062;

		public static final int comment_divider = 0x7f080063;

		public static final int comment_edit_bg = 0x7f080064;

		public static final int comment_edit_stroke = 0x7f080065;

		public static final int comment_my_comment = 0x7f080060;

		public static final int comment_name = 0x7f08005f;

		public static final int comment_time_background = 0x7f080061;

		public static final int contact_email = 0x7f080066;

		public static final int contents_text = 0x7f080000;

		public static final int darkgray = 0x7f08003e;

		public static final int dialog_btn_pressed = 0x7f080039;

		public static final int dialog_message_color = 0x7f08003a;

		public static final int encode_view = 0x7f080001;

		public static final int enter_app_text_color = 0x7f080071;

		public static final int enter_app_text_nor = 0x7f080032;

		public static final int enter_app_text_select = 0x7f080031;

		public static final int gold = 0x7f080040;

		public static final int goldenrod = 0x7f080068;

		public static final int gray = 0x7f08003d;

		public static final int green = 0x7f080042;

		public static final int header_background_color = 0x7f08004c;

		public static final int header_text_color = 0x7f08004b;

		public static final int help_btn_font_color = 0x7f080024;

		public static final int list_bg = 0x7f080020;

		public static final int list_txt_color_1 = 0x7f08001d;

		public static final int list_txt_color_2 = 0x7f08001e;

		public static final int list_txt_color_comment = 0x7f08001f;

		public static final int listview_item_line_color = 0x7f080027;

		public static final int md__defaultBackground = 0x7f08001a;

		public static final int no_back = 0x7f080023;

		public static final int note_text_blue = 0x7f08005c;

		public static final int note_text_green = 0x7f08005d;

		public static final int notification_txt = 0x7f080022;

		public static final int page_indicator = 0x7f08000d;

		public static final int pop_dialog_item_line_color = 0x7f080037;

		public static final int popwindow_btn_text_light = 0x7f080072;

		public static final int popwindow_button_text_disabled = 0x7f080036;

		public static final int popwindow_button_text_nor = 0x7f080035;

		public static final int possible_result_points = 0x7f080002;

		public static final int property_color = 0x7f080048;

		public static final int property_value_color = 0x7f080049;

		public static final int red = 0x7f08003f;

		public static final int result_minor_text = 0x7f080003;

		public static final int result_points = 0x7f080004;

		public static final int result_text = 0x7f080005;

		public static final int result_view = 0x7f080006;

		public static final int seek_progress = 0x7f080017;

		public static final int seek_thumb = 0x7f080016;

		public static final int selector_tab_bar_text_color = 0x7f080073;

		public static final int seperator_color = 0x7f08005b;

		public static final int setting_info_color = 0x7f080051;

		public static final int setting_infomation_color = 0x7f080052;

		public static final int setting_item_words_color = 0x7f08004f;

		public static final int setting_title_color = 0x7f08004e;

		public static final int setting_txt_color = 0x7f080021;

		public static final int setting_value_color = 0x7f080050;

		public static final int slidemenu_btn_text_light = 0x7f080074;

		public static final int slidemenu_button_text_nor = 0x7f080028;

		public static final int slidemenu_button_text_select = 0x7f080029;

		public static final int sort_item_line_color = 0x7f080055;

		public static final int sort_text_color = 0x7f080054;

		public static final int sort_title_color = 0x7f080053;

		public static final int status_text = 0x7f080007;

		public static final int tab_background_color = 0x7f08005a;

		public static final int tab_text_color = 0x7f080058;

		public static final int tab_text_pressed_color = 0x7f080059;

		public static final int text_border_focused = 0x7f080015;

		public static final int text_border_normal = 0x7f080013;

		public static final int text_border_pressed = 0x7f080014;

		public static final int text_color_black = 0x7f08006a;

		public static final int text_color_blue = 0x7f08006b;

		public static final int text_color_gray = 0x7f08006c;

		public static final int text_color_gray_down = 0x7f08006d;

		public static final int text_color_gray_nor = 0x7f08006e;

		public static final int text_color_white = 0x7f080069;

		public static final int text_disenable = 0x7f080025;

		public static final int text_enable = 0x7f080026;

		public static final int text_normal = 0x7f080011;

		public static final int text_pressed = 0x7f080012;

		public static final int textview_margin_icon_textColor = 0x7f080047;

		public static final int thumb_normal = 0x7f080018;

		public static final int thumb_selected = 0x7f080019;

		public static final int toolbar = 0x7f08000c;

		public static final int transparent = 0x7f080038;

		public static final int transparent_erweima = 0x7f080008;

		public static final int transport_button_nor = 0x7f08002a;

		public static final int transport_button_select = 0x7f08002b;

		public static final int viewfinder_laser = 0x7f080009;

		public static final int viewfinder_mask = 0x7f08000a;

		public static final int wathetgray = 0x7f080044;

		public static final int white = 0x7f08003c;

		public static final int word_disable = 0x7f080045;

		public static final int word_enable = 0x7f080046;

		public static final int yellow = 0x7f080041;

	}

	public static final class dimen {

		public static final int account_text_size = 0x7f09005f;

		public static final int activity_horizontal_margin = 0x7f090000;

		public static final int activity_vertical_margin = 0x7f090001;

		public static final int bottom_btn_text_size = 0x7f09004a;

		public static final int bottom_btn_text_space = 0x7f090029;

		public static final int bottom_height = 0x7f090007;

		public static final int bottom_text_size = 0x7f090028;

		public static final int button_height = 0x7f090006;

		public static final int chose_upload_file_item_height = 0x7f090044;

		public static final int chose_upload_file_item_text_size = 0x7f090045;

		public static final int default_item_margin_h = 0x7f090019;

		public static final int default_item_margin_v = 0x7f090018;

		public static final int default_margin = 0x7f090016;

		public static final int default_padding = 0x7f09001a;

		public static final int desc_button_margin = 0x7f090010;

		public static final int desc_button_width = 0x7f09000e;

		public static final int desc_button_width_large = 0x7f09000f;

		public static final int desc_phone_font_size = 0x7f090011;

		public static final int dialog_content_height = 0x7f09002b;

		public static final int dialog_message_text_size = 0x7f090043;

		public static final int disk_listview_item_text_size = 0x7f090047;

		public static final int font_medium = 0x7f090021;

		public static final int half_padding = 0x7f090003;

		public static final int heade_title_text_size = 0x7f090046;

		public static final int header_text_size = 0x7f09002a;

		public static final int header_title_height = 0x7f090049;

		public static final int help_button_width = 0x7f09001c;

		public static final int icon_height = 0x7f090013;

		public static final int icon_size = 0x7f090012;

		public static final int image_max_size = 0x7f09005e;

		public static final int image_medium_size = 0x7f09005d;

		public static final int image_thumbnail_size = 0x7f09005c;

		public static final int listview_divider_height = 0x7f090023;

		public static final int listview_item_height = 0x7f090048;

		public static final int login_margin = 0x7f090017;

		public static final int login_setting_size = 0x7f090020;

		public static final int manage_button_width = 0x7f09000d;

		public static final int mini_icon_size = 0x7f090015;

		public static final int pad_login_margin = 0x7f09001d;

		public static final int popwindow_icon_text_padding = 0x7f090031;

		public static final int popwindow_item_bottom_padding = 0x7f090030;

		public static final int popwindow_item_left_padding = 0x7f09002d;

		public static final int popwindow_item_right_padding = 0x7f09002e;

		public static final int popwindow_item_text_size = 0x7f09002c;

		public static final int popwindow_item_top_padding = 0x7f09002f;

		public static final int property_botton_padding = 0x7f090042;

		public static final int property_dialog_margin = 0x7f090032;

		public static final int property_left_padding = 0x7f09003f;

		public static final int property_right_padding = 0x7f090040;

		public static final int property_text_size = 0x7f09003e;

		public static final int property_top_padding = 0x7f090041;

		public static final int refresh_width = 0x7f09001b;

		public static final int return_button_width = 0x7f09000c;

		public static final int setting_botton_margin = 0x7f090056;

		public static final int setting_infomation_size = 0x7f090059;

		public static final int setting_item_height = 0x7f09004e;

		public static final int setting_item_margin = 0x7f09004f;

		public static final int setting_item_padding = 0x7f090050;

		public static final int setting_left_margin = 0x7f090053;

		public static final int setting_margin = 0x7f090051;

		public static final int setting_padding = 0x7f090052;

		public static final int setting_right_margin = 0x7f090054;

		public static final int setting_setting_size = 0x7f09005b;

		public static final int setting_title_size = 0x7f090057;

		public static final int setting_top_margin = 0x7f090055;

		public static final int setting_username_size = 0x7f09005a;

		public static final int setting_value_size = 0x7f090058;

		public static final int share_botton_padding = 0x7f09003d;

		public static final int share_item_icon_size = 0x7f09004c;

		public static final int share_item_name_size = 0x7f09004d;

		public static final int share_left_padding = 0x7f09003a;

		public static final int share_right_padding = 0x7f09003b;

		public static final int share_top_padding = 0x7f09003c;

		public static final int slidemenu_btn_space_17 = 0x7f090024;

		public static final int slidemenu_btn_space_21 = 0x7f090025;

		public static final int slidemenu_btn_text_size = 0x7f090027;

		public static final int slidemenu_btn_text_space = 0x7f090026;

		public static final int small_icon_size = 0x7f090014;

		public static final int sort_botton_padding = 0x7f090038;

		public static final int sort_item_high = 0x7f090039;

		public static final int sort_left_padding = 0x7f090035;

		public static final int sort_right_padding = 0x7f090036;

		public static final int sort_text_size = 0x7f090033;

		public static final int sort_title_size = 0x7f090034;

		public static final int sort_top_padding = 0x7f090037;

		public static final int standard_padding = 0x7f090002;

		public static final int star_height = 0x7f09000b;

		public static final int tab_bar_drawable_padding = 0x7f090061;

		public static final int tab_bar_padding = 0x7f090062;

		public static final int tab_bar_text_size = 0x7f090060;

		public static final int textview_margin_icon = 0x7f090022;

		public static final int title_bar_1 = 0x7f090004;

		public static final int title_bar_2 = 0x7f090005;

		public static final int top_button_height = 0x7f090009;

		public static final int top_margin = 0x7f090008;

		public static final int top_search_button_height = 0x7f09000a;

		public static final int trans_btn_size = 0x7f09004b;

		public static final int trans_icon_margin = 0x7f09001e;

		public static final int trans_icon_size = 0x7f09001f;

	}

	public static final class drawable {

		public static final int account_clean = 0x7f020000;

		public static final int advance_setting_normal = 0x7f020001;

		public static final int advance_setting_selected = 0x7f020002;

		public static final int app_icon = 0x7f020003;

		public static final int arrow_down = 0x7f020004;

		public static final int arrow_up = 0x7f020005;

		public static final int bg_blue_button = 0x7f020006;

		public static final int bg_chat_from = 0x7f020007;

		public static final int bg_chat_to = 0x7f020008;

		public static final int bg_checkbox_savepassword_check = 0x7f020009;

		public static final int bg_checkbox_savepassword_normal = 0x7f02000a;

		public static final int bg_expand_note_bottombar = 0x7f02000b;

		public static final int bg_get_entercode = 0x7f02000c;

		public static final int bg_get_entercode_disabled = 0x7f02000d;

		public static final int bg_get_entercode_normal = 0x7f02000e;

		public static final int bg_get_entercode_pressed = 0x7f02000f;

		public static final int bg_login_splash = 0x7f020010;

		public static final int bg_login_splash_private = 0x7f020011;

		public static final int bg_note_edit_bar = 0x7f020012;

		public static final int bg_oldversion_current = 0x7f020013;

		public static final int bg_oldversion_version = 0x7f020014;

		public static final int bg_regist_nextpage = 0x7f020015;

		public static final int bg_regist_nextpage_normal = 0x7f020016;

		public static final int bg_regist_nextpage_pressed = 0x7f020017;

		public static final int bottom_calcel_collection_img = 0x7f020018;

		public static final int bottom_calcel_collection_normal = 0x7f020019;

		public static final int bottom_cancel_collection_disabled = 0x7f02001a;

		public static final int bottom_cancel_collection_pressed = 0x7f02001b;

		public static final int bottom_canceloffline_disabled = 0x7f02001c;

		public static final int bottom_canceloffline_img = 0x7f02001d;

		public static final int bottom_canceloffline_normal = 0x7f02001e;

		public static final int bottom_canceloffline_selected = 0x7f02001f;

		public static final int bottom_collection_disabled = 0x7f020020;

		public static final int bottom_collection_img = 0x7f020021;

		public static final int bottom_collection_normal = 0x7f020022;

		public static final int bottom_collection_selected = 0x7f020023;

		public static final int bottom_delete_disabled = 0x7f020024;

		public static final int bottom_delete_img = 0x7f020025;

		public static final int bottom_delete_normal = 0x7f020026;

		public static final int bottom_delete_selected = 0x7f020027;

		public static final int bottom_download_disable = 0x7f020028;

		public static final int bottom_download_img = 0x7f020029;

		public static final int bottom_download_normal = 0x7f02002a;

		public static final int bottom_download_selected = 0x7f02002b;

		public static final int bottom_more_disabled = 0x7f02002c;

		public static final int bottom_more_img = 0x7f02002d;

		public static final int bottom_more_normal = 0x7f02002e;

		public static final int bottom_more_selected = 0x7f02002f;

		public static final int bottom_setcurrent_disabled = 0x7f020030;

		public static final int bottom_setcurrent_img = 0x7f020031;

		public static final int bottom_setcurrent_normal = 0x7f020032;

		public static final int bottom_setcurrent_selected = 0x7f020033;

		public static final int bottom_share_disabled = 0x7f020034;

		public static final int bottom_share_img = 0x7f020035;

		public static final int bottom_share_normal = 0x7f020036;

		public static final int bottom_share_selected = 0x7f020037;

		public static final int bottom_updateoffline_disabled = 0x7f020038;

		public static final int bottom_updateoffline_img = 0x7f020039;

		public static final int bottom_updateoffline_normal = 0x7f02003a;

		public static final int bottom_updateoffline_selected = 0x7f02003b;

		public static final int btn_camera_rename = 0x7f02003c;

		public static final int btn_camera_upload = 0x7f02003d;

		public static final int btn_clean_message = 0x7f02003e;

		public static final int btn_clean_message_normal = 0x7f02003f;

		public static final int btn_clean_message_pressed = 0x7f020040;

		public static final int btn_common_collection = 0x7f020041;

		public static final int btn_common_collection_normal = 0x7f020042;

		public static final int btn_common_collection_selected = 0x7f020043;

		public static final int btn_create_folder = 0x7f020044;

		public static final int btn_create_folder_normal = 0x7f020045;

		public static final int btn_create_folder_selected = 0x7f020046;

		public static final int btn_dialog = 0x7f020047;

		public static final int btn_downlist_normal = 0x7f020048;

		public static final int btn_downlist_selected = 0x7f020049;

		public static final int btn_gray_normal = 0x7f02004a;

		public static final int btn_gray_pressed = 0x7f02004b;

		public static final int btn_header_back = 0x7f02004c;

		public static final int btn_header_back_normal = 0x7f02004d;

		public static final int btn_header_back_selected = 0x7f02004e;

		public static final int btn_header_changespace_after = 0x7f02004f;

		public static final int btn_header_changespace_before = 0x7f020050;

		public static final int btn_header_checkbox = 0x7f020051;

		public static final int btn_header_checkbox_normal = 0x7f020052;

		public static final int btn_header_checkbox_selected = 0x7f020053;

		public static final int btn_header_message = 0x7f020054;

		public static final int btn_header_message_normal = 0x7f020055;

		public static final int btn_header_message_pressed = 0x7f020056;

		public static final int btn_header_message_private_normal = 0x7f020057;

		public static final int btn_header_message_private_pressed = 0x7f020058;

		public static final int btn_header_more = 0x7f020059;

		public static final int btn_header_more_normal = 0x7f02005a;

		public static final int btn_header_more_selected = 0x7f02005b;

		public static final int btn_header_play_ppt = 0x7f02005c;

		public static final int btn_header_playppt_normal = 0x7f02005d;

		public static final int btn_header_playppt_pressed = 0x7f02005e;

		public static final int btn_header_private_message = 0x7f02005f;

		public static final int btn_header_save = 0x7f020060;

		public static final int btn_header_save_disabled = 0x7f020061;

		public static final int btn_header_save_normal = 0x7f020062;

		public static final int btn_header_save_pressed = 0x7f020063;

		public static final int btn_header_search = 0x7f020064;

		public static final int btn_header_single_page = 0x7f020065;

		public static final int btn_header_single_page_normal = 0x7f020066;

		public static final int btn_header_single_page_selected = 0x7f020067;

		public static final int btn_header_thumbnails = 0x7f020068;

		public static final int btn_header_thumbnails_normal = 0x7f020069;

		public static final int btn_header_thumbnails_selected = 0x7f02006a;

		public static final int btn_item_notice = 0x7f02006b;

		public static final int btn_login_img = 0x7f02006c;

		public static final int btn_login_normal = 0x7f02006d;

		public static final int btn_login_select = 0x7f02006e;

		public static final int btn_manual_operation_selected = 0x7f02006f;

		public static final int btn_manual_operatoin = 0x7f020070;

		public static final int btn_manual_operatoin_normal = 0x7f020071;

		public static final int btn_note_format_left_disabled = 0x7f020072;

		public static final int btn_note_format_left_normal = 0x7f020073;

		public static final int btn_note_format_left_pressed = 0x7f020074;

		public static final int btn_note_format_middle_disabled = 0x7f020075;

		public static final int btn_note_format_middle_normal = 0x7f020076;

		public static final int btn_note_format_middle_pressed = 0x7f020077;

		public static final int btn_note_format_number_disabled = 0x7f020078;

		public static final int btn_note_format_number_normal = 0x7f020079;

		public static final int btn_note_format_number_pressed = 0x7f02007a;

		public static final int btn_note_format_point_disabled = 0x7f02007b;

		public static final int btn_note_format_point_normal = 0x7f02007c;

		public static final int btn_note_format_point_pressed = 0x7f02007d;

		public static final int btn_note_format_right_disabled = 0x7f02007e;

		public static final int btn_note_format_right_normal = 0x7f02007f;

		public static final int btn_note_format_right_pressed = 0x7f020080;

		public static final int btn_relogin_bg = 0x7f020081;

		public static final int btn_search_focus = 0x7f020082;

		public static final int btn_search_normal = 0x7f020083;

		public static final int btn_select_focus = 0x7f020084;

		public static final int btn_select_normal = 0x7f020085;

		public static final int btn_setting_focus = 0x7f020086;

		public static final int btn_setting_normal = 0x7f020087;

		public static final int btn_share_setting_bg = 0x7f020088;

		public static final int btn_take_picture = 0x7f020089;

		public static final int btn_transport_downlist = 0x7f02008a;

		public static final int btn_transport_uplist = 0x7f02008b;

		public static final int btn_trasnport_startall_bg = 0x7f02008c;

		public static final int btn_uplist_normal = 0x7f02008d;

		public static final int btn_uplist_selected = 0x7f02008e;

		public static final int busy = 0x7f02008f;

		public static final int button_gray_selector = 0x7f020090;

		public static final int button_note_text_color_black = 0x7f020091;

		public static final int button_note_text_color_blue = 0x7f020092;

		public static final int button_note_text_color_green = 0x7f020093;

		public static final int button_note_text_color_red = 0x7f020094;

		public static final int cadviewscreen_cancel_normal = 0x7f020095;

		public static final int cadviewscreen_cancel_normal_disable = 0x7f020096;

		public static final int cadviewscreen_cancel_pressed = 0x7f020097;

		public static final int cadviewscreen_count_0 = 0x7f020098;

		public static final int cadviewscreen_count_1 = 0x7f020099;

		public static final int cadviewscreen_count_2 = 0x7f02009a;

		public static final int cadviewscreen_count_3 = 0x7f02009b;

		public static final int cadviewscreen_count_4 = 0x7f02009c;

		public static final int cadviewscreen_count_5 = 0x7f02009d;

		public static final int cadviewscreen_count_6 = 0x7f02009e;

		public static final int cadviewscreen_count_7 = 0x7f02009f;

		public static final int cadviewscreen_count_8 = 0x7f0200a0;

		public static final int cadviewscreen_count_9 = 0x7f0200a1;

		public static final int cadviewscreen_loading = 0x7f0200a2;

		public static final int cadviewscreen_percent_symbol = 0x7f0200a3;

		public static final int cadviewscreen_progress = 0x7f0200a4;

		public static final int camera_rename_normal = 0x7f0200a5;

		public static final int camera_rename_selected = 0x7f0200a6;

		public static final int camera_upload_normal = 0x7f0200a7;

		public static final int camera_upload_selected = 0x7f0200a8;

		public static final int check_origin_image_normal = 0x7f0200a9;

		public static final int check_origin_image_selected = 0x7f0200aa;

		public static final int checkswitch_bottom = 0x7f0200ab;

		public static final int checkswitch_btn_pressed = 0x7f0200ac;

		public static final int checkswitch_frame = 0x7f0200ad;

		public static final int checkswitch_mask = 0x7f0200ae;

		public static final int cmd_arc = 0x7f0200af;

		public static final int cmd_area = 0x7f0200b0;

		public static final int cmd_circ = 0x7f0200b1;

		public static final int cmd_cloud = 0x7f0200b2;

		public static final int cmd_color = 0x7f0200b3;

		public static final int cmd_color_down = 0x7f0200b4;

		public static final int cmd_comment = 0x7f0200b5;

		public static final int cmd_copy = 0x7f0200b6;

		public static final int cmd_draw = 0x7f0200b7;

		public static final int cmd_draw_down = 0x7f0200b8;

		public static final int cmd_erase = 0x7f0200b9;

		public static final int cmd_layer = 0x7f0200ba;

		public static final int cmd_layer_down = 0x7f0200bb;

		public static final int cmd_layout = 0x7f0200bc;

		public static final int cmd_layout_down = 0x7f0200bd;

		public static final int cmd_lenth = 0x7f0200be;

		public static final int cmd_line = 0x7f0200bf;

		public static final int cmd_measure = 0x7f0200c0;

		public static final int cmd_measure_down = 0x7f0200c1;

		public static final int cmd_move = 0x7f0200c2;

		public static final int cmd_pline = 0x7f0200c3;

		public static final int cmd_rect = 0x7f0200c4;

		public static final int cmd_redo = 0x7f0200c5;

		public static final int cmd_redo_down = 0x7f0200c6;

		public static final int cmd_rotate = 0x7f0200c7;

		public static final int cmd_scale = 0x7f0200c8;

		public static final int cmd_sketch = 0x7f0200c9;

		public static final int cmd_text = 0x7f0200ca;

		public static final int cmd_textedit = 0x7f0200cb;

		public static final int cmd_undo = 0x7f0200cc;

		public static final int cmd_undo_down = 0x7f0200cd;

		public static final int cmdview = 0x7f0200ce;

		public static final int cmdview3d = 0x7f0200cf;

		public static final int cmdview_back = 0x7f0200d0;

		public static final int cmdview_down = 0x7f0200d1;

		public static final int cmdview_en = 0x7f0200d2;

		public static final int cmdview_es = 0x7f0200d3;

		public static final int cmdview_front = 0x7f0200d4;

		public static final int cmdview_left = 0x7f0200d5;

		public static final int cmdview_right = 0x7f0200d6;

		public static final int cmdview_up = 0x7f0200d7;

		public static final int cmdview_wn = 0x7f0200d8;

		public static final int cmdview_ws = 0x7f0200d9;

		public static final int collection_btn_textcolor = 0x7f0200da;

		public static final int collection_fragment_update_icon = 0x7f0200db;

		public static final int collection_item_update_icon = 0x7f0200dc;

		public static final int collection_open_disabled = 0x7f0200dd;

		public static final int collection_open_normal = 0x7f0200de;

		public static final int collection_open_select = 0x7f0200df;

		public static final int collection_property_disabled = 0x7f0200e0;

		public static final int collection_property_img = 0x7f0200e1;

		public static final int collection_property_normal = 0x7f0200e2;

		public static final int collection_property_select = 0x7f0200e3;

		public static final int color_black = 0x7f0200e4;

		public static final int color_blue = 0x7f0200e5;

		public static final int color_cyan = 0x7f0200e6;

		public static final int color_green = 0x7f0200e7;

		public static final int color_mask = 0x7f0200e8;

		public static final int color_purple = 0x7f0200e9;

		public static final int color_red = 0x7f0200ea;

		public static final int color_white = 0x7f0200eb;

		public static final int color_yellow = 0x7f0200ec;

		public static final int comment_disabled = 0x7f0200ed;

		public static final int comment_normal = 0x7f0200ee;

		public static final int comment_pressed = 0x7f0200ef;

		public static final int conneturl = 0x7f0200f0;

		public static final int conneturleft = 0x7f0200f1;

		public static final int copy_disabled = 0x7f0200f2;

		public static final int copy_link_icon = 0x7f0200f3;

		public static final int copy_normal = 0x7f0200f4;

		public static final int could_current_floder_null = 0x7f0200f5;

		public static final int could_icon = 0x7f0200f6;

		public static final int could_loading_faile = 0x7f0200f7;

		public static final int create_folder_disabled = 0x7f0200f8;

		public static final int create_folder_normal = 0x7f0200f9;

		public static final int create_note_disabled = 0x7f0200fa;

		public static final int create_note_normal = 0x7f0200fb;

		public static final int create_txt_disabled = 0x7f0200fc;

		public static final int create_txt_normal = 0x7f0200fd;

		public static final int darkdenim3 = 0x7f0200fe;

		public static final int default_image = 0x7f0200ff;

		public static final int delete_icon = 0x7f020100;

		public static final int dialog_corner_bg = 0x7f020101;

		public static final int drop_down = 0x7f020102;

		public static final int drop_up = 0x7f020103;

		public static final int dwgopen = 0x7f020104;

		public static final int dwgopen_left = 0x7f020105;

		public static final int edit_cancel_n = 0x7f020106;

		public static final int edit_cancel_p = 0x7f020107;

		public static final int edit_icon = 0x7f020108;

		public static final int editor_bold = 0x7f020109;

		public static final int editor_bold_disabled = 0x7f02010a;

		public static final int editor_bold_normal = 0x7f02010b;

		public static final int editor_bold_pressed = 0x7f02010c;

		public static final int editor_close = 0x7f02010d;

		public static final int editor_close_disabled = 0x7f02010e;

		public static final int editor_close_normal = 0x7f02010f;

		public static final int editor_close_pressed = 0x7f020110;

		public static final int editor_list = 0x7f020111;

		public static final int editor_list_disabled = 0x7f020112;

		public static final int editor_list_normal = 0x7f020113;

		public static final int editor_list_pressed = 0x7f020114;

		public static final int editor_photo = 0x7f020115;

		public static final int editor_photo_disabled = 0x7f020116;

		public static final int editor_photo_normal = 0x7f020117;

		public static final int editor_photo_pressed = 0x7f020118;

		public static final int editor_text_color = 0x7f020119;

		public static final int editor_text_color_normal = 0x7f02011a;

		public static final int editor_text_color_pressed = 0x7f02011b;

		public static final int editor_text_size = 0x7f02011c;

		public static final int editor_text_size_disabled = 0x7f02011d;

		public static final int editor_text_size_normal = 0x7f02011e;

		public static final int editor_text_size_pressed = 0x7f02011f;

		public static final int edt_rename_bg = 0x7f020120;

		public static final int ellapse = 0x7f020121;

		public static final int empty_photo = 0x7f020122;

		public static final int enter_app_bg = 0x7f020123;

		public static final int expand = 0x7f020124;

		public static final int fuction_menu_bg = 0x7f020125;

		public static final int hag__background_dark = 0x7f020126;

		public static final int hag__background_light = 0x7f020127;

		public static final int hag__divider_dark = 0x7f020128;

		public static final int hag__divider_light = 0x7f020129;

		public static final int hag__list_focused_holo = 0x7f02012a;

		public static final int hag__list_longpressed_holo = 0x7f02012b;

		public static final int hag__list_pressed_holo_dark = 0x7f02012c;

		public static final int hag__list_pressed_holo_light = 0x7f02012d;

		public static final int hag__list_selector_background_transition_holo_dark = 0x7f02012e;

		public static final int hag__list_selector_background_transition_holo_light = 0x7f02012f;

		public static final int hag__list_selector_disabled_holo_dark = 0x7f020130;

		public static final int hag__list_selector_disabled_holo_light = 0x7f020131;

		public static final int header_more_icon = 0x7f020132;

		public static final int header_search_icon = 0x7f020133;

		public static final int header_search_iconmal = 0x7f020134;

		public static final int help_phone_1 = 0x7f020135;

		public static final int help_phone_2 = 0x7f020136;

		public static final int help_phone_3 = 0x7f020137;

		public static final int help_phone_4 = 0x7f020138;

		public static final int ic_gallery_play = 0x7f020139;

		public static final int ic_launcher = 0x7f02013a;

		public static final int ic_pulltorefresh_arrow = 0x7f02013b;

		public static final int ic_stub = 0x7f02013c;

		public static final int icon = 0x7f02013d;

		public static final int icon_boxnote = 0x7f02013e;

		public static final int icon_boxnote_large = 0x7f02013f;

		public static final int icon_comment = 0x7f020140;

		public static final int icon_dwg = 0x7f020141;

		public static final int icon_editting = 0x7f020142;

		public static final int icon_favorite = 0x7f020143;

		public static final int icon_favorite_pressed = 0x7f020144;

		public static final int icon_file_3gp = 0x7f020145;

		public static final int icon_file_ac3 = 0x7f020146;

		public static final int icon_file_ai = 0x7f020147;

		public static final int icon_file_ai_large = 0x7f020148;

		public static final int icon_file_aiff = 0x7f020149;

		public static final int icon_file_amr = 0x7f02014a;

		public static final int icon_file_ani = 0x7f02014b;

		public static final int icon_file_apk = 0x7f02014c;

		public static final int icon_file_apk_large = 0x7f02014d;

		public static final int icon_file_asf = 0x7f02014e;

		public static final int icon_file_au = 0x7f02014f;

		public static final int icon_file_au_large = 0x7f020150;

		public static final int icon_file_avi = 0x7f020151;

		public static final int icon_file_bat = 0x7f020152;

		public static final int icon_file_bin = 0x7f020153;

		public static final int icon_file_bup = 0x7f020154;

		public static final int icon_file_cab = 0x7f020155;

		public static final int icon_file_cal = 0x7f020156;

		public static final int icon_file_cat = 0x7f020157;

		public static final int icon_file_cur = 0x7f020158;

		public static final int icon_file_dat = 0x7f020159;

		public static final int icon_file_dcr = 0x7f02015a;

		public static final int icon_file_der = 0x7f02015b;

		public static final int icon_file_dic = 0x7f02015c;

		public static final int icon_file_dll = 0x7f02015d;

		public static final int icon_file_doc = 0x7f02015e;

		public static final int icon_file_docx = 0x7f02015f;

		public static final int icon_file_dvd = 0x7f020160;

		public static final int icon_file_dwg = 0x7f020161;

		public static final int icon_file_dwt = 0x7f020162;

		public static final int icon_file_exe = 0x7f020163;

		public static final int icon_file_exe_large = 0x7f020164;

		public static final int icon_file_fon = 0x7f020165;

		public static final int icon_file_hlp = 0x7f020166;

		public static final int icon_file_hst = 0x7f020167;

		public static final int icon_file_html = 0x7f020168;

		public static final int icon_file_html_large = 0x7f020169;

		public static final int icon_file_ico = 0x7f02016a;

		public static final int icon_file_ifo = 0x7f02016b;

		public static final int icon_file_inf = 0x7f02016c;

		public static final int icon_file_ini = 0x7f02016d;

		public static final int icon_file_ini_large = 0x7f02016e;

		public static final int icon_file_java = 0x7f02016f;

		public static final int icon_file_jif = 0x7f020170;

		public static final int icon_file_lock = 0x7f020171;

		public static final int icon_file_lock_large = 0x7f020172;

		public static final int icon_file_log = 0x7f020173;

		public static final int icon_file_m4a = 0x7f020174;

		public static final int icon_file_m4v = 0x7f020175;

		public static final int icon_file_mmf = 0x7f020176;

		public static final int icon_file_mmm = 0x7f020177;

		public static final int icon_file_mov = 0x7f020178;

		public static final int icon_file_mp2 = 0x7f020179;

		public static final int icon_file_mp2v = 0x7f02017a;

		public static final int icon_file_mpg = 0x7f02017b;

		public static final int icon_file_msp = 0x7f02017c;

		public static final int icon_file_music = 0x7f02017d;

		public static final int icon_file_music_large = 0x7f02017e;

		public static final int icon_file_pdf = 0x7f02017f;

		public static final int icon_file_pdf_large = 0x7f020180;

		public static final int icon_file_pic = 0x7f020181;

		public static final int icon_file_pic_large = 0x7f020182;

		public static final int icon_file_ppt = 0x7f020183;

		public static final int icon_file_ppt_large = 0x7f020184;

		public static final int icon_file_psd = 0x7f020185;

		public static final int icon_file_psd_large = 0x7f020186;

		public static final int icon_file_ra = 0x7f020187;

		public static final int icon_file_rar = 0x7f020188;

		public static final int icon_file_rar_large = 0x7f020189;

		public static final int icon_file_reg = 0x7f02018a;

		public static final int icon_file_rtf = 0x7f02018b;

		public static final int icon_file_theme = 0x7f02018c;

		public static final int icon_file_tiff = 0x7f02018d;

		public static final int icon_file_tlb = 0x7f02018e;

		public static final int icon_file_ttf = 0x7f02018f;

		public static final int icon_file_txt = 0x7f020190;

		public static final int icon_file_txt_large = 0x7f020191;

		public static final int icon_file_unknow = 0x7f020192;

		public static final int icon_file_unknow_large = 0x7f020193;

		public static final int icon_file_video = 0x7f020194;

		public static final int icon_file_video_large = 0x7f020195;

		public static final int icon_file_vob = 0x7f020196;

		public static final int icon_file_wav = 0x7f020197;

		public static final int icon_file_wma = 0x7f020198;

		public static final int icon_file_word = 0x7f020199;

		public static final int icon_file_word_large = 0x7f02019a;

		public static final int icon_file_wpl = 0x7f02019b;

		public static final int icon_file_wri = 0x7f02019c;

		public static final int icon_file_xlsx = 0x7f02019d;

		public static final int icon_file_xlsx_large = 0x7f02019e;

		public static final int icon_file_xml = 0x7f02019f;

		public static final int icon_file_xml_large = 0x7f0201a0;

		public static final int icon_file_xsl = 0x7f0201a1;

		public static final int icon_files = 0x7f0201a2;

		public static final int icon_files_pressed = 0x7f0201a3;

		public static final int icon_folder = 0x7f0201a4;

		public static final int icon_lock = 0x7f0201a5;

		public static final int icon_settings = 0x7f0201a6;

		public static final int icon_settings_pressed = 0x7f0201a7;

		public static final int icon_transport_list = 0x7f0201a8;

		public static final int icon_transport_list_pressed = 0x7f0201a9;

		public static final int icon_transport_null = 0x7f0201aa;

		public static final int image_notice_notread = 0x7f0201ab;

		public static final int img_administrator = 0x7f0201ac;

		public static final int img_folder = 0x7f0201ad;

		public static final int img_none = 0x7f0201ae;

		public static final int img_shared = 0x7f0201af;

		public static final int img_team = 0x7f0201b0;

		public static final int img_yun_normal = 0x7f0201b1;

		public static final int img_yun_share = 0x7f0201b2;

		public static final int item_bg = 0x7f0201b3;

		public static final int item_checkbox = 0x7f0201b4;

		public static final int item_checkbox_disabled = 0x7f0201b5;

		public static final int item_checkbox_normal = 0x7f0201b6;

		public static final int item_checkbox_selected = 0x7f0201b7;

		public static final int item_public_down = 0x7f0202ce;

		public static final int item_public_nor = 0x7f0202cf;

		public static final int item_selected = 0x7f0201b8;

		public static final int lalock = 0x7f0201b9;

		public static final int large_text_size = 0x7f0201ba;

		public static final int large_text_size_disabled = 0x7f0201bb;

		public static final int large_text_size_normal = 0x7f0201bc;

		public static final int large_text_size_pressed = 0x7f0201bd;

		public static final int launcher_icon = 0x7f0201be;

		public static final int layer_lock = 0x7f0201bf;

		public static final int layer_off = 0x7f0201c0;

		public static final int layer_on = 0x7f0201c1;

		public static final int layer_unlock = 0x7f0201c2;

		public static final int left_text_format = 0x7f0201c3;

		public static final int listview_collapse_img = 0x7f0201c4;

		public static final int listview_collapse_normal = 0x7f0201c5;

		public static final int listview_collapse_selected = 0x7f0201c6;

		public static final int listview_expand_img = 0x7f0201c7;

		public static final int listview_expand_normal = 0x7f0201c8;

		public static final int listview_expand_slected = 0x7f0201c9;

		public static final int listview_item_normal_bg = 0x7f0201ca;

		public static final int listview_item_select_bg = 0x7f0201cb;

		public static final int loading_1 = 0x7f0201cc;

		public static final int loading_2 = 0x7f0201cd;

		public static final int loading_3 = 0x7f0201ce;

		public static final int loading_4 = 0x7f0201cf;

		public static final int loading_5 = 0x7f0201d0;

		public static final int loading_6 = 0x7f0201d1;

		public static final int loading_7 = 0x7f0201d2;

		public static final int loading_8 = 0x7f0201d3;

		public static final int loading_progress = 0x7f0201d4;

		public static final int loadingprogress = 0x7f0201d5;

		public static final int login_icon = 0x7f0201d6;

		public static final int login_icon_private = 0x7f0201d7;

		public static final int login_name_pass_bg = 0x7f0201d8;

		public static final int login_password_icon = 0x7f0201d9;

		public static final int login_username_icon = 0x7f0201da;

		public static final int menu_collection_normal = 0x7f0201db;

		public static final int menu_collection_selected = 0x7f0201dc;

		public static final int menu_dask_normal = 0x7f0201dd;

		public static final int menu_dask_selected = 0x7f0201de;

		public static final int menu_item_bottom_bg = 0x7f0201df;

		public static final int menu_item_bottom_bg_normal = 0x7f0201e0;

		public static final int menu_item_bottom_bg_pressed = 0x7f0201e1;

		public static final int menu_item_full_bg = 0x7f0201e2;

		public static final int menu_item_full_bg_normal = 0x7f0201e3;

		public static final int menu_item_full_bg_pressed = 0x7f0201e4;

		public static final int menu_item_head_bg = 0x7f0201e5;

		public static final int menu_item_head_bg_normal = 0x7f0201e6;

		public static final int menu_item_head_bg_pressed = 0x7f0201e7;

		public static final int menu_mail_normal = 0x7f0201e8;

		public static final int menu_mail_selected = 0x7f0201e9;

		public static final int menu_personalfile_normal = 0x7f0201ea;

		public static final int menu_personalfile_selected = 0x7f0201eb;

		public static final int menu_personalshare_normal = 0x7f0201ec;

		public static final int menu_personalshare_selected = 0x7f0201ed;

		public static final int menu_receivedshare_normal = 0x7f0201ee;

		public static final int menu_receivedshare_selected = 0x7f0201ef;

		public static final int menu_setting_normal = 0x7f0201f0;

		public static final int menu_setting_selected = 0x7f0201f1;

		public static final int menu_transport_normal = 0x7f0201f2;

		public static final int menu_transport_selected = 0x7f0201f3;

		public static final int middle_text_format = 0x7f0201f4;

		public static final int middle_text_size = 0x7f0201f5;

		public static final int middle_text_size_disabled = 0x7f0201f6;

		public static final int middle_text_size_normal = 0x7f0201f7;

		public static final int middle_text_size_pressed = 0x7f0201f8;

		public static final int mobile_icon = 0x7f0201f9;

		public static final int move_disabled = 0x7f0201fa;

		public static final int move_icon = 0x7f0201fb;

		public static final int move_normal = 0x7f0201fc;

		public static final int nav_btn_3dor2d_down = 0x7f0201fd;

		public static final int nav_btn_3dor2d_nor = 0x7f0201fe;

		public static final int nav_btn_back_down = 0x7f0201ff;

		public static final int nav_btn_back_nor = 0x7f020200;

		public static final int nav_btn_cmd_down = 0x7f020201;

		public static final int nav_btn_cmd_nor = 0x7f020202;

		public static final int nav_btn_submit_down = 0x7f020203;

		public static final int nav_btn_submit_nor = 0x7f020204;

		public static final int nav_title_bg = 0x7f020205;

		public static final int nav_top_btn_exitfullscreen_down = 0x7f020206;

		public static final int nav_top_btn_exitfullscreen_nor = 0x7f020207;

		public static final int nav_top_btn_exitfullscreen_nor_black = 0x7f020208;

		public static final int nav_top_btn_exitfullscreen_nor_white = 0x7f020209;

		public static final int nav_top_btn_fitscreen_down = 0x7f02020a;

		public static final int nav_top_btn_fitscreen_nor = 0x7f02020b;

		public static final int nav_top_btn_fullscreen_down = 0x7f02020c;

		public static final int nav_top_btn_fullscreen_nor = 0x7f02020d;

		public static final int new_area = 0x7f02020e;

		public static final int new_area_down = 0x7f02020f;

		public static final int new_background = 0x7f020210;

		public static final int new_background_beige = 0x7f020211;

		public static final int new_background_beige_down = 0x7f020212;

		public static final int new_background_black = 0x7f020213;

		public static final int new_background_black_down = 0x7f020214;

		public static final int new_background_down = 0x7f020215;

		public static final int new_background_white = 0x7f020216;

		public static final int new_background_white_down = 0x7f020217;

		public static final int new_background_yellow = 0x7f020218;

		public static final int new_length = 0x7f020219;

		public static final int new_length_down = 0x7f02021a;

		public static final int new_name_edittext_bg = 0x7f02021b;

		public static final int new_note = 0x7f02021c;

		public static final int no_data_comment = 0x7f02021d;

		public static final int no_data_dynamic = 0x7f02021e;

		public static final int no_data_notice = 0x7f02021f;

		public static final int notice_user_icon_ = 0x7f020220;

		public static final int notice_words_bg = 0x7f020221;

		public static final int notification_icon = 0x7f020222;

		public static final int null_bg = 0x7f020223;

		public static final int number_text_format = 0x7f020224;

		public static final int offline_refresh_failed = 0x7f020225;

		public static final int offline_refreshing = 0x7f020226;

		public static final int oldversion_disabled = 0x7f020227;

		public static final int oldversion_normal = 0x7f020228;

		public static final int open_disabled = 0x7f020229;

		public static final int open_icon = 0x7f02022a;

		public static final int open_normal = 0x7f02022b;

		public static final int open_pressed = 0x7f02022c;

		public static final int page_num = 0x7f02022d;

		public static final int pause = 0x7f02022e;

		public static final int photo_checkbox_normal = 0x7f02022f;

		public static final int photo_checkbox_selected = 0x7f020230;

		public static final int photo_checked_bg = 0x7f020231;

		public static final int point_text_format = 0x7f020232;

		public static final int popwindow_btn__background_selector = 0x7f020233;

		public static final int popwindow_camera_upload = 0x7f020234;

		public static final int popwindow_copy_img = 0x7f020235;

		public static final int popwindow_create_folder_img = 0x7f020236;

		public static final int popwindow_create_note = 0x7f020237;

		public static final int popwindow_create_txt = 0x7f020238;

		public static final int popwindow_more_bg = 0x7f020239;

		public static final int popwindow_more_item_select_bg = 0x7f02023a;

		public static final int popwindow_move_img = 0x7f02023b;

		public static final int popwindow_oldversion_img = 0x7f02023c;

		public static final int popwindow_property_img = 0x7f02023d;

		public static final int popwindow_rename_img = 0x7f02023e;

		public static final int popwindow_sort_img = 0x7f02023f;

		public static final int popwindow_upload_file_img = 0x7f020240;

		public static final int popwindow_upload_img = 0x7f020241;

		public static final int popwindow_upload_pic_img = 0x7f020242;

		public static final int preview_bottom_bg = 0x7f020243;

		public static final int preview_collection_img = 0x7f020244;

		public static final int preview_delete_img = 0x7f020245;

		public static final int preview_download_img = 0x7f020246;

		public static final int preview_header_bg = 0x7f020247;

		public static final int preview_open_img = 0x7f020248;

		public static final int preview_property_img = 0x7f020249;

		public static final int preview_share_img = 0x7f02024a;

		public static final int pro_ic_launcher = 0x7f02024b;

		public static final int progressbar_style = 0x7f02024c;

		public static final int public_button = 0x7f02024d;

		public static final int public_button_down = 0x7f02024e;

		public static final int pupwindow_bg_long = 0x7f02024f;

		public static final int pupwindow_bg_short = 0x7f020250;

		public static final int pupwindow_note_bg = 0x7f020251;

		public static final int relogin_normal = 0x7f020252;

		public static final int relogin_selected = 0x7f020253;

		public static final int rename_disabled = 0x7f020254;

		public static final int rename_normal = 0x7f020255;

		public static final int right_text_format = 0x7f020256;

		public static final int roundcorner_background = 0x7f020257;

		public static final int roundcorner_background1 = 0x7f020258;

		public static final int roundcorner_cmd_down = 0x7f020259;

		public static final int roundcorner_cmd_nor = 0x7f02025a;

		public static final int savepasswod_checkbox = 0x7f02025b;

		public static final int sdcard_icon = 0x7f02025c;

		public static final int search_edittext_btndelete_selector = 0x7f02025d;

		public static final int search_header_bg = 0x7f02025e;

		public static final int seek_progress = 0x7f02025f;

		public static final int seek_thumb = 0x7f020260;

		public static final int select_background = 0x7f020261;

		public static final int selector_button_back = 0x7f020262;

		public static final int selector_button_cmd = 0x7f020263;

		public static final int selector_button_public = 0x7f020264;

		public static final int selector_button_submit = 0x7f020265;

		public static final int selector_button_top_exitfullscreen_black = 0x7f020266;

		public static final int selector_button_top_exitfullscreen_white = 0x7f020267;

		public static final int selector_button_top_fitscreen = 0x7f020268;

		public static final int selector_button_top_fullscreen = 0x7f020269;

		public static final int selector_cadviewscreen_cancel = 0x7f02026a;

		public static final int selector_check_origin_image = 0x7f02026b;

		public static final int selector_cmd = 0x7f02026c;

		public static final int selector_cmd_area = 0x7f02026d;

		public static final int selector_cmd_background = 0x7f02026e;

		public static final int selector_cmd_color = 0x7f02026f;

		public static final int selector_cmd_draw = 0x7f020270;

		public static final int selector_cmd_layer = 0x7f020271;

		public static final int selector_cmd_layout = 0x7f020272;

		public static final int selector_cmd_length = 0x7f020273;

		public static final int selector_cmd_measure = 0x7f020274;

		public static final int selector_cmd_redo = 0x7f020275;

		public static final int selector_cmd_undo = 0x7f020276;

		public static final int selector_cmd_view = 0x7f020277;

		public static final int selector_cmd_view3d = 0x7f020278;

		public static final int selector_comment = 0x7f020279;

		public static final int selector_favorite = 0x7f02027a;

		public static final int selector_files = 0x7f02027b;

		public static final int selector_open = 0x7f02027c;

		public static final int selector_radio_button = 0x7f02027d;

		public static final int selector_settings = 0x7f02027e;

		public static final int selector_thumb_item_bkg = 0x7f02027f;

		public static final int selector_transport = 0x7f020280;

		public static final int send_failed = 0x7f020281;

		public static final int setting_about = 0x7f020282;

		public static final int setting_arrow = 0x7f020283;

		public static final int setting_button_normal = 0x7f020284;

		public static final int setting_button_selected = 0x7f020285;

		public static final int settings_item_bg = 0x7f020286;

		public static final int settings_switch_button = 0x7f020287;

		public static final int shape_bg_comment_edit = 0x7f020288;

		public static final int shape_bg_comment_time = 0x7f020289;

		public static final int share_via_barcode = 0x7f02028a;

		public static final int shopper_icon = 0x7f02028b;

		public static final int show_or_hidden_slider_menu_normal = 0x7f02028c;

		public static final int show_or_hidden_slider_menu_selected = 0x7f02028d;

		public static final int show_or_hidden_slidermenu = 0x7f02028e;

		public static final int slide_menu_logo = 0x7f02028f;

		public static final int slidemenu_background_selector = 0x7f020290;

		public static final int slidemenu_btn_bg_selected = 0x7f020291;

		public static final int slidemenu_btn_text_light = 0x7f020292;

		public static final int slidemenu_collection = 0x7f020293;

		public static final int slidemenu_disk = 0x7f020294;

		public static final int slidemenu_item_line = 0x7f020295;

		public static final int slidemenu_mailattachment = 0x7f020296;

		public static final int slidemenu_personalfile = 0x7f020297;

		public static final int slidemenu_personalshare = 0x7f020298;

		public static final int slidemenu_receivedshare = 0x7f020299;

		public static final int slidemenu_setting = 0x7f02029a;

		public static final int slidemenu_transport = 0x7f02029b;

		public static final int slidemenu_wenzi = 0x7f02029c;

		public static final int small_text_size = 0x7f02029d;

		public static final int small_text_size_disabled = 0x7f02029e;

		public static final int small_text_size_normal = 0x7f02029f;

		public static final int small_text_size_pressed = 0x7f0202a0;

		public static final int sort_disabled = 0x7f0202a1;

		public static final int sort_item = 0x7f0202a2;

		public static final int sort_item_right_img = 0x7f0202a3;

		public static final int sort_item_right_img_normal = 0x7f0202a4;

		public static final int sort_item_right_img_selected = 0x7f0202a5;

		public static final int sort_normal = 0x7f0202a6;

		public static final int src_expand_note_bottombar = 0x7f0202a7;

		public static final int status_shared = 0x7f0202a8;

		public static final int sus_notification_install_icon = 0x7f0202a9;

		public static final int sus_notify_bg = 0x7f0202aa;

		public static final int sus_progressicon = 0x7f0202ab;

		public static final int take_picture_normal = 0x7f0202ac;

		public static final int take_picture_selected = 0x7f0202ad;

		public static final int takepicture_bg = 0x7f0202ae;

		public static final int textfield_multiline_activated_holo_dark = 0x7f0202af;

		public static final int themed_background = 0x7f0202b0;

		public static final int themed_divider = 0x7f0202b1;

		public static final int themed_item_background = 0x7f0202b2;

		public static final int tiled_background = 0x7f0202b3;

		public static final int title_function_bg = 0x7f0202b4;

		public static final int toolbar = 0x7f0202b5;

		public static final int toolbarbg = 0x7f0202b6;

		public static final int top_bg = 0x7f0202b7;

		public static final int transport = 0x7f0202b8;

		public static final int transport_btn_textcolor = 0x7f0202b9;

		public static final int transport_progressbar_style = 0x7f0202ba;

		public static final int upload_camera_disabled = 0x7f0202bb;

		public static final int upload_camera_normal = 0x7f0202bc;

		public static final int upload_disabled = 0x7f0202bd;

		public static final int upload_file_disabled = 0x7f0202be;

		public static final int upload_file_normal = 0x7f0202bf;

		public static final int upload_normal = 0x7f0202c0;

		public static final int upload_pic_disabled = 0x7f0202c1;

		public static final int upload_pic_normal = 0x7f0202c2;

		public static final int user_icon = 0x7f0202c3;

		public static final int user_pass_bg = 0x7f0202c4;

		public static final int user_protocal_normal = 0x7f0202c5;

		public static final int user_protocal_selected = 0x7f0202c6;

		public static final int user_protocol = 0x7f0202c7;

		public static final int view_bg = 0x7f0202c8;

		public static final int view_left_bg = 0x7f0202c9;

		public static final int waiting = 0x7f0202ca;

		public static final int wifi_toogle_normal = 0x7f0202cb;

		public static final int wifi_toogle_selected = 0x7f0202cc;

		public static final int wifi_toogle_selector = 0x7f0202cd;

	}

	public static final class id {

		public static final int CB_isSelect = 2131362239;

		public static final int FILL = 2131361808;

		public static final int STROKE = 2131361809;

		public static final int SUS_CUSTOMDEF_NOTIFICATION_LAYOUT = 2131362462;

		public static final int SUS_NOTIFICATION_ABORTUPDATEBUTTON = 2131362468;

		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_1 = 2131362464;

		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_2 = 2131362466;

		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_TIME = 2131362465;

		public static final int SUS_NOTIFICATION_CONTINUEBUTTON = 2131362467;

		public static final int SUS_NOTIFICATION_PROMPTINFO = 2131362463;

		public static final int SUS_appIcon = 2131362470;

		public static final int SUS_linearLayout1 = 2131362469;

		public static final int SUS_newversioninfo = 2131362474;

		public static final int SUS_progress_bar = 2131362473;

		public static final int SUS_progress_text = 2131362472;

		public static final int SUS_title = 2131362471;

		public static final int SUS_versiondescribe = 2131362475;

		public static final int SearchEditText = 2131362071;

		public static final int Search_ListView = 2131362065;

		public static final int ShowOrHidden_slidermenu = 2131362056;

		public static final int about = 2131362316;

		public static final int about_back = 2131362110;

		public static final int account_input = 2131361817;

		public static final int action_settings = 2131362526;

		public static final int activity_header = 2131362114;

		public static final int activity_title = 2131362115;

		public static final int adview = 2131362383;

		public static final int aftertack = 2131362337;

		public static final int all_select = 2131361958;

		public static final int alreadyuse = 2131362305;

		public static final int anchor = 2131362127;

		public static final int anchor1 = 2131362129;

		public static final int app_picker_list_item_icon = 2131361820;

		public static final int app_picker_list_item_label = 2131361821;

		public static final int app_version = 2131362113;

		public static final int asc_date = 2131362333;

		public static final int asc_name = 2131362330;

		public static final int asc_size = 2131362335;

		public static final int audio_image = 2131362286;

		public static final int back = 2131361936;

		public static final int back_button = 2131362094;

		public static final int backward = 2131362291;

		public static final int bar = 2131361811;

		public static final int barcode_image_view = 2131361919;

		public static final int bookmark_title = 2131361822;

		public static final int bookmark_url = 2131361823;

		public static final int both = 2131361805;

		public static final int bottom = 2131362355;

		public static final int bottom_bar = 2131361828;

		public static final int bottom_buttons_bar = 2131361825;

		public static final int bottom_rg_collection = 2131361960;

		public static final int bottom_rg_offline = 2131361967;

		public static final int breadCrumbs_container = 2131362092;

		public static final int breadcrumbs = 2131361931;

		public static final int btn_add = 2131362009;

		public static final int btn_auth_switcher = 2131362124;

		public static final int btn_clear_histoty = 2131362068;

		public static final int btn_comment = 2131362002;

		public static final int btn_delete = 2131362444;

		public static final int btn_delete_all = 2131362008;

		public static final int btn_full_screen = 2131361987;

		public static final int btn_login = 2131362123;

		public static final int btn_open = 2131361982;

		public static final int btn_pause_all = 2131362007;

		public static final int btn_rename = 2131362338;

		public static final int btn_retry = 2131362141;

		public static final int btn_search = 2131362445;

		public static final int btn_thumbnails = 2131361986;

		public static final int btn_traffic = 2131362010;

		public static final int button = 2131362021;

		public static final int buttonBack = 2131361839;

		public static final int buttonCmd_arc = 2131361872;

		public static final int buttonCmd_area = 2131361899;

		public static final int buttonCmd_circ = 2131361871;

		public static final int buttonCmd_cloud = 2131361874;

		public static final int buttonCmd_comment = 2131361877;

		public static final int buttonCmd_copy = 2131361879;

		public static final int buttonCmd_erase = 2131361878;

		public static final int buttonCmd_lenth = 2131361898;

		public static final int buttonCmd_line = 2131361869;

		public static final int buttonCmd_move = 2131361880;

		public static final int buttonCmd_pline = 2131361870;

		public static final int buttonCmd_rect = 2131361873;

		public static final int buttonCmd_rotate = 2131361881;

		public static final int buttonCmd_scale = 2131361882;

		public static final int buttonCmd_sketch = 2131361875;

		public static final int buttonCmd_text = 2131361876;

		public static final int buttonCmd_textedit = 2131361883;

		public static final int buttonCmd_textedit_padding = 2131361884;

		public static final int buttonColor_black = 2131361867;

		public static final int buttonColor_black_padding = 2131361868;

		public static final int buttonColor_blue = 2131361863;

		public static final int buttonColor_cyan = 2131361862;

		public static final int buttonColor_green = 2131361861;

		public static final int buttonColor_purple = 2131361864;

		public static final int buttonColor_red = 2131361859;

		public static final int buttonColor_white = 2131361865;

		public static final int buttonColor_white_padding = 2131361866;

		public static final int buttonColor_yellow = 2131361860;

		public static final int buttonEdit = 2131362082;

		public static final int buttonExitScreen = 2131361856;

		public static final int buttonFitScreen = 2131361841;

		public static final int buttonFullScreen = 2131361842;

		public static final int cachenum = 2131362312;

		public static final int cacheofflinenum = 2131362314;

		public static final int cadview_progress_layout = 2131361894;

		public static final int camera_upload = 2131362073;

		public static final int cancel = 2131361826;

		public static final int cb_save_password = 2131362122;

		public static final int certificate_address = 2131362299;

		public static final int certificate_divider = 2131362295;

		public static final int certificate_divider2 = 2131362298;

		public static final int certificate_switcher = 2131362296;

		public static final int certificate_text = 2131362294;

		public static final int changeSpacePullDownMenu = 2131362194;

		public static final int changespace_pulldowm_menu = 2131362146;

		public static final int check = 2131362011;

		public static final int checkBox = 2131362198;

		public static final int check_origin_image = 2131362105;

		public static final int checkbox = 2131362380;

		public static final int chose_disk = 2131361937;

		public static final int chose_download_position_back = 2131361930;

		public static final int chose_memory = 2131361948;

		public static final int chose_personalfile = 2131361939;

		public static final int chose_personalshare = 2131361941;

		public static final int chose_position_listview = 2131361933;

		public static final int chose_receivedshare = 2131361942;

		public static final int chose_sdcard = 2131361947;

		public static final int chose_upload_listview = 2131361959;

		public static final int chose_upload_position_back = 2131361957;

		public static final int clean = 2131361818;

		public static final int clean_completed = 2131361824;

		public static final int clean_more = 2131362357;

		public static final int cleancache = 2131362311;

		public static final int cleanofflinecache = 2131362313;

		public static final int close_preview = 2131361981;

		public static final int close_search = 2131362070;

		public static final int cmdTableColorItem = 2131361852;

		public static final int cmdTableDrawItem = 2131361849;

		public static final int cmdTableEditItem = 2131361848;

		public static final int cmdTableLayerItem = 2131361850;

		public static final int cmdTableLayoutItem = 2131361853;

		public static final int cmdTableMainMenus = 2131361854;

		public static final int cmdTableMeasureItem = 2131361851;

		public static final int cmdlayoutModelTable = 2131361890;

		public static final int collection_all_select = 2131362050;

		public static final int collection_bottom = 2131362048;

		public static final int collection_bottom_calcel_collection = 2131361963;

		public static final int collection_bottom_canceloffline = 2131361969;

		public static final int collection_bottom_comment = 2131361962;

		public static final int collection_bottom_delete = 2131361964;

		public static final int collection_bottom_download = 2131361961;

		public static final int collection_bottom_property = 2131361966;

		public static final int collection_bottom_share = 2131361965;

		public static final int collection_bottom_updateoffline = 2131361968;

		public static final int collection_show_or_hidden_slidermenu = 2131362049;

		public static final int collection_viewpapger = 2131362045;

		public static final int common_back = 2131362186;

		public static final int common_title = 2131362185;

		public static final int contacts_list = 2131362188;

		public static final int content = 2131362236;

		public static final int content_viewpager = 2131362253;

		public static final int contents_supplement_text_view = 2131361926;

		public static final int contents_text_view = 2131361925;

		public static final int copy_link = 2131362327;

		public static final int could = 2131362109;

		public static final int count_comment = 2131362201;

		public static final int count_selected = 2131362051;

		public static final int create_folder = 2131361946;

		public static final int current_collection_null = 2131362046;

		public static final int current_directory = 2131362059;

		public static final int current_folder_null = 2131361934;

		public static final int custom_view = 2131362133;

		public static final int date_picker = 2131361975;

		public static final int decode = 2131361792;

		public static final int decode_failed = 2131361793;

		public static final int decode_succeeded = 2131361794;

		public static final int desc_date = 2131362332;

		public static final int desc_name = 2131362331;

		public static final int desc_size = 2131362334;

		public static final int description = 2131362381;

		public static final int dialog_content = 2131362431;

		public static final int dialog_message = 2131362258;

		public static final int dialog_title = 2131362430;

		public static final int discuss_more = 2131362364;

		public static final int disk_list_data = 2131362193;

		public static final int divider = 2131362237;

		public static final int docNameText = 2131361830;

		public static final int document_name = 2131361980;

		public static final int done_button = 2131362095;

		public static final int down_from_wifi = 2131362306;

		public static final int download = 2131362325;

		public static final int download_cancel = 2131362278;

		public static final int download_list = 2131362006;

		public static final int downloading_progress = 2131362275;

		public static final int dropdown = 2131361819;

		public static final int dwgdirShowLayout = 2131362084;

		public static final int dwgheaderLayout = 2131362080;

		public static final int edit_bold = 2131362259;

		public static final int edit_password = 2131362120;

		public static final int edit_user = 2131362119;

		public static final int editor = 2131362279;

		public static final int editor_close = 2131362264;

		public static final int editor_list = 2131362262;

		public static final int editor_photo = 2131362263;

		public static final int editor_text_color = 2131362261;

		public static final int editor_text_size = 2131362260;

		public static final int edt_input = 2131362443;

		public static final int edt_service_Address_Att = 2131362293;

		public static final int empty_view = 2131362069;

		public static final int enter = 2131362229;

		public static final int et_attser_add = 2131362300;

		public static final int et_comment = 2131362179;

		public static final int et_comment1 = 2131362180;

		public static final int et_contact = 2131362494;

		public static final int et_enterprise = 2131362491;

		public static final int et_input_captcha = 2131362511;

		public static final int et_password = 2131362485;

		public static final int et_regist_email = 2131362501;

		public static final int et_regist_mobile = 2131362507;

		public static final int et_rename = 2131362340;

		public static final int et_set_date = 2131362461;

		public static final int et_set_pass = 2131362458;

		public static final int et_txt_content = 2131362287;

		public static final int et_verify_password = 2131362488;

		public static final int expand_note_bottombar = 2131362282;

		public static final int expandable = 2131362167;

		public static final int expandable_toggle_button = 2131362160;

		public static final int expiration = 2131362322;

		public static final int fieldset = 2131362117;

		public static final int fileItemMoreButtonMenu = 2131362195;

		public static final int file_icon = 2131362136;

		public static final int file_info = 2131362166;

		public static final int file_or_folder_name = 2131362162;

		public static final int filemanager = 2131362384;

		public static final int files_list = 2131362228;

		public static final int folder_name = 2131361978;

		public static final int folder_show_bottom_canceloffline = 2131362178;

		public static final int folder_show_bottom_collection = 2131362171;

		public static final int folder_show_bottom_comment = 2131362170;

		public static final int folder_show_bottom_delete = 2131362172;

		public static final int folder_show_bottom_download = 2131362169;

		public static final int folder_show_bottom_more = 2131362202;

		public static final int folder_show_bottom_open = 2131362176;

		public static final int folder_show_bottom_property = 2131362174;

		public static final int folder_show_bottom_setcurrent = 2131362273;

		public static final int folder_show_bottom_share = 2131362173;

		public static final int folder_show_bottom_updateoffline = 2131362177;

		public static final int for_ever = 2131361973;

		public static final int forgot_password = 2131362126;

		public static final int format_text_view = 2131361920;

		public static final int fragment_disk_edit_header = 2131362053;

		public static final int fragment_disk_main_header = 2131362052;

		public static final int fragment_disk_search_header = 2131362064;

		public static final int frame_collection_header = 2131362037;

		public static final int frame_disk_bottom = 2131362044;

		public static final int frame_disk_content = 2131362043;

		public static final int frame_disk_header = 2131362191;

		public static final int generic_loading_bar = 2131362363;

		public static final int gif_view = 2131362104;

		public static final int gray_line = 2131362042;

		public static final int gridView1 = 2131362238;

		public static final int head_arrowImageView = 2131362413;

		public static final int head_contentLayout = 2131362412;

		public static final int head_lastUpdatedTextView = 2131362416;

		public static final int head_progressBar = 2131362414;

		public static final int head_tipsTextView = 2131362415;

		public static final int header_dialog_layout = 2131362031;

		public static final int header_left = 2131362055;

		public static final int header_message = 2131362062;

		public static final int header_more = 2131362061;

		public static final int header_right = 2131362060;

		public static final int hearder_current_title = 2131362054;

		public static final int help_contents = 2131362093;

		public static final int history_detail = 2131362097;

		public static final int history_title = 2131362096;

		public static final int histoty = 2131362066;

		public static final int histoty_listView = 2131362067;

		public static final int home = 2131362190;

		public static final int icon = 2131362196;

		public static final int icon_comment = 2131362200;

		public static final int icon_detail = 2131362382;

		public static final int icon_editing = 2131362164;

		public static final int icon_loading_faile = 2131361943;

		public static final int icon_lock = 2131362163;

		public static final int icon_view = 2131362135;

		public static final int image = 2131362102;

		public static final int imageButtonCmd_color = 2131361903;

		public static final int imageButtonCmd_draw = 2131361900;

		public static final int imageButtonCmd_layer = 2131361901;

		public static final int imageButtonCmd_layout = 2131361904;

		public static final int imageButtonCmd_measure = 2131361902;

		public static final int imageButtonCmd_new_area = 2131361912;

		public static final int imageButtonCmd_new_background = 2131361914;

		public static final int imageButtonCmd_new_background_Beige = 2131361909;

		public static final int imageButtonCmd_new_background_Black = 2131361907;

		public static final int imageButtonCmd_new_background_White = 2131361908;

		public static final int imageButtonCmd_new_layer = 2131361910;

		public static final int imageButtonCmd_new_layout = 2131361911;

		public static final int imageButtonCmd_new_length = 2131361913;

		public static final int imageButtonCmd_redo = 2131361906;

		public static final int imageButtonCmd_undo = 2131361905;

		public static final int imageView = 2131362020;

		public static final int imageView1 = 2131362111;

		public static final int imageViewFileIcon = 2131362087;

		public static final int image_me = 2131362372;

		public static final int image_user = 2131362371;

		public static final int image_view = 2131362022;

		public static final int img = 2131362023;

		public static final int info = 2131361834;

		public static final int input_limit = 2131362181;

		public static final int item_select = 2131362019;

		public static final int iv_back = 2131362288;

		public static final int iv_delete = 2131362243;

		public static final int iv_fileicon = 2131361990;

		public static final int iv_icon = 2131362255;

		public static final int iv_newnotice = 2131362063;

		public static final int iv_notice_isviewed = 2131362100;

		public static final int large_text_size = 2131362426;

		public static final int launch_product_query = 2131361795;

		public static final int layerColor = 2131361886;

		public static final int layerLock = 2131361888;

		public static final int layerName = 2131361889;

		public static final int layerOn = 2131361887;

		public static final int layoutMenusNew = 2131361857;

		public static final int layout_downloading = 2131362274;

		public static final int layout_top = 2131362399;

		public static final int left = 2131362157;

		public static final int left_text_format = 2131362423;

		public static final int line = 2131362356;

		public static final int line_captcha = 2131362512;

		public static final int line_captcha_blue = 2131362513;

		public static final int line_contact = 2131362495;

		public static final int line_contact_blue = 2131362496;

		public static final int line_email = 2131362502;

		public static final int line_email_blue = 2131362503;

		public static final int line_enterprise = 2131362492;

		public static final int line_enterprise_blue = 2131362493;

		public static final int line_horizontal = 2131362432;

		public static final int line_mobile = 2131362508;

		public static final int line_mobile_blue = 2131362509;

		public static final int line_new_note = 2131362077;

		public static final int line_password = 2131362486;

		public static final int line_password_blue = 2131362487;

		public static final int line_verify_password = 2131362489;

		public static final int line_verify_password_blue = 2131362490;

		public static final int line_vertical = 2131362208;

		public static final int linearLayoutBottomToolsBar = 2131361847;

		public static final int linearLayoutDrawings = 2131361835;

		public static final int linearLayoutParentToolsBar = 2131361836;

		public static final int linearLayoutTipsMessage = 2131361845;

		public static final int linearLayoutTopToolsBar = 2131361837;

		public static final int linearLayoutTopToolsBarLeft = 2131361838;

		public static final int linearLayoutTopToolsBarRight = 2131361840;

		public static final int linearLayoutTopToolsBarRightToFullScreen = 2131361855;

		public static final int link = 2131362197;

		public static final int links = 2131362125;

		public static final int listViewLayer = 2131361885;

		public static final int listViewLayout = 2131361891;

		public static final int listViewShowData = 2131362086;

		public static final int list_comments = 2131362182;

		public static final int listview_notice = 2131362267;

		public static final int ll_cancel_retry = 2131362206;

		public static final int ll_comment = 2131362001;

		public static final int ll_file_open = 2131361999;

		public static final int ll_getcaptcha = 2131362504;

		public static final int ll_loadprogress = 2131361992;

		public static final int ll_login_username = 2131362483;

		public static final int ll_menu = 2131362341;

		public static final int ll_my_comment = 2131362375;

		public static final int ll_property = 2131362409;

		public static final int ll_save_password = 2131362121;

		public static final int loading = 2131362108;

		public static final int loading_progress = 2131362138;

		public static final int loading_progressbar = 2131362139;

		public static final int loading_text = 2131362140;

		public static final int login_progressBar = 2131362131;

		public static final int logo = 2131362116;

		public static final int logoutbtn = 2131362317;

		public static final int longpress_show_bottom = 2131362192;

		public static final int lowerButtons = 2131361831;

		public static final int lv_oldversion_list = 2131362232;

		public static final int main_prompt_progress0 = 2131361895;

		public static final int main_prompt_progress1 = 2131361896;

		public static final int manager_button_group = 2131362362;

		public static final int manager_menu_collection = 2131362386;

		public static final int manager_menu_disk = 2131362385;

		public static final int manager_menu_setting = 2131362388;

		public static final int manager_menu_transport = 2131362387;

		public static final int manual_operation = 2131362210;

		public static final int mdActiveViewPosition = 2131361804;

		public static final int mdContent = 2131361799;

		public static final int mdMenu = 2131361800;

		public static final int md__content = 2131361801;

		public static final int md__drawer = 2131361803;

		public static final int md__menu = 2131361802;

		public static final int media_type_icon = 2131362240;

		public static final int menu = 2131362183;

		public static final int menu_encode = 2131362523;

		public static final int menu_fragment = 2131362389;

		public static final int menu_help = 2131362522;

		public static final int menu_history = 2131362520;

		public static final int menu_history_clear_text = 2131362525;

		public static final int menu_history_send = 2131362524;

		public static final int menu_settings = 2131362521;

		public static final int menu_share = 2131362519;

		public static final int message_header = 2131362241;

		public static final int message_listview = 2131362254;

		public static final int message_title = 2131362242;

		public static final int meta_text_view = 2131361924;

		public static final int meta_text_view_label = 2131361923;

		public static final int middle_text_format = 2131362424;

		public static final int middle_text_size = 2131362427;

		public static final int modified = 2131362270;

		public static final int move_or_copy_back = 2131361944;

		public static final int move_or_copy_title = 2131361945;

		public static final int name = 2131362199;

		public static final int name_layout = 2131362268;

		public static final int negativeButton = 2131362435;

		public static final int negativeButton_LinearLayout = 2131362434;

		public static final int new_folder = 2131362075;

		public static final int new_message_push = 2131362308;

		public static final int new_name = 2131362390;

		public static final int new_note = 2131362076;

		public static final int new_txt = 2131362078;

		public static final int news_detail_header = 2131361979;

		public static final int news_nofity = 2131362309;

		public static final int normal_button_group = 2131362361;

		public static final int normal_menu_collection = 2131362395;

		public static final int normal_menu_disk = 2131362391;

		public static final int normal_menu_personalfile = 2131362392;

		public static final int normal_menu_personalshare = 2131362393;

		public static final int normal_menu_receivedshare = 2131362394;

		public static final int normal_menu_setting = 2131362397;

		public static final int normal_menu_transport = 2131362396;

		public static final int noteImportPictureMenu = 2131362144;

		public static final int note_bottom_bar = 2131362280;

		public static final int note_edit_bar = 2131362281;

		public static final int note_import_picture_menu = 2131362233;

		public static final int notice_title = 2131362265;

		public static final int number_text_format = 2131362421;

		public static final int offline_bottom_bar = 2131362142;

		public static final int offline_file_delete = 2131362404;

		public static final int offline_file_download = 2131362403;

		public static final int offline_file_open = 2131362402;

		public static final int offline_refresh_state = 2131362158;

		public static final int open_nativeapp = 2131361977;

		public static final int open_online = 2131361976;

		public static final int openlocal = 2131362156;

		public static final int original_image = 2131362103;

		public static final int over_ppt = 2131361985;

		public static final int pageNumber = 2131361833;

		public static final int pageSlider = 2131361832;

		public static final int page_number_view = 2131362441;

		public static final int pager = 2131361810;

		public static final int pass_protect = 2131362456;

		public static final int password = 2131362323;

		public static final int pastverion_bottom_bar = 2131361812;

		public static final int pastversion_bottom_bar = 2131362143;

		public static final int pastversion_file_download = 2131362406;

		public static final int pastversion_file_open = 2131362405;

		public static final int pastversion_file_setcurrent = 2131362407;

		public static final int pb = 2131362400;

		public static final int pb_loadprogress = 2131361993;

		public static final int pdf_grid = 2131361997;

		public static final int pdf_image = 2131361971;

		public static final int pdf_image_frame = 2131361970;

		public static final int pdf_view = 2131362284;

		public static final int percent = 2131362401;

		public static final int period_title = 2131362459;

		public static final int permission_title = 2131362454;

		public static final int photo_file_collection = 2131362003;

		public static final int photo_file_comment = 2131362408;

		public static final int photo_file_delete = 2131362004;

		public static final int photo_file_download = 2131361998;

		public static final int photo_file_open = 2131362000;

		public static final int photo_file_property = 2131362410;

		public static final int photo_file_share = 2131362005;

		public static final int photo_index = 2131361816;

		public static final int photo_name = 2131361814;

		public static final int play_ppt = 2131361984;

		public static final int point_dynamic = 2131362246;

		public static final int point_notice = 2131362252;

		public static final int point_text_format = 2131362422;

		public static final int point_tomycomment = 2131362249;

		public static final int positiveButton = 2131362437;

		public static final int positiveButton_LinearLayout = 2131362436;

		public static final int positive_negative_Button_LinearLayout = 2131362433;

		public static final int preview = 2131362326;

		public static final int preview_back = 2131361815;

		public static final int preview_header = 2131361813;

		public static final int preview_pdfview = 2131361996;

		public static final int preview_view = 2131361916;

		public static final int preview_webView = 2131362411;

		public static final int preview_webview = 2131361995;

		public static final int progre_procent = 2131362203;

		public static final int progressBarClose = 2131361897;

		public static final int progress_bar = 2131362018;

		public static final int progress_download = 2131362204;

		public static final int progress_error = 2131362277;

		public static final int progress_percent = 2131362276;

		public static final int property_contain = 2131362029;

		public static final int property_create_time = 2131362030;

		public static final int property_name = 2131362024;

		public static final int property_path = 2131362025;

		public static final int property_size = 2131362026;

		public static final int property_update_time = 2131362028;

		public static final int property_version = 2131362027;

		public static final int pullDownFromTop = 2131361806;

		public static final int pullUpFromBottom = 2131361807;

		public static final int pushmessagebtn = 2131362310;

		public static final int query_button = 2131362439;

		public static final int query_text_view = 2131362438;

		public static final int quit = 2131361796;

		public static final int radioButton0 = 2131361844;

		public static final int radioGroup = 2131362038;

		public static final int radioGroupCommand = 2131361843;

		public static final int rb_collection = 2131362040;

		public static final int rb_copy = 2131362033;

		public static final int rb_download = 2131362353;

		public static final int rb_move = 2131362032;

		public static final int rb_offline = 2131362039;

		public static final int rb_oldversion = 2131362036;

		public static final int rb_property = 2131362035;

		public static final int rb_recentBrowse = 2131362041;

		public static final int rb_rename = 2131362034;

		public static final int rb_upload = 2131362354;

		public static final int refresh_image = 2131362368;

		public static final int refresh_image_text = 2131362367;

		public static final int refresh_linearlayout = 2131362106;

		public static final int refresh_loading = 2131362107;

		public static final int refresh_progress = 2131362366;

		public static final int refresh_text = 2131362369;

		public static final int rel_box_areement = 2131362514;

		public static final int rel_email = 2131362499;

		public static final int rel_mobile = 2131362505;

		public static final int rel_more_menu_cancellink = 2131362213;

		public static final int rel_more_menu_comment = 2131362215;

		public static final int rel_more_menu_copy = 2131362219;

		public static final int rel_more_menu_delete = 2131362221;

		public static final int rel_more_menu_move = 2131362217;

		public static final int rel_more_menu_oldversion = 2131362225;

		public static final int rel_more_menu_rename = 2131362223;

		public static final int reset = 2131362292;

		public static final int restart_preview = 2131361797;

		public static final int result_button_view = 2131361927;

		public static final int result_list_view = 2131362440;

		public static final int result_view = 2131361918;

		public static final int return_father = 2131362058;

		public static final int return_father_headerLinearLayout = 2131362057;

		public static final int return_scan_result = 2131361798;

		public static final int rg_collection = 2131362168;

		public static final int rg_offline = 2131362175;

		public static final int rg_upload_download = 2131362352;

		public static final int right_text_format = 2131362425;

		public static final int right_view = 2131362159;

		public static final int rl_copy = 2131362342;

		public static final int rl_delete = 2131362348;

		public static final int rl_dynamic = 2131362244;

		public static final int rl_loadprogress = 2131361989;

		public static final int rl_notice = 2131362250;

		public static final int rl_reply = 2131362344;

		public static final int rl_retry = 2131362346;

		public static final int rl_title = 2131362429;

		public static final int rl_tomycomment = 2131362247;

		public static final int rl_user_quto = 2131362302;

		public static final int roundProgressBarView = 2131361893;

		public static final int save = 2131361983;

		public static final int scan_erweima = 2131362211;

		public static final int search_header = 2131362187;

		public static final int searched_contacts_list = 2131362189;

		public static final int select_count = 2131361956;

		public static final int send_failed = 2131362377;

		public static final int sending_progress = 2131362376;

		public static final int seperator = 2131361974;

		public static final int set_sort = 2131362079;

		public static final int share_app_button = 2131362446;

		public static final int share_bookmark_button = 2131362447;

		public static final int share_clipboard_button = 2131362449;

		public static final int share_contact_button = 2131362448;

		public static final int share_download = 2131362453;

		public static final int share_header = 2131362318;

		public static final int share_item = 2131361951;

		public static final int share_item_icon = 2131361952;

		public static final int share_item_name = 2131361953;

		public static final int share_list = 2131362320;

		public static final int share_preview = 2131362455;

		public static final int share_setting = 2131361949;

		public static final int share_text_view = 2131362450;

		public static final int share_upload = 2131362452;

		public static final int share_url = 2131362451;

		public static final int share_way_grid = 2131361950;

		public static final int shopper_button = 2131361928;

		public static final int show_pic = 2131362336;

		public static final int sih_isuse_attService = 2131362297;

		public static final int simple_fragment = 2131361932;

		public static final int slid_view = 2131362359;

		public static final int slidemenu_user = 2131362360;

		public static final int small_text_size = 2131362428;

		public static final int snippet_view = 2131362442;

		public static final int sort_back = 2131362328;

		public static final int sort_group = 2131362329;

		public static final int splash = 2131362132;

		public static final int startall = 2131362482;

		public static final int status = 2131362013;

		public static final int status_view = 2131361929;

		public static final int sure = 2131361827;

		public static final int switcher = 2131361829;

		public static final int t8 = 2131362304;

		public static final int tab_favorite = 2131362480;

		public static final int tab_files = 2131362478;

		public static final int tab_group = 2131362477;

		public static final int tab_settings = 2131362481;

		public static final int tab_transport = 2131362479;

		public static final int taskinfo_direction = 2131362015;

		public static final int taskinfo_info_layout = 2131362014;

		public static final int taskinfo_process = 2131362016;

		public static final int taskinfo_status = 2131362017;

		public static final int text1 = 2131361892;

		public static final int textView = 2131361972;

		public static final int textViewFileLastModifiedTime = 2131362091;

		public static final int textViewFileName = 2131362088;

		public static final int textViewFileSize = 2131362090;

		public static final int textViewHomeTitle = 2131362081;

		public static final int textViewOk = 2131362083;

		public static final int textViewPath = 2131362085;

		public static final int textViewTipsMessageValue = 2131361846;

		public static final int text_color_black = 2131362417;

		public static final int text_color_blue = 2131362419;

		public static final int text_color_green = 2131362420;

		public static final int text_color_red = 2131362418;

		public static final int textbox = 2131362118;

		public static final int time_text_view = 2131361922;

		public static final int title = 2131361935;

		public static final int title_bar = 2131362134;

		public static final int title_list = 2131361915;

		public static final int toggle_enable = 2131362457;

		public static final int toggle_enable_date = 2131362460;

		public static final int totally = 2131362303;

		public static final int trans_header = 2131362184;

		public static final int transport_edit_header = 2131362351;

		public static final int transport_listview = 2131362358;

		public static final int transport_show_or_hidden_slidermenu = 2131362350;

		public static final int tv = 2131362398;

		public static final int tv_Iamgree = 2131362515;

		public static final int tv_all_viewed = 2131362266;

		public static final int tv_begin_play = 2131362497;

		public static final int tv_box_agreement = 2131362516;

		public static final int tv_cancel_download = 2131362207;

		public static final int tv_cancel_link = 2131362321;

		public static final int tv_chose_disk = 2131361938;

		public static final int tv_chose_personalfile = 2131361940;

		public static final int tv_chose_picture_from_box = 2131362234;

		public static final int tv_chose_picture_from_library = 2131362235;

		public static final int tv_comment = 2131362373;

		public static final int tv_comment_me = 2131362378;

		public static final int tv_copy = 2131362343;

		public static final int tv_current = 2131362269;

		public static final int tv_delete = 2131362349;

		public static final int tv_detail_error = 2131362498;

		public static final int tv_dynamic = 2131362245;

		public static final int tv_email = 2131362379;

		public static final int tv_file_name = 2131362231;

		public static final int tv_getCaptcha = 2131362510;

		public static final int tv_info = 2131362257;

		public static final int tv_link = 2131362319;

		public static final int tv_loadfail = 2131361991;

		public static final int tv_loading = 2131362365;

		public static final int tv_loadprogress = 2131361994;

		public static final int tv_login_username = 2131362484;

		public static final int tv_me = 2131362374;

		public static final int tv_menu_cancel = 2131362212;

		public static final int tv_menu_cancellink = 2131362214;

		public static final int tv_menu_comment = 2131362216;

		public static final int tv_menu_copy = 2131362220;

		public static final int tv_menu_delete = 2131362222;

		public static final int tv_menu_disk = 2131362147;

		public static final int tv_menu_move = 2131362218;

		public static final int tv_menu_oldversion = 2131362226;

		public static final int tv_menu_personalshare = 2131362149;

		public static final int tv_menu_property = 2131362227;

		public static final int tv_menu_receivedshare = 2131362150;

		public static final int tv_menu_rename = 2131362224;

		public static final int tv_menu_self = 2131362148;

		public static final int tv_mtime = 2131362099;

		public static final int tv_name = 2131362256;

		public static final int tv_net_exception = 2131362205;

		public static final int tv_notes_null = 2131362047;

		public static final int tv_notice = 2131362251;

		public static final int tv_notice_body = 2131362101;

		public static final int tv_notice_title = 2131362098;

		public static final int tv_redownload = 2131362209;

		public static final int tv_regist_email = 2131362500;

		public static final int tv_regist_nextpage = 2131362517;

		public static final int tv_regist_phone = 2131362506;

		public static final int tv_regist_verifyerror = 2131362518;

		public static final int tv_reply = 2131362345;

		public static final int tv_retry = 2131362347;

		public static final int tv_showupdate = 2131362151;

		public static final int tv_time = 2131362370;

		public static final int tv_tomycomment = 2131362248;

		public static final int tv_user_icon = 2131362301;

		public static final int tv_version = 2131362161;

		public static final int txt_set = 2131362130;

		public static final int txt_sign = 2131362128;

		public static final int type = 2131362012;

		public static final int type_text_view = 2131361921;

		public static final int unsupport_text = 2131362137;

		public static final int update_icon = 2131362165;

		public static final int updatecloud = 2131362152;

		public static final int updatecloud_upload = 2131362153;

		public static final int updatenative = 2131362154;

		public static final int updatenative_download = 2131362155;

		public static final int upgrade = 2131362315;

		public static final int upload = 2131362324;

		public static final int upload_camera_pic = 2131362339;

		public static final int upload_file = 2131362074;

		public static final int upload_other_file = 2131361955;

		public static final int upload_photo_file = 2131361954;

		public static final int upload_pic_video = 2131362072;

		public static final int user_protocol = 2131362112;

		public static final int username = 2131362271;

		public static final int userop = 2131362272;

		public static final int usersettings_newverprompt_checkbox = 2131362476;

		public static final int videoview = 2131362285;

		public static final int viewFileSizeAndTime = 2131362089;

		public static final int viewNewBackgroundShow = 2131361858;

		public static final int viewPager = 2131362230;

		public static final int view_regist_detail = 2131362290;

		public static final int view_regist_verify = 2131362289;

		public static final int view_shadow = 2131362145;

		public static final int viewfinder_view = 2131361917;

		public static final int webview = 2131362283;

		public static final int wifibtn = 2131362307;

		public static final int wv_preview_webview = 2131361988;

	}

	public static final class layout {

		public static final int ac_image_pager = 0x7f030000;

		public static final int account_dropdown_item = 0x7f030001;

		public static final int account_inputbox = 0x7f030002;

		public static final int app_picker_list_item = 0x7f030003;

		public static final int bookmark_picker_list_item = 0x7f030004;

		public static final int bottom_one_button_layout = 0x7f030005;

		public static final int bottom_two_button_layout = 0x7f030006;

		public static final int buttons = 0x7f030007;

		public static final int cadmain = 0x7f030008;

		public static final int cadmain_color = 0x7f030009;

		public static final int cadmain_draw = 0x7f03000a;

		public static final int cadmain_edit = 0x7f03000b;

		public static final int cadmain_layer = 0x7f03000c;

		public static final int cadmain_layer_items = 0x7f03000d;

		public static final int cadmain_layout = 0x7f03000e;

		public static final int cadmain_layout_items = 0x7f03000f;

		public static final int cadmain_loading = 0x7f030010;

		public static final int cadmain_measure = 0x7f030011;

		public static final int cadmain_menus = 0x7f030012;

		public static final int cadmain_menus_color = 0x7f030013;

		public static final int cadmain_menus_new = 0x7f030014;

		public static final int cadmain_padding_space_view = 0x7f030015;

		public static final int cadmain_radio = 0x7f030016;

		public static final int cadmain_simple_spinner_item = 0x7f030017;

		public static final int cadmain_title_popup = 0x7f030018;

		public static final int capture = 0x7f030019;

		public static final int chose_download_position_activity = 0x7f03001a;

		public static final int chose_download_position_fragment = 0x7f03001b;

		public static final int chose_file_type = 0x7f03001c;

		public static final int chose_move_or_copy_fragment = 0x7f03001d;

		public static final int chose_move_or_copy_position = 0x7f03001e;

		public static final int chose_sdcard_or_memory = 0x7f03001f;

		public static final int chose_share_way = 0x7f030020;

		public static final int chose_share_way_grid_item = 0x7f030021;

		public static final int chose_upload_file_dialog = 0x7f030022;

		public static final int chose_upload_position_activity = 0x7f030023;

		public static final int chose_upload_position_fragment = 0x7f030024;

		public static final int collection_bottom_view = 0x7f030025;

		public static final int custom_data_view = 0x7f030026;

		public static final int date_time_dialog = 0x7f030027;

		public static final int dialog_cloud_native = 0x7f030028;

		public static final int disk_create_folder_dialog = 0x7f030029;

		public static final int document_preview_header = 0x7f03002a;

		public static final int document_preview_loadprogress = 0x7f03002b;

		public static final int document_preview_view = 0x7f03002c;

		public static final int document_show_bottom = 0x7f03002d;

		public static final int download_list_activity = 0x7f03002e;

		public static final int download_list_item = 0x7f03002f;

		public static final int empty_viewr = 0x7f030030;

		public static final int encode = 0x7f030031;

		public static final int ex_item = 0x7f030032;

		public static final int file_property = 0x7f030033;

		public static final int folder_property = 0x7f030034;

		public static final int fragment_bottom_right_popwindow = 0x7f030035;

		public static final int fragment_collection = 0x7f030036;

		public static final int fragment_collection_header = 0x7f030037;

		public static final int fragment_disk_edit_header = 0x7f030038;

		public static final int fragment_disk_header = 0x7f030039;

		public static final int fragment_disk_main_header = 0x7f03003a;

		public static final int fragment_disk_search = 0x7f03003b;

		public static final int fragment_disk_search_header = 0x7f03003c;

		public static final int fragment_top_right_dialog = 0x7f03003d;

		public static final int gstarlocalfiles_activity = 0x7f03003e;

		public static final int gstarlocalfiles_listitems = 0x7f03003f;

		public static final int hag__fragment_bread_crumb_item = 0x7f030040;

		public static final int hag__fragment_bread_crumbs = 0x7f030041;

		public static final int header_listview_search = 0x7f030042;

		public static final int help = 0x7f030043;

		public static final int history_list_item = 0x7f030044;

		public static final int item_notice_adapter = 0x7f030045;

		public static final int item_notice_public_adapter = 0x7f030046;

		public static final int item_pager_image = 0x7f030047;

		public static final int layout_about = 0x7f030048;

		public static final int layout_activity_title = 0x7f030049;

		public static final int layout_auth = 0x7f03004a;

		public static final int layout_base_doc_preview = 0x7f03004b;

		public static final int layout_changespace_menu = 0x7f03004c;

		public static final int layout_clouds_native = 0x7f03004d;

		public static final int layout_collection_item = 0x7f03004e;

		public static final int layout_comment_activity = 0x7f03004f;

		public static final int layout_common_header = 0x7f030050;

		public static final int layout_contacts_list = 0x7f030051;

		public static final int layout_disk = 0x7f030052;

		public static final int layout_disk_item = 0x7f030053;

		public static final int layout_download_progress = 0x7f030054;

		public static final int layout_erweima = 0x7f030055;

		public static final int layout_fileitem_menu = 0x7f030056;

		public static final int layout_files_offline = 0x7f030057;

		public static final int layout_guide_pager = 0x7f030058;

		public static final int layout_help = 0x7f030059;

		public static final int layout_history_version = 0x7f03005a;

		public static final int layout_importpicture_menu = 0x7f03005b;

		public static final int layout_main = 0x7f03005c;

		public static final int layout_media = 0x7f03005d;

		public static final int layout_media_item = 0x7f03005e;

		public static final int layout_message = 0x7f03005f;

		public static final int layout_messagefragment = 0x7f030060;

		public static final int layout_messagefragment_item = 0x7f030061;

		public static final int layout_movecopylist_item = 0x7f030062;

		public static final int layout_netexception_dialog = 0x7f030063;

		public static final int layout_note_edit_bar = 0x7f030064;

		public static final int layout_notice = 0x7f030065;

		public static final int layout_notice_detail = 0x7f030066;

		public static final int layout_offline_browse_item = 0x7f030067;

		public static final int layout_oldversion_item = 0x7f030068;

		public static final int layout_personal_file = 0x7f030069;

		public static final int layout_preview_downloading = 0x7f03006a;

		public static final int layout_preview_note = 0x7f03006b;

		public static final int layout_preview_owa = 0x7f03006c;

		public static final int layout_preview_pdf = 0x7f03006d;

		public static final int layout_preview_video = 0x7f03006e;

		public static final int layout_previewtxt_content = 0x7f03006f;

		public static final int layout_register_account = 0x7f030070;

		public static final int layout_server_setting = 0x7f030071;

		public static final int layout_settings = 0x7f030072;

		public static final int layout_share = 0x7f030073;

		public static final int layout_share_settings = 0x7f030074;

		public static final int layout_sort_settings = 0x7f030075;

		public static final int layout_takepictureactivity = 0x7f030076;

		public static final int layout_text_long_pressed_menu = 0x7f030077;

		public static final int layout_transport = 0x7f030078;

		public static final int layout_useragreement_acitivty = 0x7f030079;

		public static final int lenovocloud_main = 0x7f03007a;

		public static final int lenovocloud_menu = 0x7f03007b;

		public static final int list_footer = 0x7f03007c;

		public static final int list_header = 0x7f03007d;

		public static final int list_item_comment = 0x7f03007e;

		public static final int list_item_contact = 0x7f03007f;

		public static final int list_item_share = 0x7f030080;

		public static final int loading_dialog_content_view = 0x7f030081;

		public static final int loading_failed = 0x7f030082;

		public static final int localfiles_activity = 0x7f030083;

		public static final int localfiles_listitems = 0x7f030084;

		public static final int longpress_folder_show_bottom = 0x7f030085;

		public static final int main = 0x7f030086;

		public static final int manager_menu_layout = 0x7f030087;

		public static final int menu_fragment = 0x7f030088;

		public static final int new_dlg = 0x7f030089;

		public static final int normal_menu_layout = 0x7f03008a;

		public static final int notification = 0x7f03008b;

		public static final int offline_doc_bottom = 0x7f03008c;

		public static final int pastversion_show_bottom = 0x7f03008d;

		public static final int pause = 0x7f03008e;

		public static final int picker_entry = 0x7f03008f;

		public static final int popup_filelistitem = 0x7f030090;

		public static final int press_photo_show_bottom = 0x7f030091;

		public static final int preview_image = 0x7f030092;

		public static final int print_dialog = 0x7f030093;

		public static final int pull_to_refresh_head = 0x7f030094;

		public static final int pupwindow_note_textcolor = 0x7f030095;

		public static final int pupwindow_note_textformat = 0x7f030096;

		public static final int pupwindow_note_textsize = 0x7f030097;

		public static final int res_dialog = 0x7f030098;

		public static final int search_book_contents = 0x7f030099;

		public static final int search_book_contents_header = 0x7f03009a;

		public static final int search_book_contents_list_item = 0x7f03009b;

		public static final int search_edittext = 0x7f03009c;

		public static final int search_item = 0x7f03009d;

		public static final int share = 0x7f03009e;

		public static final int share_dialog_view = 0x7f03009f;

		public static final int share_setting_view = 0x7f0300a0;

		public static final int start = 0x7f0300a1;

		public static final int sus_customdef_notification_dialog = 0x7f0300a2;

		public static final int sus_download_notification = 0x7f0300a3;

		public static final int sus_notification_dialog = 0x7f0300a4;

		public static final int sus_updateinfo_dialog = 0x7f0300a5;

		public static final int tab_bar = 0x7f0300a6;

		public static final int textentry = 0x7f0300a7;

		public static final int transport_startall = 0x7f0300a8;

		public static final int upload_position_listview_item = 0x7f0300a9;

		public static final int view_line_horizontal = 0x7f0300aa;

		public static final int view_line_vertical = 0x7f0300ab;

		public static final int view_regist_detail = 0x7f0300ac;

		public static final int view_regist_verify = 0x7f0300ad;

	}

	public static final class menu {

		public static final int capture = 0x7f0d0000;

		public static final int encode = 0x7f0d0001;

		public static final int history = 0x7f0d0002;

		public static final int main = 0x7f0d0003;

	}

	public static final class raw {

		public static final int beep = 0x7f060000;

	}

	public static final class string {

		public static final int SUS_CANCEL = 2131428181;

		public static final int SUS_CANCELBUTTON = 2131428183;

		public static final int SUS_DOWNLOAD_TITLE = 2131428182;

		public static final int SUS_MSG_DOWNLOADCOMPLETE = 2131428170;

		public static final int SUS_MSG_FAIL_NETWORKUNAVAILABLE = 2131428168;

		public static final int SUS_MSG_FAIL_NOWLANCONNECTED = 2131428165;

		public static final int SUS_MSG_INSUFFICIENTSTORAGESPACE = 2131428174;

		public static final int SUS_MSG_LATESTVERSION = 2131428166;

		public static final int SUS_MSG_NOTFOUND = 2131428167;

		public static final int SUS_MSG_UPDATE_EXCEPTION = 2131428171;

		public static final int SUS_MSG_WARNING_PENDING = 2131428169;

		public static final int SUS_NOTIFICATION_ABORTUPDATE_BUTTONTEXT = 2131428188;

		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFO_1 = 2131428189;

		public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFO_2 = 2131428190;

		public static final int SUS_NOTIFICATION_HIDE_BUTTONTEXT = 2131428187;

		public static final int SUS_NOTIFICATION_INSTALLAPK = 2131428192;

		public static final int SUS_NOTIFICATION_INSTALLAPK_TITLE = 2131428191;

		public static final int SUS_NOTIFICATION_TIMEOUTPROMPT = 2131428186;

		public static final int SUS_NOTIFICATION_TITLE = 2131428184;

		public static final int SUS_NOTIFICATION_UPDATINGPROMPT = 2131428185;

		public static final int SUS_SETTINGS_NEVERPROMPT = 2131428172;

		public static final int SUS_SETTINGS_NEWVERPROMPT = 2131428173;

		public static final int SUS_UPDATE = 2131428180;

		public static final int SUS_UPDATEDESC = 2131428176;

		public static final int SUS_UPDATESIZEPROMPT_WLAN = 2131428179;

		public static final int SUS_UPDATEVERPROMPT_VERNAME = 2131428177;

		public static final int SUS_UPDATEVERPROMPT_VERSIZE = 2131428178;

		public static final int SUS_VERSIONUPDATE = 2131428175;

		public static final int accept = 2131427455;

		public static final int action_autologin = 2131427747;

		public static final int action_begin = 2131427752;

		public static final int action_cancel = 2131427748;

		public static final int action_colllist_preview_cancelcoll = 2131427724;

		public static final int action_create = 2131427737;

		public static final int action_delect = 2131427733;

		public static final int action_delect_picture = 2131427734;

		public static final int action_download_collection = 2131427697;

		public static final int action_download_collection_picture = 2131427694;

		public static final int action_download_disklist = 2131427698;

		public static final int action_download_disklist_picture = 2131427696;

		public static final int action_download_search_picture = 2131427695;

		public static final int action_filelist_preview_collection = 2131427722;

		public static final int action_goto_directory = 2131427728;

		public static final int action_install = 2131427742;

		public static final int action_load_nextlist = 2131427731;

		public static final int action_login = 2131427746;

		public static final int action_logout = 2131427749;

		public static final int action_long_colllist_cancelcoll = 2131427725;

		public static final int action_long_filelist_collection = 2131427726;

		public static final int action_modify = 2131427738;

		public static final int action_move_copy = 2131427707;

		public static final int action_move_copy_disk = 2131427711;

		public static final int action_move_copy_self = 2131427708;

		public static final int action_move_copy_share_in = 2131427710;

		public static final int action_move_copy_share_out = 2131427709;

		public static final int action_new_directory = 2131427732;

		public static final int action_opennative = 2131427705;

		public static final int action_opennative_edit = 2131427704;

		public static final int action_openonline_owa = 2131427703;

		public static final int action_preview = 2131427740;

		public static final int action_preview_collection = 2131427701;

		public static final int action_preview_disklist = 2131427699;

		public static final int action_preview_search = 2131427702;

		public static final int action_preview_transport = 2131427700;

		public static final int action_property_collection = 2131427715;

		public static final int action_property_collection_preview_picture = 2131427713;

		public static final int action_property_disklist = 2131427716;

		public static final int action_property_disklist_preview_picture = 2131427714;

		public static final int action_property_search_preview_picture = 2131427712;

		public static final int action_refresh = 2131427729;

		public static final int action_rename = 2131427735;

		public static final int action_search = 2131427706;

		public static final int action_searchlist_preview_collection = 2131427723;

		public static final int action_send = 2131427739;

		public static final int action_settings = 2131427329;

		public static final int action_sort = 2131427730;

		public static final int action_stop = 2131427753;

		public static final int action_tansport_delect = 2131427754;

		public static final int action_tansport_delect_finish = 2131427755;

		public static final int action_uninstall = 2131427743;

		public static final int action_upload_menu_file = 2131427691;

		public static final int action_upload_menu_picture = 2131427692;

		public static final int action_upload_menu_picture_video = 2131427693;

		public static final int again_leave = 2131427750;

		public static final int album = 2131427657;

		public static final int all_contact = 2131428031;

		public static final int already_used = 2131427610;

		public static final int already_used_cache = 2131427867;

		public static final int app_custom_url = 2131427471;

		public static final int app_name = 2131427328;

		public static final int app_name_private = 2131427472;

		public static final int app_picker_name = 2131427331;

		public static final int app_type = 2131427473;

		public static final int arc = 2131428141;

		public static final int area = 2131428150;

		public static final int ask_for_saving = 2131427959;

		public static final int bjwz = 2131428131;

		public static final int bjwzts = 2131428132;

		public static final int bookmark_picker_name = 2131427332;

		public static final int bottombutton_canceloffline = 2131427904;

		public static final int bottombutton_open = 2131427902;

		public static final int bottombutton_updateoffline = 2131427903;

		public static final int btn_continue = 2131427516;

		public static final int button_add_calendar = 2131427333;

		public static final int button_add_contact = 2131427334;

		public static final int button_back = 2131427335;

		public static final int button_book_search = 2131427336;

		public static final int button_cancel = 2131427337;

		public static final int button_custom_product_search = 2131427338;

		public static final int button_dial = 2131427339;

		public static final int button_done = 2131427340;

		public static final int button_email = 2131427341;

		public static final int button_get_directions = 2131427342;

		public static final int button_google_shopper = 2131427343;

		public static final int button_mms = 2131427344;

		public static final int button_ok = 2131427345;

		public static final int button_open_browser = 2131427346;

		public static final int button_product_search = 2131427347;

		public static final int button_search_book_contents = 2131427348;

		public static final int button_share_app = 2131427349;

		public static final int button_share_bookmark = 2131427350;

		public static final int button_share_by_email = 2131427351;

		public static final int button_share_by_sms = 2131427352;

		public static final int button_share_clipboard = 2131427353;

		public static final int button_share_contact = 2131427354;

		public static final int button_show_map = 2131427355;

		public static final int button_sms = 2131427356;

		public static final int button_web_search = 2131427357;

		public static final int button_wifi = 2131427358;

		public static final int cad_cancel = 2131428089;

		public static final int cad_exit = 2131428091;

		public static final int cad_filetype_error = 2131428163;

		public static final int cad_fonts_lost = 2131428092;

		public static final int cad_modelchanage_error = 2131428164;

		public static final int cad_more = 2131428161;

		public static final int cad_ok = 2131428090;

		public static final int cad_openfile_error = 2131428162;

		public static final int camera_disabled = 2131427948;

		public static final int camera_rename = 2131427679;

		public static final int camera_upload = 2131427680;

		public static final int cancel = 2131427456;

		public static final int cannot_open_buffer = 2131427457;

		public static final int cannot_open_document = 2131427458;

		public static final int cannot_open_file_Path = 2131427459;

		public static final int category_collection = 2131427721;

		public static final int category_download = 2131427686;

		public static final int category_filelist = 2131427727;

		public static final int category_install_uninstall = 2131427741;

		public static final int category_login_or_cancel = 2131427745;

		public static final int category_move_copy = 2131427689;

		public static final int category_outlink = 2131427736;

		public static final int category_pixel = 2131427744;

		public static final int category_preview = 2131427687;

		public static final int category_property = 2131427690;

		public static final int category_search = 2131427688;

		public static final int category_transportwork = 2131427751;

		public static final int category_upload = 2131427685;

		public static final int cell_phone = 2131427659;

		public static final int check_origin_image = 2131427960;

		public static final int choose_value = 2131427460;

		public static final int chose_copy_position = 2131427772;

		public static final int chose_move_position = 2131427771;

		public static final int chose_upload_position = 2131427770;

		public static final int clean_cache_warning = 2131427866;

		public static final int clear_offline_files = 2131427868;

		public static final int clickagain = 2131428133;

		public static final int collection = 2131427909;

		public static final int colorblackT = 2131428159;

		public static final int colorblueT = 2131428156;

		public static final int colorcyanT = 2131428155;

		public static final int colorgreenT = 2131428154;

		public static final int colorpurpleT = 2131428157;

		public static final int colorredT = 2131428152;

		public static final int colorwhiteT = 2131428158;

		public static final int coloryellowT = 2131428153;

		public static final int comment = 2131428021;

		public static final int comment_can_not_empty = 2131428026;

		public static final int comment_delete_failed = 2131428028;

		public static final int comment_delete_info = 2131428088;

		public static final int comment_delete_success = 2131428027;

		public static final int comment_empty_text = 2131428038;

		public static final int comment_hint = 2131428022;

		public static final int comment_max_users = 2131428029;

		public static final int comment_me = 2131428025;

		public static final int comment_reply = 2131428023;

		public static final int comment_retry = 2131428024;

		public static final int connect = 2131427617;

		public static final int contact_check_permission_failed = 2131428035;

		public static final int contact_list_null = 2131428032;

		public static final int contact_no_permission = 2131428034;

		public static final int contact_search_null = 2131428033;

		public static final int content = 2131427896;

		public static final int content_description = 2131427779;

		public static final int content_directory = 2131427718;

		public static final int content_file = 2131427717;

		public static final int content_file_or_directory = 2131427719;

		public static final int content_null = 2131427720;

		public static final int contents_contact = 2131427359;

		public static final int contents_email = 2131427360;

		public static final int contents_location = 2131427361;

		public static final int contents_phone = 2131427362;

		public static final int contents_sms = 2131427363;

		public static final int contents_text = 2131427364;

		public static final int contnue = 2131427627;

		public static final int copy = 2131427898;

		public static final int copy_failed = 2131427822;

		public static final int copy_link = 2131427834;

		public static final int copy_success = 2131427821;

		public static final int count_collect_successed = 2131427677;

		public static final int count_copy_failed = 2131427845;

		public static final int count_copy_failed_successed = 2131427846;

		public static final int count_delete_failed = 2131427841;

		public static final int count_delete_failed_successed = 2131427842;

		public static final int count_hascollected = 2131427678;

		public static final int count_move_failed = 2131427843;

		public static final int count_move_failed_successed = 2131427844;

		public static final int cover_file_failed_for_network = 2131427801;

		public static final int create_new_file_fail = 2131427541;

		public static final int create_new_folder = 2131427538;

		public static final int create_new_note = 2131427539;

		public static final int create_new_txt = 2131427540;

		public static final int current_folder = 2131427780;

		public static final int data_cost = 2131427865;

		public static final int days_before = 2131427933;

		public static final int ddx = 2131428142;

		public static final int delect_all_finished = 2131427953;

		public static final int delete = 2131427463;

		public static final int delete_may_effect_others = 2131427631;

		public static final int delete_offline_file = 2131427918;

		public static final int delete_success = 2131427522;

		public static final int descr_image = 2131427652;

		public static final int dialog_known = 2131427968;

		public static final int dir_contains = 2131427672;

		public static final int disk_btn_delete = 2131427520;

		public static final int disk_btn_new = 2131427523;

		public static final int disk_btn_ok = 2131427524;

		public static final int disk_btn_select = 2131427518;

		public static final int disk_btn_unselect = 2131427519;

		public static final int disk_default_name = 2131427529;

		public static final int disk_delete_err = 2131427521;

		public static final int disk_title = 2131427525;

		public static final int disk_title_new = 2131427526;

		public static final int disk_title_rename = 2131427527;

		public static final int disk_update_time = 2131427530;

		public static final int disk_upload = 2131427528;

		public static final int dismiss = 2131427464;

		public static final int do_not_save = 2131427787;

		public static final int domain_account = 2131427497;

		public static final int domain_account_not_null = 2131427498;

		public static final int download = 2131427906;

		public static final int download_error = 2131427626;

		public static final int download_to_local = 2131427803;

		public static final int download_to_local_edit = 2131427804;

		public static final int dynamic_action_add_auth = 2131428052;

		public static final int dynamic_action_add_auth_for_cloud_space = 2131428055;

		public static final int dynamic_action_add_auth_for_share_folder = 2131428058;

		public static final int dynamic_action_close_enterprise_cloud_space = 2131428075;

		public static final int dynamic_action_close_speed_limit = 2131428079;

		public static final int dynamic_action_close_user_cloud_space = 2131428072;

		public static final int dynamic_action_close_user_space = 2131428069;

		public static final int dynamic_action_create_folder = 2131428048;

		public static final int dynamic_action_delete_auth = 2131428054;

		public static final int dynamic_action_delete_auth_for_cloud_space = 2131428057;

		public static final int dynamic_action_delete_auth_for_share_folder = 2131428060;

		public static final int dynamic_action_hand_over_share_folder_fromme = 2131428061;

		public static final int dynamic_action_hand_over_share_folder_tome = 2131428062;

		public static final int dynamic_action_open_enterprise_cloud_space = 2131428073;

		public static final int dynamic_action_open_speed_limit = 2131428076;

		public static final int dynamic_action_open_user_cloud_space = 2131428070;

		public static final int dynamic_action_open_user_space = 2131428068;

		public static final int dynamic_action_update_auth = 2131428053;

		public static final int dynamic_action_update_auth_for_cloud_space = 2131428056;

		public static final int dynamic_action_update_auth_for_share_folder = 2131428059;

		public static final int dynamic_action_update_download_speed = 2131428078;

		public static final int dynamic_action_update_enterprise_cloud_space = 2131428074;

		public static final int dynamic_action_update_file = 2131428051;

		public static final int dynamic_action_update_upload_speed = 2131428077;

		public static final int dynamic_action_update_user_cloud_space = 2131428071;

		public static final int dynamic_action_update_user_datacenter = 2131428067;

		public static final int dynamic_action_update_user_mail = 2131428065;

		public static final int dynamic_action_update_user_name = 2131428063;

		public static final int dynamic_action_update_user_phone = 2131428066;

		public static final int dynamic_action_update_user_space = 2131428064;

		public static final int dynamic_action_upload_file = 2131428049;

		public static final int dynamic_action_upload_folder = 2131428050;

		public static final int dynamic_empty_text = 2131428037;

		public static final int edit_dir_null = 2131427633;

		public static final int edit_file_dir_error = 2131427635;

		public static final int edit_file_dir_is_point = 2131427982;

		public static final int edit_file_null = 2131427634;

		public static final int email = 2131427480;

		public static final int empty_folder = 2131427781;

		public static final int ent_certificate_service = 2131427943;

		public static final int enter_app = 2131427632;

		public static final int enter_password = 2131427462;

		public static final int error = 2131427618;

		public static final int error_catch = 2131427622;

		public static final int error_connection_timeout = 2131427623;

		public static final int error_md5 = 2131427624;

		public static final int error_native_noexist = 2131427972;

		public static final int error_net = 2131427621;

		public static final int error_opentxt_noexist = 2131427973;

		public static final int error_opentxt_toobig = 2131427974;

		public static final int error_permission_add_pic = 2131427985;

		public static final int erweima_error = 2131427967;

		public static final int erweima_information = 2131427969;

		public static final int erweima_manual_operation = 2131427964;

		public static final int erweima_noinformation = 2131427965;

		public static final int erweima_scan = 2131427963;

		public static final int erweima_success = 2131427966;

		public static final int expiration = 2131427829;

		public static final int expiration_cant_be_null = 2131427827;

		public static final int favorite = 2131427892;

		public static final int file_already_collected = 2131427782;

		public static final int file_attention = 2131427556;

		public static final int file_cancel_link = 2131427565;

		public static final int file_cancelcollect_success = 2131427784;

		public static final int file_cannot_open = 2131427470;

		public static final int file_collect_success = 2131427783;

		public static final int file_collection_null = 2131427559;

		public static final int file_comment = 2131427566;

		public static final int file_continue_to_open = 2131427572;

		public static final int file_del_move_rename = 2131427573;

		public static final int file_delete = 2131427564;

		public static final int file_delete_or_not = 2131427567;

		public static final int file_dis_attention = 2131427558;

		public static final int file_exists = 2131427542;

		public static final int file_format_not_support = 2131427789;

		public static final int file_normal = 2131427553;

		public static final int file_not_exist = 2131427569;

		public static final int file_offline = 2131427557;

		public static final int file_offline_null = 2131427561;

		public static final int file_open_local = 2131427568;

		public static final int file_owa_not_support = 2131427790;

		public static final int file_property = 2131427807;

		public static final int file_recentBrowse = 2131427554;

		public static final int file_recentBrowse_null = 2131427560;

		public static final int file_rename = 2131427563;

		public static final int file_share = 2131427555;

		public static final int file_up_to_date = 2131427919;

		public static final int file_update = 2131427574;

		public static final int files = 2131427891;

		public static final int fill_out_text_field = 2131427461;

		public static final int finish_playing = 2131428020;

		public static final int folder_already_existed = 2131427671;

		public static final int folder_property = 2131427808;

		public static final int for_ever = 2131427830;

		public static final int fuzhib = 2131428135;

		public static final int handlex = 2131428147;

		public static final int hello_world = 2131427330;

		public static final int highlight = 2131427465;

		public static final int history_clear_one_history_text = 2131427366;

		public static final int history_clear_text = 2131427365;

		public static final int history_email_title = 2131427367;

		public static final int history_empty = 2131427368;

		public static final int history_empty_detail = 2131427369;

		public static final int history_send = 2131427370;

		public static final int history_title = 2131427371;

		public static final int hours_before = 2131427932;

		public static final int hsanorecentopenfiles = 2131428130;

		public static final int illegal_ent_auth_format = 2131427946;

		public static final int illegal_remote_path = 2131427947;

		public static final int illegal_server_address_format = 2131427945;

		public static final int info = 2131427620;

		public static final int info_Loading_fail_pulldown = 2131428043;

		public static final int info_canceloffline = 2131427905;

		public static final int info_clean_all_comment = 2131428045;

		public static final int info_clean_all_dynamic = 2131428044;

		public static final int info_clean_fail = 2131428046;

		public static final int info_file_iscollected = 2131427636;

		public static final int info_file_isnotexisted = 2131427637;

		public static final int input_right_ServerAddress = 2131427917;

		public static final int inter_storage_not_found = 2131427662;

		public static final int inter_storage_not_ready = 2131427663;

		public static final int just_now = 2131427930;

		public static final int jxtu = 2131428145;

		public static final int length = 2131428151;

		public static final int less_apps = 2131427836;

		public static final int line = 2131428140;

		public static final int linex = 2131428139;

		public static final int load_failed_retry = 2131427570;

		public static final int loading_file = 2131427915;

		public static final int loading_isout = 2131427916;

		public static final int loading_more = 2131427534;

		public static final int local_file_changed = 2131427793;

		public static final int local_remote_changed = 2131427795;

		public static final int local_replace_remote = 2131427796;

		public static final int local_space_insufficient = 2131427805;

		public static final int login_domain = 2131427486;

		public static final int login_entprise_account = 2131427496;

		public static final int login_error = 2131427492;

		public static final int login_forbidden = 2131427494;

		public static final int login_login = 2131427479;

		public static final int login_mail = 2131427474;

		public static final int login_name = 2131427481;

		public static final int login_normal_account = 2131427495;

		public static final int login_password = 2131427476;

		public static final int login_password_error = 2131427491;

		public static final int login_password_hint = 2131427477;

		public static final int login_password_null = 2131427490;

		public static final int login_register_1 = 2131427482;

		public static final int login_register_2 = 2131427483;

		public static final int login_sub_account = 2131427478;

		public static final int login_switch_master = 2131427484;

		public static final int login_switch_sub = 2131427485;

		public static final int login_unauthorized = 2131427493;

		public static final int login_user = 2131427475;

		public static final int login_username_error = 2131427489;

		public static final int login_username_null = 2131427487;

		public static final int login_username_null_privatecloud = 2131427488;

		public static final int logout_warning = 2131428016;

		public static final int main_btn_attention = 2131427502;

		public static final int main_btn_disk = 2131427500;

		public static final int main_btn_manage = 2131427509;

		public static final int main_btn_return = 2131427508;

		public static final int main_btn_search = 2131427506;

		public static final int main_btn_setting = 2131427507;

		public static final int main_btn_transport = 2131427503;

		public static final int main_btn_upload = 2131427501;

		public static final int main_exit_or_not = 2131427512;

		public static final int main_exit_or_not_2 = 2131427513;

		public static final int main_get_attention_list = 2131427517;

		public static final int main_list_fail = 2131427514;

		public static final int main_retry = 2131427515;

		public static final int main_share_success = 2131427511;

		public static final int main_upload_success = 2131427510;

		public static final int memu_settings = 2131427766;

		public static final int menu_collection = 2131427764;

		public static final int menu_disk = 2131427760;

		public static final int menu_encode_mecard = 2131427372;

		public static final int menu_encode_vcard = 2131427373;

		public static final int menu_help = 2131427374;

		public static final int menu_history = 2131427375;

		public static final int menu_personalfile = 2131427761;

		public static final int menu_personalshare = 2131427762;

		public static final int menu_receivedshare = 2131427763;

		public static final int menu_settings = 2131427376;

		public static final int menu_share = 2131427377;

		public static final int menu_transport = 2131427765;

		public static final int message_captcha_isnull = 2131427992;

		public static final int message_contact_isnull = 2131427999;

		public static final int message_email_isnull = 2131427991;

		public static final int message_enterprise_isnull = 2131427998;

		public static final int message_error_captcha = 2131427989;

		public static final int message_error_email = 2131427987;

		public static final int message_error_mobile = 2131427988;

		public static final int message_error_password = 2131427994;

		public static final int message_error_password_has_null = 2131427995;

		public static final int message_error_verify_password = 2131427997;

		public static final int message_mobile_isnull = 2131427990;

		public static final int message_out_regist = 2131427986;

		public static final int message_password_isnull = 2131427993;

		public static final int message_verify_password_isnull = 2131427996;

		public static final int minutes_before = 2131427931;

		public static final int months_before = 2131427934;

		public static final int more = 2131427466;

		public static final int more_apps = 2131427835;

		public static final int more_tenM_msg_download = 2131427756;

		public static final int more_tenM_msg_upload = 2131427757;

		public static final int move = 2131427897;

		public static final int move_failed = 2131427823;

		public static final int move_success = 2131427824;

		public static final int msg_bulk_mode_scanned = 2131427378;

		public static final int msg_camera_framework_bug = 2131427379;

		public static final int msg_default_format = 2131427380;

		public static final int msg_default_meta = 2131427381;

		public static final int msg_default_mms_subject = 2131427382;

		public static final int msg_default_status = 2131427383;

		public static final int msg_default_time = 2131427384;

		public static final int msg_default_type = 2131427385;

		public static final int msg_encode_contents_failed = 2131427386;

		public static final int msg_google_books = 2131427387;

		public static final int msg_google_product = 2131427388;

		public static final int msg_google_shopper_missing = 2131427389;

		public static final int msg_install_google_shopper = 2131427390;

		public static final int msg_intent_failed = 2131427391;

		public static final int msg_redirect = 2131427392;

		public static final int msg_sbc_book_not_searchable = 2131427393;

		public static final int msg_sbc_failed = 2131427394;

		public static final int msg_sbc_no_page_returned = 2131427395;

		public static final int msg_sbc_page = 2131427396;

		public static final int msg_sbc_results = 2131427397;

		public static final int msg_sbc_searching_book = 2131427398;

		public static final int msg_sbc_snippet_unavailable = 2131427399;

		public static final int msg_sbc_unknown_page = 2131427400;

		public static final int msg_share_explanation = 2131427401;

		public static final int msg_share_subject_line = 2131427402;

		public static final int msg_share_text = 2131427403;

		public static final int msg_sure = 2131427404;

		public static final int msg_unmount_usb = 2131427405;

		public static final int need_unique_name = 2131427817;

		public static final int net_3g_msg_download = 2131427758;

		public static final int net_3g_msg_upload = 2131427759;

		public static final int network_disconnect_check = 2131427799;

		public static final int network_error = 2131427775;

		public static final int new_message_notification = 2131427608;

		public static final int no = 2131427467;

		public static final int no_file_selected = 2131427951;

		public static final int no_file_under_current_folder = 2131427648;

		public static final int no_folder_under_current_folder = 2131427955;

		public static final int no_owa_preivew = 2131427639;

		public static final int no_permission_comment = 2131427645;

		public static final int no_permission_delete = 2131427643;

		public static final int no_permission_download = 2131427641;

		public static final int no_permission_or_deleted = 2131427913;

		public static final int no_permission_preivew = 2131427638;

		public static final int no_permission_restore = 2131427642;

		public static final int no_permission_share = 2131427644;

		public static final int no_preivew_only_preview = 2131427640;

		public static final int none = 2131427832;

		public static final int not_found_preview_application = 2131427840;

		public static final int not_supported = 2131427468;

		public static final int note_chose_picture_from_box = 2131427956;

		public static final int note_chose_picture_from_library = 2131427957;

		public static final int note_input_text_here = 2131427958;

		public static final int notice_all_viewed = 2131427962;

		public static final int notice_empty_text = 2131428036;

		public static final int notice_list_null = 2131427562;

		public static final int notice_title = 2131427961;

		public static final int notification_clicked = 2131427929;

		public static final int offline_download = 2131427908;

		public static final int ok = 2131427628;

		public static final int okay = 2131427469;

		public static final int oldversion = 2131427901;

		public static final int oldversion_current = 2131427970;

		public static final int only_wifi_upload_download = 2131427609;

		public static final int op_create = 2131427977;

		public static final int op_delete = 2131427976;

		public static final int op_move = 2131427979;

		public static final int op_rename = 2131427980;

		public static final int op_restore = 2131427978;

		public static final int op_undelete = 2131427981;

		public static final int op_update = 2131427975;

		public static final int open = 2131427629;

		public static final int open_by_local_app = 2131427914;

		public static final int open_file_failed = 2131427802;

		public static final int open_file_failed_for_network = 2131427800;

		public static final int open_online = 2131427630;

		public static final int other_files = 2131427950;

		public static final int password_cant_be_null = 2131427826;

		public static final int password_secure = 2131427831;

		public static final int password_set = 2131427833;

		public static final int pause = 2131427939;

		public static final int photo_name = 2131427952;

		public static final int photo_or_video = 2131427949;

		public static final int play = 2131427938;

		public static final int please_input = 2131428014;

		public static final int please_select = 2131427646;

		public static final int please_select_an_file = 2131428080;

		public static final int please_select_an_image = 2131427984;

		public static final int please_select_file_to_delete = 2131427649;

		public static final int preferences_actions_title = 2131427406;

		public static final int preferences_auto_focus_title = 2131427407;

		public static final int preferences_bulk_mode_summary = 2131427408;

		public static final int preferences_bulk_mode_title = 2131427409;

		public static final int preferences_copy_to_clipboard_title = 2131427410;

		public static final int preferences_custom_product_search_summary = 2131427411;

		public static final int preferences_custom_product_search_title = 2131427412;

		public static final int preferences_decode_1D_title = 2131427413;

		public static final int preferences_decode_Data_Matrix_title = 2131427414;

		public static final int preferences_decode_QR_title = 2131427415;

		public static final int preferences_device_bug_workarounds_title = 2131427416;

		public static final int preferences_disable_continuous_focus_summary = 2131427417;

		public static final int preferences_disable_continuous_focus_title = 2131427418;

		public static final int preferences_disable_exposure_title = 2131427419;

		public static final int preferences_front_light_auto = 2131427422;

		public static final int preferences_front_light_off = 2131427423;

		public static final int preferences_front_light_on = 2131427424;

		public static final int preferences_front_light_summary = 2131427420;

		public static final int preferences_front_light_title = 2131427421;

		public static final int preferences_general_title = 2131427425;

		public static final int preferences_invert_scan_summary = 2131427427;

		public static final int preferences_invert_scan_title = 2131427426;

		public static final int preferences_name = 2131427428;

		public static final int preferences_play_beep_title = 2131427429;

		public static final int preferences_remember_duplicates_summary = 2131427430;

		public static final int preferences_remember_duplicates_title = 2131427431;

		public static final int preferences_result_title = 2131427432;

		public static final int preferences_scanning_title = 2131427433;

		public static final int preferences_search_country = 2131427434;

		public static final int preferences_supplemental_summary = 2131427437;

		public static final int preferences_supplemental_title = 2131427438;

		public static final int preferences_try_bsplus = 2131427435;

		public static final int preferences_try_bsplus_summary = 2131427436;

		public static final int preferences_vibrate_title = 2131427439;

		public static final int preview = 2131427907;

		public static final int preview_document = 2131427785;

		public static final int preview_error_lock_byother_noedit = 2131428017;

		public static final int preview_forbidden = 2131427788;

		public static final int preview_loacl_file = 2131427798;

		public static final int preview_online = 2131427791;

		public static final int privilege_3001 = 2131428081;

		public static final int privilege_3002 = 2131428082;

		public static final int privilege_3003 = 2131428083;

		public static final int privilege_3004 = 2131428084;

		public static final int privilege_3005 = 2131428085;

		public static final int privilege_3006 = 2131428086;

		public static final int privilege_self_defined = 2131428087;

		public static final int property = 2131427900;

		public static final int property_contains = 2131427814;

		public static final int property_current_version = 2131427812;

		public static final int property_modify_time = 2131427813;

		public static final int property_name = 2131427809;

		public static final int property_path = 2131427810;

		public static final int property_size = 2131427811;

		public static final int pull_to_refresh_pull_label = 2131427653;

		public static final int pull_to_refresh_refreshing_label = 2131427655;

		public static final int pull_to_refresh_release_label = 2131427654;

		public static final int pzhtu = 2131428149;

		public static final int record_bi_failed = 2131427682;

		public static final int record_bi_success = 2131427681;

		public static final int record_trans_failed = 2131427684;

		public static final int record_trans_success = 2131427683;

		public static final int refresh = 2131427571;

		public static final int refresh_pull_label = 2131427531;

		public static final int refresh_refreshing_label = 2131427533;

		public static final int refresh_release_label = 2131427532;

		public static final int register = 2131427922;

		public static final int register_failed_code = 2131427924;

		public static final int register_success = 2131427923;

		public static final int remote_file_changed = 2131427794;

		public static final int remote_file_locked = 2131427806;

		public static final int remote_file_not_exist = 2131427920;

		public static final int remote_replace_local = 2131427797;

		public static final int rename = 2131427899;

		public static final int rename_failed = 2131427818;

		public static final int rename_file = 2131427815;

		public static final int rename_folder = 2131427816;

		public static final int request_faile = 2131427777;

		public static final int request_timeout = 2131427776;

		public static final int res_btn_negative = 2131427651;

		public static final int res_btn_positive = 2131427650;

		public static final int restore_settings = 2131427940;

		public static final int result_address_book = 2131427440;

		public static final int result_calendar = 2131427441;

		public static final int result_email_address = 2131427442;

		public static final int result_geo = 2131427443;

		public static final int result_isbn = 2131427444;

		public static final int result_product = 2131427445;

		public static final int result_sms = 2131427446;

		public static final int result_tel = 2131427447;

		public static final int result_text = 2131427448;

		public static final int result_uri = 2131427449;

		public static final int result_wifi = 2131427450;

		public static final int retrieve_password = 2131427499;

		public static final int same_folder = 2131427773;

		public static final int save_document = 2131427786;

		public static final int save_file_upload_success = 2131427820;

		public static final int save_password = 2131428015;

		public static final int sbc_name = 2131427451;

		public static final int sd_card = 2131427658;

		public static final int search_clear_history = 2131427615;

		public static final int search_default = 2131427613;

		public static final int search_hint = 2131427767;

		public static final int search_hint_email = 2131427768;

		public static final int search_null = 2131427614;

		public static final int search_title = 2131427611;

		public static final int search_title_result = 2131427612;

		public static final int select_contact = 2131428030;

		public static final int select_default_download_location = 2131427774;

		public static final int select_download_position = 2131427954;

		public static final int select_link_type = 2131427825;

		public static final int select_one_right = 2131427912;

		public static final int select_upload_position = 2131427661;

		public static final int selected_count = 2131427647;

		public static final int selected_count_title = 2131427660;

		public static final int server_address = 2131427941;

		public static final int server_address_example = 2131427942;

		public static final int server_error = 2131427921;

		public static final int session_timeout = 2131427778;

		public static final int set_failed_code = 2131427928;

		public static final int set_success = 2131427927;

		public static final int setcurrent = 2131427911;

		public static final int setcurrent_success = 2131427971;

		public static final int setting_about = 2131427602;

		public static final int setting_about_current_version = 2131427604;

		public static final int setting_about_user_protocal = 2131427603;

		public static final int setting_account_info = 2131427576;

		public static final int setting_btn_logout = 2131427591;

		public static final int setting_cache = 2131427577;

		public static final int setting_clear_cache = 2131427579;

		public static final int setting_clear_cache_files = 2131427607;

		public static final int setting_clear_offline = 2131427606;

		public static final int setting_clear_ok = 2131427581;

		public static final int setting_clear_or_not = 2131427590;

		public static final int setting_clear_title = 2131427580;

		public static final int setting_client = 2131427582;

		public static final int setting_current_version = 2131427596;

		public static final int setting_downloading_package_failed = 2131427595;

		public static final int setting_get_version_failed = 2131427593;

		public static final int setting_help = 2131427585;

		public static final int setting_latest_version = 2131427594;

		public static final int setting_local_space = 2131427578;

		public static final int setting_logout = 2131427605;

		public static final int setting_remember = 2131427584;

		public static final int setting_request_version_failed = 2131427592;

		public static final int setting_sort = 2131427583;

		public static final int setting_title = 2131427575;

		public static final int setting_update = 2131427587;

		public static final int setting_update_desc = 2131427599;

		public static final int setting_update_download = 2131427600;

		public static final int setting_update_failed = 2131427601;

		public static final int setting_update_new = 2131427597;

		public static final int setting_update_none = 2131427589;

		public static final int setting_update_update = 2131427588;

		public static final int setting_update_version = 2131427598;

		public static final int setting_version = 2131427586;

		public static final int settings = 2131427894;

		public static final int shanchub = 2131428134;

		public static final int share = 2131427910;

		public static final int share_link_comment = 2131427837;

		public static final int share_link_to_you = 2131427838;

		public static final int share_receive_nosupport = 2131427769;

		public static final int share_settings = 2131427828;

		public static final int share_share = 2131427616;

		public static final int sorry_for_file_preview = 2131427792;

		public static final int sort = 2131427543;

		public static final int sort_by_date = 2131427545;

		public static final int sort_by_name = 2131427544;

		public static final int sort_by_size = 2131427546;

		public static final int sort_date_asend = 2131427549;

		public static final int sort_date_desend = 2131427550;

		public static final int sort_name_asend = 2131427547;

		public static final int sort_name_desend = 2131427548;

		public static final int sort_size_asend = 2131427551;

		public static final int sort_size_desend = 2131427552;

		public static final int source_not_found = 2131427670;

		public static final int storage_card_not_found = 2131427664;

		public static final int storage_card_not_ready = 2131427665;

		public static final int suofangb = 2131428138;

		public static final int target_file_exists = 2131427668;

		public static final int target_folder_exists = 2131427669;

		public static final int task_download_add_to_list = 2131427675;

		public static final int task_paused_count = 2131427673;

		public static final int task_running_count = 2131427674;

		public static final int task_upload_add_to_list = 2131427676;

		public static final int text_begin_play_box = 2131428006;

		public static final int text_box_agreement = 2131428012;

		public static final int text_comment_type_title = 2131428047;

		public static final int text_company_name = 2131428004;

		public static final int text_contact = 2131428005;

		public static final int text_email = 2131428007;

		public static final int text_get_captcha = 2131428009;

		public static final int text_input_captcha = 2131428010;

		public static final int text_input_password = 2131428002;

		public static final int text_login_account = 2131428001;

		public static final int text_message_comment = 2131428041;

		public static final int text_message_dynamic = 2131428040;

		public static final int text_message_message = 2131428039;

		public static final int text_message_notice = 2131428042;

		public static final int text_mobile = 2131428008;

		public static final int text_next_page = 2131428013;

		public static final int text_read_agree = 2131428011;

		public static final int text_regist_account = 2131428000;

		public static final int text_verify_password = 2131428003;

		public static final int the_day_before_yesterday = 2131427937;

		public static final int tipmessage_1 = 2131428093;

		public static final int tipmessage_10 = 2131428102;

		public static final int tipmessage_11 = 2131428103;

		public static final int tipmessage_12 = 2131428104;

		public static final int tipmessage_13 = 2131428105;

		public static final int tipmessage_14 = 2131428106;

		public static final int tipmessage_15 = 2131428107;

		public static final int tipmessage_16 = 2131428108;

		public static final int tipmessage_17 = 2131428109;

		public static final int tipmessage_18 = 2131428110;

		public static final int tipmessage_19 = 2131428111;

		public static final int tipmessage_2 = 2131428094;

		public static final int tipmessage_20 = 2131428112;

		public static final int tipmessage_21 = 2131428113;

		public static final int tipmessage_22 = 2131428114;

		public static final int tipmessage_23 = 2131428115;

		public static final int tipmessage_24 = 2131428116;

		public static final int tipmessage_25 = 2131428117;

		public static final int tipmessage_26 = 2131428118;

		public static final int tipmessage_27 = 2131428119;

		public static final int tipmessage_28 = 2131428120;

		public static final int tipmessage_29 = 2131428121;

		public static final int tipmessage_3 = 2131428095;

		public static final int tipmessage_30 = 2131428122;

		public static final int tipmessage_31 = 2131428123;

		public static final int tipmessage_32 = 2131428124;

		public static final int tipmessage_33 = 2131428125;

		public static final int tipmessage_34 = 2131428126;

		public static final int tipmessage_35 = 2131428127;

		public static final int tipmessage_36 = 2131428128;

		public static final int tipmessage_37 = 2131428129;

		public static final int tipmessage_4 = 2131428096;

		public static final int tipmessage_5 = 2131428097;

		public static final int tipmessage_6 = 2131428098;

		public static final int tipmessage_7 = 2131428099;

		public static final int tipmessage_8 = 2131428100;

		public static final int tipmessage_9 = 2131428101;

		public static final int title = 2131427895;

		public static final int to_start = 2131427944;

		public static final int toast_cancel_link_faild = 2131428019;

		public static final int toast_cancel_link_succeed = 2131428018;

		public static final int transfer_completed = 2131427667;

		public static final int transmission = 2131427666;

		public static final int transport = 2131427893;

		public static final int transport_add = 2131427864;

		public static final int transport_clean_completed = 2131427855;

		public static final int transport_delete_all = 2131427863;

		public static final int transport_download_waiting = 2131427851;

		public static final int transport_downloaded = 2131427850;

		public static final int transport_downloading = 2131427849;

		public static final int transport_error_box_space = 2131427885;

		public static final int transport_error_content = 2131427882;

		public static final int transport_error_empty_file = 2131427884;

		public static final int transport_error_ent_space = 2131427886;

		public static final int transport_error_file_length = 2131427874;

		public static final int transport_error_file_not_found = 2131427878;

		public static final int transport_error_file_not_found2 = 2131427879;

		public static final int transport_error_file_not_found3 = 2131427880;

		public static final int transport_error_file_not_found4 = 2131427881;

		public static final int transport_error_file_store = 2131427883;

		public static final int transport_error_illegal_state = 2131427872;

		public static final int transport_error_lock_byother = 2131427890;

		public static final int transport_error_network = 2131427870;

		public static final int transport_error_path_toolong = 2131427889;

		public static final int transport_error_protocol = 2131427869;

		public static final int transport_error_session = 2131427873;

		public static final int transport_error_space = 2131427875;

		public static final int transport_error_timeout = 2131427871;

		public static final int transport_error_unknown = 2131427888;

		public static final int transport_error_upload_permission = 2131427877;

		public static final int transport_error_wifi_only = 2131427887;

		public static final int transport_error_write_permission = 2131427876;

		public static final int transport_no_task = 2131427860;

		public static final int transport_pause_all_working_tasks = 2131427862;

		public static final int transport_pauseall = 2131427848;

		public static final int transport_paused = 2131427861;

		public static final int transport_rb_downloadlist = 2131427504;

		public static final int transport_rb_uploadlist = 2131427505;

		public static final int transport_select_one = 2131427857;

		public static final int transport_selected = 2131427859;

		public static final int transport_selectedno = 2131427858;

		public static final int transport_selectno = 2131427856;

		public static final int transport_startall = 2131427847;

		public static final int transport_upload_waiting = 2131427854;

		public static final int transport_uploaded = 2131427853;

		public static final int transport_uploading = 2131427852;

		public static final int tudangbucunzai = 2131428160;

		public static final int unregister_failed_code = 2131427926;

		public static final int unregister_success = 2131427925;

		public static final int update_cloud_success = 2131427819;

		public static final int upload = 2131427656;

		public static final int upload_capture = 2131427536;

		public static final int upload_error = 2131427625;

		public static final int upload_file = 2131427537;

		public static final int upload_photo_video = 2131427535;

		public static final int video_online_play_error = 2131427983;

		public static final int warm_tip = 2131427839;

		public static final int warning = 2131427619;

		public static final int wifi_changing_network = 2131427452;

		public static final int wifi_ssid_label = 2131427453;

		public static final int wifi_type_label = 2131427454;

		public static final int wztu = 2131428148;

		public static final int xuanzhuanb = 2131428137;

		public static final int years_before = 2131427935;

		public static final int yesterday = 2131427936;

		public static final int yhx = 2131428144;

		public static final int yidongb = 2131428136;

		public static final int yuan = 2131428143;

		public static final int yxtu = 2131428146;

	}

	public static final class style {

		public static final int AnimationPreview = 0x7f0c0012;

		public static final int AppBaseTheme = 0x7f0c0000;

		public static final int AppTheme = 0x7f0c0001;

		public static final int AppTheme_NoActionBar = 0x7f0c0005;

		public static final int AppTheme_NoActionBar_FullScreen = 0x7f0c0006;

		public static final int AppTheme_Translucent = 0x7f0c0007;

		public static final int AppTheme_Dialog = 0x7f0c0009;
		public static final int AppBaseTheme_Dialog = 0x7f0c0008;

		public static final int GstarAppDialog = 0x7f0c001f;

		public static final int GstarProgressDialog = 0x7f0c0020;

		public static final int SearchActivityStyle = 0x7f0c0010;

		public static final int Theme_HanselAndGretel_CustomStyle = 0x7f0c001b;

		public static final int Widget = 0x7f0c0002;

		public static final int Widget_GifView = 0x7f0c001e;

		public static final int Widget_HanselAndGretel_FragmentBreadCrumb = 0x7f0c0004;

		public static final int Widget_MenuDrawer = 0x7f0c0003;

		public static final int bottom_base_style = 0x7f0c0015;

		public static final int bottom_item_style = 0x7f0c0016;

		public static final int dialog = 0x7f0c000a;

		public static final int noback_dialog = 0x7f0c000b;

		public static final int loading_small = 0x7f0c000c;

		public static final int slidemenu = 0x7f0c000d;

		public static final int changespace_pulldown_menu = 0x7f0c000e;

		public static final int fileitem_morebutton_menu = 0x7f0c000f;

		public static final int resDialogStyle = 0x7f0c0011;

		public static final int popwindow_base_style = 0x7f0c0013;

		public static final int popwindow_item_style = 0x7f0c0014;

		public static final int tab_bar_item_base_style = 0x7f0c0017;

		public static final int tab_bar_item_style = 0x7f0c0018;

		public static final int chose_share_way_Grid = 0x7f0c001c;

		public static final int download_style = 0x7f0c001d;

		public static final int sort_style = 0x7f0c0019;

		public static final int head_title_style = 0x7f0c001a;

	}

	public static final class xml {

		public static final int preferences = 0x7f050000;

	}

	public static final class styleable {

		public static final int[] CustomTheme = new int[] { 0x7f010018 };

		public static final int CustomTheme_gifViewStyle = 0;

		public static final int[] EmptyView = new int[] { 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015 };

		public static final int EmptyView_empty_button_disabled = 3;

		public static final int EmptyView_empty_button_text = 2;

		public static final int EmptyView_empty_drawable = 0;

		public static final int EmptyView_empty_text = 1;

		public static final int[] FragmentBreadCrumb = new int[] { 0x7f01000c, 0x7f01000d };

		public static final int FragmentBreadCrumb_hagDividerVertical = 0;

		public static final int FragmentBreadCrumb_hagSelectableItemBackground = 1;

		public static final int[] GifView = new int[] { 0x7f010016, 0x7f010017 };

		public static final int GifView_gif = 0;

		public static final int GifView_paused = 1;

		public static final int[] GstarRoundProgressBar = new int[] { 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
				0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020 };

		public static final int GstarRoundProgressBar_max = 5;

		public static final int GstarRoundProgressBar_roundColor = 0;

		public static final int GstarRoundProgressBar_roundProgressColor = 1;

		public static final int GstarRoundProgressBar_roundWidth = 2;

		public static final int GstarRoundProgressBar_style = 7;

		public static final int GstarRoundProgressBar_textColor = 3;

		public static final int GstarRoundProgressBar_textIsDisplayable = 6;

		public static final int GstarRoundProgressBar_textSize = 4;

		public static final int[] MenuDrawer = new int[] { 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
				0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };

		public static final int MenuDrawer_mdActiveIndicator = 3;

		public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;

		public static final int MenuDrawer_mdContentBackground = 0;

		public static final int MenuDrawer_mdDropShadow = 7;

		public static final int MenuDrawer_mdDropShadowColor = 6;

		public static final int MenuDrawer_mdDropShadowEnabled = 4;

		public static final int MenuDrawer_mdDropShadowSize = 5;

		public static final int MenuDrawer_mdMaxAnimationDuration = 10;

		public static final int MenuDrawer_mdMenuBackground = 1;

		public static final int MenuDrawer_mdMenuSize = 2;

		public static final int MenuDrawer_mdTouchBezelSize = 8;

		public static final int[] PullToRefresh = new int[] { 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011 };

		public static final int PullToRefresh_adapterViewBackground = 0;

		public static final int PullToRefresh_headerBackground = 1;

		public static final int PullToRefresh_headerTextColor = 2;

		public static final int PullToRefresh_mode = 3;

	}
}
