/*
 * Keeps the VCS status cache of one CMS filesystem in step with local file events. Events whose
 * parent is the filesystem's CMSINFO or CMSINFO/FETCH folder are ignored; both paths are built
 * once in the constructor. A deleted file is dropped from the status cache if it existed only
 * locally, and a deleted folder triggers a list command that reports back to this listener. An
 * unexpected change turns Up-to-Date into Locally Modified. A created file gets a cache entry, its
 * cache directory is written to disk, and it receives a new status.
 */
package com.evnolia.openvms.netbeans.cmsprofile;

import com.evnolia.openvms.netbeans.cmsprofile.vcs.commands.CMSUtils;

import java.io.File;
import java.util.Collection;

import org.netbeans.modules.vcscore.DirReaderListener;
import org.netbeans.modules.vcscore.VcsDirContainer;
import org.netbeans.modules.vcscore.VcsFileSystem;
import org.netbeans.modules.vcscore.cache.CacheFile;
import org.netbeans.modules.vcscore.caching.FileStatusProvider;
import org.netbeans.modules.vcscore.caching.RefreshCommandSupport;
import org.netbeans.modules.vcscore.caching.VcsCacheDir;
import org.netbeans.modules.vcscore.caching.VcsFSCache;
import org.netbeans.modules.vcscore.commands.CommandDataOutputListener;
import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileRenameEvent;
import org.openide.filesystems.FileUtil;

class CMSFileChangeListener extends FileChangeAdapter 
	implements CommandDataOutputListener, DirReaderListener
{
	private String status;
	private String CMSPath;
	private String CMSPathFetch;
	private final VcsFileSystem fileSystem;
	private final CMSInstaller installer;
	
	CMSFileChangeListener(CMSInstaller installer, VcsFileSystem fileSystem)
	{
		this.installer = installer;
		this.fileSystem = fileSystem;
		this.status = null;
		// The root /work gives /work/CMSINFO and /work/CMSINFO/FETCH, using the platform
		// separator; they are compared case-insensitively with a file's parent path.
		this.CMSPath = new StringBuffer().append(this.fileSystem.getRootDirectory().getAbsolutePath()).append(File.separatorChar).append("CMSINFO").toString();
		this.CMSPathFetch = new StringBuffer().append(this.fileSystem.getRootDirectory().getAbsolutePath()).append(File.separatorChar).append("CMSINFO").append(File.separatorChar).append("FETCH").toString();
	}

	public void outputData(String[] line)
	{
		// Keeps only the second element of the latest output line, overwriting any earlier value;
		// a line with fewer than two elements throws ArrayIndexOutOfBoundsException.
		status = line[1];
	}
 
	public void readDirFinished(String path, Collection files, boolean success)
	{
	}

	public void readDirFinishedRecursive(String path, VcsDirContainer dirContainer, boolean s)
	{
	}
 
	public void fileDeleted(FileEvent fe)
	{	
		FileObject fobj = fe.getFile();
		File file = FileUtil.toFile(fe.getFile());
		
		if ( file.getParent().equalsIgnoreCase(this.CMSPath) || file.getParent().equalsIgnoreCase(this.CMSPathFetch))
			return;
		
		if ( ! fobj.isFolder() )
		{
			VcsFSCache fsp = (VcsFSCache)fileSystem.getStatusProvider();
			// Status keys are paths with '/' between folders and '.' before the extension, such as
			// src/Foo.java.
			String fpath = fe.getFile().getPackageNameExt('/', '.');

			String status = fsp.getFileStatus(fpath);
			// Only entries with these two local-only statuses are removed; any other status stays
			// in the cache.
			if ("Locally Added".equals(status) || "Local".equals(status))
				fsp.remove(fpath, false);
		}	
		else
		{
			CMSUtils.invokeListCommand(fileSystem, "", this);
		}	
	}
	
	public void fileRenamed(FileRenameEvent fe)
	{
	}
	
	public void fileFolderCreated(FileEvent fe)
	{	
	}

	public void fileChanged(FileEvent fe)
	{
		if (!fe.isExpected()) // Not Expected.
		{
			// Step 1. Get the file information from the status hashtable.
			FileStatusProvider fsp = fileSystem.getStatusProvider();
			String status = fsp.getFileStatus(fe.getFile().getPackageNameExt ('/', '.'));
			// A null status means the file has no cache entry, so nothing is written; a status
			// without Up-to-Date is written back unchanged.
			if (status == null)
				return;
			
			// Step 2. Alter the information.
			status = status.replaceAll("Up-to-Date","Locally Modified");

			// Step 3. Insert the information.
			
			fsp.setFileStatus(fe.getFile().getPackageNameExt ('/', '.'), status);
		}
	}
	
	public void fileDataCreated(FileEvent fe)
	{	
		File file = FileUtil.toFile(fe.getFile());
		
		if ( file.getParent().equalsIgnoreCase(this.CMSPath) || file.getParent().equalsIgnoreCase(this.CMSPathFetch) || !file.exists())
			return;
		
		// Get the hashtables.
		VcsFSCache fsp = (VcsFSCache)fileSystem.getStatusProvider();
		String fpath = fe.getFile().getPackageNameExt('/', '.');
	
		// Step 1. 
		// Obtain the current status of the file.
		String status = fsp.getFileStatus(fpath);
		// Null, empty or Local becomes Locally Added; a status containing No Local Copy has that
		// text replaced by Locally Modified; any other status is kept as is.
		if ( status == null || status.equals("")|| status.equals("Local"))
			status = "Locally Added";
		else
			status = status.replaceAll("No Local Copy", "Locally Modified");
		
		// Step 2.
		// Add the new file to its cache directory and write it to disk.
	
		// The cache directory is found by the parent's '/'-separated package name, while dirFile
		// uses the platform separator under the root directory.
		VcsCacheDir cdir = fileSystem.getCacheProvider().getDir(fe.getFile().getParent().getPackageName('/'));
		String dirPath = new StringBuffer().append(fileSystem.getRootDirectory().getAbsolutePath()).append(File.separatorChar).
			append(fe.getFile().getParent().getPackageName(File.separatorChar)).toString();
		File dirFile = new File(dirPath);
	
		// Only the file name is filled in; the other eight elements are empty strings passed to
		// matchToFile.
		String[] elements = {fe.getFile().getNameExt(), "", "", "", "", "", "", "", ""};
		CacheFile cfile = RefreshCommandSupport.matchToFile(elements, fileSystem.getCacheIdStr(), dirFile);
		cdir.add(cfile);
		cdir.writeToDisk();
	
		// Step 3. Update the status hashtable.	
		fsp.setFileStatus(fpath, status);
	}
}
