/*
 * Callback after a comment posts, given its score or 0.
 */
package com.welmerex.dailyreport.view;

public interface PopupCommentInterface {

public void onCommentEnd(int score);

}
