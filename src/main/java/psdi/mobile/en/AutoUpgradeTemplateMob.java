/*
 * Extends the upgrade-script base class with mobile steps and with helpers for cloning application
 * metadata. Its overrides (validation, attribute numbering, sameas fix-up, column adding, indexes,
 * process) each call the superclass version first. They then work through the protected arrays a
 * subclass fills in: new not-null persistent columns, sameas columns of new non-persistent tables,
 * descending indexes and text search indexes. The helpers read rows of the source app or object
 * over the inherited connection and build insert statements in Oracle, DB2 or SQL Server syntax,
 * chosen by dbIn. Most batches run through executeSql with a trailing commit; the attribute copy
 * runs its own prepared statements. Output to out is optional and only written when a stream was
 * given.
 */
package psdi.mobile.en;

import java.io.PrintStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import psdi.configure.CommonShell;
import psdi.script.AutoUpgradeTemplate;

/** 
 * This is a support class for auto-generated upgrade scripts additional features for mobile 
 */
public abstract class AutoUpgradeTemplateMob extends AutoUpgradeTemplate
{
	/**
	 * [i] = table / column / sameas object / sameas attribute
	 */
	protected String[][] sameasNPcolsNewNPTables = null;

	/**
	 * [i] = table / column / text search level
	 */
	protected String[][] newTextSearchIndexArray = null;
	
	/**
	 * [i][j][k] 
	 * [0][0] = &lt;table&gt;
	 * [1][0] = &lt;new index name&gt;
	 * [2][?] = &lt;column&gt;
	 * [3][?] = &lt;descending column&gt;
	 */
	protected String[][][] newDescIndexArray = null;

	/**
	 * [i] = table / column / default value, optionally followed by two further
	 * entries where [3] and [4] are the sameas object and sameas attribute
	 */
	protected String[][] newPNotNullColumns = null;
	
    /**
     * Builds the template with no parameter map and no output stream, so the helpers below that
     * print to out write nothing.
     */
    public AutoUpgradeTemplateMob(Connection con) throws Exception
    {
        this(con, (HashMap) null, null);
    }
    
    /**
     * Same as the connection-only form, but keeps the stream so statements and bind values can be
     * logged to it.
     */
    public AutoUpgradeTemplateMob(Connection con, PrintStream out) throws Exception
    {
        this(con, (HashMap) null, out);
    }
    
    /**
     * All setup is passed to the superclass; this class adds no state of its own beyond the
     * protected arrays.
     */
    public AutoUpgradeTemplateMob(Connection con, HashMap params, PrintStream out) throws Exception
    {
        super(con, params, out);
    }
	
	/**
	 * Check for pre-conditions before executing the script. Additionally checks 
	 * the new not null persistent columns.
	 * 
	 */
	protected void validationChecks() throws Exception
	{
		// Base checks run first, so a base failure stops the script before the not-null columns
		// are examined.
		super.validationChecks();
		
		// lastTableName is never reassigned in this loop, so the table-change test is true for
		// every row and each row's table and column are checked.
		String lastTableName = "";
		String tableName = null;
		String colName = null;
		String[] nextCol = null;
		
		// ensure the native table exists and the native column doesn't exist yet
		if (newPNotNullColumns != null)
		{
			for (int i = 0; i < newPNotNullColumns.length; i++)
			{
				nextCol = newPNotNullColumns[i];
				tableName = nextCol[0];
				colName = nextCol[1];
	
				// if new table
				if (!tableName.equals(lastTableName))
				{
					// A missing table or an already present native column throws, which aborts the
					// script before any column is added.
					if (!util.nativeTableExists(tableName))
						throw new Exception("Persistent table " + tableName + " does not exist, cannot add column " + colName + ".");
					else if (util.nativeColumnExists(tableName, colName))
						throw new Exception("Cannot add column " + tableName + "." + colName + " because the native column already exists."
								+ " Apparently you are rerunning a failed patch.  You must first clean up or refresh the database.");
				}
			}
		}
	}

	/**
	 * Fix up the attributeno column for newPNotNullColumns 
	 */
	protected void fixAttributeno() throws Exception
	{
		// Base numbering runs first; the new not-null columns are then numbered on top of what the
		// table already has.
		super.fixAttributeno();
		
		String lastTableName = "";
		String tableName = null;
		String colName = null;		
		int maxcolno = 0;
		String[] nextCol = null;
		
		// number the new columns after the highest attributeno below 990 of their table
		if (newPNotNullColumns != null)
		{
			for (int i = 0; i < newPNotNullColumns.length; i++)
			{
				nextCol = newPNotNullColumns[i];
				tableName = nextCol[0];
				colName = nextCol[1];
	
				// if new table
				if (!tableName.equals(lastTableName))
				{
					// Queried only when the table changes, so rows for one table must sit next to
					// each other to get consecutive numbers. Example: a table whose highest
					// attributeno below 990 is 42, with two new rows, gets 43 and 44.
					maxcolno = util.getMaxColno(tableName, false, "attributeno < 990");
					lastTableName = tableName;
				}
	
				// Incremented before use, so the first new column gets the highest existing number
				// plus one.
				maxcolno++;
				colnoUpdateSub(tableName, colName, maxcolno);
			}
		}
	}
	
	/**
	 * Fix up "sameas" attributes.
	 */
	protected void fixSameAs() throws Exception
	{
		// Base sameas fix-up runs first, then the two mobile arrays are applied.
		super.fixSameAs();
		
		// new not null columns
		for (int i = 0; newPNotNullColumns != null && i < newPNotNullColumns.length; i++)
		{
			String[] nextCol = newPNotNullColumns[i];
			String tableName = nextCol[0];
			String colName = nextCol[1];
			// Only five-entry rows carry a sameas object and attribute in [3] and [4]; three-entry
			// rows (table, column, default) are skipped.
			if ( nextCol.length == 5)
			{	
				sameasUpdateSub(tableName, colName, nextCol[3], nextCol[4]);
			}
		}
		
		// sameas columns of new non persistent tables
		for (int i = 0; sameasNPcolsNewNPTables != null && i < sameasNPcolsNewNPTables.length; i++)
		{
			String[] nextCol = sameasNPcolsNewNPTables[i];
			// Here the sameas object and attribute sit at [2] and [3]; rows without exactly four
			// entries are skipped.
			if ( nextCol.length == 4)
			{
				String tableName = nextCol[0];
				String colName = nextCol[1];	
				sameasUpdateSub(tableName, colName, nextCol[2], nextCol[3]);
			}
		}
	}
	
	/**
	 * Adds the new persistent columns as nullable columns, then adds the new 
	 * not null columns.
	 */
	protected void nativeAddSameasColumns() throws Exception
	{
		// Base columns are added first; inherited newPColumns rows with exactly two entries
		// (table, column) are then added as nullable.
		super.nativeAddSameasColumns();
		
		for (int i = 0; newPColumns != null && i < newPColumns.length; i++)
		{
			String[] nextCol = newPColumns[i];
			if (nextCol.length == 2)
				nativeAddNullableColumnSub(nextCol[0], nextCol[1]);
		}
		// Not-null columns come last, after every nullable column has been added.
		nativeAddNotNullColumns();
	}
	
	/**
	 * New and not null persistent columns are added to existing tables.
	 */
	private void nativeAddNotNullColumns() throws Exception
	{
		// Each row needs at least three entries; [2] is the default value, which is pasted as SQL
		// text, so a string default must already carry its quotes.
		for (int i = 0; newPNotNullColumns != null && i < newPNotNullColumns.length; i++)
		{
			String[] nextCol = newPNotNullColumns[i];
			nativeAddNotNullColumnSub(nextCol[0], nextCol[1], nextCol[2]);
		}
	}

