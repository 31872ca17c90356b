package org.mf.advancednfcsystem.bean;

/**
 * One stored property: a name and its text value, as DBHelper keeps them.
 */
public class PropertyBean {

	private String name;
	private String value;

	public PropertyBean(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
