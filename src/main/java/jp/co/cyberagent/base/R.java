package jp.co.cyberagent.base;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int alpha = 2130837504;
		public static final int font = 2130837509;
		public static final int fontProviderAuthority = 2130837510;
		public static final int fontProviderCerts = 2130837511;
		public static final int fontProviderFetchStrategy = 2130837512;
		public static final int fontProviderFetchTimeout = 2130837513;
		public static final int fontProviderPackage = 2130837514;
		public static final int fontProviderQuery = 2130837515;
		public static final int fontStyle = 2130837517;
		public static final int fontWeight = 2130837519;
	}

	public static final class color {
		private color() {
		}

		public static final int notification_action_color_filter = 2130903058;
		public static final int notification_icon_bg_color = 2130903059;
		public static final int primary_text_default_material_dark = 2130903061;
		public static final int secondary_text_default_material_dark = 2130903062;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int compat_button_inset_horizontal_material = 2130968578;
		public static final int compat_button_inset_vertical_material = 2130968579;
		public static final int compat_button_padding_horizontal_material = 2130968580;
		public static final int compat_button_padding_vertical_material = 2130968581;
		public static final int compat_control_corner_material = 2130968582;
		public static final int notification_action_icon_size = 2130968619;
		public static final int notification_action_text_size = 2130968620;
		public static final int notification_big_circle_margin = 2130968621;
		public static final int notification_content_margin_start = 2130968622;
		public static final int notification_large_icon_height = 2130968623;
		public static final int notification_large_icon_width = 2130968624;
		public static final int notification_main_column_padding_top = 2130968625;
		public static final int notification_media_narrow_margin = 2130968626;
		public static final int notification_right_icon_size = 2130968627;
		public static final int notification_right_side_padding_top = 2130968628;
		public static final int notification_small_icon_background_padding = 2130968629;
		public static final int notification_small_icon_size_as_large = 2130968630;
		public static final int notification_subtext_size = 2130968631;
		public static final int notification_top_pad = 2130968632;
		public static final int notification_top_pad_large_text = 2130968633;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int notification_action_background = 2131034136;
		public static final int notification_bg = 2131034137;
		public static final int notification_bg_low = 2131034138;
		public static final int notification_bg_low_normal = 2131034139;
		public static final int notification_bg_low_pressed = 2131034140;
		public static final int notification_bg_normal = 2131034141;
		public static final int notification_bg_normal_pressed = 2131034142;
		public static final int notification_icon_background = 2131034143;
		public static final int notification_template_icon_bg = 2131034144;
		public static final int notification_template_icon_low_bg = 2131034145;
		public static final int notification_tile_bg = 2131034146;
		public static final int notify_panel_notification_icon_bg = 2131034147;
	}

	public static final class id {
		private id() {
		}

		public static final int action_container = 2131099682;
		public static final int action_divider = 2131099683;
		public static final int action_image = 2131099684;
		public static final int action_text = 2131099685;
		public static final int actions = 2131099686;
		public static final int async = 2131099690;
		public static final int blocking = 2131099692;
		public static final int bottom = 2131099693;
		public static final int chronometer = 2131099703;
		public static final int end = 2131099708;
		public static final int forever = 2131099713;
		public static final int icon = 2131099714;
		public static final int icon_group = 2131099715;
		public static final int info = 2131099717;
		public static final int italic = 2131099737;
		public static final int line1 = 2131099740;
		public static final int line3 = 2131099741;
		public static final int none = 2131099743;
		public static final int normal = 2131099744;
		public static final int notification_background = 2131099745;
		public static final int notification_main_column = 2131099746;
		public static final int notification_main_column_container = 2131099747;
		public static final int right_icon = 2131099749;
		public static final int right_side = 2131099750;
		public static final int tag_transition_group = 2131099763;
		public static final int text = 2131099767;
		public static final int text2 = 2131099768;
		public static final int time = 2131099769;
		public static final int title = 2131099770;
		public static final int top = 2131099771;
	}

	public static final class integer {
		private integer() {
		}

		public static final int cancel_button_image_alpha = 2131165184;
		public static final int google_play_services_version = 2131165185;
		public static final int status_bar_notification_info_maxnum = 2131165196;
	}

	public static final class layout {
		private layout() {
		}

		public static final int notification_action = 2131230729;
		public static final int notification_action_tombstone = 2131230730;
		public static final int notification_template_custom_big = 2131230737;
		public static final int notification_template_icon_group = 2131230738;
		public static final int notification_template_part_chronometer = 2131230742;
		public static final int notification_template_part_time = 2131230743;
	}

	public static final class string {
		private string() {
		}

		public static final int common_google_play_services_unknown_issue = 2131427359;
		public static final int status_bar_notification_info_overflow = 2131427390;
	}

	public static final class style {
		private style() {
		}

		public static final int TextAppearance_Compat_Notification = 2131492867;
		public static final int TextAppearance_Compat_Notification_Info = 2131492868;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131492870;
		public static final int TextAppearance_Compat_Notification_Time = 2131492873;
		public static final int TextAppearance_Compat_Notification_Title = 2131492875;
		public static final int Widget_Compat_NotificationActionContainer = 2131492880;
		public static final int Widget_Compat_NotificationActionText = 2131492881;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130837504, 2130837523};
		public static final int ColorStateListItem_alpha = 3;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int ColorStateListItem_android_lStar = 2;
		public static final int ColorStateListItem_lStar = 4;

		public static final int[] FontFamily = {2130837510, 2130837511, 2130837512, 2130837513, 2130837514, 2130837515, 2130837516};
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int FontFamily_fontProviderSystemFontFamily = 6;

		public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837509, 2130837517, 2130837518, 2130837519, 2130837535};

		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
	}
}