	/**
	 * Adds one column that must be not null on a table that may already hold rows. The column
	 * definition comes from the attribute metadata, and existing rows are given the default before
	 * the constraint is set.
	 */
	protected void nativeAddNotNullColumnSub(String tableName, String colName, String defaultValue) throws Exception
	{
		HashMap colinfo = null;
		Object attributeInfo = null;
		PreparedStatement pstmt = null;
		// get single column meta data
		try
		{
			// get object attribute meta data from the table meta data
			TreeMap maxattrs = (TreeMap) util.getAttributeMeta(tableName.toUpperCase(), false, true, false, false, false, null).get("$MAXATTRIBUTES");
			colinfo = (HashMap)maxattrs.get(colName.toUpperCase());

			if (colinfo == null)
				throw new Exception ("Count not retrieve metadata for " + tableName + " " + colName + ".");
		}
		catch (Exception e1)
		{
			// Any lookup failure, including the missing-column case thrown just above, surfaces as
			// this one message.
			throw new Exception ("Count not retrieve metadata for " + tableName + " " + colName + ".");
		}

		if (!util.nativeColumnExists(tableName, colName))
		{
			// Both branches yield "alter table <table> add " apart from spacing, so the column
			// line is simply appended.
			String sql = "alter table " + (dbIn == util.DB_ORACLE ? tableName.toLowerCase() + " add " : tableName.toLowerCase() + " add  ");

			// get column name and type
			String columnLine = util.buildColumnLine(colinfo, false, dbIn == util.DB_DB2, false);
			sql += columnLine;

			// DB2 adds the column and its default in one statement. For "sysdate" nothing follows
			// "with default", which lets DB2 use the default for the column type; otherwise, e.g.
			// "0", the statement ends in "with default 0".
			if (dbIn == util.DB_DB2)
			{
				// add the column together with its default value
					executeSql(sql + " with default " + ("sysdate".equalsIgnoreCase(defaultValue) ? "" : defaultValue));
			}
			else
			{
					// Other databases take three steps: add the column, set every null row to the
					// default, then enforce not null. Setting not null before the update would
					// fail on any table that already has rows.
					executeSql(sql);
					executeSql("update " + tableName.toLowerCase() + " set " + colName.toLowerCase() + " = " + defaultValue + " where " + colName.toLowerCase() + " is null ");
				
				// Oracle only needs "modify <col> not null"; SQL Server's alter column repeats the
				// full column definition from columnLine.
				String notNullSql = "alter table " + (dbIn == util.DB_ORACLE ? tableName.toLowerCase() + " modify " + colName.toLowerCase() + " not null ": tableName.toLowerCase() + " alter column " + columnLine + " not null ");	
				executeSql(notNullSql);
			}
		}
		else
			throw new Exception("Column " + tableName + "." + colName + " already exists.");
	}
	
	/**
	 * Add descending and text search indexes. Nothing is added on DB2.
	 * 
	 */
	protected void newIndexes() throws Exception
	{
    	// Base indexes are built first. DB2 returns here, so no descending or text search indexes
    	// are added on DB2.
    	super.newIndexes();
    	
    	if (dbIn == util.DB_DB2)
    		return;
    	
		// Descending indexes are handled before text search indexes.
		newDescIndexes();
		nativeAddTextSearchIndexes();
	}
	
	/**
	 * Adds any text indexes that may be needed.
	 * 
	 */

	private void nativeAddTextSearchIndexes() throws Exception
	{
		// Each row is table, column and text search level.
		if (newTextSearchIndexArray == null)
			return;
		
		for (int i = 0; i < newTextSearchIndexArray.length; i++)
		{
			String[] textSearchIndex = newTextSearchIndexArray[i];
			String tabname = textSearchIndex[0];
			String colname = textSearchIndex[1];
			// The level must be a numeric string; anything else throws NumberFormatException and
			// stops the step.
			int textSearchLevel = Integer.parseInt(textSearchIndex[2]);
			
			// The table is enabled before its column when it does not yet support rich text.
			if (!util.isRichTextSupported(tabname, null))
			{
				// the table is enabled before its column
				enableTableRichTextSearch(tabname);
			}
			
			// Runs for every row, whether or not the table was just enabled.
			enableTableColRichTextSearch(tabname, colname, textSearchLevel);
		}
	}
	
	/*
	 * Helper method to enable a table for rich text search (SQL Server only)
	 * 
	 */
	protected void enableTableRichTextSearch(String table) throws Exception
	{
		// Does nothing on databases other than SQL Server.
		if (util.dbIn == util.DB_SQLSVR)
		{
			String columnName = null;
			HashMap info = null;
			boolean activateNewIndex = true;
			boolean updateMaxindex = true;
			int level = 0;
	
			// commit pending work first
			executeSql("commit");
			executeSql("commit transaction");
			
			// Passes a null column, no second column, no info map and level 0, with both index
			// flags on.
			executeSql(util.enableRichTextSearch(table, columnName, null, info, activateNewIndex, level, updateMaxindex));
			
			executeSql("commit");
		}
	}
	
	/*
	 * Helper method for enabling text search with the given text search level for the given column
	 * 
	 */	
	protected void enableTableColRichTextSearch(String table, String colname, int textSearchLevel) throws Exception
	{
		// drop existing index
		String existingIndex = util.nativeIndexExistsForColumns(table, new String[] { colname });
		
		// Any index already on exactly this column is dropped before the text search index is
		// created.
		if (existingIndex != null)
		{
			String sqlstatement = null;
			// Oracle and DB2 drop by index name; SQL Server needs the table-qualified form
			// table.index.
			if (util.dbIn == util.DB_ORACLE || dbIn == util.DB_DB2)
				sqlstatement = "drop index " + existingIndex;
			else if (util.dbIn == util.DB_SQLSVR)
				sqlstatement = "drop index " + table.toLowerCase() + "." + existingIndex.toLowerCase();

			executeSql(sqlstatement);
		}
		
		String second = null;
		HashMap info = null;
		boolean activateNewIndex = true;
		boolean updateMaxindex = true;
		ArrayList indexes = new ArrayList();
		
		// SQL Server also needs the commits around the statements and an extra activation step;
		// the empty list is passed to activateRichTextSearch.
		if (util.dbIn == util.DB_SQLSVR)
		{
			executeSql("commit");
			executeSql("commit transaction");

			executeSql(util.enableRichTextSearch(table, colname, second, info, activateNewIndex, textSearchLevel, updateMaxindex));
			executeSql(util.activateRichTextSearch(indexes, table, true));
			
			executeSql("commit");
		}
		else   // Oracle & DB2
		{
			// DB2 only gets here when a subclass calls this method directly, since newIndexes
			// returns early on DB2.
			executeSql(util.enableRichTextSearch(table, colname, second, info, activateNewIndex, textSearchLevel, updateMaxindex));
		}
	}
	
	/** 
	 * Add new descending indexes (Oracle & SQL Server only)
	 * [i][j][k]
	 * [0][0] = &lt;table&gt;
	 * [1][0] = &lt;index&gt;
	 * [2][*] = &lt;column&gt; 
     * [3][*] = &lt;descending column&gt;
     * 
     * @throws Exception
	 */
	private void newDescIndexes() throws Exception
	{
		// Each entry is a four-part array: [0][0] table, [1][0] index name, [2] all index columns,
		// [3] the columns to sort descending.
		if (newDescIndexArray == null)
			return;
			
		for (int i = 0; i < newDescIndexArray.length; i++)
		{
			String[][] stringsarr = newDescIndexArray[i];
			
			String[] namearr = stringsarr[0];
			String tableName = namearr[0];
			
			String[] idxarr = stringsarr[1];
			String idxName = idxarr[0];
			
			String[] colarr = stringsarr[2];
			// Check if index already exists
			String existingIndex = util.nativeIndexExistsForColumns(tableName, colarr);
			
			// Add index if doesn't exist yet
			if (existingIndex == null)
			{
				ArrayList indexSql = new ArrayList();
				
				// Add new descending index
				try	{
					// addIndex returns the SQL to run; on failure the message goes to out, if set,
					// before the exception is rethrown.
					indexSql = (ArrayList) util.addIndex(tableName, colarr, idxName, false, null);
				}
				catch (Exception e) {
					if (out != null)
						out.println(e.getMessage());
					throw e;
				}
				executeSql(indexSql);
				
				// Get the index name defined by MAXIMO
				existingIndex = util.nativeIndexExistsForColumns(tableName, colarr);
			}
			
			// Adjust column order for descending index
			String[] descarr = stringsarr[3];
			// Each descending column's key row is marked 'D'. Example: columns A and B with B
			// descending updates only the row for colname 'B'.
			for (int j = 0; j < descarr.length; j++)
			{
				String desccol = descarr[j];
				String cond = "set ordering = 'D' where ixname = '" + existingIndex + "' and colname = '" + desccol.toUpperCase() + "'";
			
				// The column name is upper-cased to match stored key rows; the index name is used
				// as returned.
				executeSql("update maxsyskeys " + cond);
			}
			
			// Re-create SQL index on table as per MAXIMO index
			recreateIndex(tableName, colarr);
		}
	}
	
