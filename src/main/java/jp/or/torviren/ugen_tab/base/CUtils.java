/*
 * Static helpers for a board-game client: they turn packed level bytes into display strings and
 * numeric ranks, fill game-record and problem structures from text or byte streams, and turn
 * ':'-prefixed emoticon codes into HTML image tags. They also cache off-screen bitmaps and handle
 * screen-unit and locale lookups. The level helpers share one bit layout: the low five bits are a
 * number, bits 0x60 pick a tier, and the 0x80 bit is a flag. The record decoders fill a
 * preallocated TGibo in place and finish by setting its moves count. Localized text goes through
 * localString, which needs OroBaduk.__rootActivity to be set before any call.
 */
package jp.or.torviren.ugen_tab.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.StringTokenizer;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;

public class CUtils {

    public static final int MaxGlvl = 25;

    /**
     * One stone or move: s holds the colour character ('B' or 'W') from the move parsers, or a
     * parsed integer in decordC2F_base, and x/y are 1-based board indices where letter 'a' maps to
     * 1.
     */
    public static class KStone {
        public int s;
        public int x;
        public int y;
    }

    public static class TChatMsg {
        public String head;
        public String body;

        public TChatMsg(String headStr, String bodyStr) {
            head = headStr;
            body = bodyStr;
        }
    }

    /**
     * Game record: each char buffer is filled from index 0 by parseType1 when decordSGF finds the
     * matching tag, and is not terminated, so unused slots stay as zero chars. stones is a fixed
     * 400-entry move list, and only the first moves entries are meaningful.
     */
    public static class TGibo {
        public KStone[] stones = new KStone[400];

        public char[] TE = new char[128];
        public char[] RD = new char[64];
        public char[] PC = new char[64];
        public char[] TM = new char[64];
        public char[] LT = new char[64];
        public char[] LC = new char[64];
        public char[] KO = new char[64];
        public char[] RE = new char[64];

        public char[] PB = new char[64];
        public char[] BR = new char[64];
        public char[] PW = new char[64];
        public char[] WR = new char[64];

        public char[] GK = new char[64];
        public char[] TC = new char[512];

        public int moves;

        /**
         * Every KStone is allocated up front so the parsers can write fields directly; a record
         * with more than 400 moves would run past the array.
         */
        public TGibo() {
            moves = 0;
            for (int i = 0; i < 400; i++) {
                stones[i] = new KStone();
            }
        }
    }

    /**
     * Level 100 returns null, and so does any level whose tier bits are 0x60. Example: 37 gives
     * low 5 and tier 32, which is under 128, so the result is "5" plus the dan text. Example: 170
     * gives low 10 and tier 32 with the 0x80 bit set, so it is capped to 8 with "*" when the
     * language is Japanese, and to 7 with "★" otherwise.
     */
    public static String glvl2str(final int lvl) {
        String res = null;
        if (lvl == 100) return res;

        byte lolvl = (byte)(lvl & 0x1f);
        byte hilvl = (byte)(lvl & 0x60);
        String _gyup = CUtils.localString(R.string.LVL_GYUP, "급");
        String _dan  = CUtils.localString(R.string.LVL_DAN, "단");
        // The 0x80 bit only changes the suffix; the tier test is the same in both branches.
        if ( lvl >= 128 ) {
            if ( hilvl == 0 ) {
                res = lolvl + _gyup + "*";
            } else
            if ( hilvl == 32) {
                if ( lolvl > 7 ) {
                    if ( CMyInfo._lang == CMyInfo.LANG_JAPAN ) {
                        lolvl = 8;
                        res = lolvl + _dan + "*";
                    } else {
                        lolvl = 7;
                        res = lolvl + _dan + "★" ;
                    }
                } else {
                    res = lolvl + _dan + "*";
                }
            } else
            if ( hilvl == 64) {
                res = lolvl + _dan + "P" ;
            }
        } else {
            if ( hilvl == 0 ) {
                res = lolvl + _gyup;
            } else
            if ( hilvl == 32) {
                res = lolvl + _dan ;
            } else
            if ( hilvl == 64) {
                res = lolvl + _dan + "P" ;
            }
        }

        return res;
    }

