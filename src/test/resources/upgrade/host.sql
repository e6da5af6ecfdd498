-- The host tables, sequences and source rows that the upgrade scripts read and write.
create table sigoption (sigoptionid integer primary key, app varchar(10), optionname varchar(25), description varchar(100), esigenabled integer, visible integer, alsogrants varchar(254), alsorevokes varchar(254), prerequisite varchar(254), langcode varchar(4), hasld integer);
create table applicationauth (applicationauthid integer primary key, groupname varchar(30), app varchar(10), optionname varchar(25));
create table maxmenu (maxmenuid integer primary key, menutype varchar(10), moduleapp varchar(10), position integer, subposition integer, elementtype varchar(10), keyvalue varchar(25), headerdescription varchar(100), url varchar(254), visible integer, image varchar(254), accesskey varchar(1), tabdisplay varchar(20));
create table maxsequence (sequencename varchar(30) primary key, maxreserved integer);
create table mobiledatagroup (mobiledatagroupid integer primary key, datagroup varchar(30), app varchar(10), description varchar(100), objectname varchar(30), whereclause varchar(1000), datatype varchar(20), hasld integer, langcode varchar(4));
create table mobileoption (mobileoptionid integer primary key, name varchar(30), app varchar(10), value varchar(254), description varchar(100), hasld integer, langcode varchar(4));
create table mobsupportdata (mobsupportdataid integer primary key, description varchar(100), parent varchar(30), download integer, referencename varchar(30), app varchar(10), datagroupname varchar(30));
create sequence sigoptionseq start with 100;
create sequence applicationauthseq start with 100;
create sequence maxmenuseq start with 100;
create sequence mobiledatagroupseq start with 100;
create sequence mobsupportdataseq start with 100;

-- the host's metadata the upgrade tool works from, and the tables V7110_09 indexes
create table maxattribute (objectname varchar(30), attributename varchar(30), attributeno integer, maxtype varchar(8), length integer, scale integer, required integer, sameasobject varchar(30), sameasattribute varchar(50));
create table maxsysindexes (name varchar(30) primary key, tbname varchar(30));
create table maxsyskeys (ixname varchar(30), colname varchar(30), colseq integer, ordering varchar(1));
create table workorder (workorderid integer primary key, wonum varchar(10), description varchar(100), supervisor varchar(30), inspector varchar(30));
create table ticket (ticketid integer primary key, ticketuid varchar(10), reportdate timestamp, affectedperson varchar(30), reportedby varchar(30));
insert into maxattribute values ('MOBILEOPTION', 'NAME', 1, 'UPPER', 30, 0, 1, null, null);
insert into maxattribute values ('MOBILEOPTION', 'APP', 2, 'UPPER', 10, 0, 1, null, null);
insert into maxattribute values ('MOBILEOPTION', 'VALUE', 3, 'ALN', 254, 0, 0, null, null);
insert into maxattribute values ('MOBILEOPTION', 'DESCRIPTION', 4, 'ALN', 100, 0, 0, null, null);
insert into maxattribute values ('MOBILEOPTION', 'LANGCODE', 5, 'UPPER', 4, 0, 0, null, null);
insert into maxattribute values ('MOBILEOPTION', 'DEVICEONLY', 6, 'YORN', 1, 0, 0, null, null);
insert into maxattribute values ('WORKORDER', 'WONUM', 1, 'UPPER', 10, 0, 1, null, null);
insert into maxattribute values ('WORKORDER', 'DESCRIPTION', 2, 'ALN', 100, 0, 0, null, null);
insert into maxattribute values ('WORKORDER', 'SUPERVISOR', 3, 'UPPER', 30, 0, 0, null, null);
insert into maxattribute values ('WORKORDER', 'INSPECTOR', 4, 'UPPER', 30, 0, 0, null, null);
insert into workorder values (1, '1001', 'Pump leaks at the seal', 'JONES', null);

-- read by the data groups' where clauses
create table item (itemnum varchar(30), itemtype varchar(10), rotating integer);
create table itemorginfo (itemnum varchar(30), status varchar(10));
create table inventory (itemnum varchar(30), location varchar(10), status varchar(10));
create table invbalances (itemnum varchar(30), location varchar(10), lotnum varchar(10), siteid varchar(8), itemsetid varchar(8));
create table invlot (itemnum varchar(30), location varchar(10), lotnum varchar(10), siteid varchar(8), itemsetid varchar(8), useby date);
create table invcost (itemnum varchar(30), location varchar(10));
create table invreserve (itemnum varchar(30), location varchar(10), reservedqty decimal(15,2));
create table synonymdomain (domainid varchar(18), value varchar(20), maxvalue varchar(20));

