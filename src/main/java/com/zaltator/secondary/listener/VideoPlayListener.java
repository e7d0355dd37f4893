/*
 * Video playback callback base class: onPlayError logs the URI with the throwable's stack, the
 * completion, buffer and prepared hooks are empty, and onSizeChanged must be overridden before
 * use.
 */
package com.zaltator.secondary.listener;

import android.net.Uri;

import com.zaltator.secondary.utils.FileLogUtils;

public class VideoPlayListener{


    public void onPlayError(Uri uri,Throwable throwable){
        FileLogUtils.logWithStack("VideoPlayListener","playError ["+uri+" ; ]",throwable);
    }

    public void onCompletion(){

    }

    public void onBufferUpdate(int percent,int totalDuration){

    }

    public void onPrepared(){

    }

    public void onSizeChanged(int w,int h){
        throw null;
    }
}
