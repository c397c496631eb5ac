/*
 * Builds a modal dialog around a JOptionPane whose message is two panels, a route panel and a date
 * and comment panel, with OK and Cancel buttons. One constructor prepares a new transfer; the
 * other shows an existing record either for entering the sent details or, in receipt mode, with
 * the date panel disabled and a received date required. propertyChange validates the input when OK
 * is pressed and keeps the dialog open until it passes, while Cancel simply hides it. Callers read
 * the outcome through getSelectedIndex and the two panel getters.
 */
package solmerio.swing;

import solmerio.browser.Common.CenterPrefs;
import solmerio.browser.Common.GlobalSettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class TransferDialog extends JDialog
     implements PropertyChangeListener {

    /**
     * Components in display order. buildOptionPane passes them as the pane's message, which
     * JOptionPane stacks vertically.
     */
    private List<JComponent> components;
    private String hint;
    private int messageType;
    private String[] options;
    private int initialIndex;
   private CenterSelectPanel routeFields;
   private CommentPanel datePanel;
    private String dialogTitle;

   public boolean isReceiptMode() {
      return this.receiptMode;
   }

   public void setReceiptMode(boolean receiptMode) {
      this.receiptMode = receiptMode;
   }

   private boolean receiptMode;
    private JOptionPane optionPane;

   /**
    * Fixes the origin to CenterPrefs.CENTER with that field locked, and presets "CONVEYOR" for the
    * by field. Components, message type, options and initial index must all be set before
    * buildOptionPane, and the listener can only be attached once the pane exists.
    */
   public TransferDialog(String title) {
        setDialogTitle(title);
       setReceiptMode(false);
        components = new ArrayList<JComponent>();
        setRouteFields(new CenterSelectPanel());
        getRouteFields().setFrom(CenterPrefs.CENTER);
        getRouteFields().setFromEnabled(false);
        getRouteFields().setBy("CONVEYOR");
        addComponent(getRouteFields());
      setDatePanel(new CommentPanel());
        getDatePanel().disableReceived();
        addComponent(getDatePanel());
        setMessageType(JOptionPane.PLAIN_MESSAGE);
        setOptions(new String[] {"OK", "Cancel"});
        setInitialIndex(0);
        buildOptionPane();
        setModal(true);
        optionPane.addPropertyChangeListener(this);
        setContentPane(optionPane);
    }

   /**
    * Both branches fill the route panel from the record and lock it. They differ in receiptMode,
    * in whether the received value is loaded, and in whether the date panel is enabled with its
    * received part disabled or is disabled as a whole.
    */
   public TransferDialog(SampleRecord record, boolean receiptMode) {
      setDialogTitle(record.getBarcode());
      if (!receiptMode) {
         setReceiptMode(false);
         components = new ArrayList<JComponent>();
         setRouteFields(new CenterSelectPanel());
         getRouteFields().setFrom(record.getSentOn());
         getRouteFields().setTo(record.getCenter());
         getRouteFields().setBy(record.getReceivedOn());
         getRouteFields().setEnabled(false);
         addComponent(getRouteFields());
         setDatePanel(new CommentPanel());
         getDatePanel().setSent(record.getKind());
         getDatePanel().setComment(record.getComment());
         getDatePanel().setEnabled(true);
         getDatePanel().disableReceived();
         addComponent(getDatePanel());
         setMessageType(JOptionPane.PLAIN_MESSAGE);
         setOptions(new String[]{"OK", "Cancel"});
         setInitialIndex(0);
         buildOptionPane();
         setModal(true);
         optionPane.addPropertyChangeListener(this);
         setContentPane(optionPane);
      } else {
         setReceiptMode(true);
         components = new ArrayList<JComponent>();
         setRouteFields(new CenterSelectPanel());
         getRouteFields().setFrom(record.getSentOn());
         getRouteFields().setTo(record.getCenter());
         getRouteFields().setBy(record.getReceivedOn());
         getRouteFields().setEnabled(false);
         addComponent(getRouteFields());
         setDatePanel(new CommentPanel());
         getDatePanel().setSent(record.getKind());
         getDatePanel().setReceived(record.getStatus());
         getDatePanel().setComment(record.getComment());
         getDatePanel().setEnabled(false);
         addComponent(getDatePanel());
         setMessageType(JOptionPane.PLAIN_MESSAGE);
         setOptions(new String[]{"OK", "Cancel"});
         setInitialIndex(0);
         buildOptionPane();
         setModal(true);
         optionPane.addPropertyChangeListener(this);
         setContentPane(optionPane);
      }
   }

    /**
     * Acts only on value changes of this dialog's own pane while it is showing. After a failed
     * check the value is reset to UNINITIALIZED_VALUE, because a property change fires only when
     * the value differs; without the reset, a second OK click would go unnoticed. The reset calls
     * this method again, but that value matches neither option and is ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        Object value = optionPane.getValue();
        if (isVisible()
            && (e.getSource() == optionPane)
            && (prop.equals(JOptionPane.VALUE_PROPERTY))) {
            if (value != null && value.equals(options[0])) {
               if (!isReceiptMode()) {
                  // Outside receipt mode, OK first needs a non-empty destination and then a sent
                  // date matching the pattern. Only then is the dialog hidden.
                  if (getRouteFields().getTo() == null || getRouteFields().getTo().equals("")) {
                     JOptionPane.showMessageDialog(
                                        this, "You must select a receiver center (field TO:), please correct",
                                        "Warning", JOptionPane.WARNING_MESSAGE);
                                optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                  }
                  else {
                     if (!GlobalSettings.isValidDate(getDatePanel().getSent(), "yyyy-MM-dd'T'HH:mm:ss"))
                     {
                        JOptionPane.showMessageDialog(
                                  this, "You must put a sent date at the format: 'yyyy-MM-ddTHH:mm:ss'",
                                  "Warning", JOptionPane.WARNING_MESSAGE);
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                     }
                     else
                     {
                        setVisible(false);
                     }
                  }
                } else {
                  // In receipt mode only the received date is checked. A null, empty or
                  // non-matching value keeps the dialog open.
                  if (getDatePanel().getReceived() == null
                  || getDatePanel().getReceived().equals("")
                  || !GlobalSettings.isValidDate(getDatePanel().getReceived(), "yyyy-MM-dd'T'HH:mm:ss"))
                  {
                     JOptionPane.showMessageDialog(
                           this, "You must put a receipt date at the format: 'yyyy-MM-ddTHH:mm:ss'",
                           "Warning", JOptionPane.WARNING_MESSAGE);
                     optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                  }
                  else
                  {
                     setVisible(false);
                  }
               }
            }
             else if (value != null && value.equals(options[1])) {
                setVisible(false);
            }

        } // if the event comes from this optionPane...
    }

   /**
    * Non-lenient parsing rejects out-of-range parts, such as month 13, instead of rolling them
    * over. parse(String) may stop before the end of the text, so characters trailing a valid
    * prefix do not cause a failure.
    */
   public boolean isValidDate(String inDate) {
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      dateFormat.setLenient(false);
      try {
         dateFormat.parse(inDate);
      }
      catch (ParseException pe) {
         return false;
      }
      return true;
   }

    public void setRouteFields(CenterSelectPanel routeFields) {
            this.routeFields = routeFields;
        }

  public void setDatePanel(CommentPanel datePanel) {
    this.datePanel = datePanel;
  }

    public CenterSelectPanel getRouteFields() {
        return routeFields;
    }

   public CommentPanel getDatePanel() {
      return datePanel;
   }

   public JOptionPane getOptionPane() {
        return optionPane;
    }

   /** Get the dialog's title text. */
    public String getDialogTitle() {
        return dialogTitle;
    }

    /** Set the dialog's title text. */
    public void setDialogTitle(String newTitle) {
        dialogTitle = newTitle;
    }

    /** Set the JOptionPane message type. */
    public void setMessageType(int type) {
        this.messageType = type;
    }

    /** Index of the button that should initially have the focus. */
    public void setInitialIndex(int i) {
        initialIndex = i;
    }


    /** Add another component to the input panel. */
    public void addComponent(JComponent component) {
        components.add(component);
    }

    /** The option button labels. */
    public void setOptions(String[] options) {
        this.options = options;
    }

    /** Create the option pane from the components and options. */
    public void buildOptionPane() {
        // Given an explicit options array, JOptionPane draws those labels as the buttons, so the
        // option type adds none of its own. initialIndex must be a valid index into options; with
        // no options the initial value stays null.
        int optionType = JOptionPane.OK_CANCEL_OPTION;
        String optionZeroLabel = null;
        if (options.length != 0)
            optionZeroLabel = options[initialIndex];
        optionPane = new JOptionPane(components.toArray(),
                                     messageType,
                                     optionType,
                                     null,
                                     options,
                                     optionZeroLabel);
    }

    /** Return option button number selected,
        or -1 if dialog canceled/closed. */
    public int getSelectedIndex() {
        // Gives the index of the pressed button's label. Null, or any value that is not one of the
        // labels, such as UNINITIALIZED_VALUE after a failed check, gives -1.
        Object v = optionPane.getValue();
        if (v == null)
            return -1;
        for (int i=0; i<options.length; i++)
            if (options[i].equals(v))
                return i;
        return -1;
    }
}
