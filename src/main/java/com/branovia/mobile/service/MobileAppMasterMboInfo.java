/*
 * Holds one data group's definition as a loader fills it in: its attributes in the order added,
 * its filters, and its dependent data groups keyed by name. The int type sets the result of the
 * four workset checks and of isSupportData, and only isSkipSupportData goes to the server. The
 * dependents form a tree, and IncrementalUpdateService walks it through getDependentNames and
 * getDependentInfo. It does so to build digests and to collect the names of a group and all its
 * dependents, and it uses getParent and getRelationshipName to link a dependent to its owner.
 */
package com.branovia.mobile.service;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A data group: the records of a server object that an app downloads, with their attributes,
 * filters, order and dependent data groups. Type 1 is a workset, 2 a local workset, 3 a local
 * workset that is downloaded, 4 a local workset that is uploaded, 0 additional data.
 */
public class MobileAppMasterMboInfo implements Serializable {

	private String name;
	private String mboName;
	private String description;
	private boolean hierarchical;
	/**
	 * Stays 0 until setType, and 0 counts as additional data, so an unset group is support data
	 * unless it is internal.
	 */
	private int type;
	private boolean readOnly;
	private boolean queryRequired;
	private boolean useQueries;
	private boolean mandatorySupportingData;
	private boolean internal;
	private boolean domain;
	private String siteAttribute;
	private String orgAttribute;
	private String itemSetAttribute;
	private String companySetAttribute;
	private String multiSiteType;
	/**
	 * Kept in the order added, which is the order getAttributeInfo(int) indexes; nothing stops
	 * duplicates.
	 */
	private ArrayList attributes = new ArrayList();
	private MobileAppMboOrder order = new MobileAppMboOrder();
	/**
	 * Both where clauses start as empty strings rather than null.
	 */
	private String filterWhereClause = "";
	private String lookupFilterWhereClause = "";
	private Vector dependentFilters = new Vector();
	/**
	 * Keyed by the dependent's name at the time it is added; a later rename does not rekey it, and
	 * a second dependent with the same name replaces the first.
	 */
	private LinkedHashMap dependents = new LinkedHashMap();
	private String mobileMboName;
	/**
	 * IncrementalUpdateService leaves a dependent out of its owner's digest when this is null.
	 */
	private String relationship;
	/**
	 * Name of the owning data group; IncrementalUpdateService uses it to find the owner's chunk
	 * and stores it as ownerdatagroupname.
	 */
	private String parent;
	private boolean dependent;
	private MobileAppMboDependentRelation dependentRelation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMboName() {
		return mboName;
	}

