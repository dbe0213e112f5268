/*
 * Holds one HlsVO, the level below BaseVO's files field.
 */
package org.calvelin.church.vo.Vimeo;

public class FileVO {
	private HlsVO hls;

	public HlsVO getHls() {
		return hls;
	}

	public void setHls(HlsVO hls) {
		this.hls = hls;
	}
	
}
