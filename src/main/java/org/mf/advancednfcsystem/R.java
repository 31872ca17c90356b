package org.mf.advancednfcsystem;

public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int black = 2131034114;
		public static final int opaque_red = 2131034112;
		public static final int translucent_red = 2131034113;
	}
	public static final class drawable {
		public static final int border = 2130837504;
		public static final int centered_tag = 2130837505;
		public static final int deactivating = 2130837506;
		public static final int help = 2130837507;
		public static final int ic_launcher = 2130837508;
		public static final int ic_launcher_red = 2130837509;
		public static final int no_connection = 2130837510;
		public static final int no_nfc = 2130837511;
		public static final int pro_icon = 2130837512;
		public static final int read_icon = 2130837513;
		public static final int reset_icon = 2130837514;
		public static final int save = 2130837515;
		public static final int service_already_started = 2130837516;
		public static final int settings_icon = 2130837517;
		public static final int splash = 2130837518;
		public static final int splash_app = 2130837519;
		public static final int splash_bluetooth = 2130837520;
		public static final int splash_display = 2130837521;
		public static final int splash_mobile_data = 2130837522;
		public static final int splash_nfc = 2130837523;
		public static final int splash_nfc_tag = 2130837524;
		public static final int splash_ringtone_normal = 2130837525;
		public static final int splash_ringtone_silent = 2130837526;
		public static final int splash_ringtone_vibrate = 2130837527;
		public static final int splash_wifi = 2130837528;
		public static final int vertical_title = 2130837529;
	}
	public static final class id {
		public static final int TableRow3 = 2131230745;
		public static final int adsdkContent = 2131230725;
		public static final int advancedSettingsButton = 2131230748;
		public static final int advancedSettingsPanel = 2131230749;
		public static final int bluetoothCheckBox = 2131230741;
		public static final int button_configTag = 2131230721;
		public static final int button_exit = 2131230758;
		public static final int button_getProVersion = 2131230724;
		public static final int button_getProVersionNoDataConnection = 2131230756;
		public static final int button_getProVersionNoNfcDevice = 2131230760;
		public static final int button_guide = 2131230720;
		public static final int button_readTag = 2131230723;
		public static final int button_resetTag = 2131230722;
		public static final int diconnectionTimeoutTextBox = 2131230753;
		public static final int displayOnCheckBox = 2131230743;
		public static final int exitButton = 2131230771;
		public static final int imageView1 = 2131230757;
		public static final int imageView2 = 2131230765;
		public static final int imageView3 = 2131230769;
		public static final int imageView4 = 2131230762;
		public static final int imageView5 = 2131230763;
		public static final int imageView6 = 2131230764;
		public static final int imageView7 = 2131230766;
		public static final int imageView8 = 2131230768;
		public static final int imageView9 = 2131230767;
		public static final int installedAppsSpinner = 2131230728;
		public static final int mobileDataCheckBox = 2131230740;
		public static final int nfcPollingTimeoutTextBox = 2131230751;
		public static final int noDataConnectionLayout = 2131230755;
		public static final int noNFCDeviceLayout = 2131230759;
		public static final int normalRadio = 2131230734;
		public static final int popupText = 2131230761;
		public static final int restoreStatusCheckBox = 2131230747;
		public static final int ringerModeCheckBox = 2131230729;
		public static final int ringerModeLinearLayout = 2131230730;
		public static final int ringerModeRadioGroup = 2131230731;
		public static final int ringtoneSeekBar = 2131230736;
		public static final int rotationOffCheckBox = 2131230746;
		public static final int rotationOnCheckBox = 2131230744;
		public static final int scrollView1 = 2131230726;
		public static final int selectOperationSaveButton = 2131230754;
		public static final int silentRadio = 2131230732;
		public static final int tableRow = 2131230737;
		public static final int tableRow1 = 2131230739;
		public static final int tableRow2 = 2131230742;
		public static final int textView1 = 2131230735;
		public static final int textView2 = 2131230727;
		public static final int textView3 = 2131230750;
		public static final int textView4 = 2131230752;
		public static final int vibrateRadio = 2131230733;
		public static final int videoView = 2131230770;
		public static final int wifiSpinner = 2131230738;
	}
	public static final class layout {
		public static final int activity_car_configuration = 2130903040;
		public static final int activity_car_nfc = 2130903041;
		public static final int activity_enable_disable_keep_diplay_on = 2130903042;
		public static final int activity_mobfox = 2130903043;
		public static final int activity_select_operations = 2130903044;
		public static final int no_data_connection = 2130903045;
		public static final int no_nfc_device = 2130903046;
		public static final int popup = 2130903047;
		public static final int service_already_started = 2130903048;
		public static final int splash = 2130903049;
		public static final int video = 2130903050;
	}
	public static final class raw {
		public static final int help_video = 2130968576;
	}
	public static final class string {
		public static final int ad_unit_id = 2131099692;
		public static final int advancedButton = 2131099680;
		public static final int advancednfcsystem_service_already_started = 2131099704;
		public static final int app_name = 2131099648;
		public static final int application = 2131099687;
		public static final int backOneMoreTimeForExit = 2131099653;
		public static final int bluetooth = 2131099671;
		public static final int disable = 2131099663;
		public static final int disabled_notification = 2131099702;
		public static final int disconnectionTimeout = 2131099682;
		public static final int empty = 2131099672;
		public static final int empty_tag_found_init_it_question = 2131099695;
		public static final int enable = 2131099662;
		public static final int enable_nfc_question = 2131099698;
		public static final int enabled_notification_text = 2131099701;
		public static final int enabled_notification_title = 2131099699;
		public static final int error_detected = 2131099666;
		public static final int error_not_writable = 2131099667;
		public static final int error_writing = 2131099669;
		public static final int exit_without_saving_question = 2131099693;
		public static final int getProVersion = 2131099706;
		public static final int gps_disabled_message = 2131099658;
		public static final int guide = 2131099649;
		public static final int help = 2131099664;
		public static final int initTagInstruction = 2131099650;
		public static final int keepDisplayOn = 2131099683;
		public static final int loading = 2131099674;
		public static final int menu_config_tag = 2131099665;
		public static final int menu_exit = 2131099656;
		public static final int menu_readTag = 2131099655;
		public static final int menu_resetTag = 2131099654;
		public static final int menu_settings = 2131099652;
		public static final int mobileData = 2131099690;
		public static final int ndef_reading_error = 2131099696;
		public static final int newLine = 2131099657;
		public static final int nfcPollingTimeout = 2131099681;
		public static final int no = 2131099660;
		public static final int noAction = 2131099661;
		public static final int no_data_connection = 2131099694;
		public static final int no_nfc_device = 2131099697;
		public static final int none = 2131099688;
		public static final int normal = 2131099677;
		public static final int ok_writing = 2131099668;
		public static final int on_call_notification_title = 2131099705;
		public static final int override_tag_data_confirmation = 2131099670;
		public static final int reenabled_notification_title = 2131099700;
		public static final int resetTagInstruction = 2131099651;
		public static final int restoreStatus = 2131099691;
		public static final int ringerMode = 2131099679;
		public static final int rotationOff = 2131099685;
		public static final int rotationOn = 2131099684;
		public static final int save = 2131099673;
		public static final int shutting_down_notification = 2131099703;
		public static final int silent = 2131099675;
		public static final int space = 2131099686;
		public static final int vibrate = 2131099676;
		public static final int volume = 2131099678;
		public static final int wifi = 2131099689;
		public static final int yes = 2131099659;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165185;
	}
}
