package com.belvonor.cloudphone.net;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Holds the subscriptions of one job so that they can be cancelled together.
 */
public class DefaultDisposablePoolImpl {

    private final CompositeDisposable pool = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        pool.add(disposable);
    }

    public void clearPool() {
        pool.clear();
    }
}
