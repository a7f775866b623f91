/*
 * Lets several threads share the pool by running the inherited acquire and release only while one
 * lock is held.
 */
package pool;

import C3.g;

public final class SynchronizedPool extends Pool {

    /**
     * Acquire and release both synchronize on this object, so a call waits while another call on
     * the same pool is running.
     */
    public final Object lock = new Object();

    public SynchronizedPool(int capacity) {
        super(capacity);
    }

    @Override
    public final Object acquire() {
        Object instance;
        synchronized (this.lock) {
            instance = super.acquire();
        }
        return instance;
    }

    @Override
    public final boolean release(Object instance) {
        boolean released;
        g.e(instance, "instance");
        synchronized (this.lock) {
            released = super.release(instance);
        }
        return released;
    }
}
