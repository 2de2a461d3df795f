/*
 * Declares twelve int codes named for decode, encode, preview, focus, product query, scan result
 * and quit events. The values are pairwise distinct, so any two of them can sit as separate case
 * labels in one switch.
 */
package com.syvitra.qr;

public class Constants {

    public final static int DECODE_SUCCEEDED = 0x11104;
    public final static int ENCODE_SUCCEEDED = 0x11106;
    public final static int DECODE_FAILED = 0x11103;
    public final static int ENCODE_FAILED = 0x11105;

    public final static int SEARCH_BOOK_CONTENTS_SUCCEEDED = 0x11112;
    public final static int SEARCH_BOOK_CONTENTS_FAILED = 0x11111;
    public final static int RESTART_PREVIEW = 0x11109;

    public final static int LAUNCH_PRODUCT_QUERY = 0x11107;
    public final static int AUTO_FOCUS = 0x11101;
    public final static int RETURN_SCAN_RESULT = 0x111010;
    public final static int DECODE = 0x11102;
    public final static int QUIT = 0x11108;

}
