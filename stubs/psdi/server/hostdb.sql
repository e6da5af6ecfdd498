-- Host database of the host stand-in (H2 in Oracle mode): the host's own tables, the mobile
-- product's tables and the business objects the mobile apps download, then a minimal seed.
-- Each object's unique id is <OBJECT>ID (or <OBJECT>UID); YORN values are 0/1.

create table maxuser (maxuserid bigint primary key, userid varchar(30) not null, loginid varchar(30) not null,
  personid varchar(30), status varchar(10), password varchar(64), pwexpiration timestamp, defsite varchar(8),
  forceexpiration integer default 0);
create table maxgroup (maxgroupid bigint primary key, groupname varchar(30) not null, description varchar(100));
create table groupuser (groupuserid bigint primary key, groupname varchar(30) not null, userid varchar(30) not null);
create table applicationauth (applicationauthid bigint primary key, groupname varchar(30) not null,
  app varchar(30) not null, optionname varchar(30) not null);
create table sigoption (sigoptionid bigint primary key, app varchar(30) not null, optionname varchar(30) not null,
  description varchar(100));
create table maxapps (maxappsid bigint primary key, app varchar(30) not null, description varchar(100),
  apptype varchar(10), originalapp varchar(30), formfactor varchar(10), restrictions varchar(10));
create table maxlabels (maxlabelsid bigint primary key, app varchar(30), id varchar(100), property varchar(30),
  value varchar(250));
create table maxmessages (maxmessagesid bigint primary key, msggroup varchar(30), msgkey varchar(50),
  value varchar(500), displaymethod varchar(10), options integer, msgid varchar(20), prefix integer default 0);
create table maxpresentation (maxpresentationid bigint primary key, app varchar(30) not null, presentation clob);
create table maxrelationship (maxrelationshipid bigint primary key, parent varchar(30) not null,
  name varchar(50) not null, child varchar(30) not null, whereclause varchar(1000));
create table synonymdomain (synonymdomainid bigint primary key, domainid varchar(30) not null,
  maxvalue varchar(30) not null, value varchar(30) not null, description varchar(100), defaults integer default 0,
  siteid varchar(8), orgid varchar(8));
create table maxvartype (maxvartypeid bigint primary key, varname varchar(30), vartype varchar(10));
create table maxvars (maxvarsid bigint primary key, varname varchar(30), varvalue varchar(250),
  siteid varchar(8), orgid varchar(8));
create table wfprocess (wfprocessid bigint primary key, processname varchar(20), objectname varchar(30),
  active integer default 0, autoinit integer default 0);
create table wfinstance (wfinstanceid bigint primary key, processname varchar(20), ownertable varchar(30),
  ownerid bigint, memo varchar(250), active integer, starttime timestamp);
create table logintracking (logintrackingid bigint primary key, userid varchar(30), attemptdate timestamp,
  attemptresult varchar(10), reason varchar(250), app varchar(30), ownertable varchar(30), ownerid bigint);

-- the mobile product's tables
create table mobiledatagroup (mobiledatagroupid bigint primary key, datagroup varchar(50), app varchar(30),
  description varchar(100), objectname varchar(30), whereclause varchar(4000), datatype varchar(20), hasld integer);
create table mobsupportdata (mobsupportdataid bigint primary key, description varchar(100), parent varchar(50),
  download integer default 1, referencename varchar(50), app varchar(30), datagroupname varchar(50));
create table mobilequery (mobilequeryid bigint primary key, app varchar(30), datagroup varchar(50),
  groupname varchar(30), queryname varchar(50), clause varchar(4000), download integer default 0);
create table mobiledatatxnq (mobiledatatxnqid bigint primary key, app varchar(30), userid varchar(30),
  mobiledeviceid bigint, datagroupname varchar(50), recordid bigint, ownerdatagroupname varchar(50),
  ownerrecordid bigint, txnposttime timestamp, iserror integer default 0, errormessage varchar(255),
  txndata blob, ackstatus varchar(10));
create table mobiletxnq (mobiletxnqid bigint primary key, mobiledeviceid varchar(30), appname varchar(30),
  username varchar(30), iserror integer default 0, correlationid varchar(50));
create table mobileadhocquery (mobileadhocqueryid bigint primary key, app varchar(30), userid varchar(30),
  datagroup varchar(50), recordid bigint, description varchar(100));
create table mobilesnapshot (mobilesnapshotid bigint primary key, userid varchar(30), app varchar(30),
  checkintime timestamp, checkinuserid varchar(30), snapshotdata blob);
create table mobileoption (mobileoptionid bigint primary key, app varchar(30), name varchar(30), value varchar(250));
create table mobiledevicedata (mobiledeviceid bigint not null, app varchar(30) not null, userid varchar(30) not null,
  datagroupname varchar(50) not null, objectname varchar(30), recordid bigint not null, ownerrecordid bigint,
  ownerdatagroupname varchar(50), rowhash varchar(64), changetype varchar(10), ackstatus varchar(10), chunkindex integer);
create index mobiledevicedata_ndx1 on mobiledevicedata (mobiledeviceid, app, userid, datagroupname, recordid);
create index mobiledevicedata_ndx2 on mobiledevicedata (objectname, recordid);

-- the non-persistent objects: the dictionary reads their attributes from these tables, which hold no rows
create table statuschange (statuschangeid bigint primary key, status varchar(20));
create table mobiledataanalysis (mobiledataanalysisid bigint primary key, datagroup varchar(50), count integer);
create table mobcountanalysis (mobcountanalysisid bigint primary key, datagroup varchar(50), clause varchar(4000),
  whereclause varchar(4000), executedsql varchar(4000), count integer, countdisplay varchar(20), error varchar(250));

-- the business objects
create table organization (organizationid bigint primary key, orgid varchar(8) not null, description varchar(100));
create table site (siteuid bigint primary key, siteid varchar(8) not null, orgid varchar(8) not null,
  description varchar(100));
create table labor (laborid bigint primary key, laborcode varchar(30) not null, personid varchar(30), orgid varchar(8));
create table laborcraftrate (laborcraftrateid bigint primary key, laborcode varchar(30), craft varchar(30),
  skilllevel varchar(30), vendor varchar(30), contractnum varchar(30), defaultcraft integer default 0,
  orgid varchar(8), rate decimal(15,2));
create table item (itemid bigint primary key, itemnum varchar(30) not null, itemsetid varchar(8),
  description varchar(100), itemtype varchar(10), rotating integer default 0, conditionenabled integer default 0,
  lottype varchar(10), capitalized integer default 0, issueunit varchar(16));
create table inventory (inventoryid bigint primary key, itemnum varchar(30) not null, itemsetid varchar(8),
  location varchar(30), siteid varchar(8), orgid varchar(8), binnum varchar(16), issueunit varchar(16),
  status varchar(10));
create table invbalances (invbalancesid bigint primary key, itemnum varchar(30) not null, itemsetid varchar(8),
  location varchar(30), siteid varchar(8), binnum varchar(16), lotnum varchar(16), conditioncode varchar(30),
  curbal decimal(15,2), physcnt decimal(15,2), physcntdate timestamp);