	/** 
	 * Re-create indexes to ensure descending order columns are handled properly
	 * 
	 * @param table
     * @param columns
	 * @throws Exception
	 */
	protected void recreateIndex(String table, String[] columns) throws Exception
	{	
        String s = null;

        // If no index covers these columns, nothing is dropped or rebuilt.
        String theIndex = util.nativeIndexExistsForColumns(table, columns);
    		
		if (theIndex != null)
		{		
			// get index meta data for this index
			HashMap indexinfo = (HashMap) util.getIndexMeta(table, false).get(theIndex.toUpperCase());
			
			// Same per-database drop syntax as in enableTableColRichTextSearch.
			if (util.dbIn == util.DB_ORACLE || dbIn == util.DB_DB2)
				s = "drop index " + theIndex;
			else if (util.dbIn == util.DB_SQLSVR)
				s = "drop index " + table.toLowerCase() + "." + theIndex.toLowerCase();
			
			executeSql(s);
			
			
			// Rebuilds the index from the metadata read above, so the new native index reflects
			// any descending flags.
			executeSql(util.buildIndexStatement(indexinfo, true, true));
		}
	}
	
	/**
	 * Both overloads only forward to the superclass. The cloning helpers send their batches
	 * through them; the attribute copy runs its own prepared statements.
	 */
	public void executeSql(AbstractList alist) throws Exception {
		super.executeSql(alist);
	}
	
	public void executeSql(String s) throws Exception {
		super.executeSql(s);
	}
	
	/**
	 * Returns path to content file that defines non-persistent attributes for a
	 * new mobile app for which a Metadata is created programmatically.
	 *
	 * Returns an array of directory and file name. The directory is built from
	 * the class path root, "en" and the second package name segment of this class.
	 */
	public String[] getContentFileAttributes()
	{	
		// The directory is the class path root plus "en" plus the second package segment; the file
		// name is scriptFileName plus "_content.xml".
		String local = "en";
		String fname = null;
		String dir = null;

		String classname = this.getClass().getName();
		// get the second package name segment from the classname
		int ndx = classname.indexOf(".");
		int ndx2 = 0;
		if (ndx > -1)
		{
			ndx2 = classname.indexOf(".", ndx + 1);

		}
		String packageSegment = classname.substring(ndx + 1, ndx2);

		// set the file name using the script file name, excluding the package
		// and class name info
		fname = (scriptFileName + "_content.xml");

		// get the long file name of the xml file for this mobile app.
		URL furl = this.getClass().getResource("/");
		if (furl != null)
		{
			// Only %20 is turned back into a space; other URL escapes stay in the path.
			String fpath = furl.getFile().replaceAll("%20", " "); // turn %20 to
					// space
					// before anything
					// else
			if (fpath != null && fpath.length() > 1)
			{
				// Example: "/C:/app/classes/" has "classes" at 8, so dir becomes "C:/app/",
				// dropping the leading slash and everything from "classes" on.
				ndx = fpath.indexOf("classes");
				if (ndx > 1)
				{
					dir = fpath.substring(1, ndx);
				}
				else
					dir = fpath.substring(1);
			}
		}

		// Example result for the values above: "C:/app/" + separator + "en" + separator +
		// "mobile".
		String contentDir = dir + java.io.File.separator + local + java.io.File.separator + packageSegment;
		return new String[]{contentDir, fname};
	}

	
	/**
	 * Mobile project methods - Utility methods for adding new cloned apps
	 */	
	protected void addClonedApp(String originalApp, String newApp, String appDescription) throws Exception
	{
		// Creates the new app's rows by copying the source app's maxapps, sigoption,
		// applicationauth, maxmenu, appdoctype and wfapptoolbar rows in that order. All reads
		// share one Statement.
		Statement stmt = null;
		
		try
		{
			stmt = con.createStatement();
			
        	// Each copy step commits its own batch, so a failure in a later step leaves the
        	// earlier copies committed.
        	copyMaxApp(originalApp, newApp, appDescription, stmt);
        	
        	copySigOptions(originalApp, newApp, stmt);
        	
        	copyAuthorizations(originalApp, newApp, stmt);
        	
        	copyMenuItems(originalApp, newApp, stmt);
        	
        	copyDocLinks(originalApp, newApp, stmt);
        	
        	copyWorkFlowToolBar(originalApp, newApp, stmt);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// The shared statement is closed whether or not a copy step failed.
			if (stmt != null)
			{
				stmt.close();
			}
		}
	}
	

	private void copyWorkFlowToolBar(String originalApp, String newApp, Statement stmt) throws Exception, SQLException
	{
		ArrayList sqlToolBar = new ArrayList();
		// check workflow toolbar
    	ResultSet rs = stmt.executeQuery("select toolbarlocation, toolbaricon, " +
    											"toolbarsequence, processname, objectname, " +
    											"description, toolbariconactive from " +
    											"wfapptoolbar where appname = '" + originalApp + "'");
    	while (rs.next()) // get toolbar entries from source app
    	{
    		String location = "'" + rs.getString(1) + "'";
    		String icon = "'" + rs.getString(2) + "'";
    		String sequence = rs.getString(3);
    		String processName = rs.getString(4);
    		// A null process name, or the text "null", stays unquoted so it becomes SQL null in
    		// the insert.
    		if (processName != null && !processName.equals("null"))
    			processName = "'" + processName + "'";
    		String objectName = "'" + rs.getString(5) + "'";
    		// Single quotes in the description are doubled so the literal stays valid; a null
    		// description stays SQL null.
    		String description = rs.getString(6) == null ? null : "'" + rs.getString(6).replaceAll("'", "''") + "'";
    		String iconActive = "'" + rs.getString(7) + "'";
    		
    		// Oracle sequence syntax by default; DB2 gets "nextval for", and SQL Server has the
    		// statement passed through reformatForSqlsvr.
    		String insertStmt = "insert into wfapptoolbar (wfapptoolbarid, appname, " +
    									"toolbarlocation, toolbaricon, toolbarsequence, " +
    									"processname, objectname, description, " +
    									"toolbariconactive) values (wfapptoolbarseq.nextval, " +
    									"'" + newApp + "', " +
    									 location + ", " + icon + ", " +
    									 sequence + ", " + processName + ", " +
    									 objectName + ", " + description + ", " +
    									 iconActive + ")";
    		
    		if (dbIn == util.DB_DB2)
    			insertStmt = "insert into wfapptoolbar (wfapptoolbarid, appname, " +
						"toolbarlocation, toolbaricon, toolbarsequence, " +
						"processname, objectname, description, " +
						"toolbariconactive) values (nextval for wfapptoolbarseq, " +
						"'" + newApp + "', " +
						location + ", " + icon + ", " +
						sequence + ", " + processName + ", " +
						objectName + ", " + description + ", " +
						iconActive + ")";
    		else if (dbIn == util.DB_SQLSVR)
    			insertStmt = CommonShell.reformatForSqlsvr(con, insertStmt);
    		
    		sqlToolBar.add(insertStmt);
    	}
    	rs.close();
    	
    	// Nothing runs when the source app has no toolbar entries; otherwise a commit ends the
    	// batch.
    	if (!sqlToolBar.isEmpty())
    	{
    		sqlToolBar.add("commit");
    		executeSql(sqlToolBar);
    		sqlToolBar.clear();
    	}
	}

