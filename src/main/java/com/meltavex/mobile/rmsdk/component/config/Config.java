/*
 * Constants: a debug logging switch and message polling intervals in milliseconds, 30 s logged in,
 * 10 min not.
 */
package com.meltavex.mobile.rmsdk.component.config;

/**
 * 配置文件
 */
public class Config {

	public static final boolean DEBUG = false;
	

	/** 获取新消息的轮询间隔 用户登录后 */
	public static final int REFRESH_MSG_DELAY_LOGIN = 30 * 1000;

	/** 获取新消息的轮询间隔 用户未登录 */
	public static final int REFRESH_MSG_DELAY_NOT_LOGIN = 10 * 60 * 1000;
}
