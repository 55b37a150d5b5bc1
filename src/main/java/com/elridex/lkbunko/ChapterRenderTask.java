/*
 * Paginates the chapter on a worker thread. A text entry of contentParts is broken into pages of
 * up to linesPerPage lines, measured with textPaint against textWidth; an IMG, entry becomes one
 * image page. Each page is appended to the shared pageViews list, and messages to uiHandler show
 * the first pages early, jump to a restore page or reading position, and finish with message 0.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

class ChapterRenderTask implements Runnable {
    final ChapterSelector reader;

    ChapterRenderTask(ChapterSelector readercontroller) {
        super();
        reader = readercontroller;
    }

    /**
     * Splits contentParts into pager pages and reports progress to uiHandler as pages appear. The
     * adapter count only changes when the handler copies pageViews.size() into shownPageCount.
     */
    public void run() {
    	try{
            // 执行渲染
            long readLen = 0;
            // The number of pages produced so far, which is also the 1-based number of the latest
            // page; a dropped blank page is taken back out.
            int pageListLen = 0;
            int partsLen = reader.contentParts.size();
            for(int partIndex = 0; partIndex < partsLen; partIndex++) {
                // An entry counts as an image only when it is longer than four characters and
                // starts with IMG,. Anything else, including a bare IMG, is rendered as text.
                if(reader.contentParts.get(partIndex).length() <= 4 || !reader.contentParts.get(partIndex).subSequence(0, 4).toString().equals("IMG,")) {
                    // 解析文本
                    String[] paragraphs = reader.contentParts.get(partIndex).split("\n");
                    for(int p1=0;p1<paragraphs.length;){
                    	// 新的一页
                    	TextView tv=new TextView(reader.activity);
    					// The character offset of this page's start: readLen adds the text taken
    					// by earlier lines and the full length of earlier image entries.
    					tv.setTag(R.id.readerRenderFillCount, readLen);
    					tv.setTextSize(reader.settings.readerSize);
    					if(reader.settings.readerIsDay) {
    						tv.setBackgroundResource(reader.backgroundDrawables[reader.settings.readerBg]);
                    		tv.setTextColor(Color.parseColor(reader.bodyTextColors[reader.settings.readerBg]));
    					} else {
    						tv.setBackgroundColor(Color.parseColor(reader.darkColors[3]));
                    		tv.setTextColor(Color.parseColor(reader.darkColors[4]));
    					}
                        tv.setPadding((int)(10*reader.metrics.density), (int)(30*reader.metrics.density), (int)(10*reader.metrics.density), (int)(20*reader.metrics.density));
                        tv.setLineSpacing(0.0f, reader.settings.readerGap);
                        pageListLen++;
                        // 逐行填充本页，可跨越多个段落
                        StringBuilder sbLine=new StringBuilder();
                		for(int i=0;i<reader.linesPerPage;i++){
                			// breakText gives how many characters of the remaining paragraph fit
                			// in one line of textWidth. An empty paragraph gives 0 and still takes
                			// a line.
                			int fitCount=reader.textPaint.breakText(paragraphs[p1], true, reader.textWidth, null);
                            int lenToRead = Math.min(paragraphs[p1].length(), fitCount);
                            readLen += lenToRead;
                            String line = paragraphs[p1].substring(0, lenToRead);
                            sbLine.append(line);
                            sbLine.append("\n");
                            // The paragraph array is consumed in place, so a long paragraph
                            // carries on in the next line or on the next page. With linesPerPage
                            // 3, a fit of 5 and paragraphs abcdefgh and xy, the page reads abcde,
                            // fgh, xy.
                            paragraphs[p1] = paragraphs[p1].substring(line.length());
                            if(paragraphs[p1].length() > 0) {
                                continue;
                            }
                            // The outer loop has no step of its own; p1 only advances here, so the
                            // next page resumes where this one stopped.
                            p1+=1;
                            if(p1 < paragraphs.length){
                            	continue;
                            }
                			break;
                        }
                		// 生成本页
                		tv.setText(sbLine);
						// A page holding only blank lines is dropped and is not counted as a page.
						if(reader.stripBlanks(tv.getText().toString()).equals(""))
						{
							pageListLen--;
						} else {
							reader.pageViews.add(tv);
	                        // 已有两页时尽早显示
	                        if(reader.pageViews.size()==2 && !reader.pendingScrollRestore && reader.pendingProgress==-1)
	                        {
	                        	reader.uiHandler.sendEmptyMessage(1);
	                        }
	                        // Restore fires once the page after the target exists: with
	                        // restoreMode 5 it waits until pageListLen is 6. Clearing
	                        // pendingScrollRestore makes it fire once. A target of -1 is left to
	                        // message 0.
	                        if (reader.pendingScrollRestore && pageListLen-1 >= reader.restoreMode && reader.restoreMode != -1) {
	                            Message message = new Message();
	                            message.what = 2;
	                        	message.arg1 = reader.restoreMode;
	            	            reader.pendingScrollRestore=false;
	            	            reader.uiHandler.sendMessage(message);
	                        }
		                    // pendingProgress is a character offset, and the first page whose end
		                    // reaches it is opened. For an offset of 900 with pages ending at 600
		                    // and 950, arg1 is 2.
		                    if(reader.pendingProgress != -1 && readLen >= reader.pendingProgress) {
		            	        Message msg = new Message();
		            	        msg.what = 2;
		            	        msg.arg1 = pageListLen;
		            	        reader.pendingProgress=-1;
		            	        reader.uiHandler.sendMessage(msg);
		                    }
						}
                    }
                } else {
                    pageListLen++;
                    // 图片页
                    try{
                	RelativeLayout vi=new RelativeLayout(reader.activity);
                	vi.setTag(R.id.readerRenderFillCount, readLen);
                	if(reader.settings.readerIsDay) {
                		vi.setBackgroundResource(reader.backgroundDrawables[reader.settings.readerBg]);
                	} else {
                		vi.setBackgroundColor(Color.parseColor(reader.darkColors[3]));
                	}
                	vi.setTag(R.id.readerIsImage, true);
                	reader.pageViews.add(vi);
                	// The entry's fields are split on commas. Field 1 names the file under the
                	// book and volume folder of the offline cache, and fields 2 to 4 are passed on
                	// unchanged.
                	String[] imgUrlNum=reader.contentParts.get(partIndex).split(",");
                	File imgFile=new File(reader.offlineCache.rootPath+reader.bookId+"/"+reader.volumeId+"/"+imgUrlNum[1]);
                	if(reader.sourceType=="local" && imgFile.exists())
                	{
                		vi.setTag(R.id.readerImageUrl, "file://"+imgFile.getPath()+","+imgUrlNum[2]+","+imgUrlNum[3]);
                		reader.imageUrls.add("file://"+imgFile.getPath()+","+imgUrlNum[2]+","+imgUrlNum[3]);
                	} else {
                		// On WiFi, or with loadImage set, the page gets no not-load tag; otherwise
                		// field 4 is stored under readerImageNotLoad.
                		if(reader.network.getNetworkType().equals("WiFi") || reader.settings.loadImage)
                		{
                		}
                		else
                		{
                			vi.setTag(R.id.readerImageNotLoad, imgUrlNum[4]);
                		}
                    	vi.setTag(R.id.readerImageUrl, reader.sourceType+imgUrlNum[1]+","+imgUrlNum[2]+","+imgUrlNum[3]);
                    	reader.imageUrls.add(reader.sourceType+imgUrlNum[1]+","+imgUrlNum[2]+","+imgUrlNum[3]);
                	}
                    if(reader.pageViews.size()==2 && !reader.pendingScrollRestore && reader.pendingProgress==-1)
                    {
                    	reader.uiHandler.sendEmptyMessage(1);
                    }
                    // 图片页也可以Restore
                    if (reader.pendingScrollRestore && pageListLen-1 >= reader.restoreMode && reader.restoreMode != -1) {
                        Message message = new Message();
                        message.what = 2;
                    	message.arg1 = reader.restoreMode;
        	            reader.pendingScrollRestore=false;
        	            reader.uiHandler.sendMessage(message);
                    }
                    // The whole entry's length is added after the page, so the next page's offset
                    // lies past the image.
                    readLen+=reader.contentParts.get(partIndex).length();
                    if(reader.pendingProgress != -1 && readLen >= reader.pendingProgress) {
            	        Message msg = new Message();
            	        msg.what = 2;
            	        msg.arg1 = pageListLen;
            	        reader.pendingProgress=-1;
            	        reader.uiHandler.sendMessage(msg);
                    }
                    }catch(Exception e){}
                }
            }
            // 补上Restore未执行的项目
            reader.uiHandler.sendEmptyMessage(0);
    	} catch(Exception e) { }
    }
}
