/*
 * Builds a map from emoji names to drawable resource ids. For the i-th name it looks up a drawable
 * named f followed by i in three digits and keeps the name only if that drawable exists. The map
 * is filled once in the constructor, and ExpressionSchoolFellowParser reads it.
 */
package com.alroren.trainer.parser;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 表情名与表情图片资源的对应表：第 i 个表情名对应图片 f000、f001……，只收入应用中存在的图片
 */
public class ExpressionParser {

	/** 表情名，如 [微笑]，与图片 f000 起依次对应 */
	private static final String[] FACE_NAMES = { "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
			"[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]",
			"[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]", "[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]", "[衰]", "[骷髅]",
			"[敲打]", "[再见]", "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]", "[快哭了]",
			"[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]", "[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]",
			"[示爱]", "[爱心]", "[心碎]", "[蛋糕]", "[闪电]", "[炸弹]", "[刀]", "[足球]", "[瓢虫]", "[便便]", "[月亮]", "[太阳]", "[礼物]", "[拥抱]",
			"[强]", "[弱]", "[握手]", "[胜利]", "[抱拳]", "[勾引]", "[拳头]", "[差劲]", "[爱你]", "[NO]", "[OK]", "[爱情]", "[飞吻]", "[跳跳]",
			"[发抖]", "[怄火]", "[转圈]", "[磕头]", "[回头]", "[跳绳]", "[挥手]", "[激动]", "[街舞]", "[献吻]", "[左太极]", "[右太极]" };

	/** 表情名 -> 图片资源 id */
	public Map<String, Integer> faceMap = new HashMap<String, Integer>();

	/**
	 * Each name costs one getIdentifier search, so building the map is not cheap; build it once
	 * and reuse it.
	 */
	public ExpressionParser(Context context) {
		for (int i = 0; i < FACE_NAMES.length; i++) {
			// Index 7 gives f007 and index 42 gives f042, so the order of FACE_NAMES must match
			// the numbering of the drawables.
			int resId = context.getResources().getIdentifier(String.format("f%03d", i), "drawable", context.getPackageName());
			// getIdentifier returns 0 when no such drawable exists; those names are left out, and
			// lookups for them yield null.
			if (resId != 0) {
				faceMap.put(FACE_NAMES[i], resId);
			}
		}
	}
}
