/*
 * Runs upgrade scripts against fresh H2 in-memory databases that imitate Oracle, SQL Server or
 * DB2, and checks the rows and schema they leave behind. Each test opens its own database through
 * open, which loads the same starting script. The test then calls AutoUpgradeTemplate.run with a
 * script class name and reads the results back as strings built by rows. Tests of schema
 * declarations go through the nested Script, whose static arrays a test fills before run and whose
 * init hands them to the template and clears them. UpgradeMobileDataGroup is also called directly
 * to check column detection and how sequence calls are rewritten.
 */
package psdi.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

import psdi.configure.CommonShell;
import psdi.mobile.en.AutoUpgradeTemplateMob;
import psdi.script.AutoUpgradeTemplate;
import psdi.upgrade.V600.UpgradeMobileDataGroup;

public class UpgradeScriptsTest
{
	/**
	 * Counts the databases opened in this JVM so that each connection gets a new name (upgrade1,
	 * upgrade2, ...) and no test sees another test's rows.
	 */
	private static int databases;

	/**
	 * mode picks H2's compatibility mode, so the upgrade code sees Oracle, MSSQLServer or DB2
	 * behaviour. NON_KEYWORDS=VALUE lets VALUE serve as a column name, as in mobileoption.
	 */
	private static Connection open(String mode) throws SQLException
	{
		// named, as H2's full-text search refuses an unnamed in-memory database
		Connection con = DriverManager.getConnection("jdbc:h2:mem:upgrade" + (++databases) + ";NON_KEYWORDS=VALUE;MODE=" + mode);
		// Every database starts from this same classpath script, so the expected ids and counts in
		// the tests depend on its rows.
		con.createStatement().execute("runscript from 'classpath:/upgrade/host.sql'");
		return con;
	}

	/**
	 * Turns a result into nested lists of column strings in select order and returns their
	 * toString. A SQL null prints as null, no rows gives "[]", and two one-column rows give "[[4],
	 * [5]]".
	 */
	private static String rows(Connection con, String sql) throws SQLException
	{
		ResultSet rs = con.createStatement().executeQuery(sql);
		ArrayList rows = new ArrayList();
		while (rs.next())
		{
			ArrayList row = new ArrayList();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				row.add(rs.getString(i));
			rows.add(row);
		}
		return rows.toString();
	}

	/**
	 * In Oracle mode the new MOBDATAMAN rows are numbered from 100, while the SQL Server test
	 * below gets 4 and 5 from maxsequence. SAVE grants READ as well and is the only option with
	 * esigenabled and hasld set to 1.
	 */
	@Test
	public void copiesSecurityGroupOptionsToMobdataman() throws Exception
	{
		Connection con = open("Oracle");
		AutoUpgradeTemplate.run(con, "psdi.mobile.en.V7110_09", null);

		assertEquals("[[100, READ, Access Security Groups, 0, null, EN, 0], [101, SAVE, Save the group's data, 1, READ, EN, 1]]",
				rows(con, "select sigoptionid, optionname, description, esigenabled, alsogrants, langcode, hasld from sigoption where app = 'MOBDATAMAN' order by 1"));
		assertEquals("[[100, MAXADMIN, READ], [101, MAXADMIN, SAVE]]",
				rows(con, "select applicationauthid, groupname, optionname from applicationauth where app = 'MOBDATAMAN' order by 1"));
		assertEquals("[[100, APPTOOL, 2, OPTION, SAVE, Save Group, save.gif, S]]",
				rows(con, "select maxmenuid, menutype, position, elementtype, keyvalue, headerdescription, image, accesskey from maxmenu where moduleapp = 'MOBDATAMAN'"));
		// the declared table exists already: it gets the declared column it lacks
		assertEquals("[[DEVICEONLY, YES]]", rows(con, "select column_name, is_nullable from information_schema.columns where table_name = 'MOBILEOPTION' and column_name = 'DEVICEONLY'"));
	}

	@Test
	public void sqlServerCopyNumbersFromMaxIdAndReservesTheNext() throws Exception
	{
		Connection con = open("MSSQLServer");
		AutoUpgradeTemplate.run(con, "psdi.mobile.en.V7110_09", null);

		assertEquals("[[4, READ], [5, SAVE]]", rows(con, "select sigoptionid, optionname from sigoption where app = 'MOBDATAMAN' order by 1"));
		assertEquals("[[4]]", rows(con, "select maxmenuid from maxmenu where moduleapp = 'MOBDATAMAN'"));
		// maxreserved ends one past the last number used: sigoption took 4 and 5, leaving 6;
		// maxmenu took 4, leaving 5.
		assertEquals("[[APPLICATIONAUTHSEQ, 6], [MAXMENUSEQ, 5], [SIGOPTIONSEQ, 6]]",
				rows(con, "select sequencename, maxreserved from maxsequence where sequencename in ('SIGOPTIONSEQ', 'APPLICATIONAUTHSEQ', 'MAXMENUSEQ') order by 1"));
	}

