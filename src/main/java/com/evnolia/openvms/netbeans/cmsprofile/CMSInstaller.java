/*
 * Registers two listeners when the module is installed or restored. installed() just calls
 * restored(), so both paths add the same pair. The first is a repository listener that watches for
 * VCS filesystems defining the CMS variables. The second is a window-manager listener that runs
 * whenever the editor mode becomes active. It takes the first activated node of the selected
 * editor component, and for each of its files that lives in a VcsFileSystem defining both CMSPROC
 * and CMSCMD, it shows a status message and closes that file's editor. createFileChangeListener is
 * the factory that CMSRepositoryListener calls back into for each such filesystem.
 */
package com.evnolia.openvms.netbeans.cmsprofile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.netbeans.modules.distributed.util.Utils;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.openide.awt.StatusDisplayer;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.filesystems.Repository;
import org.openide.filesystems.RepositoryListener;
import org.openide.loaders.DataObject;
import org.openide.modules.ModuleInstall;
import org.openide.nodes.Node;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
* Installer class to install and manage VCS support for the Compaq CMS
* system.
*/

public class CMSInstaller extends ModuleInstall
{
	/**
	* Call creating a File change listener for the specified filesystem.
	*/
	final FileChangeListener createFileChangeListener(VcsFileSystem fileSystem)
	{		
		// Package-private so that CMSRepositoryListener can get one listener per matching
		// filesystem; the listener keeps references to this installer and to the filesystem it
		// watches.
		return new CMSFileChangeListener(this, fileSystem);
	}
	
	/** 
	* Create a RepositoryListener to be used
	*/
	private RepositoryListener createRepositoryListener()
	{
		return new CMSRepositoryListener(this);
	}
	
	/** 
	* Called when the module containing this installer is installed
	*/
	public void installed() 
	{
		// Add the repository listener at this point.
		restored();
	}

	/**
	* Called when the module containing this installer is restored
	*/
	public void restored()
	{
		// Each call creates a new repository listener and a new window listener.
		Repository.getDefault().addRepositoryListener(createRepositoryListener());

		WindowManager.getDefault().addPropertyChangeListener(
			new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Only changes of the active mode matter; the new value is the mode that
					// became active and may be null.
					if (evt.getPropertyName().equals("activeMode"))
					{
						Mode mode = (Mode) evt.getNewValue ();
						if (mode != null && mode.getDisplayName() != null && mode.getDisplayName().equals ("editor"))
						{
							TopComponent tc = mode.getSelectedTopComponent();
							if (tc == null)
								return;
							
							Node[] an = tc.getActivatedNodes ();
							if (an != null && an.length > 0)
							{
								// The node's DataObject cookie supplies the files to check.
								DataObject dobj = an[0].getCookie (DataObject.class);

								if (dobj != null)
								{	
									Iterator itr = dobj.files().iterator();
									// A FileStateInvalidException or IOException from any file
									// ends the loop over the remaining files and is ignored.
									try {
										while (itr.hasNext())
										{
											FileObject fobj = (FileObject)itr.next();
											if (fobj.getFileSystem() instanceof VcsFileSystem)
											{
												VcsFileSystem fs = (VcsFileSystem)fobj.getFileSystem();
												Hashtable vars = fs.getVariablesAsHashtable();
												// Both variables must be present;
												// CMSRepositoryListener uses the same test to choose
												// the filesystems it monitors.
												if (vars.get("CMSPROC") != null && vars.get("CMSCMD") != null)
												{
													StatusDisplayer.getDefault().setStatusText("File can only be opened from the remote filesystem.");
													Utils.closeEditorFileObj(fobj);
												}
											}
										}
									}
									catch (FileStateInvalidException fsie) {
									}
									catch (IOException e) {
									}
								}
							}
						}
					}	
				}
			});
	}

}
