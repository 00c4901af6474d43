/*
 * Holds app-wide constants: integer codes for list and request types, result and login states, tab
 * indexes and message states; string action names for refresh and notification events; and SQLite
 * table and column names with the statements that create and page the chat tables. Integer codes
 * from different groups reuse the same numbers; for example, 2 is SHOPPIING_CAR, NET_FAILED and
 * USER_IMG, so a code only has meaning within its group. Some fields are static but not final,
 * among them defaultIndex, Conversation_type and several action strings, so they are writable
 * state shared across the whole process.
 */
package com.alroren.trainer.constant;

/**
 * 应用程序的常量：所有静态属性 <br>
 * 
 */
public class Constant {

	/** 用户提交订单列表 */
	public final static int LEARNER_ORDER_LIST = 5;
	/** 用户等待列表订单列表(已生成订单的列表)以及订单详情 */
	public final static int LEARNER_ORDER_COMMIT_LIST = 6;
	/** 抢单订单列表 */
	public final static int ROBBED_ORDER_LIST = 7;
	/** 教练 用户的打赏列表（社区动态） */
	public final static int USER_CIRCLE_DONATE_LIST = 9;
	
	/** 教练 用户的打赏列表（活动动态） */
	public final static int USER_ACTIVITY_DONATE_LIST = 10;
	/** 用户参与的活动列表 */
	public final static int USER_ACTIVITY_JOIN_LIST = 11;
	/** 申请提现 */
	public final static int USER_APPLY_WITH_DRAW =12;
	/** 用户个人信息 */
	public final static int USER_ME = 13;
	/** 用户打赏的动态详情（动态id） */
	public final static int USER_DONATE_CIECLE = 14;
	/**
	 * 评论列表
	 */
	public final static int COMMENT_LSIT = 15;
	/**
	 * 动态详情
	 */
	public final static int CIRCLE_DETAIL = 16;
	/**
	 * 录音列表
	 */
	public final static int RECORD_LIST = 17;
	/**
	 * 关注校园列表
	 */
	public final static int FOLLOW_SCHOOL_LIST = 18;
	/**
	 * 我的关注人士(好友)列表
	 */
	public final static int MY_FOLLOW_USER_LIST = 19;
	/**
	 * 提现列表(交易记录)
	 */
	public final static int RETAINAGE_LIST = 20;
	/**
	 * 收入列表
	 */
	public final static int INCOME_LIST = 21;
	/**
	 * 参加的活动列表
	 */
	public static final int USER_ACTIVITY_LIST = 3;
	/**
	 * 新的好友列表
	 */
	public static final int NEW_FRIENDS_LIST = 4;
	/** 待接订单 */
	public final static int WAIT_ORDER_LIST = 1;
	/** 预约订单 */
	public final static int SHOPPIING_CAR = 2;

	public final static String PACKAGE_NAME = "com.alroren.trainer";
	public static final String ShareFileName = "switch";
	public static final String sPNotice = "checked_notice";
	public static final String sPSound = "checked_sound";
	public static final String sPVibrate = "checked_vibrate";

	/**成功  */
	public static final int SUCCESS = 1;
	/**  失败*/
	public static final int FAILED = 0;
	/** 网络失败 */
	public static final int NET_FAILED = 2;

	/** 修改headimg */
	public final static int USER_IMG = 2;
	/** 关闭登录页面的广播 */
	public static final String DESTROY_LOGINA_ACTIVTY = "destroy_login_activity";
	/** tabhost切换 */
	public static int defaultIndex = 0;
	/** 首页 */
	public final static int HOME = 0;
	/** 消息 */
	public final static int MESSAGE = 1;
	/** 我的 */
	public final static int ME = 3;