create table invcost (invcostid bigint primary key, itemnum varchar(30), itemsetid varchar(8), location varchar(30),
  siteid varchar(8), conditioncode varchar(30), avgcost decimal(15,2), stdcost decimal(15,2), lastcost decimal(15,2));
create table invreserve (invreserveid bigint primary key, itemnum varchar(30), itemsetid varchar(8),
  description varchar(100), location varchar(30), storelocsiteid varchar(8), siteid varchar(8), orgid varchar(8),
  reservedqty decimal(15,2), wonum varchar(30), assetnum varchar(30), issueto varchar(30), issueunit varchar(16),
  glaccount varchar(30), mrnum varchar(30), mrlinenum integer, ponum varchar(30), polinenum integer,
  requestnum varchar(30), requireddate timestamp);
create table asset (assetid bigint primary key, assetnum varchar(30) not null, siteid varchar(8),
  description varchar(100), location varchar(30), itemnum varchar(30), status varchar(20), priority integer,
  assettype varchar(30), isrunning integer default 1);
create table locations (locationsid bigint primary key, location varchar(30) not null, siteid varchar(8),
  description varchar(100), type varchar(20), status varchar(20), locpriority integer);
create table matusetrans (matusetransid bigint primary key, itemnum varchar(30), itemsetid varchar(8),
  storeloc varchar(30), siteid varchar(8), tositeid varchar(8), quantity decimal(15,2), unitcost decimal(15,2),
  linecost decimal(15,2), actualcost decimal(15,2), issuetype varchar(20), refwo varchar(30), assetnum varchar(30),
  location varchar(30), gldebitacct varchar(30), binnum varchar(16), lotnum varchar(16), conditioncode varchar(30),
  rotassetnum varchar(30), issueto varchar(30), issueunit varchar(16), actualdate timestamp, mrnum varchar(30),
  mrlinenum integer, ponum varchar(30), polinenum integer, requestnum varchar(30), description varchar(100),
  linetype varchar(15));
create table po (poid bigint primary key, ponum varchar(30) not null, siteid varchar(8), orgid varchar(8),
  status varchar(20), description varchar(100), vendor varchar(30), internal integer default 0);
create table poline (polineid bigint primary key, ponum varchar(30) not null, polinenum integer, siteid varchar(8),
  itemnum varchar(30), itemsetid varchar(8), description varchar(100), orderqty decimal(15,2),
  receivedqty decimal(15,2), orderunit varchar(16), issueunit varchar(16), storeloc varchar(30),
  conversion decimal(15,4), unitcost decimal(15,2), inspectionrequired integer default 0, rotating integer default 0,
  conditioncode varchar(30), tositeid varchar(8));
create table conversion (conversionid bigint primary key, itemnum varchar(30), frommeasureunit varchar(16),
  tomeasureunit varchar(16), conversion decimal(15,4));
create table matrectrans (matrectransid bigint primary key, ponum varchar(30), polinenum integer, siteid varchar(8),
  itemnum varchar(30), itemsetid varchar(8), receiptquantity decimal(15,2), quantity decimal(15,2),
  acceptedqty decimal(15,2), rejectqty decimal(15,2), receivedunit varchar(16), conversion decimal(15,4),
  unitcost decimal(15,2), status varchar(20), issuetype varchar(20), tostoreloc varchar(30), tobin varchar(16),
  tolot varchar(16), transdate timestamp);
create table workorder (workorderid bigint primary key, wonum varchar(30) not null, siteid varchar(8),
  orgid varchar(8), description varchar(100), status varchar(20), statusdate timestamp, woclass varchar(20),
  parent varchar(30), istask integer default 0, assetnum varchar(30), location varchar(30), worktype varchar(10),
  wopriority integer, reportedby varchar(30), reportdate timestamp, estdur decimal(15,2), actstart timestamp,
  historyflag integer default 0, woacceptscharges integer default 1, failurecode varchar(30), glaccount varchar(30),
  changedate timestamp, taskid integer, parentchgsstatus integer default 0, origrecordid varchar(30),
  origrecordclass varchar(20), woisswap integer default 0, classstructureid varchar(20), phone varchar(20),
  remarkdesc varchar(100), remarkenterdate timestamp, problemcode varchar(30), owner varchar(30),
  ownergroup varchar(30), releasepolicies varchar(100), releasepolicies_longdescription varchar(4000),
  releasedesign varchar(100), releasedesign_longdescription varchar(4000), buildprocedures varchar(100),
  buildprocedures_longdescription varchar(4000), filesinrelease varchar(100),
  filesinrelease_longdescription varchar(4000));
create table ticket (ticketuid bigint primary key, ticketid varchar(30) not null, class varchar(20),
  siteid varchar(8), orgid varchar(8), description varchar(100), status varchar(20), statusdate timestamp,
  reportedby varchar(30), reportdate timestamp, assetnum varchar(30), location varchar(30),
  internalpriority integer, historyflag integer default 0, actualstart timestamp, changedate timestamp,
  origrecordid varchar(30), origrecordclass varchar(20), origrecorgid varchar(8), origrecsiteid varchar(8),
  failurecode varchar(30), commoditygroup varchar(30), commodity varchar(30), createwomulti varchar(10));
create table worklog (worklogid bigint primary key, recordkey varchar(30), class varchar(20), siteid varchar(8),
  logtype varchar(20), description varchar(100), createby varchar(30), createdate timestamp,
  clientviewable integer default 0, createdfromfollowup integer default 0);
create table labtrans (labtransid bigint primary key, refwo varchar(30), ticketid varchar(30),
  ticketclass varchar(20), siteid varchar(8), orgid varchar(8), laborcode varchar(30), craft varchar(30),
  startdate timestamp, regularhrs decimal(15,2), timerstatus varchar(20), skilllevel varchar(30), vendor varchar(30),
  contractnum varchar(30), starttime timestamp, genapprservreceipt integer default 0);
create table multiassetlocci (multiassetlocciid bigint primary key, recordkey varchar(30), recordclass varchar(20),
  siteid varchar(8), assetnum varchar(30), location varchar(30), isprimary integer default 0, sequence integer,
  multiid bigint, worksiteid varchar(8), cinum varchar(30), performmoveto integer default 0, movetoloc varchar(30));
alter table multiassetlocci add replaceassetnum varchar(30);
create table failurereport (failurereportid bigint primary key, wonum varchar(30), siteid varchar(8),
  failurecode varchar(30), type varchar(10), linenum bigint, parent bigint);
create table doclinks (doclinksid bigint primary key, ownertable varchar(30), ownerid bigint, document varchar(30),
  description varchar(100), urlname varchar(250), urltype varchar(10), newurlname varchar(250), doctype varchar(30),
  addinfo integer default 0, changedate timestamp);
create table commodities (commoditiesid bigint primary key, commodity varchar(30), parent varchar(30),
  description varchar(100), itemsetid varchar(8));
