/*
 * Orders future tasks by getTime(), earliest first; Long.compare avoids the overflow that
 * subtracting two large long times could cause.
 */
package com.zendavik.linuxcontrolcenterbase.comparators;

import com.zendavik.linuxcontrolcenterbase.models.FutureTaskModel;

import java.util.Comparator;

/**
 * Earliest task first.
 */
public class FutureTaskComparator implements Comparator<FutureTaskModel> {

    @Override
    public int compare(FutureTaskModel a, FutureTaskModel b) {
        return Long.compare(a.getTime(), b.getTime());
    }
}
