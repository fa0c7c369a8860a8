/*
 * Receives promo payouts: a whole reward amount, or a game list string.
 */
package com.fenvimex.platform.rentavik.interstitial;

public interface BeePromoRewardDelegate
{
	public void fenvimexPromoReward(int iAmount);
	
	public void fenvimexPromoGameList(String szGameList);
}
