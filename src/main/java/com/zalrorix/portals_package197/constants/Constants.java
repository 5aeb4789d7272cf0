/*
 * Holds app-wide static values: error codes as decimal strings, screen size, login and ad flags,
 * account strings, and the push and blog server endpoints. The mutable fields are shared across
 * screens and start at their defaults on each process start. isException tells whether a response
 * body is exactly one of the error codes. getLoacalBitmap decodes an image file, returning null on
 * any failure; BlogHomeListAdapter uses that null to choose between showing a cached image and
 * queuing a download.
 */
package com.zalrorix.portals_package197.constants;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Constants {
    /**
     * Boxed arrays holding codes 10 and 11 as a single numeric byte, not as the digit characters
     * used by the String constants.
     */
    public static final Byte[] BYTE_MALFORMEDURLEXCEPTION = new Byte[]{(byte) 10};
    public static final Byte[] BYTE_PROTOCOLEXCEPTION = new Byte[]{(byte) 11};
    /**
     * Codes defined here are 10 to 16 and 18; none is defined for 17.
     */
    public static final String EXCEPTION = "18";
    public static final String IOEXCEPTION = "13";
    public static final String MALFORMEDURLEXCEPTION = "10";
    public static final String OTHEREXCEPTION = "15";
    public static final String PARSEREXCEPTION = "16";
    public static final String PROTOCOLEXCEPTION = "11";
    /**
     * Zero until some caller assigns it, so reading before then gives 0 for both dimensions.
     */
    public static int screenHeigth = 0;
    public static int screenWidth = 0;
    public static final String UNKNOWNHOSTEXCEPTION = "14";
    public static final String UNSUPPORTEDENCODINGEXCEPTION = "12";
    public static String app_id = "YOUR_APP_ID";
    public static String companyId = "3";
    public static String infoAddress = "";
    public static boolean isFull = false;
    /**
     * Session flags and strings live only in static fields, so they reset to false or empty
     * whenever the process restarts.
     */
    public static boolean isLogIn = false;
    public static boolean isReadMsg = false;
    public static boolean isShowAD_Circle = false;
    public static boolean isShowAD_News = false;
    public static boolean isShowAD_Opportunity = false;
    public static boolean isShowAD_Yellowpage = false;
    public static boolean isTurn = false;
    public static String more_exhibition = "";
    public static String mobileNumber = "";
    public static String password = "";
    public static final String preInfoNum = "20";
    /**
     * Null until assigned, unlike the string fields above, which start empty.
     */
    public static String textSize;

    public static String ExhibitionSection = "4";
    public static String info_id = "mhinfo1";
    public static String shareUrl = "";

            public static String SERVER_IP_FEEDBACK = "http://push.portal.example/pushmessage/cloudmail-feedback.php";
            public static String SERVER_IP_SENDMAIL = "http://push.portal.example/pushmessage/cloudmail-sendmessage.php";
            public static String SERVER_IP_UPGRADE = "http://push.portal.example/pushmessage/cloudmail-upgrade.php";
            public static String SERVER_IP_WAPMAIL = "http://push.portal.example/pushmessage/cloudmail-wapmail.php";
            public static String SERVER_IP_PUSHMAIL = "http://push.portal.example/pushmessage/cloudmail-verify.php";
            public static String SERVER_IP_UPLOADPIC = "http://push.portal.example/pushmessage/cloudmail-picture.php";
            public static String SERVER_IP_DOWNLOADPORTRAIT = "http://push.portal.example/portrait/";
            public static String SERVER_IP_UPLOADPORTRAIT = "http://push.portal.example/pushmessage/cloudmail-portrait.php";
            public static String SERVER_IP_ASKPORTRAIT = "http://push.portal.example/pushmessage/cloudmail-ask-portrait.php";
            public static String SERVER_IP_UPLOADAUDIO = "http://push.portal.example/pushmessage/cloudmail-audio.php";
            public static String SERVER_IP_MANAGEMAILLIST = "http://push.portal.example/pushmessage/cloudmail-maillist.php";

            public static String SERVER_IP_BLOGLIST = "http://blog.portal.example/easytalk/index.php?s=/Space/blogListMobile";
            public static String SERVER_IP_BLOGBUDDYLIST = "http://blog.portal.example/easytalk/index.php?s=/Space/blogBuddyList";
            public static String SERVER_IP_COMMENTLIST = "http://blog.portal.example/easytalk/index.php?s=/Space/commentList";
            public static String SERVER_IP_BLOGSEND = "http://blog.portal.example/easytalk/index.php?s=/Space/sendBlog";
            public static String SERVER_IP_BLOGREDIRECT = "http://blog.portal.example/easytalk/index.php?s=/Space/relayBlog";
            public static String SERVER_IP_BLOGCOMMENT = "http://blog.portal.example/easytalk/index.php?s=/Space/commentBlog";
            public static String SERVER_IP_BLOGDETAIL = "http://t.portal.example/weibo/index.php?s=/Space/getDetail";
            public static String SERVER_IP_BLOGCOLLECT = "http://t.portal.example/weibo/index.php?s=/Space/collectBlog";
            public static String SERVER_IP_BLOGPICTURE = "http://blog.portal.example/easytalk/index.php?s=/Space/uploadPicture";
            /**
             * Joined directly to a stored relative URL with no separator, so that URL must begin
             * with "/" to form a path, e.g. "/pics/a.jpg".
             */
            public static String SERVER_IP_BLOGATTACH = "http://blog.portal.example/easytalk/Public/attachments";

    /**
     * Decodes the bytes as UTF-8 and matches the whole text exactly, so a code with surrounding
     * whitespace or text is not recognised. A null array throws. PARSEREXCEPTION ("16") is not in
     * the set and gives false.
     */
    public static boolean isException(byte[] e) {
        try {
            // Every Java runtime must support UTF-8, so the catch below is not reached in
            // practice.
            String strError = new String(e, "UTF-8");
            if (strError.equals(IOEXCEPTION) || strError.equals(MALFORMEDURLEXCEPTION) || strError.equals(PROTOCOLEXCEPTION) || strError.equals(UNSUPPORTEDENCODINGEXCEPTION) || strError.equals(UNKNOWNHOSTEXCEPTION) || strError.equals(OTHEREXCEPTION) || strError.equals(EXCEPTION)) {
                return true;
            }
            return false;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    /**
     * The same exact match as the byte[] overload, applied to text that is already decoded; a null
     * argument throws NullPointerException.
     */
    public static boolean isException(String strError) {
        if (strError.equals(IOEXCEPTION) || strError.equals(MALFORMEDURLEXCEPTION) || strError.equals(PROTOCOLEXCEPTION) || strError.equals(UNSUPPORTEDENCODINGEXCEPTION) || strError.equals(UNKNOWNHOSTEXCEPTION) || strError.equals(OTHEREXCEPTION) || strError.equals(EXCEPTION)) {
            return true;
        }
        return false;
    }

    /**
     * The argument is a file path. Returns null when the file cannot be opened (the
     * FileNotFoundException is caught here) or when BitmapFactory cannot decode its bytes. Callers
     * treat null as a signal to show a placeholder or to download again.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
