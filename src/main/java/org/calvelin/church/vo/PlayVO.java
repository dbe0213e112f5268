/*
 * Mutable holder for one playable item's key, title, subtitle, URL and type, each a String with a
 * plain getter and setter; fields start null and nothing is checked or derived.
 */
package org.calvelin.church.vo;

public class PlayVO {
	
	private String playKey;
	private String playTitle;
	private String playSubTitle;
	private String playURL;
	/**
	 * Free text; no set of allowed values is enforced here.
	 */
	private String playType;
	
	public String getPlayKey() {
		return playKey;
	}
	public void setPlayKey(String playKey) {
		this.playKey = playKey;
	}
	public String getPlayTitle() {
		return playTitle;
	}
	public void setPlayTitle(String playTitle) {
		this.playTitle = playTitle;
	}
	public String getPlaySubTitle() {
		return playSubTitle;
	}
	public void setPlaySubTitle(String playSubTitle) {
		this.playSubTitle = playSubTitle;
	}
	public String getPlayURL() {
		return playURL;
	}
	public void setPlayURL(String playURL) {
		this.playURL = playURL;
	}
	public String getPlayType() {
		return playType;
	}
	public void setPlayType(String playType) {
		this.playType = playType;
	}
	
	

}