create table mr (mrid bigint primary key, mrnum varchar(30), siteid varchar(8), wonum varchar(30),
  status varchar(20), requireddate timestamp, description varchar(100));
create table mrline (mrlineid bigint primary key, mrnum varchar(30), mrlinenum integer, siteid varchar(8),
  linetype varchar(20), itemnum varchar(30), itemsetid varchar(8), qty decimal(15,2), storeloc varchar(30),
  description varchar(100), storelocsite varchar(8));
create table commlog (commlogid bigint primary key, ownertable varchar(30), ownerid bigint, sendto varchar(250),
  subject varchar(250), message varchar(4000), createdate timestamp);

-- seed: one organization and site, one user (password set on creation) in one security group
insert into organization (organizationid, orgid, description) values (organizationseq.nextval, 'MAIN', 'Main organization');
insert into site (siteuid, siteid, orgid, description) values (siteseq.nextval, 'CENTRAL', 'MAIN', 'Central site');
insert into maxuser (maxuserid, userid, loginid, personid, status, defsite)
  values (maxuserseq.nextval, 'MOBILE', 'MOBILE', 'MOBILE', 'ACTIVE', 'CENTRAL');
insert into labor (laborid, laborcode, personid, orgid) values (laborseq.nextval, 'MOBILE', 'MOBILE', 'MAIN');
insert into maxgroup (maxgroupid, groupname, description) values (maxgroupseq.nextval, 'MOBILEUSERS', 'Mobile users');
insert into groupuser (groupuserid, groupname, userid) values (groupuserseq.nextval, 'MOBILEUSERS', 'MOBILE');
insert into maxapps (maxappsid, app, description, apptype, restrictions) values (maxappsseq.nextval, 'MOBILECDC', 'Mobile system', 'MOB', 'SYSTEM');
insert into maxapps (maxappsid, app, description, apptype, restrictions) values (maxappsseq.nextval, 'MOBILEINV', 'Mobile inventory', 'MOB', 'SITE');
insert into maxapps (maxappsid, app, description, apptype, restrictions) values (maxappsseq.nextval, 'MOBILEWO', 'Mobile work orders', 'MOB', 'SITE');
insert into applicationauth (applicationauthid, groupname, app, optionname) values (applicationauthseq.nextval, 'MOBILEUSERS', 'MOBILEINV', 'READ');
insert into applicationauth (applicationauthid, groupname, app, optionname) values (applicationauthseq.nextval, 'MOBILEUSERS', 'MOBILEINV', 'SAVE');
insert into applicationauth (applicationauthid, groupname, app, optionname) values (applicationauthseq.nextval, 'MOBILEUSERS', 'MOBILEWO', 'READ');
insert into applicationauth (applicationauthid, groupname, app, optionname) values (applicationauthseq.nextval, 'MOBILEUSERS', 'MOBILEWO', 'SAVE');
insert into applicationauth (applicationauthid, groupname, app, optionname) values (applicationauthseq.nextval, 'MOBILEUSERS', 'CHANGEPSWD', 'READ');
insert into applicationauth (applicationauthid, groupname, app, optionname) values (applicationauthseq.nextval, 'MOBILEUSERS', 'CHANGEPSWD', 'SAVE');
insert into maxmessages (maxmessagesid, msggroup, msgkey, value) select maxmessagesseq.nextval, g, k, v from (values
  ('access', 'invaliduser', 'The user name or password is not valid.'),
  ('access', 'nosession', 'Your session on the server has ended. Log in again.'),
  ('access', 'invalidoldpassword', 'The old password is not valid.'),
  ('access', 'passwordsdiffer', 'The new password and its confirmation differ.'),
  ('mobile', 'pwchangepermissionneeded', 'You are not allowed to change your password.'),
  ('mobile', 'invalidmobileid', 'The device {0} is not known to the server.'),
  ('mobile', 'incrementalupdatefailed', 'The records of {0} could not be brought up to date.'),
  ('mobile', 'nopo', 'There is no PO {0} of site {1} for the receipt.'),
  ('mobile', 'failtoremoveadhocqueries', 'The ad hoc queries could not be removed.'),
  ('system', 'datatxnerr', 'The server could not apply record {1,number,#} of {0}.'),
  ('system', 'null', '{1} of {0} is required.'),
  ('system', 'readonly', '{0} cannot be changed.'),
  ('system', 'noattribute', '{0} has no field {1}.'),
  ('system', 'noautokey', 'No number can be made for {0}.'),
  ('system', 'nombo', 'There is no object {0}.'),
  ('system', 'norelationship', '{0} has no relationship {1}.'),
  ('system', 'sql', 'The database refused a statement.'),
  ('system', 'failtowritefile', 'The attached file could not be written.'),
  ('system', 'doclinkdefpathnull', 'No folder is set for attached documents.'),
  ('mobilewox', 'failurereportexists', 'The work order already has a failure report.'),
  ('asset', 'AssetMoveWasSuccess', 'Asset {0} was moved.')) m(g, k, v);

-- domains the server and the apps translate
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) select synonymdomainseq.nextval, d, v, v, 1 from (values
  ('MOBDATAGRPTYPE', 'WORKSET'), ('MOBDATAGRPTYPE', 'ADDITIONAL'), ('TARGETAPP', 'PDA'), ('TARGETAPP', 'PHONE'),
  ('URLTYPE', 'FILE'), ('ITEMTYPE', 'ITEM'), ('ITEMTYPE', 'TOOL'), ('LOTTYPE', 'LOT'), ('LOTTYPE', 'NOLOT'),
  ('RECEIPTSTATUS', 'WINSP'), ('RECEIPTSTATUS', 'WASSET'), ('RECEIPTSTATUS', 'COMP'), ('ISSUETYP', 'ISSUE'),
  ('ISSUETYP', 'RECEIPT'), ('ISSUETYP', 'RETURN'), ('WOSTATUS', 'WAPPR'), ('WOSTATUS', 'APPR'),
  ('WOSTATUS', 'INPRG'), ('WOSTATUS', 'COMP'), ('WOSTATUS', 'CLOSE'), ('WOSTATUS', 'CAN'),
  ('WOCLASS', 'WORKORDER'), ('WOCLASS', 'ACTIVITY'), ('WOCLASS', 'CHANGE'), ('WOCLASS', 'RELEASE'),
  ('TKCLASS', 'SR'), ('TKCLASS', 'INCIDENT'), ('TKCLASS', 'PROBLEM'), ('SRSTATUS', 'NEW'),
  ('SRSTATUS', 'QUEUED'), ('SRSTATUS', 'INPROG'), ('SRSTATUS', 'RESOLVED'), ('SRSTATUS', 'CLOSED'),
  ('LOGTYPE', 'CLIENTNOTE'), ('LOGTYPE', 'WORK')) as t(d, v);

