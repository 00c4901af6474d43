/*
 * Gathers app-wide constants: string keys, int request and notification codes, asset paths for
 * theme and chat background thumbnails, and folders under external storage. Because it extends
 * ServerPublic, and through it HostDomain, the server URLs and chat host values can also be
 * reached through this one interface.
 */
package com.alroren.trainer.constant;

import android.os.Environment;

import java.io.File;

public interface GlobalConstant  extends ServerPublic {

	/**
	 * Fields of an interface are implicitly public, static and final, so the explicit modifiers
	 * here change nothing.
	 */
	public static final String TAG = "trainer";

	public static final int MULCHATROOM = 34;
	public static final String USER_INFO = "user_info";
	public static final int EDITR_INFO = 10;
	public static final int CHANGE_THEME = 11;

	public static final String START_URL = "start_url";

	public static final String IS_LOGIN = "is_login";
	public static final String USER_INIT = "user_init";

	public static final String USER_FIRSTGUIDE = "user_firstguide";

	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String USER_PWD = "user_pwd";
	public static final String USER_HEADIMG = "user_headimg";
	public static final String TOKEN = "token";
	public static final String TOKEN_EXPIRE = "token_expire";

	public static final String AUTO_LOGIN = "auto_login";

	public static final String USER_ACCOUNT = "user_account";

	public static final String USER_TYPE = "user_type";

	public static final String WARNED = "warned";

	/**
	 * Holds 42 paths numbered 01 to 42, so index i names file number i + 1: index 0 gives
	 * thumb_mind_bg_01.jpg and index 41 gives thumb_mind_bg_42.jpg. Any index from 42 upward
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] bg_theme_thumb = { "assets/thumb_mind_bg_01.jpg", "assets/thumb_mind_bg_02.jpg", "assets/thumb_mind_bg_03.jpg", "assets/thumb_mind_bg_04.jpg", "assets/thumb_mind_bg_05.jpg",
			"assets/thumb_mind_bg_06.jpg", "assets/thumb_mind_bg_07.jpg", "assets/thumb_mind_bg_08.jpg", "assets/thumb_mind_bg_09.jpg", "assets/thumb_mind_bg_10.jpg", "assets/thumb_mind_bg_11.jpg",
			"assets/thumb_mind_bg_12.jpg", "assets/thumb_mind_bg_13.jpg", "assets/thumb_mind_bg_14.jpg", "assets/thumb_mind_bg_15.jpg", "assets/thumb_mind_bg_16.jpg", "assets/thumb_mind_bg_17.jpg",
			"assets/thumb_mind_bg_18.jpg", "assets/thumb_mind_bg_19.jpg", "assets/thumb_mind_bg_20.jpg", "assets/thumb_mind_bg_21.jpg", "assets/thumb_mind_bg_22.jpg", "assets/thumb_mind_bg_23.jpg",
			"assets/thumb_mind_bg_24.jpg", "assets/thumb_mind_bg_25.jpg", "assets/thumb_mind_bg_26.jpg", "assets/thumb_mind_bg_27.jpg", "assets/thumb_mind_bg_28.jpg", "assets/thumb_mind_bg_29.jpg",
			"assets/thumb_mind_bg_30.jpg", "assets/thumb_mind_bg_31.jpg", "assets/thumb_mind_bg_32.jpg", "assets/thumb_mind_bg_33.jpg", "assets/thumb_mind_bg_34.jpg", "assets/thumb_mind_bg_35.jpg",
			"assets/thumb_mind_bg_36.jpg", "assets/thumb_mind_bg_37.jpg", "assets/thumb_mind_bg_38.jpg", "assets/thumb_mind_bg_39.jpg", "assets/thumb_mind_bg_40.jpg", "assets/thumb_mind_bg_41.jpg",
			"assets/thumb_mind_bg_42.jpg" };
	/**
	 * Holds 13 paths, so valid indexes run from 0 to 12, and index 12 gives
	 * thumb_xiaoyuanbang_13.jpg.
	 */
	public static final String[] bg_chat_thumb = { "assets/thumb_xiaoyuanbang_01.jpg", "assets/thumb_xiaoyuanbang_02.jpg", "assets/thumb_xiaoyuanbang_03.jpg", "assets/thumb_xiaoyuanbang_04.jpg",
			"assets/thumb_xiaoyuanbang_05.jpg", "assets/thumb_xiaoyuanbang_06.jpg", "assets/thumb_xiaoyuanbang_07.jpg", "assets/thumb_xiaoyuanbang_08.jpg", "assets/thumb_xiaoyuanbang_09.jpg",
			"assets/thumb_xiaoyuanbang_10.jpg", "assets/thumb_xiaoyuanbang_11.jpg", "assets/thumb_xiaoyuanbang_12.jpg", "assets/thumb_xiaoyuanbang_13.jpg" };

