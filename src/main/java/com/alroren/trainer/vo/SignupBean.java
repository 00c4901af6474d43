/*
 * Adds nothing to MoreSign. The subtype lets UserInfo type its signup list.
 */
package com.alroren.trainer.vo;

import com.alroren.trainer.model.MoreSign;

/**
 * 报名的学员：与“更多报名”列表的 MoreSign 是同一份数据
 */
public class SignupBean extends MoreSign {

	private static final long serialVersionUID = 1L;

}