	/**
	 * Action names for refresh and new-item events. A sender and a receiver only connect when both
	 * use the identical string, spelling included, so a value changed here must match everywhere
	 * it is used.
	 */
	public final static String REFRESH_ACTIVITIES = "refresh_activities";
	public final static String NEW_ACTIVITY_COUNT = "new_activity";
	public final static String REFRESH_CONTACTS = "refresh_contacts";
	public final static String REFRESH_GROUPLSIT = "refresh_grouplsit";
	public final static String REFRESH_SHARE_LIST = "refresh_share_list";
	public final static String REFRESH_ALL_LIST = "refresh_all_list";
	public final static String REFRESH_CHATLSIT_JL = "refresh_chatlsit_jl";
	public final static String NEW_FRIENDS_JL = "new_friends_jl";
	public final static String NEW_MESSAGE_ACTION_JL = "new_message_action_jl";
	public final static String NEW_MULMESSAGE_ACTION = "new_mulmessage_action";
	public final static String REFRESH_MULCHATLSIT = "refresh_mulchatlsit";
	public final static String REFRESH_CIRCLES ="refresh_circles";
	public final static String REFRESH_MY_CIRCLES ="refresh_my_circles";
	public final static String REFRESH_FOLLOW_SCHOOL_CIRCLE ="refresh_follow_school_circles";
	public final static String REFLASE_ROBBED ="reflase_robbed";
	public final static String REFLASE_CITY ="reflase_city";
	/** 刷新钱包模块 */
	public final static String REFLASE_WALLET ="reflase_wallet";
	
	public final static String NEW_WALLET_COUNT ="new_wallet";
	public final static String NEW_TODAY_COUNT ="new_today";
	public final static String NEW_CHATINFO ="new_chatinfo";
	public final static String NEW_CIRCLES_COUNT ="new_circles";
	public final static String NEW_COMMENT ="new_comment";
	public final static String DELETE_CIRCLE_ACTION ="delete_circle_action";
	/**
	 * Seconds in one day: 24 × 60 × 60 = 86,400. Multiply by 1000 before building a Date, which
	 * takes milliseconds.
	 */
	public final static int ONEDATESECONDS = 24 * 60 * 60;// 一天秒

	/** 刷新后台定时请求广播 */
	public final static String REFRESH_BACKGROUND = "refresh_background";

	public final static int INCOMING = 0;

	public final static int OUTGOING = 1;

	/**
	 * The create statements below build their table names from these two constants, so a statement
	 * and any query that uses the constant stay in step.
	 */
	public final static String MSG_HISTORY = "im_msg_his";

	public final static String MSG_CONVERSATION = "im_conversation";

	/**
	 * Column names for the message history table. Each is joined into CREATE_MSG_HISTORY_TABLE,
	 * where _id is an autoincrementing integer key, msg_type, msg_status and msg_isread are
	 * INTEGER, and the other columns are NVARCHAR.
	 */
	public static final String MSG_TYPE = "msg_type";

	public final static String MSG_CONTENT = "msg_content";

	public final static String MSG_STATUS = "msg_status";

	public final static String MSG_TIME = "msg_time";

	public final static String MSG_FROM = "msg_from";

	public final static String MSG_RESERVED = "msg_reserved";

	public static final String MSG_ISREAD = "msg_isread";

	/**
	 * SENDING, SEND_SUCC and SEND_FAIL are the codes 0 to 2, while READED and UNREAD reuse 1 and
	 * 0. A stored number therefore reads correctly only against the field it came from.
	 */
	public final static int SENDING = 0;

	public final static int SEND_SUCC = 1;

	public final static int SEND_FAIL = 2;

	public final static int READED = 1;
	public final static int UNREAD = 0;

	// ////////////////////////
	// SQLITE\\
	// ////////////////////////

	public static final String CONVERSATION_ID = "conversation_id";

	/**
	 * CONVERSATION_ID becomes the primary key of the conversation table, so each id can appear in
	 * only one row, and a second plain insert with the same id fails.
	 */
	public static final String CONVERSATION_FROMID = "conversation_from_userId";

	public static final String CONVERSATION_NICKNAME = "conversation_nickname";

	public static final String CONVERSATION_HEADIMG = "conversation_headimg";

	public static final String CONVERSATION_CHATCONTENT = "conversation_chatcontent";

	public final static String CONVERSATION_CHATDATE = "conversation_chatdate";

