package com.dalnoro.learnremit.view;

/**
 * Implemented by the activity that hosts the tab fragments: a fragment hands it a page to open
 * (page, with the button to tap there).
 */
public interface FragDataPassInterface {
    void getFragData(String page, String clickBtn);
}
