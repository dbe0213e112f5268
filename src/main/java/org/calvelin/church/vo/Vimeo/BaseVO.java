/*
 * Wraps a single FileVO under files; null until setFiles is called.
 */
package org.calvelin.church.vo.Vimeo;

public class BaseVO {
	private FileVO files;

	public FileVO getFiles() {
		return files;
	}

	public void setFiles(FileVO files) {
		this.files = files;
	}
}
