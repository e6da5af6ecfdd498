// Stand-in for the host server's logger, written over java.util.logging.
package psdi.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MXLogger
{
	private final Logger logger;

	MXLogger(String name)
	{
		logger = Logger.getLogger(name);
	}

	public boolean isDebugEnabled()
	{
		return logger.isLoggable(Level.FINE);
	}

	public boolean isErrorEnabled()
	{
		return logger.isLoggable(Level.SEVERE);
	}

	public void debug(Object msg)
	{
		logger.fine(String.valueOf(msg));
	}

	public void info(Object msg)
	{
		logger.info(String.valueOf(msg));
	}

	public void warn(Object msg)
	{
		logger.warning(String.valueOf(msg));
	}

	public void error(Object msg)
	{
		logger.severe(String.valueOf(msg));
	}

	public void error(Object msg, Throwable t)
	{
		logger.log(Level.SEVERE, String.valueOf(msg), t);
	}
}
