package com.elridex.lkbunko;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

class LogoutConfirmListener implements View.OnClickListener {
    final ProfilePage reader;

    LogoutConfirmListener(ProfilePage profilepage) {
        super();
        reader = profilepage;
    }

    public void onClick(View view) {
    	// A failure while building or sending the request is swallowed. The local logout below
    	// runs whether or not the server call succeeds.
    	try
        {
			JSONObject jsonRequest=new JSONObject();
	    	jsonRequest.put("uid",reader.user.userId);
	    	jsonRequest.put("token",reader.user.token);
	    	String jsonToSend=jsonRequest.toString();
	    	// sign gets the exact string sent as the body below, so both must use the
	    	// same jsonToSend.
	    	reader.httpClient.addHeader("_sfhash", reader.user.sign(jsonToSend));
	    	reader.httpClient.post(null, reader.user.apiBaseUrl+"logout", new StringEntity(jsonToSend, "utf-8"), "text/plain", reader.logoutCallback);
        }
        catch(Exception e){
        	
        }
    	// The local session is reset and saved before any UI is refreshed, so the refreshed views
    	// read the logged-out state.
    	reader.user.userId=0;
        reader.user.userName="未登录";
        reader.user.avatarUrl="";
        reader.user.token="00000000000000000000000000000000";
        reader.user.logined=false;
        reader.user.saveUser();
    	reader.settings.avatarLoaded=false;
        reader.settings.refreshAvatar();
        reader.settings.hideBindNotice();
    	if(reader.syncManager.initialized) reader.syncManager.refreshProfile();
    	reader.session.popPage();
    	if(reader.clearLocalData) {
    		// Resets the checkbox so the next logout popup starts unchecked.
    		reader.clearLocalData=false;
    		((ImageView) reader.logoutRow.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
    		reader.settings.bookRepository.reset();
    		reader.settings.storageConfig.clearAll();
    		reader.session.historyStore.clearAll();
    	}
    	reader.popupWindow.dismiss();
    	// The cached avatar is removed last, after the popup is dismissed. A missing file is
    	// skipped.
    	File file=new File(reader.storage.rootPath+"avatar.jpg");
    	if(file.exists()) {
    		file.delete();
    	}
    }
}
