/*
 * Holds one file's entry from a generation database: its name, current, previous and reserved
 * generation strings, a numeric date and a remark. The no-argument constructor fills every string
 * with an empty string and the date with zero, while the full constructor and the setters store
 * whatever they are given, null included, without checks. Being Serializable with no transient
 * fields, all six values are carried when an entry is serialized.
 */
package com.evnolia.openvms.netbeans.cmsprofile.vcs.commands;

import java.io.Serializable;

/**
 * This class is a container for files GEN Database entries
 * and encapsulates all the methods required to access and 
 * modify the contents.
 *
 */

public class GenDBEntry implements Serializable{
    
    private String fileName;
    private String currentGen;
    private String previousGen;
    private long fileDate;
    private String remark;
    private String reservedGen;
    
    // Constructors
    
    public GenDBEntry() {
        // Empty strings mean a default entry never returns null from its string getters.
        fileName = "";
        currentGen = "";
        previousGen = "";
        fileDate = 0;
        remark = "";
        reservedGen = "";
    }
        
    /**
     * The parameter order puts reservedGen before remark, which differs from the field order, so
     * callers must pass them in this order.
     */
    public GenDBEntry (String fileName, String currentGen, String previousGen,
    long fileDate, String reservedGen, String remark) {
        this.fileName = fileName;
        this.currentGen = currentGen;
        this.previousGen = previousGen;
        this.fileDate = fileDate;
        this.remark = remark;
        this.reservedGen = reservedGen;
    }
    
    // GETTER - SETTER METHODS
    
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getCurrentGen() {
        return currentGen;
    }
    
    public void setCurrentGen(String currentGen) {
        this.currentGen = currentGen;
    }
    
    public String getPreviousGen() {
        return previousGen;
    }
    
    public void setPreviousGen(String previousGen) {
        this.previousGen = previousGen;
    }
    
    public long getFileDate(){
        return fileDate;
    }
    
    public void setFileDate(long fileDate) {
        this.fileDate = fileDate;
    }
    
    public String getRemark() {
        return remark;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public String getReservedGen() {
        return reservedGen;
    }
    
    public void setReservedGen(String reservedGen) {
        this.reservedGen = reservedGen;
    }
    
            
}
