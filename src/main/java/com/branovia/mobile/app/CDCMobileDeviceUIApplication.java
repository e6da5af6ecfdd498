/*
 * Drives the screens of a mobile device application on a lightweight widget toolkit, and routes
 * barcode and RFID reads into those screens. init registers control composers by tag name.
 * getScreen builds pages from registry data through those composers, and the showScreen,
 * sendEventToScreen and removeCurrentScreen methods move pages on and off the activeScreens stack,
 * whose top is the page shown in the frame. When a page leaves the stack, each data bean it used
 * is reset and dropped from the shared DataBeanCache, unless a page still on the stack (or the
 * page being opened) uses it. The class also merges key=value property files from the classpath
 * and keeps the current user event and the wait cursor.
 */
package com.branovia.mobile.app;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.MobileScreenRegistry;
import com.branovia.mobile.ProgressObserver;
import com.branovia.mobile.sensor.barcode.MobileBarcodeEvent;
import com.branovia.mobile.sensor.barcode.MobileBarcodeReadListener;
import com.branovia.mobile.sensor.barcode.MobileBarcodeReader;
import com.branovia.mobile.sensor.rfid.MobileRFIDEvent;
import com.branovia.mobile.sensor.rfid.MobileRFIDReadListener;
import com.branovia.mobile.sensor.rfid.MobileRFIDReader;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataFormatter;
import com.branovia.mobile.ui.MobileUIControlData;
import com.branovia.mobile.ui.UIControlManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.MobileUIProperties;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.DefaultProgressObserver;
import com.branovia.mobile.ui.res.pp.components.MFrame;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.PopUpWindow;
import com.branovia.mobile.ui.res.pp.components.UIComponent;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.ButtonControl;
import com.branovia.mobile.ui.res.pp.controls.ButtonStateControl;
import com.branovia.mobile.ui.res.pp.controls.CalendarControl;
import com.branovia.mobile.ui.res.pp.controls.CheckboxControl;
import com.branovia.mobile.ui.res.pp.controls.DropDownControl;
import com.branovia.mobile.ui.res.pp.controls.FileDialogueControl;
import com.branovia.mobile.ui.res.pp.controls.ImageControl;
import com.branovia.mobile.ui.res.pp.controls.LabelControl;
import com.branovia.mobile.ui.res.pp.controls.LinkControl;
import com.branovia.mobile.ui.res.pp.controls.LongDescription;
import com.branovia.mobile.ui.res.pp.controls.LookupControl;
import com.branovia.mobile.ui.res.pp.controls.MenuBarControl;
import com.branovia.mobile.ui.res.pp.controls.MenuControl;
import com.branovia.mobile.ui.res.pp.controls.MenuItemControl;
import com.branovia.mobile.ui.res.pp.controls.MenuViewControl;
import com.branovia.mobile.ui.res.pp.controls.MultiLineTextboxControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.PageGroupControl;
import com.branovia.mobile.ui.res.pp.controls.PopUpImageControl;
import com.branovia.mobile.ui.res.pp.controls.ProgressControl;
import com.branovia.mobile.ui.res.pp.controls.ReasonForChangeControl;
import com.branovia.mobile.ui.res.pp.controls.SectionColControl;
import com.branovia.mobile.ui.res.pp.controls.SectionControl;
import com.branovia.mobile.ui.res.pp.controls.SectionRowControl;
import com.branovia.mobile.ui.res.pp.controls.SectionSeparatorControl;
import com.branovia.mobile.ui.res.pp.controls.SignatureCaptureControl;
import com.branovia.mobile.ui.res.pp.controls.SpinControl;
import com.branovia.mobile.ui.res.pp.controls.StateControl;
import com.branovia.mobile.ui.res.pp.controls.TabControl;
import com.branovia.mobile.ui.res.pp.controls.TabGroupControl;
import com.branovia.mobile.ui.res.pp.controls.TableColControl;
import com.branovia.mobile.ui.res.pp.controls.TableControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.branovia.mobile.ui.res.pp.controls.ToolBarContainerControl;
import com.branovia.mobile.ui.res.pp.controls.ToolBarLeftControl;
import com.branovia.mobile.ui.res.pp.controls.ToolBarRightControl;
import com.branovia.mobile.ui.res.pp.controls.TreeControl;
import com.branovia.mobile.util.IOUtil;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

import org.zaval.lw.LwComponent;
import org.zaval.lw.LwDesktop;
import org.zaval.lw.LwToolkit;

