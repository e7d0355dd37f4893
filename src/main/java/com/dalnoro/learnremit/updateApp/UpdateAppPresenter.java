/*
 * Keeps the model and view given at construction. On each updateApp it asks the model for the
 * version and forwards either result to the view unchanged.
 */
package com.dalnoro.learnremit.updateApp;

/**
 * Runs the model's update check and hands the version or the message to the view.
 */
public class UpdateAppPresenter implements UpdateAppContract.Presenter {

    private final UpdateAppContract.Model model;
    private final UpdateAppContract.View view;

    public UpdateAppPresenter(UpdateAppContract.Model model, UpdateAppContract.View view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void updateApp() {
        // Each call gets a new listener, so overlapping checks each report to the same view.
        model.update(new UpdateAppContract.OnUpdateAppListener() {
            @Override
            public void onSuccess(UpDateBean bean) {
                view.updateSuccess(bean);
            }

            @Override
            public void onError(String message) {
                view.updateError(message);
            }
        });
    }
}
