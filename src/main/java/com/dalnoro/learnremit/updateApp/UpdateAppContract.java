package com.dalnoro.learnremit.updateApp;

/**
 * Update check contract, as the shop login's (mvp): the Model asks the server for the newest
 * version, the Presenter starts it, and the View gets the version or the message.
 */
public interface UpdateAppContract {

    interface Model {
        void update(OnUpdateAppListener callBack);
    }

    interface View {
        void updateSuccess(UpDateBean bean);

        void updateError(String message);
    }

    interface Presenter {
        void updateApp();
    }

    /** How the Model reports the parsed version or the server's message. */
    interface OnUpdateAppListener {
        void onSuccess(UpDateBean bean);

        void onError(String message);
    }
}
