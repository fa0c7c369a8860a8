/*
 * Two static photo-publish outcome hooks; calling either one has no effect.
 */
package com.fenvimex.platform.libs.nbweibo;

public class WeiboEvents {

	public static void OnPublishPhotoSucceed() {
		
	}
	
	public static void OnPublishPhotoFailed() {
		
	}
	
}
