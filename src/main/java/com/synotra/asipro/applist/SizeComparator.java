/*
 * Orders AppInfo entries by total footprint, which is code, data and cache bytes added together.
 * The result is multiplied by order to choose the direction.
 */
package com.synotra.asipro.applist;

import java.util.Comparator;

final class SizeComparator implements Comparator
{
    int order;

    SizeComparator(int order)
    {
        this.order = order;
    }

    public int compareSizes(AppInfo object1, AppInfo object2)
    {
        long size1 = object1.codeSize + object1.dataSize + object1.cacheSize;
        long size2 = object2.codeSize + object2.dataSize + object2.cacheSize;
        // The sizes are compared rather than subtracted, so long differences cannot overflow an
        // int. For example, totals 10 and 20 with order -1 give 1, which puts the larger app
        // first.
        return (size1 == size2 ? 0 : (size1 < size2 ? -1 : 1)) * order;
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        return compareSizes((AppInfo) object1, (AppInfo) object2);
    }

}
