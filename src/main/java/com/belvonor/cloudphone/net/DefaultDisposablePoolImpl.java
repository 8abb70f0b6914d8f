package com.belvonor.cloudphone.net;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Holds the subscriptions of one job so that they can be stopped together; it stays usable after
 * clearPool.
 */
public class DefaultDisposablePoolImpl {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void clearPool() {
        disposables.clear();
    }
}
