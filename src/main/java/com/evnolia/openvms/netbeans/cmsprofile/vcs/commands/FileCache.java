/*
 * Holds a snapshot of a file's name, modification time, directory flag and existence, taken once
 * from either a remote file description or a local File and never refreshed.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.io.File;

import org.netbeans.modules.distributed.rmi.protocol.RemoteFileInfo;

public class FileCache {
  private long lastModified;
  private boolean isDir;
  private String name;
  private boolean exist;

  public FileCache(RemoteFileInfo rfi) {
    lastModified = rfi.lastModified();
    isDir = rfi.isDirectory();
    name = rfi.getFileName();
    // Remote entries are recorded as existing.
    exist = true;
  }

  public FileCache(File file) {
    lastModified = file.lastModified();
    isDir = file.isDirectory();
    name = file.getName();
    exist = file.exists();
  }

  public String getName() {
    return name;
  }

  public long lastModified() {
    return lastModified;
  }

  public boolean isDirectory() {
    return isDir;
  }

  public boolean isFile() {
    // A missing local file is not a directory, so it reports true here.
    return !isDirectory();
  }

  public boolean exists() {
    return exist;
  }
}
