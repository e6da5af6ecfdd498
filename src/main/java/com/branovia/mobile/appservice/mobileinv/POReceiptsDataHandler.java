/*
 * Posts purchase-order receipts sent from a mobile device. applyChanges is the entry point. It
 * finds the PO's receipt record through getMatRecTransMbo, which also copies the device's fields
 * onto it. Then, depending on the rejected and accepted quantities and on whether ROTATINGASSET
 * dependents exist, it approves the receipt through createMatRecTran, fills and approves asset
 * rows through handleAssetSerialization, or only saves it. applyMboChanges copies a fixed group of
 * fields onto a given master record, and the two canIgnore methods answer fixed rules. PO lookups
 * go through the MobileInvServiceBean given at construction.
 */
package com.branovia.mobile.appservice.mobileinv;

import com.branovia.mobile.service.AbstractDataTransactionHandler;
import com.branovia.mobile.service.MobileAppMasterMboAttributeInfo;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;

import psdi.app.inventory.MatRecTransRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class POReceiptsDataHandler extends AbstractDataTransactionHandler
{
   /**
    * Supplies the PO set and the bulk field copy used by getMatRecTransMbo, so it must be non-null
    * before any receipt is processed.
    */
   MobileInvServiceBean invServiceBean;

   public POReceiptsDataHandler(MobileInvServiceBean invServiceBean)
   {
      this.invServiceBean = invServiceBean;
   }

   public boolean canIgnoreChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo mobileAppMasterMboInfo) throws MXException, RemoteException
   {
      // Returns true for every record without reading either argument.
      return true;
   }

   /**
    * Names are compared case-insensitively, so "unitcost" yields true, while "TOBIN" or any name
    * outside the seven listed yields false.
    */
   public boolean canIgnoreMboAttribute(MobileAppMasterMboInfo masterMboInfo, MobileAppMasterMboAttributeInfo masterMboAttr, MobileAppMbo mobileAppMbo, MboRemote masterMbo)
         throws MXException, RemoteException
   {
      // Only the listed attributes are ignored
      if (!masterMboAttr.getName().equalsIgnoreCase("STATUS") && !masterMboAttr.getName().equalsIgnoreCase("POLINENUM") 
            && !masterMboAttr.getName().equalsIgnoreCase("QUANTITY") && !masterMboAttr.getName().equalsIgnoreCase("ACCEPTEDQTY") 
            && !masterMboAttr.getName().equalsIgnoreCase("RECEIPTQUANTITY") 
            && !masterMboAttr.getName().equalsIgnoreCase("UNITCOST")
            && !masterMboAttr.getName().equalsIgnoreCase("SITEID"))
         return false;
         return true;
   }

   /**
    * Copies status, line number, receipt and accepted quantities, unit cost, requester, GL credit
    * account and tax code from the device record, and zeros PRORATED and PRORATECOST. Every write
    * passes the same flags value 11L.
    */
   public void applyMboChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo mobileAppMasterMboInfo, MboRemote masterMbo) throws MXException, RemoteException
   {
      String status   = null;
      
      status = mobileAppMbo.getStringValue("STATUS");
      String bin = null;
      
         bin = mobileAppMbo.getStringValue("TOSTORELOC");
         // ISSUE is only ever set, never cleared. A null or empty TOSTORELOC turns it on;
         // otherwise masterMbo keeps whatever ISSUE value it already had.
         if (bin == null || bin.equals(""))
        	 masterMbo.setValue("ISSUE", true, 11L);
         masterMbo.setValue("STATUS", status, 11L);
         
         masterMbo.setValue("POLINENUM", mobileAppMbo.getDoubleValue("POLINENUM"), 11L);
         masterMbo.setValue("RECEIPTQUANTITY", mobileAppMbo.getDoubleValue("RECEIPTQUANTITY"), 11L);
         masterMbo.setValue("ACCEPTEDQTY", mobileAppMbo.getDoubleValue("ACCEPTEDQTY"), 11L);
         masterMbo.setValue("PRORATED", 0, 11L);
         masterMbo.setValue("PRORATECOST", 0, 11L);
         masterMbo.setValue("UNITCOST", mobileAppMbo.getDoubleValue("UNITCOST"), 11L);
         masterMbo.setValue("REQUESTEDBY", mobileAppMbo.getStringValue("REQUESTEDBY"), 11L);
         masterMbo.setValue("GLCREDITACCT", mobileAppMbo.getStringValue("GLCREDITACCT"), 11L);
         masterMbo.setValue("TAX1CODE", mobileAppMbo.getStringValue("TAX1CODE"), 11L);
   }

   
   /**
    * Sets the receipt to the WASSET status and adds one ASSETINPUT row per ROTATINGASSET
    * dependent. It approves only when at least one asset row was added.
    */
   private void handleAssetSerialization(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo mobileAppMasterMboInfo, MboRemote masterMbo) throws MXException, RemoteException
   {
      // If the enumeration is empty, assets_added stays false, so the receipt is set to WASSET and
      // saved without being approved.
      Enumeration assets = mobileAppMbo.getDependents("ROTATINGASSET");
      
      // Throws when the PO is missing, and otherwise returns the receipt already filled with the
      // device's quantities and fields.
      MboRemote matrectrans = getMatRecTransMbo(mobileAppMbo);
      
      if ( matrectrans != null )
      {
         MboSetRemote assetinputset = matrectrans.getMboSet("ASSETINPUT");
         assetinputset.reset();
         assetinputset.close();
   
         Translate translator = ((Mbo)matrectrans).getMboServer().getMaximoDD().getTranslator();
         // Statuses are stored in their external form, so the internal WASSET code is translated
         // before it is set.
         String new_status = translator.toExternalDefaultValue("RECEIPTSTATUS","WASSET",null);
         
         matrectrans.setValue("STATUS",new_status,11L);
         // INSPECTEDQTY takes the device's accepted quantity, so rejected units are not counted as
         // inspected here.
         matrectrans.setValue("INSPECTEDQTY",mobileAppMbo.getDoubleValue("ACCEPTEDQTY"),11L);

         boolean assets_added = false;
         while ( assets.hasMoreElements() )
         {
            assets_added = true;
            
            MobileAppMbo asset = (MobileAppMbo)assets.nextElement();
             
            // Adds one ASSETINPUT row per dependent. Asset number, serial number and description
            // come from the device asset. Item, item set, unit cost and MATRECTRANSID come from
            // the receipt, so every row points at this receipt.
            MboRemote assetinput_mbo = assetinputset.add();
            assetinput_mbo.setValue("ASSETNUM", asset.getStringValue("ASSETNUM"));
            assetinput_mbo.setValue("SERIALNUM", asset.getStringValue("SERIALNUM"));
            assetinput_mbo.setValue("DESCRIPTION", asset.getStringValue("DESCRIPTION"));
            assetinput_mbo.setValue("ITEMNUM", matrectrans.getString("ITEMNUM"), 11L);
            assetinput_mbo.setValue("ITEMSETID", matrectrans.getString("ITEMSETID"), 11L);
            assetinput_mbo.setValue("UNITCOST", matrectrans.getString("UNITCOST"), 11L);
            assetinput_mbo.setValue("MATRECTRANSID", matrectrans.getInt("MATRECTRANSID"), 11L);
            
         }
         
         if (assets_added && matrectrans != null)
         {
            ((MatRecTransRemote)matrectrans).approve(assetinputset);
            
            // The set holding the receipt can contain other transaction rows, so each row is
            // examined by its ISSUETYPE until getMbo returns null past the last index.
            MboSetRemote issuesset = matrectrans.getThisMboSet();
            
            int index = 0;
            while(true)
            {
               MboRemote issue_mbo = issuesset.getMbo(index);
               
               if (issue_mbo == null)
                  break;
               
               // Only TRANSFER rows without a rotating asset number are recosted; their currency
               // line cost is cleared first.
               if (issue_mbo.getString("ISSUETYPE").equalsIgnoreCase(translator.toExternalDefaultValue("ISSUETYP","TRANSFER",null)) && (issue_mbo.getString("ROTASSETNUM") == null || issue_mbo.getString("ROTASSETNUM").equalsIgnoreCase("")))
               {
                  issue_mbo.setValue("CURRENCYLINECOST",0);
                  double unitCost = matrectrans.getDouble("UNITCOST");
                  double conversion = matrectrans.getDouble("CONVERSION");
                  if (conversion == 0)
                     conversion = 1.0;
                  // LINECOST = UNITCOST × (QUANTITY / CONVERSION − REJECTQTY). For example, unit
                  // cost 2, QUANTITY 60, CONVERSION 12 and REJECTQTY 1 give 2 × (5 − 1) = 8. A
                  // zero conversion is treated as 1, so the division cannot produce infinity or
                  // NaN.
                  issue_mbo.setValue("LINECOST",(unitCost*((matrectrans.getDouble("QUANTITY")/conversion)-matrectrans.getDouble("REJECTQTY"))),11L);
               }
               else if (issue_mbo.getString("ISSUETYPE").equalsIgnoreCase(translator.toExternalDefaultValue("ISSUETYP","RECEIPT",null)))
               {
                  // RECEIPT rows are marked COMP once the asset rows have been approved.
                  issue_mbo.setValue("STATUS",translator.toExternalDefaultValue("RECEIPTSTATUS","COMP",null),11L);
               }
               
               index++;
            }
         }
         
         // Saved whether or not any asset row was added, so the WASSET status and INSPECTEDQTY
         // persist even without approval.
         matrectrans.getThisMboSet().save();
      }
   }

   /**
    * Narrows the given set in place with QBE filters on PO number, line number, MATRECTRANSID and
    * the external RECEIPT issue type. reset() then requeries it, and the same set object is
    * returned.
    */
   private MboSetRemote getMatRecTransSet(MboSetRemote matRecTransSet, MobileAppMbo mobileAppMbo) throws MXException, RemoteException
   {
      String poNum = mobileAppMbo.getStringValue("PONUM");
      String poLineNum = mobileAppMbo.getStringValue("POLINENUM");
      String matrectransId = mobileAppMbo.getStringValue("MATRECTRANSID");
      matRecTransSet.setQbe("PONUM", poNum);
      matRecTransSet.setQbe("POLINENUM", poLineNum);
      matRecTransSet.setQbe("MATRECTRANSID", matrectransId);
      matRecTransSet.setQbe("ISSUETYPE", new Translate().toExternalDefaultValue("ISSUETYP","RECEIPT",null));
      matRecTransSet.reset();
      return matRecTransSet;
   }
   
   /**
    * Finds the PO by exact PONUM and SITEID match. It takes the first matching receipt record, or
    * appends a new one when none matches, and fills it from the mobile record. A receipt whose PO
    * is not found is refused.
    */
   private MboRemote getMatRecTransMbo(MobileAppMbo mobileAppMbo) throws MXException, RemoteException
   {
      // Handed to the bean's applyChanges as its third argument. Several of these names, such as
      // QUANTITY, CONVERSION, STATUS, GLCREDITACCT and TAX1CODE, are set explicitly further down.
      String[] ignoredAttrs = new String[]{ "TRANSDATE","ACTUALDATE", "QUANTITY", "RECEIVEDUNIT", "NEWSITE", "UNITCOST", 
                                            "CONVERSION", "LOCATION", "TOSTORELOC", "STATUS", "GLCREDITACCT", "MATRECTRANSID","TAX1CODE" };
      String poNum = mobileAppMbo.getStringValue("PONUM");
      String siteid = mobileAppMbo.getStringValue("SITEID");
      MboSetRemote poset = invServiceBean.getMboSet("PO");
      poset.setQbe("PONUM", poNum);
      poset.setQbe("SITEID",siteid);
      // With exact matching, the QBE values must equal the stored PONUM and SITEID, so only the
      // named PO at the named site is found.
      poset.setQbeExactMatch(true);
      
      MboRemote matRecTransFromPOMbo = null;
      // getMbo(0) returns null when no PO matches, and that case ends in the "nopo" application
      // error carrying the PO number and site.
      MboRemote po = poset.getMbo(0);
      if ( po != null )
      {
         MboSetRemote matrectransset = po.getMboSet("MATRECTRANS");
         
         MboSetRemote filterset = getMatRecTransSet(matrectransset, mobileAppMbo);
         
         MatRecTransRemote matrectrans = null;
         // An empty filtered set gets a new receipt appended. So whenever the PO exists, a record
         // is returned and this method does not return null.
         if (filterset.getMbo(0) != null)
            matrectrans = (MatRecTransRemote) filterset.getMbo(0);
         else
            matrectrans = (MatRecTransRemote) filterset.addAtEnd();

         matRecTransFromPOMbo = matrectrans;

         try
         {
            // The entry is posted under this user's info only while the fields are copied. The
            // finally block removes it even if a setValue call throws.
            MXServer.getBulletinBoard().post("receipt.PERFORMPARTOFVALIDATE",matrectrans.getUserInfo());

            // The bulk copy runs first, so the explicit setValue calls below override anything it
            // wrote to the same attributes.
            invServiceBean.applyChanges(mobileAppMbo, matrectrans, ignoredAttrs);
         
            // When REJECTQTY is not positive, the value is the quantity rejected on the device's
            // inspection pages (REJECTQTYDISPLAY).
            if(mobileAppMbo.getDoubleValue("REJECTQTY") > 0)
            {
               matrectrans.setValue("REJECTQTY", mobileAppMbo.getDoubleValue("REJECTQTY"), 11L);
            }

            else
            {
               matrectrans.setValue("REJECTQTY", mobileAppMbo.getDoubleValue("REJECTQTYDISPLAY"), 11L);
            }
     
            double mobRecQty = mobileAppMbo.getDoubleValue("RECEIPTQUANTITY");
            double mobQuantity = mobileAppMbo.getDoubleValue("QUANTITY");
            double quantity = mobRecQty;
            // Derives QUANTITY from the device values. With RECEIPTQUANTITY 5, QUANTITY 0 and
            // CONVERSION 12 the result is 60; with CONVERSION 0 it is 5. With QUANTITY 8 it is 8,
            // and with QUANTITY 5 it stays 5.
            if ( mobQuantity <= 0 )
            {
               double mobConversion = mobileAppMbo.getDoubleValue("CONVERSION");
               if ( mobConversion == 0 )
                  mobConversion = 1.0;
               quantity = mobRecQty * mobConversion;
            }
            else if ( mobQuantity != mobRecQty )
               quantity = mobQuantity;
         
            double accepted = mobileAppMbo.getDoubleValue("ACCEPTEDQTY");
            double inspected = mobileAppMbo.getDoubleValue("INSPECTEDQTYDSPLY");
         
            Translate translator = ((Mbo)matrectrans).getMboServer().getMaximoDD().getTranslator();
            String mobStatus = translator.toInternalString("RECEIPTSTATUS", mobileAppMbo.getStringValue("STATUS"));
         
            matrectrans.setValue("RECEIPTQUANTITY",mobileAppMbo.getDoubleValue("RECEIPTQUANTITY"),MboConstants.NOACCESSCHECK);
         
            // With status COMP, ACCEPTEDQTY 0, INSPECTEDQTYDSPLY 0 and RECEIPTQUANTITY 4,
            // ACCEPTEDQTY becomes 4; with ACCEPTEDQTY 2 the device's 2 is kept. Because the test
            // is against 1.0, a fractional accepted amount such as 0.5 also counts as nothing
            // accepted.
            boolean needFurtherInspection = accepted < 1.0 && inspected < 1.0 && mobStatus.equalsIgnoreCase("COMP");
            if ( needFurtherInspection) {
            	matrectrans.setValue("ACCEPTEDQTY", mobileAppMbo.getDoubleValue("RECEIPTQUANTITY"), 11L);
            } else
            {
            	matrectrans.setValue("ACCEPTEDQTY", mobileAppMbo.getDoubleValue("ACCEPTEDQTY"), MboConstants.NOACCESSCHECK);
            }
            matrectrans.setValue("RECEIVEDUNIT", mobileAppMbo.getStringValue("RECEIVEDUNIT"), MboConstants.NOACCESSCHECK);
            matrectrans.setValue("CONVERSION", mobileAppMbo.getDoubleValue("CONVERSION"), MboConstants.NOACCESSCHECK);
            matrectrans.setValue("QUANTITY", quantity, 11L);
            matrectrans.setValue("USEBY", mobileAppMbo.getDateValue("USEBY"), 11L);
            matrectrans.setValue("REJECTQTYDISPLAY", mobileAppMbo.getDoubleValue("REJECTQTYDISPLAY"), 11L);
            matrectrans.setValue("REJECTCODE",mobileAppMbo.getStringValue("REJECTCODE"),11L);
            matrectrans.setValue("REQUESTEDBY", mobileAppMbo.getStringValue("REQUESTEDBY"), 11L);
            matrectrans.setValue("GLCREDITACCT", mobileAppMbo.getStringValue("GLCREDITACCT"), 11L);
            matrectrans.setValue("TAX1CODE", mobileAppMbo.getStringValue("TAX1CODE"), 11L);
            // Destination storeroom, status, bin and new site are copied only when INTERNAL is
            // exactly "1".
            if(mobileAppMbo.getStringValue("INTERNAL").equals("1"))
            {
            	  matrectrans.setValue("TOSTORELOC", mobileAppMbo.getStringValue("TOSTORELOC"), MboConstants.NOACCESSCHECK);
            	  matrectrans.setValue("STATUS", mobileAppMbo.getStringValue("STATUS"), 11L);
            	  matrectrans.setValue("TOBIN", mobileAppMbo.getStringValue("TOBIN"), 11L);
            	  matrectrans.setValue("NEWSITE", mobileAppMbo.getStringValue("NEWSITE"), 11L);
            }
            // SITEID is taken from NEWSITE for every receipt, internal or not.
            matrectrans.setValue("SITEID", mobileAppMbo.getStringValue("NEWSITE"), 11L);
         }
         finally
         {
            // make sure the posted entry is removed in any case
            MXServer.getBulletinBoard().remove("receipt.PERFORMPARTOFVALIDATE",matrectrans.getUserInfo());
         }
      }
      else
         throw new MXApplicationException("mobile", "nopo", new Object[] {poNum, siteid});
      return matRecTransFromPOMbo;
   }
   
   /**
    * Sets the receipt to the external value of the given internal status and approves it with the
    * current date. Internal receipts are then forced to COMP. Returns the receipt's set.
    */
   private MboSetRemote createMatRecTran(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo mobileAppMasterMboInfo, MboRemote masterMbo, String status, boolean simpleApprove) throws MXException, RemoteException
   {
	  MboRemote matRecTransFromPOMbo = getMatRecTransMbo(mobileAppMbo);

      Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
      String new_status = translator.toExternalDefaultValue("RECEIPTSTATUS",status,null);

      if ( matRecTransFromPOMbo != null )
      {
         // The status is set before approve(new Date()), so approval runs with the requested
         // status already on the record.
         matRecTransFromPOMbo.setValue("STATUS",new_status,11L);

         ((MatRecTransRemote)matRecTransFromPOMbo).approve(new Date());
         
         // For internal receipts, the status is overwritten with COMP after approval, whatever
         // status was passed in.
         if(mobileAppMbo.getStringValue("INTERNAL").equals("1"))
            matRecTransFromPOMbo.setValue("STATUS", translator.toExternalDefaultValue("RECEIPTSTATUS","COMP",null), 11L);	

         return matRecTransFromPOMbo.getThisMboSet();
      }

      return null;
   }

   public void applyChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo mobileAppMasterMboInfo, MboRemote masterMbo) throws MXException, RemoteException
   {
      // A null or empty REJECTQTYDISPLAY is read as 0. Any other non-numeric text makes
      // Double.valueOf throw a NumberFormatException.
      String strRejectQtyDisplay = mobileAppMbo.getStringValue("REJECTQTYDISPLAY");
      String status = mobileAppMbo.getStringValue("STATUS");
      
      if ( strRejectQtyDisplay == null || strRejectQtyDisplay.equals("") )
         strRejectQtyDisplay = "0";
      
      boolean approved = false;
      
      boolean have_assets = false;
      Enumeration assets = mobileAppMbo.getDependents("ROTATINGASSET");
      if ( assets.hasMoreElements() )
    	  have_assets = true;
      
    		  
      // A positive rejected amount always leads to a WINSP approval. Without assets the receipt is
      // kept; with assets the approved record is removed again.
      if( Double.valueOf(strRejectQtyDisplay).doubleValue() > 0 )
      {
    	  if ( ! have_assets )
	      {
	         // create new rejectqty-record if rejectqty is > 0
             MboSetRemote matrectranset = createMatRecTran(mobileAppMbo, mobileAppMasterMboInfo, masterMbo, "WINSP", false);
             MboRemote matRecTransFromPOMbo = matrectranset.getMbo(0);
             // The device status is applied only when received equals accepted plus rejected and
             // inspection is not yet complete. For example, RECEIPTQUANTITY 10, ACCEPTEDQTY 7,
             // rejected 3 and INSPECTEDQTY 0 applies it; INSPECTEDQTY 10 does not.
             if(matRecTransFromPOMbo.getDouble("RECEIPTQUANTITY") == matRecTransFromPOMbo.getDouble("ACCEPTEDQTY")+Double.valueOf(strRejectQtyDisplay).doubleValue() && matRecTransFromPOMbo.getDouble("RECEIPTQUANTITY") != matRecTransFromPOMbo.getDouble("INSPECTEDQTY"))
             {
            	 matRecTransFromPOMbo.setValue("STATUS", status, 11L);
             }
             matrectranset.save();
            approved = true;
	      }
          else
	      {
	         // with assets the created record is removed again
	         MboSetRemote matrectranset = createMatRecTran(mobileAppMbo, mobileAppMasterMboInfo, masterMbo, "WINSP", false);
	         // After index 0 is removed and the set saved, handleAssetSerialization below looks
	         // the receipt up again and fills it afresh.
	         matrectranset.deleteAndRemove(0);
	         matrectranset.save();
	         approved = true;
	      }
      }
      else
      {
    	  
         // create a rejectqty-record if rejectqty is 0 but acceptedqty > 0
      String strAcceptedQty = mobileAppMbo.getStringValue("ACCEPTEDQTY");
         		  
      if ( strAcceptedQty == null || strAcceptedQty.equals("") )
    	  strAcceptedQty = "0";
      
      // Reached only when no rejection is shown. A positive accepted quantity leads to a WINSP
      // approval here only when there are no assets; with assets, the asset path below handles the
      // receipt.
      if( Double.valueOf(strAcceptedQty).doubleValue() > 0 )
      {
    	  
      if ( ! have_assets )
      {
  	         MboSetRemote matrectranset = createMatRecTran(mobileAppMbo, mobileAppMasterMboInfo, masterMbo, "WINSP", false );
             MboRemote matRecTransFromPOMbo = matrectranset.getMbo(0);
             // For example, RECEIPTQUANTITY 5, ACCEPTEDQTY 5 and INSPECTEDQTY 0 apply the device
             // status, while RECEIPTQUANTITY 5 with ACCEPTEDQTY 3 does not.
             if(matRecTransFromPOMbo.getDouble("RECEIPTQUANTITY") == matRecTransFromPOMbo.getDouble("ACCEPTEDQTY") && matRecTransFromPOMbo.getDouble("RECEIPTQUANTITY") != matRecTransFromPOMbo.getDouble("INSPECTEDQTY"))
            {
            	 matRecTransFromPOMbo.setValue("STATUS", status, 11L);
             }
             matrectranset.save();
	         approved = true;
      }
      }
      }   
      // Any record with ROTATINGASSET dependents takes the asset path, including after one of the
      // quantity branches above has already run.
      if ( have_assets )
      {
    	  handleAssetSerialization(mobileAppMbo, mobileAppMasterMboInfo, masterMbo);
      }
      else
      {
          // Reached only without assets, when both the rejected display and the accepted quantity
          // are zero or below.
          if ( ! approved )
         {
             Translate t = null;
         
             // Uses the master record's translator when one is given, and a new Translate
             // otherwise.
             if ( masterMbo != null )
         	    t = (((Mbo) masterMbo).getMboServer().getMaximoDD().getTranslator());
             else
             	t = new Translate();
	        
        	     String intStatus = t.toInternalString("RECEIPTSTATUS",status);

        	     // COMP and WASSET receipts are only filled and saved, not approved. Any other
        	     // status is passed as the internal status to createMatRecTran, which approves it.
        	     if ( intStatus.equalsIgnoreCase("COMP") || intStatus.equalsIgnoreCase("WASSET") )
        	     {
        	         MboRemote matRecTransFromPOMbo = getMatRecTransMbo(mobileAppMbo);
        	         matRecTransFromPOMbo.getThisMboSet().save();
        	     }
        	     else
        	     {
                   if ( intStatus.equalsIgnoreCase("COMP"))
                	    intStatus = "";
                   MboSetRemote matRecTransFromPO = createMatRecTran(mobileAppMbo, mobileAppMasterMboInfo, masterMbo, intStatus, true);
             
                   // Saves through the set's MXTransaction rather than through the set itself.
                   matRecTransFromPO.getMXTransaction().save();
        	     }
           }
         }
      }

}
