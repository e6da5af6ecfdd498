/*
 * A modal popup for the lightweight toolkit's window layer. It is built either around a given
 * panel, whose clickable descendants are wired back to this window, or as a message box with
 * wrapped text, an optional icon and one to three buttons. A click on any wired button reaches
 * actionPerformed. That method waits for a background thread set through the ProgressWindow
 * accessors, removes the window and hands the button id to the event's creating control.
 * closeWindow removes the window without dispatching anything.
 */
package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ProgressWindow;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.MobileUIProperties;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.awt.Dimension;
import java.util.Enumeration;

import org.zaval.lw.LwBorderLayout;
import org.zaval.lw.LwContainer;
import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.LwImgRender;
import org.zaval.lw.LwToolkit;
import org.zaval.lw.LwWinLayer;
import org.zaval.lw.LwWindow;
import org.zaval.lw.event.LwActionListener;

public class PopUpWindow extends LwWindow implements ProgressWindow, LwActionListener
{

    private AbstractMobileControl     controller = null;
    private UIEvent                   event      = null;
    private MPanel                    childPanel = null;

    /**
     * Read and written only under this instance's lock; it is joined before the window leaves its
     * parent.
     */
    private Thread                    backgroundThread;

    public PopUpWindow()
    {
        // With the caption hidden, the window shows only its root content; this constructor leaves
        // the root empty.
        getWinProducer().getCaptionComp().setVisible(false);
        setSizeable(false);
        setOpaque(true);
        setLocation(5, 30);
    }

    public PopUpWindow(MPanel panel, UIEvent event)
    {
        getWinProducer().getCaptionComp().setVisible(false);
        setSizeable(false);
        setOpaque(true);
        this.event = event;
        LwContainer root = getRoot();
        root.setLwLayout(new LwBorderLayout(0, 0));

        // Wires each Clicker nested anywhere in the panel, so clicking it closes this window
        // through actionPerformed.
        setChildPanel(panel);
        attachListeners(panel);

        root.add(LwBorderLayout.CENTER, panel);
        int width = new Double(UIUtil.getApplication().getFrame().getWidth() * .9).intValue();
        int height = new Double(UIUtil.getApplication().getFrame().getHeight() * .70).intValue();

        Dimension d = panel.getPreferredSize();
        setLocation(5, 18);
        // The window is the panel's preferred size plus 10 wide and 5 high; a 200x100 panel gives
        // a 210x105 window.
        setSize(d.width + 10, d.height + 5);
    }

    public PopUpWindow(UIEvent event, String message, int buttons, String iconName)
    {
        getWinProducer().getCaptionComp().setVisible(false);
        setSizeable(false);
        this.event = event;
        setOpaque(true);
        LwContainer root = getRoot();

        root.setInsets(10, 5, 10, 5);
        String bgImgName = MobileUIProperties.getStringValue("messagebox.background");
        root.getViewMan(true).setBg(new LwImgRender(bgImgName));

        root.setLwLayout(new LwBorderLayout(10, 10));

        // This label is used only for its text render, which supplies the metrics for wrapping.
        MLabel measure = new MLabel("");
        // The wrap width is 70% of the frame width, truncated; a 240-pixel frame gives 168.
        int size = new Double(UIUtil.getApplication().getFrame().getWidth() * 0.7).intValue();
        MLabel lab = new MLabel(new WrapLwTextRender(WrapLwTextRender.wrapText(measure.getTextRender(), size, message)));
        // The label's preferred width is fixed at the wrap width, and its height is the wrapped
        // text's height plus 5.
        lab.setPSSize(size, lab.getPreferredSize().height + 5);
        setLocation(5, 30);
        // A null or empty icon name leaves the WEST slot empty.
        if (iconName != null && !iconName.equals(""))
        {
            root.add(LwBorderLayout.WEST, new MImage(iconName));
        }
        root.add(LwBorderLayout.EAST, lab);
        MPanel p = new MPanel();
        p.setLwLayout(new LwFlowLayout(LwFlowLayout.CENTER, LwFlowLayout.MIDDLE, LwFlowLayout.HORIZONTAL, 4));

        MLinkImage btnOK;
        MLinkImage btnCancel;
        MLinkImage btnYes;
        MLinkImage btnNo;

        // Button ids: "1" = OK/Yes, "0" = No, "2" = Cancel
        switch (buttons)
        {
            // A buttons value of 1 gives Cancel only, 2 gives OK and Cancel, 3 gives Yes, No and
            // Cancel, and any other value gives a single OK.
            case 1:
                btnCancel = new MLinkImage("Cancel");
                btnCancel.setEvent("");
                btnCancel.setPSSize(btnCancel.getPreferredSize().width, -1);
                btnCancel.addActionListener(this);
                btnCancel.setId("2");
                p.add(btnCancel);
                break;
            case 2:
                btnOK = new MLinkImage("OK");
                btnCancel = new MLinkImage("Cancel");
                // Both buttons take the wider of their two preferred widths so that they match.
                int okWidth = Math.max(btnOK.getPreferredSize().width, btnCancel.getPreferredSize().width);
                btnOK.setEvent("");
                btnCancel.setEvent("");
                btnOK.setPSSize(okWidth, -1);
                btnCancel.setPSSize(okWidth, -1);
                btnOK.addActionListener(this);
                btnCancel.addActionListener(this);
                btnOK.setId("1");
                btnCancel.setId("2");
                p.add(btnOK);
                p.add(btnCancel);
                break;
            case 3:
                btnYes = new MLinkImage("Yes");
                btnNo = new MLinkImage("No");
                btnCancel = new MLinkImage("Cancel");
                // The shared width is the larger of Yes and Cancel; No gets that width without
                // being measured.
                int yesWidth = Math.max(btnYes.getPreferredSize().width, btnCancel.getPreferredSize().width);
                btnYes.setEvent("");
                btnNo.setEvent("");
                btnCancel.setEvent("");
                btnYes.setPSSize(yesWidth, -1);
                btnNo.setPSSize(yesWidth, -1);
                btnCancel.setPSSize(yesWidth, -1);
                btnYes.addActionListener(this);
                btnNo.addActionListener(this);
                btnCancel.addActionListener(this);
                btnYes.setId("1");
                btnNo.setId("0");
                btnCancel.setId("2");
                p.add(btnYes);
                p.add(btnNo);
                p.add(btnCancel);
                break;
            default:
                btnOK = new MLinkImage("OK");
                btnOK.setPSSize(btnOK.getPreferredSize().width, -1);
                btnOK.setEvent("");
                btnOK.addActionListener(this);
                btnOK.setId("1");
                p.add(btnOK);
                break;
        }
        root.add(LwBorderLayout.SOUTH, p);
        // Sizing from the root's preferred size takes in the 10/5 insets and the 10-pixel
        // border-layout gaps.
        Dimension d = root.getPreferredSize();
        setSize(d.width, d.height);

    }

