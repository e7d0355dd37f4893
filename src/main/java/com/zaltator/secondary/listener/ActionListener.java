/*
 * Base callback class whose methods callers override selectively. onMessage, onDetailReceived,
 * onPageSelected and the four lifecycle hooks onPause, onResume, onShow and onOpen are empty by
 * default. Every other method has no usable default and must be overridden before it is called.
 */
package com.zaltator.secondary.listener;

public class ActionListener {

    public void onMessage(String message,String detail){
    }

    public void onDetailReceived(String info, String info1, String info2, String info3){
    }

    public void onResultReceived(int  count,boolean isSuccess,String message,String tips,int score){
        throw null;
    }

    public void onPageSelected(int pos){
    }

    public void onTextChanged(String s){
        throw null;
    }

    public void onPause(){}

    public void onResume(){}

    public void onShow(){}

    public void onOpen(){}

    public void onFinish(){
        throw null;
    }

    public void onRefresh(){
        throw null;
    }

    public void onLoadMore(){
        throw null;
    }

    public void onCancel(){
        throw null;
    }

    public void onConfirm(){
        throw null;
    }

    public void onDismiss(){
        throw null;
    }

    public void onError(String tips){
        throw null;
    }

    public void onToggle(boolean on){
        throw null;
    }

    public void onIndexChanged(int index){
        throw null;
    }
}
