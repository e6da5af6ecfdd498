// Stand-in for the host server's web-service layer that devices call. It listens on localhost
// only. Each call is an HTTP POST whose body is a Java-serialized Object[]
//   { String target, String sessionId, String method, Class[] parameterTypes, Object[] args }
// with target one of:
//   "signin"  args { user, password, app, mobileId (digits) }: checks the password against MAXUSER,
//             asks MobileAppService for the user's bean and answers the new session id;
//   "signout" ends the session;
//   "service" calls a method of MobileAppServiceRemote that takes only Strings (the app checks;
//             the administration methods are not open to devices);
//   "bean"    calls a method of the app's web service interface (the "mobilewebserviceinterface"
//             of its definition, else MobileAppServiceBeanRemote) on the session's bean.
// The answer is the serialized result (HTTP 200) or the thrown exception (HTTP 500; HTTP 401 when
// the session is not known, e.g. after the server was started again).
package psdi.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.UUID;

import com.branovia.mobile.service.MobileAppService;
import com.branovia.mobile.service.MobileAppServiceBeanRemote;
import com.branovia.mobile.service.MobileAppServiceRemote;
import com.branovia.mobile.service.MobileUserInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;

public class MobileListener implements HttpHandler
{
	private final MobileAppService service;
	private final Hashtable sessions = new Hashtable();
	private final Hashtable interfaces = new Hashtable();

	private MobileListener(MobileAppService service)
	{
		this.service = service;
	}

	/** Listens on localhost at the port (0 picks a free one); the server's address tells which. */
	public static HttpServer start(MobileAppService service, int port) throws java.io.IOException
	{
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new MobileListener(service));
		http.start();
		return http;
	}

	public void handle(HttpExchange exchange) throws java.io.IOException
	{
		Object reply;
		int status = 200;
		try
		{
			if (!"POST".equals(exchange.getRequestMethod()))
				throw new IllegalArgumentException("POST a serialized request");
			ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;com.branovia.**;psdi.**;!*"));
			reply = call((Object[]) in.readObject());
		}
		catch (InvocationTargetException e)
		{
			reply = e.getCause();
			status = 500;
		}
		catch (Exception e)
		{
			reply = e;
			status = e instanceof MXApplicationException && "nosession".equals(((MXApplicationException) e).getErrorKey()) ? 401 : 500;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(reply);
		}
		exchange.sendResponseHeaders(status, bytes.size());
		try (OutputStream out = exchange.getResponseBody())
		{
			bytes.writeTo(out);
		}
	}

	private Object call(Object[] request) throws Exception
	{
		String target = (String) request[0];
		Object[] args = (Object[]) request[4];
		if (target.equals("signin"))
		{
			SecurityService security = (SecurityService) MXServer.getMXServer().lookup("SECURITY");
			UserInfo userInfo = security.authenticateUser((String) args[0], (String) args[1]);
			// the mobile id is written into SQL as a number, so nothing else may pass
			if (!((String) args[3]).matches("[0-9]{1,18}"))
				throw new MXApplicationException("mobile", "invalidmobileid", new Object[] { args[3] });
			MobileUserInfo mobileUserInfo = new MobileUserInfo(userInfo, (String) args[2], (String) args[3]);
			Object bean = service.getMobileAppServiceBean(mobileUserInfo);
			String name = service.getMobileWebServiceInterface(mobileUserInfo);
			Class iface = name == null ? MobileAppServiceBeanRemote.class : Class.forName(name);
			if (!MobileAppServiceBeanRemote.class.isAssignableFrom(iface))
				throw new IllegalArgumentException("not a bean interface: " + name);
			String session = UUID.randomUUID().toString();
			sessions.put(session, bean);
			interfaces.put(session, iface);
			return session;
		}
		if (target.equals("service"))
		{
			Class[] types = (Class[]) request[3];
			for (int i = 0; i < types.length; i++)
				if (types[i] != String.class)
					throw new IllegalArgumentException("not open to devices: " + request[2]);
			return MobileAppServiceRemote.class.getMethod((String) request[2], types).invoke(service, args);
		}
		Object bean = request[1] == null ? null : sessions.get(request[1]);
		if (bean == null)
			throw new MXApplicationException("access", "nosession");
		if (target.equals("signout"))
		{
			sessions.remove(request[1]);
			interfaces.remove(request[1]);
			UnicastRemoteObject.unexportObject((java.rmi.Remote) bean, true);
			return null;
		}
		if (target.equals("bean"))
			return ((Class) interfaces.get(request[1])).getMethod((String) request[2], (Class[]) request[3]).invoke(bean, args);
		throw new IllegalArgumentException("unknown target " + target);
	}
}
