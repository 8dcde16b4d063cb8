/*
 * Orders inbox sections in ascending order of the number each one holds in its link, parsed as a
 * long.
 */
package com.quadavan.utils;

import com.quadavan.inbox.pojos.InboxSection;

import java.util.Comparator;

/**
 * Orders inbox messages by their date (oldest first).
 */
public class PojoComparator implements Comparator<InboxSection> {

    @Override
    public int compare(InboxSection first, InboxSection second) {
        long firstDate = Long.parseLong(first.getLink());
        long secondDate = Long.parseLong(second.getLink());
        // Compares instead of subtracting, so values far apart cannot overflow an int. A link that
        // is not a number makes parseLong throw NumberFormatException.
        return firstDate < secondDate ? -1 : (firstDate == secondDate ? 0 : 1);
    }
}
