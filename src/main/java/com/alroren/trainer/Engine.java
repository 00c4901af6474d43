/*
 * Keeps the signed-in user's session data and a few app settings in the private SharedPreferences
 * file "user_info", reached through one shared instance from getInstance. Most accessors read or
 * write a single key. When the context is null they skip the write or return a default such as
 * null, 0 or false. The login token and its expiry are also cached in fields: setLoginToken writes
 * cache and preferences together, getLoginToken serves the cache while it is unexpired and
 * otherwise reloads from preferences, and isLogined builds on that. exitLogin empties the file
 * except for the saved account and resets the cache.
 */
package com.alroren.trainer;

import android.content.Context;

import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.utils.StringUtil;

/**
 * @todo 这里是该项目的引擎类，主要用来存取用户相关的系统参数，以及应用内各软件版本号，登录等基本参数
 */
public class Engine implements GlobalConstant {
	//单例对象
	private static Engine instance;
	//处理登录token相关
	String loginToken;//登录的token
	/**
	 * Expiry as Unix time in seconds, compared with System.currentTimeMillis() / 1000; 0, the
	 * value set by exitLogin, counts as expired.
	 */
	int tokenExpires;//token过期时间
	//处理用户相关信息
	String userId;//用户对应的id
	String userName;//用户名称
	int userType;//用户类型
	String headImg;
	/**
	 * Held only in memory; getInit and setInit never touch preferences, so the value is back to 0
	 * after the process restarts.
	 */
	int init;
	String warned;

	//返回该类唯一的单例对象
	public static Engine getInstance() {
		// Created lazily on the first call; later calls return the same object, so the cached
		// token fields are shared by every caller.
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	/**
	 * @todo 标记是否已创建
	 */
	public void setDeskCreated(Context context, boolean deskCreated) {
		if (context != null) {
			PreferenceUtil.setPrefBoolean(context, "user_info", Context.MODE_PRIVATE,
					"desk_created", deskCreated);
		}
	}
	
	/**
	 * @todo 是否已创建
	 * @param context
	 * @return
	 */
	public boolean isDeskCreated(Context context) {
		boolean hasDesk = false;
		if (context != null) {
			hasDesk = PreferenceUtil.getPrefBoolean(context, "user_info", Context.MODE_PRIVATE,
					"desk_created", false);
		}
		return hasDesk;
	}
	/**
	 * 获取系统当前的版本名称
	 * @param context
	 * @return
	 */
	public String getCurrentVersion(Context context) {
		String version = null;
		if (context != null) {
			version = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE,
					"current_version_name", null);
		}
		return version;
	}

	public int getInit() {
		return init;
	}

	public void setInit(int init) {
		this.init = init;
	}

