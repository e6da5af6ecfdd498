package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import psdi.app.signature.MaxUserRemote;
import psdi.app.signature.MaxUserSetRemote;
import psdi.app.signature.SignatureServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * This bean services mobile application requests for metadata.
 */
public class MobileAppServiceBean extends UnicastRemoteObject implements MobileAppServiceBeanRemote, MobileLoggers
	{
	private MobileUserInfo mobileUserInfo = null;
	
	/**
	 * Returns the refresh order for the given PKUs, reduced by the incremental update service
	 * to the objects that have data to download.
	 * 
	 * @return the refresh order for the application.  
 	 *
	 * @throws psdi.util.MXException an MXSystemException instance or an MXApplicationException instance.
	 */
  public String[] getSmartRefreshOrder(String[] pkus) throws MXException, RemoteException
  {    
    ArrayList refreshOrder = new ArrayList();
    ArrayList delayedRefreshDependents = new ArrayList();
    
    MobileAppInfo mobileAppInfo = getMobileAppInfo();
    
    boolean refreshOrderOptimized = false;

    String[] fullRefreshOrder = getRefreshOrder();
    for (int i = 0; i < fullRefreshOrder.length; i++)
    {
      String name = fullRefreshOrder[i];
      MobileAppMasterMboInfo master = mobileAppInfo.getMobileAppMasterMboInfo(name);
      
      IncrementalUpdateService incUpdateService = getIncrementalUpdateService();
      
      // The PKU narrowing runs at most once per call, on the first non-internal name whose work
      // and related queries process without an exception. Names handled before that point use the
      // caller's PKUs unchanged.
      if (!refreshOrderOptimized && !master.isInternal())
      {
        String[] actions = { "INSERT", "UPDATE" };
        String[] Entries = { "WORKQUERY", "RELATEDQUERY" };
        ArrayList<String> refreshPkus = new ArrayList<String>();
        for (int x = 0; x < pkus.length; x++)
        {
          refreshPkus.add(pkus[x]);
        }
        
        //
        // Retrieve the work and related PKUs
        //
        Connection conn = null;
        try
        {
          conn = getConnection(mobileUserInfo.getUserInfo());
          
          for (int e = 0; e < Entries.length; e++)
          {
            MobileAppMasterMboInfo entry = mobileAppInfo.getMobileAppMasterMboInfo(Entries[e]);
            if (entry != null)
            {
              MboSetRemote mboSet = getMboSetForDownload(Entries[e], null, Boolean.FALSE);             
              incUpdateService.processIncrementalUpdate(mobileUserInfo, getMobileAppInfo(), mboSet, entry);              
              // Each entry is committed on its own, so a failure on RELATEDQUERY rolls back only
              // its own uncommitted work and leaves the WORKQUERY commit in place.
              conn.commit();
            }
          }
        }
        catch (Exception exp)
        {
          MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for " + name, exp);
          try
          {
            if (conn != null)
            {
              conn.rollback();
            }
          }
          catch (Exception ignore)
          {
          }
          // Going to the next name still runs the finally block. This name then lands in neither
          // refreshOrder nor the delayed list, and refreshOrderOptimized stays false, so the PKU
          // narrowing is tried again on the next non-internal name.
          continue;
        }
        finally
        {
          //
          // Release the connection whether or not the transaction succeeded.
          //
          try
          {
            if (conn != null)
            {
              // The connection is released through the user info, not through conn itself.
              freeConnection(mobileUserInfo.getUserInfo());
            }
          }
          catch (Exception ignore)
          {
          }
        }
        
        //
        // Read each class for each action
        //
        for (int a = 0; a < actions.length; a++)
        {
          for (int e = 0; e < Entries.length; e++)
          {
            MobileAppMasterMboInfo entry = mobileAppInfo.getMobileAppMasterMboInfo(Entries[e]);
            if (entry != null)
            {
              MboSetRemote mboSet = getMboSetForDownload(Entries[e], null, Boolean.FALSE);
              String filter = mboSet.getWhere();
              filterMboSetForChangeType(entry, mboSet, filter, actions[a], null);
              // getMbo walks the set by index until it returns null past the end.
              int x = 0;
              while (true)
              {
                MboRemote mbo = mboSet.getMbo(x++);
                if (mbo == null)
                {
                  break;
                }
              
                long pku = mbo.getUniqueIDValue();
                
                //
                // If the download flag is set, add the PKU to the download 
                // list
                //
                if (mbo.getBoolean("DOWNLOAD") == true)
                {
                  // The PKU is added without a duplicate check, so a PKU flagged by more than one
                  // entry or action is listed more than once.
                  refreshPkus.add(pku+"");
                }
                else
                {
                  //
                  // If the PKU in the download list exists then delete
                  //
                  if (refreshPkus.contains(pku+""))
                  {
                    // List.remove(Object) drops only the first matching copy, so a PKU added twice
                    // stays listed once.
                    refreshPkus.remove(pku+"");
                  }
                }
              }
            }
          }
        }
        // From here on pkus holds the narrowed list, and every later getMboSetForDownload call in
        // this loop filters by it.
        pkus = new String[refreshPkus.size()];
        for (int x = 0; x < pkus.length; x++)
        {
          pkus[x] = (String)refreshPkus.get(x);
        }
        refreshOrderOptimized = true;
      }
      
      clearGroupFilterCache(master.getName());
      if ( incUpdateService.hasPendingRecords(getMobileUserInfo(),name) == true  )
      {
        refreshOrder.add(name);
        if (master.getDependentFilterSize() > 0)
        {
          refreshOrder.add(name); // added a second time when it has dependent filters
        }
      }
      else  // no incremental update records found
      {
        // With no pending records yet, the update runs against the set filtered by pkus and the
        // check is repeated. Names that still have no records go to the delayed list.
        MboSetRemote mboSet = getMboSetForDownload(name, pkus, Boolean.FALSE);
        Connection conn = null;
        try
        {
          conn = getConnection(mobileUserInfo.getUserInfo());
          
          //
          // Process the incremental update for this object
          //             
          incUpdateService.processIncrementalUpdate(mobileUserInfo, getMobileAppInfo(), mboSet, master);    
          conn.commit();
        }
        catch (Exception exp)
        {
          MOBILEAPPSERVICELOGGER.error("Failed to get Mobile Mbo objects for " + name, exp);
          try
          {
            if (conn != null)
            {
              conn.rollback();
            }
          }
          catch (Exception ignore)
          {
          }
          // After a failed update this name is dropped from both refreshOrder and the delayed
          // list. The finally block still frees the connection.
          continue;
        }
        finally
        {
          //
          // Release the connection whether or not the transaction succeeded.
          //
          try
          {
            if (conn != null)
            {
              freeConnection(mobileUserInfo.getUserInfo());
            }
          }
          catch (Exception ignore)
          {
          }
        }

        //
        // Check change flags again
        //
        if ( incUpdateService.hasPendingRecords(getMobileUserInfo(),name) == true  )
        {
          refreshOrder.add(name);
          if (master.getDependentFilterSize() > 0)
          {
            refreshOrder.add(name); // added a second time when it has dependent filters
          }
        }
        else
        {
          delayedRefreshDependents.add(name);
        }
      }
    }
    
    // Removals go to this copy, so the loop below can keep indexing delayedRefreshDependents
    // unchanged.
    ArrayList refreshDelayed = new ArrayList();
    int delayedSize = delayedRefreshDependents.size();
    for (int x=0; x<delayedSize; x++)
    {
      refreshDelayed.add((String)delayedRefreshDependents.get(x));
    }    
    //
    // Get the other classes that aren't covered in the dependencies
    //
    for (int x=0; x<delayedSize; x++)
    {
      String name = (String)delayedRefreshDependents.get(x);
      MobileAppMasterMboInfo master = mobileAppInfo.getMobileAppMasterMboInfo(name);
      int size = master.getDependentFilterSize();
      if (size > 0)
      {
        //
        // Remove each delayed dependent that isn't reached from the refreshOrder
        // from the delayed list. If this holds for all of them, remove this
        // name as well.
        //
        int count = 0;
        Iterator iterator = master.getDependentFilters();
        while (iterator.hasNext())
        {
          MobileAppMboDependentFilter filter = (MobileAppMboDependentFilter)iterator.next();
          String dependson = filter.getDependsonMobileMboName();
          //
          // If the object depended on is itself dependent, walk up
          // to its top-level parent.
          //
          String parent = dependson;
          MobileAppMasterMboInfo dependsOnClass = mobileAppInfo.getMobileAppMasterMboInfo(dependson);
          if (dependsOnClass == null)
          {
          	MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + dependson + " defined.");
          	continue;
          }
          if (dependsOnClass.isDependent())
          {
            // The walk ends with lastParent at the topmost ancestor that has master info.
            String lastParent = null;
            while (true)
            {
              MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo(parent);
              if (info != null)
              {
	              lastParent = parent;
	              parent = info.getParent();
	              if (parent != null)
	              {
	                continue;
	              }
              }
              else
              {
              	MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + parent + " defined.");
              }
              break;
            }
            if (lastParent != null)
            {
              dependson = lastParent;
            }
          }
          if (delayedRefreshDependents.contains(dependson))
          {
            if (!existsInRefreshList(dependson, refreshOrder))
            {
              // remove this dependent from the delayed list
              removeItemFromList(refreshDelayed, dependson);
              count++;
            }
          }
        }
        // The name is dropped only when every dependent filter was counted. A filter skipped for
        // an invalid dependson, or one whose parent is not delayed or is reachable from
        // refreshOrder, keeps the name delayed.
        if (size == count)
        {
        	String newName = name;
          if (!existsInRefreshList(newName, refreshOrder) && delayedRefreshDependents.contains(newName))
          {
            // remove this dependent from the delayed list
            removeItemFromList(refreshDelayed, newName);
          }
        }
      }
      else
      {
      	// With no dependent filters, existsInRefreshList returns false, and the name came from the
      	// delayed list, so it is always removed here.
      	String newName = name;
      	if (!existsInRefreshList(newName, refreshOrder) && delayedRefreshDependents.contains(newName))
      	{
      		removeItemFromList(refreshDelayed, newName);
      	}
      }
    }
    
    //
    // Put the remaining delayed objects at the front of the refresh order,
    // order it, then add them once more ahead of their ordered position.
    //
    ArrayList added = new ArrayList();
    delayedSize = refreshDelayed.size();
    for (int x = 0; x < delayedSize; x++)
    {
      String name = (String)refreshDelayed.get(x);
      if (!refreshOrder.contains(name))
      {
        // add(0, ...) puts each name ahead of the ones before it, so the remaining delayed names
        // reach the front in reverse order before orderNames regroups them.
        refreshOrder.add(0, name);
        added.add(name);
      }
    }
    ArrayList temp = orderNames(refreshOrder);
    delayedSize = added.size();
    for (int x = 0; x < delayedSize; x++)
    {
      // Each name in added gets a second copy directly before its first occurrence, so it appears
      // twice in a row. For temp [A, B, C] and added [B] the result is [A, B, B, C].
      temp.add(temp.indexOf(added.get(x)), added.get(x));
    }
    
    // convert to an array
    String[] returnValue = new String[temp.size()];
    for (int x = 0; x < temp.size(); x++)
    {
      returnValue[x] = (String)temp.get(x);
    }
    
    // The ordered list is passed to the incremental update service, which decides what is
    // returned.
    return getIncrementalUpdateService().getDeterminedData2Download(mobileUserInfo, returnValue);
  }
  
  private ArrayList orderNames(ArrayList names)
  {
    MobileAppInfo mobileAppInfo = getMobileAppInfo();
    ArrayList temp = new ArrayList();
    
    int namesSize = names.size();

    //
    // Order objects in the following order, Internal, Workset, Other
    //
    for (int x = 0; x < namesSize; x++)
    {
      MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo((String)names.get(x));
      // Child objects and local worksets are skipped here, so they never reach the result.
      if (info.getParent() == null && 
          !info.isLocalWorkset() && 
          !info.isLocalWorksetUpload() &&
          info.isInternal() )
      {
        temp.add(names.get(x));
      }
    }

    //
    // Order objects in the following order, Internal, Workset, Other
    //
    for (int x = 0; x < namesSize; x++)
    {
      MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo((String)names.get(x));
      // A name that is both internal and workset passes this filter and the first one, so it is
      // listed twice.
      if (info.getParent() == null && 
          !info.isLocalWorkset() && 
          !info.isLocalWorksetUpload() &&
          info.isWorkset() )
      {
        temp.add(names.get(x));
      }
    }

    for (int x = 0; x < namesSize; x++)
    {
      MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo((String)names.get(x));
      if (info.getParent() == null && 
          !info.isLocalWorkset() && 
          !info.isLocalWorksetUpload() && 
          !info.isInternal() && 
          !info.isWorkset() )
      {
        temp.add(names.get(x));
      }
    }
    
    // Swaps are made in newsorted while names are read from the unchanged temp.
    ArrayList newsorted = new ArrayList();

    int tempSize = temp.size();
    for (int x=0; x<tempSize; x++)
    {
      newsorted.add(temp.get(x));
    }
    
    //
    // Order the list based on dependencies
    //
    for (int x=0; x<temp.size(); x++)
    {
      for (int y=0; y<temp.size(); y++)
      {
        String name = (String)temp.get(y);    
        MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo(name);

        Iterator iter = info.getDependentFilters();
        while (iter.hasNext())
        {
          MobileAppMboDependentFilter mboFilter = (MobileAppMboDependentFilter)iter.next();
          String relname = mboFilter.getDependsonMobileMboName();
          int index1 = newsorted.indexOf(relname);
          // if the relname index is -1, then look for its parent
          if (index1 == -1)
          {
            //
            // Walk up to the top-level parent of the object depended on.
            //
            String parent = relname;
            String lastParent = null;
            while (true)
            {
              MobileAppMasterMboInfo info2 = mobileAppInfo.getMobileAppMasterMboInfo(parent);
              if (info2 != null)
              {
	              lastParent = parent;
	              parent = info2.getParent();
	              if (parent != null)
	              {
	                continue;
	              }
              }
              else
              {
                MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + parent + " defined.");
              }  
              break;
            }
            if (lastParent != null)
            {
              // If the top-level parent is missing from newsorted too, index1 stays -1 and no swap
              // happens below.
              index1 = newsorted.indexOf(lastParent);
              relname = lastParent;
            }
          }
          int index2 = newsorted.indexOf(name);
          // The swap happens only when the object depended on sits later, which moves it ahead of
          // name. indexOf finds the first copy when a name is listed twice.
          if (index1 > index2)
          {
            newsorted.set(index1, name);
            newsorted.set(index2, relname);
          }
        }
      }
    }

    return newsorted;
  }
  
  /**
   * Returns true if any object this one depends on is in refreshList, either directly or through
   * its own dependencies. A dependent object is first resolved to its top-level parent. className
   * must name a known master object, because getDependentFilters is called on the lookup result
   * directly.
   */
  private boolean existsInRefreshList(String className, ArrayList refreshList)
  {
    MobileAppInfo mobileAppInfo = getMobileAppInfo();
    Iterator filters2 = mobileAppInfo.getMobileAppMasterMboInfo(className).getDependentFilters();

    while (filters2.hasNext())
    {
      MobileAppMboDependentFilter filter2 = (MobileAppMboDependentFilter)filters2.next();
      String dependson = filter2.getDependsonMobileMboName();
      //
      // If the object depended on is itself dependent, walk up
      // to its top-level parent.
      //
      String parent = dependson;
      MobileAppMasterMboInfo dependsOnClass = mobileAppInfo.getMobileAppMasterMboInfo(dependson);
      if (dependsOnClass == null)
      {
      	MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + dependson + " defined.");
      	continue;
      }
      if (dependsOnClass.isDependent())
      {
        String lastParent = null;
        while (true)
        {
          MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo(parent);
          if (info != null)
          {
	          lastParent = parent;
	          parent = info.getParent();
	          if (parent != null)
	          {
	            continue;
	          }
          }
          else
          {
          	MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + parent + " defined.");
          }
          break;
        }
        if (lastParent != null)
        {
          dependson = lastParent;
        }
      }
      if (refreshList.contains(dependson))
      {
        return true;
      }
      else
      {
        // Recurses along the dependson chain and returns true at the first ancestor found in
        // refreshList.
        if (existsInRefreshList(dependson, refreshList))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  private boolean removeItemFromList(ArrayList list, String name)
  {
    for (int x=list.size()-1; x>=0; x--)
    {
      String name2 = (String)list.get(x);
      // Matching is case-insensitive and scans from the end, so only the last matching entry is
      // removed. The contains checks elsewhere in this class are case-sensitive.
      if (name2.equalsIgnoreCase(name))
      {
        list.remove(x);
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Returns the refresh order for the application.  In simple terms this means returning MBOs that
   * have no dependents at or near the top. And the bottom MBOs are those that depend on many objects.
   * WORKQUERY and RELATEDQUERY are placed at the very top of the list.
   *
   * @return the refresh order for the application.  
   *
   * @throws psdi.util.MXException an MXSystemException instance or an MXApplicationException instance.
   */
  public String[] getRefreshOrder() throws MXException, RemoteException
  {
    Vector returnValue = new Vector();
    
    Vector delayedRefresh = new Vector();
    Vector temp = new Vector();
    Vector temp2 = new Vector();
    
    MobileAppInfo mobileAppInfo = getMobileAppInfo();
    Iterator iter = mobileAppInfo.getAllMobileAppMasterMboInfo();
    //
    // Collect the top-level objects, grouped as internal, workset and other.
    //
    
    while (iter.hasNext())
    {
      MobileAppMasterMboInfo info = (MobileAppMasterMboInfo)iter.next();
      if (info.getParent() == null && !info.isLocalWorkset() && !info.isLocalWorksetUpload())
      {
        // Internal takes precedence over workset, so each top-level object lands in exactly one
        // group.
        if (info.isInternal())
        {
          delayedRefresh.add(info.getName());
        }
        else
        {
          if (info.isWorkset())
          {
            temp.add(info.getName());
          }
          else
          {
            temp2.add(info.getName());
          }
        }
      }
    }

    Vector newDelayedRefresh = new Vector();
    
    //
    // Order objects in the following order, Internal, Workset, Other
    //
    int delayedSize = delayedRefresh.size();
    for (int x=0; x<delayedSize; x++)
    {
      newDelayedRefresh.add(delayedRefresh.elementAt(x));
      returnValue.add(delayedRefresh.elementAt(x));
    }
    delayedSize = temp.size();
    for (int x=0; x<delayedSize; x++)
    {
      newDelayedRefresh.add(temp.elementAt(x));
      returnValue.add(temp.elementAt(x));
    }
    delayedSize = temp2.size();
    for (int x=0; x<delayedSize; x++)
    {
      newDelayedRefresh.add(temp2.elementAt(x));
      returnValue.add(temp2.elementAt(x));
    }
    
    delayedSize = newDelayedRefresh.size();
    //
    // Order the list based on dependencies
    //
    for (int x=0; x<delayedSize; x++)
    {
      for (int y=0; y<delayedSize; y++)
      {
        String name = (String)newDelayedRefresh.elementAt(y);    
        MobileAppMasterMboInfo info = mobileAppInfo.getMobileAppMasterMboInfo(name);
        
        Iterator iter2 = info.getDependentFilters();
        while (iter2.hasNext())
        {
          MobileAppMboDependentFilter mboFilter = (MobileAppMboDependentFilter)iter2.next();
          String relname = mboFilter.getDependsonMobileMboName();
          int index1 = returnValue.indexOf(relname);
          // if the relname index is -1, then look for its parent
          if (index1 == -1)
          {
            //
            // Walk up to the top-level parent of the object depended on.
            //
            String parent = relname;
            String lastParent = null;
            while (true)
            {
              MobileAppMasterMboInfo info2 = mobileAppInfo.getMobileAppMasterMboInfo(parent);
              if (info2 != null)
              {
	              lastParent = parent;
	              parent = info2.getParent();
	              if (parent != null)
	              {
	                continue;
	              }
              }
              else
              {
                MOBILEAPPSERVICELOGGER.error(getApplicationName() + " - invalid dependson " + parent + " defined.");
              }  
              break;
            }
            if (lastParent != null)
            {
              index1 = returnValue.indexOf(lastParent);
              relname = lastParent;
            }
          }
          int index2 = returnValue.indexOf(name);
          // The object depended on is moved ahead of name. An unresolved name leaves index1 at -1,
          // so nothing moves.
          if (index1 > index2)
          {
            returnValue.setElementAt(name, index1);
            returnValue.setElementAt(relname, index2);
          }
        }
      }
    }
    
    //
    // move WORKQUERY and RELATEDQUERY to the very front of the list
    //
    if (returnValue.contains("WORKQUERY"))
    {
      // Vector.remove(Object) takes out the first copy only. WORKQUERY is placed at 0 before
      // RELATEDQUERY is inserted at 1, so WORKQUERY stays first.
      returnValue.remove("WORKQUERY");
      returnValue.add(0, "WORKQUERY");
    }
    if (returnValue.contains("RELATEDQUERY"))
    {
      returnValue.remove("RELATEDQUERY");
      returnValue.add(1, "RELATEDQUERY");
    }
        

    String values[] = new String[returnValue.size()];
    for (int x=0; x<returnValue.size(); x++)
    {
      values[x] = (String)returnValue.elementAt(x);
    }
    return values;
  }

  
  public Enumeration getOrderedDependents(MobileAppMbo parent, String dependent, MobileAppMboOrder order)
  {
    Enumeration children = parent.getDependents(dependent);
    MobileAppMasterMboInfo info = getMobileAppMasterMboInfo(dependent);
    // The TreeSet keeps only one of any children that the comparator ranks equal, so the others
    // are dropped from the result.
    TreeSet all = new TreeSet(new MobileMboOrderComparator(this, info, order));
    while (children.hasMoreElements())
    {
      all.add((MobileAppMbo)children.nextElement());
    }
    
    Vector newVector = new Vector();
    Iterator iter = all.iterator();
    while (iter.hasNext())
    {
      newVector.add((MobileAppMbo)iter.next());
    }
    return newVector.elements();
  }
  
  
  public void changePassword(
    String oldpassword, String newpassword) throws 
      MXException, RemoteException
  {
    String username    = getUserInfo().getUserName();
    MXServer mxserver  = MXServer.getMXServer();

    //
    // skip password stuff if using app server security
    //
    if (mxserver.getMXServerInfo().useAppServerSecurity())
      return;

    //
    // get max user for this user
    //
    SecurityService security = (SecurityService) mxserver.lookup("SECURITY");
    MaxUserSetRemote maxuserset = (MaxUserSetRemote) mxserver.getMboSet("MAXUSER", security.getUserInfo(username));
    maxuserset.setQbeExactMatch(true); 

    //
    // set where to force zero maxuser mbo records if no match.
    //
    maxuserset.setQbe("USERID", username);

    MaxUserRemote maxuser = (MaxUserRemote)maxuserset.getMbo(0);

    //
    // setup values needed to change password
    //
    maxuser.setValue("PASSWORDOLD",     oldpassword);
    // Both new-password fields get the same value. The old password is set first, without the 2L
    // argument.
    maxuser.setValue("passwordinput",   newpassword, 2L);
    maxuser.setValue("passwordcheck",   newpassword, 2L);
    maxuser.setValue("forceexpiration", false,       2L);
    maxuser.setValue("synchpasswords",  true,        2L);

    //
    // save changes 
    //
    maxuserset.save();
  }
  
  public boolean isPasswordExpired() throws MXException, RemoteException
  {
    getUserInfo().getUserName();
    MXServer mxserver = MXServer.getMXServer();
    
    //
    // skip password stuff if using app server security
    //
    if (mxserver.getMXServerInfo().useAppServerSecurity())
      return false;

    //
    // get signature service 
    //
    SignatureServiceRemote signature = (SignatureServiceRemote) mxserver.lookup("SIGNATURE");

    //
    // return if the password has expired.
    // 
    boolean isport = false;
    // The check uses the login ID rather than the user name.
    if (signature.hasPasswordExpired(getUserInfo().getLoginID(), getUserInfo()))
    {
      isport = true;
    }
    return isport;
  }
}
