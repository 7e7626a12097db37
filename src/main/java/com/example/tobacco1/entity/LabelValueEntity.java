/*
 * A value paired with the text shown for it; the no-argument constructor leaves both null until
 * the setters fill them in.
 */
package com.example.tobacco1.entity;

/**
 * 下拉框的一项：value为取值，label为显示文字
 */
@SuppressWarnings("serial")
public class LabelValueEntity extends Base {
	private String value;
	private String label;

	public LabelValueEntity() {
	}

	public LabelValueEntity(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