	private void copyDocLinks(String originalApp, String newApp,
			Statement stmt) throws SQLException, Exception {
		ArrayList sqlDocLinks = new ArrayList();
		// check doclinks
    	ResultSet rs = stmt.executeQuery("select doctype from appdoctype where app = '" + originalApp + "'");
    	while (rs.next()) // get doclinks from source app
    	{
    		String docType = "'" + rs.getString(1) + "'";
    		
    		String insertStmt = "insert into appdoctype (app, doctype, appdoctypeid)" +
						"values ('" + newApp + "', " + docType + ", appdoctypeseq.nextval)";
    		
    		if (dbIn == util.DB_DB2)
    			insertStmt = "insert into appdoctype (app, doctype, appdoctypeid)" +
						"values ('" + newApp + "', " + docType + ", nextval for appdoctypeseq)";
    		else if (dbIn == util.DB_SQLSVR)
    			insertStmt = CommonShell.reformatForSqlsvr(con, insertStmt);
    		
    		// copy over each of the doclinks for the source app
    		sqlDocLinks.add(insertStmt);
    	}
    	rs.close();
    	
    	// Only runs when rows were found, ending the batch with a commit.
    	if (!sqlDocLinks.isEmpty())
    	{
    		sqlDocLinks.add("commit");
    		executeSql(sqlDocLinks);
    		sqlDocLinks.clear();
    	}
	}

	private void copyMenuItems(String originalApp, String newApp, Statement stmt)
			throws SQLException, Exception {
		ArrayList sqlMaxMenu = new ArrayList();
		// check maxmenu
    	ResultSet rs = stmt.executeQuery("select menutype, position, subposition, " +
    										"elementtype, keyvalue, headerdescription, " +
    										"url, visible, image, accesskey, tabdisplay from " +
    										"maxmenu where moduleapp = '" + originalApp +
    										"' and menutype !='MODULE'");
    	
    	while (rs.next()) // get menu items from source app
    	{
    		String menuType = toSingleQuotedString(rs.getString(1), true);
    		// On DB2 position, subposition and visible go in unquoted; elsewhere they are quoted.
    		// These columns and elementtype must not be null, since toUpperCase is called on them.
    		String position = (dbIn == util.DB_DB2 ? "" : "'") + rs.getString(2).toUpperCase() + (dbIn == util.DB_DB2 ? "" : "'");
    		String subPosition = (dbIn == util.DB_DB2 ? "" : "'") + rs.getString(3).toUpperCase() + (dbIn == util.DB_DB2 ? "" : "'");
    		String elementType = "'" + rs.getString(4).toUpperCase() + "'";
    		String keyValue = toSingleQuotedString(rs.getString(5), true);
    		// Header description, url and image keep their case; menu type, key value, access key
    		// and tab display are upper-cased.
    		String headerDescription = toSingleQuotedString(rs.getString(6), false);
    		String url = toSingleQuotedString(rs.getString(7), false);
    		String visible = (dbIn == util.DB_DB2 ? "" : "'") + rs.getString(8).toUpperCase() + (dbIn == util.DB_DB2 ? "" : "'");
    		String image = toSingleQuotedString(rs.getString(9), false);
    		String accessKey = toSingleQuotedString(rs.getString(10), true);
    		String tabDisplay = toSingleQuotedString(rs.getString(11), true);
    		String newItem = "insert into maxmenu (menutype, moduleapp, position, subposition, " +
									"elementtype, keyvalue, headerdescription, url, visible, " +
									"image, accesskey, tabdisplay, maxmenuid)" +
									"values (" +
									menuType + ", '" + newApp + "', " +
									 position + ", " + subPosition + ", " + elementType + ", " +
									 keyValue + ", " + headerDescription + ", " + url + ", " + 
									 visible + ", " + image + ", " + accessKey + ", " +
									 tabDisplay + ", maxmenuseq.nextval)";
    		if (dbIn == util.DB_DB2)
    			newItem = "insert into maxmenu (menutype, moduleapp, position, subposition, " +
						"elementtype, keyvalue, headerdescription, url, visible, " +
						"image, accesskey, tabdisplay, maxmenuid)" +
						"values (" +
						menuType + ", '" + newApp + "', " +
						 position + ", " + subPosition + ", " + elementType + ", " +
						 keyValue + ", " + headerDescription + ", " + url + ", " + 
						 visible + ", " + image + ", " + accessKey + ", " +
						 tabDisplay + ", nextval for maxmenuseq)";
    		else if (dbIn == util.DB_SQLSVR)
    			newItem = CommonShell.reformatForSqlsvr(con, newItem);
    		
    		sqlMaxMenu.add(newItem);
    	}
    	rs.close();
    	
    	if (!sqlMaxMenu.isEmpty())
    	{
    		sqlMaxMenu.add("commit");
    		executeSql(sqlMaxMenu);
    		sqlMaxMenu.clear();
    	}
	}

	/**
	 * Example: "O'Neil" with makeUpperCase true gives "'O''NEIL'". A null input returns null,
	 * which concatenates into SQL as null.
	 */
	protected String toSingleQuotedString(String str, boolean makeUpperCase)
	{
		String returnStr = null;
		
		if (str != null)
		{
			str = str.replaceAll("'", "''");
			returnStr = "'" + str + "'";
			
			if (makeUpperCase)
				returnStr = returnStr.toUpperCase();
		}
		
		return returnStr;
	}
	
	private void copyAuthorizations(String originalApp, String newApp,
			Statement stmt) throws SQLException, Exception {
		ArrayList sqlAuth = new ArrayList();
		// check application authorizations
    	ResultSet rs = stmt.executeQuery("select groupname, optionname from " +
    										"applicationauth where app = '" +
    										originalApp + "'");
    	
    	while (rs.next()) // get application authorizations from source app
    	{
    		// Group and option names are upper-cased; both must be non-null in the source rows.
    		String groupName = "'" + rs.getString(1).toUpperCase() + "'";
    		String optionName = "'" + rs.getString(2).toUpperCase() + "'";
    		
    		String newItem = "insert into applicationauth (groupname, app, " +
							"optionname, applicationauthid)" +
							"values (" + groupName + ", '" +
							newApp + "', " + optionName + ", applicationauthseq.nextval)";
    		
    		if (dbIn == util.DB_DB2)
    			newItem = "insert into applicationauth (groupname, app, " +
						"optionname, applicationauthid)" +
						"values (" + groupName + ", '" +
						newApp + "', " + optionName + ", nextval for applicationauthseq)";
    		else if (dbIn == util.DB_SQLSVR)
    			newItem = CommonShell.reformatForSqlsvr(con, newItem);
    		
    		sqlAuth.add(newItem);
    	}
    	rs.close();
    	
    	if (!sqlAuth.isEmpty())
    	{
    		sqlAuth.add("commit");
    		executeSql(sqlAuth);
    		sqlAuth.clear();
    	}
	}

