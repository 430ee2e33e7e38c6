/*
 * Gson-mapped record of one entry in a PCS list, metadata or upload response. BaiduPcsClient reads
 * it to tell files from directories, build local paths and add up transfer sizes.
 */
package com.melsabex.app.hearfun.baidu;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PCSFile  implements NotConfuseInterface{
	
	/**
	 * Values of isdir: collectRemoteFiles adds entries equal to the first, recurses into entries
	 * equal to the second and skips any other.
	 */
	public static int PCSFILE_TYPE_FILE = 0;
	public static int PCSFILE_TYPE_DIR = 1;

	@Expose
	private long ctime;
	@Expose
	private long mtime;
	@Expose
	private String md5;
	@Expose
	private String path;
	@Expose
	private long fs_id;
	@Expose
	private int isdir;
	@Expose
	private int ifhassubdir;
	@Expose
	private long size;
	@Expose
	private int filenum;
	
	/**
	 * Filled from the JSON key block_list rather than the field name.
	 */
	@SerializedName("block_list")
	@Expose
	private String blockList;
	

	public String getBlockList() {
		return blockList;
	}

	public void setBlockList(String blockList) {
		this.blockList = blockList;
	}

	public long getCtime() {
		return ctime;
	}

	public int getFilenum() {
		return filenum;
	}

	public long getFs_id() {
		return fs_id;
	}

	public int getIfhassubdir() {
		return ifhassubdir;
	}

	public int getIsdir() {
		return isdir;
	}

	public String getMd5() {
		return md5;
	}

	public long getMtime() {
		return mtime;
	}

	/**
	 * Full remote path; collectRemoteFiles uses the text after its last '/' as the local file
	 * name.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Size in bytes; it is summed into sync totals and into the upload bytes-done count.
	 */
	public long getSize() {
		return size;
	}


	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setFilenum(int filenum) {
		this.filenum = filenum;
	}

	public void setFs_id(long fs_id) {
		this.fs_id = fs_id;
	}

	public void setIfhassubdir(int ifhassubdir) {
		this.ifhassubdir = ifhassubdir;
	}

	public void setIsdir(int isdir) {
		this.isdir = isdir;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
