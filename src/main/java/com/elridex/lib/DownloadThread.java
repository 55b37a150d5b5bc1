/*
 * Downloads one url into one file on its own thread and reports to a Handler, with what equal to
 * state. State 0 is progress (arg1 content length, arg2 bytes so far), 1 is sent once the file is
 * written, and 2 is sent on any error. A progress message goes out as soon as the connection
 * answers and then at most every 2 seconds while reading. cancel sets state -1 and closes the
 * streams, which ends the read loop.
 */
package com.elridex.lib;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {
    private URL url;
    private File file;
    /**
     * state is 0 running, 1 done, 2 failed, -1 cancelled.
     */
    private int state = 0;
    private int downloaded = 0;
    /**
     * total comes from getContentLength, which is -1 when the server gives no length.
     */
    private int total = 0;
    private Handler handler;
    private Message message;
    private long lastReportTime;
    
    
    private URLConnection connection;
    private InputStream input;
    private BufferedInputStream bufferedInput;
    private FileOutputStream output;
    private BufferedOutputStream bufferedOutput;
    
    public DownloadThread(String url, String filePath, Handler handler) {
 
    	state = 0;
    	downloaded = 0;
        this.handler = handler;
        lastReportTime = 0;
        
        try {
			this.url = new URL(url);
	        file = new File(filePath);
        } catch (MalformedURLException e) {
			// url stays null here, so run fails at openConnection and reports what 2.
			state = 2;
        }
    }
    
    private void reportProgress() {
    	// lastReportTime starts at 0 and the first message in run doesn't update it, so the first
    	// chunk read always reports.
    	if(System.currentTimeMillis()-lastReportTime>=2000) {
    		message = new Message();
    		message.what = state;
    		message.arg1 = total;
    		message.arg2 = downloaded;

        	handler.sendMessage(message);
        	lastReportTime = System.currentTimeMillis();
   	 	}
    }
    
    public void cancel() {
    	// Closing a stream under the running read makes the read throw, and run's catch then
    	// returns without a message because state is -1. A null stream makes the first close
    	// throw, so the remaining closes are skipped.
    	state = -1;
    	try {
			input.close();
			bufferedInput.close();
			output.close();
			bufferedOutput.close();
		} catch (Exception e) {
		}
    }
    
    public int getStatus() {
    	return state;
    }
    
    public int getDownloaded() {
    	return downloaded;
    }
    
    public int getTotal() {
    	return total;
    }
    
    @Override
    public void run() {
    	input = null;
        bufferedInput = null;
        output = null;
        bufferedOutput = null;
    	
        try {
			connection = url.openConnection();
			connection.setAllowUserInteraction(true);
			total = connection.getContentLength();

			message = new Message();
    		message.what = state;
    		message.arg1 = total;
    		message.arg2 = downloaded;

        	handler.sendMessage(message);
        	
        	byte data[] = new byte[1024];
        	int count;

        	input = connection.getInputStream();
        	bufferedInput = new BufferedInputStream(input);
        	
        	output = new FileOutputStream(file);
        	bufferedOutput = new BufferedOutputStream(output);
        	
        	while ((count = bufferedInput.read(data, 0, 1024)) != -1) {
        		bufferedOutput.write(data, 0, count);
        		downloaded += count;
        		
        		// A cancel is noticed only after the current chunk has been written.
        		if(state==-1)
        			break;
        		
        		reportProgress();
        	}
        	output.flush();
        	// Flushing pushes the buffered bytes to the file before the done message is sent.
        	bufferedOutput.flush();
        	
        	if(state!=-1) {
        		state = 1;
        		
        		message = new Message();
        		message.what = state;
        		message.arg1 = total;
        		message.arg2 = downloaded;

            	handler.sendMessage(message);
        	}
        } catch (Exception e) {
        	// A cancelled download ends without a message; finally still runs the closes.
        	if(state==-1)
        		return;
        	
        	state = 2;
        	message = new Message();
    		message.what = state;

        	handler.sendMessage(message);
        } finally {	//always close resource
        	// Each close that throws, unless cancelled, sets state 2 and sends another what 2.
        	if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
		        	if(state==-1)
		        		return;
		        	
		        	state = 2;
		        	message = new Message();
		    		message.what = state;

		        	handler.sendMessage(message);
				}
			}
        	if (bufferedInput != null) {
				try {
					bufferedInput.close();
				} catch (IOException e) {
		        	if(state==-1)
		        		return;
		        	
		        	state = 2;
		        	message = new Message();
		    		message.what = state;

		        	handler.sendMessage(message);
				}
			}
        	if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
		        	if(state==-1)
		        		return;
		        	
		        	state = 2;
		        	message = new Message();
		    		message.what = state;

		        	handler.sendMessage(message);
				}
			}
        	if (bufferedOutput != null) {
				try {
					bufferedOutput.close();
				} catch (IOException e) {
		        	if(state==-1)
		        		return;
		        	
		        	state = 2;
		        	message = new Message();
		    		message.what = state;

		        	handler.sendMessage(message);
				}
			}
        }
    }
}
