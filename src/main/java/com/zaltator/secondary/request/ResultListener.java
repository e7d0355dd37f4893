/*
 * Receives a request's outcome: BaseRequest calls onSuccess with the parsed body, or onError then
 * onErrorData on failure, the two error hooks doing nothing by default.
 */
package com.zaltator.secondary.request;

import com.zaltator.secondary.model.BaseRespone;

public  class  ResultListener<T extends BaseRespone> {
    public  void onSuccess(T response){
        // Subclasses are expected to override this
        throw null;
    }

    public void onError(String errorCode,String errorMsg){

    }
    public void onErrorData(String errorCode,String errorMsg,String errorData){

    }
}
