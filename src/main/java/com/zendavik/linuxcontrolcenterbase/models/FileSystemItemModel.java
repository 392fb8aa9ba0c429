/*
 * Describes one entry of a file listing: a name, a readable size, an icon resource and, for SFTP
 * files, times, permissions and owner ids. One constructor takes a name, a directory flag and a
 * byte count. The other takes a JSch SFTP listing entry, and a null entry stands for the ".." row.
 * The sorting getters turn each entry into a key that keeps directories grouped apart from files.
 */
package com.zendavik.linuxcontrolcenterbase.models;

import com.zendavik.linuxcontrolcenterbase.R;
import com.zendavik.linuxcontrolcenterbase.utils.Utils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

import java.io.Serializable;

public class FileSystemItemModel implements Serializable {


    private String name;
    private String size;
    private int imgRes;
    private String dateAccessed;
    private String dateModified;
    private String permission;
    private String UID;
    private String GID;
    private boolean isDir = false;
    private String type;
    private long sizeOrg;
    private long dateModifiedTimestamp = 0;


    /**
     * A directory gets only its name, the flag, empty size text and the folder icon, and its date,
     * permission and owner fields stay null. For a file, the type comes from the name and fileSize
     * is kept both raw in sizeOrg and as unit text in size.
     */
    public FileSystemItemModel(String name, boolean isDir, long fileSize) {
        this.name = name;
        if (isDir) {
            this.isDir = true;
            this.size = "";
            this.imgRes = R.drawable.icon_file_folder;
        } else {
            this.type = Utils.getFileType(this.name);

            this.sizeOrg = fileSize;
            this.size = Utils.getByteSizeUnit(fileSize);
            this.imgRes = Utils.getFileTypeImageResource(this.type);
            this.dateAccessed = "";
            this.dateModified = "";
            this.permission = "";
            this.GID = "";
            this.UID = "";
        }
    }

    public FileSystemItemModel(ChannelSftp.LsEntry entry) {
        // A null entry builds the ".." row for going up a level, marked as a directory so that
        // every sort key treats it like one.
        if (entry != null) {
            this.name = entry.getFilename();


            SftpATTRS attr = entry.getAttrs();

            // Only non-directory entries read times, permissions and owner ids, so a directory
            // keeps a modification timestamp of 0.
            if (attr.isDir()) {
                this.isDir = true;
                this.sizeOrg = 0;
                this.size = "";
                this.imgRes = R.drawable.icon_file_folder;
            } else {
                this.type = Utils.getFileType(this.name);


                this.sizeOrg = attr.getSize();
                this.size = Utils.getByteSizeUnit(attr.getSize());
                this.imgRes = Utils.getFileTypeImageResource(this.type);

                this.dateAccessed = attr.getAtimeString();
                this.dateModifiedTimestamp = attr.getMTime();
                this.dateModified = attr.getMtimeString();

                this.permission = attr.getPermissionsString();
                this.GID = String.valueOf(attr.getGId());
                this.UID = String.valueOf(attr.getUId());
            }


        } else {
            //back button
            this.name = "..";
            this.sizeOrg = 0;
            this.size = "";
            this.imgRes = R.drawable.icon_file_folder;
            this.isDir = true;
        }
    }

    public long getSizeOrg() {
        return sizeOrg;
    }

    public String getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name)
    {
        this.name=name;
    }

    public int getImgRes() {
        return imgRes;
    }


    public String getDateAccessed() {
        return dateAccessed;
    }
    public String getDateModified() {
        return dateModified;
    }
    public String getPermission() {
        return permission;
    }
    public String getUID() {
        return UID;
    }
    public String getGID() {
        return GID;
    }
    public boolean isDirectory() {
        return isDir;
    }


    /**
     * '!' compares below letters and digits in String order, so a prefixed name such as
     * "!!!!!!!!!src" sorts before "Makefile".
     */
    public String getNameForSorting() {
        if (isDir)
            return "!!!!!!!!!"+name;
        return this.name;
    }

    /**
     * Files with an empty type get "a", so extensionless files group together. The isDir test runs
     * first, so a directory's null type is never read.
     */
    public String getTypeForSorting() {
        if (isDir)
            return "!!!!!!!!!";
        else if (this.type.equals(""))
            return "a";
        return this.type;
    }

    public long getSizeForSorting() {
        if (isDir)
            return Integer.MAX_VALUE;
        return this.sizeOrg;
    }

    public long getDateForSorting() {
        // getMTime yields int seconds, so no file's key can exceed the Integer.MAX_VALUE given to
        // directories, which therefore come after every file in ascending order.
        return isDir ? Integer.MAX_VALUE : dateModifiedTimestamp;
    }
}
