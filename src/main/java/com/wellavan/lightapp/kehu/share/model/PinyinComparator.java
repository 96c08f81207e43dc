/*
 * Orders EmpInfo by sortLetters, with "@" before everything and "#" after everything. Other values
 * compare as plain strings, so a null sortLetters throws here.
 */
package com.wellavan.lightapp.kehu.share.model;

import java.util.Comparator;

public class PinyinComparator implements Comparator<EmpInfo> {

    public int compare(EmpInfo o1, EmpInfo o2) {
        // Example: "@" against "#" returns -1 from the next branch, and "#" against "@" returns 1
        // from the branch after it.
        if(("@".equals(o1.sortLetters) || "#".equals(o1.sortLetters)) && o1.sortLetters.equals(o2.sortLetters))
        	return 0;
        else if("@".equals(o1.sortLetters) || "#".equals(o2.sortLetters))
        	return -1;
        else if("#".equals(o1.sortLetters) || "@".equals(o2.sortLetters))
        	return 1;
        else
        	return o1.sortLetters.compareTo(o2.sortLetters);
    }

}
