package com.dalnoro.learnremit.weigth;

import androidx.lifecycle.MutableLiveData;

/**
 * One value shared by the screens of the app; the screens that observe it act on what is posted
 * (for example "fanhui" on returning).
 */
public class RefreshModel {

    private static final RefreshModel INSTANCE = new RefreshModel();

    private final MutableLiveData<String> data = new MutableLiveData<>();

    public static RefreshModel getInstance() {
        return INSTANCE;
    }

    public MutableLiveData<String> getData() {
        return data;
    }
}