	// 会话类型及群聊房间名的列名，须在建表语句之前初始化
	public static String Conversation_type = "conver_type";
	/**
	 * Because these two are not final, the conversation create statement reads their current
	 * values at class initialization, in textual order. Placed after it, both would be joined in
	 * as the text "null".
	 */
	public static String Conversation_roomName = "room_name";

	/** 创建信息历史表 */
	public static final String CREATE_MSG_HISTORY_TABLE = "CREATE TABLE "
			+ MSG_HISTORY + " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ MSG_FROM + " NVARCHAR, " + MSG_TIME + " NVARCHAR, "
			+ MSG_CONTENT + " NVARCHAR, " + MSG_TYPE + " INTEGER, "
			+ MSG_STATUS + " INTEGER, " + MSG_ISREAD + " INTEGER, "
			+ MSG_RESERVED + " NVARCHAR);";

	/** 创建会话表 */
	public static final String CREATE_CONVERSATION_TABLE = "CREATE TABLE "
			+ MSG_CONVERSATION + " (" + CONVERSATION_ID
			+ " NVARCHAR NOT NULL PRIMARY KEY, " + CONVERSATION_FROMID
			+ " NVARCHAR, " + CONVERSATION_NICKNAME + " NVARCHAR, "
			+ CONVERSATION_HEADIMG + " NVARCHAR, " + CONVERSATION_CHATCONTENT
			+ " NVARCHAR, " + Conversation_type + " NVARCHAR, " + Conversation_roomName + " NVARCHAR, "
			+ CONVERSATION_CHATDATE + " NVARCHAR)";

	/** 创建通知表 */
	public static final String CREATE_MSG_NOTICE_TABLE = "CREATE TABLE "
			+ Constant.MSG_NOTICE + " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ Constant.NOTICE_FROM + " NVARCHAR, " + Constant.NOTICE_TIME + " NVARCHAR, "
			+ Constant.NOTICE_CONTENT + " NVARCHAR, " + Constant.NOTICE_STATUS + " INTEGER, "
			+ MSG_RESERVED + " NVARCHAR);";

	/**
	 * CREATE_MSG_NOTICE_TABLE uses these names before they are declared. This compiles and gives
	 * the right text because each is a final String set from a literal, which is a compile-time
	 * constant that Java inlines, and the uses are qualified with Constant. Making any of them
	 * non-final would let that statement read null.
	 */
	public static final String MSG_NOTICE = "im_notice";

	public final static String NOTICE_STATUS = "notice_status";
	public final static String NOTICE_CONTENT = "notice_content";
	public final static String NOTICE_TIME = "notice_time";
	public final static String NOTICE_FROM = "notice_from";
	/**
	 * The notice table's spare column takes its name from MSG_RESERVED, not from this constant.
	 */
	public static final String NOTICE_RESERVED = "notice_reserved";

	// 格式化时间
	public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss";
	public final static String NEW_SCHOOLS_CIRCLE ="newSchoolsCircle";
	public static final String NEW_SAME_SESSION_FELLOW = "newSameSessionFellow";
	/** 头看发现干货分享数已经阅读 */
	public final static String DONATED_REPORT = "donated_share_report";
	/** 头看发现干货分享数已经阅读 */
	public final static String MASTER_REPORT = "master_report";

