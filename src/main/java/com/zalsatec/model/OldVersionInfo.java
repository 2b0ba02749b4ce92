/*
 * Holds the fields of one file revision in private fields with plain accessors. Every setter
 * stores its argument unchanged, and nothing here parses, checks or derives a value, so each field
 * holds exactly what the caller last set. A field never set keeps its Java default: 0, false or
 * null.
 */
package com.zalsatec.model;

/**
 * One revision of a file, as listed by the revisions call. version reads like "v3".
 */
public class OldVersionInfo {

    /**
     * Held as a long, so a revision larger than 2 GB keeps its full byte count.
     */
    private long bytes;
    private String hash;
    private boolean is_deleted;
    private boolean is_dir;
    /**
     * Kept as the raw text given to the setter and never parsed into a date here.
     */
    private String modified;
    private String op;
    private String path;
    /**
     * A separate field from version; the two are stored independently and never compared or
     * derived from each other.
     */
    private String rev;
    private String root;
    private String user;
    private String version;

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setIs_dir(boolean is_dir) {
        this.is_dir = is_dir;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
