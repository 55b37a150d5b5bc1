/*
 * Handles the reply to a next-page request. With code 200 it removes the loading footer, clears
 * loadingMore_flag and renders the new page, delayed if the page animation began under 250 ms ago.
 * Another code, bad JSON or a network failure shows a toast, removes the footer and rolls skip
 * back to previousSkip, so the same page is asked for next time.
 */
package com.elridex.lkbunko;

import android.widget.Toast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CommentMoreHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final CommentListController controller;

    CommentMoreHandler(CommentListController commentListController) {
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
                // The footer comes out before rendering so the new rows follow the last existing
                // row instead of the footer.
                controller.loadingMore_flag = false;
                controller.commentList.removeView(controller.loadingMore);
                controller.commentArray = controller.responseJson.getJSONArray("data");
                long l = System.currentTimeMillis() - controller.pageNavigator.lastAnimStart;
                if(l >= 250L)
                {
                    controller.renderComments();
                } else
                {
                    // E.g. 50 ms after the animation start, rendering runs 200 ms later.
                    controller.srl.postDelayed(new CommentMoreRunnable(this), 250L - l);
                }
                controller.isRefreshing = false;
                controller.srl.setRefreshing(false);
            } else
            {
                Toast.makeText(controller.pageNavigator.activity, (new StringBuilder("\u670D\u52A1\u5668\u9519\u8BEF\nError: ")).append(controller.responseJson.getString("code")).toString(), Toast.LENGTH_SHORT).show();
                // Rolling back, e.g. from 60 to 30, keeps the offset in step with the rows shown.
                controller.skip = controller.previousSkip;
                controller.loadingMore_flag = false;
                controller.commentList.removeView(controller.loadingMore);
            }
        }
        catch(JSONException e)
        {
            Toast.makeText(controller.pageNavigator.activity, "\u7F51\u7EDC\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8FDE\u63A5\nError: -2", Toast.LENGTH_SHORT).show();
            controller.skip = controller.previousSkip;
            controller.loadingMore_flag = false;
            controller.commentList.removeView(controller.loadingMore);
        }
    }

    @Override
    public void onFailure(int statusCode, Header headers[], byte responseBody[], Throwable throwable)
    {
        Toast.makeText(controller.pageNavigator.activity, "\u7F51\u7EDC\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8FDE\u63A5", Toast.LENGTH_SHORT).show();
        controller.skip = controller.previousSkip;
        controller.loadingMore_flag = false;
        controller.commentList.removeView(controller.loadingMore);
    }
}