-- the MOBILEWO options
insert into mobileoption (mobileoptionid, app, name, value) select mobileoptionseq.nextval, 'MOBILEWO', n, v from (values
  ('DOCEXTRACTFOLDER', ''), ('MAXDOWNLOADKB', '1024'), ('ATTACHEXTENSIONS', 'pdf,txt,jpg,png'),
  ('ASSETWHERECLAUSE', ''), ('LOCATIONWHERECLAUSE', ''), ('MULTILABORTIMERS', '0')) as t(n, v);

-- the relationships that the apps' dependent data groups follow
insert into maxrelationship (maxrelationshipid, parent, name, child, whereclause) select maxrelationshipseq.nextval, p, n, c, w from (values
  ('INVRESERVE', 'ITEM', 'ITEM', 'itemnum = :itemnum and itemsetid = :itemsetid'),
  ('INVRESERVE', 'WORKORDER', 'WORKORDER', 'wonum = :wonum and siteid = :siteid'),
  ('INVRESERVE', 'INVENTORY', 'INVENTORY', 'itemnum = :itemnum and location = :location and siteid = :storelocsiteid'),
  ('INVRESERVE', 'INVBALANCES', 'INVBALANCES', 'itemnum = :itemnum and location = :location and siteid = :storelocsiteid'),
  ('INVRESERVE', 'INVCOST', 'INVCOST', 'itemnum = :itemnum and location = :location and siteid = :storelocsiteid'),
  ('INVRESERVE', 'ROTASSET', 'ASSET', 'itemnum = :itemnum and location = :location and siteid = :storelocsiteid'),
  ('PO', 'POLINE', 'POLINE', 'ponum = :ponum and siteid = :siteid'),
  ('WORKORDER', 'WOTASKS', 'WORKORDER', 'parent = :wonum and siteid = :siteid and istask = :yes'),
  ('WORKORDER', 'WOCHILDREN', 'WORKORDER', 'parent = :wonum and siteid = :siteid and istask = :no'),
  ('WORKORDER', 'WORKLOG', 'WORKLOG', 'recordkey = :wonum and siteid = :siteid and class = :woclass'),
  ('WORKORDER', 'LABTRANS', 'LABTRANS', 'refwo = :wonum and siteid = :siteid'),
  ('WORKORDER', 'MATUSETRANS', 'MATUSETRANS', 'refwo = :wonum and siteid = :siteid'),
  ('WORKORDER', 'MULTIASSETLOCCI', 'MULTIASSETLOCCI', 'recordkey = :wonum and siteid = :siteid and recordclass = :woclass'),
  ('WORKORDER', 'FAILUREREPORT', 'FAILUREREPORT', 'wonum = :wonum and siteid = :siteid'),
  ('WORKORDER', 'DOCLINKS', 'DOCLINKS', 'ownertable = ''WORKORDER'' and ownerid = :workorderid'),
  ('WORKORDER', 'STATUSCHANGE', 'STATUSCHANGE', '1=1'),
  ('TICKET', 'WORKLOG', 'WORKLOG', 'recordkey = :ticketid and class = :class'),
  ('TICKET', 'LABTRANS', 'LABTRANS', 'ticketid = :ticketid and ticketclass = :class'),
  ('TICKET', 'MULTIASSETLOCCI', 'MULTIASSETLOCCI', 'recordkey = :ticketid and recordclass = :class'),
  ('TICKET', 'WOACTIVITY', 'WORKORDER', 'parent = :ticketid and woclass = ''ACTIVITY'''),
  ('MR', 'MRLINE', 'MRLINE', 'mrnum = :mrnum and siteid = :siteid')) as t(p, n, c, w);

-- the inventory app: what its receipts and transfers write, the user's storeroom, asset numbers,
-- then a little data to try it (a storeroom with balances and costs, reservations, an approved PO)
alter table maxuser add (defstoreroom varchar(30));
alter table matrectrans add (useby timestamp, rejectqtydisplay decimal(15,2), rejectcode varchar(30),
  requestedby varchar(30), glcreditacct varchar(30), tax1code varchar(20), newsite varchar(8), inspectedqty decimal(15,2),
  issue integer default 0, prorated integer default 0, proratecost decimal(15,2), currencylinecost decimal(15,2),
  linecost decimal(15,2), rotassetnum varchar(30), description varchar(100), conditioncode varchar(30),
  fromstoreloc varchar(30), frombin varchar(16), fromlot varchar(16), internal integer default 0);
create table assetinput (assetinputid bigint primary key, matrectransid bigint, assetnum varchar(30),
  serialnum varchar(30), description varchar(100), itemnum varchar(30), itemsetid varchar(8), unitcost decimal(15,2));
create table transfercuritem (transfercuritemid bigint primary key, tositeid varchar(8), tostoreloc varchar(30),
  frombin varchar(16), tobin varchar(16), fromlot varchar(16), tolot varchar(16), fromconditioncode varchar(30),
  conditioncode varchar(30), conversion decimal(15,4), quantity decimal(15,2), islot integer default 0);
create table autokey (autokeyid bigint primary key, autokeyname varchar(30) not null, prefix varchar(10),
  seed bigint, orgid varchar(8), siteid varchar(8));
insert into maxrelationship (maxrelationshipid, parent, name, child, whereclause) select maxrelationshipseq.nextval, p, n, c, w from (values
  ('PO', 'MATRECTRANS', 'MATRECTRANS', 'ponum = :ponum and siteid = :siteid'),
  ('MATRECTRANS', 'POLINE', 'POLINE', 'ponum = :ponum and polinenum = :polinenum'),
  ('MATRECTRANS', 'ASSETINPUT', 'ASSETINPUT', 'matrectransid = :matrectransid'),
  ('INVENTORY', 'ITEM', 'ITEM', 'itemnum = :itemnum and itemsetid = :itemsetid')) as t(p, n, c, w);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (synonymdomainseq.nextval, 'ISSUETYP', 'TRANSFER', 'TRANSFER', 1);
insert into autokey (autokeyid, autokeyname, prefix, seed) values (autokeyseq.nextval, 'ASSETNUM', '', 7001);
update maxuser set defstoreroom = 'MAINSTORE' where userid = 'MOBILE';
insert into maxvartype (maxvartypeid, varname, vartype) values (maxvartypeseq.nextval, 'DEFISSUECOST', 'ORG');
insert into maxvars (maxvarsid, varname, varvalue, orgid) values (maxvarsseq.nextval, 'DEFISSUECOST', 'AVGCOST', 'MAIN');
insert into item (itemid, itemnum, itemsetid, description, itemtype, rotating, lottype, issueunit) select itemseq.nextval, n, 'SET1', d, 'ITEM', r, 'NOLOT', 'EACH' from (values
  ('BOLT-10', 'Hex bolt M10', 0), ('SEAL-20', 'Pump seal kit', 0), ('MOTOR-5', 'Electric motor 5 kW', 1)) as t(n, d, r);
insert into inventory (inventoryid, itemnum, itemsetid, location, siteid, orgid, binnum, issueunit, status) select inventoryseq.nextval, n, 'SET1', 'MAINSTORE', 'CENTRAL', 'MAIN', b, 'EACH', 'ACTIVE' from (values
  ('BOLT-10', 'A1'), ('SEAL-20', 'A2'), ('MOTOR-5', 'B1')) as t(n, b);
