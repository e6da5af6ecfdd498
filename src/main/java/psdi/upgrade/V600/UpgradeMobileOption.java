/*
 * Clears the hasld flag on six MOBILEWO mobile options when the table has that column. It then
 * sets MAXDOWNLOADKB to 500 if its value is null or empty.
 */
package psdi.upgrade.V600;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;

public class UpgradeMobileOption extends UpgradeMobileBase
  implements UpgConstants
{
  private static final String MOBILEOPTION_TABLE_NAME = "MOBILEOPTION";

  public UpgradeMobileOption(CommonShell shell)
    throws Exception
  {
    super(shell);
  }

  public boolean process()
    throws Exception
  {
    update();

    return true;
  }

  private void update()
    throws Exception, SQLException
  {
    String[] optionNames = new String[6];

    optionNames[0] = "ASSETWHERECLAUSE";
    optionNames[1] = "ATTACHEXTENSIONS";
    optionNames[2] = "DOCEXTRACTFOLDER";
    optionNames[3] = "LOCATIONWHERECLAUSE";
    optionNames[4] = "MAXDOWNLOADKB";
    optionNames[5] = "MULTILABORTIMERS";

    // The check goes through the cached lookup in the base class; without a hasld column all six
    // updates are skipped.
    if (hasLDColumn(MOBILEOPTION_TABLE_NAME))
    {
      String template = "update mobileoption set hasld=0 where name='<name>' and app='MOBILEWO'";

      ArrayList statements = new ArrayList();

      for (int j = 0; j < optionNames.length; j++)
      {
        String sql = template.replace("<name>", optionNames[j]);

        statements.add(sql);
      }

      doSql(statements);
    }

    Statement statement = getDbConnection().createStatement();

    try
    {
      ResultSet resultSet = statement.executeQuery("select value from mobileoption where name='MAXDOWNLOADKB' and app='MOBILEWO'");

      // Only the first matching row is read. If no MAXDOWNLOADKB row exists for MOBILEWO, nothing
      // is inserted or changed.
      if (resultSet.next())
      {
        String value = resultSet.getString(1);

        if ((value == null) || (value.equals("")))
        {
          doSql("update mobileoption set value='500' where name='MAXDOWNLOADKB' and app='MOBILEWO'");
        }
      }
    }
    finally
    {
      // Closing in finally releases the statement, and with it the result set, even when the query
      // or the update throws.
      statement.close();
    }
  }
}