	/** 用户是否是在首页的闪屏之后进来登陆 */
	public static final String FLASH_MAIN = "flash_main";
	/** 微信分享地址 */
	public static final String PERMISSION_WEIXINSHARE_URL ="http://share.example:8081/web/detail/c/";
	public static final String PERMISSION_WEIXINSHARE_INDEX = "www.trainer-app.example";
	/**
	 * Not final, so any code can reassign this action name at run time, and every sender and
	 * receiver then reads the current value.
	 */
	public static  String REFRESH_TRAINERORDER = "refresh_trainerorder";
	/** 刷新教练的学习中订单的列表  */
	public static  String REFRESH_READTASK = "refresh_readtask:";
	public static  String CLEAR_READTASK = "clear_readtask:";
	public static  String CLEAR_WAIT_MONEY = "clear_wait_money:";
	public static  String CLEAR_LEARN_ING = "clear_learn_ing:";
	/** 刷新教练的可提现订单的列表  */
	public static  String REFRESH_TRAINERRECMONEYORDER = "refresh_trainerrecmoneyorder";
	//分享到微信成功以后的通知广播
	public static  String SHARE_MONEY = "share_money";
	// 创建多人聊天表
	public static final String CREAT_MUL_CHAT_TABLE = "CREATE TABLE "
			+ "mul_chat_table"
			+ " (" + "_id" + " INTEGER NOT NULL  primary key AUTOINCREMENT, "
			+ "msg_type" + " INTEGER, "
			+ "msg_status" + " INTEGER, "
			+ "is_read" + " INTEGER, "
			+ "notice_status" + " INTEGER, "
			+ "is_anonymous" + " INTEGER, "//0代表不匿名，1代表匿名
			+ "is_harmast" + " INTEGER, "//0代表不管理员，1代表管理员
			+ "msg_time" + " NVARCHAR, "
			+ "msg_from_jid" + " NVARCHAR, "
			+ "msg_from_nickname" + " NVARCHAR, "
			+ "msg_to_jid" + " NVARCHAR, "
			+ "content" + " TEXT, " 
			+ "head_img"+" TEXT ); ";
	// 查询多人聊天记录表
	public static final String QUERY_MUL_CHAT_LIST = "select "
			+ "_id, msg_type, msg_status, is_read, notice_status, is_anonymous, is_harmast, msg_time, msg_from_jid, msg_from_nickname, msg_to_jid, content, head_img"
			+ " from " + "mul_chat_table"
			+ " where " + "msg_from_jid like ? or msg_to_jid like ?"
			+ " order by " + "msg_time" + " desc limit ?,?";
	
	/**
	 * QUERY_MUL_CHAT_LIST takes four bound arguments in order: LIKE patterns for the sender JID
	 * and for the recipient JID, then the SQLite LIMIT offset and row count. With a page size of
	 * 20, the third page binds offset 40 and count 20. Rows come newest first by msg_time, which
	 * is NVARCHAR, so that order is by text.
	 */
	public static final String MUL_CHAT_TABLE_NAME = "mul_chat_table";
	/**
	 * These MUL_ names repeat literals written directly into CREAT_MUL_CHAT_TABLE and
	 * QUERY_MUL_CHAT_LIST. Those statements do not read the constants, so renaming a column means
	 * editing both places.
	 */
	public static final String MUL_CHAT_ID = "_id";
	public static final String MUL_MSG_TYPE = "msg_type";
	public static final String MUL_MSG_STATUS = "msg_status";
	public static final String MUL_IS_READ = "is_read";
	public static final String MUL_NOTICE_STATUS = "notice_status";
	public static final String MUL_IS_ANONYMOUS = "is_anonymous";
	public static final String MUL_IS_HARMAST = "is_harmast";
	public static final String MUL_MSG_TIME = "msg_time";
	public static final String MUL_MSG_FROM_JID = "msg_from_jid";
	public static final String MUL_MSG_FROM_NICKNAME = "msg_from_nickname";
	public static final String MUL_MSG_TO_JID = "msg_to_jid";
	public static final String MUL_CONTENT = "content";
	public static final String MUL_HEAD_IMG = "head_img";
	/**多人/群聊消息记录是否转发/转发消息   */
	public static  String GROUGMSGSWITCH = "grougmsgswitch:";
	/** 更新未读数 */
	public static final String UPDATE_UNREAD_COUNT = "update_unread_count";
	/** 清除未读标记 */
	public final static String CLEAR_UNREAD_FLAG = "clear_unread_flag";
	/** 登录出错 */
	public static final int LOGIN_ERROR = 0;
	/** 登录成功 */
	public static final int LOGIN_SECCESS = 1;
	/** 登录失败 */
	public static final int LOGIN_FAILED = 2;
	/** 超时 */
	public static final int TIME_OUT = 3;
}