insert into invbalances (invbalancesid, itemnum, itemsetid, location, siteid, binnum, curbal) select invbalancesseq.nextval, n, 'SET1', 'MAINSTORE', 'CENTRAL', b, q from (values
  ('BOLT-10', 'A1', 500), ('SEAL-20', 'A2', 12)) as t(n, b, q);
insert into invcost (invcostid, itemnum, itemsetid, location, siteid, avgcost, stdcost) select invcostseq.nextval, n, 'SET1', 'MAINSTORE', 'CENTRAL', a, s from (values
  ('BOLT-10', 0.5, 0.45), ('SEAL-20', 42, 40), ('MOTOR-5', 800, 800)) as t(n, a, s);
insert into invreserve (invreserveid, itemnum, itemsetid, description, location, storelocsiteid, siteid, orgid, reservedqty, wonum, issueunit, glaccount, requestnum)
  select invreserveseq.nextval, n, 'SET1', d, 'MAINSTORE', 'CENTRAL', 'CENTRAL', 'MAIN', q, w, 'EACH', '6000-200', r from (values
  ('BOLT-10', 'Hex bolt M10', 40, 'WO-1001', '1001'), ('SEAL-20', 'Pump seal kit', 2, 'WO-1002', '1002')) as t(n, d, q, w, r);
insert into po (poid, ponum, siteid, orgid, status, description, vendor, internal) values (poseq.nextval, 'PO-1001', 'CENTRAL', 'MAIN', 'APPR', 'Spare parts', 'ACME', 0);
insert into poline (polineid, ponum, polinenum, siteid, itemnum, itemsetid, description, orderqty, receivedqty, orderunit, issueunit, storeloc, conversion, unitcost, rotating, tositeid)
  select polineseq.nextval, 'PO-1001', l, 'CENTRAL', n, 'SET1', d, q, 0, u, 'EACH', 'MAINSTORE', c, p, r, 'CENTRAL' from (values
  (1, 'BOLT-10', 'Hex bolt M10', 10, 'BOX', 50, 20, 0), (2, 'MOTOR-5', 'Electric motor 5 kW', 2, 'EACH', 1, 800, 1)) as t(l, n, d, q, u, c, p, r);
insert into conversion (conversionid, itemnum, frommeasureunit, tomeasureunit, conversion) values (conversionseq.nextval, 'BOLT-10', 'BOX', 'EACH', 50);
-- a lotted item in stock, and a PO of a line of it and lines that need inspection
insert into item (itemid, itemnum, itemsetid, description, itemtype, rotating, lottype, issueunit) values (itemseq.nextval, 'GREASE-5', 'SET1', 'Bearing grease 5 kg', 'ITEM', 0, 'LOT', 'EACH');
insert into inventory (inventoryid, itemnum, itemsetid, location, siteid, orgid, binnum, issueunit, status) values (inventoryseq.nextval, 'GREASE-5', 'SET1', 'MAINSTORE', 'CENTRAL', 'MAIN', 'A3', 'EACH', 'ACTIVE');
insert into invbalances (invbalancesid, itemnum, itemsetid, location, siteid, binnum, lotnum, curbal) values (invbalancesseq.nextval, 'GREASE-5', 'SET1', 'MAINSTORE', 'CENTRAL', 'A3', 'G-01', 8);
insert into invcost (invcostid, itemnum, itemsetid, location, siteid, avgcost, stdcost) values (invcostseq.nextval, 'GREASE-5', 'SET1', 'MAINSTORE', 'CENTRAL', 30, 30);
insert into po (poid, ponum, siteid, orgid, status, description, vendor, internal) values (poseq.nextval, 'PO-1002', 'CENTRAL', 'MAIN', 'APPR', 'Grease and seals', 'ACME', 0);
insert into poline (polineid, ponum, polinenum, siteid, itemnum, itemsetid, description, orderqty, receivedqty, orderunit, issueunit, storeloc, conversion, unitcost, inspectionrequired, rotating, tositeid)
  select polineseq.nextval, 'PO-1002', l, 'CENTRAL', n, 'SET1', d, q, 0, 'EACH', 'EACH', 'MAINSTORE', 1, p, i, r, 'CENTRAL' from (values
  (1, 'GREASE-5', 'Bearing grease 5 kg', 5, 30, 0, 0), (2, 'SEAL-20', 'Pump seal kit', 5, 42, 1, 0),
  (3, 'MOTOR-5', 'Electric motor 5 kW', 1, 800, 1, 1)) as t(l, n, d, q, p, i, r);

-- the work order app: application classes, numbered attributes, relations, failure codes, a few work orders
create table maxobject (maxobjectid bigint primary key, objectname varchar(30) not null, entityname varchar(30),
  classname varchar(100), setclassname varchar(100));
create table maxattribute (maxattributeid bigint primary key, objectname varchar(30) not null,
  attributename varchar(30) not null, defaultvalue varchar(50), autokeyname varchar(30));
create table relatedrecord (relatedrecordid bigint primary key, recordkey varchar(30), class varchar(20),
  orgid varchar(8), siteid varchar(8), relatedreckey varchar(30), relatedrecclass varchar(20),
  relatedrecorgid varchar(8), relatedrecsiteid varchar(8), relatetype varchar(20));
create table failurelist (failurelistid bigint primary key, failurelist bigint, failurecode varchar(30), parent bigint,
  type varchar(10), orgid varchar(8));
create table autoattrupdate (autoattrupdateid bigint primary key, multiid bigint, asset varchar(30),
  location varchar(30), cinum varchar(30), attribute varchar(30), value varchar(250), siteid varchar(8));
create table tooltrans (tooltransid bigint primary key, refwo varchar(30), siteid varchar(8), itemnum varchar(30),
  toolhrs decimal(15,2));
create table wplabor (wplaborid bigint primary key, wonum varchar(30), siteid varchar(8), laborcode varchar(30),
  craft varchar(30), skilllevel varchar(30), laborhrs decimal(15,2));
create table wpmaterial (wpmaterialid bigint primary key, wonum varchar(30), siteid varchar(8), itemnum varchar(30),
  description varchar(100), itemqty decimal(15,2));
create table assetstatus (assetstatusid bigint primary key, assetnum varchar(30), siteid varchar(8),
  isrunning integer, changedate timestamp, startdate timestamp, code varchar(30), downtime decimal(15,2),
  wonum varchar(30));
create table workorderspec (workorderspecid bigint primary key, wonum varchar(30), siteid varchar(8),
  assetattrid varchar(20), section varchar(10), alnvalue varchar(254), numvalue decimal(15,2),
  measureunitid varchar(16), displaysequence integer);
create table ticketspec (ticketspecid bigint primary key, ticketid varchar(30), assetattrid varchar(20),
  section varchar(10), alnvalue varchar(254), numvalue decimal(15,2), measureunitid varchar(16),
  displaysequence integer);
