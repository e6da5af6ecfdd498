// Stand-in for the host server's product version reader: the root element's attributes
// (name, major, minor, patch, build) of a product XML such as /product/mobile.xml.
package psdi.server;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class VersionXML
{
	public static HashMap isOKToGo(InputStream in) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		HashMap result = new HashMap();
		NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			result.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		return result.containsKey("major") ? result : null;
	}
}
