/*
 * Handles the reply to a first-page request. With code 200 it stores the data array on the
 * controller and renders it; another code, unparsable JSON or a network failure shows a toast
 * instead. It then clears isRefreshing and stops the spinner.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentLoadHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final CommentListController controller;

    CommentLoadHandler(CommentListController commentListController) {
        controller = commentListController;
    }

    @Override
    public void onSuccess(int statusCode, Header headers[], byte responseBody[])
    {
        try
        {
            controller.responseJson = new JSONObject(new String(responseBody));
            if(controller.responseJson.getInt("code") == 200)
            {
                controller.commentArray = controller.responseJson.getJSONArray("data");
                // If the page switch animation began less than 250 ms ago, rendering waits until
                // 250 ms have passed; e.g. 100 ms after the start it is delayed 150 ms.
                long l = System.currentTimeMillis() - controller.pageNavigator.lastAnimStart;
                if(l >= 250L)
                {
                    controller.renderComments();
                } else
                {
                    controller.srl.postDelayed(new CommentLoadRunnable(this), 250L - l);
                }
                // The spinner stops at once, even when rendering is delayed.
                controller.isRefreshing = false;
                controller.srl.setRefreshing(false);
            } else
            {
                // The toast shows the server's code after a fixed prefix.
                Toast.makeText(controller.pageNavigator.activity, (new StringBuilder("\u670D\u52A1\u5668\u9519\u8BEF\nError: ")).append(controller.responseJson.getString("code")).toString(), Toast.LENGTH_SHORT).show();
                controller.isRefreshing = false;
                controller.srl.setRefreshing(false);
            }
        }
        catch(JSONException e)
        {
            Toast.makeText(controller.pageNavigator.activity, "\u7F51\u7EDC\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8FDE\u63A5\nError: -2", Toast.LENGTH_SHORT).show();
            controller.isRefreshing = false;
            controller.srl.setRefreshing(false);
        }
    }

    @Override
    public void onFailure(int statusCode, Header headers[], byte responseBody[], Throwable throwable)
    {
        Toast.makeText(controller.pageNavigator.activity, "\u7F51\u7EDC\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8FDE\u63A5", Toast.LENGTH_SHORT).show();
        controller.isRefreshing = false;
        controller.srl.setRefreshing(false);
    }
}
