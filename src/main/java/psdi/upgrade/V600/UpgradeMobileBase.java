/*
 * Shared base for the mobile upgrade steps. It caches, per upper-cased table name, whether a table
 * has a langcode or hasld column, and it rewrites SQL for DB2 or SQL Server through CommonShell.
 */
package psdi.upgrade.V600;

import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgTemplate;
import psdi.configure.Util;

public abstract class UpgradeMobileBase extends UpgTemplate
{
  /**
   * Keyed by upper-cased table name, so table and TABLE share one entry; each instance keeps its
   * own cache.
   */
  HashMap langCodeMap = new HashMap();
  HashMap ldCodeMap = new HashMap();

  public UpgradeMobileBase(CommonShell shell)
    throws Exception
  {
    super(shell);
  }

  /**
   * The first call for a table asks nativeColumnExists and stores the answer; later calls read the
   * stored Boolean.
   */
  public boolean hasLangCodeColumn(String tableName)
    throws Exception
  {
    boolean hasColumn = false;

    tableName = tableName.toUpperCase();

    if (!langCodeMap.containsKey(tableName))
    {
      hasColumn = getUtil().nativeColumnExists(tableName, "langcode");
      langCodeMap.put(tableName, new Boolean(hasColumn));
    }
    else
    {
      hasColumn = ((Boolean)langCodeMap.get(tableName)).booleanValue();
    }

    return hasColumn;
  }

  public boolean hasLDColumn(String tableName)
    throws Exception
  {
    boolean hasColumn = false;

    tableName = tableName.toUpperCase();

    if (!ldCodeMap.containsKey(tableName))
    {
      hasColumn = getUtil().nativeColumnExists(tableName, "hasld");
      ldCodeMap.put(tableName, new Boolean(hasColumn));
    }
    else
    {
      hasColumn = ((Boolean)ldCodeMap.get(tableName)).booleanValue();
    }

    return hasColumn;
  }

  public String reformatForDB(String sql)
    throws Exception
  {
    String str = sql;

    // Any other database type gets the input string back unchanged.
    if (getDbIn() == Util.DB_DB2) {
      str = CommonShell.reformatForDB2(getDbConnection(), sql);
    }
    else if (getDbIn() == Util.DB_SQLSVR)
    {
      str = CommonShell.reformatForSqlsvr(getDbConnection(), sql);
    }

    return str;
  }
}
