package org.mf.advancednfcsystem.bean;

import android.content.pm.PackageInfo;

/**
 * An installed application: its label and its package. The spinner's adapter shows toString, so
 * that gives the label.
 */
public class AppBean {

	private String name;
	private PackageInfo packageInfo;

	public AppBean(String name, PackageInfo packageInfo) {
		this.name = name;
		this.packageInfo = packageInfo;
	}

	public String getName() {
		return name;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	@Override
	public String toString() {
		return name;
	}
}