    /**
     * The window leaves its parent only after any background thread ends. The menu stays disabled
     * while other windows remain in that parent and is re-enabled once this was the last one.
     */
    public void closeWindow()
    {
        waitForBackgroundThread();

        LwContainer c = (LwContainer) getLwParent();
        // A window that was never shown has no parent, so only the join happens.
        if (c != null)
        {
            c.remove(c.indexOf(this));
            if (c.count() > 0)
            {
                UIUtil.enableMenu(false);
            }
            else
            {
                UIUtil.enableMenu(true);
            }
        }
    }

    /**
     * Walks the tree depth-first and adds this window as listener to each Clicker. It recurses
     * only into children whose child enumeration is non-null and non-empty.
     */
    private void attachListeners(UIComponent parent)
    {
        Enumeration children = parent.getChildren();
        while (children.hasMoreElements())
        {
            UIComponent child = (UIComponent) children.nextElement();
            if (child instanceof Clicker)
            {
                ((Clicker) child).addActionListener(this);
            }
            if (child.getChildren() != null && child.getChildren().hasMoreElements())
            {
                attachListeners(child);
            }
        }
    }

    /**
     * The window is added only when the modal layer holds no windows, so a second popup opened
     * while one is showing is not added. The menu is disabled before that check.
     */
    public void show()
    {
        MFrame frame = UIUtil.getApplication().getFrame();
        UIUtil.enableMenu(false);
        LwWinLayer l = (LwWinLayer) LwToolkit.getDesktop(frame.getRoot()).getLayer(LwWinLayer.ID);

        if (l != null && l.count() == 0)
        {
            l.add(this, null, LwWinLayer.MODAL_WIN);
        }
    }

    /**
     * The parent is assumed to be set, so this runs only after show has added the window. The
     * response is set only when an event exists and has no progress observer; the clicked
     * component's id ("1", "0" or "2") is passed to the creating control. Focus and the menu are
     * restored in every case.
     */
    public void actionPerformed(Object source, Object data)
    {
        waitForBackgroundThread();
        ((LwContainer) getLwParent()).remove(((LwContainer) getLwParent()).indexOf(this));
        if (event != null && event.getProgressObserver() == null)
        {
            event.setMsgResponse(((UIComponent) source).getId());
            ((AbstractMobileControl) event.getCreatingObject()).handleEvent(event);
        }
        UIUtil.setPageFocus();
        UIUtil.enableMenu(true);
    }

    public AbstractMobileControl getController()
    {
        return controller;
    }

    public void setController(AbstractMobileControl controller)
    {
        this.controller = controller;
    }

    public MPanel getChildPanel()
    {
        return childPanel;
    }

    public void setChildPanel(MPanel childPanel)
    {
        this.childPanel = childPanel;
    }

    @Override
    public synchronized void setBackgroundThread(Thread backgroundThread)
    {
        this.backgroundThread = backgroundThread;
    }

    @Override
    public synchronized Thread getBackgroundThread()
    {
        return backgroundThread;
    }

    /**
     * The join runs under the instance lock, so the thread accessors block until the background
     * thread finishes. An interrupt ends the wait early and is swallowed.
     */
    private synchronized void waitForBackgroundThread()
    {
        if (backgroundThread != null)
        {
            try
            {
                backgroundThread.join();
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }
    }

}
