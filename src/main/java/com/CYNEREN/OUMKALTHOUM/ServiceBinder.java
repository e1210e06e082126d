package com.CYNEREN.OUMKALTHOUM;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder handed out by AudioService and AudioCacheService; the connections cast
 * getService() to the service they bound.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
