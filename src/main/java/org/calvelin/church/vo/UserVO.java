/*
 * Holds one signed-in account as plain properties: provider, account id, display name and email,
 * each null until its setter runs. SITE_KAKAOTALK is the site name the sign-in tests expect the
 * page to receive after a Kakao login.
 */
package org.calvelin.church.vo;

/**
 * A signed-in account as the page gets it. The SITE_* values name the provider.
 */
public class UserVO {

	public static final String SITE_GOOGLE = "google";
	public static final String SITE_FACEBOOK = "facebook";
	public static final String SITE_KAKAOTALK = "kakaotalk";

	private String site;
	private String id;
	private String name;
	private String email;

	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
