/*
 * Shows one book's downloaded volumes as rows with a status label and a progress bar, plus an edit
 * mode for checking rows and deleting them. show() inflates the layout once, hands it to the
 * navigator and builds rows from downloadManager.downloadData. The small listener classes call
 * back into the package-private edit methods. ProgressUpdater later rewrites the rows in place
 * through the index-aligned lists volumeIds, progressTexts and progressBars. navigator and
 * downloadManager must be set before show(), and rows must be built before any edit-mode method
 * runs, because those methods walk itemIds without a null check.
 */
package com.elridex.lkbunko;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import com.elridex.lib.DownloadManager;

import org.json.JSONObject;

public class DownloadDetailPage {
    private Activity activity;
    private FrameLayout container;
    
    private int statusBarHeight;
    private DisplayMetrics metrics;
    private Display display;
    /**
     * Screen width in dp, not pixels: 1080 px at density 3 gives 360. Every row width below is
     * derived from it as (screenWidth - 32) dp, the space left inside the 16 dp padding on each
     * side.
     */
    private float screenWidth;
    
    private View rootView;
    
    private ScrollView scrollView;
    LinearLayout volumeList;
    private TextView nameView;
    private TextView titleView;
    private TextView editButton;
    private LinearLayout editMenu;
    private TextView selectAllButton;
    private TextView doneButton;
    TextView deleteButton;
    private TextView viewButton;
    
    public int bookId = 0;
    public String bookName = "";
    private boolean initialized = false;
    /**
     * Holds the result of the latest removeVolume call made by deleteSelected and decides whether
     * the page closes.
     */
    public boolean bookRemoved = false;
    
    static DecimalFormat sizeFormat;
    /**
     * One listener instance serves every row; it finds the clicked row's checkbox through the view
     * it receives.
     */
    private OnClickListener itemClickListener = new ItemCheckListener(this);
    /**
     * Row view ids, in the same order as volumeIds.
     */
    ArrayList<Integer> itemIds;
    /**
     * The _id of each row's volume, in row order, which ProgressUpdater uses as the key into
     * "vols".
     */
    ArrayList<Integer> volumeIds;
    /**
     * Static, so these lists are shared by every instance. buildVolumeList replaces them on each
     * build, and clearVolumes sets them to null.
     */
    static ArrayList<TextView> progressTexts;
    static ArrayList<View> progressBars;
    /**
     * A single runnable is reused for each post, so a refresh always reads the page's current
     * lists.
     */
    private Runnable progressUpdater = new ProgressUpdater(this);
    
    public PageNavigator navigator;
    public BookDetailPage bookDetailPage;
    public DownloadManager downloadManager;
    
    public DownloadDetailPage(Activity activity, FrameLayout container, int statusBarHeight){
        this.activity = activity;
        this.container = container;
        
        this.statusBarHeight = statusBarHeight;
        
        metrics = activity.getResources().getDisplayMetrics();
        display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth() / metrics.density;
        
        DownloadDetailPage.sizeFormat = new DecimalFormat("0.00");
    }

    /**
     * Only the first call inflates and attaches the layout; later calls reuse the same views and
     * listeners, so show() can be called many times.
     */
    private void inflateView(){
        if(!this.initialized){
            rootView = LayoutInflater.from(activity).inflate(R.layout.page_downloaddetail, this.container, false);
            container.addView(rootView);
            // The spacer at the top gets the status bar height given in pixels, so the content
            // starts below the status bar.
            rootView.findViewById(R.id.statusBarBackground).getLayoutParams().height = this.statusBarHeight;
            
            this.scrollView = (ScrollView) rootView.findViewById(R.id.downloadDetailS);
            this.volumeList = (LinearLayout) rootView.findViewById(R.id.downloadDetailList);
            this.nameView = (TextView) rootView.findViewById(R.id.downloadDetailName);
            this.titleView = (TextView) rootView.findViewById(R.id.downloadDetailTitle);
            
            this.editButton = (TextView) rootView.findViewById(R.id.downloadDetailEdit);
            this.editButton.setOnClickListener(new EditClickListener(this));
            this.editMenu = (LinearLayout) rootView.findViewById(R.id.downloadDetailEditMenu);
            this.deleteButton = (TextView) rootView.findViewById(R.id.downloadDetailEditMenuDelete);
            this.deleteButton.setOnClickListener(new DeleteClickListener2(this));
            this.selectAllButton = (TextView) rootView.findViewById(R.id.downloadDetailEditMenuAll);
            this.selectAllButton.setOnClickListener(new SelectAllClickListener(this));
            this.doneButton = (TextView) rootView.findViewById(R.id.downloadDetailEditMenuDone);
            this.doneButton.setOnClickListener(new DoneClickListener(this));
            this.viewButton = (TextView) rootView.findViewById(R.id.downloadDetailView);
            this.viewButton.setOnClickListener(new ViewClickListener(this));
            this.initialized = true;
        }
    }
    
