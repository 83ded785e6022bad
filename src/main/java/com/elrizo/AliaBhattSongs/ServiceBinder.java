/*
 * Lets a client in the same process reach the service object directly through getService, typed by
 * T rather than by a cast.
 */
package com.elrizo.AliaBhattSongs;

import android.os.Binder;

/**
 * What a local service returns from onBind: gives the service itself to the client that bound it.
 */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
