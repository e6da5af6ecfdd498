// Stand-in for the host server that loads the server half. Its main opens the host database (an
// H2 file under the folder of the setting host.dir; created with its schema, a minimal seed and
// the mobile apps' definitions on first start), starts MobileAppService and listens for devices
// on localhost at the port of the setting host.port (see MobileListener).
package psdi.server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import com.branovia.mobile.service.MobileAppService;

import psdi.app.doclink.DoclinkServiceRemote;
import psdi.app.signature.SignatureServiceRemote;
import psdi.mbo.MaxMessageCache;
import psdi.mbo.MaximoDD;
import psdi.mbo.Mbo;
import psdi.mbo.MboListener;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLoggerFactory;
import psdi.workflow.AutoInitCache;

public class MXServer
{
	/** Connection key of the server's own work. */
	public static final String SYSTEM = "SYSTEM";

	private static MXServer server;
	private static final BulletinBoard bulletinBoard = new BulletinBoard();

	private final File folder;
	private final DBManager dbManager;
	private final MaximoDD maximoDD;
	private final MaxMessageCache messageCache;
	private final Hashtable services = new Hashtable();
	private final Hashtable caches = new Hashtable();
	private final Vector listeners = new Vector();
	private final UserInfo systemUser = new UserInfo(SYSTEM, SYSTEM, null);