	public static final String USER_THEME = "user_theme";

	public static final String NEW_INSTALL = "new_install";

	public static final String CURRENT_VERSION_NAME = "current_version_name";

	public static final String UPDATE_NOTICE_TIME = "update_notice_time";

	public static final String UPDATE_NOTICE_TAG = "update_notice_tag";

	public static final String USER_SCHOOL_NAME = "user_school_name";

	public static final String USER_LOCATION_CITY = "user_location_city";

	/**
	 * The group chat host is the "muc." subdomain of the xmpp_host value in HostDomain, so the two
	 * must change together.
	 */
	public static final String MUC_SERVER_NAME = "muc.im.chat-host.example";
	
	public static final String DESKCREATED = "desk_created";
	public static final String Entrance_Time = "entrance_time";
	/**
	 * Channel holds a text label and ChannelInt its code; despite its name, ChannelInt is a String
	 * of digits, not an int.
	 */
	public static final String Channel = "华为";
	public static final String ChannelInt = "10000006";

	/**
	 * User type values are 0 and 2; no constant for 1 is defined here.
	 */
	public static final int USER_YTPE_PERSON = 0;
	public static final int USER_YTPE_FACTION = 2;

	public final static int NEWFRIEND_NOTIFACTIONID = 1;

	public static final String SHARE_POSITION = "share_position";

	public static final String THEME_POSITION = "position";
	
	public static final int NOTZERO = 1;
	
	/**
	 * Although static is omitted, this is still a static constant because every interface field is
	 * implicitly static.
	 */
	public final int NEWCHAIINFO_NOTIFACTIONID = 8;
	
	//拍照上传请求码
	public static final int UPLOAD_CAMERA_PICTURE= 21;
	//拍摄小图标请求码
	public static final int CAMERA_SMALL_PICTURE= 22;
	//选择大图上传的请求码
	public static final int CHOOSE_BIG_PICTURE= 23;
	
	/**存储根目录*/
	public static final String SDCARD = Environment.getExternalStorageDirectory().toString();
	/**
	 * SDCARD and the paths built from it are computed once, when this interface is initialized,
	 * and each ends in a separator so a file name can be appended directly. For example, an
	 * external directory of /storage/emulated/0 gives /storage/emulated/0/trainer/ here.
	 */
	public static final String STORAGE_ROOT = SDCARD + File.separator + "trainer" + File.separator;
	/**
	 * Following that example, this resolves to /storage/emulated/0/trainer/temp/.
	 */
	public static final String STORAGE_TEMP = STORAGE_ROOT + "temp" + File.separator;
	/*** 缓存文件根目录***/
	public static final String STORAGE_CACHE_FOLDE_ROOT = STORAGE_ROOT + "cache" + File.separator;
	
	/**聊天背景儿 */
	public static final int CHAT_BG=600;
	/**
	 * Key for a saved chat background position, paired with CHAT_BG_USER_ID below.
	 */
	public static final String CHAT_BG_POSITION="chat_bg_position";
	public static final String CHAT_BG_USER_ID="chat_bg_user_id";

}
