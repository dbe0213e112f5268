/*
 * Top of a nested chain: request leads to BaseVO, files to FileVO, hls to HlsVO, beside a cdn_url
 * string and view count.
 */
package org.calvelin.church.vo.Vimeo;

public class ResTosVimeo {
	private String cdn_url;
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int view;
	private BaseVO request;
	
	
	public String getCdn_url() {
		return cdn_url;
	}
	public void setCdn_url(String cdn_url) {
		this.cdn_url = cdn_url;
	}
	public int getView() {
		return view;
	}
	public void setView(int view) {
		this.view = view;
	}
	public BaseVO getRequest() {
		return request;
	}
	public void setRequest(BaseVO request) {
		this.request = request;
	}
	
	

}
