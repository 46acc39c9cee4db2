package com.happy3w.toolkits.utils;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * Stand-in for the maker's progress helper: counts items and runs the action with the running
 * count on every step-th item. Safe to call from parallel threads.
 */
public class StepAction<T> {
    private final long step;
    private final BiConsumer<Long, T> action;
    private final AtomicLong count = new AtomicLong();

    public StepAction(long step, BiConsumer<Long, T> action) {
        this.step = step;
        this.action = action;
    }

    public void increase(T item) {
        long current = count.incrementAndGet();
        if (current % step == 0) {
            action.accept(current, item);
        }
    }
}