-- the attributes of the unsaved record of the MOBILEWO options
create table mobilewooption (mobilewooptionid bigint primary key, docextractfolder varchar(250),
  maxdownloadkb varchar(250), attachextensions varchar(250), assetwhereclause varchar(250),
  locationwhereclause varchar(250), multilabortimers integer);

alter table item add column display_in_lookup integer default 1;
insert into maxobject (maxobjectid, objectname, entityname, classname, setclassname) select maxobjectseq.nextval, o, e, c, sc from (values
  ('WORKORDER', null, 'psdi.app.workorder.WO', null), ('WOCHANGE', 'WORKORDER', 'psdi.app.workorder.WOChange', null),
  ('WORELEASE', 'WORKORDER', 'psdi.app.workorder.WORelease', null),
  ('MULTIASSETLOCCI', null, 'psdi.app.workorder.MultiAssetLocCI', null),
  ('FAILUREREPORT', null, null, 'psdi.app.workorder.FailureReportSet'), ('ASSET', null, 'psdi.app.asset.Asset', null),
  ('MATUSETRANS', null, 'psdi.app.inventory.MatUseTrans', null),
  ('MOBILEOPTION', null, 'psdi.app.mobiledata.MobileOption', null),
  ('MOBILEWOOPTION', null, 'psdi.app.mobiledata.virtual.MobileWOOption', null)) as t(o, e, c, sc);
insert into autokey (autokeyid, autokeyname, seed) select autokeyseq.nextval, n, v from (values
  ('WORKORDERNUM', 1001), ('CHANGENUM', 5001), ('RELEASENUM', 7001), ('MRNUM', 1001)) as t(n, v);
insert into maxattribute (maxattributeid, objectname, attributename, defaultvalue, autokeyname) select maxattributeseq.nextval, o, a, '&AUTOKEY&', k from (values
  ('WORKORDER', 'WONUM', 'WORKORDERNUM'), ('WOCHANGE', 'WONUM', 'CHANGENUM'), ('WORELEASE', 'WONUM', 'RELEASENUM'),
  ('MR', 'MRNUM', 'MRNUM')) as t(o, a, k);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) select synonymdomainseq.nextval, d, v, v, 1 from (values
  ('TIMERSTATUS', 'ACTIVE'), ('TIMERSTATUS', 'COMPLETE'), ('RELATETYPE', 'FOLLOWUP'), ('RELATETYPE', 'ORIGINATOR'),
  ('RELATETYPE', 'RELATED'), ('ITEMSTATUS', 'ACTIVE'), ('ITEMSTATUS', 'PENDOBS'), ('ITEMSTATUS', 'OBSOLETE'),
  ('MRLINETYPE', 'ITEM'), ('MRLINETYPE', 'MATERIAL'), ('MRLINETYPE', 'TOOL'), ('LINETYPE', 'ITEM'),
  ('LINETYPE', 'MATERIAL'), ('LOCTYPE', 'OPERATING'), ('LOCTYPE', 'STOREROOM'), ('WOSTATUS', 'WMATL'),
  ('CREATEWOMULTI', 'NONE'), ('CREATEWOMULTI', 'CHILD'), ('CREATEWOMULTI', 'TASK'), ('CREATEWOMULTI', 'MULTI'),
  ('CREATEWOMULTI', 'TOPLEVEL'), ('INCIDENTSTATUS', 'NEW'), ('INCIDENTSTATUS', 'INPROG'), ('INCIDENTSTATUS', 'RESOLVED'),
  ('INCIDENTSTATUS', 'CLOSED'), ('PROBLEMSTATUS', 'NEW'), ('PROBLEMSTATUS', 'INPROG'), ('PROBLEMSTATUS', 'RESOLVED'),
  ('PROBLEMSTATUS', 'CLOSED')) as t(d, v);
insert into maxvartype (maxvartypeid, varname, vartype) values (maxvartypeseq.nextval, 'TASKSEED', 'SYSTEM');
insert into maxvartype (maxvartypeid, varname, vartype) values (maxvartypeseq.nextval, 'TASKINTERVAL', 'SYSTEM');
insert into maxvars (maxvarsid, varname, varvalue) values (maxvarsseq.nextval, 'TASKSEED', '10');
insert into maxvars (maxvarsid, varname, varvalue) values (maxvarsseq.nextval, 'TASKINTERVAL', '10');
insert into maxrelationship (maxrelationshipid, parent, name, child, whereclause) select maxrelationshipseq.nextval, p, n, c, w from (values
  ('WORKORDER', 'ALLASSET', 'MULTIASSETLOCCI', 'recordkey = :wonum and siteid = :siteid and recordclass = :woclass and assetnum is not null'),
  ('WORKORDER', 'TOOLTRANS', 'TOOLTRANS', 'refwo = :wonum and siteid = :siteid'),
  ('WORKORDER', 'WPLABOR', 'WPLABOR', 'wonum = :wonum and siteid = :siteid'),
  ('WORKORDER', 'WPMATERIAL', 'WPMATERIAL', 'wonum = :wonum and siteid = :siteid'),
  ('WORKORDER', 'RELATEDWOS', 'RELATEDRECORD', 'recordkey = :wonum and class = :woclass and siteid = :siteid and relatedrecclass in (''WORKORDER'', ''CHANGE'', ''RELEASE'', ''ACTIVITY'')'),
  ('WORKORDER', 'RELATEDTICKETS', 'RELATEDRECORD', 'recordkey = :wonum and class = :woclass and siteid = :siteid and relatedrecclass in (''SR'', ''INCIDENT'', ''PROBLEM'')'),
  ('TICKET', 'RELATEDWOS', 'RELATEDRECORD', 'recordkey = :ticketid and class = :class and relatedrecclass in (''WORKORDER'', ''CHANGE'', ''RELEASE'', ''ACTIVITY'')'),
  ('TICKET', 'RELATEDTICKETS', 'RELATEDRECORD', 'recordkey = :ticketid and class = :class and relatedrecclass in (''SR'', ''INCIDENT'', ''PROBLEM'')'),
  ('MULTIASSETLOCCI', 'ASSETAUTOATTRUPDATE', 'AUTOATTRUPDATE', 'multiid = :multiid and asset is not null'),
  ('MULTIASSETLOCCI', 'LOCAUTOATTRUPDATE', 'AUTOATTRUPDATE', 'multiid = :multiid and location is not null'),
  ('MULTIASSETLOCCI', 'CIAUTOATTRUPDATE', 'AUTOATTRUPDATE', 'multiid = :multiid and cinum is not null'),
  ('ASSET', 'ASSETSTATUS', 'ASSETSTATUS', 'assetnum = :assetnum and siteid = :siteid'),
  ('WORKORDER', 'WORKORDERSPEC', 'WORKORDERSPEC', 'wonum = :wonum and siteid = :siteid'),
  ('TICKET', 'TICKETSPEC', 'TICKETSPEC', 'ticketid = :ticketid')) as t(p, n, c, w);
