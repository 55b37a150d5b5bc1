/*
 * Logs the user out. It posts a signed logout request and, without waiting for the reply, resets
 * the stored user to a logged-out state. It then refreshes the pages that show the account,
 * optionally wipes local reading data, closes the popup and deletes the cached avatar.
 */
package com.elridex.lkbunko;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

class LogoutConfirmListener implements View.OnClickListener {
    final ProfilePage profile;

    LogoutConfirmListener(ProfilePage profilepage) {
        super();
        profile = profilepage;
    }

    public void onClick(View view) {
    	try
        {
			JSONObject jsonRequest=new JSONObject();
	    	jsonRequest.put("uid",profile.user.userId);
	    	jsonRequest.put("token",profile.user.token);
	    	String jsonToSend=jsonRequest.toString();
	    	// sign gets the exact string sent as the body below, so both must use the
	    	// same jsonToSend.
	    	profile.httpClient.addHeader("_sfhash", profile.user.sign(jsonToSend));
	    	// The post is asynchronous and any exception is swallowed, so the local logout below
	    	// runs whether or not the request went out.
	    	profile.httpClient.post(null, profile.user.apiBaseUrl+"logout", new StringEntity(jsonToSend, "utf-8"), "text/plain", profile.logoutCallback);
        }
        catch(Exception e){
        	
        }
    	profile.user.userId=0;
        profile.user.userName="未登录";
        profile.user.avatarUrl="";
        profile.user.token="00000000000000000000000000000000";
        profile.user.logined=false;
        profile.user.saveUser();
    	profile.bookshelfPage.avatarLoaded=false;
        profile.bookshelfPage.refreshAvatar();
        profile.bookshelfPage.hideBindNotice();
    	if(profile.myPage.initialized) profile.myPage.refreshProfile();
    	profile.navigator.popPage();
    	// Runs only when the popup's checkbox was ticked. The flag and its image are reset so the
    	// next popup starts unchecked.
    	if(profile.clearLocalData) {
    		profile.clearLocalData=false;
    		((ImageView) profile.logoutRow.getChildAt(1)).setImageResource(R.drawable.checkbox_off);
    		profile.bookshelfPage.bookRepository.reset();
    		profile.bookshelfPage.downloadManager.clearAll();
    		profile.navigator.historyStore.clearAll();
    	}
    	profile.popupWindow.dismiss();
    	// Removes the avatar image saved under the storage root, if there is one.
    	File file=new File(profile.storage.rootPath+"avatar.jpg");
    	if(file.exists()) {
    		file.delete();
    	}
    }
}
