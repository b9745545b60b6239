package com.melnetor.PocketYcpcs2;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int background_dark = 0x7f040004;
		public static final int background_light = 0x7f04000d;
		public static final int black = 0x7f040002;
		public static final int bright_foreground_dark = 0x7f040005;
		public static final int bright_foreground_dark_disabled = 0x7f040006;
		public static final int bright_foreground_dark_inverse = 0x7f040007;
		public static final int bright_foreground_light = 0x7f04000e;
		public static final int bright_foreground_light_disabled = 0x7f040010;
		public static final int bright_foreground_light_inverse = 0x7f04000f;
		public static final int darker_gray = 0x7f040017;
		public static final int dim_foreground_dark = 0x7f040008;
		public static final int dim_foreground_dark_disabled = 0x7f040009;
		public static final int dim_foreground_dark_inverse = 0x7f04000a;
		public static final int dim_foreground_dark_inverse_disabled = 0x7f04000b;
		public static final int dim_foreground_light = 0x7f040011;
		public static final int dim_foreground_light_disabled = 0x7f040012;
		public static final int dim_foreground_light_inverse = 0x7f040013;
		public static final int dim_foreground_light_inverse_disabled = 0x7f040014;
		public static final int hint_foreground_dark = 0x7f04000c;
		public static final int hint_foreground_light = 0x7f040015;
		public static final int lighter_gray = 0x7f040016;
		public static final int perms_dangerous_grp_color = 0x7f040018;
		public static final int perms_dangerous_perm_color = 0x7f040019;
		public static final int safe_mode_text = 0x7f040000;
		public static final int search_url_text_normal = 0x7f04001a;
		public static final int search_url_text_pressed = 0x7f04001c;
		public static final int search_url_text_selected = 0x7f04001b;
		public static final int sliding_tab_text_color_active = 0x7f04001d;
		public static final int sliding_tab_text_color_shadow = 0x7f04001e;
		public static final int transparent = 0x7f040003;
		public static final int white = 0x7f040001;
	}

	public static final class drawable {
		public static final int button = 0x7f020000;
		public static final int cpi = 0x7f020001;
		public static final int customer_person = 0x7f020002;
		public static final int datacenter_0 = 0x7f020003;
		public static final int dividend_query = 0x7f020004;
		public static final int icon = 0x7f020005;
		public static final int input_method_fullscreen_background = 0x7f020021;
		public static final int insurance_customer = 0x7f020006;
		public static final int insurance_query = 0x7f020007;
		public static final int list_title = 0x7f020008;
		public static final int login_bg = 0x7f020009;
		public static final int main_bg = 0x7f02000a;
		public static final int minitab = 0x7f02000b;
		public static final int minitab_default = 0x7f02000c;
		public static final int minitab_unselected = 0x7f02000d;
		public static final int performance_query = 0x7f02000e;
		public static final int pjsd = 0x7f02000f;
		public static final int safe_mode_background = 0x7f02001e;
		public static final int screen_background_dark = 0x7f02001a;
		public static final int screen_background_dark_transparent = 0x7f02001f;
		public static final int screen_background_light = 0x7f020019;
		public static final int screen_background_light_transparent = 0x7f020020;
		public static final int search_bar_default_color = 0x7f02001d;
		public static final int selected_day_background = 0x7f020022;
		public static final int status_bar_closed_default_background = 0x7f02001b;
		public static final int status_bar_opened_default_background = 0x7f02001c;
		public static final int system_icon = 0x7f020010;
		public static final int systemupdate_0 = 0x7f020011;
		public static final int title = 0x7f020012;
		public static final int title_bg = 0x7f020013;
		public static final int top_button_normal = 0x7f020014;
		public static final int tz = 0x7f020015;
		public static final int update_icon = 0x7f020016;
		public static final int wireless_city = 0x7f020017;
		public static final int zs_icon = 0x7f020018;
	}

	public static final class id {
		public static final int EditText = 0x7f080015;
		public static final int ItemImage = 0x7f080011;
		public static final int ItemText = 0x7f080012;
		public static final int TextView2 = 0x7f08001a;
		public static final int TitleName = 0x7f08001d;
		public static final int as_xh = 0x7f080001;
		public static final int chk_autoupdate = 0x7f08001b;
		public static final int exit = 0x7f080019;
		public static final int gridview = 0x7f080016;
		public static final int img = 0x7f080013;
		public static final int imsi = 0x7f08000f;
		public static final int imsi1 = 0x7f080010;
		public static final int logout = 0x7f08001f;
		public static final int next = 0x7f080006;
		public static final int option_name = 0x7f080014;
		public static final int password = 0x7f080009;
		public static final int password1 = 0x7f08000a;
		public static final int prev = 0x7f080005;
		public static final int record_time = 0x7f080003;
		public static final int relogin = 0x7f080018;
		public static final int servertype = 0x7f080002;
		public static final int sysconfig = 0x7f080020;
		public static final int tab_label = 0x7f080017;
		public static final int telname = 0x7f08000b;
		public static final int telname1 = 0x7f08000c;
		public static final int telnum = 0x7f08000d;
		public static final int telnum1 = 0x7f08000e;
		public static final int titlebutton01 = 0x7f08001c;
		public static final int titlebutton02 = 0x7f08001e;
		public static final int unitname = 0x7f080004;
		public static final int username = 0x7f080007;
		public static final int username1 = 0x7f080008;
		public static final int zxzx = 0x7f080000;
	}

	public static final class layout {
		public static final int activeserver_list = 0x7f030000;
		public static final int activeserver_row = 0x7f030001;
		public static final int dialog = 0x7f030002;
		public static final int dialog_reg = 0x7f030003;
		public static final int gv_items = 0x7f030004;
		public static final int list_optionrow = 0x7f030005;
		public static final int list_optionrow_mdpi = 0x7f030006;
		public static final int listview = 0x7f030007;
		public static final int login = 0x7f030008;
		public static final int main = 0x7f030009;
		public static final int minitab = 0x7f03000a;
		public static final int relogin = 0x7f03000b;
		public static final int sysconfig = 0x7f03000c;
		public static final int title_bar = 0x7f03000d;
		public static final int title_bar2 = 0x7f03000e;
		public static final int title_bar2_mdpi = 0x7f03000f;
		public static final int title_bar_mdpi = 0x7f030010;
		public static final int title_main = 0x7f030011;
		public static final int title_main_mdpi = 0x7f030012;
		public static final int webkit = 0x7f030013;
		public static final int workflow_options = 0x7f030014;
	}

	public static final class menu {
		public static final int menu = 0x7f070000;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int back = 0x7f050002;
		public static final int logout = 0x7f050001;
	}

	public static final class style {
		public static final int Dialog_Fullscreen = 0x7f060005;
		public static final int TitleBarBackground = 0x7f060000;
		public static final int TitleBarBackground01 = 0x7f060001;
		public static final int TitleBarBackground02 = 0x7f060002;
		public static final int TitleBarBackground03 = 0x7f060003;
		public static final int XTheme = 0x7f060006;
		public static final int XTheme01 = 0x7f060007;
		public static final int XTheme02 = 0x7f060008;
		public static final int XTheme03 = 0x7f060009;
		public static final int XWindowTitle = 0x7f060004;
	}
}