	private MXServer(File folder)
	{
		this.folder = folder;
		dbManager = new DBManager("jdbc:h2:file:" + new File(folder, "maxdb").getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE");
		maximoDD = new MaximoDD(this);
		messageCache = new MaxMessageCache(this);
		services.put("SECURITY", new SecurityService(this));
		services.put("DOCLINK", new DoclinkServiceRemote(new File(folder, "doclinks")));
		services.put("SIGNATURE", new SignatureServiceRemote());
		caches.put("AUTOINIT", new AutoInitCache());
	}

	public static MXServer getMXServer()
	{
		return server;
	}

	public static BulletinBoard getBulletinBoard()
	{
		return bulletinBoard;
	}

	public static void main(String[] args) throws Exception
	{
		MXServer s = start(new File(System.getProperty("host.dir", "hostdb")), System.getProperty("host.password", "mobile"));
		int port = Integer.parseInt(System.getProperty("host.port", "8480"));
		MobileListener.start((MobileAppService) s.lookup("MOBILEAPP"), port);
		MXLoggerFactory.getLogger("server").info("Host stand-in serving " + s.folder.getAbsolutePath() + " on http://localhost:" + port + "/");
	}

	/** Opens (or first creates) the host database under the folder, and starts MobileAppService.
	 * The password is the seed user's, used only when the database is created. */
	public static synchronized MXServer start(File folder, String password) throws Exception
	{
		if (server != null)
			throw new IllegalStateException("host stand-in already started on " + server.folder);
		folder.mkdirs();
		boolean create = !new File(folder, "maxdb.mv.db").exists();
		server = new MXServer(folder);
		if (create)
			server.createDatabase(password);
		MobileAppService service = new MobileAppService(server);
		service.init();
		server.services.put("MOBILEAPP", service);
		return server;
	}

	/** Schema and seed (hostdb.sql), a sequence per table, the seed user's password and the
	 * definition XML of every mobile app in MAXAPPS (resource /mobileapps/<APP>.xml). */
	private void createDatabase(String password) throws Exception
	{
		Connection c = dbManager.getConnection(SYSTEM);
		String[] statements = resource("/psdi/server/hostdb.sql").replaceAll("(?m)^--.*$", "").split(";\\s*\n");
		try (Statement st = c.createStatement())
		{
			for (int i = 0; i < statements.length; i++)
				if (statements[i].trim().startsWith("create"))
					st.execute(statements[i]);
			ResultSet tables = c.getMetaData().getTables(null, "PUBLIC", null, null);
			ArrayList names = new ArrayList();
			while (tables.next())
				names.add(tables.getString("TABLE_NAME"));
			for (int i = 0; i < names.size(); i++)
				st.execute("create sequence if not exists " + names.get(i) + "SEQ");
			for (int i = 0; i < statements.length; i++)
				if (statements[i].trim().length() > 0 && !statements[i].trim().startsWith("create"))
					st.execute(statements[i]);
		}
		try (PreparedStatement ps = c.prepareStatement("update maxuser set password = ? where loginid = ?"))
		{
			ps.setString(1, SecurityService.digest("MOBILE", password));
			ps.setString(2, "MOBILE");
			ps.executeUpdate();
		}
		ArrayList apps = new ArrayList();
		try (Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("select app from maxapps where apptype = 'MOB'");
			while (rs.next())
				apps.add(rs.getString(1));
		}
		for (int i = 0; i < apps.size(); i++)
			try (PreparedStatement ps = c.prepareStatement("insert into maxpresentation (maxpresentationid, app, presentation)"
					+ " values (maxpresentationseq.nextval, ?, ?)"))
			{
				ps.setString(1, (String) apps.get(i));
				ps.setString(2, resource("/mobileapps/" + apps.get(i) + ".xml"));
				ps.executeUpdate();
			}
		c.commit();
	}

	private static String resource(String path) throws Exception
	{
		try (InputStream in = MXServer.class.getResourceAsStream(path))
		{
			if (in == null)
				throw new IllegalStateException("missing resource " + path);
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public MaximoDD getMaximoDD()
	{
		return maximoDD;
	}

	public DBManager getDBManager()
	{
		return dbManager;
	}

	public MaxMessageCache getMaxMessageCache()
	{
		return messageCache;
	}

	public MXServerInfo getMXServerInfo()
	{
		return new MXServerInfo();
	}

	public Object lookup(String name)
	{
		return services.get(name);
	}

	/** A set of the object for the user (the server's own user when none is given). */
	public MboSetRemote getMboSet(String name, UserInfo userInfo) throws MXException, RemoteException
	{
		return MboSet.create(name, userInfo == null ? systemUser : userInfo, null, null);
	}

	public MXTransaction createMXTransaction()
	{
		return new MXTransaction();
	}

	public Date getDate()
	{
		// The JVM clock here; the host gives the database server's time.
		return new Date();
	}

	/** The licence check of the host: the stand-in holds no licences, so it refuses every app. */
	public boolean isValidApp(String app)
	{
		return false;
	}

	public String getDatabaseProductName() throws RemoteException
	{
		try
		{
			return dbManager.getConnection(SYSTEM).getMetaData().getDatabaseProductName();
		}
		catch (Exception e)
		{
			throw new RemoteException("database not reachable", e);
		}
	}

	public void addToMaximoCache(MaximoCache cache)
	{
		caches.put(cache.getName(), cache);
	}

	public Object getFromMaximoCache(String name)
	{
		return caches.get(name);
	}

	public void reloadMaximoCache(String name, String key, boolean all)
	{
		Object cache = caches.get(name);
		if (cache instanceof MaximoCache)
			((MaximoCache) cache).reload(key);
	}

	public void addMboListener(MboListener listener)
	{
		listeners.add(listener);
	}

	public void fireSaved(Mbo mbo, String change)
	{
		for (int i = 0; i < listeners.size(); i++)
			((MboListener) listeners.get(i)).saved(mbo, change);
	}

	/** The next unique id of the object's table, from its sequence <OBJECT>SEQ. */
	public long nextId(String objectName) throws MXException
	{
		try (Statement st = dbManager.getConnection(SYSTEM).createStatement())
		{
			st.execute("create sequence if not exists " + objectName + "SEQ");
			ResultSet rs = st.executeQuery("select next value for " + objectName + "SEQ");
			rs.next();
			return rs.getLong(1);
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}

	/** The child object and the where clause of a relationship of MAXRELATIONSHIP, or null. */
	public String[] getRelationship(String parent, String name) throws MXException
	{
		try (PreparedStatement ps = dbManager.getConnection(SYSTEM)
				.prepareStatement("select child, whereclause from maxrelationship where parent = ? and name = ?"))
		{
			ps.setString(1, parent);
			ps.setString(2, name);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
