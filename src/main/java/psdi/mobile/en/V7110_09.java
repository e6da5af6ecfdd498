/*
 * Copies the SECUGRPMOB application's signature options, group authorizations and menu entries
 * into the MOBDATAMAN application, skipping the options PSWDDURAT, SECURITY, DUPLICATE and DELETE.
 * init fills inherited arrays that describe new indexes and the MOBILEOPTION table, and process
 * then runs three phases of the same shape on sigoption, applicationauth and maxmenu. Each phase
 * reads the table's current maximum id and turns every matching source row into an insert
 * statement built as text. It then adds a maxsequence update on SQL Server and a commit, and hands
 * the list to executeSql. The id column gets a counter value on SQL Server and the table's
 * sequence on Oracle and DB2.
 */
package psdi.mobile.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;

public class V7110_09 extends AutoUpgradeTemplateMob implements UpgConstants
	{

		public V7110_09(Connection con) throws Exception{	super(con);}
		public V7110_09(Connection con, PrintStream out) throws Exception{super(con, out);}
		public V7110_09(Connection con, HashMap map, PrintStream out) throws Exception{super(con, map, out);}

		/**
		 * Only assigns inherited fields; it runs no SQL itself.
		 */
		public void init() throws Exception
			{
			String className = this.getClass().getName();
			// Keeps the text after the last dot of the class name, so scriptFileName becomes
			// V7110_09 for this class.
			scriptFileName = className.substring(className.lastIndexOf('.') + 1);
			// Each entry holds a one-element table name array, a one-element string array and the
			// column names: supervisor and inspector on workorder, affectedperson and reportedby
			// on ticket.
			newIndexArray = new String[][][] {
					{{"workorder"},		{"22"},	{"supervisor","inspector"}},
					{{"ticket"},		{"8"},	{"affectedperson","reportedby"}}
				};
			// MOBILEOPTION is the single table listed here, and colsNewPTables below pairs it with
			// each of its six columns, one table/column pair per row.
			newPTables = new String[] {"MOBILEOPTION"};
			colsNewPTables = new String[][] {
					{"MOBILEOPTION" , "VALUE"},
					{"MOBILEOPTION" , "DESCRIPTION"},
					{"MOBILEOPTION" , "NAME"},
					{"MOBILEOPTION" , "APP"},
					{"MOBILEOPTION" , "LANGCODE"},
					{"MOBILEOPTION" , "DEVICEONLY"}};
			}

		/**
		 * The three phases are independent: each opens and closes its own statements, builds its
		 * own list and commits before the next phase reads a maximum id.
		 */
		protected void process() throws Exception
			{
			ArrayList insertList  = new ArrayList();

			// getInt returns 0 for SQL NULL, so on an empty sigoption table the max is 0 and the
			// first copied row gets id 1. The statement is closed through getStatement because no
			// variable holds it.
			ResultSet maxRS = con.createStatement().executeQuery("select max(sigoptionid) from sigoption");
			int newsigoptionid = 0;
			if (maxRS.next())
				newsigoptionid = maxRS.getInt(1);
			maxRS.getStatement().close();

			Statement selectsigoptionStmt = con.createStatement();
		    // The app column is not read, because every insert writes MOBDATAMAN in its place.
		    ResultSet selectsigoptionrs = selectsigoptionStmt.executeQuery("select optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, langcode, hasld from sigoption where app = 'SECUGRPMOB' and optionname not in ('PSWDDURAT','SECURITY','DUPLICATE','DELETE')");

		    while (selectsigoptionrs.next())
		      {
		        // Each nullable text column is wrapped in single quotes only when present.
		        // Otherwise the variable stays null and string concatenation writes the bare word
		        // null, which the insert stores as SQL NULL.
		        String optionname = null;
		        if (selectsigoptionrs.getString("OPTIONNAME") != null)
		          optionname = "'" + selectsigoptionrs.getString("OPTIONNAME") + "'";
		        // Embedded single quotes in the description are doubled, so a value such as it's
		        // becomes 'it''s' and the literal stays closed.
		        String description = null;
		        if (selectsigoptionrs.getString("DESCRIPTION") != null)
		          description = "'" + selectsigoptionrs.getString("DESCRIPTION").replaceAll("'", "''") + "'";
		        // getInt turns a NULL esigenabled, visible or hasld into 0.
		        int esigenabled = selectsigoptionrs.getInt("ESIGENABLED");

		        int visible = selectsigoptionrs.getInt("VISIBLE");

		        String alsogrants = null;
		        if (selectsigoptionrs.getString("ALSOGRANTS") != null)
		          alsogrants = "'" + selectsigoptionrs.getString("ALSOGRANTS") + "'";
		        String alsorevokes = null;
		        if (selectsigoptionrs.getString("ALSOREVOKES") != null)
		          alsorevokes = "'" + selectsigoptionrs.getString("ALSOREVOKES") + "'";
		        String prerequisite = null;
		        if (selectsigoptionrs.getString("PREREQUISITE") != null)
		          prerequisite = "'" + selectsigoptionrs.getString("PREREQUISITE") + "'";
		        String langcode = null;
		        if (selectsigoptionrs.getString("LANGCODE") != null)
		          langcode = "'" + selectsigoptionrs.getString("LANGCODE") + "'";
		        int hasld = selectsigoptionrs.getInt("HASLD");

		        // The counter advances for every row on all databases, but only the SQL Server
		        // statement uses it. For example, a max of 40 and three source rows give ids 41,
		        // 42 and 43.
		        newsigoptionid++;

		        // dbIn 2 uses explicit ids tracked in maxsequence; 1 and 3 use native sequences
		        if (dbIn == util.DB_SQLSVR)
		        	insertList.add("insert into sigoption (app, optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, langcode, hasld, sigoptionid)values ('MOBDATAMAN'," + optionname + "," + description + "," + esigenabled + "," + visible + "," + alsogrants + "," + alsorevokes + "," + prerequisite + "," + langcode + "," + hasld + "," + newsigoptionid + ")");
		        else if (dbIn == util.DB_ORACLE)
		        	insertList.add("insert into sigoption (app, optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, langcode, hasld, sigoptionid)values ('MOBDATAMAN'," + optionname + "," + description + "," + esigenabled + "," + visible + "," + alsogrants + "," + alsorevokes + "," + prerequisite + "," + langcode + "," + hasld + ",sigoptionseq.nextval)");
		        else if (dbIn == util.DB_DB2)
		        	insertList.add("insert into sigoption (app, optionname, description, esigenabled, visible, alsogrants, alsorevokes, prerequisite, langcode, hasld, sigoptionid)values ('MOBDATAMAN'," + optionname + "," + description + "," + esigenabled + "," + visible + "," + alsogrants + "," + alsorevokes + "," + prerequisite + "," + langcode + "," + hasld + ",nextval for sigoptionseq)");
		      }

		    // The counter is bumped once more before being stored, so continuing the example
		    // maxreserved becomes 44.
		    if (dbIn == util.DB_SQLSVR) {
		      newsigoptionid++;
		      insertList.add("update maxsequence set maxreserved = " + newsigoptionid + " where sequencename = 'SIGOPTIONSEQ'");
		    }

		    // The commit is the last statement in the list. If dbIn matches none of the three
		    // database types, no insert is added and the list holds only this commit.
		    insertList.add("commit");
		    executeSql(insertList);
		    selectsigoptionrs.close();
		    selectsigoptionStmt.close();

		    ArrayList insertListAppAuth = new ArrayList();
		    String groupname;
		    String optionname;
		    // Same pattern as the sigoption phase: a NULL maximum reads as 0, and the counter
		    // feeds only the SQL Server inserts.
		    maxRS = con.createStatement().executeQuery("select max(applicationauthid) from applicationauth");
		    int newapplicationauthid = 0;
		    if (maxRS.next())
		    	newapplicationauthid = maxRS.getInt(1);
		    maxRS.getStatement().close();

		    Statement selectApplicationauthStmt = con.createStatement();
		    // Only groupname and optionname are copied, so each authorization a group holds on
		    // SECUGRPMOB is repeated on MOBDATAMAN for the same option, apart from the four
		    // excluded names.
		    ResultSet selectapplicationauthrs = selectApplicationauthStmt.executeQuery("select groupname, optionname from applicationauth where app = 'SECUGRPMOB' and optionname not in ('PSWDDURAT','SECURITY','DUPLICATE','DELETE')");

		    while (selectapplicationauthrs.next())
		      {
		        groupname = null;
		        if (selectapplicationauthrs.getString("GROUPNAME") != null)
		          groupname = "'" + selectapplicationauthrs.getString("GROUPNAME") + "'";

		        optionname = null;
		        if (selectapplicationauthrs.getString("OPTIONNAME") != null)
		          optionname = "'" + selectapplicationauthrs.getString("OPTIONNAME") + "'";
		        newapplicationauthid++;

		        if (dbIn == util.DB_SQLSVR)
		        	insertListAppAuth.add("insert into applicationauth (groupname, app, optionname, applicationauthid)values (" + groupname + ",'MOBDATAMAN'," + optionname + "," + newapplicationauthid + ")");
		        else if (dbIn == util.DB_ORACLE)
		        	insertListAppAuth.add("insert into applicationauth (groupname, app, optionname, applicationauthid)values (" + groupname + ",'MOBDATAMAN'," + optionname + ",applicationauthseq.nextval)");
		        else if (dbIn == util.DB_DB2)
		        	insertListAppAuth.add("insert into applicationauth (groupname, app, optionname, applicationauthid)values (" + groupname + ",'MOBDATAMAN'," + optionname + ",nextval for applicationauthseq)");
		      }

		    // maxreserved ends one above the last applicationauthid inserted, as in the sigoption
		    // phase.
		    if (dbIn == util.DB_SQLSVR) {
		      newapplicationauthid++;
		      insertListAppAuth.add("update maxsequence set maxreserved = " + newapplicationauthid + " where sequencename = 'APPLICATIONAUTHSEQ'");
		    }
		    insertListAppAuth.add("commit");
		    executeSql(insertListAppAuth);
		    selectapplicationauthrs.close();
		    selectApplicationauthStmt.close();

		    // The menu column variables are declared outside the loop and reset to null or 0 at
		    // the top of each row, so no value from one row carries into the next.
		    ArrayList insertListMaxMenu = new ArrayList();
		    String menutype;
		    int position;
		    int subposition;
		    String elementtype;
		    String keyvalue;
		    String headerdescription;
		    String url;
		    int visible;
		    String image;
		    String accesskey;
		    String tabdisplay;
		    maxRS = con.createStatement().executeQuery("select max(maxmenuid) from maxmenu");
		    int newMaxMenuId = 0;

		    if (maxRS.next())
		    	newMaxMenuId = maxRS.getInt(1);
		    maxRS.getStatement().close();
		    Statement selectMaxMenuStmt = con.createStatement();

		    // Rows with menutype MODULE are left out, and the keyvalue filter drops the menu items
		    // of the four excluded options.
		    ResultSet selectMaxMenuRs = selectMaxMenuStmt.executeQuery("select menutype, position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay from maxmenu where moduleapp = 'SECUGRPMOB' and menutype != 'MODULE' and keyvalue not in ('PSWDDURAT','SECURITY','DUPLICATE','DELETE')");

		    while (selectMaxMenuRs.next())
		    {
		    	menutype = null;
		        if (selectMaxMenuRs.getString("MENUTYPE") != null)
		          menutype = "'" + selectMaxMenuRs.getString("MENUTYPE") + "'";
		        // getInt already returns 0 for SQL NULL, so position, subposition and visible end
		        // up as the column value, or 0 when it is NULL or 0. They are written unquoted as
		        // numbers.
		        position = 0;
		        if (selectMaxMenuRs.getInt("POSITION") != 0)
		          position = selectMaxMenuRs.getInt("POSITION");
		        subposition = 0;
		        if (selectMaxMenuRs.getInt("SUBPOSITION") != 0)
		          subposition = selectMaxMenuRs.getInt("SUBPOSITION");

		        elementtype = null;
		        if (selectMaxMenuRs.getString("ELEMENTTYPE") != null)
		          elementtype = "'" + selectMaxMenuRs.getString("ELEMENTTYPE") + "'";

		        keyvalue = null;
		        if (selectMaxMenuRs.getString("KEYVALUE") != null)
		          keyvalue = "'" + selectMaxMenuRs.getString("KEYVALUE") + "'";

		        // headerdescription, url and tabdisplay have their embedded quotes doubled; the
		        // other text columns are quoted as read.
		        headerdescription = null;
		        if (selectMaxMenuRs.getString("HEADERDESCRIPTION") != null)
		          headerdescription = "'" + selectMaxMenuRs.getString("HEADERDESCRIPTION").replaceAll("'", "''") + "'";

		        url = null;
		        if (selectMaxMenuRs.getString("URL") != null)
		          url = "'" + selectMaxMenuRs.getString("URL").replaceAll("'", "''") + "'";

		        visible = 0;
		        if (selectMaxMenuRs.getInt("VISIBLE") != 0)
		          visible = selectMaxMenuRs.getInt("VISIBLE");

		        image = null;
		        if (selectMaxMenuRs.getString("IMAGE") != null)
		          image = "'" + selectMaxMenuRs.getString("IMAGE") + "'";

		        accesskey = null;
		        if (selectMaxMenuRs.getString("ACCESSKEY") != null)
		          accesskey = "'" + selectMaxMenuRs.getString("ACCESSKEY") + "'";

		        tabdisplay = null;
		        if (selectMaxMenuRs.getString("TABDISPLAY") != null)
		          tabdisplay = "'" + selectMaxMenuRs.getString("TABDISPLAY").replaceAll("'", "''") + "'";

		        // moduleapp is the literal MOBDATAMAN in every branch, which places the copied
		        // entry under the new application.
		        newMaxMenuId++;
		        if (dbIn == util.DB_SQLSVR)
		        	insertListMaxMenu.add("INSERT INTO maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, maxmenuid)values (" + menutype + "," + "'MOBDATAMAN'" + "," + position + "," + subposition + "," + elementtype + "," + keyvalue + "," + headerdescription + "," + url + "," + visible + "," + image + "," + accesskey + "," + tabdisplay + "," + newMaxMenuId + ")");
		        else if (dbIn == util.DB_ORACLE)
		        	insertListMaxMenu.add("INSERT INTO maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, maxmenuid)values (" + menutype + "," + "'MOBDATAMAN'" + "," + position + "," + subposition + "," + elementtype + "," + keyvalue + "," + headerdescription + "," + url + "," + visible + "," + image + "," + accesskey + "," + tabdisplay + ",maxmenuseq.nextval)");
		        else if (dbIn == util.DB_DB2)
		        	insertListMaxMenu.add("INSERT INTO maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, headerdescription, url, visible, image, accesskey, tabdisplay, maxmenuid)values (" + menutype + "," + "'MOBDATAMAN'" + "," + position + "," + subposition + "," + elementtype + "," + keyvalue + "," + headerdescription + "," + url + "," + visible + "," + image + "," + accesskey + "," + tabdisplay + ",nextval for maxmenuseq)");
		      }

		    // maxsequence for MAXMENUSEQ gets one more than the last maxmenuid used, matching the
		    // two earlier phases.
		    if (dbIn == util.DB_SQLSVR) {
		      newMaxMenuId++;
		      insertListMaxMenu.add("update maxsequence set maxreserved = " + newMaxMenuId + " where sequencename = 'MAXMENUSEQ'");
		    }

		    insertListMaxMenu.add("commit");
		    executeSql(insertListMaxMenu);
		    // The select result set and its statement are closed only after executeSql has run the
		    // batch.
		    selectMaxMenuRs.close();
		    selectMaxMenuStmt.close();
		}

	}
