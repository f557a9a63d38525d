/* Stand-in for the IDE's remote-filesystem module (org.netbeans.modules.distributed), which no registry serves: a remote runtime is this machine, a folder standing for one OpenVMS disk. */
package org.netbeans.modules.distributed.propertyeditors;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.modules.distributed.property.RemoteRootProperty;

/** Fields for the local folder, the remote directory and the hidden flag of a network filesystem. */
public class RemoteRootCustomEditor extends JPanel {
    private final JTextField localRoot = new JTextField(30);
    private final JTextField remoteRoot = new JTextField(30);
    private final JCheckBox hide = new JCheckBox("Hide");

    public RemoteRootCustomEditor(RemoteRootEditor editor, boolean alwaysHide) {
        super(new GridLayout(3, 2));
        RemoteRootProperty value = (RemoteRootProperty) editor.getValue();
        localRoot.setName("localRoot");
        remoteRoot.setName("remoteRoot");
        hide.setName("hide");
        if (value != null) {
            localRoot.setText(value.getLocalRoot());
            remoteRoot.setText(value.getRemoteRoot());
            hide.setSelected(value.isHide());
        }
        if (alwaysHide) {
            hide.setSelected(true);
            hide.setEnabled(false);
        }
        add(new JLabel("Local directory:"));
        add(localRoot);
        add(new JLabel("Remote directory:"));
        add(remoteRoot);
        add(hide);
    }

    public boolean isHideChecked() {
        return hide.isSelected();
    }

    public Object getPropertyValue() {
        return new RemoteRootProperty(null, remoteRoot.getText(), localRoot.getText(), hide.isSelected());
    }
}