public abstract class CDCMobileDeviceUIApplication extends CDCMobileDeviceApplication implements MobileBarcodeReadListener,MobileRFIDReadListener{
	/**
	 * Id of the home screen; showing it or returning to it clears every cached data bean.
	 */
	protected String startupScreenId = "STARTCENTER";
	/**
	 * Open pages, oldest at the bottom; the top element is the page in the frame, and
	 * getCurrentScreen returns null when it is empty.
	 */
	protected Stack activeScreens=new Stack();
	protected MFrame frame=new MFrame();
	/**
	 * Owned through setUserEvent and removeUserEvent; the wait cursor is hidden only when the
	 * event that set it is removed.
	 */
	protected UIEvent userEvent =null; //current user event
	/**
	 * Read through allowEvents; both barcode callbacks check it, while the RFID callbacks dispatch
	 * without checking it.
	 */
	private boolean stopevents =false;
	/**
	 * Classpath prefix for the resources that loadUISettings reads.
	 */
	public static String propertieslocation ="/properties/";
	
	/**
	 * The order matters: composers must be registered before the login screen is composed, the
	 * window is sized before the first page is added, and the frame becomes visible only once the
	 * login page and the readers are ready.
	 */
	public void start() throws MobileApplicationException {
		init();
		setFrameSize();
		showLoginScreen();
		activateBarCodeReader(this);
		activateRFIDReader(this);
		frame.setVisible(true);
	}
	
	/**
	 * An explicit size needs both properties set above zero; if only one is set, both are ignored.
	 * For example, app.width=320 with app.height=240 gives 320x240, while with neither set a
	 * 800-pixel-wide screen gives a 250x295 window and a 480-pixel-wide screen fills the screen.
	 */
	protected void setFrameSize()
	{
		int width = MobileUIProperties.getIntValue("app.width",-1);
		int height = MobileUIProperties.getIntValue("app.height",-1);
		if (width>0 && height>0)
		{
			frame.setSize(width, height);
		}
		else
		{
			Dimension s=java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			if (s.width>500) //wide screen: use a fixed window size
			{
				frame.setSize(250,295);
			}
			else
			{
				frame.setSize(s);
			}
		}
	}
	
	
 public String getStartupScreenId() {
	return startupScreenId;
}

public void setStartupScreenId(String startupScreenId) {
	this.startupScreenId = startupScreenId;
} 
 
 
	/**
	 * Returns a new formatter on each call.
	 */
	public MobileMboDataFormatter getMobileMboDataFormatter()
	{
		return new CDCMobileMboDataFormatter();
	}
	
	public MFrame getFrame()
	{
		return frame;
	}
	
	/**
	 * Each tag name maps to a prototype control; getScreen looks these up with
	 * getControlComposer(name) and calls buildControl on them, so a tag missing here leaves any
	 * screen that uses it unbuilt.
	 */
	public void init() throws MobileApplicationException
	{
		//register controls
		UIControlManager uicontrolmanager=UIControlManager.getInstance();
		uicontrolmanager.registerControl("pagegroup",new PageGroupControl());
		uicontrolmanager.registerControl("page",new PageControl());
		uicontrolmanager.registerControl("section",new SectionControl());
		uicontrolmanager.registerControl("sectionrow",new SectionRowControl());
		uicontrolmanager.registerControl("sectioncol",new SectionColControl());
		uicontrolmanager.registerControl("textbox", new TextboxControl());
		uicontrolmanager.registerControl("label", new LabelControl());
		uicontrolmanager.registerControl("button", new ButtonControl());
		uicontrolmanager.registerControl("statebutton", new ButtonStateControl());
		uicontrolmanager.registerControl("link", new LinkControl());
		uicontrolmanager.registerControl("toolbar", new ToolBarContainerControl());
		uicontrolmanager.registerControl("left", new ToolBarLeftControl());
		uicontrolmanager.registerControl("right", new ToolBarRightControl());
		uicontrolmanager.registerControl("image", new ImageControl());
		uicontrolmanager.registerControl("table", new TableControl());
		uicontrolmanager.registerControl("tab", new TabControl());
		uicontrolmanager.registerControl("tabgroup", new TabGroupControl());
		uicontrolmanager.registerControl("menubar", new MenuBarControl());
		uicontrolmanager.registerControl("menu", new MenuControl());
		uicontrolmanager.registerControl("menuitem", new MenuItemControl());
		uicontrolmanager.registerControl("menuview", new MenuViewControl());
		uicontrolmanager.registerControl("checkbox",new CheckboxControl());
		uicontrolmanager.registerControl("dropdown", new DropDownControl());
		uicontrolmanager.registerControl("popupmenu", new PopUpImageControl());
		uicontrolmanager.registerControl("lookup", new LookupControl());
		uicontrolmanager.registerControl("tablecolumn",new TableColControl());
		uicontrolmanager.registerControl("stateful",new StateControl());
		uicontrolmanager.registerControl("progress",new ProgressControl());
		uicontrolmanager.registerControl("calendar",new CalendarControl());
		uicontrolmanager.registerControl("reasonchange", new ReasonForChangeControl());
		uicontrolmanager.registerControl("signature", new SignatureCaptureControl());
		uicontrolmanager.registerControl("filedialogue", new FileDialogueControl());
		uicontrolmanager.registerControl("spin", new SpinControl());
        uicontrolmanager.registerControl("sectionseparator",new SectionSeparatorControl());
        uicontrolmanager.registerControl("tree", new TreeControl());
        uicontrolmanager.registerControl("multilinetextbox", new MultiLineTextboxControl());
        uicontrolmanager.registerControl("longdescription",new LongDescription());
	}