	private void copySigOptions(String originalApp, String newApp, Statement stmt)
			throws SQLException, Exception {
		ArrayList sqlSigOption = new ArrayList();
		// Check sigoption
        ResultSet rs = stmt.executeQuery("select optionname, description, esigenabled, " +
        									"visible, alsogrants, alsorevokes, prerequisite, " +
        									"langcode, hasld from sigoption " +
        									"where app = '" + originalApp + "'");
        
        while (rs.next())
        {
        	// Option name, description, esigenabled, visible, langcode and hasld must be non-null;
        	// alsogrants, alsorevokes and prerequisite become SQL null when empty.
        	String optionName = ("'" + rs.getString(1).toUpperCase() + "'");
        	String description = ("'" + rs.getString(2).replaceAll("'", "''") + "'");
        	// As in the menu copy, DB2 takes these flag values unquoted and other databases
        	// quoted.
        	String esigEnabled = (dbIn == util.DB_DB2 ? "" : "'") + rs.getString(3).toUpperCase() + (dbIn == util.DB_DB2 ? "" : "'");
        	String visible = (dbIn == util.DB_DB2 ? "" : "'") + rs.getString(4).toUpperCase() + (dbIn == util.DB_DB2 ? "" : "'");
        	String alsoGrants = null;
        	if (rs.getString(5) != null)
        		alsoGrants = ("'" + rs.getString(5).toUpperCase() + "'");
        	String alsoRevokes = null;
        	if (rs.getString(6) != null)
        		alsoRevokes = ("'" + rs.getString(6).toUpperCase() + "'");
        	String prerequisite = null;
        	if (rs.getString(7) != null)
        		prerequisite = ("'" + rs.getString(7).toUpperCase() + "'");
        	String langCode = ("'" + rs.getString(8).toUpperCase() + "'");
        	String hasLd = ("'" + rs.getString(9).toUpperCase() + "'");
        	String newItem = "insert into sigoption (app, optionname, description, " +
							"esigenabled, visible, alsogrants, alsorevokes, " +
							"prerequisite, sigoptionid, langcode, hasld)" +
							"values ('" + newApp + "', " + optionName + ", " + description + ", " +
							esigEnabled + ", " + visible + ", " + alsoGrants + ", " + alsoRevokes + ", " + prerequisite + ", " +
							"sigoptionseq.nextval, " + langCode + ", " + hasLd + ")";
        	
        	if (dbIn == util.DB_DB2)
        	{	
        		// The DB2 form also leaves hasld unquoted, unlike the other databases.
        		newItem = "insert into sigoption (app, optionname, description, " +
								"esigenabled, visible, alsogrants, alsorevokes, " +
								"prerequisite, sigoptionid, langcode, hasld)" +
								"values ('" + newApp + "', " + optionName + ", " + description + ", " +
								esigEnabled + ", " + visible + ", " + alsoGrants + ", " + alsoRevokes + ", " + prerequisite + ", " +
								"nextval for sigoptionseq, " + langCode + ", " + rs.getString(9).toUpperCase()
								+ ")";
        	}
        	else if (dbIn == util.DB_SQLSVR)
        	{ 
        		newItem = CommonShell.reformatForSqlsvr(con, newItem);
        	}
        	
        	sqlSigOption.add(newItem);
        }
        rs.close();
        
        if (!sqlSigOption.isEmpty())
        {
        	sqlSigOption.add("commit");
        	executeSql(sqlSigOption);
        	sqlSigOption.clear();
        }
	}

	private void copyMaxApp(String originalApp, String newApp,
			String appDescription, Statement stmt) throws SQLException, Exception
	{
		PreparedStatement insertSql = null;
        // At most the source app's rows are copied; if it has none, no maxapps row is written.
        String maxApp = "select apptype, restrictions, maintbname, app from maxapps where app = '" + originalApp + "'";
        ArrayList sqlMaxApps = new ArrayList();
        ResultSet rs = stmt.executeQuery(maxApp);
        while (rs.next())
        {
        	String appType = ("'" + rs.getString(1).toUpperCase() + "'");
        	String restrictions = null;
        	if (rs.getString(2) != null)
        		restrictions = ("'" + rs.getString(2).toUpperCase() + "'");
        	String mainTable = ("'" + rs.getString(3).toUpperCase() + "'");
        	// The source app name is stored as the new row's original app.
        	String sourceApp = ("'" + rs.getString(4).toUpperCase() + "'");
        	
        	// appDescription is placed between quotes without doubling, so it must contain no
        	// single quote.
        	String newItem = "insert into maxapps (app, description, apptype, " +
							"restrictions, maintbname, originalapp, maxappsid)" +
							"values ('" + newApp + "'" + ", '" + appDescription +
							"', " + appType + ", " + restrictions + ", " + mainTable + ", " + sourceApp + ", maxappsseq.nextval)";
        	
        	if (dbIn == util.DB_DB2)
        		newItem = "insert into maxapps (app, description, apptype, " +
						"restrictions, maintbname, originalapp, maxappsid)" +
						"values ('" + newApp + "'" + ", '" + appDescription +
						"', " + appType + ", " + restrictions + ", " + mainTable + ", " + sourceApp + ", nextval for maxappsseq)";
        	else if (dbIn == util.DB_SQLSVR)
        		newItem = CommonShell.reformatForSqlsvr(con, newItem);
        	
        	sqlMaxApps.add(newItem);
        }
        rs.close();
        
        if (!sqlMaxApps.isEmpty())
        {
        	sqlMaxApps.add("commit");
        	executeSql(sqlMaxApps);
        	sqlMaxApps.clear();
        }
	}

	protected void process() throws Exception
	{
		// Base processing runs first. On DB2 the text search flag is then cleared for tables whose
		// names start with PLUS, in both maxtable and maxtablecfg.
		super.process();
		
		if (dbIn == util.DB_DB2)
		{
			executeSql("update maxtable set textsearchenabled = 0 where textsearchenabled = 1 and tablename like 'PLUS%' ");
    		executeSql("update maxtablecfg set textsearchenabled = 0 where textsearchenabled = 1 and tablename like 'PLUS%' ");
			executeSql("commit");
		}
	}
	
	/**
	 * Grants the given option of the original app to every group that has READ 
	 * access to the original app.
	 * 
	 * @param optionname - name of new authorization option
	 * @param origApp - Original app
	 */
	
	protected void insertOptionAuthForAppGroups(String optionname,String origApp) throws Exception
	{
		ArrayList sql = new ArrayList();
		Statement stmt = null;
		// SQL Server ids are counted by hand from the current maximum id; a failed query starts
		// the count at 0.
		int seqval = 0;
		if (dbIn == util.DB_SQLSVR)
		{
			try
			{
				stmt = con.createStatement();
	    		
				ResultSet rs1 = stmt.executeQuery("select max(applicationauthid) from applicationauth");
				if (rs1.next())
				{
					seqval = rs1.getInt(1);
				}
			}
			catch (Exception ex)
			{
				seqval = 0;
			}
			finally 
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
		}
	
		// find groups with original app read access
		ResultSet rs = con.createStatement().executeQuery("select maxgroup.groupname from " +
				"maxgroup where groupname in (select groupname " +
				"  from applicationauth  where app = '" + origApp + "' and " +
				"optionname = 'READ')");
		// Each group holding READ on origApp gets a row granting optionname on that same app.
		while (rs.next())
		{
			String groupname = rs.getString(1).toUpperCase();
			if (dbIn == util.DB_ORACLE)
				sql.add("insert into applicationauth (app, optionname, groupname,applicationauthid) values ('" + origApp + "','" + optionname + "','" + groupname + "', applicationauthseq.nextval )");
			else if (dbIn == util.DB_SQLSVR)
				sql.add("insert into applicationauth (app, optionname, groupname,applicationauthid) values ('" + origApp + "','" + optionname + "','" + groupname + "', " + ++seqval + ")");
			else if (dbIn == util.DB_DB2)	
				sql.add("insert into applicationauth (app, optionname, groupname,applicationauthid) values ('" + origApp + "','" + optionname + "','" + groupname + "', nextval for applicationauthseq)");
		}
		// Closing the statement that produced rs also closes the result set.
		rs.getStatement().close();
				
		// save the new max seq val
		if (dbIn == util.DB_SQLSVR)
		{
			// Continuing the example, maxreserved becomes 123, one past the last id used.
			sql.add("update maxsequence set maxreserved = " + ++seqval + " where sequencename = 'APPLICATIONAUTHSEQ'");
		}
		// Oracle and DB2 use their sequences; for any other dbIn no inserts are added and only the
		// commit runs.
		sql.add("commit");
		executeSql(sql);
	}

