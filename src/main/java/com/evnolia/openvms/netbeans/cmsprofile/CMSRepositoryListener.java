/*
 * Watches the repository for VcsFileSystems whose variables define both CMSPROC and CMSCMD. When
 * one is added, it gets a file change listener from the installer, records it in fsCacheTable
 * keyed by the filesystem, deletes every vcs.cache file under that filesystem's cache folder in
 * the user directory, and starts a ParseStopThread. When one is removed and a listener is recorded
 * for it, the listener is detached and forgotten. Network filesystems whose local root equals
 * ROOTDIR or LIBRARY are passed to CMSRemoteUtil.removeCMSFS, and the files in CMSINFO/FETCH are
 * deleted.
 */
package com.evnolia.openvms.netbeans.cmsprofile;

import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.CMSRemoteUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.netbeans.modules.distributed.remotefs.AbstractNetworkFileSystem;
import org.netbeans.modules.vcs.advanced.CommandLineVcsFileSystem;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.Repository;
import org.openide.filesystems.RepositoryAdapter;
import org.openide.filesystems.RepositoryEvent;

/**
* Infrastructure to allow monitoring of
* CMS filesystems within the IDE.
*
* It will allow the profile to monitor
* filesystems which connect to CMS filesystems.
*/

class CMSRepositoryListener extends RepositoryAdapter 
{
	/**
	* Mapping of filesystem to file change listener
	* that is being set and used within it.
	*/
	Hashtable fsCacheTable;

	private final CMSInstaller installer;
	
	CMSRepositoryListener(CMSInstaller installer)
	{
		super();
		this.installer = installer;
		fsCacheTable = new Hashtable();
	}
	
	/**
	* Do the work to delete a file from the parsing cache.
	*/
	void deleteCacheFile(String f, File dir)
	{
		// Get the file names within the directory.
		String[] dirList = dir.list();
		// list() returns null when dir is missing or is not a folder, which ends the search
		// without deleting anything.
		if(dirList != null)
			for(int i=0;i<dirList.length;i++)
			{
				// The match ignores case, and a matching entry is deleted rather than searched,
				// even if it is a folder; File.delete removes only empty folders.
				if(dirList[i].equalsIgnoreCase(f))
				{
					// If we match the filename then delete it.
					File resultantFileObj = new File(new StringBuffer().append(dir.getPath()).append(File.separatorChar).append(dirList[i]).toString());
					resultantFileObj.delete();
				}
				else
				{
					// Check to see of the file being looked at is actually a directory.
					File curFile = new File(new StringBuffer().append(dir.getPath()).append(File.separator).append(dirList[i]).toString());
					// The recursion covers the whole tree, so a file named f is deleted at any
					// depth.
					if(curFile.isDirectory())
					{
						// If the file being looked at is a folder, then recurse down the hierarchy to delete the item.
						deleteCacheFile(f,curFile);
					}
				}
			}
	}
 
	/**
	* Act upon a filesystem being added.
	*/
	public void fileSystemAdded(RepositoryEvent ev)
	{
		if(ev.getFileSystem() instanceof VcsFileSystem)
		{
			// If this filesystem is a CMS filesystem (remote) then we act upon it.
			VcsFileSystem fs = (VcsFileSystem)ev.getFileSystem();
			Hashtable vars = fs.getVariablesAsHashtable();
			
			// Events not flagged as additions are ignored.
			if (ev.isAdded())
			{	
				if (vars.get("CMSPROC") != null && vars.get("CMSCMD") != null)
				{
					// Create a file change listener for the remote cms filesystem.
					FileChangeListener fileChangeListener = installer.createFileChangeListener(fs);
					// Recorded so that fileSystemRemoved can find and detach the same listener
					// instance.
					fsCacheTable.put(fs, fileChangeListener);
				
					//  Associate the listener to the CMS filesystem.
					fs.addFileChangeListener(fileChangeListener);
				
					// The cast requires a CommandLineVcsFileSystem; its cache id names the folder,
					// so id 42 gives <netbeans.user>/system/vcs/cache/42.
					String cacheId = Long.toString(((CommandLineVcsFileSystem)fs).getCacheId());
					String cacheDir = new StringBuffer().append(System.getProperty("netbeans.user")).append(File.separatorChar).append("system").append(File.separatorChar).append("vcs").append(File.separatorChar).append("cache").append(File.separatorChar).append(cacheId).toString();
					deleteCacheFile("vcs.cache", new File(cacheDir));

					// Create a thread to run to stop the parsing process from running.
					Thread stopParse = new ParseStopThread(this, ev);
					stopParse.start();
				}
			}
		}
	}
	
	/* Act upon a filesystem being removed. */
	
	public void fileSystemRemoved(RepositoryEvent ev)
	{
		// If this filesystem is a CMS filesystem (remote) then we act upon it.
		if(ev.getFileSystem() instanceof VcsFileSystem)
		{
			VcsFileSystem fs = (VcsFileSystem)ev.getFileSystem();
			Hashtable vars = fs.getVariablesAsHashtable();
			
			if (vars.get("CMSPROC") != null && vars.get("CMSCMD") != null)
			{	
				FileChangeListener fileChangeListener = (FileChangeListener) fsCacheTable.get(fs);
					
				// Only filesystems seen by fileSystemAdded have an entry, so for any other
				// filesystem nothing is cleaned up.
				if (!ev.isAdded() && fileChangeListener != null)
				{
					// Begin removing the CMS related resources from the filesystem.
	
					// Remove the file change listener.
					fs.removeFileChangeListener(fileChangeListener);
					fsCacheTable.remove(fs);
					
					// Remove any related local filesystems from the repository.
					String workingDir = (String)vars.get("ROOTDIR");
					String library = (String)vars.get("LIBRARY");
					
					Enumeration fse = Repository.getDefault().getFileSystems();
					ArrayList bucket = new ArrayList(5);
			
					while (fse.hasMoreElements())
					{
						FileSystem hfs = (FileSystem)fse.nextElement();
						
						if (hfs instanceof AbstractNetworkFileSystem)
						{
							String lroot = ((AbstractNetworkFileSystem)hfs).getLocalRoot();

							// Local roots are compared with ROOTDIR and LIBRARY ignoring case, and
							// the matches are collected before any are removed.
							if (lroot.equalsIgnoreCase(workingDir) || lroot.equalsIgnoreCase(library))
								bucket.add(hfs);
						}
					} 
			
					CMSRemoteUtil.removeCMSFS(bucket);
					bucket.clear();
					
					try {
						// Remove the contents of the fetch directory associated with this filesystem from disk.
						File f = new File(new StringBuffer().append(fs.getRootDirectory().getAbsolutePath()).append(File.separatorChar).append("CMSINFO").append(File.separatorChar).append("FETCH").toString());
						// Only direct children of FETCH are deleted and the folder itself stays;
						// any exception in this final step is ignored.
						if(f.exists())
						{
							File[] files = f.listFiles();
							for(int i=0;i<files.length;i++)
								files[i].delete();
						}
					}
					catch (Exception e) {}
				}
			}
		}
	}
}
