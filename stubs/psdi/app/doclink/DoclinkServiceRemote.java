// Stand-in for the host server's attachment service: each document type has a folder under
// the host's doclinks folder.
package psdi.app.doclink;

import java.io.File;

import psdi.security.UserInfo;

public class DoclinkServiceRemote
{
	private final File root;

	public DoclinkServiceRemote(File root)
	{
		this.root = root;
	}

	public String getDefaultFilePath(String docType, UserInfo userInfo)
	{
		return new File(root, docType).getPath();
	}
}
