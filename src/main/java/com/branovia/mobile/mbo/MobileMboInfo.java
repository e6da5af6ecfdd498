package com.branovia.mobile.mbo;

import com.branovia.mobile.persist.RDOInfo;

import java.util.Hashtable;

/**
 * The definition of one kind of record: its attributes. There is one per record definition, so
 * every bean and record of the kind shares it.
 */
public class MobileMboInfo
{
	/**
	 * Keyed by the RDOInfo object itself, giving one instance per definition for as long as the
	 * class is loaded.
	 */
	private static Hashtable infos = new Hashtable();

	private RDOInfo rdoInfo;
	private Hashtable attributes = new Hashtable();

	private MobileMboInfo(RDOInfo rdoInfo)
	{
		this.rdoInfo = rdoInfo;
	}

	public static synchronized MobileMboInfo getMobileMboInfo(RDOInfo rdoInfo)
	{
		MobileMboInfo info = (MobileMboInfo) infos.get(rdoInfo);
		if (info == null)
		{
			info = new MobileMboInfo(rdoInfo);
			infos.put(rdoInfo, info);
		}
		return info;
	}

	/**
	 * The attribute's definition, or null when the kind has no such attribute.
	 */
	public synchronized MobileMboAttributeInfo getAttributeInfo(String attribute)
	{
		// An attribute the definition lacks yields null and is not cached; a known one gets one
		// shared definition, made on first use.
		if (rdoInfo.getAttributeInfo(attribute) == null)
		{
			return null;
		}
		MobileMboAttributeInfo info = (MobileMboAttributeInfo) attributes.get(attribute);
		if (info == null)
		{
			info = new MobileMboAttributeInfo();
			attributes.put(attribute, info);
		}
		return info;
	}
}
