/*
 * Keeps recent long values in a fixed array, overwriting slots in order as one shared index wraps,
 * and flags each wrap so a caller can act once per full cycle.
 */
package me.galtarix.fuckbots;

/**
 * A fixed-size ring buffer of long values backed by an array.
 */
public class ThreadSafeArrayQueue {
    
    private long[] array;
    private int index;
    private int allocation;
    private boolean queueFlipped = false;

    public ThreadSafeArrayQueue(int allocation) {
        array = new long[allocation];
        this.allocation = allocation;
    }
    
    public synchronized long poll() {
        long i = array[index];
        incrementIndex();
        return i;
    }
    
    public synchronized boolean hasQueueFlipped() {
        return queueFlipped;
    }
    public synchronized void insert(long i) {
        array[index] = i;
        incrementIndex();
    }
    
    public int getSize() {
        return array.length;
    }
    public synchronized long peek() {
        return array[index];
    }
    
    public synchronized long get(int e) {
        return array[e];
    }
    
    /**
     * The flag holds only between the increment that wraps index to 0 and the next increment; with
     * allocation 5 it is true after inserts 5, 10 and 15.
     */
    public synchronized void incrementIndex() {
        index++;
        if(index == allocation) {
            index = 0;
            queueFlipped = true;
        } else if(queueFlipped) {
            queueFlipped = false;
        }
    }
    
}
