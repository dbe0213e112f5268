package org.calvelin.church.vo.Vimeo;

/**
 * One CDN's stream address.
 */
public class URLVO {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
