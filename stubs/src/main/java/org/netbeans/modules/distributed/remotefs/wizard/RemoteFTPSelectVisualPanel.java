/* Stand-in for the IDE's remote-filesystem module (org.netbeans.modules.distributed), which no registry serves: a remote runtime is this machine, a folder standing for one OpenVMS disk. */
package org.netbeans.modules.distributed.remotefs.wizard;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.modules.distributed.services.RemoteRuntimeType;

/** Fields for an FTP filesystem: local cache folder, remote directory, port and flags. */
public class RemoteFTPSelectVisualPanel extends JPanel {
    private final JTextField localCacheRoot = new JTextField(30);
    private final JTextField remoteFTPRoot = new JTextField(30);
    private final JTextField port = new JTextField("21");
    private final JCheckBox readOnly = new JCheckBox("Read only");
    private final JCheckBox sshForwarding = new JCheckBox("SSH port forwarding");
    private final JCheckBox passiveMode = new JCheckBox("Passive mode");
    private final JCheckBox autoSync = new JCheckBox("Automatic synchronization", true);

    public RemoteFTPSelectVisualPanel(RemoteRuntimeType rrt) {
        super(new GridLayout(0, 2));
        localCacheRoot.setName("localCacheRoot");
        remoteFTPRoot.setName("remoteFTPRoot");
        port.setName("port");
        readOnly.setName("readOnly");
        sshForwarding.setName("sshForwarding");
        passiveMode.setName("passiveMode");
        add(new JLabel("Local cache directory:"));
        add(localCacheRoot);
        add(new JLabel("Remote FTP directory:"));
        add(remoteFTPRoot);
        add(new JLabel("Port:"));
        add(port);
        add(readOnly);
        add(sshForwarding);
        add(passiveMode);
        add(autoSync);
    }

    public void disableAutoSync() {
        autoSync.setSelected(false);
        autoSync.setEnabled(false);
    }

    public String getLocalCacheRoot() { return localCacheRoot.getText(); }
    public String getRemoteFTPRoot() { return remoteFTPRoot.getText(); }
    public Integer getFTPPortValue() {
        try {
            return Integer.valueOf(port.getText().trim());
        } catch (NumberFormatException e) {
            return Integer.valueOf(21);
        }
    }
    public Boolean getReadOnly() { return Boolean.valueOf(readOnly.isSelected()); }
    public Boolean getUseSSHForwarding() { return Boolean.valueOf(sshForwarding.isSelected()); }
    public Boolean getUsePassiveMode() { return Boolean.valueOf(passiveMode.isSelected()); }
}
