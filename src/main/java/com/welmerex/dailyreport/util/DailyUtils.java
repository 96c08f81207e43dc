/*
 * Collects static helpers: gzip decompression of a byte array, turning the gap between two
 * calendars into a short relative time label, colouring each occurrence of given strings in text,
 * and turning <wqhref> link markup in a TextView into clickable titled spans with optional
 * highlighting. markTexts works by feeding its running result back into markText one mark at a
 * time, while setLinkContent repeats the same colouring loop inline on the text the TextView
 * shows. The class also holds shared int constants, string keys and a static list of activities.
 */
package com.welmerex.dailyreport.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.welmerex.dailyreport.view.MyURLSpan;
import com.welmerex.gaea.client.os.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class DailyUtils
{
    public static final int HEADUPDATE = 1000;

    public static final int RESULT_AT = 20;

    public static String LOGOIN_USERID = "login_userid";

    public static String HOME_LATEST_TIME = "home_latest_time";

    public static String HOME_OLDEST_TIME = "home_oldest_time";

    public static String ATMEINFO_LATEST_TIME = "atmeinfo_latest_time";

    public static String ATMEINFO_OLDEST_TIME = "atmeinfo_oldest_time";

    public static String COMMENT_LATEST_TIME = "comment_latest_time";

    public static String COMMENT_OLDEST_TIME = "comment_oldest_time";

    public static String SEARCH_LATEST_TIME = "search_latest_time";

    public static final int RESULT_NEWINFO = 30;

    /**
     * Static, so it lives as long as the process and keeps its activities until they are removed;
     * capacity 1 only sizes the first backing array.
     */
    public static ArrayList<Activity> actList = new ArrayList<Activity>(1);

    /**
     * 
     * 解压
     */
    public static byte[] gzipDecode(byte[] in)
    {
        // Streams start null so the close block below can tell which ones were opened.
        ByteArrayInputStream bin = null;
        GZIPInputStream gzin = null;
        ByteArrayOutputStream bout = null;
        byte[] ret = null;
        try
        {
            bin = new ByteArrayInputStream(in);
            gzin = new GZIPInputStream(bin);
            bout = new ByteArrayOutputStream();

            int len = 0;
            // Reads at most 1024 bytes per call until read returns -1 at the end of the gzip data.
            byte[] buffer = new byte[1024];
            while ((len = gzin.read(buffer, 0, buffer.length)) != -1)
            {
                bout.write(buffer, 0, len);
            }
            // ret is set only after the whole stream has been decoded, so any IOException, such as
            // input without a gzip header, leaves it null rather than partial.
            ret = bout.toByteArray();

        }
        catch (IOException e)
        {
            LogDaily.e("Utils: GZIP decode exception");
        }
        try
        {
            // Closing sits outside the first try so it runs after a failure too; each stream is
            // checked because the failure may come before it was created.
            if (bin != null)
            {
                bin.close();
            }
            if (gzin != null)
            {
                gzin.close();
            }
            if (bout != null)
            {
                bout.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /** 刚刚 **/
    private static final String ONE_SECOND_AGO = "刚刚";

    /** 分钟前 **/
    private static final String ONE_MINUTE_AGO = "分钟前";

    /** 小时前 **/
    private static final String ONE_HOUR_AGO = "小时前";

    /** 昨天 **/
    private static final String YESTERDAY_AGO = "昨天";

    /**
     * 60,000 ms; ONE_HOUR below is 3,600,000 ms.
     */
    private static final long ONE_MINUTE = 60 * 1000;

    private static final long ONE_HOUR = 60 * ONE_MINUTE;

    /**
     * 
     * 格式化微博发布时间
     */
    public static String format(Calendar nowCal, Calendar start)
    {
        String temp = null;
        // Milliseconds from start to now; a start later than now gives a negative delta, which
        // lands in the first branch as "刚刚".
        long delta = nowCal.getTimeInMillis() - start.getTimeInMillis();
        if (delta < 1 * ONE_MINUTE)
        {
            // 刚刚
            temp = ONE_SECOND_AGO;
        }
        // 1小时内
        else if (delta < 60 * ONE_MINUTE)
        {
            // Whole minutes, rounded down: a 150,000 ms gap gives 2, so the label is "2分钟前".
            long minute = toMinutes(delta);
            temp = (minute <= 0 ? 1 : minute) + ONE_MINUTE_AGO;
        }
        // 1天内
        else if (delta < 24 * ONE_HOUR)
        {
            // Whole hours, rounded down: a 5,400,000 ms gap (90 minutes) gives 1, so the label is
            // "1小时前".
            long hour = toHours(delta);
            temp = (hour <= 0 ? 1 : hour) + ONE_HOUR_AGO;
        }
        // 2天内
        else if (delta < 48 * ONE_HOUR
                && isDayBefore(start, nowCal))
        {
            // Needs both a gap under 48 hours and a start on the previous calendar day: with now
            // at 00:30 and start at 23:00 two days back, the gap is 25.5 hours but the day test
            // fails, so a date format is used.
            temp = YESTERDAY_AGO;
        }
        // 年外
        else if (nowCal.get(Calendar.YEAR) - start.get(Calendar.YEAR) > 0)
        {
            // Only the year numbers are compared, so a start a few days back but in the previous
            // year still shows the year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            temp = sdf.format(start.getTime());
        }
        // 年内
        else
        {
            // Same year and not caught above: month, day and time, in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            temp = sdf.format(start.getTime());
        }
        return temp;
    }

    /** Whether start falls on the calendar day before now (also across a month or year end). */
    private static boolean isDayBefore(Calendar start, Calendar nowCal)
    {
        // Cloned so moving back a day doesn't change the caller's nowCal.
        Calendar day = (Calendar) nowCal.clone();
        day.add(Calendar.DAY_OF_MONTH, -1);
        return day.get(Calendar.YEAR) == start.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Integer division truncates at each step, so toHours(7,199,999) is 7,199 s, then 119 min,
     * then 1 hour.
     */
    private static long toSeconds(long date)
    {
        return date / 1000L;
    }

    private static long toMinutes(long date)
    {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date)
    {
        return toMinutes(date) / 60L;
    }

    /**
     * 
     * 将文本中出现的标记字符串设置为指定颜色
     * 
     * @param str
     *            字符串
     * @param markStr
     *            需要标记的字符串
     * @param color
     *            标记颜色
     * @return 标记后的格式化字符串
     */
    public static SpannableStringBuilder markText(CharSequence str,
            CharSequence markStr, int color)
    {
        SpannableStringBuilder mSpannableStringBuilder = null;
        // A null or empty mark gives a plain copy of str, or an empty builder when str is null.
        if (TextUtils.isEmpty(markStr))
        {
            if (str == null)
            {
                mSpannableStringBuilder = new SpannableStringBuilder();
            }
            else
            {
                mSpannableStringBuilder = new SpannableStringBuilder(str);
            }
        }
        else
        {
            // Spans are set on a copy of str, so indexes found in str match the builder; str must
            // not be null on this path because toString is called on it.
            mSpannableStringBuilder = new SpannableStringBuilder();
            mSpannableStringBuilder.append(str);
            if (str.toString().contains(markStr.toString()))
            {
                int startIndex = 0;
                // The search resumes at the end of each match, so matches never overlap: marking
                // "aa" in "aaaa" colours 0–2 and 2–4, and in "aaa" only 0–2.
                while (str.toString().indexOf(markStr.toString(), startIndex) != -1)
                {
                    int mCurrent = str.toString().indexOf(
                            markStr.toString(), startIndex);
                    int end = mCurrent + markStr.toString().length();
                    mSpannableStringBuilder.setSpan(new ForegroundColorSpan(
                            color), mCurrent, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startIndex = end;
                }
            }
        }
        return mSpannableStringBuilder;
    }

    /**
     * Applies each map's colour to its "markString" in list order by passing the running result
     * back into markText; a null list gives a plain copy of str.
     */
    public static SpannableStringBuilder markTexts(CharSequence str,
            List<HashMap<String, Object>> mSelectedString)
    {
        SpannableStringBuilder mSpannableStringBuilder = null;
        if (mSelectedString == null)
        {
            if (str == null)
            {
                mSpannableStringBuilder = new SpannableStringBuilder();
            }
            else
            {
                mSpannableStringBuilder = new SpannableStringBuilder(str);
            }
        }
        else
        {
            mSpannableStringBuilder = new SpannableStringBuilder();
            mSpannableStringBuilder.append(str);
            if (mSelectedString != null)
            {
                for (int i = 0; i < mSelectedString.size(); i++)
                {

                    HashMap<String, Object> map = mSelectedString.get(i);
                    String markString = null;
                    // A missing markString stays null, and markText then copies the text
                    // unchanged.
                    if (map.get("markString") == null)
                    {
                        markString = null;
                    }
                    else
                    {
                        markString = map.get("markString").toString();
                    }
                    // 0xffffff00, read as ARGB, is opaque yellow. A decimal "color" such as
                    // "-65536" parses, while "0xFFFF0000" or "#FF0000" throws and keeps the
                    // default.
                    int color = 0xffffff00;
                    try
                    {
                        if (map.get("color") == null)
                        {
                            color = 0xffffff00;
                        }
                        else
                        {
                            color = Integer.parseInt(map.get("color")
                                    .toString());
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // Each pass returns a new builder made from the last one;
                    // SpannableStringBuilder copies spans from a Spanned source, so colours from
                    // earlier passes survive.
                    mSpannableStringBuilder = markText(
                            mSpannableStringBuilder, markString, color);

                }

            }
        }
        return mSpannableStringBuilder;
    }

    /**
     * 外链加载
     * 
     * @param mContext
     * @param contentTv
     * @param content
     * @param mSelectedString
     * @param isSpecial
     */
    public static void setLinkContent(Context mContext, TextView contentTv,
            String content,
            List<HashMap<String, Object>> mSelectedString,boolean isSpecial)
    {
        // content must not be null; it is copied so the markup can be rewritten in place.
        StringBuffer contentStr = new StringBuffer(content);

        // Each link is written as <wqhref>url##title##</wqhref>; the loop rewrites one pair at a
        // time from the front and collects the titles in order.
        int start = contentStr.indexOf("<wqhref>");
        int end = contentStr.indexOf("</wqhref>");
        int index = start;

        ArrayList<String> titleList = new ArrayList<String>();
        while (index >= 0 && end > index)
        {

            // 4 + 4 is the length of "<wqhref>", so tempStr is the text between the tags.
            String tempStr = contentStr.substring(4 + 4 + index, end);
            if (!tempStr.startsWith("http://") && !tempStr.startsWith("https://"))
            {
                // Relative links are resolved against the login server: "doc/1##Plan##" becomes
                // the server URL, "/", then "doc/1##Plan##".
                tempStr = Global.getLoginServerUrl() + "/" + tempStr;
            }
            // The title lies between the first and last "##"; the inner text must hold at least
            // two markers, or indexT passes lastT and substring throws
            // StringIndexOutOfBoundsException.
            int indexT = tempStr.indexOf("##") + 2;
            int lastT = tempStr.lastIndexOf("##");
            String titleStr = tempStr.substring(indexT, lastT);

            titleList.add(titleStr);

            StringBuffer tempSbuf = new StringBuffer(tempStr);
            tempSbuf.insert(0, "<a href='");
            tempSbuf.insert(tempSbuf.indexOf("##"), "'>");

            tempSbuf.insert(tempSbuf.lastIndexOf("##") + 2, "</a>");
            // 4 + 5 is the length of "</wqhref>", so the whole tagged section, both tags included,
            // is replaced by the anchor.
            contentStr.replace(index, end + 4 + 5, tempSbuf.toString());
            // Searching restarts from the front; a rewritten section holds no tags, so the loop
            // ends after the last pair, or earlier if a closing tag comes before the next opening
            // tag.
            index = contentStr.indexOf("<wqhref>");

            end = contentStr.indexOf("</wqhref>");
        }

        // Set before setText so the TextView stores the text as Spannable, which the instanceof
        // check below depends on; it also makes the links respond to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Html.fromHtml turns each anchor into a URLSpan and also interprets any other HTML in
        // content.
        contentTv.setText(Html.fromHtml(contentStr.toString()));

        CharSequence text = contentTv.getText();

        if (text instanceof Spannable)
        {
            int textlength = text.length();
            Spannable sp = (Spannable) contentTv.getText();

            // A copy of the displayed text; clearing its spans drops the URLSpans and any other
            // styling from Html.fromHtml, so only the spans set below are shown.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            // The m-th URLSpan is paired with the m-th title, so content must hold no anchors
            // besides the <wqhref> ones, or titleList.get can run past the titles.
            URLSpan[] urls = sp.getSpans(0, textlength, URLSpan.class);
            for (int m = 0; m < urls.length; m++)
            {
                URLSpan url = urls[m];
                MyURLSpan spanUrl = new MyURLSpan(mContext, url.getURL(),
                        titleList.get(m));
                style.setSpan(spanUrl, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (mSelectedString != null)
            {
                for (int i = 0; i < mSelectedString.size(); i++)
                {

                    // Same parsing as markTexts, but a null or empty markString skips marking, and
                    // a bad or missing colour keeps yellow.
                    HashMap<String, Object> map = mSelectedString.get(i);
                    String markString = null;
                    if (map.get("markString") == null)
                    {
                        markString = null;
                    }
                    else
                    {
                        markString = map.get("markString").toString();
                    }
                    int color = 0xffffff00;
                    try
                    {
                        if (map.get("color") == null)
                        {
                            color = 0xffffff00;
                        }
                        else
                        {
                            color = Integer.parseInt(map.get("color")
                                    .toString());
                        }
                    }
                    catch (Exception e)
                    {
                    }

                    // Indexes come from the displayed text that style copies, so they line up
                    // after Html.fromHtml has removed the tags; matches don't overlap, as in
                    // markText.
                    if (!TextUtils.isEmpty(markString)
                            && text.toString().contains(markString.toString()))
                    {
                        int startIndex = 0;
                        while (text.toString().indexOf(markString.toString(),startIndex) != -1)
                        {
                            int mCurrent = text.toString().indexOf(
                                    markString.toString(),startIndex);
                            int endIndex = mCurrent
                                    + markString.toString().length();
                            style.setSpan(new ForegroundColorSpan(color),
                                    mCurrent, endIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            startIndex = endIndex;
                        }
                    }

                }

            }
            
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the colour too.
            if ( isSpecial){
                // The end index comes from the first ":" in the displayed text. With no ":" it is 0,
                // so the span is empty.
                style.setSpan(new ForegroundColorSpan(Color.rgb(41, 70, 121)), 0, text.toString().indexOf(":")+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            // Only reached for Spannable text; otherwise the TextView keeps the Html.fromHtml
            // result, without MyURLSpan or colours.
            contentTv.setText(style);
        }

    }

}
