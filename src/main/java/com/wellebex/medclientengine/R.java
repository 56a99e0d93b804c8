package com.wellebex.medclientengine;

public final class R {
	public static final class drawable {
		public static final int list_img_loading = 0x7f0200d0;
		public static final int list_img_null = 0x7f0200d1;
	}

	public static final class raw {
		public static final int config_aliyun_debug = 0x7f070001;
		public static final int config_aliyun_release = 0x7f070002;
	}

	public static final class string {
		public static final int alert_broadcast = 0x7f080005;
		public static final int app_name = 0x7f080000;
		public static final int baidumap_key_release = 0x7f080002;
		public static final int offline_broadcast = 0x7f080004;
		public static final int online_broadcast = 0x7f080003;
		public static final int qq_app_id = 0x7f080001;
		public static final int signin_action = 0x7f080006;
		public static final int symptom_home = 0x7f080007;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
	}

}