    /**
     * Maps tier bits 0, 32 and 64 to 1, 2 and 3, and tier 96 to 0. Both branches return the same
     * values, so the 0x80 bit never changes the result.
     */
    public static int getHiLvl(int lvl) {
        byte hilvl = (byte)(lvl & 0x60);
        if ( lvl >= 128 ) {
            if ( hilvl == 0 ) {
                return 1;
            } else
            if ( hilvl == 32) {
                return 2;
            } else
            if ( hilvl == 64) {
                return 3;
            }
        } else {
            if ( hilvl == 0 ) {
                return 1;
            } else
            if ( hilvl == 32) {
                return 2;
            } else
            if ( hilvl == 64) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Puts every level on one integer scale. Tier 1 gives 1 minus the low bits, tier 2 keeps them,
     * and everything else, including tier 0, adds 7. Examples: low 5 in tier 1 gives -4; low 3 in
     * tier 2 gives 3; low 2 in tier 3 gives 9.
     */
    public static int lvlValue(int lvl) {
        int i = (lvl & 0x1f);

        int hi = getHiLvl(lvl);
        if ( hi == 1 ) {
            i = -(i - 1);
        } else
        if ( hi == 2 ) {
        } else {
            i += 7;
        }

        return i;
    }

    /**
     * Builds a short label. Tier 0 is capped at 25 because the five low bits can reach 31, so 30
     * becomes "25K". Tier 64 gives "P" with no number, and tier 96 gives an empty string.
     */
    public static String getIndexLvl(int lvl) {
        String res = new String();
        byte hilvl = (byte)(lvl & 0x60);
        byte lolvl = (byte)(lvl & 0x1f);
        if ( hilvl == 0 ) {
            if ( lolvl > 25 ) lolvl = 25;
            res = lolvl + "K";
        } else
        if ( hilvl == 32) {
            res = lolvl + "D" ;
        } else
        if ( hilvl == 64) {
            res = "P" ;
        }

        return res;
    }

    /**
     * Copies the characters between the first '[' and the next ']' into array from index 0. The
     * string must contain both brackets and the array must be large enough; otherwise charAt or
     * the array store throws.
     */
    public static void parseType1(String s, char[] array) {
        int i = 0, pos = 0;
        while (true) {
            if ( s.charAt(i++) == '[') {
                while (true) {
                    char c = s.charAt(i++);
                    if ( c == ']' ) return;
                    array[pos++] = c;
                }
            }
        }
    }

    /**
     * Scans until ')' and reads each move as colour, '[', two coordinate letters, ']'. Example:
     * "B[dd]" stores 'B' with x = 'd' - 0x61 + 1 = 4 and y = 4, then consumes the ']'. Other
     * characters are skipped one at a time, and the string must contain ')'.
     */
    public static void parseType2(String s, TGibo g) {
        int pos = 0;

        for (int i = 0; ; ) {
            char c = s.charAt(i++);
            if ( c == ')') break;
            if ( c == ';') continue;
            if ( (c == 'B') || (c == 'W') ) {
                g.stones[pos].s = c;
                c = s.charAt(i++);
                c = s.charAt(i++);
                g.stones[pos].x = c - 0x61 + 1;
                c = s.charAt(i++);
                g.stones[pos].y = c - 0x61 + 1;
                c = s.charAt(i++);
                pos++;
            }
            // Logs the running move count once per scanned character.
            Log.d("pos", "= " + pos);
        }
        g.moves = pos;
    }

    /**
     * Splits on CR/LF and treats each line as a header property until a line starts with ';'. The
     * tag match is a substring search tried in this fixed order, so a line containing several tags
     * goes to the first one listed. The ';' line and every remaining line are then joined and
     * passed to parseType2.
     */
    public static void decordSGF(String data, TGibo gibo) {
        String     seps = "\r\n";
        String     token = "";
        String     s = new String(data);
        StringTokenizer st = new StringTokenizer(s, seps);

        while ( st.hasMoreElements()) {
            token = st.nextToken();
            if ( token.indexOf("TE") != -1) {
                CUtils.parseType1( token, gibo.TE);
            } else
            if ( token.indexOf("RD") != -1) {
                CUtils.parseType1( token, gibo.RD);
            } else
            if ( token.indexOf("PC") != -1) {
                CUtils.parseType1( token, gibo.PC);
            } else
            if ( token.indexOf("TM") != -1) {
                CUtils.parseType1( token, gibo.TM);
            } else
            if ( token.indexOf("LT") != -1) {
                CUtils.parseType1( token, gibo.LT);
            } else
            if ( token.indexOf("LC") != -1) {
                CUtils.parseType1( token, gibo.LC);
            } else
            if ( token.indexOf("KO") != -1) {
                CUtils.parseType1( token, gibo.KO);
            } else
            if ( token.indexOf("RE") != -1) {
                CUtils.parseType1( token, gibo.RE);
            } else
            if ( token.indexOf("PB") != -1) {
                CUtils.parseType1( token, gibo.PB);
            } else
            if ( token.indexOf("BR") != -1) {
                CUtils.parseType1( token, gibo.BR);
            } else
            if ( token.indexOf("PW") != -1) {
                CUtils.parseType1( token, gibo.PW);
            } else
            if ( token.indexOf("WR") != -1) {
                CUtils.parseType1( token, gibo.WR);
            } else
            if ( token.indexOf("GK") != -1) {
                CUtils.parseType1( token, gibo.GK);
            } else
            if ( token.indexOf("TC") != -1) {
                CUtils.parseType1( token, gibo.TC);
            } else
            if ( token.charAt(0) == ';') // start of the move list
            {
                break;
            }
        }

        // Lines are joined with no separator, so a move split across lines is rejoined before
        // parsing. If no line started with ';', only the last line read is passed on.
        String giboData = token;
        while (st.hasMoreElements()) {
            token = st.nextToken();
            giboData += token;
        }
        parseType2( giboData, gibo);
    }

    /**
     * Same move layout as parseType2, but with no ')' terminator: the whole string is scanned. Any
     * 'B' or 'W', wherever it appears, starts a move and consumes the next four characters, so the
     * string must have four characters after each one.
     */
    public static void decordSGF2(String s, TGibo g) {
        int len = s.length(),pos = 0;

        for (int i = 0; i < len; ) {
            char c = s.charAt(i++);
            if ( c == ';') continue;
            if ( (c != 'B') && (c != 'W') ) continue;

            g.stones[pos].s = c;
            c = s.charAt(i++);
            c = s.charAt(i++);
            g.stones[pos].x = c - 0x61 + 1;
            c = s.charAt(i++);
            g.stones[pos].y = c - 0x61 + 1;
            c = s.charAt(i++);
            pos++;
        }
        g.moves = pos;
    }

    /**
     * Reads a zero-terminated byte stream; without a zero byte the index runs past the array. The
     * colour byte is read two positions after ';'. Example: "; B[pd]" stores 'B' with x = 'p' -
     * 0x61 + 1 = 16 and y = 4.
     */
    public static void decordSGF2(byte[] stream, TGibo gibo) {
        int nIdx = 0;
        // Resetting the count makes a second decode overwrite the record from the start.
        gibo.moves = 0;
        while ( true ) {
            byte c = stream[nIdx++];
            if ( c == 0 ) break;

            if ( c == ';' ) {
                // the byte right after ';' is skipped
                nIdx++;
                c = stream[nIdx];
                if ( (c != 'B') && (c != 'W') ) continue;
            } else continue;

            gibo.stones[gibo.moves].s = c;
            c = stream[++nIdx];
            c = stream[++nIdx];
            gibo.stones[gibo.moves].x = c - 0x61 + 1;
            c = stream[++nIdx];
            gibo.stones[gibo.moves].y = c - 0x61 + 1;
            c = stream[++nIdx];

            gibo.moves++;
        }
    }

    public static void decordC2F(String buf, CProblem.TProblem prob) {
        char[] snum = new char[4];
        String     seps = "\r\n";
        String     s = new String(buf);
        StringTokenizer st = new StringTokenizer(s, seps);

        // skip the first six lines
        st.nextToken();
        st.nextToken();
        st.nextToken();
        st.nextToken();
        st.nextToken();
        st.nextToken();
        String token = st.nextToken();

        if ( token.charAt(0) == '[') {
            int nIdx = 1;
            while (true) {
                char c = token.charAt(nIdx++);
                if (c == ']') break;
                if (c == 0) {
                    token = st.nextToken();
                }
            }
        }

        if ( st.nextToken().charAt(0) == '(') {
            // problem: loop until ')'
            token = st.nextToken();
            while ( token.charAt(0) != ')') {
                int i = 0, nIdx = 1;
                while (true) {
                    char c = token.charAt(nIdx++);
                    if ( c == '[' ) {
                        snum[i] = 0;
                        token = st.nextToken();
                        break;
                    }
                    snum[i++] = c;
                }
            }
        }
        return;
    }

    /**
     * Splitting on '[' and ']' gives alternating tokens: an integer stone type, then a two-letter
     * coordinate. Exactly prob.base_n pairs are read into the preallocated prob.base; fewer tokens
     * throw NoSuchElementException, and a non-numeric type throws NumberFormatException.
     */
    public static void decordC2F_base(String buf, CProblem.TProblem prob)
    {
        int i;
        String   seps = "[]";
        String   token;
        Boolean valid = true;

        String s = buf;
        StringTokenizer st = new StringTokenizer(s, seps);
        token = st.nextToken();
        for (i = 0; i < prob.base_n; ) {
            if ( token != null ) {
                prob.base[i].s = Integer.parseInt(token);
                token = st.nextToken();
                int nIdx = 0;
                prob.base[i].x = token.charAt(nIdx++) - 0x61 + 1;
                // A single x below 5 switches the whole set to the mirrored conversion below.
                if ( prob.base[i].x < 5 ) valid = false;
                prob.base[i].y = token.charAt(nIdx++) - 0x61 + 1;
                i++;
                if ( i < prob.base_n) {
                    token = st.nextToken();
                }
            }
        }

        // 변환...
        for (i = 0; i < prob.base_n; i++) {
            // Normal case: "1[kk]" is parsed as (11,11) and shifted to (5,5). Mirrored case: an x
            // of 'c' = 3 becomes 14 - 3 = 11, while y is still reduced by 6.
            if ( valid ) {
                prob.base[i].x -= 6;
                prob.base[i].y -= 6;
            } else {
                prob.base[i].x = 14 - prob.base[i].x ;
                prob.base[i].y -= 6;
            }
        }
    }

    /**
     * Reads line by line for each of prob.diag_n diagrams: a stone count, that many stone lines, a
     * result number, then one comment line. A stone line's first character is its type, and
     * coordinates are read only when the second character is '['. The shift decision is made
     * separately for each diagram.
     */
    public static void decordC2F_diagrams(String buf, CProblem.TProblem prob) {
        String seps = "\r\n";

        String  s = buf;
        StringTokenizer st = new StringTokenizer(s, seps);

        for (int j=0; j<prob.diag_n; j++) {
            CProblem.TResDiag diag = prob.diagrams[j];
            diag.n = Integer.parseInt(st.nextToken());
            boolean valid = true;

            int k;
            String    token;
            for (k=0; k<diag.n; k++) {
                token = st.nextToken();
                diag.diag[k].s = token.charAt(0);
                if (token.charAt(1) == '[') {
                    diag.diag[k].x = token.charAt(2) - 0x61 + 1;
                    diag.diag[k].y = token.charAt(3) - 0x61 + 1;
                    if (diag.diag[k].x < 5 ) valid = false;
                }
            }
            // 변환...
             for (k = 0; k < diag.n; k++) {
                 if ( valid ) {
                     diag.diag[k].x -= 6;
                     diag.diag[k].y -= 6;
                 } else {
                     diag.diag[k].x = 14 - diag.diag[k].x ;
                     diag.diag[k].y -= 6;
                 }
             }

            // result
            diag.result = Integer.parseInt(st.nextToken());

            // comment
            token = st.nextToken();
            diag.comment = token;

        }
    }

    void decordCTF(String buf) {
        char[] snum = new char[4];
        int nIdx = 0, nNum = 0;

        // skip the first line when it starts with '/'
        if (buf.charAt(nIdx++) == '/') {
            while (true) {
                if (buf.charAt(nIdx++) == '\n') {
                    break;
                }
            }
        }

        // general header
        while (true) {
            char c = buf.charAt(nIdx++);
            if ( c == '\n' ) break;
            snum[nNum++] = (c == '\r' ? 0 : c);
        }
        snum[nNum] = 0;
    }

    /**
     * Bits 0x60 (after modulo 128 drops the flag bit) choose the formula. Tier 0 gives 26 minus
     * the low bits, tier 1 adds 25, tier 2 adds 32, and tier 3 gives 0. Examples: 5 gives 21, 37
     * gives 30, 66 gives 34. Any value of 193 or more is forced to 34.
     */
    public static int GLvl2GoLv(int GLvl) {
        int result = 0;
        int l = GLvl % 128 / 32;
        switch (l) {
            case 0:
                result = 26 - GLvl % 32;
                break;
            case 1:
                result = 25 + GLvl % 32;
                break;
            case 2:
                result = 32 + GLvl % 32;
                break;
        }

        if (GLvl >= 193)
            result = 34;
        return result;
    }


    /**
     * myGolv must already be on the GLvl2GoLv scale, while tGLvl is still a packed level. Cases 1
     * and 2 apply the same test, and any other open value returns false. Example: myGolv 30
     * against tGLvl 66 (34) fails case 1 because 31 is below 34, but passes case 3.
     */
    public static boolean isInviteState(int open, int myGolv, int tGLvl) {

        boolean res = false;

        int targetGolv = CUtils.GLvl2GoLv(tGLvl);

        switch (open)
        {
            case 0: // everybody
                res = true;
                break;
            case 1: // under 1 +
                if (myGolv + 1 >= targetGolv)
                    res = true;
                else
                    res = false;
                break;
            case 2: // under 1 -
                if (myGolv + 1 >= targetGolv)
                    res = true;
                else
                    res = false;
                break;
            case 3: // upper
                if (myGolv < targetGolv)
                    res = true;
                else
                    res = false;
                break;
        }

        return res;
    }

    // 국기 파일을 리턴해준다.
    public static String nationFlag(int no) {

        // No range check: 3 simply gives "NFlag3.png".
        String res = "NFlag" + no + ".png";
        return res;

    }

    // returns the name unchanged
    public static String char2stringName(String str) {
        return str;
    }

    /**
     * A character's position in this string is its emoticon number, used in the image name. No
     * character appears twice, so the index is unique.
     */
    static final String tb_emot = ")Dp$vj(@abclzPunto<h>SBOKR~&LYW!*^=G";

    // 0 ~ len-1
    public static int isEmoticon(char c) {

      int len = tb_emot.length();

       for (int i=0; i<len; i++) {
        if ( c == tb_emot.charAt(i) ) {
         return i;
        }
       }
     return -1;
    }

    // returns dst with str appended, each ':' + table char as an img tag (e00.gif ~ e35.gif)
    public static String cvt2Emoticon(String str, String dst) {
     char c;
     String tag;
     int nEmot;
     int len = str.length();

     for (int i=0; i<len; i++) {
      c = str.charAt(i);

      if ( c == ':' && i + 1 < len ) {
       // next
       i++;
       char c2 = str.charAt(i);
       nEmot = isEmoticon( c2 );
       if ( nEmot >= 0 ) {
        // Zero-pads to two digits so index 1 becomes e01.gif.
        tag = "<span><img src=e" + (nEmot < 10 ? "0" : "") + nEmot + ".gif class='ico'></span>";
        dst += tag;
       } else {
        dst += c;  // ':'
        dst += c2;
       }
      } else {
       dst += c;
      }
     }
     return dst;
    }

    /**
     * The comment argument is ignored; the text always comes from the root activity's resources.
     */
    public static String localString(int sid, String comment) {
        return OroBaduk.__rootActivity.getResources().getString(sid);
    }

    /**
     * Four shared bitmaps, chosen by whether t1 and t2 are zero. Each is created once at the size
     * of its first request; later w and h are ignored, and every caller gets the same instance.
     */
    static Bitmap _gbmp0_0 =null, _gbmp0_1 = null;
    static Bitmap _gbmp1_0 =null, _gbmp1_1 = null;
    public static Bitmap allocBitmap(int t1, int t2, int w, int h) {
        Bitmap res;

        if (t1 == 0) {
            if ( t2 == 0 ) {
                if ( _gbmp0_0 == null )
                    _gbmp0_0 = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                res = _gbmp0_0;
            } else {
                if ( _gbmp0_1 == null )
                    _gbmp0_1 = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                res = _gbmp0_1;
            }
        } else {
            if ( t2 == 0 ) {
                if ( _gbmp1_0 == null )
                    _gbmp1_0 = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                res = _gbmp1_0;
            } else {
                if ( _gbmp1_1 == null )
                    _gbmp1_1 = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                res = _gbmp1_1;
            }
        }
        return res;
    }


    static HashMap<Long, Bitmap> _lstOffImages = null;
    /**
     * Caches one bitmap per size. The key packs w into the high 32 bits and h into the low bits,
     * e.g. 100x50 gives (100 << 32) | 50. Callers asking for the same size share the same bitmap,
     * so its contents carry over between them.
     */
    public static Bitmap allocBitmap(int w, int h) {
        Bitmap bmp;

        if ( _lstOffImages == null ) _lstOffImages = new HashMap<Long, Bitmap>();
        long key = ((long) w << 32) | h;

        bmp = _lstOffImages.get(key);
        if ( bmp == null ) {
            bmp = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
            _lstOffImages.put(key,bmp);
        }

        return bmp;
    }

    private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
    /**
     * Divides by the device density and scales by 1.5, truncating the result. Example: 30 at
     * density 3.0 gives 30 / 3 * 1.5 = 15.
     */
    public static int PixelFromDP_Scale(Context context, float DP){

        float scale = context.getResources().getDisplayMetrics().density;
        int px = (int) (DP/scale * DEFAULT_HDIP_DENSITY_SCALE);

        return px;

    }

    /**
     * Standard dp-to-pixel conversion, truncated toward zero. Example: 10 dp at density 2 gives
     * 20.
     */
    public static int GetDiptoPx(Context context, float dip){

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                      , dip, context.getResources().getDisplayMetrics());
    }


    /**
     * Estimates the longer screen side in inches, using density * 160 as the dots per inch.
     * Example: 1920 px at density 2 (320 dpi) is 6 inches, which gives 1. Under 3 inches gives 0;
     * 8 or more gives 2.
     */
    public static int getScreenSizeType(Context context) {

        float dpi = context.getResources().getDisplayMetrics().density * 160;
        float hPixel = context.getResources().getDisplayMetrics().heightPixels;
        float wPixel = context.getResources().getDisplayMetrics().widthPixels;
        
        float inch = Math.max(hPixel, wPixel) / dpi;
        
        int res;
        
        if (inch < 3)          //  low type
            res = 0;
        else if (inch < 8)    //  normal type
            res = 1;
        else                        //  high type
            res = 2;   
        
        return res;
        
    }

    /**
     * English uses the same charset as Korean, and any other language value returns null.
     */
    public static String getEncoder() {

        String enc =null;

        switch (CMyInfo._lang) {

            case CMyInfo.LANG_KOREAN:
                enc = "MS949";
                break;

            case CMyInfo.LANG_SIMPIFIED_CHINESE:
                enc = "GB2312";
                break;

            case CMyInfo.LANG_JAPAN:
                enc = "Shift-JIS";
                break;

            case CMyInfo.LANG_ENGLISH:
                enc = "MS949";
                break;

        }

        return enc;

    }

    /**
     * Same mapping keyed by a plain number from 1 to 4; any other number returns null.
     */
    public static String getEncoder(int lang) {

        String enc =null;

        switch (lang) {

            case 1:
                enc = "MS949";
                break;

            case 2:
                enc = "GB2312";
                break;

            case 3:
                enc = "Shift-JIS";
                break;

            case 4:
                enc = "MS949";
                break;

        }

        return enc;

    }

    /**
     * Same linear search as isEmoticon, returning the first matching index or -1.
     */
    public static int isEmoticon_android(char c) {
        int len = tb_emot.length();

        for (int i = 0; i < len; i++) {
            if (c == tb_emot.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a fresh string. Ordinary characters are HTML-escaped and emoticons point to images in
     * the app's assets. A ':' at the very end is dropped. Example: "a<:D" gives "a&lt;" followed
     * by the e01 image tag.
     */
    public static String cvt2Emoticon_android(String str) {

        char c;
        String tag;
        int nEmot;
        int len = str.length();

        String dst = "";

        for (int i=0; i<len; i++) {
            c = str.charAt(i);

            if ( c == ':' ) {
                // next
                i++;
                if ( i == len ) break;
                char c2 = str.charAt(i);
                nEmot = isEmoticon( c2 );
                if ( nEmot >= 0 ) {
                    if (nEmot < 10) {
                        tag = "<span><img src=file:///android_asset/emoticons/e" + ("0"+nEmot) + ".gif class='ico'></span>";
                    } else {
                        tag = "<span><img src=file:///android_asset/emoticons/e" + (nEmot) + ".gif class='ico'></span>";
                    }

                    dst  += tag;
                } else {
                    dst = dst + c;
                    dst = dst + TextUtils.htmlEncode(String.valueOf(c2));
                }
            } else {
                dst = dst + TextUtils.htmlEncode(String.valueOf(c));
            }
        }
        return dst;
    }


    /**
     * Handicap 0 appends komi as ko plus ".5", so "6" gives "(6.5" plus the points word. 1 adds a
     * no-handicap note, 2 through 8 each have their own string, and any other value, negative ones
     * included, falls to the 9-stone text.
     */
    public static String getKomivString(int handi, String ko) {

        String str = null;

        if ( handi == 0 ) {
            str = CUtils.localString(R.string.RUL_HANDI_0, "호선");
            str += (" (" + ko + ".5" +
                    CUtils.localString(R.string.MSG_JEOM, "점") + ")");
        } else if ( handi == 1 ) {
            str = CUtils.localString(R.string.RUL_HANDI_1, "정선");
            str += " (" +
                    CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음") + ")";
        } else if ( handi == 2 ) {
            str = CUtils.localString(R.string.RUL_HANDI_2, "2점 접");
        } else if ( handi == 3 ) {
            str = CUtils.localString(R.string.RUL_HANDI_3, "3점 접");
        } else if ( handi == 4 ) {
            str = CUtils.localString(R.string.RUL_HANDI_4, "4점 접");
        } else if ( handi == 5 ) {
            str = CUtils.localString(R.string.RUL_HANDI_5, "5점 접");
        } else if ( handi == 6 ) {
            str = CUtils.localString(R.string.RUL_HANDI_6, "6점 접");
        } else if ( handi == 7 ) {
            str = CUtils.localString(R.string.RUL_HANDI_7, "7점 접");
        } else if ( handi == 8 ) {
            str = CUtils.localString(R.string.RUL_HANDI_8, "8점 접");
        } else {
            str = CUtils.localString(R.string.RUL_HANDI_9, "9점 접");
        }

        return str;
    }

    /**
     * android.os.SystemProperties is not public API, so it is reached through reflection. Any
     * failure along the way is swallowed, and null is returned.
     */
    public static String getSerialNumber() {

        String serial = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String)get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }

        return serial;
    }

    /**
     * Returns the model name that the platform reports for the device.
     */
    public static String getDeviceInfo() {

        return Build.MODEL;

    }

}