	/**
	 * The CI group is added with id 100 and a null where clause. Every older group keeps its id
	 * but gets a where clause that has to execute against its own object.
	 */
	@Test
	public void dataGroupAddsCIAndRewritesWhereClausesThatRun() throws Exception
	{
		Connection con = open("Oracle");
		AutoUpgradeTemplate.run(con, "psdi.upgrade.V600.UpgradeMobileDataGroup", null);

		assertEquals("[[100, CI, null, ADDITIONAL, 0, EN]]",
				rows(con, "select mobiledatagroupid, objectname, whereclause, datatype, hasld, langcode from mobiledatagroup where datagroup = 'CI' and app = 'MOBILEWO'"));
		// each rewritten clause selects from its group's object, :date bound as the server does
		Statement stmt = con.createStatement();
		// The rows are read through a second Statement because running each clause on stmt would
		// close this ResultSet; a JDBC Statement holds only one open result.
		ResultSet rs = con.createStatement().executeQuery("select objectname, whereclause from mobiledatagroup where mobiledatagroupid < 100");
		int n = 0;
		for (; rs.next(); n++)
		{
			assertFalse(rs.getString(2).equals("old"));
			stmt.executeQuery("select count(*) from " + rs.getString(1) + " where " + rs.getString(2).replace(":date", "current_date"));
		}
		// Exactly eight groups below id 100 are checked, so a group dropped or added by the script
		// shows up here. Any clause that does not run throws above and fails the test.
		assertEquals(8, n);
		assertEquals("[[itemnum in (select itemnum from inventory where status in (select value from synonymdomain where domainid='ITEMSTATUS' and (maxvalue='ACTIVE' or maxvalue='PENDOBS')))]]",
				rows(con, "select whereclause from mobiledatagroup where datagroup = 'INVCOST'"));
	}

	/**
	 * After the script, MOBILEWO rows have hasld 0 and an empty MAXDOWNLOADKB becomes 500. The
	 * MOBILEINV rows keep hasld 1 and a null MAXDOWNLOADKB.
	 */
	@Test
	public void optionResetsHasldAndDefaultsAnEmptyDownloadSize() throws Exception
	{
		Connection con = open("Oracle");
		AutoUpgradeTemplate.run(con, "psdi.upgrade.V600.UpgradeMobileOption", null);

		assertEquals("[[MOBILEINV, 1], [MOBILEWO, 0]]", rows(con, "select app, max(hasld) from mobileoption group by app order by 1"));
		assertEquals("[[MOBILEINV, null], [MOBILEWO, 500]]", rows(con, "select app, value from mobileoption where name = 'MAXDOWNLOADKB' order by 1"));
		assertEquals("[[pdf]]", rows(con, "select value from mobileoption where name = 'ATTACHEXTENSIONS'"));
	}

	/**
	 * Only id 6 (LABOR) is left below 100, and the eight new rows take the consecutive ids 100
	 * through 107.
	 */
	@Test
	public void supportDataInsertsEightRowsAndDeletesFive() throws Exception
	{
		Connection con = open("Oracle");
		AutoUpgradeTemplate.run(con, "psdi.upgrade.V600.UpgradeMobileSupportData", null);

		assertEquals("[[6, LABOR]]", rows(con, "select mobsupportdataid, datagroupname from mobsupportdata where mobsupportdataid < 100"));
		assertEquals("[[8, 100, 107]]", rows(con, "select count(*), min(mobsupportdataid), max(mobsupportdataid) from mobsupportdata where mobsupportdataid >= 100"));
		assertEquals("[[Failure Report, WORKORDER, 1, WORKORDER, MOBILEWO]]",
				rows(con, "select description, parent, download, referencename, app from mobsupportdata where datagroupname = 'FAILUREREPORT'"));
	}

