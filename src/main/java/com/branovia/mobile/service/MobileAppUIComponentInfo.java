/*
 * Names one screen and holds the root of its element tree, which MobileAppMetaData carries in its
 * screen array for the device.
 */
package com.branovia.mobile.service;

import java.io.Serializable;

/**
 * One screen of an app: its id, its type (mobilescreen) and its element tree.
 */
public class MobileAppUIComponentInfo implements Serializable {

	private String componentName;
	private String componentTypeName;
	/**
	 * Null until set, unlike a node's child array; the whole tree hangs from this one root node.
	 */
	private MobileAppUIComponentData componentData;

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentTypeName() {
		return componentTypeName;
	}

	public void setComponentTypeName(String componentTypeName) {
		this.componentTypeName = componentTypeName;
	}

	public MobileAppUIComponentData getComponentData() {
		return componentData;
	}

	public void setComponentData(MobileAppUIComponentData componentData) {
		this.componentData = componentData;
	}
}
