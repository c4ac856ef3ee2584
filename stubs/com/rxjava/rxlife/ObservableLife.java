// Replacement for RxLife (not served): an Observable bound to a lifecycle, observed on the main thread.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ObservableLife<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Nothing reaches the observer once the owner is destroyed. */
    public void subscribe(Observer<? super T> observer) {
        upstream.observeOn(Schedulers.from(MAIN::post))
                .doOnSubscribe(d -> MAIN.post(() -> owner.getLifecycle().addObserver(
                        (LifecycleEventObserver) (source, event) -> {
                            if (event == Lifecycle.Event.ON_DESTROY) d.dispose();
                        })))
                .subscribe(observer);
    }
}
