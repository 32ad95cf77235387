package com.wellatec.track.user;

public final class R {
    public static final class string {
        public static final int account_name=2131099683;
        public static final int input_login_count_emailorphone=2131099891;
        public static final int ret_code_200=2131100067;
        public static final int register_valid=2131100046;
        public static final int ret_code_208=2131100084;
        public static final int phoneOrEamil_null=2131100006;
        public static final int phoneOrEamil_send_ok_check_msg=2131100007;
        public static final int sendEmailOrPhoneVaidCode=2131100169;
        public static final int ret_code_205=2131100081;
        public static final int ret_code_206=2131100082;
        public static final int ret_code_207=2131100083;
        public static final int checkEmailAndPhoneFormat=2131099730;
        public static final int phoneOrEamil_error_format=2131100005;
        public static final int register_categery=2131100043;
        public static final int ret_code_213=2131100088;
        public static final int app_name=2131099707;
    }
}