insert into laborcraftrate (laborcraftrateid, laborcode, craft, skilllevel, defaultcraft, orgid, rate)
  values (laborcraftrateseq.nextval, 'MOBILE', 'MECH', 'FIRSTCLASS', 1, 'MAIN', 40);
insert into locations (locationsid, location, siteid, description, type) values (locationsseq.nextval, 'BLDG1', 'CENTRAL', 'Building 1', 'OPERATING');
insert into locations (locationsid, location, siteid, description, type) values (locationsseq.nextval, 'STORE1', 'CENTRAL', 'Main storeroom', 'STOREROOM');
insert into asset (assetid, assetnum, siteid, description, location, status, priority, assettype)
  values (assetseq.nextval, 'PUMP100', 'CENTRAL', 'Cooling water pump', 'BLDG1', 'OPERATING', 2, 'PUMP');
insert into asset (assetid, assetnum, siteid, description, location, status, priority, assettype)
  values (assetseq.nextval, 'COMP200', 'CENTRAL', 'Air compressor', 'BLDG1', 'OPERATING', 3, 'COMPRESSOR');
insert into item (itemid, itemnum, itemsetid, description, itemtype, issueunit) values (itemseq.nextval, 'FILTER1', 'SET1', 'Air filter', 'ITEM', 'EACH');
insert into inventory (inventoryid, itemnum, itemsetid, location, siteid, orgid, issueunit, status)
  values (inventoryseq.nextval, 'FILTER1', 'SET1', 'STORE1', 'CENTRAL', 'MAIN', 'EACH', 'ACTIVE');
insert into invbalances (invbalancesid, itemnum, itemsetid, location, siteid, curbal) values (invbalancesseq.nextval, 'FILTER1', 'SET1', 'STORE1', 'CENTRAL', 12);
insert into failurelist (failurelistid, failurelist, failurecode, parent, type, orgid) select failurelistseq.nextval, i, c, p, t, 'MAIN' from (values
  (1, 'PUMPS', null, null), (2, 'LEAK', 1, 'PROBLEM'), (3, 'SEAL', 2, 'CAUSE'), (4, 'REPLACE', 3, 'REMEDY')) as t(i, c, p, t);
insert into workorder (workorderid, wonum, siteid, orgid, description, status, statusdate, woclass, assetnum, location, reportedby, reportdate)
  values (workorderseq.nextval, '101', 'CENTRAL', 'MAIN', 'Inspect cooling water pump', 'APPR', current_timestamp, 'WORKORDER', 'PUMP100', 'BLDG1', 'MOBILE', current_timestamp);
insert into workorder (workorderid, wonum, siteid, orgid, description, status, statusdate, woclass, reportedby, reportdate)
  values (workorderseq.nextval, '102', 'CENTRAL', 'MAIN', 'Replace air filters', 'WAPPR', current_timestamp, 'WORKORDER', 'MOBILE', current_timestamp);
insert into workorder (workorderid, wonum, siteid, orgid, description, status, statusdate, woclass, assetnum, location, reportedby, reportdate)
  values (workorderseq.nextval, '103', 'CENTRAL', 'MAIN', 'Repair air compressor', 'INPRG', current_timestamp, 'WORKORDER', 'COMP200', 'BLDG1', 'MOBILE', current_timestamp);
insert into workorder (workorderid, wonum, siteid, orgid, description, status, statusdate, woclass, parent, istask, taskid)
  values (workorderseq.nextval, '104', 'CENTRAL', 'MAIN', 'Drain the tank', 'INPRG', current_timestamp, 'WORKORDER', '103', 1, 10);
insert into multiassetlocci (multiassetlocciid, recordkey, recordclass, siteid, worksiteid, assetnum, location, isprimary)
  values (multiassetlocciseq.nextval, '101', 'WORKORDER', 'CENTRAL', 'CENTRAL', 'PUMP100', 'BLDG1', 1);
insert into worklog (worklogid, recordkey, class, siteid, logtype, description, createby, createdate)
  values (worklogseq.nextval, '101', 'WORKORDER', 'CENTRAL', 'WORK', 'Pump vibrates at full load', 'MOBILE', current_timestamp);
insert into wplabor (wplaborid, wonum, siteid, craft, skilllevel, laborhrs) values (wplaborseq.nextval, '101', 'CENTRAL', 'MECH', 'FIRSTCLASS', 2);
insert into wpmaterial (wpmaterialid, wonum, siteid, itemnum, description, itemqty) values (wpmaterialseq.nextval, '102', 'CENTRAL', 'FILTER1', 'Air filter', 4);
insert into ticket (ticketuid, ticketid, class, siteid, orgid, description, status, statusdate, reportedby, reportdate)
  values (ticketseq.nextval, '9001', 'SR', 'CENTRAL', 'MAIN', 'Valve leaks in building 1', 'NEW', current_timestamp, 'MOBILE', current_timestamp);
-- the work orders and tickets of a work order's asset and location
insert into maxrelationship (maxrelationshipid, parent, name, child, whereclause) select maxrelationshipseq.nextval, p, n, c, w from (values
  ('WORKORDER', 'ASSETWOS', 'WORKORDER', 'assetnum = :assetnum and siteid = :siteid'),
  ('WORKORDER', 'LOCWOS', 'WORKORDER', 'location = :location and siteid = :siteid'),
  ('WORKORDER', 'ASSETTICKETS', 'TICKET', 'assetnum = :assetnum and siteid = :siteid'),
  ('WORKORDER', 'LOCTICKETS', 'TICKET', 'location = :location and siteid = :siteid')) as t(p, n, c, w);
-- a closed request and work order on an asset: out of the work set until downloaded on their own
insert into ticket (ticketuid, ticketid, class, siteid, orgid, description, status, statusdate, reportedby, reportdate, assetnum, location, historyflag)
  values (ticketseq.nextval, '9000', 'SR', 'CENTRAL', 'MAIN', 'Pump was noisy', 'CLOSED', current_timestamp, 'MOBILE', current_timestamp, 'PUMP100', 'BLDG1', 1);
insert into workorder (workorderid, wonum, siteid, orgid, description, status, statusdate, woclass, assetnum, reportedby, reportdate, historyflag)
  values (workorderseq.nextval, '100', 'CENTRAL', 'MAIN', 'Pump overhaul', 'CLOSE', current_timestamp, 'WORKORDER', 'PUMP100', 'MOBILE', current_timestamp, 1);
insert into maxrelationship (maxrelationshipid, parent, name, child, whereclause)
  values (maxrelationshipseq.nextval, 'WORKORDER', 'COMMLOG', 'COMMLOG', 'ownertable = ''WORKORDER'' and ownerid = :workorderid');