	/**
	 * Returns the next position index for an existing module in the main menu hierarchy. 
	 * The existing module is specified by the moduleName param string. 
	 * <p>
	 * The gap parameter specifies the number of positions that get left free between the
	 * parent module and the newly inserted one. The spacing parameter specifies the number
	 * of positions that gets left free in-between existing siblings in case there isn't enough
	 * space to insert a new module in.
	 * 
	 * @param moduleName the name of the module at the same hierarchical level of the
	 * desired menu element.
	 * @param gap free positions after the given module
	 * @param spacing free positions after the last sibling when there is no room
	 * @return the next position to be used
	 * @throws Exception on any error
	 */
	protected String getNextModulePosition(String moduleName, int gap, int spacing)
	throws Exception
	{
        // Both maps hold the same ModuleInfo objects, one keyed by module name and one by lowest
        // menu position.
        TreeMap moduleInfoByApp = getModules();
		TreeMap moduleInfoByLowerBound = createModulesByPosition(moduleInfoByApp);

		ModuleInfo info = (ModuleInfo)moduleInfoByApp.get(moduleName);
		if(info == null) throw new IllegalArgumentException("Module [" + moduleName + "] does not exists");

		// The tail map starts at the module's own lower bound, so its first key is removed to
		// leave only the modules placed after it.
		SortedMap subMap = moduleInfoByLowerBound.tailMap(new Integer(info.lowerBound));
		subMap.remove(subMap.firstKey());

		ModuleInfo nextVisibleModuleInfo = null;
		if(!subMap.isEmpty()) nextVisibleModuleInfo = (ModuleInfo)subMap.get(subMap.firstKey());

		// Example: bounds 100 to 120 and gap 5 give 126. If the next module starts at 130 and
		// spacing is 10, 136 >= 130, so the result is the last module's upper bound plus 11, e.g.
		// 400 gives 411.
		int nextPosition = info.upperBound + gap + 1;
		if(nextVisibleModuleInfo != null && (nextPosition + spacing >= nextVisibleModuleInfo.lowerBound))
		{
			ModuleInfo lastSibling = (ModuleInfo)subMap.get(subMap.lastKey());
			return String.valueOf(lastSibling.upperBound + spacing + 1);
		}
		else
		{
			return String.valueOf(nextPosition);
		}
	}
	
	/**
	 * Returns the next position index for an existing module in the main menu hierarchy. 
	 * The existing module is specified by the moduleName param string. 
	 * <p>
	 * Both the gap and spacing parameters are hard-coded, and their values are 
	 * set 5 and 10, respectively.
	 * 
	 * @param moduleName the name of the module at the same hierarchical level of the
	 * desired menu element.
	 * @return the next position to be used
	 * @throws Exception on any error
	 */
	protected String getNextModulePosition(String moduleName)
	throws Exception
	{
		// Uses a gap of 5 and a spacing of 10.
		return getNextModulePosition(moduleName, 5, 10);
	}
	
	/**
	 * Modules sharing a lower bound collapse to one entry, the one whose name sorts last.
	 */
	private TreeMap createModulesByPosition(TreeMap moduleInfoByApp)
	{
		TreeMap moduleInfoByLowerBound = new TreeMap();

		Iterator moduleApps = moduleInfoByApp.keySet().iterator();
		while(moduleApps.hasNext())
		{
			String moduleApp = (String)moduleApps.next();
			ModuleInfo info = (ModuleInfo)moduleInfoByApp.get(moduleApp);
			moduleInfoByLowerBound.put(new Integer(info.lowerBound), info);
		}
		
		return moduleInfoByLowerBound;
	}
	
	private TreeMap getModules() throws Exception
	{
		TreeMap moduleInfoByApp = new TreeMap();

		// position range of every visible module, ordered by lowerbound
		String sql = "select moduleapp, min(position) as lowerbound, " +
				"max(position) as upperbound from maxmenu where " +
				"elementtype in ('APP', 'MODULE') " +
				"and moduleapp in (select module from maxmodules) " +
		"and visible = 1 group by moduleapp order by lowerbound";

		Statement statement = con.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		while(rs.next())
		{
			ModuleInfo info = new ModuleInfo();
			info.moduleApp = rs.getString("moduleapp");
			info.lowerBound = rs.getInt("lowerbound");
			info.upperBound = rs.getInt("upperbound");

			moduleInfoByApp.put(info.moduleApp, info);
		}
		rs.close();


		//reset the upper bound for the SETUP module since it contains a stand-alone APP (WFADMIN)
		rs = statement.executeQuery("select max(position) from maxmenu where moduleapp = 'SETUP' and " +
				"elementtype = 'APP' and keyvalue != 'WFADMIN'");
		rs.next();
		((ModuleInfo)moduleInfoByApp.get("SETUP")).upperBound = rs.getInt(1);
		rs.close();

		statement.close();

		return moduleInfoByApp;
	}

