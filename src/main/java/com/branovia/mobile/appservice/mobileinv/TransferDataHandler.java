/*
 * Posts an item transfer between storerooms sent from a mobile device. applyChanges looks up the
 * source inventory record exactly by item, item set, source site and source storeroom, and refuses
 * the transfer when none exists. It then adds one row to that inventory's TRANSFERCURITEM set. The
 * row gets the destination, bins, conversion and quantity, lot fields only for lotted items, and
 * condition codes only for condition-enabled items. If any value fails, the row is deleted;
 * otherwise the set is executed.
 */
package com.branovia.mobile.appservice.mobileinv;

import com.branovia.mobile.service.AbstractDataTransactionHandler;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;

import java.rmi.RemoteException;

import psdi.app.inventory.InventoryRemote;
import psdi.app.inventory.virtual.TransferCurItemSet;
import psdi.app.item.ItemRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class TransferDataHandler extends AbstractDataTransactionHandler
{
   /**
    * Supplies the INVENTORY set used to find the source of the transfer.
    */
   MobileInvServiceBean invServiceBean;

   public TransferDataHandler(MobileInvServiceBean invServiceBean)
   {
      this.invServiceBean = invServiceBean;
   }

   public boolean canIgnoreChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo mobileAppMasterMboInfo) throws MXException, RemoteException
   {
      // Returns true for every record without reading either argument.
      return true;
   }

   public void applyChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo mobileAppMasterMboInfo, MboRemote masterMbo) throws MXException, RemoteException
   {

      MboSetRemote inventorySet = null;
      inventorySet = invServiceBean.getMboSet("INVENTORY");
      inventorySet.setQbe("ITEMNUM", mobileAppMbo.getStringValue("ITEMNUM"));
      inventorySet.setQbe("ITEMSETID", mobileAppMbo.getStringValue("ITEMSETID"));
      inventorySet.setQbe("SITEID", mobileAppMbo.getStringValue("FROMSITEID"));
      inventorySet.setQbe("LOCATION", mobileAppMbo.getStringValue("FROMSTORELOC"));
      inventorySet.setQbeExactMatch(true);
      
      // Only the first exact match is used as the source inventory.
      InventoryRemote inventory = (InventoryRemote) inventorySet.getMbo(0);
      if(inventory == null)
      {
    	  // A missing source inventory stops the transfer before any row is added.
    	  throw new MXApplicationException("iface","inventory_doesnotexist");
      }
      ItemRemote iMbo = null;
      MboSetRemote itSet = inventory.getMboSet("ITEM");
      iMbo =  (ItemRemote) itSet.getMbo(0);
      // Read from the first ITEM record of the inventory; it decides whether condition codes are
      // copied below.
      boolean isConditionEnable = iMbo.isConditionEnabled();
      TransferCurItemSet curItemSet=(TransferCurItemSet)inventory.getMboSet("TRANSFERCURITEM");
      MboRemote mbo = curItemSet.add();
      // isLot is read from the freshly added row, so lot fields are set only when that row reports
      // a lotted item.
      boolean lot = mbo.getBoolean("isLot");
      try{
           mbo.setValue("TOSITEID", mobileAppMbo.getStringValue("TOSITEID"),MboConstants.NOACCESSCHECK);
           if(lot)
        	 {
        	   mbo.setValue("FROMLOT", mobileAppMbo.getStringValue("FROMLOT"),MboConstants.NOACCESSCHECK);
        	   mbo.setValue("TOLOT", mobileAppMbo.getStringValue("TOLOT"), MboConstants.NOACCESSCHECK);
        	 }
           mbo.setValue("TOSTORELOC", mobileAppMbo.getStringValue("TOSTORELOC"),MboConstants.NOACCESSCHECK);
           mbo.setValue("FROMBIN", mobileAppMbo.getStringValue("FROMBIN"),MboConstants.NOACCESSCHECK);
           mbo.setValue("TOBIN", mobileAppMbo.getStringValue("TOBIN"),MboConstants.NOACCESSCHECK);
           if(isConditionEnable)
        	 {
        	   mbo.setValue("FROMCONDITIONCODE", mobileAppMbo.getStringValue("FROMCONDITIONCODE"),MboConstants.NOACCESSCHECK);
        	   mbo.setValue("CONDITIONCODE", mobileAppMbo.getStringValue("CONDITIONCODE"), MboConstants.NOACCESSCHECK);
        	 }
           mbo.setValue("CONVERSION", mobileAppMbo.getDoubleValue("CONVERSION"), MboConstants.NOACCESSCHECK);
           mbo.setValue("QUANTITY", mobileAppMbo.getDoubleValue("QUANTITY"), MboConstants.NOACCESSCHECK);
       }
       catch (MXException mxe)
       {
           // Deletes the partly filled row before rethrowing the same exception, so execute()
           // never runs with it.
           mbo.delete();
           throw mxe;
       }
       catch (RemoteException rre)
       {
           mbo.delete();
           throw rre;
       }
      // Runs only after every field was set without an exception.
      curItemSet.execute();
   }

}
