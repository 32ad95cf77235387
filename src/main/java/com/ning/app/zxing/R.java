package com.ning.app.zxing;

public final class R {
	public static final class layout {
		public static final int activity_capture = 0x7f03001a;
		public static final int activity_main = 0x7f03001d;
		public static final int activity_title = 0x7f03001f;
	}

	public static final class string {
		public static final int back = 0x7f060040;
		public static final int item_text_scan = 0x7f060109;
		public static final int menu_settings = 0x7f0602cd;
	}

	public static final class raw {
		public static final int beep = 0x7f050000;
		public static final int realm_properties = 0x7f050001;
	}

	public static final class menu {
		public static final int activity_main = 0x7f0e0000;
	}

	public static final class id {

		public static final int preview_view = 0x7f0d0071;
		public static final int viewfinder_view = 0x7f0d0072;

		public static final int auto_focus = 0x7f0d0005;
		public static final int decode = 0x7f0d0006;
		public static final int decode_failed = 0x7f0d0007;
		public static final int decode_succeeded = 0x7f0d0008;
		public static final int encode_failed = 0x7f0d0009;
		public static final int encode_succeeded = 0x7f0d000a;
		public static final int gridview = 0x7f0d000b;
		public static final int launch_product_query = 0x7f0d000d;
		public static final int quit = 0x7f0d0010;
		public static final int restart_preview = 0x7f0d0011;
		public static final int return_scan_result = 0x7f0d0012;

		public static final int search_book_contents_failed = 0x7f0d0014;
		public static final int search_book_contents_succeeded = 0x7f0d0015;
		public static final int split = 0x7f0d0016;
		public static final int webview = 0x7f0d0019;
		public static final int about_version_code = 0x7f0d0000;

		public static final int include1 = 0x7f0d0073;
		public static final int button_back = 0x7f0d007f;
		public static final int textview_title = 0x7f0d0080;

		public static final int button1 = 0x7f0d0079;
		public static final int result = 0x7f0d007a;
		public static final int qrcode_bitmap = 0x7f0d007b;

		public static final int nav_layout = 0x7f0d007d;
		public static final int nav_background = 0x7f0d007e;

		public static final int menu_settings = 0x7f0d01f6;
	}

	public static final class drawable {
		public static final int mm_title_back_btn = 0x7f0200c5;
		public static final int mm_title_back_focused = 0x7f0200c6;
		public static final int mm_title_back_normal = 0x7f0200c7;
		public static final int mm_title_back_pressed = 0x7f0200c8;
		public static final int mmtitle_bg_alpha = 0x7f0200c9;
		public static final int titlebar_background = 0x7f02010e;
		public static final int top_nav_bar_bg = 0x7f02010f;

	}

	public static final class color {
		public static final int possible_result_points = 0x7f0c0045;
		public static final int result_view = 0x7f0c004e;
		public static final int viewfinder_mask = 0x7f0c0064;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080003;

		public static final int AppTheme = 0x7f080078;

	}
}