	public void copyAttributesFromObjectToView(String srcObjectName, String newObjectName) throws Exception {

		// Copies every maxattribute row of the source object to the new object, then repeats the
		// copy for maxattributecfg. Persistent attributes also get a view column row that points
		// at the source table column.
		PreparedStatement maxAttributeQueryStsmt = con.prepareStatement
		("select " +
				"  entityname, columnname, attributename, alias, autokeyname, attributeno, maxtype, length, scale, required, " +
				"  isldowner, sameasobject, sameasattribute, mustbe, ispositive, remarks, " +
				"  defaultvalue, title, primarykeycolseq, persistent, userdefined, domainid, " +
				"  classname, canautonum, eauditenabled, esigenabled, searchtype, mlsupported, mlinuse " +
				"from maxattribute where objectname=?");
		maxAttributeQueryStsmt.setString(1, srcObjectName);
		ResultSet maxAttributeQueryRs = maxAttributeQueryStsmt.executeQuery();

		while (maxAttributeQueryRs.next())
		{
			// The insert fixes restricted and localizable at 0 and embeds the sequence call, so 30
			// bind values remain; SQL Server gets the reformatted text.
			String maxAttributeSql = reformatIfSqlsvr(
					"insert into maxattribute (restricted,localizable," +
					"  objectname, attributename, entityname, columnname, alias, autokeyname, attributeno, " +
					"  maxtype, length, scale, required, isldowner, sameasobject, sameasattribute, mustbe, " +
					"  ispositive, remarks, defaultvalue, title, primarykeycolseq, persistent, userdefined, " +
					"  domainid, classname, canautonum, eauditenabled, esigenabled, searchtype, mlsupported, " +
					"  mlinuse, maxattributeid) values ( 0,0," +
					"  ?, ?, ?, ?, ?, ?, ?, " +
					"  ?, ?, ?, ?, ?, ?, ?, ?, " +
					"  ?, ?, ?, ?, ?, ?, ?, " +
					"  ?, ?, ?, ?, ?, ?, ?, " +
					"  ?, "+nextval("maxattributeseq")+")");

			PreparedStatement maxattributeInsertStmt = con.prepareStatement(maxAttributeSql);

			maxattributeInsertStmt.setString(1, newObjectName);
			maxattributeInsertStmt.setString(2, maxAttributeQueryRs.getString("attributename"));

			// persistent attributes must have entity info
			if(maxAttributeQueryRs.getInt("persistent")==1)
			{
				// Persistent attributes get the new object as entity and the attribute name as
				// column; non-persistent ones get nulls.
				maxattributeInsertStmt.setString(3, newObjectName);
				maxattributeInsertStmt.setString(4, maxAttributeQueryRs.getString("attributename"));
			}
			else
			{
				maxattributeInsertStmt.setNull(3, java.sql.Types.VARCHAR);
				maxattributeInsertStmt.setNull(4, java.sql.Types.VARCHAR);
			}
			
			maxattributeInsertStmt.setString(5, maxAttributeQueryRs.getString("alias"));
			maxattributeInsertStmt.setString(6, maxAttributeQueryRs.getString("autokeyname"));
			maxattributeInsertStmt.setInt(7, maxAttributeQueryRs.getInt("attributeno"));
			maxattributeInsertStmt.setString(8, maxAttributeQueryRs.getString("maxtype"));
			maxattributeInsertStmt.setInt(9, maxAttributeQueryRs.getInt("length"));
			maxattributeInsertStmt.setInt(10, maxAttributeQueryRs.getInt("scale"));
			maxattributeInsertStmt.setInt(11, maxAttributeQueryRs.getInt("required"));
			maxattributeInsertStmt.setInt(12, maxAttributeQueryRs.getInt("isldowner"));
			maxattributeInsertStmt.setString(13, maxAttributeQueryRs.getString("sameasobject"));
			maxattributeInsertStmt.setString(14, maxAttributeQueryRs.getString("sameasattribute"));
			maxattributeInsertStmt.setInt(15, maxAttributeQueryRs.getInt("mustbe"));
			maxattributeInsertStmt.setInt(16, maxAttributeQueryRs.getInt("ispositive"));
			maxattributeInsertStmt.setString(17, maxAttributeQueryRs.getString("remarks"));
			maxattributeInsertStmt.setString(18, maxAttributeQueryRs.getString("defaultvalue"));
			maxattributeInsertStmt.setString(19, maxAttributeQueryRs.getString("title"));

			// wasNull keeps a null key sequence null; the other integer getters turn SQL null into
			// 0.
			int primarykeycolseq = maxAttributeQueryRs.getInt("primarykeycolseq");
			if (maxAttributeQueryRs.wasNull())
				maxattributeInsertStmt.setNull(20, java.sql.Types.INTEGER);
			else
				maxattributeInsertStmt.setInt(20, primarykeycolseq);

			maxattributeInsertStmt.setInt(21, maxAttributeQueryRs.getInt("persistent"));
			maxattributeInsertStmt.setInt(22, maxAttributeQueryRs.getInt("userdefined"));
			maxattributeInsertStmt.setString(23, maxAttributeQueryRs.getString("domainid"));
			maxattributeInsertStmt.setString(24, maxAttributeQueryRs.getString("classname"));
			maxattributeInsertStmt.setInt(25, maxAttributeQueryRs.getInt("canautonum"));
			maxattributeInsertStmt.setInt(26, maxAttributeQueryRs.getInt("eauditenabled"));
			maxattributeInsertStmt.setInt(27, maxAttributeQueryRs.getInt("esigenabled"));
			maxattributeInsertStmt.setString(28, maxAttributeQueryRs.getString("searchtype"));
			maxattributeInsertStmt.setInt(29, maxAttributeQueryRs.getInt("mlsupported"));
			maxattributeInsertStmt.setInt(30, maxAttributeQueryRs.getInt("mlinuse"));

			// The insert runs directly rather than through executeSql; only when out is set are
			// its description and SQL text printed.
			if (out != null) out.println("inserting into maxattribute objectname=" +
					newObjectName + " attributename=" +	maxAttributeQueryRs.getString("attributename"));
			if (out != null) out.println(maxAttributeSql);
			maxattributeInsertStmt.executeUpdate();

			maxattributeInsertStmt.close();

			// create view columns for persistent attributes
			if(maxAttributeQueryRs.getInt("persistent") == 1)
			{
				String maxViewColumnSql = reformatIfSqlsvr(
						"insert into maxviewcolumn (  " +
						"viewname, viewcolumnname, samestorageas, tablename, tablecolumnname, m" +
						"axviewcolumnid)values (  " +
						"?, ?, ?, ?, ?, "+ nextval("maxviewcolumnseq")+")");

				PreparedStatement maxViewColumnInsertStmt = con.prepareStatement(maxViewColumnSql);

				maxViewColumnInsertStmt.setString(1, newObjectName);// viewname
				maxViewColumnInsertStmt.setString(2, maxAttributeQueryRs.getString("attributename"));
				maxViewColumnInsertStmt.setNull(3, java.sql.Types.VARCHAR);

				// The view column maps to the source attribute's own entity and column, so the
				// view reads the original table.
				maxViewColumnInsertStmt.setString(4, maxAttributeQueryRs.getString("entityname"));
				maxViewColumnInsertStmt.setString(5, maxAttributeQueryRs.getString("columnname"));

				if (out != null) out.println("inserting into maxviewcolumn viewname=" +
						newObjectName + " attributename=" +	maxAttributeQueryRs.getString("attributename"));
				if (out != null) out.println(maxViewColumnSql);
				maxViewColumnInsertStmt.executeUpdate();

				maxViewColumnInsertStmt.close();
			}
		}
		maxAttributeQueryStsmt.close();

		// Attributes of the new object without a sameas attribute are pointed at the same-named
		// attribute of the source object.
		PreparedStatement updateSameasObjectAndSameasAttribute =
		con.prepareStatement("update maxattribute set sameasobject=?, sameasattribute=attributename where objectname=? and sameasattribute is null");
		updateSameasObjectAndSameasAttribute.setString(1, srcObjectName);
		updateSameasObjectAndSameasAttribute.setString(2, newObjectName);
		updateSameasObjectAndSameasAttribute.executeUpdate();
		updateSameasObjectAndSameasAttribute.close();




		// The configuration copy matches the one above but also carries the changed column, giving
		// 31 bind values.
		PreparedStatement maxAttributeCfgQueryStsmt = con.prepareStatement(		
				"select " +
						"  entityname, columnname, attributename, alias, autokeyname, attributeno, maxtype, length, scale, required, " +
						"  isldowner, sameasobject, sameasattribute, mustbe, ispositive, remarks, " +
						"  defaultvalue, title, primarykeycolseq, persistent, userdefined, domainid, " +
						"  classname, canautonum, eauditenabled, esigenabled, searchtype, mlsupported, mlinuse, changed " +
				"from maxattributecfg where objectname=?");
		maxAttributeCfgQueryStsmt.setString(1, srcObjectName);
		ResultSet maxAttributeCfgQueryRs = maxAttributeCfgQueryStsmt.executeQuery();

		while (maxAttributeCfgQueryRs.next())
		{
			String maxAttributeCfgSql = reformatIfSqlsvr(
					"insert into maxattributecfg (restricted,localizable," +
					"  objectname, attributename, entityname, columnname, alias, autokeyname, attributeno, " +
					"  maxtype, length, scale, required, isldowner, sameasobject, sameasattribute, mustbe, " +
					"  ispositive, remarks, defaultvalue, title, primarykeycolseq, persistent, userdefined, " +
					"  domainid, classname, canautonum, eauditenabled, esigenabled, searchtype, mlsupported, " +
					"  mlinuse, changed, maxattributeid) values ( 0,0," +
					"  ?, ?, ?, ?, ?, ?, ?, " +
					"  ?, ?, ?, ?, ?, ?, ?, ?, " +
					"  ?, ?, ?, ?, ?, ?, ?, " +
					"  ?, ?, ?, ?, ?, ?, ?, " +
					"  ?, ?, "+nextval("maxattributecfgseq")+")");

			PreparedStatement maxattributecfgInsertStmt = con.prepareStatement(maxAttributeCfgSql);

			maxattributecfgInsertStmt.setString(1, newObjectName);
			maxattributecfgInsertStmt.setString(2, maxAttributeCfgQueryRs.getString("attributename"));

			// persistent attributes must have entity info
			if(maxAttributeCfgQueryRs.getInt("persistent")==1)
			{
				maxattributecfgInsertStmt.setString(3, newObjectName);
				maxattributecfgInsertStmt.setString(4, maxAttributeCfgQueryRs.getString("attributename"));
			}
			else
			{
				maxattributecfgInsertStmt.setNull(3, java.sql.Types.VARCHAR);
				maxattributecfgInsertStmt.setNull(4, java.sql.Types.VARCHAR);
			}
			
			maxattributecfgInsertStmt.setString(5, maxAttributeCfgQueryRs.getString("alias"));
			maxattributecfgInsertStmt.setString(6, maxAttributeCfgQueryRs.getString("autokeyname"));
			maxattributecfgInsertStmt.setInt(7, maxAttributeCfgQueryRs.getInt("attributeno"));
			maxattributecfgInsertStmt.setString(8, maxAttributeCfgQueryRs.getString("maxtype"));
			maxattributecfgInsertStmt.setInt(9, maxAttributeCfgQueryRs.getInt("length"));
			maxattributecfgInsertStmt.setInt(10, maxAttributeCfgQueryRs.getInt("scale"));
			maxattributecfgInsertStmt.setInt(11, maxAttributeCfgQueryRs.getInt("required"));
			maxattributecfgInsertStmt.setInt(12, maxAttributeCfgQueryRs.getInt("isldowner"));
			maxattributecfgInsertStmt.setString(13, maxAttributeCfgQueryRs.getString("sameasobject"));
			maxattributecfgInsertStmt.setString(14, maxAttributeCfgQueryRs.getString("sameasattribute"));
			maxattributecfgInsertStmt.setInt(15, maxAttributeCfgQueryRs.getInt("mustbe"));
			maxattributecfgInsertStmt.setInt(16, maxAttributeCfgQueryRs.getInt("ispositive"));
			maxattributecfgInsertStmt.setString(17, maxAttributeCfgQueryRs.getString("remarks"));
			maxattributecfgInsertStmt.setString(18, maxAttributeCfgQueryRs.getString("defaultvalue"));
			maxattributecfgInsertStmt.setString(19, maxAttributeCfgQueryRs.getString("title"));

			int primarykeycolseq = maxAttributeCfgQueryRs.getInt("primarykeycolseq");
			if (maxAttributeCfgQueryRs.wasNull())
				maxattributecfgInsertStmt.setNull(20, java.sql.Types.INTEGER);
			else
				maxattributecfgInsertStmt.setInt(20, primarykeycolseq);

			maxattributecfgInsertStmt.setInt(21, maxAttributeCfgQueryRs.getInt("persistent"));
			maxattributecfgInsertStmt.setInt(22, maxAttributeCfgQueryRs.getInt("userdefined"));
			maxattributecfgInsertStmt.setString(23, maxAttributeCfgQueryRs.getString("domainid"));
			maxattributecfgInsertStmt.setString(24, maxAttributeCfgQueryRs.getString("classname"));
			maxattributecfgInsertStmt.setInt(25, maxAttributeCfgQueryRs.getInt("canautonum"));
			maxattributecfgInsertStmt.setInt(26, maxAttributeCfgQueryRs.getInt("eauditenabled"));
			maxattributecfgInsertStmt.setInt(27, maxAttributeCfgQueryRs.getInt("esigenabled"));
			maxattributecfgInsertStmt.setString(28, maxAttributeCfgQueryRs.getString("searchtype"));
			maxattributecfgInsertStmt.setInt(29, maxAttributeCfgQueryRs.getInt("mlsupported"));
			maxattributecfgInsertStmt.setInt(30, maxAttributeCfgQueryRs.getInt("mlinuse"));
			maxattributecfgInsertStmt.setString(31, maxAttributeCfgQueryRs.getString("changed"));

			if (out != null) out.println("inserting into maxattributecfg objectname=" +
					newObjectName + " attributename=" +
					maxAttributeCfgQueryRs.getString("attributename")); 
			if (out != null) out.println(maxAttributeCfgSql);
			maxattributecfgInsertStmt.executeUpdate();

			maxattributecfgInsertStmt.close();

			// create view columns for persistent attributes
			if(maxAttributeCfgQueryRs.getInt("persistent") == 1)
			{
				String maxViewColumnCfgSql = reformatIfSqlsvr(
						"insert into maxviewcolumncfg (  " +
						"viewname, viewcolumnname, samestorageas, tablename, tablecolumnname, changed, maxviewcolumnid)values (  " +
						"?, ?, ?, ?, ?, 'N', "+nextval("maxviewcolumncfgseq")+")");

				PreparedStatement maxViewColumnCfgInsertStmt = con.prepareStatement(maxViewColumnCfgSql);

				maxViewColumnCfgInsertStmt.setString(1, newObjectName);// viewname
				maxViewColumnCfgInsertStmt.setString(2, maxAttributeCfgQueryRs.getString("attributename"));
				maxViewColumnCfgInsertStmt.setNull(3, java.sql.Types.VARCHAR);

				maxViewColumnCfgInsertStmt.setString(4, maxAttributeCfgQueryRs.getString("entityname"));
				maxViewColumnCfgInsertStmt.setString(5, maxAttributeCfgQueryRs.getString("columnname"));

				if (out != null) out.println("inserting into maxviewcfg viewname=" + newObjectName +
						" attributename=" +	maxAttributeCfgQueryRs.getString("attributename"));
				if (out != null) out.println(maxViewColumnCfgSql);
				maxViewColumnCfgInsertStmt.executeUpdate();

				maxViewColumnCfgInsertStmt.close();
			}
		}
		maxAttributeCfgQueryStsmt.close();

		// Same sameas link as above, applied to the configuration rows.
		PreparedStatement updateSameasObjectAndSameasAttributeCFG =
		con.prepareStatement("update maxattributecfg set sameasobject=?, sameasattribute=attributename where objectname=? and sameasattribute is null");
		updateSameasObjectAndSameasAttributeCFG.setString(1, srcObjectName);
		updateSameasObjectAndSameasAttributeCFG.setString(2, newObjectName);
		updateSameasObjectAndSameasAttributeCFG.executeUpdate();
		updateSameasObjectAndSameasAttributeCFG.close();

	}

	
	/**
	 * Other databases get the SQL back unchanged.
	 */
	protected String reformatIfSqlsvr(String sql) throws Exception {
		if (dbIn == util.DB_SQLSVR){
			sql = CommonShell.reformatForSqlsvr(con, sql);
		}
		return sql;
	}

