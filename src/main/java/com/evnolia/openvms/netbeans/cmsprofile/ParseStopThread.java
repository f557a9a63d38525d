/*
 * Background thread, started by CMSRepositoryListener for a newly added filesystem, that polls the
 * shared JCStorage until the filesystem's status is 1 or 2, then stops its parsing and turns off
 * auto-update of its storage element.
 */
package com.evnolia.openvms.netbeans.cmsprofile;

import org.netbeans.modules.editor.java.JCStorage;
import org.netbeans.modules.editor.java.JCStorageElement;
import org.openide.filesystems.RepositoryEvent;

class ParseStopThread extends Thread {
  private final RepositoryEvent fev;
  private final CMSRepositoryListener repositoryListener;

  ParseStopThread(CMSRepositoryListener owner, RepositoryEvent fev)
  {
	this.repositoryListener = owner;
	this.fev = fev;
  }

  public void run()
  {
	// Wait until the filesystem status is 1 or 2, then stop its parsing.
	for(int i=0;i<10;i++)
	if(JCStorage.getStorage().getFSStatus(fev.getFileSystem()) == 1 || JCStorage.getStorage().getFSStatus(fev.getFileSystem()) == 2)
	{
		JCStorage.getStorage().stopFSParsing(fev.getFileSystem());
		JCStorageElement se = JCStorage.getStorage().findFileSystemElement(fev.getFileSystem().getSystemName());
		if(se!=null)
			se.setAutoUpdate(false);
		return;
	}
	else
	{
		try {
	  		Thread.sleep(500L);
		  } catch (Exception e) {}
    }
  }
}
