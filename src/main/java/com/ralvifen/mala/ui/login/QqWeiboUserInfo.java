package com.ralvifen.mala.ui.login;

/**
 * 腾讯微博用户, 只作 QQRelationInfos 的 data
 */
public class QqWeiboUserInfo {
}
