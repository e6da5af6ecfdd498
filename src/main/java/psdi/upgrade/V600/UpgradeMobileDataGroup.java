/*
 * Adds a CI data group to MOBILEWO and then rewrites the where clauses of eight existing data
 * groups. process runs insert before update. insert builds its column list around whether the
 * table has a langcode column and passes the statement through reformatForDB. update fills a text
 * template once per group and sends all eight statements to doSql together.
 */
package psdi.upgrade.V600;

import java.sql.SQLException;
import java.util.ArrayList;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;

public class UpgradeMobileDataGroup extends UpgradeMobileBase
  implements UpgConstants
{
  private static final String MOBILEDATAGROUP_TABLE_NAME = "MOBILEDATAGROUP";
  private static final String MOBILEDATAGROUP_SEQ_NAME = "MOBILEDATAGROUPSEQ";

  public UpgradeMobileDataGroup(CommonShell shell)
    throws Exception
  {
    super(shell);
  }

  /**
   * Always returns true; a failure surfaces as an exception from insert or update.
   */
  public boolean process()
    throws Exception
  {
    insert();
    update();

    return true;
  }

  private void update()
    throws Exception
  {
    // Each row holds the datagroup name, its app and the new where clause. The array has exactly
    // eight rows, so adding a group means enlarging it.
    String[][] dataGroups = new String[8][3];

    dataGroups[0][0] = "COUNT_ASSIGNED";
    dataGroups[0][1] = "MOBILEINV";
    dataGroups[0][2] = "itemnum in (select itemnum from item where rotating =0) and itemnum in (select itemnum from inventory where status in (select value from synonymdomain where domainid='ITEMSTATUS' and (maxvalue='ACTIVE' or maxvalue='PENDOBS')))";

    dataGroups[1][0] = "INVBALANCES";
    dataGroups[1][1] = "MOBILEINV";
    dataGroups[1][2] = "(lotnum is null or lotnum not in(select bal.lotnum from invbalances bal, invlot lot where lot.useby  < :date and bal.itemnum = lot.itemnum and bal.location = lot.location and bal.lotnum = lot.lotnum and bal.siteid = lot.siteid and bal.itemsetid = lot.itemsetid)) and itemnum in (select itemnum from inventory where (status in (select value from synonymdomain where domainid='ITEMSTATUS' and (maxvalue='ACTIVE' or maxvalue='PENDOBS'))))";

    dataGroups[2][0] = "INVCOST";
    dataGroups[2][1] = "MOBILEINV";
    dataGroups[2][2] = "itemnum in (select itemnum from inventory where status in (select value from synonymdomain where domainid='ITEMSTATUS' and (maxvalue='ACTIVE' or maxvalue='PENDOBS')))";

    dataGroups[3][0] = "ITEM";
    dataGroups[3][1] = "MOBILEWO";
    dataGroups[3][2] = "itemtype IN (SELECT value FROM synonymdomain WHERE MAXVALUE = 'ITEM' AND domainid = 'ITEMTYPE') AND   (itemnum IN (SELECT itemnum FROM itemorginfo WHERE status IN (SELECT value FROM synonymdomain WHERE domainid = 'ITEMSTATUS' AND   MAXVALUE = 'ACTIVE')) OR itemnum IN (SELECT itemnum FROM inventory WHERE status IN (SELECT value FROM synonymdomain WHERE domainid = 'ITEMSTATUS' AND   MAXVALUE IN ('ACTIVE','PENDOBS'))))";

    dataGroups[4][0] = "RESERVATIONS";
    dataGroups[4][1] = "MOBILEINV";
    dataGroups[4][2] = "reservedqty > 0 and location is not null and itemnum in (select itemnum from inventory where status in (select value from synonymdomain where domainid='ITEMSTATUS' and (maxvalue='ACTIVE' or maxvalue='PENDOBS')))";

    dataGroups[5][0] = "STDSERVICE";
    dataGroups[5][1] = "MOBILEWO";
    dataGroups[5][2] = "(itemnum IN (SELECT itemnum FROM itemorginfo WHERE status IN (SELECT value FROM synonymdomain WHERE domainid = 'ITEMSTATUS' AND   MAXVALUE = 'ACTIVE')))";

    dataGroups[6][0] = "TOOL";
    dataGroups[6][1] = "MOBILEWO";
    dataGroups[6][2] = "(itemnum IN (SELECT itemnum FROM itemorginfo WHERE status IN (SELECT value FROM synonymdomain WHERE domainid = 'ITEMSTATUS' AND   MAXVALUE = 'ACTIVE')) OR itemnum IN (SELECT itemnum FROM inventory WHERE status IN (SELECT value FROM synonymdomain WHERE domainid = 'ITEMSTATUS' AND   MAXVALUE IN ('ACTIVE','PENDOBS'))))";

    dataGroups[7][0] = "TRANSFERS";
    dataGroups[7][1] = "MOBILEINV";
    dataGroups[7][2] = "itemnum in (select itemnum from item where rotating =0) and itemnum in (select itemnum from inventory where status in (select value from synonymdomain where domainid='ITEMSTATUS' and (maxvalue='ACTIVE' or maxvalue='PENDOBS')))";

    // Only rows that match both datagroup and app change; a group missing from the table leaves
    // its update with no effect.
    String template = "update mobiledatagroup set whereclause='<whereclause>' where datagroup='<datagroup>' and app='<app>'";

    ArrayList statements = new ArrayList();

    for (int i = 0; i < dataGroups.length; i++)
    {
      // Single quotes in the where clause are doubled before it is substituted, so
      // domainid='ITEMSTATUS' lands in the literal as domainid=''ITEMSTATUS''. It is substituted
      // last, so its text is not scanned for the other placeholders.
      String sql = template.replace("<datagroup>", dataGroups[i][0]).replace("<app>", dataGroups[i][1]).replace("<whereclause>", dataGroups[i][2].replaceAll("'", "''"));

      statements.add(sql);
    }

    doSql(statements);
  }

  private void insert()
    throws Exception, SQLException
  {
    String str = "insert into mobiledatagroup  (mobiledatagroupid, datagroup, app, description, objectname, whereclause, datatype, hasld ";

    // The langcode column and its 'EN' value are added under the same check, keeping the column
    // and value counts equal. The second check reads the cached answer.
    if (hasLangCodeColumn(MOBILEDATAGROUP_TABLE_NAME))
    {
      str = str + ", langcode";
    }

    // The id comes from MOBILEDATAGROUPSEQ.nextval in the statement text, and reformatForDB then
    // rewrites the statement for DB2 or SQL Server.
    str = str + " ) values ( MOBILEDATAGROUPSEQ.nextval , 'CI' , 'MOBILEWO' , null , 'CI' , null , 'ADDITIONAL' , 0 ";

    if (hasLangCodeColumn(MOBILEDATAGROUP_TABLE_NAME))
    {
      str = str + ",'EN'";
    }

    // The closing parenthesis is appended after the optional value, so both layouts end the same
    // way.
    str = str + ")";

    str = reformatForDB(str);
    doSql(str);
  }
}
