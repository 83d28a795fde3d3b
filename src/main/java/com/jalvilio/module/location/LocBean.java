package com.jalvilio.module.location;

/**
 * 位置信息
 */
public class LocBean {
	private String jd;// 经度
	private String wd;// 纬度
	private String sheng;// 省
	private String shi;// 市
	private String xiqu;// 区县
	private String wzall;// 详细地址

	public String getJd() {
		return jd;
	}

	public void setJd(String jd) {
		this.jd = jd;
	}

	public String getWd() {
		return wd;
	}

	public void setWd(String wd) {
		this.wd = wd;
	}

	public String getSheng() {
		return sheng;
	}

	public void setSheng(String sheng) {
		this.sheng = sheng;
	}

	public String getShi() {
		return shi;
	}

	public void setShi(String shi) {
		this.shi = shi;
	}

	public String getXiqu() {
		return xiqu;
	}

	public void setXiqu(String xiqu) {
		this.xiqu = xiqu;
	}

	public String getWzall() {
		return wzall;
	}

	public void setWzall(String wzall) {
		this.wzall = wzall;
	}
}