    /**
     * Enters edit mode by shrinking each row's left part by 51 dp, which makes room for the
     * checkbox. It also resets every checkbox to unchecked, so no earlier selection survives.
     * Example at 360 dp and density 3: (360 - 32 - 51) * 3 = 831 px.
     */
    final void showEditMenu(){
        this.editButton.setVisibility(View.GONE);
        this.editMenu.setVisibility(View.VISIBLE);
        
        int itemCount = this.itemIds.size();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) ((screenWidth - 32 - 51) * metrics.density), (int) (55 * metrics.density));
        
        for(int i=0; i < itemCount; i++){
            this.volumeList.findViewById(this.itemIds.get(i)).findViewWithTag("Left").setLayoutParams(param);
            ((ImageView) this.volumeList.findViewById(this.itemIds.get(i)).findViewWithTag("Right")).setImageResource(R.drawable.checkbox_off);
            // The checkbox's enabled flag is the checked state; ItemCheckListener and
            // deleteSelected read it back.
            this.volumeList.findViewById(this.itemIds.get(i)).findViewWithTag("Right").setEnabled(false);
            
            // This runs inside the loop, so with zero rows the delete button keeps whatever state
            // it had.
            this.deleteButton.setTextColor(Color.parseColor("#7aca9f"));
            this.deleteButton.setEnabled(false);
        }
    }

    /**
     * Marks every row checked and enables delete. With no rows, nothing changes.
     */
    final void selectAllItems(){
        int itemCount = this.itemIds.size();
        
        for(int i=0; i < itemCount; i++){
            ((ImageView) this.volumeList.findViewById(this.itemIds.get(i)).findViewWithTag("Right")).setImageResource(R.drawable.checkbox_on);
            this.volumeList.findViewById(this.itemIds.get(i)).findViewWithTag("Right").setEnabled(true);
            
            this.deleteButton.setTextColor(Color.parseColor("#ffffff"));
            this.deleteButton.setEnabled(true);
        }
    }

    /**
     * Leaves edit mode by giving each left part the full inner width, which leaves no room for the
     * checkbox. Check states stay as they are until showEditMenu resets them.
     */
    final void hideEditMenu(){
        this.editButton.setVisibility(View.VISIBLE);
        this.editMenu.setVisibility(View.GONE);
        
        int itemCount = this.itemIds.size();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) ((screenWidth - 32) * metrics.density), (int) (55 * metrics.density));
        
        for(int i=0; i < itemCount; i++){
            this.volumeList.findViewById(this.itemIds.get(i)).findViewWithTag("Left").setLayoutParams(param);
        }
    }

    /**
     * Removes each checked row's volume through the download manager, then either closes the page
     * or rebuilds the list from the updated data.
     */
    final void deleteSelected(){
        int itemCount = this.itemIds.size();
        
        for(int i=0; i < itemCount; i++){
            ImageView checkmarkView = (ImageView) this.volumeList.findViewById(this.itemIds.get(i)).findViewWithTag("Right");
            
            if(checkmarkView.isEnabled()){
                // The tag stored under pageDwonloadDetailID is the volume _id, turned into a
                // string along with the book id: 7 and 42 give "7" and "42". bookRemoved is
                // overwritten on every call, so only the last removal's result counts.
                this.bookRemoved = this.downloadManager.removeVolume(this.bookId+"", checkmarkView.getTag(R.id.pageDwonloadDetailID)+"");
            }
        }
        
        if(this.bookRemoved){
            this.navigator.popPage();
        }else{
            // Clearing first is needed because buildVolumeList appends to volumeList; without it
            // the old rows would stay above the new ones.
            this.clearVolumes();
            buildVolumeList();
        }
    }
    
    /**
     * Creates one row per entry under the book's "vols" object and resets all index-aligned lists.
     * A missing or mistyped field reads as 0 or "", so every row gets all its parts. An entry that
     * is not an object or has no _id stops the loop silently and keeps the rows already added.
     */
    private void buildVolumeList(){
        this.nameView.setText(this.bookName);
        // The title is the book id prefixed with "sb": id 7 shows "sb7".
        this.titleView.setText("sb"+this.bookId);
        
        // Row ids start at 1 and count up: the first row gets id 1 and the third gets 3.
        int i = 0;
        
        // Fresh lists on every build keep all four lists aligned from index 0 with the rows added
        // below.
        this.itemIds = new ArrayList<Integer>();
        this.volumeIds = new ArrayList<Integer>();
        progressTexts = new ArrayList<TextView>();
        progressBars = new ArrayList<View>();
        
        try{
            // Rows follow the key iteration order of the JSON "vols" object.
            Iterator<?> allKeys = this.downloadManager.downloadData.getJSONObject(this.bookId+"").getJSONObject("vols").keys();
            while(allKeys.hasNext()){
                JSONObject myObj;
                
                String key = allKeys.next().toString();
                myObj = this.downloadManager.downloadData.getJSONObject(this.bookId+"").getJSONObject("vols").getJSONObject(key);
                // The _id is read before any view is created. If the entry has no _id, the
                // exception leaves every list and the view tree without a half-built row.
                this.volumeIds.add(myObj.getInt("_id"));
                i = i + 1;
                this.itemIds.add(i);
                
                LinearLayout volLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams volLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (55 * metrics.density));
                volLayout.setOrientation(LinearLayout.HORIZONTAL);
                volLayout.setPadding((int) (16 * metrics.density), 0, (int) (16 * metrics.density), 0);
                volLayout.setId(i);
                volLayout.setClickable(true);
                volLayout.setOnClickListener(itemClickListener);
                this.volumeList.addView(volLayout);
                
                RelativeLayout leftPart = new RelativeLayout(activity);
                // Full inner width, which in normal mode pushes the checkbox out of view;
                // showEditMenu narrows this part to reveal it.
                LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams((int) ((screenWidth - 32) * metrics.density), (int) (55 * metrics.density));
                leftPart.setLayoutParams(leftParam);
                leftPart.setTag("Left");
                volLayout.addView(leftPart);
                
                TextView textTitle = new TextView(activity);
                textTitle.setMaxLines(1);
                textTitle.setText(myObj.optString("name"));
                textTitle.setTextColor(Color.parseColor("#727171"));
                RelativeLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                param.setMargins(0, (int) (12 * metrics.density), 0, 0);
                textTitle.setTextSize(14);
                textTitle.setLayoutParams(param);
                leftPart.addView(textTitle);
                
                // Converts bytes to MiB: 5242880 loaded gives 5.0, shown as "5.00".
                float loadedSize = (float) myObj.optLong("loaded") / 1024 / 1024;
                float totalSize = (float) myObj.optLong("total") / 1024 / 1024;
                
                // Fraction of the bar to fill, e.g. 5 of 20 MiB gives 0.25. With total 0 the
                // result is not a finite number.
                float progress = loadedSize / totalSize;
                
                TextView progressText = new TextView(activity);
                View progressFill = new View(activity);
                // the id holds the full bar width in pixels, read back by ProgressUpdater
                progressFill.setId((int) ((screenWidth - 32) * 1.0F * metrics.density));
                progressText.setMaxLines(1);
                // The status code picks label, colour and width. Status 1 draws a full green bar
                // and shows either the total size or a processing text, depending on "ready".
                // Status 2 draws a blue bar filled by progress. Status 0 draws a full red bar with
                // a failure message. Any other value draws a grey bar filled by progress.
                RelativeLayout.LayoutParams progressParam;
                if(myObj.optInt("status") == 1){
                    if(myObj.optInt("ready") == 1){
                        progressText.setText(DownloadDetailPage.sizeFormat.format(totalSize)+" MB 已完成");
                    }
                    else{
                        progressText.setText("处理中");
                    }
                    
                    progressFill.setBackgroundColor(Color.parseColor("#40b376"));
                    progressParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * metrics.density));
                }else if(myObj.optInt("status") == 2){
                    progressText.setText(DownloadDetailPage.sizeFormat.format(loadedSize)+"/"+DownloadDetailPage.sizeFormat.format(totalSize)+" MB 下载中");
                    progressFill.setBackgroundColor(Color.parseColor("#2EA7E0"));
                    // Partial width in pixels: at 360 dp and density 3 with progress 0.25, (328 *
                    // 0.25 * 3) = 246 px.
                    progressParam = new RelativeLayout.LayoutParams((int) ((screenWidth - 32) * progress * metrics.density), (int) (3 * metrics.density));
                }else if(myObj.optInt("status") == 0){
                    progressText.setText("失败，请删除并重试");
                    progressFill.setBackgroundColor(Color.parseColor("#ff0000"));
                    progressParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * metrics.density));
                }else{
                    progressText.setText(DownloadDetailPage.sizeFormat.format(loadedSize)+"/"+DownloadDetailPage.sizeFormat.format(totalSize)+" MB 等待中");
                    progressFill.setBackgroundColor(Color.parseColor("#898989"));
                    progressParam = new RelativeLayout.LayoutParams((int) ((screenWidth - 32) * progress * metrics.density), (int) (3 * metrics.density));
                }
                // The 40 dp top margin puts the bar under the title, at the same spot as the grey
                // background bar added below.
                progressParam.setMargins(0, (int) (40 * metrics.density), 0, 0);
                progressFill.setLayoutParams(progressParam);
                
                progressText.setBackgroundColor(Color.parseColor("#f1f1f1"));
                progressText.setTextColor(Color.parseColor("#9fa0a0"));
                progressText.setPadding((int) (10 * metrics.density), 0, 0, 0);
                RelativeLayout.LayoutParams progressTextParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                progressTextParam.setMargins(0, (int) (15 * metrics.density), 0, 0);
                progressTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                progressText.setTextSize(12);
                progressText.setLayoutParams(progressTextParam);
                leftPart.addView(progressText);
                // Added at the same index as this row's volumeIds entry; ProgressUpdater depends
                // on that alignment.
                progressTexts.add(progressText);
                progressBars.add(progressFill);
                
                View progressBgFill = new View(activity);
                progressBgFill.setBackgroundColor(Color.parseColor("#c9caca"));
                RelativeLayout.LayoutParams progressBgFillParam = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * metrics.density));
                progressBgFillParam.setMargins(0, (int) (40 * metrics.density), 0, 0);
                progressBgFill.setLayoutParams(progressBgFillParam);
                leftPart.addView(progressBgFill);
                
                // Added after the grey background bar, so RelativeLayout draws the coloured fill
                // on top of it.
                leftPart.addView(progressFill);
                
                ImageView rightPart = new ImageView(activity);
                rightPart.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                rightPart.setPadding((int) (25 * metrics.density), (int) (20 * metrics.density), (int) (11 * metrics.density), (int) (20 * metrics.density));
                rightPart.setImageResource(R.drawable.checkbox_off);
                rightPart.setTag("Right");
                // A second, keyed tag keeps the volume _id, while the plain "Right" tag stays free
                // for findViewWithTag.
                rightPart.setTag(R.id.pageDwonloadDetailID, myObj.getInt("_id"));
                volLayout.addView(rightPart);
                
                View divider = new View(activity);
                divider.setBackgroundColor(Color.parseColor("#c9caca"));
                divider.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.5 * metrics.density)));
                divider.setTag(i);
                this.volumeList.addView(divider);
            }
        }catch(Exception e){}
        
        // Posting runs the first refresh on the UI thread after the current work, once the rows
        // are attached.
        this.rootView.post(this.progressUpdater);
    }
    
    /**
     * Empties the list, scrolls back to the top and leaves edit mode with delete disabled. Each
     * list is cleared in its own try, so a list that is already null does not stop the rest from
     * being reset. Once the static lists are null, a later ProgressUpdater run fails inside its
     * own catch and changes nothing.
     */
    public void clearVolumes(){
        this.volumeList.removeAllViews();
        this.scrollView.scrollTo(0, 0);
        
        this.editButton.setVisibility(View.VISIBLE);
        this.editMenu.setVisibility(View.GONE);
        this.deleteButton.setTextColor(Color.parseColor("#7aca9f"));
        this.deleteButton.setEnabled(false);
        
        try{
            this.itemIds.clear();
            this.itemIds = null;}catch(Exception e){}
        try{
            this.volumeIds.clear();
            this.volumeIds = null;}catch(Exception e){}
        try{
            progressTexts.clear();
            progressTexts = null;}catch(Exception e){}
        try{
            progressBars.clear();
            progressBars = null;}catch(Exception e){}
    }
    
    /**
     * Ignored while the navigator is animating, so a double tap during a transition does not build
     * twice. Otherwise it sets the book, resets bookRemoved, inflates once, switches pages and
     * builds the rows.
     */
    public void show(int bookId, String bookName){
        if(!this.navigator.isAnimating()){
            this.bookId = bookId;
            this.bookName = bookName;
            this.bookRemoved = false;
            inflateView();
            navigator.switchPage(rootView, "PdownloadDetail");
            buildVolumeList();
        }
    }
    
    /**
     * Requires an earlier show(), because rootView is null until the first inflate.
     */
    public void refreshProgress(){ 
        this.rootView.post(this.progressUpdater);
    }

}
