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
     * Signals the loop and waits until the worker thread has run close, so that a start right
     * after it opens a source that the old thread no longer touches.
     */
    public void stop() {

        if (thread==null)
            return;

        worker.running=false;
        try {
            thread.join();
        }
        catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        worker=null;
        thread=null;
    }
}
