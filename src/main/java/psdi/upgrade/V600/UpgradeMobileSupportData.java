/*
 * Adjusts the mobsupportdata table during upgrade: process adds eight rows and then removes five,
 * each by filling an SQL template from a table of values. Both steps collect their statements in a
 * list and pass the whole list to the inherited doSql. No datagroupname appears in both tables, so
 * the delete step never removes a row the insert step just added. process returns true once both
 * steps have run.
 */
package psdi.upgrade.V600;

import java.util.AbstractList;
import java.util.ArrayList;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;

public class UpgradeMobileSupportData extends UpgradeMobileBase implements UpgConstants
{
    /**
     * Sequence whose nextval supplies each new mobsupportdataid in the insert template.
     */
    private static final String MOBSUPPORTDATA_SEQ_NAME = "MOBSUPPORTDATASEQ";

    public UpgradeMobileSupportData(CommonShell shell) throws Exception
    {
        super(shell);
    }

    @Override
    public boolean process() throws Exception
    {
        insert();
        delete();
        return true;
    }

    public void insert() throws Exception
    {
        // Each row lists, in order, description, parent, download, referencename, app and
        // datagroupname, matching the template placeholders.
        final String[][] inserts;
        final String stmt;
        final AbstractList<String> stmts;

        inserts = new String[][]
            {
                { "CI Specification", "CI", "1", "CI", "MOBILEWO", "CI_CISPEC" },
                { "Failure Report", "WORKORDER", "1", "WORKORDER", "MOBILEWO", "FAILUREREPORT" },
                { "Itemorginfo for items", "ITEM", "1", "ITEM", "MOBILEWO", "ITEMITEMORGINFO" },
                { "Classification Specifications", "TICKET", "1", "TICKET", "MOBILEWO", "TICKETSPEC" },
                { "Multi Assets/Locations/CIs", "TICKET", "1", "TICKET", "MOBILEWO", "TKMULTIASSETLOCCI" },
                { "Itemorginfo for tools", "TOOL", "1", "TOOL", "MOBILEWO", "TOOLITEMORGINFO" },
                { "Multi Assets/Locations/CIs", "WORKORDER", "1", "WORKORDER", "MOBILEWO", "WOMULTIASSETLOCCI" },
                { "Classification Specifications", "WORKORDER", "1", "WORKORDER", "MOBILEWO", "WORKORDERSPEC" }
            };

        // The download value goes in unquoted, so the first row yields values (
        // MOBSUPPORTDATASEQ.nextval , 'CI Specification', 'CI', 1, 'CI', 'MOBILEWO', 'CI_CISPEC').
        stmt = "insert into mobsupportdata  (mobsupportdataid, description, parent, download, referencename, app, datagroupname)" +
               " values ( " + MOBSUPPORTDATA_SEQ_NAME + ".nextval , '<description>', '<parent>', <download>, '<referencename>', '<app>', '<datagroupname>')";
        stmts = new ArrayList<String>();

        for ( int i = 0; i < inserts.length; i++ )
        {
            // Only insert statements pass through reformatForDB before being queued.
            stmts.add(reformatForDB(stmt
                .replace("<description>", inserts[i][0])
                .replace("<parent>", inserts[i][1])
                .replace("<download>", inserts[i][2])
                .replace("<referencename>", inserts[i][3])
                .replace("<app>", inserts[i][4])
                .replace("<datagroupname>", inserts[i][5])));
        }

        doSql(stmts);
    }

    public void delete() throws Exception
    {
        final String[][] deletes;
        final String stmt;
        final AbstractList<String> stmts;

        // The column order here differs from insert: app, datagroupname, parent, referencename.
        // All four must match for a row to be removed.
        deletes = new String[][]
            {
                { "MOBILEINV", "BINNUMS", "INVBALANCES", "INVBALANCES" },
                { "MOBILEWO", "ASSAUTOATTRUPDATE", "WORKORDER", "WORKORDER" },
                { "MOBILEWO", "FAILURELIST", "FAILURECLASS", "FAILURECLASS" },
                { "MOBILEWO", "LOCAUTOATTRUPDATE", "WORKORDER", "WORKORDER" },
                { "MOBILEWO", "TICKETASSET", "TICKET", "TICKET" }
            };

        stmt = "delete from mobsupportdata where app='<app>' and datagroupname='<datagroupname>' and parent='<parent>' and referencename='<referencename>'";

        stmts = new ArrayList<String>();

        for ( int i = 0; i < deletes.length; i++ )
        {
            // Fills the template from one row, so the first row gives app='MOBILEINV' and
            // datagroupname='BINNUMS', with parent and referencename both 'INVBALANCES'.
            stmts.add(stmt
                .replace("<app>", deletes[i][0])
                .replace("<datagroupname>", deletes[i][1])
                .replace("<parent>", deletes[i][2])
                .replace("<referencename>", deletes[i][3]));
        }

        doSql(stmts);
    }

}
