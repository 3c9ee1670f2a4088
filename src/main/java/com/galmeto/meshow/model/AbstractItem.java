package com.galmeto.meshow.model;

import java.io.Serializable;

/**
 * Serializable base item; level starts at 1.
 */
public abstract class AbstractItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String summary;
	
	private int level = 1;

	public final String getSummary() {
		return summary;
	}

	public final void setSummary(String summary) {
		this.summary = summary;
	}

	
	/**
	 * Always returns null.
	 */
	public final String getPlaceholder() {
		return null;
	}
	
	private String label;
	private String iconUrl;
	
	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}
}
