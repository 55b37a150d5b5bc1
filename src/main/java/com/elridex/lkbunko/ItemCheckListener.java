/*
 * Toggles the checkbox of the clicked row, where the checkbox's enabled flag stands for checked.
 * It keeps the page's delete button enabled exactly while at least one row is checked.
 */
package com.elridex.lkbunko;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

class ItemCheckListener implements OnClickListener{
    
    private final DownloadDetailPage page;
    
    ItemCheckListener(DownloadDetailPage page){
        this.page = page;
    }

    public void onClick(View v) {
        // The view passed in is the row layout itself, so its "Right" child is that row's
        // checkbox.
        if(v.findViewWithTag("Right").isEnabled()){
            ((ImageView) v.findViewWithTag("Right")).setImageResource(R.drawable.checkbox_off);
            v.findViewWithTag("Right").setEnabled(false);
            this.page.deleteButton.setTextColor(Color.parseColor("#7aca9f"));
            this.page.deleteButton.setEnabled(false);
            
            // After unchecking, the delete button is turned off and then re-enabled if any other
            // row is still checked; the scan stops at the first one found.
            int itemCount = page.itemIds.size();
            for(int i=0; i < itemCount; i++){
                if(this.page.volumeList.findViewById(this.page.itemIds.get(i)).findViewWithTag("Right").isEnabled()){
                    this.page.deleteButton.setTextColor(Color.parseColor("#ffffff"));
                    this.page.deleteButton.setEnabled(true);
                    break;
                }
            }
        }else{
            ((ImageView) v.findViewWithTag("Right")).setImageResource(R.drawable.checkbox_on);
            v.findViewWithTag("Right").setEnabled(true);
            this.page.deleteButton.setTextColor(Color.parseColor("#ffffff"));
            this.page.deleteButton.setEnabled(true);
        }
    }

}