-- the service level agreement applied to a record and the target dates it set
alter table workorder add column slaapplied integer default 0;
alter table workorder add column targstartdate timestamp;
alter table workorder add column targcompdate timestamp;
alter table ticket add column slaapplied integer default 0;
alter table ticket add column targetstart timestamp;
alter table ticket add column targetfinish timestamp;
update workorder set slaapplied = 1, targstartdate = current_timestamp, targcompdate = dateadd(day, 2, current_timestamp) where wonum = '103';
-- down time reports (never saved: the asset's status records them) and meter readings entered on a work order
create table downtimereport (downtimereportid bigint primary key, assetstatusdate timestamp, startdate timestamp,
  enddate timestamp, code varchar(30), downtime decimal(15,2), startdatesource varchar(20), operational integer,
  isdowntimereport integer, statuschangecode varchar(30), statuschangedate timestamp);
create table assetmeter (assetmeterid bigint primary key, assetnum varchar(30), siteid varchar(8), metername varchar(30),
  active integer default 1, rollover decimal(15,2), newreading varchar(30), newreadingdate timestamp, inspector varchar(30),
  remarks varchar(100), dorollover integer default 0, isdelta integer default 0);
create table locationmeter (locationmeterid bigint primary key, location varchar(30), siteid varchar(8), metername varchar(30),
  active integer default 1, rollover decimal(15,2), newreading varchar(30), newreadingdate timestamp, inspector varchar(30),
  remarks varchar(100), dorollover integer default 0, isdelta integer default 0);
insert into maxobject (maxobjectid, objectname, entityname, classname, setclassname) select maxobjectseq.nextval, o, e, c, sc from (values
  ('DOWNTIMEREPORT', null, 'psdi.app.asset.virtual.DowntimeReport', 'psdi.mbo.NonPersistentMboSet'),
  ('ASSETMETER', null, 'psdi.app.asset.AssetMeter', null), ('LOCATIONMETER', null, 'psdi.app.asset.AssetMeter', null)) as t(o, e, c, sc);
insert into maxrelationship (maxrelationshipid, parent, name, child, whereclause) select maxrelationshipseq.nextval, p, n, c, w from (values
  ('WORKORDER', 'DOWNTIMEREPORT', 'DOWNTIMEREPORT', '1 = 0'),
  ('WORKORDER', 'ASSETMETER', 'ASSETMETER', 'assetnum = :assetnum and siteid = :siteid and active = 1'),
  ('WORKORDER', 'LOCATIONMETER', 'LOCATIONMETER', 'location = :location and siteid = :siteid and active = 1')) as t(p, n, c, w);
insert into assetmeter (assetmeterid, assetnum, siteid, metername, rollover) values (assetmeterseq.nextval, 'PUMP100', 'CENTRAL', 'RUNHOURS', 99999);
insert into locationmeter (locationmeterid, location, siteid, metername) values (locationmeterseq.nextval, 'BLDG1', 'CENTRAL', 'ELECTRIC');
-- the premium pay codes each craft may be paid with, on a labor transaction; the communications of a ticket
create table premiumpaycraft (premiumpaycraftid bigint primary key, premiumpaycode varchar(8), craft varchar(30));
alter table labtrans add premiumpaycode varchar(8);
insert into premiumpaycraft (premiumpaycraftid, premiumpaycode, craft) select premiumpaycraftseq.nextval, p, c from (values
  ('OT', 'MECH'), ('NIGHT', 'MECH'), ('OT', 'ELEC'), ('HAZARD', 'ELEC')) as t(p, c);
insert into maxrelationship (maxrelationshipid, parent, name, child, whereclause)
  values (maxrelationshipseq.nextval, 'TICKET', 'COMMLOG', 'COMMLOG', 'ownertable = ''TICKET'' and ownerid = :ticketuid');
-- service requests made from a work order: the host's SR object, kept in TICKET; tickets are numbered on add
insert into maxobject (maxobjectid, objectname, entityname) values (maxobjectseq.nextval, 'SR', 'TICKET');
insert into autokey (autokeyid, autokeyname, seed) values (autokeyseq.nextval, 'TICKETNUM', 1001);
insert into maxattribute (maxattributeid, objectname, attributename, defaultvalue, autokeyname) select maxattributeseq.nextval, o, 'TICKETID', '&AUTOKEY&', 'TICKETNUM' from (values
  ('SR'), ('TICKET')) as t(o);
insert into maxrelationship (maxrelationshipid, parent, name, child, whereclause) values (maxrelationshipseq.nextval, 'WORKORDER', 'NEWSR', 'SR',
  'origrecordid = :wonum and origrecordclass = :woclass and siteid = :siteid and orgid = :orgid and class = ''SR'' and status = ''NEW''');
-- a change's priority justification and back-out plan
alter table workorder add column justifypriority varchar(100);
alter table workorder add column backoutplan varchar(100);
-- the work types the work list is filtered by; the failure report of the closed work order of PUMP100 and BLDG1
create table worktype (worktypeid bigint primary key, worktype varchar(10), orgid varchar(8), wtypedesc varchar(100));
insert into worktype (worktypeid, worktype, orgid, wtypedesc) select worktypeseq.nextval, w, 'MAIN', d from (values
  ('CM', 'Corrective'), ('PM', 'Preventive')) as t(w, d);
update workorder set worktype = 'CM' where wonum = '101';
update workorder set worktype = 'PM' where wonum = '103';
update workorder set failurecode = 'PUMPS', location = 'BLDG1' where wonum = '100';
insert into failurereport (failurereportid, wonum, siteid, failurecode, type, linenum) select failurereportseq.nextval, '100', 'CENTRAL', c, y, l from (values
  ('LEAK', 'PROBLEM', 1), ('SEAL', 'CAUSE', 2)) as t(c, y, l);
-- a child work order of 101 (not a task), a specification of 101, the planned labor MOBILE on 103
insert into wplabor (wplaborid, wonum, siteid, laborcode, craft, skilllevel, laborhrs) values (wplaborseq.nextval, '103', 'CENTRAL', 'MOBILE', 'MECH', 'FIRSTCLASS', 3);
insert into workorderspec (workorderspecid, wonum, siteid, assetattrid, numvalue, measureunitid, displaysequence)
  values (workorderspecseq.nextval, '101', 'CENTRAL', 'FLOW', 30, 'M3H', 1);
insert into workorder (workorderid, wonum, siteid, orgid, description, status, statusdate, woclass, parent, reportedby, reportdate)
  values (workorderseq.nextval, '105', 'CENTRAL', 'MAIN', 'Align the pump coupling', 'APPR', current_timestamp, 'WORKORDER', '101', 'MOBILE', current_timestamp);
-- the service groups and services of tickets; 103 a swap work order (its asset replaced by another)
insert into commodities (commoditiesid, commodity, parent, description, itemsetid) select commoditiesseq.nextval, c, p, d, 'SET1' from (values
  ('FACILITIES', null, 'Facilities'), ('CLEANING', 'FACILITIES', 'Cleaning'), ('IT', null, 'Information technology'),
  ('PRINT', 'IT', 'Printing')) as t(c, p, d);
update workorder set woisswap = 1 where wonum = '103';
insert into multiassetlocci (multiassetlocciid, recordkey, recordclass, siteid, worksiteid, assetnum, location, isprimary)
  values (multiassetlocciseq.nextval, '103', 'WORKORDER', 'CENTRAL', 'CENTRAL', 'COMP200', 'BLDG1', 1);
