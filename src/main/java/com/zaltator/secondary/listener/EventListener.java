/*
 * Base class whose single onEvent hook has no usable default and must be overridden.
 */
package com.zaltator.secondary.listener;

public class EventListener {

    public void onEvent(){
        throw null;
    }
}
