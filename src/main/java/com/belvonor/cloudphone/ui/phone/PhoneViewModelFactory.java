package com.belvonor.cloudphone.ui.phone;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Creates the session screen's PhoneViewModel with the application.
 */
public class PhoneViewModelFactory implements ViewModelProvider.Factory {
    private final Application mApplication;

    public PhoneViewModelFactory(Application application) {
        mApplication = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new PhoneViewModel(mApplication);
    }
}
