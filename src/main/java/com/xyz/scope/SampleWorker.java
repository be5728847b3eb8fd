package com.xyz.scope;

public abstract class SampleWorker {

    Thread thread;
    WorkerLoop worker;

    abstract void open();
    abstract void close();
    abstract void step();

    /**
     * Opens the source on the calling thread, then steps on a daemon thread; a second start while
     * running does nothing.
     */
    public void start () {

        if (thread!=null)
            return;

        open();
        worker = new WorkerLoop(this);
        thread = new Thread(worker);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Only signals the loop; close runs later on the worker thread, so start can be called again
     * before the old thread has finished.
     */
    public void stop() {

        if (thread==null)
            return;

        worker.running=false;
        worker=null;
        thread=null;
    }
}
