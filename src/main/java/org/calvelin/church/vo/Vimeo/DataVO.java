/*
 * Pairs two URLVO values, one per named field, each with its own getter and setter; either stays
 * null unless set, and they are independent.
 */
package org.calvelin.church.vo.Vimeo;

public class DataVO {
	private URLVO akfire_interconnect_quic;
	private URLVO fastly_skyfire;
	public URLVO getAkfire_interconnect_quic() {
		return akfire_interconnect_quic;
	}
	public void setAkfire_interconnect_quic(URLVO akfire_interconnect_quic) {
		this.akfire_interconnect_quic = akfire_interconnect_quic;
	}
	public URLVO getFastly_skyfire() {
		return fastly_skyfire;
	}
	public void setFastly_skyfire(URLVO fastly_skyfire) {
		this.fastly_skyfire = fastly_skyfire;
	}
}
