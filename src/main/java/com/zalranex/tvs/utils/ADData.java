/*
 * Mutable holder for one ad entry, written by ADPreloadData and read back through its getters.
 * Every field starts null or 0 except the type, which starts as ADImg.
 */
package com.zalranex.tvs.utils;

import com.zalranex.tvs.entity.ADResponse;

public class ADData {
	
	public enum Type{
		ADImg,
		ADHtml,
		ADVideo,
		RecommendImg
	}
	
	/**
	 * Also holds the video file URL, which ADPreloadData downloads for video entries.
	 */
	private String _imgUrl;//广告图标链接
	private String _imgTag;//广告图标标签
	/**
	 * For ADHtml entries ADPreloadData writes html with the image inlined as Base64. For video
	 * entries it writes the local file path instead.
	 */
	private String _newHtml;//广告图标转换后的Html标签
	/**
	 * Stays null until the image download succeeds.
	 */
	private byte[] _imgBytes;//广告图片字节
	private Type _type = Type.ADImg;//广告数据类型
	private int _isFirstShow = 0;
	private ADResponse _adResponse;
	private String _parameter;

	public ADResponse getAdResponse() {
		return _adResponse;
	}

	public byte[] getImgBytes() {
		return _imgBytes;
	}

	public String getImgTag() {
		return _imgTag;
	}

	public String getImgUrl() {
		return _imgUrl;
	}

	public int getIsFirstShow() {
		return _isFirstShow;
	}

	public String getNewHtml() {
		return _newHtml;
	}

	public String getParameter() {
		return _parameter;
	}

	public Type getType() {
		return _type;
	}

	public void setAdResponse(ADResponse adResponse) {
		this._adResponse = adResponse;
	}

	public void setImgBytes(byte[] imgBytes) {
		this._imgBytes = imgBytes;
	}

	public void setImgTag(String imgTag) {
		this._imgTag = imgTag;
	}

	public void setImgUrl(String imgUrl) {
		this._imgUrl = imgUrl;
	}

	public void setIsFirstShow(int isFirstShow) {
		this._isFirstShow = isFirstShow;
	}

	public void setNewHtml(String newHtml) {
		this._newHtml = newHtml;
	}

	public void setParameter(String parameter) {
		this._parameter = parameter;
	}

	public void setType(Type type) {
		this._type = type;
	}		
}