	/**
	 * Column detection ignores case, since the names are passed in both cases. Once langcode and
	 * hasld are dropped, both scripts still run and write their rows without those columns.
	 */
	@Test
	public void langcodeAndHasldAreWrittenOnlyWhereTheColumnsExist() throws Exception
	{
		Connection con = open("Oracle");
		UpgradeMobileDataGroup step = new UpgradeMobileDataGroup(new CommonShell(con));
		assertTrue(step.hasLangCodeColumn("mobiledatagroup"));
		assertTrue(step.hasLDColumn("MOBILEOPTION"));

		con.createStatement().execute("alter table mobiledatagroup drop column langcode");
		con.createStatement().execute("alter table mobileoption drop column hasld");
		step = new UpgradeMobileDataGroup(new CommonShell(con));
		assertFalse(step.hasLangCodeColumn("MOBILEDATAGROUP"));
		assertFalse(step.hasLDColumn("mobileoption"));

		AutoUpgradeTemplate.run(con, "psdi.upgrade.V600.UpgradeMobileDataGroup", null);
		AutoUpgradeTemplate.run(con, "psdi.upgrade.V600.UpgradeMobileOption", null);
		assertEquals("[[100]]", rows(con, "select mobiledatagroupid from mobiledatagroup where datagroup = 'CI'"));
		assertEquals("[[500]]", rows(con, "select value from mobileoption where name = 'MAXDOWNLOADKB' and app = 'MOBILEWO'"));
	}

	/**
	 * Oracle keeps SEQ.nextval and DB2 gets "nextval for SEQ". SQL Server gets a literal number
	 * taken from maxsequence, and each call reserves the next one, so two calls give 9 and then
	 * 10.
	 */
	@Test
	public void nextvalIsRewrittenForDB2AndSqlServerOnly() throws Exception
	{
		String sql = "insert into mobiledatagroup (mobiledatagroupid) values ( MOBILEDATAGROUPSEQ.nextval )";
		assertEquals(sql, new UpgradeMobileDataGroup(new CommonShell(open("Oracle"))).reformatForDB(sql));
		assertEquals("insert into mobiledatagroup (mobiledatagroupid) values ( nextval for MOBILEDATAGROUPSEQ )",
				new UpgradeMobileDataGroup(new CommonShell(open("DB2"))).reformatForDB(sql));

		Connection con = open("MSSQLServer");
		UpgradeMobileDataGroup step = new UpgradeMobileDataGroup(new CommonShell(con));
		assertEquals("insert into mobiledatagroup (mobiledatagroupid) values ( 9 )", step.reformatForDB(sql));
		assertEquals("insert into mobiledatagroup (mobiledatagroupid) values ( 10 )", step.reformatForDB(sql));
	}

	/** A script that declares what the test gives it. */
	public static class Script extends AutoUpgradeTemplateMob
	{
		/**
		 * AutoUpgradeTemplate.run receives only the class name, so a test's declarations reach the
		 * instance through these statics.
		 */
		static String[][] columns, notNullColumns, sameas, textSearch;
		static String[][][] descIndexes;

		public Script(Connection con, HashMap params, PrintStream out) throws Exception
		{
			super(con, params, out);
		}

		/**
		 * Clearing the statics after copying them means each test's declarations serve one run
		 * only; a test that sets nothing leaves the template arrays null.
		 */
		protected void init()
		{
			newPColumns = columns;
			newPNotNullColumns = notNullColumns;
			sameasNPcolsNewNPTables = sameas;
			newTextSearchIndexArray = textSearch;
			newDescIndexArray = descIndexes;
			columns = notNullColumns = sameas = textSearch = null;
			descIndexes = null;
		}
	}

	/**
	 * The maxattribute rows decide the column types: LEAD becomes a nullable UPPER of length 30
	 * and WOPRIORITY a required INTEGER. The third entry, 3, fills the existing workorder row, and
	 * the attribute is given number 5.
	 */
	@Test
	public void newColumnsAreAddedAsTheirAttributesSay() throws Exception
	{
		Connection con = open("Oracle");
		con.createStatement().execute("insert into maxattribute values ('WORKORDER', 'LEAD', 0, 'UPPER', 30, 0, 0, null, null), ('WORKORDER', 'WOPRIORITY', 0, 'INTEGER', 12, 0, 1, null, null)");
		Script.columns = new String[][] { { "workorder", "lead" } };
		Script.notNullColumns = new String[][] { { "workorder", "wopriority", "3" } };
		AutoUpgradeTemplate.run(con, Script.class.getName(), null);

		assertEquals("[[LEAD, CHARACTER VARYING, YES], [WOPRIORITY, INTEGER, NO]]",
				rows(con, "select column_name, data_type, is_nullable from information_schema.columns where table_name = 'WORKORDER' and column_name in ('LEAD', 'WOPRIORITY') order by 1"));
		assertEquals("[[3]]", rows(con, "select wopriority from workorder"));
		assertEquals("[[5]]", rows(con, "select attributeno from maxattribute where attributename = 'WOPRIORITY'"));
	}

