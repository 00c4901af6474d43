/*
 * Saves and reads per-session text in SharedPreferences, using name as the preference file and
 * compoundKey(circle_id, fromId, toId) as the entry key. For the IM_SESSION file both methods drop
 * circle_id first. A single chat is therefore keyed by sender and recipient alone, while comment
 * sessions also carry the circle id.
 */
package com.alroren.trainer.manager;

import android.content.Context;

import com.alroren.trainer.utils.PreferenceUtil;

public class SessionContentCacheManager
{
	public static final String EXPTION = "使用name字段不在改工具类里头的异常";
	public static final String COMMENT = "COMMENT_SESSION";//评论的session
	public static final String IM = "IM_SESSION";//单聊的session

	/**
	 * 
	 * 保存session的任意字段到sharedpreference.
	 * 
	 * @param circle_id
	 *            为comment的过程中确保唯一性
	 * @param fromId
	 *            根据session的特性必须保证唯一性
	 * @param toId
	 *            根据session的特性必须保证唯一性
	 */
	public static void saveSession(Context context, String name, String circle_id, String fromId, String toId, String value)
	{
		// The literal matches IM; clearing circle_id gives keys like "a_b" for ids a and b.
		if("IM_SESSION".equals(name)){
			circle_id = null;
		}
		PreferenceUtil.setPrefString(context, name, Context.MODE_PRIVATE, compoundKey(circle_id, fromId, toId), value);
	}

	/**
	 * 获取指定session类别的指定用户的长消息
	 * 
	 * @param circle_id
	 *            区分圈子内评论信息
	 * @param toId
	 *            根据session的特性必须保证唯一性
	 * @return 没有缓存数据时返回空字符串
	 */
	public static String getSessionContent(Context context, String name, String circle_id, String fromId, String toId) {
		if("IM_SESSION".equals(name)){
			circle_id = null;
		}
		// Uses the same key rules as saveSession, so a value saved with equal arguments comes back
		// here.
		String content = PreferenceUtil.getPrefString(context, name, Context.MODE_PRIVATE, compoundKey(circle_id, fromId, toId), "");
		return content;
	}

	/**
	 * 
	 * 生成session标识key，
	 * 为增加comment的session的匹配度，优化匹配算法，该算法目前有两种分支。 算法的原则是：1 分开comment的session与im的session
	 * 2区分多个comment的session
	 * 分别是comment的session带上来源circleId，其他相同，而以circle_id标志的有区别性的 comment的session，必须带上
	 * fromid与toid
	 * 
	 * @param circle_id
	 *            非空时加入key
	 * @return sessionkey，fromid或toid为空时返回null
	 */
	public static String compoundKey(String circle_id, String fromid, String toid)
	{
		String result = null;
		// Both ids must be non-null and non-empty, or the key is null; circle "c1" with ids "a"
		// and "b" gives "c1_a_b".
		if ((fromid != null) && (!fromid.equals("")) && (toid != null) && (!toid.equals(""))){
			if(circle_id == null) {
				result = fromid + "_" + toid;
			}else{
				result = circle_id +"_"+ fromid + "_" + toid;
			}
		}
		return result;
	}

}
