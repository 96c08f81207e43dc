/*
 * Sorts notes in place for display: pinned notes first, then each group by publish time
 * descending.
 */
package com.wellavan.lightapp.notes.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotesUtil {
	/**
	 * 根据通知发布时间进行降序排序，最新的排前面(如果置顶，则排在最前面)
	 */
	public static void sortNotesByTime(List<NoteItem> itemList) {
		Collections.sort(itemList, new Comparator<NoteItem>() {
			@Override
			public int compare(NoteItem lhs, NoteItem rhs) {
				if (lhs.topstatus == rhs.topstatus) {
					// Every comparison prints to standard output.
					System.out.println("topstatus equal");
					// Arguments are swapped so the larger publish-time string, compared ignoring
					// case, comes first.
					return rhs.publishtime.compareToIgnoreCase(lhs.publishtime);
				} else {
					System.out.println("item1.topstatus=" + lhs.topstatus);
					System.out.println("item2.topstatus=" + rhs.topstatus);
					
					if (lhs.topstatus) {
						return -1;
					} else {
						return 1;
					}
				}
			}

		});
	}
}
