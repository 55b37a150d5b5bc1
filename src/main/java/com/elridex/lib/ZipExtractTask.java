/*
 * Unpacks a downloaded volume zip, rootPath+book/volume.zip, into the book's folder
 * rootPath+book/. It then marks the volume ready 1 in downloadData, deletes the zip and asks
 * saveHandler to persist the data. When the book page shows this book, DownloadManager.handler
 * gets what 1 with the volume id on success and what 2 on failure.
 */
package com.elridex.lib;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

class ZipExtractTask implements Runnable {
	final DownloadManager owner;
    private final long bookId;
    private final long volumeId; 
    
    ZipExtractTask(DownloadManager owner, long bid, long vid) {
    	this.owner = owner;
        this.bookId = bid;
        this.volumeId = vid;
    }
 
    public void run() {
    	FileInputStream fis = null;
    	FileOutputStream fout = null;
    	try {
    		fis = new FileInputStream(owner.rootPath+bookId+"/"+volumeId+".zip");
    		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
    		ZipEntry ze = null;
    		byte[] buffer = new byte[1024];
    		int count;
    		while ((ze = zis.getNextEntry()) != null) {
    			String fileName = ze.getName();
    			if (ze.isDirectory()) {
    				// Every entry name goes through entryFile, so any path that resolves outside
    				// the book folder aborts the whole extraction.
    				File dir = entryFile(owner.rootPath+bookId+"/", fileName);
    				dir.mkdirs();
    				continue;
    			}
    			// Parent folders are not created for file entries, so a file whose folder does not
    			// exist and has no earlier directory entry throws and takes the failure path.
    			fout = new FileOutputStream(entryFile(owner.rootPath+bookId+"/", fileName));
    			while ((count = zis.read(buffer)) != -1) {
    				fout.write(buffer, 0, count);
    			}
    			fout.close();
    			zis.closeEntry();
    		}
    		zis.close();
			// ready is set only after every entry has been written.
			owner.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(volumeId+"").put("ready", 1);
			// The book page is told only when it shows this book, and the change goes through
			// handler.
			if(DownloadManager.bookPage!=null && DownloadManager.bookPage.bookId==bookId)
			{
				Message msg = new Message();
				msg.what = 1;
				msg.obj = volumeId+"";
				DownloadManager.handler.sendMessage(msg);
			}
    	}
    	catch(Exception e) {
    		// On any failure the files left open are closed, the volume gets status 0 and ready 0,
    		// and the zip is left in place. saveHandler still receives what 0 on both paths.
    		try {
    			fis.close();
    			fout.close();
    		} catch (Exception closeError) {
    		}
    		try {
    			owner.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(volumeId+"").put("status", 0);
    			owner.downloadData.getJSONObject(bookId+"").getJSONObject("vols").getJSONObject(volumeId+"").put("ready", 0);
    			if(DownloadManager.bookPage!=null && DownloadManager.bookPage.bookId!=0 && DownloadManager.bookPage.bookId==bookId)
    			{
    				Message msg = new Message();
    				msg.what = 2;
    				msg.obj = volumeId+"";
    				DownloadManager.handler.sendMessage(msg);
    			}
    		} 
    		catch (JSONException err) {
    			
    		}
    		owner.saveHandler.sendEmptyMessage(0);
    		return;
    	}
    	new File(owner.rootPath+bookId+"/"+volumeId+".zip").delete();
    	owner.saveHandler.sendEmptyMessage(0);
    }

    /**
     * Resolves an entry under baseDir by canonical path. With base R/12/, "img/1.jpg" becomes
     * R/12/img/1.jpg and passes, while "../13/a" becomes R/13/a and throws IOException. Checking
     * with the separator also rejects a sibling such as R/120/x.
     */
    private File entryFile(String baseDir, String entryName) throws IOException {
    	File dir = new File(baseDir);
    	File target = new File(dir, entryName);
    	String dirPath = dir.getCanonicalPath();
    	String targetPath = target.getCanonicalPath();
    	if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
    		throw new IOException("Zip entry outside target folder: " + entryName);
    	}
    	return target;
    }
}
