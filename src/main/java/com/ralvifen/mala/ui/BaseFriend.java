/*
 * Base activity for the follow and fan lists; its two counts are static, so every subclass shares
 * them.
 */
package com.ralvifen.mala.ui;

/**
 * 关注和粉丝列表的基类
 */
public class BaseFriend extends BaseActivity {

	public static int follownum;// 粉丝数
	public static int friendnum;// 关注数
}
