/*
 * Orders AppInfo entries by display label with a locale-aware Collator, and uses the package name
 * when no label is loaded yet. The result is multiplied by order, so 1 sorts ascending and -1
 * sorts descending.
 */
package com.synotra.asipro.applist;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator
{
    int order;
    NameComparator(int order)
    {
        this.order = order;
    }

    /**
     * The Collator uses the default locale, so letter order and case handling follow the device
     * language.
     */
    Collator collator = Collator.getInstance();
    public int compareEntries(AppInfo object1, AppInfo object2)
    {
        String label1 = object1.label == null ?
                object1.applicationInfo.packageName : object1.label.toString();
        String label2 = object2.label == null ?
                object2.applicationInfo.packageName : object2.label.toString();
        // With order -1, a comparison of "Alpha" to "Beta" that gives a negative value becomes
        // positive, so Beta sorts first.
        return collator.compare(label1, label2) * order;
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        return compareEntries((AppInfo) object1, (AppInfo) object2);
    }
}
