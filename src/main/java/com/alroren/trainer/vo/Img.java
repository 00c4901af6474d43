/*
 * Declares ten private fields with no accessors or constructor, so ordinary code outside the class
 * can neither set nor read them.
 */
package com.alroren.trainer.vo;

public class Img {

	 private int favsCount;

	 private int follwersCount;  //关注数

	 private int postActivityCount;  //关注活动数
	 
	 private String headImg;
	 
	 private String individuality;
	 
	 private String userId;
	 
	 private String userName;
	 
	 private String className;
	 
	 private String orientHeadImg;
	 
	 private String homeTown;
	 
}
