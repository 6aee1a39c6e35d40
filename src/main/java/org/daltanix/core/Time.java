/*
 * Wraps a long value with synchronized access and notifies registered Observers each time it is
 * set to a different value.
 */
package org.daltanix.core;

import java.util.Observable;

public class Time extends Observable {
    private long time;

    public Time(long n){
        time = n;
    }

    public synchronized long getTime() {
        return time;
    }

    public synchronized void setTime(long t) {
        if(this.time != t){
            this.time = t;
            setChanged();
            notifyObservers();
        }
    }
}
