/*
 * Plain bean for one block of the amusing config, filled through its setters and read through its
 * getters; AmusingFragment.createBlockView reads title, bg, url and hiddenTitle to build one
 * tappable tile from it.
 */
package com.veltetro.istar.model;

/**
 * One block of an AmusingLineModel, read by Jackson. bg is a drawable's name (such as ic_news_def)
 * or an image URL; url is the page a tap opens; hiddenTitle hides the title over bg.
 */
public class AmusingBlockModel {

	private String title;
	private String bg;
	private String type;
	private String url;
	/**
	 * Defaults to false, so the title shows unless the config sets this flag.
	 */
	private boolean hiddenTitle;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isHiddenTitle() {
		return hiddenTitle;
	}

	public void setHiddenTitle(boolean hiddenTitle) {
		this.hiddenTitle = hiddenTitle;
	}
}