	/**
	 * The entry reads object, attribute, same-as object, same-as attribute. MOBWO.WONUM starts as
	 * ALN of length 5 and ends with WORKORDER.WONUM's UPPER of length 10.
	 */
	@Test
	public void sameAsAttributeTakesTheOthersType() throws Exception
	{
		Connection con = open("Oracle");
		con.createStatement().execute("insert into maxattribute values ('MOBWO', 'WONUM', 1, 'ALN', 5, 0, 0, null, null)");
		Script.sameas = new String[][] { { "MOBWO", "WONUM", "WORKORDER", "WONUM" } };
		AutoUpgradeTemplate.run(con, Script.class.getName(), null);

		assertEquals("[[WORKORDER, WONUM, UPPER, 10]]", rows(con, "select sameasobject, sameasattribute, maxtype, length from maxattribute where objectname = 'MOBWO'"));
	}

	/**
	 * Both modes must build the same H2 full-text index over the two columns, joined as
	 * DESCRIPTION,WONUM. The word seal is found through the description column and 1001 through
	 * wonum.
	 */
	@Test
	public void textSearchIndexesFindTheirColumnsWords() throws Exception
	{
		String[] modes = { "Oracle", "MSSQLServer" };
		for (int i = 0; i < modes.length; i++)
		{
			Connection con = open(modes[i]);
			Script.textSearch = new String[][] { { "workorder", "description", "1" }, { "workorder", "wonum", "1" } };
			AutoUpgradeTemplate.run(con, Script.class.getName(), null);

			assertEquals("[[WORKORDER, DESCRIPTION,WONUM]]", rows(con, "select \"TABLE\", columns from ft.indexes"));
			assertEquals("[[1]]", rows(con, "select count(*) from ft_search('seal', 0, 0)"));
			assertEquals("[[1]]", rows(con, "select count(*) from ft_search('1001', 0, 0)"));
		}
	}

	/**
	 * The entry holds the table, the index name, all of the index's columns, and the columns that
	 * sort descending. reportdate is therefore stored as D and ticketid as A, both in maxsyskeys
	 * and in the rebuilt index.
	 */
	@Test
	public void descendingIndexIsMadeAgainWithItsDescendingColumns() throws Exception
	{
		Connection con = open("Oracle");
		Script.descIndexes = new String[][][] { { { "ticket" }, { "ticket_ndx9" }, { "reportdate", "ticketid" }, { "reportdate" } } };
		AutoUpgradeTemplate.run(con, Script.class.getName(), null);

		assertEquals("[[REPORTDATE, D], [TICKETID, A]]", rows(con, "select colname, ordering from maxsyskeys where ixname = 'TICKET_NDX9' order by colseq"));
		assertEquals("[[REPORTDATE, DESC], [TICKETID, ASC]]",
				rows(con, "select column_name, ordering_specification from information_schema.index_columns where index_name = 'TICKET_NDX9' order by ordinal_position"));
	}

	/**
	 * With mobileoption dropped, the script builds the whole declared table in its declared column
	 * order, with only NAME and APP not null. It also makes the declared TICKET_NDX8 and
	 * WORKORDER_NDX22 indexes.
	 */
	@Test
	public void declaredNewTableAndIndexesAreMade() throws Exception
	{
		Connection con = open("Oracle");
		con.createStatement().execute("drop table mobileoption");
		AutoUpgradeTemplate.run(con, "psdi.mobile.en.V7110_09", null);

		assertEquals("[[VALUE, YES], [DESCRIPTION, YES], [NAME, NO], [APP, NO], [LANGCODE, YES], [DEVICEONLY, YES]]",
				rows(con, "select column_name, is_nullable from information_schema.columns where table_name = 'MOBILEOPTION' order by ordinal_position"));
		assertEquals("[[TICKET_NDX8, AFFECTEDPERSON], [TICKET_NDX8, REPORTEDBY], [WORKORDER_NDX22, SUPERVISOR], [WORKORDER_NDX22, INSPECTOR]]",
				rows(con, "select index_name, column_name from information_schema.index_columns where index_name like '%NDX%' order by 1, ordinal_position"));
	}
}
