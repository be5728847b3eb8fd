/*
 * Calls the owner's step until running is cleared, then close on the same thread.
 */
package com.xyz.scope;

class WorkerLoop implements Runnable {

    final SampleWorker owner;

    volatile boolean running;

    WorkerLoop(SampleWorker owner) {
        this.owner = owner;
        this.running=true;
    }

    @Override
    public void run() {
        while (running)
            owner.step();

        owner.close();
    }
}
