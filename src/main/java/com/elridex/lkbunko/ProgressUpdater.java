/*
 * Refreshes each row on the UI thread each time the detail page posts this runnable, changing
 * label, colour and bar width in place without rebuilding views.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Refreshes label, colour and bar width of each row from the current download data. Row i is
 * matched with volumeIds.get(i), progressTexts.get(i) and progressBars.get(i).
 */
class ProgressUpdater implements Runnable{
    
    private final DownloadDetailPage page;
    
    ProgressUpdater(DownloadDetailPage page){
        this.page = page;
    }
    
    @Override
    public void run() {
        // One catch covers the whole loop. If the lists are null after clearVolumes, or a field is
        // missing because getInt and getLong are strict here, the refresh stops at that row and
        // later rows keep their old state.
        try{
            int volumeCount = page.volumeIds.size();
            for(int i=0; i < volumeCount; i++){
                int volumeId = page.volumeIds.get(i);
                // Looks the volume up by its _id turned into a string, so this relies on the keys
                // of "vols" matching each entry's _id.
                JSONObject myObj = page.downloadManager.downloadData.getJSONObject(page.bookId+"").getJSONObject("vols").getJSONObject(volumeId+"");
                if(myObj.getInt("status") != 0){
                    float loadedSize = (float) myObj.getLong("loaded") / 1024 / 1024;
                    float totalSize = (float) myObj.getLong("total") / 1024 / 1024;
                    
                    // Example: 5 of 20 MiB gives 0.25, so a bar whose id holds 984 px gets a width
                    // of 246.
                    float progress = loadedSize / totalSize;
                    
                    if(myObj.getInt("status") == 1){
                        if(myObj.getInt("ready") == 1){
                            DownloadDetailPage.progressTexts.get(i).setText(DownloadDetailPage.sizeFormat.format(totalSize)+" MB 已完成");
                        }
                        else{
                            DownloadDetailPage.progressTexts.get(i).setText("处理中");
                        }
                        
                        DownloadDetailPage.progressBars.get(i).setBackgroundColor(Color.parseColor("#40b376"));
                        // The bar's view id holds its full width in pixels, set by
                        // buildVolumeList, so finished and failed rows are drawn at full width.
                        DownloadDetailPage.progressBars.get(i).getLayoutParams().width = DownloadDetailPage.progressBars.get(i).getId();
                    }else if(myObj.getInt("status") == 2){
                        DownloadDetailPage.progressTexts.get(i).setText(DownloadDetailPage.sizeFormat.format(loadedSize)+"/"+DownloadDetailPage.sizeFormat.format(totalSize)+" MB 下载中");
                        DownloadDetailPage.progressBars.get(i).setBackgroundColor(Color.parseColor("#2EA7E0"));
                        DownloadDetailPage.progressBars.get(i).getLayoutParams().width = (int) (DownloadDetailPage.progressBars.get(i).getId() * progress);
                    }else{
                        DownloadDetailPage.progressTexts.get(i).setText(DownloadDetailPage.sizeFormat.format(loadedSize)+"/"+DownloadDetailPage.sizeFormat.format(totalSize)+" MB 等待中");
                        DownloadDetailPage.progressBars.get(i).setBackgroundColor(Color.parseColor("#898989"));
                        DownloadDetailPage.progressBars.get(i).getLayoutParams().width = (int) (DownloadDetailPage.progressBars.get(i).getId() * progress);
                    }
                }else{
                    DownloadDetailPage.progressTexts.get(i).setText("失败，请删除并重试");
                    DownloadDetailPage.progressBars.get(i).setBackgroundColor(Color.parseColor("#ff0000"));
                    DownloadDetailPage.progressBars.get(i).getLayoutParams().width = DownloadDetailPage.progressBars.get(i).getId();
                }
                
            }
        }catch(Exception e){}
    }

}