	public void setCurrentVersion(Context context, String version) {
		if (context != null) {
			PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
					"current_version_name", version);
		}
	}
	/**
	 * 获取系统通知不显示小红点的时间
	 * @param context
	 * @return
	 */
	public int getUpdateNoticeTime(Context context) {
		int seconds = 0;
		if (context != null) {
			// Returns 0 both when nothing was stored and when the context is null, so callers
			// can't tell those cases apart.
			seconds = PreferenceUtil.getPrefInt(context, "user_info", Context.MODE_PRIVATE,
					"update_notice_time", 0);
		}
		return seconds;
	}
	/**
	 * 设置系统通知不显示小红点的时间
	 * @param context
	 * @param seconds
	 */
	public void setUpdateNoticeTime(Context context, int seconds) {
		if (context != null) {
			PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE, 
					"update_notice_time", seconds);
		}
	}
	/**
	 * 获取系统通知的标志
	 * @param context
	 * @return
	 */
	public int getUpdateNoticeTag(Context context) {
		int tag = 0;
		if (context != null) {
			tag = PreferenceUtil.getPrefInt(context, "user_info", Context.MODE_PRIVATE,
					"update_notice_tag", 0);
		}
		return tag;
	}
	/**
	 * 设置系统通知的标志
	 * @param context
	 * @param tag
	 */
	public void setUpdateNoticeTag(Context context, int tag) {
		if (context != null) {
			PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE, 
					"update_notice_tag", tag);
		}
	}
	/**
	 * @param context
	 * @return是否已经登录，即loginToken和userId是否存在
	 */
	public boolean isLogined(Context context) {
		if (context != null) {
			// Called for its side effect: it refreshes loginToken, tokenExpires and userId from
			// preferences when the cache is empty or expired, so the check below sees stored
			// values.
			getLoginToken(context);
			//userId存在,则已经登录
			if (StringUtil.isNotEmpty(loginToken) && StringUtil.isNotEmpty(userId) && 
					tokenExpires > System.currentTimeMillis() / 1000) {
				// All three conditions must hold. For example, an expiry of 5000 against a current
				// time of 4000 seconds passes, while an empty userId fails even with a live token.
				return true;
			}
		}
		return false;
	}
	/**
	 * @param context
	 * @return
	 */
	public String getUserId(Context context) {
		String userId = null;
		if (context != null) {
			userId = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE,
					"user_id", null);
		}
		return userId;
	}
	/**
	 * @param context 设置userId
	 * @return
	 */
	public void setUserId(Context context, String userId) {
		if (context != null) {
			PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
					"user_id", userId);
		}
	}
	/**
	 * @param context 获取用户名
	 * @return
	 */
	public String getUserName(Context context) {
		String userName = null;
		if (context != null) {
			userName = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE,
					"user_name", null);
		}
		return userName;
	}
	/**
	 * @param context 设置用户名
	 * @return
	 */
	public void setUserName(Context context, String userName) {
		if (context != null) {
			PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
					"user_name", userName);
		}
	}
	
	/**
	 * @todo 获取头像地址
	 */
	public String getHeadImg(Context context) {
		String headImg = null;
		if (context != null) {
			headImg = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE,
					"user_headimg", null);
		}
		return headImg;
	}
	
	/**
	 * @todo 设置头像地址
	 */
	public void setHeadImg(Context context, String headImg) {
		if (context != null) {
			PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
					"user_headimg", headImg);
		}
	}
	
	/**
	 * description:设置用户类型
	 * @param userType
	 */
	public void setUserType(Context context, int userType) {
		if (context != null) {
			PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE,
					"user_type", userType);
		}
	}
	/**
	 * description: 读取用户类型
	 * @return
	 */
	public int getUserType(Context context) {
		int userType = 0;
		if (context != null) {
			// When user_type was never stored, this falls back to the in-memory userType field
			// rather than a literal; with a null context the result is 0.
			userType = PreferenceUtil.getPrefInt(context, "user_info", Context.MODE_PRIVATE,
					"user_type", this.userType);
		}
		return userType;
	}
	
	
	/**
	 * @todo 读取token
	 */
	public String getToken(Context context) {
		String token = null;
		if (context != null) {
			token = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE,
					"token", null);
		}
		return token;
	}
	
	/**
	 * @todo 设置token
	 */
	public void setToken(Context context, String token) {
		if (context != null) {
			PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE,
					"token", token);
		}
	}
	
	/**
	 * @todo 获取token过期时间
	 */
	public int getTokenExpire(Context context) {
		int tokenExpire = 0;
		if (context != null) {
			tokenExpire = PreferenceUtil.getPrefInt(context, "user_info", Context.MODE_PRIVATE,
					"token_expire", 0);
		}
		return tokenExpire;
	}
	
	/**
	 * @todo 设置token过期时间
	 */
	public void setTokenExpire(Context context, int tokenExpire) {
		if (context != null) {
			PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE,
					"token_expire", tokenExpire);
		}
	}
	
	public String getWarned(Context context){
		return PreferenceUtil.getPrefString(context, "user_info",
				Context.MODE_PRIVATE, "warned", null);
	}
	
	public void setWarned(Context context,String warned){
		PreferenceUtil.setPrefString(context, "user_info",
				Context.MODE_PRIVATE, "warned",warned);
	}
	
	/**
	 * @param context
	 * @return 获取登陆成功后产生的token
	 */
	public String getLoginToken(Context context) {
		if (context != null) {
			// Fast path: the cached token is used only while its expiry is still ahead and the
			// token is set; userId is topped up from preferences if it went missing.
			if (tokenExpires > System.currentTimeMillis() / 1000 && loginToken != null) {
				if (userId == null || userId.equals("")) {
					userId = getUserId(context);
				}
				return loginToken;
			} else {
				// Slow path: reads the stored token and expiry. tokenExpires is overwritten even
				// when the stored expiry has passed, so an expired session stays expired in the
				// cache.
				String token = getToken(context);//从preference中读取token
				tokenExpires = getTokenExpire(context);
				// Only an unexpired stored token is cached and returned; otherwise control falls
				// through to null and loginToken keeps its previous value.
				if (tokenExpires > System.currentTimeMillis() / 1000) {
					loginToken = token;
					userId = getUserId(context);//再次从存储中读取用户id
					return loginToken;
				}
			}
		} 
		return null;
	}
	/**
	 * @param context
	 * @param token
	 * @param tokenExpires 设置token并且计算好下次登陆的token什么时候过期
	 */
	public void setLoginToken(Context context, String token, int tokenExpires) {
		// Cache and preferences are written together so that the fast path in getLoginToken and
		// its fallback to storage agree; tokenExpires must be in Unix seconds.
		this.loginToken = token;
		this.tokenExpires = tokenExpires;
		setToken(context, token);
		setTokenExpire(context, tokenExpires);
	}
	
	/**
	 * description:判断是否自动登录
	 * @param context
	 * @return
	 */
	public boolean isAutoLogin(Context context) {
		if (context != null) {
			return PreferenceUtil.getPrefBoolean(context, "user_info", Context.MODE_PRIVATE, "auto_login", false);
		}
		return false;
	}
	/**
	 * description:保存是否自动登录
	 * @param context
	 * @param bAutoLogin
	 */
	public void setAutoLogin(Context context, boolean bAutoLogin) {
		if (context != null) {
			PreferenceUtil.setPrefBoolean(context, "user_info", Context.MODE_PRIVATE, "auto_login", bAutoLogin);
		}
	}
	
	public String getLocationCity(Context context) {
		// With no stored city, a fixed default city name is returned; either way the value is
		// mirrored into the static MyApplication.locatedCity.
		String location = PreferenceUtil.getPrefString(context, "user_info", 
				Context.MODE_PRIVATE, "user_location_city", "广州");
		MyApplication.locatedCity = location;
		return location;
	}
	
	public void setLocationCity(Context context, String location) {
		MyApplication.locatedCity = location;
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, 
				"user_location_city", location);
	}
	
	/**
	 * description:退出登录，清空数据
	 * @param context
	 */
	public void exitLogin(Context context) {
		// The account must be read before clearing, since clearPreference removes every key in
		// user_info, including token, user id, auto-login and desk flags.
		String account = PreferenceUtil.getPrefString(context, "user_info",
						Context.MODE_PRIVATE, "user_account", null);
		PreferenceUtil.clearPreference(context, "user_info", Context.MODE_PRIVATE);
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, 
				"user_account", account);
		// Resetting the cache makes the next getLoginToken reread preferences, which are now
		// empty, so it returns null and isLogined returns false.
		loginToken = null;
		userId = null;
		tokenExpires = 0;
	}
}