	protected String nextval(String sequenceName){
		// Example: "maxattributeseq" gives "nextval for maxattributeseq" on DB2 and
		// "maxattributeseq.nextval" elsewhere; callers then pass the whole statement through
		// reformatIfSqlsvr.
		return (dbIn == util.DB_DB2) ? "nextval for " + sequenceName : sequenceName+".nextval";
	}

	
	public String textSearchColumn(String tableName) throws Exception
	{
		String columnname = null;
		// Returns the table's language column in lower case, or null when the table has no row or
		// the column is null or blank.
		String tsColSql = "select langcolumnname from maxtable where tablename = '" + tableName.toUpperCase() + "'";
		ResultSet fromtsql = con.createStatement().executeQuery(tsColSql);
		if (fromtsql.next()) 
		{
			columnname = fromtsql.getString("langcolumnname");
			if (columnname == null || "".equals(columnname.trim()))
			{
				columnname = null;
			}
			else
			{
				columnname = columnname.toLowerCase();
			}
		}
		// Closing the statement also closes its result set.
		fromtsql.getStatement().close();
		return columnname;
	}
	
	/**
	 * Returns true when the query yields at least one row; the statement is closed on every path.
	 */
	public boolean exists(String sql) throws SQLException
	{
		Statement stmt = con.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				return true;
			}
		} finally {
			stmt.close();
		}
		return false;
	}

	/**
	 * Logs a statement to System.err and writes it out to the script file
	 */
	public void logStatement(String sql)
	{
		// Always echoed to System.err, even when out is null.
		System.err.println("Executing statement  : " + sql);
		
		if (out != null)
		{
			out.print(sql);
			// Oracle scripts end each statement with ";" on its own line; SQL Server and DB2
			// scripts use "go".
			if (dbIn == util.DB_ORACLE)
			{
				out.println("\r\n;");
			}
			else // SQL Server and DB2
			{
				out.println("\r\ngo");
			}
		} 
	}
	
	public void logBindValues(String[] bindVals)
	{
		// Example: {"A", "B"} prints "Bind values: A, B." and then blank lines. An empty array
		// prints only the prefix with no line end.
		if (out != null)
		{
			out.print("Bind values: ");
			for (int i = 0; i < bindVals.length; i++)
			{
				out.print(bindVals[i]);
				if (i < bindVals.length - 1)
				{
					out.print(", ");
				}
				else
				{
					out.println(".\r\n");
				}
			}
		}
 	}

	/**
	 * Menu position range of a module.
	 */
	private class ModuleInfo
	{
		/**
		 * Filled by getModules: lowerBound and upperBound are the module's lowest and highest
		 * visible menu positions, except that SETUP's upper bound is recomputed.
		 */
		private String moduleApp;
		private int lowerBound;
		private int upperBound;
	}
}
