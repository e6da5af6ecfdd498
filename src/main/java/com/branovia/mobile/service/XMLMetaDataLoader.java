/*
 * Turns an XML mobile-application descriptor into a MobileAppInfo. Either load method parses the
 * input into a DOM document and hands it to processDocument, which reads the root element's
 * attributes and then three sections: mobilembos (master records with nested dependents, walked
 * recursively and flattened into one list), mobilescreens (recursive UI component trees) and
 * mobilemessages. Where a filter has several conditions, the one tagged with the database type
 * reported by MXServer wins over the untagged default. The loader keeps no fields, so every call
 * builds fresh result objects from the document alone.
 */
package com.branovia.mobile.service;

import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import psdi.server.MXServer;

/**
 * Holds no state of its own; the instance is only passed to the parser's error handler and entity
 * resolver so they can refer back to it.
 */
public class XMLMetaDataLoader {

	/**
	 * Parses the stream as UTF-8 and builds the result; any failure, whether from parsing or from
	 * the processing steps, is rethrown as a single Exception that keeps the original as its
	 * cause. The stream is not closed here, so the caller still owns it.
	 */
	public MobileAppInfo load(InputStream iStream) throws Exception {
		Document doc;
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			factory.setValidating(false);

			// The error handler and entity resolver both receive this loader; parse problems are
			// reported through the handler before builder.parse returns or throws.
			builder.setErrorHandler(new PresentationErrorHandler(this));
			builder.setEntityResolver(new PresentationEntityResolver(this));

			InputSource is = new InputSource();
			is.setEncoding("UTF-8");
			// Gives the parser a base system identifier, which is used when resolving relative
			// references such as a DTD declared in the document; the entity resolver set above
			// receives those identifiers.
			is.setSystemId("p.dtd");
			is.setByteStream(iStream);
			doc = builder.parse(is);

			return processDocument(doc);

		} catch (Exception e) {
			// Wrapping here means callers cannot tell parse errors apart from processing errors
			// such as a bad number, except by inspecting the cause.
			throw new Exception("Failed to create mobile application information", e);
		}
	}

	/**
	 * Opens the named file and delegates to load(InputStream); the finally block closes the file
	 * whether or not parsing succeeds. A missing file fails in the FileInputStream constructor, so
	 * that exception reaches the caller unwrapped, unlike parse errors.
	 */
	public MobileAppInfo load(String fileName) throws Exception {
		FileInputStream fis = new FileInputStream(fileName);
		try {
			return load(fis);
		} finally {
			fis.close();
		}
	}

	/**
	 * Fills the result in a fixed order: platform and root attributes, then master records, UI
	 * components and messages. The platform string is the tag name of whichever root element is
	 * found.
	 */
	private MobileAppInfo processDocument(Document doc) {

		MobileAppInfo mobileAppInfo = new MobileAppInfo();

		/*
		 * get the root element
		 */
		NodeList rootNodes = doc.getElementsByTagName("mobileapp-cdc");

		// The cdc root is looked for first, so a document containing both tags is treated as cdc.
		// If neither tag exists, no platform is set.
		if (rootNodes == null || rootNodes.getLength() == 0) {
			rootNodes = doc.getElementsByTagName("mobileapp-cldc");

			if (rootNodes != null && rootNodes.getLength() > 0) {
				mobileAppInfo.setPlatform("mobileapp-cldc");
			}
		} else {
			mobileAppInfo.setPlatform("mobileapp-cdc");
		}

		/*
		 * only the first root element is read
		 */
		for (int i = 0; i < 1; i++) {
			// Only the first element with the chosen root tag is read; any further elements with
			// the same tag are ignored.
			Node root = rootNodes.item(i);
			if (root.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap rootAttributes = root.getAttributes();

				int attrLength = rootAttributes.getLength();
				// Root attribute names are trimmed and matched ignoring case, so Name and NAME
				// both set the application name; values are trimmed and unknown attributes are
				// skipped.
				for (int a = 0; a < attrLength; a++) {
					String attrName = rootAttributes.item(a).getNodeName().trim();
					String value = rootAttributes.item(a).getNodeValue().trim();

					if (attrName.equalsIgnoreCase("name")) {
						mobileAppInfo.setAppName(value);
					} else if (attrName.equalsIgnoreCase("description")) {
						mobileAppInfo.setAppDescription(value);
					} else if (attrName.equalsIgnoreCase("version")) {
						mobileAppInfo.setVersion(value);
					} else if (attrName.equalsIgnoreCase("appservicebeanclass")) {
						mobileAppInfo.setAppServiceBeanClassName(value);
					} else if (attrName.equalsIgnoreCase("mobilewebserviceinterface")) {
						mobileAppInfo.setMobileWebServiceInterface(value);
					}
				}
			}
		}

		/*
		 * process each mobile mbo master
		 */
		ArrayList masterMbos = loadMobileAppMasterMboInfo(doc);

		// The list holds masters and all their dependents at every depth, so each dependent is
		// also registered under its own name here, not only reachable through its master.
		for (int i = 0; i < masterMbos.size(); i++) {
			MobileAppMasterMboInfo mobileAppMasterMbo = (MobileAppMasterMboInfo) masterMbos.get(i);

			mobileAppInfo.addMobileAppMasterMboInfo(mobileAppMasterMbo.getName(), mobileAppMasterMbo);
		}

		/*
		 * process mobile app ui components
		 */
		mobileAppInfo.setAllMobileAppUIComponentInfo(loadUIComponentInfo(doc));

		/*
		 * process mobile app messages
		 */
		mobileAppInfo.setAllMobileAppMessageInfo(loadMessageInfo(doc));

		return mobileAppInfo;
	}

	/*
	 * PARSE THE XML DOC AND CREATE MOBILEMBO INFO LIST
	 */
	@SuppressWarnings("unchecked")
	private ArrayList loadMobileAppMasterMboInfo(Document doc) {
		/*
		 * get list of mobile mbos
		 */

		ArrayList masterMboList = new ArrayList();
		// Only the first mobilembos element is processed, see the loop below.
		NodeList mobileMboMaster = doc.getElementsByTagName("mobilembos");

		for (int i = 0; i < 1; i++) {
			// Index 0 is read once; the loop bound is fixed at 1 regardless of how many mobilembos
			// elements exist.
			Node masterMboNode = mobileMboMaster.item(i);
			masterMboList = processMobileMbosNode(masterMboNode);
		}
		return masterMboList;
	}

	/*
	 * NOT USING SAX here, all at once!!!
	 */
	@SuppressWarnings("unchecked")
	private ArrayList processMobileMbosNode(Node mobileMbosNode) {
		/*
		 * placeholder
		 */
		ArrayList masterMboList = new ArrayList();

		/*
		 * get children
		 */
		NodeList mobileMboNodes = mobileMbosNode.getChildNodes();
		// Only direct children named mobilembo (case ignored) become master records; text nodes
		// and other elements at this level are skipped.
		int mobileMboNodesLength = mobileMboNodes.getLength();
		/*
		 * loop over each mobilembo node
		 */
		for (int i = 0; i < mobileMboNodesLength; i++) {
			Node mobileMboNode = mobileMboNodes.item(i);
			if (mobileMboNode.getNodeType() == Node.ELEMENT_NODE
					&& mobileMboNode.getNodeName().equalsIgnoreCase("mobilembo")) {

				/*
				 * get the attributes
				 */
				NamedNodeMap mboAttributes = mobileMboNode.getAttributes();
				int mboAttrLength = mboAttributes.getLength();
				// Keys are trimmed attribute names with their case kept, so the lookups below
				// match only lower-case names; an attribute written as Name would not be found,
				// unlike the case-insensitive matching used for the root.
				Hashtable attrHash = new Hashtable();
				/*
				 * loop around mobilembo attributes
				 */
				for (int j = 0; j < mboAttrLength; j++) {
					attrHash.put(mboAttributes.item(j).getNodeName().trim(), mboAttributes.item(j).getNodeValue()
							.trim());
				}

				MobileAppMasterMboInfo mobileMboInfo = new MobileAppMasterMboInfo();

				// A missing name or mboname attribute leaves the value null; nothing here rejects
				// it.
				mobileMboInfo.setName((String) attrHash.get("name"));

				mobileMboInfo.setMboName((String) attrHash.get("mboname"));

				String description = (String) attrHash.get("description");
				if (description != null) {
					mobileMboInfo.setDescription(description);
				}

				// Every flag below is set only when its value equals "true" ignoring case; any
				// other value, or no attribute, leaves the record's default untouched.
				String hierarchical = (String) attrHash.get("hierarchy");

				if (hierarchical != null && hierarchical.equalsIgnoreCase("true")) {
					mobileMboInfo.setHierarchical(true);
				}

				String type = (String) attrHash.get("type");

				// Maps the type text to a code: workset 1, localworkset 2, localworksetdownload 3,
				// localworksetupload 4, absent 0. An unrecognised type value calls no setter at
				// all.
				if (type != null) {
					if (type.equalsIgnoreCase("workset")) {
						mobileMboInfo.setType(1);
					} else if (type.equalsIgnoreCase("localworkset")) {
						mobileMboInfo.setType(2);
					} else if (type.equalsIgnoreCase("localworksetdownload")) {
						mobileMboInfo.setType(3);
					} else if (type.equalsIgnoreCase("localworksetupload")) {
						mobileMboInfo.setType(4);
					}

				} else {
					mobileMboInfo.setType(0);
				}

				// The workset and localworkset flags are applied after type and overwrite it, with
				// localworkset checked last. Example: type="localworksetdownload" workset="true"
				// localworkset="true" sets 3, then 1, then 2, ending at 2.
				String workset = (String) attrHash.get("workset");

				if (workset != null && workset.equalsIgnoreCase("true")) {
					mobileMboInfo.setType(1);
				}

				String localworkset = (String) attrHash.get("localworkset");

				if (localworkset != null && localworkset.equalsIgnoreCase("true")) {
					mobileMboInfo.setType(2);
				}

				String readonly = (String) attrHash.get("readonly");

				if (readonly != null && readonly.equalsIgnoreCase("true")) {
					mobileMboInfo.setReadOnly(true);
				}

				String queryRequired = (String) attrHash.get("queryrequired");

				if (queryRequired != null && queryRequired.equalsIgnoreCase("true")) {
					mobileMboInfo.setQueryRequired(true);
				}

				String useQueries = (String) attrHash.get("usequeries");

				if (useQueries != null && useQueries.equalsIgnoreCase("true")) {
					mobileMboInfo.setUseQueries(true);
				}

				String mandatory = (String) attrHash.get("mandatorysupportingdata");

				if (mandatory != null && mandatory.equalsIgnoreCase("true")) {
					mobileMboInfo.setMandatorySupportingData(true);
				}

				String internal = (String) attrHash.get("internal");
				if (internal != null && internal.equalsIgnoreCase("true")) {
					mobileMboInfo.setInternal(true);
				}

				String domain = (String) attrHash.get("domain");
				if (domain != null && domain.equalsIgnoreCase("true")) {
					mobileMboInfo.setDomain(true);
				}

				// The site, org, item set, company set and multisite attributes are stored only
				// when they contain non-blank text.
				String siteAttribute = (String) attrHash.get("siteattribute");
				if (siteAttribute != null && siteAttribute.trim().length() > 0) {
					mobileMboInfo.setSiteAttribute(siteAttribute.trim());
				}

				String orgAttribute = (String) attrHash.get("orgattribute");
				if (orgAttribute != null && orgAttribute.trim().length() > 0) {
					mobileMboInfo.setOrgAttribute(orgAttribute.trim());
				}

				String itemSetAttribute = (String) attrHash.get("itemsetattribute");
				if (itemSetAttribute != null && itemSetAttribute.trim().length() > 0) {
					mobileMboInfo.setItemSetAttribute(itemSetAttribute.trim());
				}

				String companySetAttribute = (String) attrHash.get("companysetattribute");
				if (companySetAttribute != null && companySetAttribute.trim().length() > 0) {
					mobileMboInfo.setCompanySetAttribute(companySetAttribute.trim());
				}
				String multiSiteType = (String) attrHash.get("multisitetype");
				if (multiSiteType != null && multiSiteType.trim().length() > 0) {
					mobileMboInfo.setMultiSiteType(multiSiteType.trim());
				}

				/*
				 * process attributes
				 */
				ArrayList mobileMboAttrList = processMobileAppMboAttributes(mobileMboNode);
				// Attribute descriptions are added in document order.
				for (int j = 0; j < mobileMboAttrList.size(); j++) {
					mobileMboInfo.addAttributeInfo((MobileAppMasterMboAttributeInfo) mobileMboAttrList.get(j));
				}
				/*
				 * process order by
				 */
				processMobileAppMboOrder(mobileMboNode, mobileMboInfo);
				/*
				 * process filter
				 */
				mobileMboInfo.setFilterWhereClause(processMboFilter(mobileMboNode));
				/*
				 * process lookup filter
				 */
				mobileMboInfo.setLookupFilterWhereClause(processMboLookupFilter(mobileMboNode));
				/*
				 * process for dependent filter
				 */
				Vector filters = processDependentFilterNode(mobileMboNode);

				// Dependent filters are added in the order their mbodependentfilter elements
				// appear.
				for (int k = 0; k < filters.size(); k++) {
					mobileMboInfo.addDependentFilter((MobileAppMboDependentFilter) filters.elementAt(k));
				}

				/*
				 * process dependents
				 */
				ArrayList dependentMobileMbos = new ArrayList();
				// Direct child dependents land in dependentMobileMbos, but deeper levels are
				// appended straight to masterMboList during the recursion, before this master
				// itself. Example: master M with dependent D that has dependent G gives the list
				// order G, M, D.
				processDependentMobileMbosNode(mobileMboNode, dependentMobileMbos, mobileMboInfo, masterMboList);

				// The master is appended only after its deeper dependents, so list order is not
				// strictly parent-before-child.
				masterMboList.add(mobileMboInfo);

				int numDependents = dependentMobileMbos.size();
				// Each direct dependent is both flattened into the returned list and linked to its
				// master, so it can be reached either way.
				for (int d = 0; d < numDependents; d++) {
					/*
					 * add the dependent to the master mbo list
					 */
					masterMboList.add(dependentMobileMbos.get(d));

					/*
					 * add the dependent to the master mbo as a dependent
					 */
					mobileMboInfo.addDependent((MobileAppMasterMboInfo) dependentMobileMbos.get(d));
				}
			}
		}
		return masterMboList;

	}

	/**
	 * Recursively builds records for each mobilembo child of the given node. Direct children go
	 * into dependentMobileMbos for the caller to attach; everything found deeper is attached here
	 * to its own parent and appended to allMobileMbos. Each record is marked dependent and given
	 * its parent's name.
	 */
	private void processDependentMobileMbosNode(Node mobileMboNode, ArrayList dependentMobileMbos,
			MobileAppMasterMboInfo parentMobileMbo, ArrayList allMobileMbos) {
		NodeList dependentMobileMboNodes = mobileMboNode.getChildNodes();
		int dependentMobileMboNodesLength = dependentMobileMboNodes.getLength();
		/*
		 * loop over each dependent mobilembo node
		 */
		for (int i = 0; i < dependentMobileMboNodesLength; i++) {
			Node dependentMobileMboNode = dependentMobileMboNodes.item(i);
			if (dependentMobileMboNode.getNodeType() == Node.ELEMENT_NODE
					&& dependentMobileMboNode.getNodeName().equalsIgnoreCase("mobilembo")) {
				/*
				 * get the attributes
				 */
				NamedNodeMap dependentMboAttributes = dependentMobileMboNode.getAttributes();
				int dependentMboAttrLength = dependentMboAttributes.getLength();
				Hashtable dependentAttrHash = new Hashtable();
				/*
				 * loop around mobilembo attributes
				 */
				for (int j = 0; j < dependentMboAttrLength; j++) {
					dependentAttrHash.put(dependentMboAttributes.item(j).getNodeName().trim(), dependentMboAttributes
							.item(j).getNodeValue().trim());
				}
				/*
				 * create mobile mbo info
				 */
				MobileAppMasterMboInfo dependentMobileMboInfo = new MobileAppMasterMboInfo();
				/*
				 * set attributes
				 */
				dependentMobileMboInfo.setName((String) dependentAttrHash.get("name"));

				// Unlike a master, a dependent's mboname is optional and its setter is called only
				// when the attribute exists.
				String dependentMboName = (String) dependentAttrHash.get("mboname");
				if (dependentMboName != null) {
					dependentMobileMboInfo.setMboName(dependentMboName);
				}

				String description = (String) dependentAttrHash.get("description");
				if (description != null) {
					dependentMobileMboInfo.setDescription(description);
				}

				String dependentHierarchical = (String) dependentAttrHash.get("hierarchy");
				if (dependentHierarchical != null && dependentHierarchical.equalsIgnoreCase("true")) {
					dependentMobileMboInfo.setHierarchical(true);
				}

				String dependentMobileMboName = (String) dependentAttrHash.get("mobilemboname");
				if (dependentMobileMboName != null) {
					dependentMobileMboInfo.setMobileMboName(dependentMobileMboName);
				}

				// The relationship is set even when absent, in which case it is null.
				String dependentMobileAppMboRelationship = (String) dependentAttrHash
						.get("mborelationship");
				dependentMobileMboInfo.setRelationship(dependentMobileAppMboRelationship);

				// The link to the parent is by name, not by object reference.
				dependentMobileMboInfo.setParent(parentMobileMbo.getName());

				dependentMobileMboInfo.setDependent(true);

				// Same type-code mapping and flag overrides as for masters.
				String type = (String) dependentAttrHash.get("type");

				if (type != null) {
					if (type.equalsIgnoreCase("workset")) {
						dependentMobileMboInfo.setType(1);
					} else if (type.equalsIgnoreCase("localworkset")) {
						dependentMobileMboInfo.setType(2);
					} else if (type.equalsIgnoreCase("localworksetdownload")) {
						dependentMobileMboInfo.setType(3);
					} else if (type.equalsIgnoreCase("localworksetupload")) {
						dependentMobileMboInfo.setType(4);
					}
				} else {
					dependentMobileMboInfo.setType(0);
				}

				String workset = (String) dependentAttrHash.get("workset");
				if (workset != null && workset.equalsIgnoreCase("true")) {
					dependentMobileMboInfo.setType(1);
				}

				String localworkset = (String) dependentAttrHash.get("localworkset");
				if (localworkset != null && localworkset.equalsIgnoreCase("true")) {
					dependentMobileMboInfo.setType(2);
				}

				// Among the boolean flags, dependents read only readonly; queryrequired,
				// usequeries, mandatorysupportingdata, internal and domain are not read for them.
				String readonly = (String) dependentAttrHash.get("readonly");
				if (readonly != null && readonly.equalsIgnoreCase("true")) {
					dependentMobileMboInfo.setReadOnly(true);
				}

				String siteAttribute = (String) dependentAttrHash.get("siteattribute");
				if (siteAttribute != null && siteAttribute.trim().length() > 0) {
					dependentMobileMboInfo.setSiteAttribute(siteAttribute.trim());
				}

				String orgAttribute = (String) dependentAttrHash.get("orgattribute");
				if (orgAttribute != null && orgAttribute.trim().length() > 0) {
					dependentMobileMboInfo.setOrgAttribute(orgAttribute.trim());
				}

				String itemSetAttribute = (String) dependentAttrHash.get("itemsetattribute");
				if (itemSetAttribute != null && itemSetAttribute.trim().length() > 0) {
					dependentMobileMboInfo.setItemSetAttribute(itemSetAttribute.trim());
				}

				String companySetAttribute = (String) dependentAttrHash.get("companysetattribute");
				if (companySetAttribute != null && companySetAttribute.trim().length() > 0) {
					dependentMobileMboInfo.setCompanySetAttribute(companySetAttribute.trim());
				}
				String multiSiteType = (String) dependentAttrHash.get("multisitetype");
				if (multiSiteType != null && multiSiteType.trim().length() > 0) {
					dependentMobileMboInfo.setMultiSiteType(multiSiteType.trim());
				}

				/*
				 * process attributes
				 */
				ArrayList mobileMboAttrList = processMobileAppMboAttributes(dependentMobileMboNode);
				for (int j = 0; j < mobileMboAttrList.size(); j++) {
					dependentMobileMboInfo.addAttributeInfo((MobileAppMasterMboAttributeInfo) mobileMboAttrList.get(j));
				}
				/*
				 * process order by
				 */
				processMobileAppMboOrder(dependentMobileMboNode, dependentMobileMboInfo);
				/*
				 * process filter
				 */
				dependentMobileMboInfo.setFilterWhereClause(processMboFilter(dependentMobileMboNode));
				/*
				 * process lookup filter
				 */
				dependentMobileMboInfo.setLookupFilterWhereClause(processMboLookupFilter(dependentMobileMboNode));

				/*
				 * if there is a dependent mobile mbo name, process the
				 * dependent relation
				 */

				NodeList dependentRelationshipNodes;
				// A dependent relation is read only when mobilemboname is present. The first
				// element child of any tag name is taken as the relation node and the scan stops
				// there, so the relation element has to come before any other child element.
				if (dependentMobileMboName != null) {
					dependentRelationshipNodes = dependentMobileMboNode.getChildNodes();
					int dependentRelationshipNodesLength = dependentRelationshipNodes.getLength();

					for (int k = 0; k < dependentRelationshipNodesLength; k++) {
						Node dependentRelationshipNode = dependentRelationshipNodes.item(k);
						if (dependentRelationshipNode.getNodeType() == Node.ELEMENT_NODE) {
							/*
							 * process the dependent relation node
							 */
							MobileAppMboDependentRelation dependentRelation = processMobileRelation(dependentRelationshipNode);
							dependentMobileMboInfo.setDependentRelation(dependentRelation);
							break;
						}
					}
				}

				// The record is stored before recursing so the caller sees direct dependents in
				// document order.
				dependentMobileMbos.add(dependentMobileMboInfo);

				ArrayList lowerLevelDeps = new ArrayList();
				// Recursion ends at records with no mobilembo children; deeper results come back
				// in lowerLevelDeps or were already appended to allMobileMbos.
				processDependentMobileMbosNode(dependentMobileMboNode, lowerLevelDeps, dependentMobileMboInfo,
						allMobileMbos);
				int numDeps = lowerLevelDeps.size();
				for (int b = 0; b < numDeps; b++) {
					/*
					 * add the dependent to the master mbo list
					 */
					allMobileMbos.add(lowerLevelDeps.get(b));

					/*
					 * add the dependent to the master mbo as a dependent
					 */
					dependentMobileMboInfo.addDependent((MobileAppMasterMboInfo) lowerLevelDeps.get(b));
				}
			}
		}
	}

	/**
	 * Every mboorderby child is processed, so several of them all feed the same order object in
	 * document order.
	 */
	private void processMobileAppMboOrder(Node mobileMboNode, MobileAppMasterMboInfo mobileMboInfo) {
		NodeList mboOrderByNodes = mobileMboNode.getChildNodes();
		int mboOrderByNodesLength = mboOrderByNodes.getLength();
		/*
		 * loop over each mboorderby node
		 */
		for (int i = 0; i < mboOrderByNodesLength; i++) {
			Node mboOrderByNode = mboOrderByNodes.item(i);
			if (mboOrderByNode.getNodeType() == Node.ELEMENT_NODE
					&& mboOrderByNode.getNodeName().equalsIgnoreCase("mboorderby")) {
				/*
				 * process it!
				 */
				processOrderNodes(mboOrderByNode, mobileMboInfo);
			}
		}
	}

	/**
	 * Each ascending element calls setOrder with true and each descending element with false, in
	 * document order; other elements are ignored. Each must carry a mobilemboattribute attribute,
	 * looked up by exact case and used untrimmed.
	 */
	private void processOrderNodes(Node mboOrderByNode, MobileAppMasterMboInfo mobileMboInfo) {
		/*
		 * get all the ascending and descending ones
		 */
		NodeList orderByNodes = mboOrderByNode.getChildNodes();
		int orderByNodesLength = orderByNodes.getLength();
		for (int index = 0; index < orderByNodesLength; index++) {
			/*
			 * get each node
			 */
			Node orderByNode = orderByNodes.item(index);
			if (orderByNode.getNodeType() == Node.ELEMENT_NODE) {
				/*
				 * get the node name, if it's valid then do the others
				 */
				String orderByNodeName = orderByNode.getNodeName();
				if (orderByNodeName.equalsIgnoreCase("ascending")) {
					/*
					 * get the orderby attribute name
					 */
					String orderByAttributeName = orderByNode.getAttributes()
							.getNamedItem("mobilemboattribute").getNodeValue();
					mobileMboInfo.getMobileAppMboOrder().setOrder(orderByAttributeName, true);
				} else if (orderByNodeName.equalsIgnoreCase("descending")) {
					/*
					 * get the orderby attribute name
					 */
					String orderByAttributeName = orderByNode.getAttributes()
							.getNamedItem("mobilemboattribute").getNodeValue();
					mobileMboInfo.getMobileAppMboOrder().setOrder(orderByAttributeName, false);
				}
			}
		}
	}

	/**
	 * Builds one condition per match child, passing the parent attribute first and the child
	 * attribute second; an absent attribute is passed as null.
	 */
	private MobileAppMboDependentRelation processMobileRelation(Node dependentRelationshipNode) {
		/*
		 * placeholder
		 */
		MobileAppMboDependentRelation dependentRelation = new MobileAppMboDependentRelation();
		/*
		 * process the match entries
		 */
		NodeList matchNodes = dependentRelationshipNode.getChildNodes();
		int matchNodeslength = matchNodes.getLength();
		/*
		 * loop over each match node
		 */
		for (int j = 0; j < matchNodeslength; j++) {
			Node matchNode = matchNodes.item(j);
			if (matchNode.getNodeType() == Node.ELEMENT_NODE
					&& matchNode.getNodeName().equalsIgnoreCase("match")) {
				/*
				 * get the attributes
				 */
				NamedNodeMap matchAttributes = matchNode.getAttributes();
				int matchAttrLength = matchAttributes.getLength();
				String childMobileMboAttribute = null;
				String parentMobileMboAttribute = null;
				// Attribute names here are trimmed and matched ignoring case; other attributes on
				// match are ignored.
				for (int m = 0; m < matchAttrLength; m++) {
					String attrName = matchAttributes.item(m).getNodeName().trim();
					String value = matchAttributes.item(m).getNodeValue().trim();
					if (attrName.equalsIgnoreCase("parentmobilemboattribute")) {
						parentMobileMboAttribute = value;
					} else if (attrName.equalsIgnoreCase("childmobilemboattribute")) {
						childMobileMboAttribute = value;
					}
				}
				/*
				 * add it
				 */
				dependentRelation.addCondition(parentMobileMboAttribute, childMobileMboAttribute);
			}
		}
		return dependentRelation;
	}

	/**
	 * Builds one filter per mbodependentfilter child. Match children add conditions with the child
	 * attribute first and the depends-on attribute second, the reverse order of
	 * processMobileRelation. Filtercondition children supply the filter text.
	 */
	private Vector processDependentFilterNode(Node mobileMboNode) {
		Vector depFilters = new Vector();

		NodeList childNodes = mobileMboNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE
					|| !node.getNodeName().equalsIgnoreCase("mbodependentfilter")) {
				continue;
			}

			MobileAppMboDependentFilter depFilter = null;
			depFilter = new MobileAppMboDependentFilter();

			depFilter.setName(getAttributeValue(node, "name"));
			depFilter.setDependsonMobileMboName(getAttributeValue(node, "dependson"));

			String defaultFilter = null;
			String dbAwareFilter = null;

			NodeList cNodes = node.getChildNodes();

			for (int j = 0; j < cNodes.getLength(); j++) {
				Node cn = cNodes.item(j);

				if (cn.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				String nodeName = cn.getNodeName();

				if (nodeName.equalsIgnoreCase("match")) {
					String childAttrName = null;
					String parentAttrName = null;
					childAttrName = getAttributeValue(cn, "mobilemboattribute");
					parentAttrName = getAttributeValue(cn, "dependsonmobilemboattribute");
					depFilter.addCondition(childAttrName, parentAttrName);
				} else if (nodeName.equalsIgnoreCase("filtercondition")) {
					// The text taken is the value of the first child node, normally the element's
					// text; empty elements are skipped.
					if (cn.getChildNodes().getLength() > 0) {
						String dbTypeAttr = getAttributeValue(cn, "dbtype");

						// A condition without dbtype becomes the default; one whose dbtype matches
						// getDBType ignoring case becomes the database-specific text; any other
						// dbtype is ignored. Later conditions of the same kind overwrite earlier
						// ones, and getDBType queries the server once per tagged condition.
						if (dbTypeAttr == null) {
							defaultFilter = cn.getChildNodes().item(0).getNodeValue();
						} else if (dbTypeAttr.equalsIgnoreCase(getDBType())) {
							dbAwareFilter = cn.getChildNodes().item(0).getNodeValue();
						}
					}
				}
			}

			// Database-specific text wins; otherwise the default is used only if non-blank, and if
			// neither applies no condition is set. Example: a default "a = 1" plus an
			// ORACLE-tagged "b = 2" on an Oracle database gives "b = 2".
			if (dbAwareFilter == null) {
				if (defaultFilter != null && defaultFilter.trim().length() > 0) {
					depFilter.setFilterCondition(defaultFilter.trim());
				}
			} else {
				depFilter.setFilterCondition(dbAwareFilter.trim());
			}

			depFilters.add(depFilter);
		}

		return depFilters;
	}

	/**
	 * Matches attribute names trimmed and ignoring case, and returns the trimmed value of the
	 * first match, or null when the node has no such attribute.
	 */
	private String getAttributeValue(Node n, String attr) {
		NamedNodeMap nm = n.getAttributes();
		for (int i = 0; i < nm.getLength(); i++) {
			if (nm.item(i).getNodeName().trim().equalsIgnoreCase(attr)) {
				return nm.item(i).getNodeValue().trim();
			}
		}
		return null;
	}

	/**
	 * Builds one description per mobilemboattribute child in document order. Boolean.valueOf
	 * yields true only for "true" ignoring case; Integer.valueOf throws NumberFormatException on
	 * non-numeric length or scale, which load wraps and rethrows.
	 */
	private ArrayList processMobileAppMboAttributes(Node mobileMboNode) {
		/*
		 * placeholder
		 */
		ArrayList mobileMboAttrList;
		mobileMboAttrList = new ArrayList();

		NodeList childNodes = mobileMboNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);

			if (childNode.getNodeType() != Node.ELEMENT_NODE
					|| !childNode.getNodeName().equalsIgnoreCase("mobilemboattribute")) {
				continue;
			}

			MobileAppMasterMboAttributeInfo mobileMboAttributeInfo = new MobileAppMasterMboAttributeInfo();

			NamedNodeMap attributes = childNode.getAttributes();
			int attributesLength = attributes.getLength();
			for (int a = 0; a < attributesLength; a++) {
				String attrName = attributes.item(a).getNodeName().trim();
				String value = attributes.item(a).getNodeValue().trim();
				if (attrName.equalsIgnoreCase("name")) {
					mobileMboAttributeInfo.setName(value);
				} else if (attrName.equalsIgnoreCase("mboattribute")) {
					mobileMboAttributeInfo.setMboAttributeName(value);
				} else if (attrName.equalsIgnoreCase("local")) {
					mobileMboAttributeInfo.setLocal(Boolean.valueOf(value));
				} else if (attrName.equalsIgnoreCase("maxtype")) {
					mobileMboAttributeInfo.setMaxType(value);
				} else if (attrName.equalsIgnoreCase("length")) {
					mobileMboAttributeInfo.setLength(Integer.valueOf(value));
				} else if (attrName.equalsIgnoreCase("scale")) {
					mobileMboAttributeInfo.setScale(Integer.valueOf(value));
				} else if (attrName.equalsIgnoreCase("readonly")) {
					mobileMboAttributeInfo.setReadOnly(Boolean.valueOf(value));
				} else if (attrName.equalsIgnoreCase("required")) {
					mobileMboAttributeInfo.setRequired(Boolean.valueOf(value));
				} else if (attrName.equalsIgnoreCase("key")) {
					mobileMboAttributeInfo.setKey(Boolean.valueOf(value));
				} else if (attrName.equalsIgnoreCase("persistent")) {
					mobileMboAttributeInfo.setPersistent(Boolean.valueOf(value));
				} else if (attrName.equalsIgnoreCase("trackchanges")) {
					mobileMboAttributeInfo.setChangeTrackingEnabled(Boolean.valueOf(value));
				} else if (attrName.equalsIgnoreCase("sameas")) {
					mobileMboAttributeInfo.setSameAs(value);
				}
			}
			/*
			 * MAKE IMPLICIT ATTRIBUTES CORRECT
			 */
			if (mobileMboAttributeInfo.getMboAttributeName() == null) {
				// Order matters: the local flag is settled first and then used for persistence. An
				// attribute without mboattribute becomes local and keeps its own persistent
				// setting; one with mboattribute="X" local="false" persistent="false" ends up
				// persistent.
				mobileMboAttributeInfo.setLocal(true);
			}
			if (!mobileMboAttributeInfo.isLocal()) {
				mobileMboAttributeInfo.setPersistent(true);
			}
			mobileMboAttrList.add(mobileMboAttributeInfo);
		}
		return mobileMboAttrList;
	}

	/**
	 * Only the first mbofilter element is considered, because the method returns from inside the
	 * loop. With no mbofilter, or none of its conditions applying, it returns an empty string; the
	 * text returned is not trimmed.
	 */
	private String processMboFilter(Node mobileMboNode) {
		NodeList childNodes = mobileMboNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equalsIgnoreCase("mbofilter")) {
				continue;
			}

			String defaultFilter = "";
			String dbAwareFilter = null;

			NodeList cNodes = node.getChildNodes();

			for (int j = 0; j < cNodes.getLength(); j++) {
				Node cn = cNodes.item(j);

				if (cn.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				String nodeName = cn.getNodeName();

				if (nodeName.equalsIgnoreCase("filtercondition")) {
					if (cn.getChildNodes().getLength() > 0) {
						String dbTypeAttr = getAttributeValue(cn, "dbtype");

						if (dbTypeAttr == null) {
							defaultFilter = cn.getChildNodes().item(0).getNodeValue();
						} else if (dbTypeAttr.equalsIgnoreCase(getDBType())) {
							dbAwareFilter = cn.getChildNodes().item(0).getNodeValue();
						}
					}
				}
			}

			if (dbAwareFilter == null) {
				return defaultFilter;
			} else {
				return dbAwareFilter;
			}
		}

		return "";
	}

	/**
	 * Same selection as processMboFilter, applied to the first mbolookupfilter element.
	 */
	private String processMboLookupFilter(Node mobileMboNode) {
		NodeList childNodes = mobileMboNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE
					|| !node.getNodeName().equalsIgnoreCase("mbolookupfilter")) {
				continue;
			}

			String defaultFilter = "";
			String dbAwareFilter = null;

			NodeList cNodes = node.getChildNodes();

			for (int j = 0; j < cNodes.getLength(); j++) {
				Node cn = cNodes.item(j);

				if (cn.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				String nodeName = cn.getNodeName();

				if (nodeName.equalsIgnoreCase("filtercondition")) {
					if (cn.getChildNodes().getLength() > 0) {
						String dbTypeAttr = getAttributeValue(cn, "dbtype");

						if (dbTypeAttr == null) {
							defaultFilter = cn.getChildNodes().item(0).getNodeValue();
						} else if (dbTypeAttr.equalsIgnoreCase(getDBType())) {
							dbAwareFilter = cn.getChildNodes().item(0).getNodeValue();
						}
					}
				}
			}

			if (dbAwareFilter == null) {
				return defaultFilter;
			} else {
				return dbAwareFilter;
			}
		}

		return "";
	}

	/*
	 * PARSE THE XML DOC AND CREATE PRESENTATION APP INFO LIST
	 */
	private MobileAppUIComponentInfo[] loadUIComponentInfo(Document doc) {
		// Only the first mobilescreens element is read; the loop body returns on its first pass.
		NodeList mobileScreensRoot = doc.getElementsByTagName("mobilescreens");
		for (int i = 0; i < 1; i++) {
			Node mobileScreensNode = mobileScreensRoot.item(i);

			ArrayList list = processScreensNode(mobileScreensNode);

			MobileAppUIComponentInfo[] uiComponents = new MobileAppUIComponentInfo[list.size()];

			for (int a = 0; a < uiComponents.length; a++) {
				// Each top-level element under mobilescreens becomes one component named by its id
				// attribute, matched with exact case. The type name is always mobilescreen,
				// whatever the element's own tag.
				MobileAppUIComponentInfo uiComponentInfo = new MobileAppUIComponentInfo();
				MobileAppUIComponentData uiComponentData = (MobileAppUIComponentData) list.get(a);
				String uiComponentName = uiComponentData.getValue("id");

				/*
				 * set the presentation app name
				 */
				uiComponentInfo.setComponentName(uiComponentName);

				/*
				 * set the presentation app component type name
				 */
				uiComponentInfo.setComponentTypeName("mobilescreen");

				/*
				 * set the component data
				 */
				uiComponentInfo.setComponentData(uiComponentData);

				uiComponents[a] = uiComponentInfo;
			}
			return uiComponents;
		}
		return null;
	}

	/*
	 * build the component data tree for every element below the given node
	 */
	private ArrayList processScreensNode(Node mobileScreensNode) {
		/*
		 * placeholders
		 */
		ArrayList listOfScreens = new ArrayList();
		/*
		 * get all of the children
		 */
		NodeList children = mobileScreensNode.getChildNodes();
		// Recursively turns every element child into component data holding its tag name, its
		// trimmed attributes and its own children; text and comment nodes are dropped. Example: a
		// screen element with id="a" containing a button with id="b" yields one entry named
		// screen, values {id=a}, and one child named button.
		int numKids = children.getLength();
		/*
		 * process all the kids
		 */
		for (int i = 0; i < numKids; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				/*
				 * get the current node name
				 */
				String uiNodeName = child.getNodeName();
				/*
				 * get all the attributes
				 */
				NamedNodeMap attributes = child.getAttributes();
				int attributesLength = attributes.getLength();
				Hashtable attributeHash = new Hashtable();
				/*
				 * loop over each attribute
				 */
				for (int a = 0; a < attributesLength; a++) {
					/*
					 * put the values in the collection
					 */
					attributeHash.put(attributes.item(a).getNodeName().trim(), attributes.item(a).getNodeValue().trim());
				}
				/*
				 * get the child screen info, process recursively...
				 */
				ArrayList uiAttributesList = processScreensNode(child);
				// Copies the child list into an array, keeping document order.
				MobileAppUIComponentData[] childComponentData = new MobileAppUIComponentData[uiAttributesList.size()];
				int u = 0;
				for (Iterator iter = uiAttributesList.iterator(); iter.hasNext();) {
					MobileAppUIComponentData item = (MobileAppUIComponentData) iter.next();
					childComponentData[u] = item;
					u++;
				}

				MobileAppUIComponentData uiComponentData = new MobileAppUIComponentData();
				uiComponentData.setName(uiNodeName);
				uiComponentData.setValues(attributeHash);
				uiComponentData.setChildComponentData(childComponentData);
				listOfScreens.add(uiComponentData);
			}
		}

		return listOfScreens;
	}

	/*
	 * PARSE THE XML DOC AND CREATE MESSAGES
	 */
	private MobileAppMessageInfo[] loadMessageInfo(Document doc) {
		// Returns the messages of the first mobilemessages element, or null when the document has
		// none, in which case null is passed to setAllMobileAppMessageInfo.
		NodeList mobileMessagesRoot = doc.getElementsByTagName("mobilemessages");
		int mobileMessagesRootLength = mobileMessagesRoot.getLength();
		for (int i = 0; i < mobileMessagesRootLength; i++) {
			Node mobileMessagesNode = mobileMessagesRoot.item(i);
			if (mobileMessagesNode == null) {
				continue;
			} else {
				ArrayList mobileMessagesList = processMessagesNode(mobileMessagesNode);
				MobileAppMessageInfo mobileMessagesInfo[] = new MobileAppMessageInfo[mobileMessagesList.size()];

				for (int m = 0; m < mobileMessagesInfo.length; m++) {
					mobileMessagesInfo[m] = (MobileAppMessageInfo) mobileMessagesList.get(m);
				}

				return mobileMessagesInfo;
			}
		}
		return null;
	}

	/**
	 * Each mobilemessage child becomes one message; key, value and msgid are null when absent, and
	 * attribute names are matched with exact case.
	 */
	private ArrayList processMessagesNode(Node mobileMessagesNode) {
		ArrayList mobileMessagesList = new ArrayList();

		NodeList mobileMessageNodes = mobileMessagesNode.getChildNodes();

		int mobileMessageNodesLength = mobileMessageNodes.getLength();

		for (int a = 0; a < mobileMessageNodesLength; a++) {
			Node mobileMessageNode = mobileMessageNodes.item(a);

			if (mobileMessageNode.getNodeType() != Node.ELEMENT_NODE
					|| !mobileMessageNode.getNodeName().equalsIgnoreCase("mobilemessage")) {
				continue;
			}

			NamedNodeMap mobileMessageNnm = mobileMessageNode.getAttributes();
			int mobileMessageNnmLength = mobileMessageNnm.getLength();
			Hashtable mobileMessageNnmHash = new Hashtable();
			for (int b = 0; b < mobileMessageNnmLength; b++) {
				mobileMessageNnmHash.put(mobileMessageNnm.item(b).getNodeName().trim(), mobileMessageNnm.item(b)
						.getNodeValue().trim());
			}

			MobileAppMessageInfo mobileMessageInfo = new MobileAppMessageInfo();
			// key
			mobileMessageInfo.setMessageKey((String) mobileMessageNnmHash.get("key"));
			// value
			mobileMessageInfo.setMessage((String) mobileMessageNnmHash.get("value"));
			// msgid
			mobileMessageInfo.setMessageId((String) mobileMessageNnmHash.get("msgid"));
			// prefix
			mobileMessageInfo.setMessagePrefix(new Boolean((String) mobileMessageNnmHash.get("prefix")));

			mobileMessagesList.add(mobileMessageInfo);
		}

		return mobileMessagesList;
	}

	/**
	 * Asks the server for the database product name on every call and reduces it to ORACLE,
	 * SQLSERVER, DB2 or UNKNOWN. A RemoteException is printed and the name stays UNKNOWN, so only
	 * untagged filter conditions then apply.
	 */
	private String getDBType() {
		String dbType = "UNKNOWN";
		String productName = "UNKNOWN";

		/*
		 * get the product name
		 */
		try {
			productName = MXServer.getMXServer().getDatabaseProductName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		productName = productName.toUpperCase();

		if (productName != null) {
			// Substring tests run on the upper-cased name in this order, so the first match wins.
			// Example: "Microsoft SQL Server" gives SQLSERVER, while a name containing none of the
			// three words gives UNKNOWN.
			if (productName.indexOf("ORACLE") >= 0) {
				dbType = "ORACLE";
			} else if (productName.indexOf("MICROSOFT") >= 0) {
				dbType = "SQLSERVER";
			} else if (productName.indexOf("DB2") >= 0) {
				dbType = "DB2";
			}
		}

		return dbType;
	}
}
