package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import psdi.app.doclink.DoclinkServiceRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MobileAppServiceBean extends UnicastRemoteObject implements
		MobileAppServiceBeanRemote, MobileLoggers {

	private ArrayList attachDocsWritten = new ArrayList();
	private Properties mimeProperties = new Properties();

	/**
	 * The name is recorded in attachDocsWritten only after the write and close succeed. Any
	 * failure is reported as the same generic "failtowritefile" error.
	 */
	private void writeAttachDocFile(String fileName, byte[] content) throws MXException {
		try {
			File fout = new File(fileName);
			FileOutputStream fos = new FileOutputStream(fout);
			fos.write(content);
			fos.close();
			attachDocsWritten.add(fileName);
		} 
		catch (Exception e) {
			throw new MXSystemException("system", "failtowritefile");
		}
	}

	/**
	 * Both paths are made canonical so that ".." segments and links are resolved before comparing.
	 * A trailing separator is added so that a folder "/a/b" does not match a file under "/a/bc".
	 * Any IOException counts as outside, and the caller then refuses to write.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The mapping is loaded on first use and cached. If loading fails or the file is empty, size()
	 * stays 0 and every later call tries the load again. A type with no entry gives null.
	 */
	private String getMimeExtensionType(String mimeType) {
		if (mimeProperties.size() > 0) {
			return mimeProperties.getProperty(mimeType);
		}
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream("/mobile/attachdoc/mimeextension.properties");
			mimeProperties.load(is);
			is.close();
		} catch (Exception e) {
			MOBILEAPPSERVICELOGGER.error("Failed to load /mobile/attachdoc/mimeextension.properties", e);
		}
		return mimeProperties.getProperty(mimeType);
	}

	protected void applyAttachDocMboChanges(MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo, MboRemote tgtMboRemote)
			throws MXException, RemoteException {
		// extract file content first and then construct filenames
		byte[] fileContent = srcMbo.getBinaryValue("CONTENT");
		// Missing content still produces a file, an empty one, so that URLNAME always points at
		// something that exists.
		if (fileContent == null) {
			fileContent = new byte[0];
		}
		String defFilePath = ((DoclinkServiceRemote) MXServer.getMXServer().lookup("DOCLINK"))
				.getDefaultFilePath("Attachments", getUserInfo());
		// The doclink service path comes first. The doclink property is only a fallback, and a
		// missing path is an error rather than a write to the working directory.
		if (defFilePath == null) {
			defFilePath = getDocLinkProperties().getProperty(
					"mxe.doclink.doctypes.defpath");
		}
		if (defFilePath == null) {
			throw new MXSystemException("system", "doclinkdefpathnull");
		}
		String fileName = srcMbo.getStringValue("FILENAME");
		String fileType = srcMbo.getStringValue("CONTENTTYPE");
		if (fileType != null) {
			String extensionType = getMimeExtensionType(fileType);
			if (extensionType == null) {
				MOBILEAPPSERVICELOGGER.warn("Could not find the proper file extension for the mimetype " + fileType);
			} else {
				// For example, if the mapping gives "jpg", "photo" becomes "photo.jpg".
				fileName = fileName + "." + extensionType;
			}
		}
		boolean isSignature = srcMbo.getBooleanValue("ISSIGNATURE");
		// A signature replaces the whole name, including any extension added from the mime type.
		if (isSignature) {
			fileName = "signature.png";
		}
		// The unique name is built first and checked against the folder before anything is
		// created. A name that escapes defFilePath throws before mkdirs or any write happens.
		String genFileName = getUniqueAttachDocFileName(defFilePath, fileName);
		String fullName = defFilePath + File.separator + genFileName;
		File folder = new File(defFilePath);
		if (!isInsideFolder(folder, new File(fullName))) {
			throw new MXSystemException("system", "failtowritefile");
		}
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// now write the file
		writeAttachDocFile(fullName, fileContent);
		// now set the values of ADDINFO, URLNAME, URLTYPE, NEWURLNAME, CHANGEDATE and DOCTYPE
		tgtMboRemote.setValue("ADDINFO", true);
		tgtMboRemote.setValue("URLNAME", fullName);
		// URLTYPE is stored as the external value that the data dictionary translates from the
		// internal "FILE".
		tgtMboRemote.setValue("URLTYPE", ((Mbo)tgtMboRemote).getMboServer().getMaximoDD()
				 .getTranslator().toExternalDefaultValue("URLTYPE", "FILE", tgtMboRemote), 2L);
		tgtMboRemote.setValue("NEWURLNAME", fullName);
		// CHANGEDATE is taken from the device here, and applyMboChanges skips this attribute for
		// DOCLINKS so that it is not set a second time.
		tgtMboRemote
			.setValue("CHANGEDATE", srcMbo.getDateValue("CHANGEDATE"), 2L);
		tgtMboRemote.setValue("DOCTYPE", "Attachments");
	}

	public void applyMboChanges(MobileAppMbo srcMbo, MboRemote tgtMboRemote) throws MXException,
			RemoteException {
		applyMboChanges(getMobileAppMasterMboInfo(srcMbo.getName()), srcMbo, tgtMboRemote);
	}

	/**
	 * Order matters here. The attachment file is written first, then the modified mapped
	 * attributes are copied, and last the handler's applyMboChanges runs so it sees the copied
	 * values.
	 */
	protected void applyMboChanges(MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			MboRemote tgtMboRemote) throws MXException, RemoteException {
		DataTransactionHandler dataTxHandler = getDataTransactionHandler(masterMboInfo
				.getName());
		String inferredMappedMboName = masterMboInfo.getMboName();
		if (inferredMappedMboName.equalsIgnoreCase("DOCLINKS")
				&& masterMboInfo.isDependent()) {
			applyAttachDocMboChanges(masterMboInfo, srcMbo, tgtMboRemote);
		}
		int nAttributes = masterMboInfo.getAttributeCount();
		for (int i = 0; i < nAttributes; i++) {
			MobileAppMasterMboAttributeInfo masterAttrInfo = masterMboInfo
					.getAttributeInfo(i);
			if (masterAttrInfo.isInternal()) { // skip special attributes
				continue;
			}
			if (masterAttrInfo.getMboAttributeName() == null
					|| masterAttrInfo.getMboAttributeName().equals("")) {
				continue;
			}
			// The same index i is used for the master attribute info and for srcMbo.isModified, so
			// attribute positions in both must line up.
			if (!srcMbo.isModified(i)) {
				continue;
			}
			boolean ignoreAttrChange = false;
			if (dataTxHandler != null) {
				ignoreAttrChange = dataTxHandler.canIgnoreMboAttribute(
						masterMboInfo, masterAttrInfo, srcMbo, tgtMboRemote);
			}
			if (ignoreAttrChange
					|| (inferredMappedMboName.equalsIgnoreCase("DOCLINKS") && masterAttrInfo
							.getMboAttributeName().equalsIgnoreCase("CHANGEDATE"))) {
				// the CHANGEDATE of doclinks is never copied here
				continue;
			}
			setMboAttributeValue(masterAttrInfo.getMboAttributeName(),
					tgtMboRemote, srcMbo, masterAttrInfo.getName(), masterAttrInfo
							.getDataType(), 36L);
		}
		if (dataTxHandler != null) {
			dataTxHandler.applyMboChanges(srcMbo, masterMboInfo, tgtMboRemote);
		}
	}

	/**
	 * The new target is recorded in localWorksetMapping before the dependents are processed. The
	 * later validation and save passes find targets only through this mapping.
	 */
	protected MboRemote createMbo(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		MboRemote targetMboRemote = targetMboSet.add();
		applyMboChanges(masterMboInfo, srcMbo, targetMboRemote);
		localWorksetMapping.put(srcMbo, targetMboRemote);
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			// A dependent is processed only if it is a workset, local workset or local workset
			// upload, and has no mobile mbo name. The same filter is repeated in every dependent
			// walk below.
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
					.getName());
			boolean ignoreChanges = false;
			if (dataTxHandler != null) {
				ignoreChanges = dataTxHandler.canIgnoreChanges();
			}
			if (ignoreChanges) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			// Without a relationship, dependents are handled only by a data transaction handler.
			// With no handler they are dropped silently, and each one maps to the parent target.
			if (depRelName == null) { // an independent data
				if (dataTxHandler != null) {
					Enumeration depMbosElems = srcMbo
							.getDependents(depAppName);
					while (depMbosElems.hasMoreElements()) {
						MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
								.nextElement();
						dataTxHandler.applyChanges(depSrcMbo, depAppMboInfo,
								targetMboRemote);
						localWorksetMapping.put(depSrcMbo, targetMboRemote);
					}
				}
			} else {
				MboSetRemote depMboSet = targetMboRemote
						.getMboSet(depRelName);
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					boolean ignoreMbo = false;
					if (dataTxHandler != null) {
						ignoreMbo = dataTxHandler.canIgnoreChanges(depSrcMbo,
								depAppMboInfo);
					}
					if (ignoreMbo) {
						continue;
					}
					createMbo(depMboSet, depAppMboInfo, depSrcMbo,
							localWorksetMapping);
				}
			}
		}
		return targetMboRemote;
	}
	
	
	/**
	 * Unlike createMbo, this records nothing in a workset mapping. Children created here are
	 * therefore skipped by the mapping-driven validation and save passes.
	 */
	public void createDependentMbos(MboRemote parentMboRemote,
			MobileAppMasterMboInfo parentMboInfo, MobileAppMbo parentMbo, String depAppName) throws MXException, RemoteException {
		MobileAppMasterMboInfo depAppMboInfo = parentMboInfo
				.getDependentInfo(depAppName);
		if (!depAppMboInfo.isWorkset() && 
				!depAppMboInfo.isLocalWorkset() 
				&& !depAppMboInfo.isLocalWorksetUpload()
				|| depAppMboInfo.getMobileMboName() != null) {
			return;
		}
		DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
				.getName());
		boolean ignoreChanges = false;
		if (dataTxHandler != null) {
			ignoreChanges = dataTxHandler.canIgnoreChanges();
		}
		if (ignoreChanges) {
			return;
		}
		String depRelName = depAppMboInfo.getRelationshipName();
		if (depRelName == null) { // an independent data
			if (dataTxHandler != null) {
				Enumeration depMbosElems = parentMbo
						.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					dataTxHandler.applyChanges(depSrcMbo, depAppMboInfo,
							parentMboRemote);
				}
			}
		} else {
			MboSetRemote depMboSet = parentMboRemote
					.getMboSet(depRelName);
			Enumeration depMbosElems = parentMbo.getDependents(depAppName);
			while (depMbosElems.hasMoreElements()) {
				MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems.nextElement();
				boolean ignoreMbo = false;
				if (dataTxHandler != null) {
					ignoreMbo = dataTxHandler.canIgnoreChanges(depSrcMbo,
							depAppMboInfo);
				}
				if (ignoreMbo) {
					continue;
				}
				MboRemote newChildMbo = depMboSet.add();
				applyMboChanges(depAppMboInfo, depSrcMbo, newChildMbo);
				String[] depAppNamesOfChild = depAppMboInfo.getDependentNames();
				for (int i = 0; i < depAppNamesOfChild.length; i++) {
					createDependentMbos(newChildMbo, depAppMboInfo, depSrcMbo, depAppNamesOfChild[i]);
				}
			}
		}
		
	}

	protected void updateMbo(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		// The target is found by exact match on every key attribute. A null key is queried as
		// "~NULL~", and only the first match is used.
		targetMboSet.setQbeExactMatch(true);
		String[] masterKeyAttrNames = masterMboInfo.getKeyAttributeNames();
		for (int i = 0; i < masterKeyAttrNames.length; i++) {
			MobileAppMasterMboAttributeInfo masterAttrInfo = masterMboInfo
					.getAttributeInfo(masterKeyAttrNames[i]);
			String masterAttributeName = masterKeyAttrNames[i];
			String mboAttributeName = masterAttrInfo.getMboAttributeName(); // instead
																			// of
																			// master
																			// mbo
																			// name
			boolean attributeIsNull = srcMbo.isNull(masterAttributeName);
			if (attributeIsNull) {
				targetMboSet.setQbe(mboAttributeName, "~NULL~");
			} else {
				targetMboSet.setQbe(mboAttributeName, srcMbo.getStringValue(masterAttributeName));
			}
		}
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		// Updating a missing record is an error, whereas deleteMbo returns silently when nothing
		// matches.
		if (targetMboRemote == null) {
			throw new MXSystemException("system", "objectnotfound");
		}
		updateMbo(targetMboRemote, masterMboInfo, srcMbo, localWorksetMapping);
	}

	protected void updateMbo(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		applyMboChanges(masterMboInfo, srcMbo, targetMboRemote);
		localWorksetMapping.put(srcMbo, targetMboRemote);
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
					.getName());
			boolean ignoreChanges = false;
			if (dataTxHandler != null) {
				ignoreChanges = dataTxHandler.canIgnoreChanges();
			}
			if (ignoreChanges) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				if (dataTxHandler != null) {
					Enumeration depMbosElems = srcMbo
							.getDependents(depAppName);
					while (depMbosElems.hasMoreElements()) {
						MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
								.nextElement();
						dataTxHandler.applyChanges(depSrcMbo, depAppMboInfo,
								targetMboRemote);
						localWorksetMapping.put(depSrcMbo, targetMboRemote);
					}
				}
			} else {
				MboSetRemote depMboSet = targetMboRemote
						.getMboSet(depRelName);
				// The target children are indexed by unique ID before the loop, so children
				// created inside the loop are never looked up. Source ids must equal target unique
				// IDs for deletes and updates to find their match.
				HashMap tgtOidMap = loadDependentMbos(depMboSet);
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					boolean ignoreMbo = false;
					if (dataTxHandler != null) {
						ignoreMbo = dataTxHandler.canIgnoreChanges(depSrcMbo,
								depAppMboInfo);
					}
					if (ignoreMbo) {
						continue;
					}
					if (depSrcMbo.isDeleted()) {
						long oid = depSrcMbo.getId();
						MboRemote depTgtMboRemote = (MboRemote) tgtOidMap
								.get(new Long(oid));
						// A deleted source child with no target counts as already gone and is
						// skipped. The same applies to a modified child with no target.
						if (depTgtMboRemote == null) {
							continue;
						}
						deleteMbo(depTgtMboRemote, depAppMboInfo, depSrcMbo,
								localWorksetMapping);
					} else if (depSrcMbo.isNew()) {
						createMbo(depMboSet, depAppMboInfo, depSrcMbo,
								localWorksetMapping);
					} else {
						long oid = depSrcMbo.getId();
						MboRemote depTgtMboRemote = (MboRemote) tgtOidMap
								.get(new Long(oid));
						if (depTgtMboRemote == null) {
							continue;
						}
						updateMbo(depTgtMboRemote, depAppMboInfo, depSrcMbo,
								localWorksetMapping);
					}
				}
			}
		}
	}

	/**
	 * This walks the set until getMbo returns null, keyed by the unique ID as a Long. If two
	 * entries share an ID, the later one wins.
	 */
	protected HashMap loadDependentMbos(MboSetRemote targetMboSet)
			throws MXException, RemoteException {
		HashMap tgtOidMap = new HashMap();
		for (int i = 0;; i++) {
			MboRemote tgtMboRemote = targetMboSet.getMbo(i);
			if (tgtMboRemote == null) {
				break;
			}
			long oid = tgtMboRemote.getUniqueIDValue();
			tgtOidMap.put(new Long(oid), tgtMboRemote);
		}
		return tgtOidMap;
	}

	/**
	 * An empty set is not an error here; there is simply nothing to validate.
	 */
	protected void validateForBetterErrors(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote != null) {
			validateForBetterErrors(targetMboRemote, masterMboInfo, srcMbo,
					localWorksetMapping);
		}
	}

	protected void validateForBetterErrors(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		targetMboRemote.validate();
		validateDependentChangesForBetterErrors(targetMboRemote, masterMboInfo,
				srcMbo, localWorksetMapping);
	}

	/**
	 * Each mapped dependent is validated one at a time. A failure is then rethrown with the
	 * dependent's name, description and source id, instead of a bare error from the parent.
	 * Unmapped children and independent data are not checked.
	 */
	protected void validateDependentChangesForBetterErrors(
			MboRemote targetMboRemote, MobileAppMasterMboInfo masterMboInfo,
			MobileAppMbo srcMbo, Hashtable localWorksetMappings)
			throws MXException, RemoteException {
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				// nothing to do
			} else {
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					MboRemote depTgtMboRemote = (MboRemote) localWorksetMappings
							.get(depSrcMbo);
					if (depTgtMboRemote == null) {
						continue;
					}
					try {
						depTgtMboRemote.validate();
					} catch (Exception e) {
						throw new MobileDependentDataException(depAppMboInfo
								.getName(), getDescription(depAppMboInfo), e,
								depSrcMbo.getId());
					}
					validateDependentChangesForBetterErrors(depTgtMboRemote,
							depAppMboInfo, depSrcMbo, localWorksetMappings);
				}
			}
		}
	}

	public String getDescription(MobileAppMasterMboInfo depAppMboInfo) {
		return (getMobileAppInfo().getDescription(getMobileUserInfo(),
				depAppMboInfo));
	}

	protected void applyChangesBeforeSave(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote == null) {
			return;
		}
		applyChangesBeforeSave(targetMboRemote, masterMboInfo, srcMbo,
				localWorksetMapping);
	}

	/**
	 * The parent's handler runs before its dependents, and the dependents are then walked depth
	 * first through the mapping. applyChangesAfterSave follows the same order.
	 */
	protected void applyChangesBeforeSave(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		DataTransactionHandler dataTxHandler = getDataTransactionHandler(masterMboInfo
				.getName());
		if (dataTxHandler != null) {
			dataTxHandler.applyChangesBeforeSave(srcMbo, masterMboInfo,
					targetMboRemote);
		}
		applyDependentChangesBeforeSave(targetMboRemote, masterMboInfo, srcMbo,
				localWorksetMapping);
	}

	protected void applyDependentChangesBeforeSave(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMappings) throws MXException, RemoteException {
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
						.getName());
				if (dataTxHandler != null) {
					Enumeration depMbosElems = srcMbo
							.getDependents(depAppName);
					while (depMbosElems.hasMoreElements()) {
						MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
								.nextElement();
						dataTxHandler.applyChangesBeforeSave(depSrcMbo,
								depAppMboInfo, targetMboRemote);
					}
				}
			} else {
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					MboRemote depTgtMboRemote = (MboRemote) localWorksetMappings
							.get(depSrcMbo);
					if (depTgtMboRemote == null) {
						continue;
					}
					// The handler is looked up per child, but it depends only on depAppMboInfo, so
					// every child of one dependent gets the same handler.
					DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
							.getName());
					if (dataTxHandler != null) {
						dataTxHandler.applyChangesBeforeSave(depSrcMbo,
								depAppMboInfo, depTgtMboRemote);
					}
					applyDependentChangesBeforeSave(depTgtMboRemote,
							depAppMboInfo, depSrcMbo, localWorksetMappings);
				}
			}
		}
	}

	protected void applyChangesAfterSave(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote == null) {
			return;
		}
		applyChangesAfterSave(targetMboRemote, masterMboInfo, srcMbo,
				localWorksetMapping);
	}

	protected void applyChangesAfterSave(MboRemote targetMboRemote,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		DataTransactionHandler dataTxHandler = getDataTransactionHandler(masterMboInfo
				.getName());
		if (dataTxHandler != null) {
			dataTxHandler.applyChangesAfterSave(srcMbo, masterMboInfo,
					targetMboRemote);
		}
		applyDependentChangesAfterSave(targetMboRemote, masterMboInfo, srcMbo,
				localWorksetMapping);
	}

	protected void applyDependentChangesAfterSave(MboRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMappings) throws MXException, RemoteException {
		String[] dependentAppNames = masterMboInfo.getDependentNames();
		for (int i = 0; i < dependentAppNames.length; i++) {
			String depAppName = dependentAppNames[i];
			MobileAppMasterMboInfo depAppMboInfo = masterMboInfo
					.getDependentInfo(depAppName);
			if ((!depAppMboInfo.isWorkset() && 
					!depAppMboInfo.isLocalWorkset() 
					&& !depAppMboInfo.isLocalWorksetUpload())
					|| depAppMboInfo.getMobileMboName() != null) {
				continue;
			}
			String depRelName = depAppMboInfo.getRelationshipName();
			if (depRelName == null) { // an independent data
				DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
						.getName());
				if (dataTxHandler != null) {
					Enumeration depMbosElems = srcMbo
							.getDependents(depAppName);
					while (depMbosElems.hasMoreElements()) {
						MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
								.nextElement();
						dataTxHandler.applyChangesAfterSave(depSrcMbo,
								depAppMboInfo, targetMboSet);
					}
				}
			} else {
				Enumeration depMbosElems = srcMbo.getDependents(depAppName);
				while (depMbosElems.hasMoreElements()) {
					MobileAppMbo depSrcMbo = (MobileAppMbo) depMbosElems
							.nextElement();
					MboRemote depTgtMboRemote = (MboRemote) localWorksetMappings
							.get(depSrcMbo);
					if (depTgtMboRemote == null) {
						continue;
					}
					DataTransactionHandler dataTxHandler = getDataTransactionHandler(depAppMboInfo
							.getName());
					if (dataTxHandler != null) {
						dataTxHandler.applyChangesAfterSave(depSrcMbo,
								depAppMboInfo, depTgtMboRemote);
					}
					applyDependentChangesAfterSave(depTgtMboRemote,
							depAppMboInfo, depSrcMbo, localWorksetMappings);
				}
			}
		}
	}

	/**
	 * The same exact-match key query as updateMbo is used, but a missing record is silently
	 * ignored.
	 */
	protected void deleteMbo(MboSetRemote targetMboSet,
			MobileAppMasterMboInfo masterMboInfo, MobileAppMbo srcMbo,
			Hashtable localWorksetMapping) throws MXException, RemoteException {
		targetMboSet.setQbeExactMatch(true);
		String[] masterKeyAttrNames = masterMboInfo.getKeyAttributeNames();
		for (int i = 0; i < masterKeyAttrNames.length; i++) {
			MobileAppMasterMboAttributeInfo masterAttrInfo = masterMboInfo
					.getAttributeInfo(masterKeyAttrNames[i]);
			String masterAttributeName = masterKeyAttrNames[i];
			String mboAttributeName = masterAttrInfo.getMboAttributeName();
			boolean attributeIsNull = srcMbo.isNull(masterAttributeName);
			if (attributeIsNull) {
				targetMboSet.setQbe(mboAttributeName, "~NULL~");
			} else {
				targetMboSet.setQbe(mboAttributeName, srcMbo.getStringValue(masterAttributeName));
			}
		}
		MboRemote targetMboRemote = targetMboSet.getMbo(0);
		if (targetMboRemote == null) {
			return;
		}
		deleteMbo(targetMboRemote, masterMboInfo, srcMbo, localWorksetMapping);
	}

}
