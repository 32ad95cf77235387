package com.fennovel.version.update;

public final class R {
    public static final class id {
        public static final int version=0x7f0d01ea;
        public static final int version_update_content=0x7f0d01eb;
        public static final int version_update_wifi_indicator=0x7f0d01e7;
        public static final int version_update_frame=0x7f0d01e6;
        public static final int version_update_dialog_title=0x7f0d01e8;
        public static final int version_update_id_cancel=0x7f0d01ee;
        public static final int version_update_id_check=0x7f0d01ec;
        public static final int version_update_id_close=0x7f0d01e9;
        public static final int version_update_id_ignore=0x7f0d01ef;
        public static final int version_update_id_ok=0x7f0d01ed;
    }
    public static final class layout{
        public static final int version_update_dialog=0x7f030095;
    }
    public static final class drawable {
		public static final int logo = 0x7f0200a5;

		public static final int version_common_gradient_green=0x7f02012e;
        public static final int version_common_gradient_orange=0x7f02012f;
        public static final int version_common_gradient_red=0x7f020130;
        public static final int version_update_btn_check_off_focused_holo_light=0x7f020131;
        public static final int version_update_btn_check_off_holo_light=0x7f020132;
        public static final int version_update_btn_check_off_pressed_holo_light=0x7f020133;
        public static final int version_update_btn_check_on_focused_holo_light=0x7f020134;
        public static final int version_update_btn_check_on_holo_light=0x7f020135;
        public static final int version_update_btn_check_on_pressed_holo_light=0x7f020136;
        public static final int version_update_button_cancel_bg_focused=0x7f020137;
        public static final int version_update_button_cancel_bg_normal=0x7f020138;
        public static final int version_update_button_cancel_bg_selector=0x7f020139;
        public static final int version_update_button_cancel_bg_tap=0x7f02013a;
        public static final int version_update_button_check_selector=0x7f02013b;
        public static final int version_update_button_close_bg_selector=0x7f02013c;
        public static final int version_update_button_ok_bg_focused=0x7f02013d;
        public static final int version_update_button_ok_bg_normal=0x7f02013e;
        public static final int version_update_button_ok_bg_selector=0x7f02013f;
        public static final int version_update_button_ok_bg_tap=0x7f020140;
        public static final int version_update_close_bg_normal=0x7f020141;
        public static final int version_update_close_bg_tap=0x7f020142;
        public static final int version_update_dialog_bg=0x7f020143;
        public static final int version_update_title_bg=0x7f020144;
        public static final int version_update_wifi_disable=0x7f020145;
    }
    public static final class style {
    	public static final int Dialog = 0x7f0800a5;
    }
    public static final class string {
        public static final int version_common_action_cancel=0x7f06029c;
        public static final int version_common_action_continue=0x7f06029d;
        public static final int version_common_action_info_exist=0x7f06029e;
        public static final int version_common_action_pause=0x7f06029f;
        public static final int version_common_download_failed=0x7f0602a0;
        public static final int version_common_download_finish=0x7f0602a1;
        public static final int version_common_download_notification_prefix=0x7f0602a2;
        public static final int version_common_icon=0x7f0602a3;
        public static final int version_common_info_interrupt=0x7f0602a4;
        public static final int version_common_network_break_alert=0x7f0602a5;
        public static final int version_common_patch_finish=0x7f0602a6;
        public static final int version_common_pause_notification_prefix=0x7f0602a7;
        public static final int version_common_silent_download_finish=0x7f0602a8;
        public static final int version_common_start_download_notification=0x7f0602a9;
        public static final int version_common_start_patch_notification=0x7f0602aa;
        public static final int version_getinfo_failed=0x7f0602ab;
        public static final int version_isnot_exist=0x7f0602ad;
        public static final int version_username_isnotcorrect=0x7f0602b1;

        public static final int app_name=0x7f06003b;
        public static final int app_version=0x7f06003c;
        public static final int check_no_network=0x7f060056;
        public static final int download_finish=0x7f060096;
        public static final int is_update=0x7f060102;
        public static final int latest_version=0x7f06010c;
        public static final int notification_download_title=0x7f060145;
        public static final int verisonBreak_Network=0x7f0602d3;


        public static final int versionAppUpdate=0x7f06028f;
        public static final int versionBreak_Network=0x7f060290;
        public static final int versionDialog_InstallAPK=0x7f060291;
        public static final int versionGprsCondition=0x7f060292;
        public static final int versionIgnore=0x7f060293;
        public static final int versionNewVersion=0x7f060294;
        public static final int versionNotNow=0x7f060295;
        public static final int versionTargetSize=0x7f060296;
        public static final int versionToast_IsUpdating=0x7f060297;
        public static final int versionUpdateContent=0x7f060298;
        public static final int versionUpdateNow=0x7f060299;
        public static final int versionUpdateSize=0x7f06029a;
        public static final int versionUpdateTitle=0x7f06029b;
        public static final int version_is_latest=0x7f0602ac;
        public static final int version_operation_failed=0x7f0602ae;
    }
}