	public void setMboName(String mboName) {
		this.mboName = mboName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isHierarchical() {
		return hierarchical;
	}

	public void setHierarchical(boolean hierarchical) {
		this.hierarchical = hierarchical;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Each check tests for one exact value, so at most one of the four is true for a given type.
	 */
	public boolean isWorkset() {
		return type == 1;
	}

	public boolean isLocalWorkset() {
		return type == 2;
	}

	public boolean isLocalWorksetDownload() {
		return type == 3;
	}

	public boolean isLocalWorksetUpload() {
		return type == 4;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isQueryRequired() {
		return queryRequired;
	}

	public void setQueryRequired(boolean queryRequired) {
		this.queryRequired = queryRequired;
	}

	public boolean isUseQueries() {
		return useQueries;
	}

	public void setUseQueries(boolean useQueries) {
		this.useQueries = useQueries;
	}

	public boolean isMandatorySupportingData() {
		return mandatorySupportingData;
	}

	public void setMandatorySupportingData(boolean mandatorySupportingData) {
		this.mandatorySupportingData = mandatorySupportingData;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public void setDomain(boolean domain) {
		this.domain = domain;
	}

	public String getSiteAttribute() {
		return siteAttribute;
	}

	public void setSiteAttribute(String siteAttribute) {
		this.siteAttribute = siteAttribute;
	}

	public String getOrgAttribute() {
		return orgAttribute;
	}

	public void setOrgAttribute(String orgAttribute) {
		this.orgAttribute = orgAttribute;
	}

	public String getItemSetAttribute() {
		return itemSetAttribute;
	}

	public void setItemSetAttribute(String itemSetAttribute) {
		this.itemSetAttribute = itemSetAttribute;
	}

	public String getCompanySetAttribute() {
		return companySetAttribute;
	}

	public void setCompanySetAttribute(String companySetAttribute) {
		this.companySetAttribute = companySetAttribute;
	}

	public void setMultiSiteType(String multiSiteType) {
		this.multiSiteType = multiSiteType;
	}

	public void addAttributeInfo(MobileAppMasterMboAttributeInfo attributeInfo) {
		attributes.add(attributeInfo);
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public MobileAppMasterMboAttributeInfo getAttributeInfo(int index) {
		return (MobileAppMasterMboAttributeInfo) attributes.get(index);
	}

	/**
	 * The attribute of that name (case ignored), or null.
	 */
	public MobileAppMasterMboAttributeInfo getAttributeInfo(String attributeName) {
		for (int i = 0; i < attributes.size(); i++) {
			// Each attribute needs a name here, since a null name throws; the first
			// case-insensitive match wins, so "wonum" finds "WONUM".
			if (getAttributeInfo(i).getName().equalsIgnoreCase(attributeName)) {
				return getAttributeInfo(i);
			}
		}
		return null;
	}

	/**
	 * Returns the names of the key attributes in attribute order, or an empty array when there are
	 * none.
	 */
	public String[] getKeyAttributeNames() {
		ArrayList keys = new ArrayList();
		for (int i = 0; i < attributes.size(); i++) {
			if (getAttributeInfo(i).isKey()) {
				keys.add(getAttributeInfo(i).getName());
			}
		}
		return (String[]) keys.toArray(new String[0]);
	}

	public MobileAppMboOrder getMobileAppMboOrder() {
		return order;
	}

	public String getFilterWhereClause() {
		return filterWhereClause;
	}

	public void setFilterWhereClause(String filterWhereClause) {
		this.filterWhereClause = filterWhereClause;
	}

	public String getLookupFilterWhereClause() {
		return lookupFilterWhereClause;
	}

	public void setLookupFilterWhereClause(String lookupFilterWhereClause) {
		this.lookupFilterWhereClause = lookupFilterWhereClause;
	}

	public void addDependentFilter(MobileAppMboDependentFilter filter) {
		dependentFilters.add(filter);
	}

	public Iterator getDependentFilters() {
		return dependentFilters.iterator();
	}

	public int getDependentFilterSize() {
		return dependentFilters.size();
	}

	public void addDependent(MobileAppMasterMboInfo dependentInfo) {
		dependents.put(dependentInfo.getName(), dependentInfo);
	}

	public String[] getDependentNames() {
		// Returns a new array on each call, in the order the dependents were added.
		return (String[]) dependents.keySet().toArray(new String[0]);
	}

	public MobileAppMasterMboInfo getDependentInfo(String dependentName) {
		return (MobileAppMasterMboInfo) dependents.get(dependentName);
	}

	public String getMobileMboName() {
		return mobileMboName;
	}

	public void setMobileMboName(String mobileMboName) {
		this.mobileMboName = mobileMboName;
	}

	public String getRelationshipName() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public boolean isDependent() {
		return dependent;
	}

	public void setDependent(boolean dependent) {
		this.dependent = dependent;
	}

	public void setDependentRelation(MobileAppMboDependentRelation dependentRelation) {
		this.dependentRelation = dependentRelation;
	}

	/**
	 * Additional data (no workset of any kind, not internal) is downloaded in support of the
	 * worksets, and an app's support data settings (MOBSUPPORTDATA) may leave it out.
	 */
	public boolean isSupportData() {
		// For example, type 0 with internal false gives true, while type 1, or type 0 with
		// internal true, gives false.
		return type == 0 && !internal;
	}

	/**
	 * True when the app's support data settings (MOBSUPPORTDATA) say this data group is not
	 * downloaded.
	 */
	public boolean isSkipSupportData(String appName) throws MXException, RemoteException {
		// Opens the set with no user info and queries it again on each call; exact matching makes
		// APP, DATAGROUPNAME and DOWNLOAD compare whole values.
		MboSetRemote supportData = MXServer.getMXServer().getMboSet("MOBSUPPORTDATA", null);
		supportData.setQbeExactMatch(true);
		supportData.setQbe("APP", appName);
		supportData.setQbe("DATAGROUPNAME", name);
		supportData.setQbe("DOWNLOAD", "0");
		// Any matching row with DOWNLOAD 0 means skip; with no row the answer is false, so a group
		// is downloaded unless a row says otherwise.
		return !supportData.isEmpty();
	}
}
