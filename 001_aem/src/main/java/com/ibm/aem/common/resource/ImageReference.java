package com.ibm.aem.common.resource;

import java.io.Serializable;

/**
 * Reference to an image of a resource, stored as a file path inside a bundle.
 */
public class ImageReference implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * What the image is shown for.
	 */
	public enum ImageType {
		CONFIGURE_DEVICE
	}

	/**
	 * All three fields stay null until set; an image is found only through both bundleID and
	 * filePath.
	 */
	private ImageType imageType = null;
	private String bundleID = null;
	private String filePath = null;

	public ImageReference() {
	}

	public ImageType getImageType() {
		return imageType;
	}

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
	}

	public String getBundleID() {
		return bundleID;
	}

	public void setBundleID(String bundleID) {
		this.bundleID = bundleID;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
