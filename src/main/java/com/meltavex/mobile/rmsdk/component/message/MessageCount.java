/*
 * Mutable holder for three new-item counts handed to listeners: the public feed count, the
 * activity count and the invitation count, each starting at zero.
 */
package com.meltavex.mobile.rmsdk.component.message;

/**
 * 获得新消息相关信息
 * 品牌页，活动，邀请
 */
public class MessageCount {
	/** 新的消息 */
	private int appPublicFeedCount = 0;

	/** 新的活动 */
	private int activityCount = 0;

	/** 新的邀请 */
	private int invitationCount = 0;
	
	
	/**
	 * The first argument fills the field read back by getAppPublicPageCount; values are stored as
	 * given with no range check, so a negative count passes through.
	 */
	public MessageCount(int appPublicCount, int activityCount, int invitationCount){
		this.appPublicFeedCount = appPublicCount;
		this.activityCount = activityCount;
		this.invitationCount = invitationCount;
	}


	/**
	 * 获取后台记录的新活动信息
	 * @return 新活动的条数
	 */
	public int getActivityCount() {
		return this.activityCount;
	}
	
	public int getAppPublicPageCount(){
		return this.appPublicFeedCount;
	}
	
	/**
	 * 获取后台记录的新邀请信息
	 * @return 新邀请的条数
	 */
	public int getInvitationCount() {
		return invitationCount;
	}
	
	// ----  Set Method  ----//
	
	public void setActivityCount(int count){
		this.activityCount = count;
	}
	
	public void setAppPublicPageCount(int count){
		this.appPublicFeedCount = count;
	}
	
	public void setInvitationCount(int count){
		this.invitationCount = count;
	}

}
