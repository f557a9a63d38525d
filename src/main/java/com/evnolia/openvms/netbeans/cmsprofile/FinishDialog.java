/*
 * A panel, shown in a dialog, that lets the user choose between restarting now and later.
 * showDialog builds the DialogDescriptor on first use and reuses that descriptor and panel for
 * every later call. It returns whether the dialog ended with OK. The radio buttons write the
 * static restart flag, which starts as true and is read through isRestart, so the choice outlives
 * the dialog and is shared by all instances. All texts come from the package Bundle.
 */
package com.evnolia.openvms.netbeans.cmsprofile;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public class FinishDialog extends JPanel {

  /**
   * A fixed 372 by 180 pixel size that getPreferredSize returns whatever the content needs.
   */
  private static final Dimension preferredSize = new Dimension(372, 180);

  /**
   * Created once by createDialog and reused by every later showDialog call.
   */
  private static FinishDialog finishPanel;
  private static DialogDescriptor dialogDescriptor = null;
  /**
   * Static so it can be read after the dialog closes; true matches the restart button, which
   * starts selected.
   */
  private static boolean restart = true;

  /** serialVersionUID */
  static final long serialVersionUID = -4861236822808181670L;
  /**
   * Groups the two radio buttons so that selecting one deselects the other.
   */
  private javax.swing.ButtonGroup buttonGroup1;
  private javax.swing.JTextArea commentTextArea;
  private javax.swing.JRadioButton laterRadioButton;
  private javax.swing.JRadioButton restartRadioButton;

  /** Creates new form FinishDialog */
  public FinishDialog()
  {
    super();
    initComponents();
    initAccessibility();
  }

  public Dimension getPreferredSize()
  {
    return preferredSize;
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {
    buttonGroup1 = new javax.swing.ButtonGroup();
    commentTextArea = new javax.swing.JTextArea();
    restartRadioButton = new javax.swing.JRadioButton();
    laterRadioButton = new javax.swing.JRadioButton();

    setLayout(new java.awt.GridBagLayout());

    commentTextArea.setWrapStyleWord(true);
    commentTextArea.setLineWrap(true);
    commentTextArea.setText(getBundle("LBL_Finish_Comment"));		// NOI18N
    // The disabled text area acts as a read-only label: its background copies the radio button's,
    // and its disabled text is drawn black.
    commentTextArea.setBackground(restartRadioButton.getBackground());
    commentTextArea.setDisabledTextColor(java.awt.Color.black);
    commentTextArea.setEnabled(false);
    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    // The GridBag layout stacks the comment, restart and later rows in column 0; weightx lets the
    // comment take the full width.
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new java.awt.Insets(12, 12, 12, 6);
    add(commentTextArea, gridBagConstraints1);

    // The mnemonic is the first character of the bundle string; an empty string would throw
    // StringIndexOutOfBoundsException.
    restartRadioButton.setMnemonic(getBundle("CTL_Finish_Restart_Mnemonic").charAt(0));		// NOI18N
    restartRadioButton.setSelected(true);
    restartRadioButton.setText(getBundle("CTL_Finish_Restart"));	// NOI18N
    buttonGroup1.add(restartRadioButton);
    restartRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        restartRadioButtonActionPerformed(evt);
      }
    }
    );

    // A fresh GridBagConstraints for each component keeps settings such as weightx from carrying
    // over from the row above.
    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints1.insets = new java.awt.Insets(0, 24, 3, 0);
    add(restartRadioButton, gridBagConstraints1);

    laterRadioButton.setMnemonic(getBundle("CTL_Finish_Later_Mnemonic").charAt(0));		// NOI18N
    laterRadioButton.setText(getBundle("CTL_Finish_Later"));		// NOI18N
    buttonGroup1.add(laterRadioButton);
    laterRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt)
      {
        laterRadioButtonActionPerformed(evt);
      }
    }
    );

    gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
    // weighty on the last row takes the spare vertical space, which keeps the rows packed at the
    // top.
    gridBagConstraints1.weighty = 1.0;
    gridBagConstraints1.insets = new java.awt.Insets(0, 24, 0, 0);
    add(laterRadioButton, gridBagConstraints1);

  }

  private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
  {
  }

  private void laterRadioButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    restart = false;
  }

  private void restartRadioButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    restart = true;
  }

  private void initAccessibility()
  {
    // Read through ResourceBundle with the bundle path; this is the same package Bundle that
    // getBundle reaches through NbBundle.
    getAccessibleContext().setAccessibleDescription(ResourceBundle.getBundle("com/evnolia/openvms/netbeans/cmsprofile/Bundle").
      getString("LBL_Finish_Comment"));	// NOI18N
    getAccessibleContext().setAccessibleName(ResourceBundle.getBundle("com/evnolia/openvms/netbeans/cmsprofile/Bundle").
      getString("CTL_Finish_Title"));	// NOI18N
    commentTextArea.getAccessibleContext().setAccessibleDescription(ResourceBundle.getBundle("com/evnolia/openvms/netbeans/cmsprofile/Bundle").
      getString("ACSD_Comment_Text"));	// NOI18N
    commentTextArea.getAccessibleContext().setAccessibleName(ResourceBundle.getBundle("com/evnolia/openvms/netbeans/cmsprofile/Bundle").
      getString("ACSN_Comment_Text"));	// NOI18N
    restartRadioButton.getAccessibleContext().setAccessibleDescription(ResourceBundle.getBundle("com/evnolia/openvms/netbeans/cmsprofile/Bundle").
      getString("ACS_Finish_Restart"));	// NOI18N
    laterRadioButton.getAccessibleContext().setAccessibleDescription(ResourceBundle.getBundle("com/evnolia/openvms/netbeans/cmsprofile/Bundle").
      getString("ACS_Finish_Later"));	// NOI18N
  }

  /**
   * Displays the dialog.
   */
  static boolean showDialog()
  {
    // Later calls reuse the existing panel, so the radio selection from the previous showing is
    // kept.
    if (dialogDescriptor == null)
      createDialog();

    Object ret = DialogDisplayer.getDefault().notify(dialogDescriptor);
    // Any other result, such as cancelling or closing the window, gives false.
    return (ret.equals(NotifyDescriptor.OK_OPTION));
  }

  /**
   * Whether the user chose to restart the IDE on the finish.
   */
  static boolean isRestart()
  {
    // Reflects the last radio button clicked, or true if none was clicked; it is never reset
    // between showings.
    return restart;
  }

  /**
   * Constructs the dialog.
   */
  private static void createDialog()
  {
    finishPanel = new FinishDialog();

    dialogDescriptor = new DialogDescriptor(
      finishPanel,
      getBundle("CTL_Finish_Title")	// NOI18N
    );
  }

  private static String getBundle(String key)
  {
    // NbBundle resolves the key in this class's package Bundle.
    return NbBundle.getMessage(FinishDialog.class, key);	// NOI18N
  }

}