insert into sigoption values (1, 'SECUGRPMOB', 'READ', 'Access Security Groups', 0, 1, null, null, null, 'EN', 0);
insert into sigoption values (2, 'SECUGRPMOB', 'SAVE', 'Save the group''s data', 1, 1, 'READ', null, 'READ', 'EN', 1);
insert into sigoption values (3, 'SECUGRPMOB', 'DELETE', 'Delete Group', 0, 1, null, null, null, 'EN', 0);
insert into applicationauth values (1, 'MAXADMIN', 'SECUGRPMOB', 'READ');
insert into applicationauth values (2, 'MAXADMIN', 'SECUGRPMOB', 'SAVE');
insert into applicationauth values (3, 'MAXADMIN', 'SECUGRPMOB', 'DELETE');
insert into maxmenu values (1, 'MODULE', 'SECUGRPMOB', 1, 0, 'APP', 'SECUGRPMOB', null, null, 1, null, null, null);
insert into maxmenu values (2, 'APPTOOL', 'SECUGRPMOB', 2, 0, 'OPTION', 'SAVE', 'Save Group', null, 1, 'save.gif', 'S', null);
insert into maxmenu values (3, 'APPTOOL', 'SECUGRPMOB', 3, 0, 'OPTION', 'DELETE', 'Delete Group', null, 1, null, null, null);
insert into maxsequence values ('SIGOPTIONSEQ', 4);
insert into maxsequence values ('APPLICATIONAUTHSEQ', 4);
insert into maxsequence values ('MAXMENUSEQ', 4);
insert into maxsequence values ('MOBILEDATAGROUPSEQ', 9);
insert into maxsequence values ('MOBSUPPORTDATASEQ', 7);

insert into mobiledatagroup values (1, 'COUNT_ASSIGNED', 'MOBILEINV', null, 'INVENTORY', 'old', 'MAIN', 0, 'EN');
insert into mobiledatagroup values (2, 'INVBALANCES', 'MOBILEINV', null, 'INVBALANCES', 'old', 'MAIN', 0, 'EN');
insert into mobiledatagroup values (3, 'INVCOST', 'MOBILEINV', null, 'INVCOST', 'old', 'MAIN', 0, 'EN');
insert into mobiledatagroup values (4, 'ITEM', 'MOBILEWO', null, 'ITEM', 'old', 'MAIN', 0, 'EN');
insert into mobiledatagroup values (5, 'RESERVATIONS', 'MOBILEINV', null, 'INVRESERVE', 'old', 'MAIN', 0, 'EN');
insert into mobiledatagroup values (6, 'STDSERVICE', 'MOBILEWO', null, 'ITEM', 'old', 'MAIN', 0, 'EN');
insert into mobiledatagroup values (7, 'TOOL', 'MOBILEWO', null, 'ITEM', 'old', 'MAIN', 0, 'EN');
insert into mobiledatagroup values (8, 'TRANSFERS', 'MOBILEINV', null, 'INVENTORY', 'old', 'MAIN', 0, 'EN');

insert into mobileoption values (1, 'ASSETWHERECLAUSE', 'MOBILEWO', null, null, 1, 'EN');
insert into mobileoption values (2, 'ATTACHEXTENSIONS', 'MOBILEWO', 'pdf', null, 1, 'EN');
insert into mobileoption values (3, 'DOCEXTRACTFOLDER', 'MOBILEWO', null, null, 1, 'EN');
insert into mobileoption values (4, 'LOCATIONWHERECLAUSE', 'MOBILEWO', null, null, 1, 'EN');
insert into mobileoption values (5, 'MAXDOWNLOADKB', 'MOBILEWO', '', null, 1, 'EN');
insert into mobileoption values (6, 'MULTILABORTIMERS', 'MOBILEWO', '0', null, 1, 'EN');
insert into mobileoption values (7, 'MAXDOWNLOADKB', 'MOBILEINV', '', null, 1, 'EN');

insert into mobsupportdata values (1, 'Bins', 'INVBALANCES', 1, 'INVBALANCES', 'MOBILEINV', 'BINNUMS');
insert into mobsupportdata values (2, 'Asset auto attributes', 'WORKORDER', 1, 'WORKORDER', 'MOBILEWO', 'ASSAUTOATTRUPDATE');
insert into mobsupportdata values (3, 'Failure list', 'FAILURECLASS', 1, 'FAILURECLASS', 'MOBILEWO', 'FAILURELIST');
insert into mobsupportdata values (4, 'Location auto attributes', 'WORKORDER', 1, 'WORKORDER', 'MOBILEWO', 'LOCAUTOATTRUPDATE');
insert into mobsupportdata values (5, 'Ticket asset', 'TICKET', 1, 'TICKET', 'MOBILEWO', 'TICKETASSET');
insert into mobsupportdata values (6, 'Labor', 'WORKORDER', 1, 'WORKORDER', 'MOBILEWO', 'LABOR');
