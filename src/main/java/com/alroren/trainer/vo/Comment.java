package com.alroren.trainer.vo;

import com.alroren.trainer.model.MoreComment;

/**
 * 学员评论。CommentParser fills this class, and MoreCommentActivity reads the list as
 * MoreComment, so it is one.
 */
public class Comment extends MoreComment {

	/**
	 * Adds no fields; all data and serialized state come from MoreComment.
	 */
	private static final long serialVersionUID = 1L;

}
