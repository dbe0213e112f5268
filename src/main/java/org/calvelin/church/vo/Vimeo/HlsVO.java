package org.calvelin.church.vo.Vimeo;

/**
 * The hls part of the files: its cdns, null until setCdns runs.
 */
public class HlsVO {
	private DataVO cdns;

	public DataVO getCdns() {
		return cdns;
	}

	public void setCdns(DataVO cdns) {
		this.cdns = cdns;
	}
}