	/**
	 * Navigation rules: the same id as the top is only shown again (refreshed). The startup screen resets the stack
	 * and all data beans. A non-new screen already on the stack pops everything above it.
	 * Otherwise the screen is initialised and pushed. Returns the panel shown, or null when
	 * nothing changed.
	 */
	public MPanel showScreen(AbstractMobileControl screen,AbstractMobileControl launchingcontrol, boolean isnew,boolean checksave)throws MobileApplicationException {
		PageControl currentpage=null;
		if (screen!=null)
		{
		 //do a security check
		 if (!screen.isAuthorizedToCompose())
		 {
			 UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("nopageauth",null));
			return null;
		 }
		 if (!activeScreens.isEmpty())
		 {
		    currentpage=(PageControl)activeScreens.peek();
		 }
		 if (currentpage!=null)
		 {
			 if (currentpage.getId().equals(screen.getId())) //same screen: shown again with its data
			 {
				 currentpage.refresh(null);
				 return null;
			 }
			 // Marks the outgoing page before the save event; every path that keeps the page on
			 // screen clears the mark again.
			 currentpage.setToBeRemoved(true);
		 }
		 if (checksave)
		 {
			 if (currentpage!=null)
			 {
				if (!currentpage.sendSaveEvent()) //save refused, stay on the current page
				 {
					currentpage.setToBeRemoved(false);
					return null;				 
				 }		
			 }
		 }
		 if (getStartupScreenId().equals(screen.getId()))
		 {
			DataBeanCache.removeAllDataBeans();
			while (activeScreens.size()>0)
			{
				PageControl page=(PageControl)activeScreens.pop();
				page.cleanup();
			}
			((PageControl)screen).setLaunchingControl(launchingcontrol);
			((PageControl)screen).sendInitEvent();
			activeScreens.push(screen);														
		 }
		 else  //not an main screen
		 {
			 //check if this screen is on the stack
			 boolean onstack=false;
			 // i starts at the top index and is left at the index of the match when the loop
			 // breaks, which the pop loop below uses.
			 int i=activeScreens.size()-1;
			 if (!isnew) //not necessarily stacked..
			 {
				 if (!activeScreens.isEmpty())
				 {
					  for (;i>=0;i--)
					  {
						AbstractMobileControl s=(AbstractMobileControl)activeScreens.get(i);
						if (s.getId().equals(screen.getId()))
						{
							// The instance already on the stack replaces the freshly built one, so
							// its state and components are reused.
							screen=s;
							onstack=true;
							break;
						}
					  }
				 }
			 }
			 if (onstack) //found
			 {
				 // Trace: with stack [STARTCENTER, A, B] and a request for A, the match is at i=1,
				 // so B is popped until the size is 2. A is passed as the page whose beans must
				 // survive.
				 while (activeScreens.size()>i+1)
				 {					 
					 popPageFromStack((PageControl) screen);
				 }
			 }
			 else  //not on stack , add 
			 {
				 if (screen instanceof PageControl)
				 {					 
					((PageControl)screen).setLaunchingControl(launchingcontrol);				    
					 // On failure the page is not pushed; the previous top is refreshed if it has
					 // components, or otherwise composed and shown below.
					 if (!((PageControl)screen).sendInitEvent()) //dont open if init fails
					 {
						if (currentpage!=null) 
						{
							currentpage.setToBeRemoved(false);
						}
						if (activeScreens.isEmpty()) //nothing to stay on
						{
							return null;
						}
						PageControl page=(PageControl)activeScreens.peek();
						if (page!=null && page.getComponents()!=null) //already composed, just refresh it
						{
							page.refresh(null);
							return null;
						}
						else //show the page on top of the stack
						{
							screen=page;
						}
					 }
					 else //init worked 
					 {
						 // isnew=false replaces the top: stack [S, A] with new page C becomes [S,
						 // C], and A's beans are released unless C uses them. With isnew=true it
						 // becomes [S, A, C].
						 if (!isnew && !activeScreens.isEmpty()) 
						 {
							popPageFromStack((PageControl) screen);
						 }
						 else
						 {
						   if (currentpage!=null) 
				           {
					         currentpage.setToBeRemoved(false);
				  		   }			
						 }
						 activeScreens.push(screen);
					 }					 
				 }
				 else
					activeScreens.push(screen);
			 }						
		 }
		 //we should now have a valid screen	
		  if (screen.getComponents()==null)
		  {
			 // First showing composes the widgets; later showings only refresh the existing ones.
			 screen.setComponents(screen.composeComponents());
		  }
		  else
		  {
			 screen.refresh(null);
		  }
		  return addToFrame(screen);
		}
		 return null;
	}
	
	/**
	 * Puts the first component, which must be an MPanel, into the frame, sets the title, menu bar
	 * and focus, and returns that panel, or null when the control has no components.
	 */
	private MPanel addToFrame(AbstractMobileControl screen)
	{
	  UIComponent[] components=screen.getComponents();
	  if (components!=null )
	  {
		  MPanel panel=(MPanel)components[0];
		  frame.addPage(panel);
		  String title=null;
		  try {
		    // The page title reaches the window title only when the page sets titleinappbar; if
		    // reading that value fails, setTitle gets null and shows only the product name.
		    if (screen.getBooleanValue("titleinappbar"))
		    {
			 title=screen.getTitle();
		    }
		  } catch (MobileApplicationException e) {
			 //title stays null
		  }
		  setTitle(title);
		  if (screen instanceof PageControl)
		  {
		   ((PageControl)screen).showMenuBar();		 
		   // Without a current input, focus is cleared so that no widget from the previous page
		   // keeps it.
		   if (((PageControl)screen).getCurrentInput()!=null)
		   {
		     ((PageControl)screen).setPageFocus();
		   }
		   else
			   LwToolkit.getFocusManager().requestFocus(null);  
		  }
		  else
		  {
		   LwToolkit.getFocusManager().requestFocus(null);		   
		  }
		  return panel;
	  }	 
	  return null;
	}
	
	/**
	 * Checks for save by default before leaving the current page.
	 */
	public MPanel showScreen(String screendef,AbstractMobileControl launchingcontrol, boolean isnew)throws MobileApplicationException
	{
		return showScreen(screendef, launchingcontrol, isnew, true);		
	}
	
	/**
	 * Resolves the key to a control and, for a page in a group, selects it as the group's current
	 * page before the stack logic runs.
	 */
	public MPanel showScreen(String screendef,AbstractMobileControl launchingcontrol, boolean isnew,boolean checksave)throws MobileApplicationException
	{
		PageGroupControl group =null;
		if (screendef!=null)
		{
		  AbstractMobileControl c=getScreen(screendef);
		   if (c!=null && c.getParentControl()!=null)
			{
			   group =(PageGroupControl)c.getParentControl();
			   group.setCurrentPage(c);
			}				
		  return showScreen(c, launchingcontrol,isnew,checksave);
		}
		return null;
	}
	
	/**
	 * Pages that belong to a page group are taken from the group, built from the parent's data by
	 * the group composer. Other pages, or pages the group cannot supply, are built by the composer
	 * registered under the screen data's name. Returns null for a null key or unknown screen data.
	 */
	public AbstractMobileControl getScreen(String screenkey) throws MobileApplicationException
	{
		AbstractMobileControl c= null;
		if (screenkey!=null)
		{
		    UIControlManager uimgr = UIControlManager.getInstance();
	        MobileScreenRegistry mgr = MobileScreenRegistry.getInstance();
	        MobileUIControlData scrdata = mgr.getScreenData(screenkey);
	        if (scrdata!=null)
			{
				 ControlData parentpgdata =scrdata.getParentComponentData();
				 if (parentpgdata!=null) //part of group
				{
				  PageGroupControl  group=null;
				  PageGroupControl pggroupcontrol = (PageGroupControl)uimgr.getControlComposer(parentpgdata.getName());
				  if (pggroupcontrol!=null)
				  {
						group=(PageGroupControl)pggroupcontrol.buildControl(parentpgdata);
				  }
				  if (group!=null)
					{
					   c=group.getPage(screenkey);
					}
				}
				if (c == null)
				{
					//look for screen composer
					AbstractMobileControl control = uimgr.getControlComposer(scrdata.getName());
					if (control!=null)
					{						
						c=control.buildControl(scrdata);
					}
				}
			}
		}	
		// Each lookup of this dialog clears its datasrcname value, so a data source set on an
		// earlier use does not carry over.
		if ("esigDialog".equals(screenkey))
		{//reset the data source of the esig dialog
			c.getControlData().resetValue("datasrcname");
		}
		return c;
	}

	/**
	 * Uses the current page as launching control and isnew=false, so a page not already on the
	 * stack replaces the top.
	 */
	public MPanel showScreen(String screendef) throws MobileApplicationException
	{
		return showScreen(screendef, getCurrentScreen(),false);	
	}	

	/**
	 * Routes an event to a screen, opening it if needed, and returns false only when the screen
	 * cannot be found or composing it is not authorized. A refused save or a failed init also
	 * returns true and leaves the stack unchanged.
	 */
	public boolean sendEventToScreen(String screendef,UIEvent event) throws MobileApplicationException
	{
		AbstractMobileControl screen=getScreen(screendef);
		if (screen!=null)
		{
			 if (!screen.isAuthorizedToCompose())
			 {
				 UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("sendeventtopagenoauth",null));
				 event.setEventErrored(); //send warn result
				return false;
			 }
			AbstractMobileControl current=getCurrentScreen();
			boolean pop=screen.getBooleanValue("stackpage");
			// pop is true when the screen is not a stacked page; the new page then takes the place
			// of the current one instead of going on top of it.
			pop=!pop; //if stack page property is true, dont pop
			if (screen==current) //same screen, just handle the event
			{
				screen.handleEvent(event);
				return true;			
			}
			else //not same screen
			{
				if (current!=null && current instanceof PageControl)
				{
					if (!(((PageControl)current).sendSaveEvent()))
					{
						return true;
					}
				}
				if (screen instanceof PageControl)
				{
					//send init event
					((PageControl)screen).setLaunchingControl((AbstractMobileControl)event.getCreatingObject());
					if (!((PageControl)screen).sendInitEvent())
					{
						return true;
					}
				}
				if (current!=null && pop) //if we pushed before remove
				{
					// Removes the current page (the top) so the target sits at its level; the page
					// is closed only after the event succeeds.
					activeScreens.pop();
				}
				if (screen.getParentControl()!=null)
				{
				  PageGroupControl group =(PageGroupControl)screen.getParentControl();
				  group.setCurrentPage(screen);
				}
				activeScreens.push(screen);
				
			}
		  //we should now have a valid screen	
		  if (screen.getComponents()==null)
		  {
			 screen.setComponents(screen.composeComponents()); 
		  }
		  screen.handleEvent(event);
	      // Undoes the stack change: the target is popped, and if the current page had been popped
	      // it is pushed back. For example, [S, A] becomes [S, T] on entry and returns to [S, A]
	      // on error.
	      if (event.errorOccured())
		  {
			  activeScreens.pop();
			  if (current!=null)
			  {
				  if (pop)
				   {
				   activeScreens.push(current);
				   }
				  current.refresh(null);
				  }
		  }	
		  else
		  {
			 //close old page
			 if (current!=null )
			 {
				if (pop)
				{
					// The old page is already off the stack here, and the target page is on it, so
					// beans shared with the target stay cached.
					closePageBeans((PageControl) current, (PageControl)screen);
					if (current.getParentControl() instanceof PageGroupControl)
					{
						  PageGroupControl group =(PageGroupControl)current.getParentControl();
						  group.closePage(current);
					}
					else
					   current.cleanup();	
				}
			 }
			 // The handler may itself have changed the stack; the target is put in the frame only
			 // if it is still on top.
			 if (screen==getCurrentScreen())  //if still on top.....
			  {
				addToFrame(screen);
			  }
		  }
		  }
		  return (screen!=null);
		}
		
	/**
	 * Uses the first component of the registered progress page as the panel of a popup, shows it
	 * at once, and returns an observer bound to that window.
	 */
	public ProgressObserver showProgressScreen(AbstractMobileControl currentpage,UIEvent evt) throws MobileApplicationException
	{
	    UIControlManager manager = UIControlManager.getInstance();
	    PageControl control = (PageControl)manager.getScreen("progress");
		MPanel panel=(MPanel)control.getComponents()[0];
		//open the progress page in a popup
		PopUpWindow window= new PopUpWindow(panel,evt);
		window.show();
		return new DefaultProgressObserver(window);
	}
	
	/**
	 * The login screen is laid over the open pages, which stay as they are.
	 */
	public void showLoginScreen() throws MobileApplicationException {
		// isnew=true with checksave=false pushes login over whatever is open without asking the
		// current page to save.
		showScreen("login",getCurrentScreen(),true,false);
	}
	/**
	 * Only a login screen on top is removed, and the page under it shown again; any other top
	 * screen is left alone.
	 */
	public void removeLoginScreen() throws MobileApplicationException {
		// The id check ignores case.
		AbstractMobileControl top=(AbstractMobileControl)activeScreens.peek();
		if (top.getId().equalsIgnoreCase("login"))
		{
			top.cleanup();
			activeScreens.pop();
			// The page under the login screen is refreshed before it goes back into the frame, so
			// it shows current data.
			getCurrentScreen().refresh(null);
			addToFrame(getCurrentScreen());
		}
	}

	public Enumeration getActiveScreens()
	{
		return activeScreens.elements();
	}
	
    public AbstractMobileControl getCurrentScreen()
    {
      if (activeScreens.empty())
      	return null;
      return (AbstractMobileControl)activeScreens.peek();
    }
    
    /**
     * Pops the top page, releases the beans that no remaining page and not tonotclose use, then
     * closes the page through its group if it has one, or by cleanup otherwise.
     */
    protected void popPageFromStack(PageControl tonotclose) throws MobileApplicationException
    {
    	 PageControl current = (PageControl)activeScreens.pop();
    	 closePageBeans(current, tonotclose);
		 if (current.getParentControl() instanceof PageGroupControl)
		 {
			PageGroupControl  group =(PageGroupControl)current.getParentControl();
			group.closePage(current);
		 }
		 else
			current.cleanup();			
    }
    
    /**
     * For each bean of the closing page: if any page still on the stack uses it, it stays;
     * otherwise, unless tonotclose uses it, the cached bean is reset and removed. Example: closing
     * B with beans x and y while A on the stack uses x keeps x and removes y.
     */
    protected void closePageBeans(PageControl pagetoclose,PageControl tonotclose) throws MobileApplicationException
    {
    	ArrayList beans = pagetoclose.getPageBeans();
    	boolean found=false; //reset for each bean
   	    for (Iterator iter=beans.iterator();iter.hasNext();)
  		{
   		 String beanname = (String)iter.next();
   		 if (!activeScreens.isEmpty())
   		 {
   		  for (Enumeration screens = activeScreens.elements();screens.hasMoreElements();)
   		  {
   		   PageControl page = (PageControl)screens.nextElement();
   		   if (page.usesBean(beanname))
   		   {
   		 	 found=true;
   		 	 break;
   		   }
   		  }
   		 }	 
   		 if (!found)
   		 {
   		  if (tonotclose==null || !tonotclose.usesBean(beanname))
   		  {
   		 	MobileMboDataBean bean=DataBeanCache.findDataBean(beanname);
   		 	if (bean!=null)
		 	{
		 	 bean.reset();
		 	}
		 	DataBeanCache.removeDataBean(beanname); 
   		  }
   		 }
   		 found=false;
  		}
   	    
    }
        
	/**
	 * If checksave is true and the save is refused, nothing is popped. The menu is re-enabled on
	 * every path that returns normally.
	 */
	public void removeCurrentScreen(boolean checksave) throws MobileApplicationException {
		PageControl current = (PageControl)activeScreens.peek();
		if (!checksave || current.sendSaveEvent())
	    {
			// Passing null means no page is exempt, so every bean not used by the remaining pages
			// is released.
			popPageFromStack(null);
		 	if (activeScreens.isEmpty())
			{
			  // Closing the last open page ends the application frame.
			  frame.exit();
			}
		  	else
		  	{
		  	  AbstractMobileControl top = (AbstractMobileControl)activeScreens.peek();	
		  	  // Returning to the home screen drops every cached bean, as showing it does.
		  	  if (getStartupScreenId().equals(top.getId()))
			  {
				DataBeanCache.removeAllDataBeans();  
			  }	
		  	  if (top.getComponents()==null)
			  {			 
				top.setComponents(top.composeComponents()); 
			  }
			  else
			  {
				top.refresh(null); 
			  }
		      addToFrame(top);  
		   }
   		}		 
		UIUtil.enableMenu(true);
	}
	
	public void removeCurrentScreen() throws MobileApplicationException {
		removeCurrentScreen(false);
	}

	/**
	 * The product name is added when there is no title or when showproductname is set. For
	 * example, title "Orders" gives "Orders" with the flag off and the product name, a space and
	 * "Orders" with it on; a null title gives the product name followed by a space.
	 */
	public void setTitle(String title)
	{
		String name=null;
		if (title==null || MobileUIProperties.getBooleanValue("showproductname"))
		{
		  name =MobileMessageGenerator.generate("productname",null);
		}
		frame.setTitle((name==null?"":name+" ")+(title==null?"":title));
	}


	/**
	 * Registers the listener and starts scanning; a device failure is shown in a message box and
	 * printed rather than thrown, and without a reader nothing happens.
	 */
	public void activateBarCodeReader(MobileBarcodeReadListener listener)
	{
		MobileBarcodeReader barcodereader=getBarcodeReader();
		if (barcodereader!=null)
		{	
		 try {
		  barcodereader.addBarcodeReadListener(listener);
		  barcodereader.startScan();
		} catch (MobileApplicationException e) {
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
			e.printStackTrace();
		}
		}
	}
	public void removeBarCodeListener(MobileBarcodeReadListener listener)
	{
		MobileBarcodeReader barcodereader=getBarcodeReader();
		if (barcodereader!=null)
		{	
		barcodereader.removeBarcodeReadListener(listener);	
		}
	}
	/**
	 * Stops scanning even when listener is null; only a non-null listener is unregistered.
	 */
	public void deactivateBarCodeReader(MobileBarcodeReadListener listener)
	{
		MobileBarcodeReader barcodereader=getBarcodeReader();
		if (barcodereader!=null)
		{	
		  try {
			barcodereader.stopScan();
			if (listener!=null)
			  barcodereader.removeBarcodeReadListener(listener);
		  } catch (MobileApplicationException e) {
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
			e.printStackTrace();
		   }
		}
	}	
	/**
	 * Same pattern as the barcode reader: register, start scanning, and report failures without
	 * throwing.
	 */
	public void activateRFIDReader(MobileRFIDReadListener listener)
	{
		MobileRFIDReader rfidreader=getRFIDReader();
		if (rfidreader!=null)
		{
		try {
			rfidreader.addRFIDReadListener(listener);
			rfidreader.startScan();
	   } 
		catch (MobileApplicationException e) {
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
			e.printStackTrace();
          }
		}
	}	
   public void removeRFIDListener(MobileRFIDReadListener listener)
    {
    		MobileRFIDReader rfidreader=getRFIDReader();
    		if (rfidreader!=null)
    		{	
    			rfidreader.removeRFIDReadListener(listener);	
    		}
    }	
	/**
	 * Stops scanning and, when a listener is given, unregisters it; errors are reported, not
	 * thrown.
	 */
	public void deactivateRFIDReader(MobileRFIDReadListener listener)	{
		MobileRFIDReader rfidreader=getRFIDReader();
		if (rfidreader!=null)
		{	
		  try {
			rfidreader.stopScan();
			if (listener!=null)
				rfidreader.removeRFIDReadListener(listener);
		  } catch (MobileApplicationException e) {
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
			e.printStackTrace();
		   }
		}
	}
	
	protected AutoRefreshWorkThread createAutoRefreshWorkThread() throws MobileApplicationException
    {
    	return new CDCAutoRefreshWorkThread();
    }
    
	/**
	 * Merges the shared ui.<fname> file with the <appname>.<fname> file, and application values
	 * win on equal keys. For example, shared a=1,b=2 and app b=3 give a=1,b=3. Returns null only
	 * when neither file exists.
	 */
	public Hashtable loadUISettings(String fname)
	{
	 Hashtable shared = loadPropertyFile(propertieslocation+"ui."+fname);
     Hashtable appspecific = loadPropertyFile(propertieslocation+getAppName()+"."+fname);
     if (appspecific==null)
      return shared;
     if (shared==null)
      return appspecific;
     shared.putAll(appspecific);     
     return shared;	
	}
	
    /**
     * Reads a classpath resource as key=value lines and returns null when the resource is missing
     * or reading fails; the stream is closed in every case.
     */
    public Hashtable loadPropertyFile(String fname)
    {
      InputStream is = this.getClass().getResourceAsStream(fname);
      if (is==null)
       return null;  
      // A line end is appended so that a last line without one is read too.
      InputStreamReader f = new InputStreamReader(new SequenceInputStream(is, new ByteArrayInputStream(new byte[] {'\n'})));
      try
      {
        Hashtable props = new Hashtable();
        char[] buffer = new char[1024];
        int read=0;
        StringBuffer current = new StringBuffer();
        String str=null;
        while((read = f.read(buffer, 0, buffer.length))!=-1)
        {
          for (int i=0;i<read;i++)
          {
            // Both CR and LF end a line, so a CRLF pair yields an empty line, which the length
            // check skips.
            if (buffer[i]=='\n' || buffer[i]=='\r')
            {
              str=current.toString();
              current = new StringBuffer();
              // Only the whole line is trimmed. For "a = b", the key is "a " and the value is "
              // b", and a later line with the same key overwrites the earlier one.
              str=str.trim();
              if (str.length()>0 && !str.startsWith("//"))
              {                
                int pos=str.indexOf('=');
                // pos>0 skips lines that have no '=' or that start with it.
                if (pos>0)
                {
                  props.put(str.substring(0,pos),str.substring(pos+1));                    
                }        
              }
            }
           else
             current.append(buffer[i]);
          }//end for             
        }
        return props;        
      }
      catch (IOException ioe)
      {  
       return null;          
      }
      finally
      {
       IOUtil.closeInputStream(is);
      }
    }

	public void barcodeReadError(MobileBarcodeEvent event) {
		if (allowEvents())
		{
			Exception exp=event.getError();
		  if (exp!=null)
			{
			 UIUtil.showFailureMessageBox(exp.getMessage());
		  	}
		}
	}

	/**
	 * Passes the scanned data to the page on top as a barcoderead event.
	 */
	public void barcodeReadSuccess(MobileBarcodeEvent event) {
		if (allowEvents())
		{
			getCurrentScreen().handleEvent("barcoderead", null,event.getData());
		}
	}

	/**
	 * The focused widget's control gets the rfidread event first if it accepts RFID; otherwise the
	 * top page gets it, if it accepts RFID. If neither does, the read is dropped.
	 */
	public void RFIDReadSuccess(MobileRFIDEvent event) {
		LwComponent owner= LwToolkit.getFocusManager().getFocusOwner();
		if (owner instanceof UIComponent)
		{
			AbstractMobileControl fc =((UIComponent)owner).getController();
			if (fc != null)
				System.out.println(fc.rfidEnabled()+" Inside CDC");
			if (fc != null && fc.rfidEnabled())
			{
				fc.handleEvent("rfidread", null,event.getData());
				return;
			}
		}
		AbstractMobileControl top = getCurrentScreen();
		if (top!=null && top.rfidEnabled())
		{
			top.handleEvent("rfidread", null,event.getData());
		}
	}

	public void RFIDReadFailure(MobileRFIDEvent event) {
		Exception exp=event.getError();
		if (exp!=null)
		  {
			 UIUtil.showFailureMessageBox(exp.getMessage());
	  	  }	
	}
	
	public void setUserEvent(UIEvent evt)
	{
		userEvent=evt;
	}
	public UIEvent getUserEvent()
	{
		return userEvent;
	}
	
	/**
	 * Compares by identity, so removing an older event does not clear a newer one or hide the wait
	 * cursor it set.
	 */
	public void removeUserEvent(UIEvent evt)
	{
		if (userEvent==evt)
		{
			hidewait();
			userEvent=null;
		}
	}
	
	/**
	 * Changes the cursor on the desktop that holds the frame's root; with no desktop it does
	 * nothing.
	 */
	public void hidewait()
	{
		LwComponent c = getFrame().getRoot();
    	LwDesktop desktop =LwToolkit.getDesktop(c);
		if (desktop!=null)
		 desktop.setProperty(LwDesktop.CURSOR,Cursor.getDefaultCursor());
	}
	public void showWait() {
	 LwComponent c = getFrame().getRoot();
	 LwDesktop desktop =LwToolkit.getDesktop(c);
	 if (desktop!=null)
	  desktop.setProperty(LwDesktop.CURSOR,new Cursor(Cursor.WAIT_CURSOR));
	}
	
	/**
	 * Empties the stack and the bean cache without showing any page.
	 */
	public void clearPageStack()
	{
	  DataBeanCache.removeAllDataBeans();
	  while (activeScreens.size()>0)
	  {
		PageControl c = (PageControl)activeScreens.pop();
		c.cleanup();
	  }
	}

	public boolean allowEvents() {
		return !stopevents;
	}

	public void setStopEvents(boolean stopevents) {
		this.stopevents = stopevents;
	}
    
}
