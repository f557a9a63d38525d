/* Stand-in for the IDE's remote-filesystem module (org.netbeans.modules.distributed), which no registry serves: a remote runtime is this machine, a folder standing for one OpenVMS disk. */
package org.netbeans.modules.distributed.propertyeditors;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.modules.distributed.services.RemoteRuntimeType;
import org.netbeans.modules.distributed.settings.DistributedSettings;

/** Lists the remote runtimes; the first connected one starts selected. */
public class RemoteRuntimeTypeCustomEditor extends JPanel {
    private final JList runtimes;

    public RemoteRuntimeTypeCustomEditor(RemoteRuntimeTypeEditor editor) {
        super(new BorderLayout());
        DefaultListModel model = new DefaultListModel();
        runtimes = new JList(model);
        runtimes.setName("runtimes");
        for (Iterator it = DistributedSettings.getDefault().getRemoteRuntimes().iterator(); it.hasNext(); ) {
            RemoteRuntimeType rrt = (RemoteRuntimeType) it.next();
            model.addElement(rrt);
            if (runtimes.getSelectedIndex() < 0 && rrt.isConnected()) runtimes.setSelectedIndex(model.size() - 1);
        }
        add(new JScrollPane(runtimes), BorderLayout.CENTER);
    }

    public Object getPropertyValue() {
        return runtimes.getSelectedValue();
    }
}
