/*
 * A border-layout panel that also acts as a runnable and a command data listener. Its constructor
 * builds a file chooser limited to directories, while outputData and run take no action.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.awt.BorderLayout;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;

public class RemoteJFileChooserPanel extends JPanel implements Runnable, CommandDataOutputListener {

    public RemoteJFileChooserPanel( VcsFileSystem fileSystem) {
	initComponents();
        JFileChooser jChooser = new JFileChooser();
        jChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);


    }

    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed">
        setLayout(new BorderLayout());
        // </editor-fold>//GEN-END:initComponents
    }


    /**
     * Received data elements are ignored.
     */
    public void outputData(String[] elements) {

    }

    public void run() {


    }

}
