/*
 * Static helpers that turn bytes into lowercase hex text and back, write strings and little-endian
 * ints into byte arrays the caller passes, format an int as a dotted IPv4 address, split text on
 * separators into StrRet results, and compute a one-byte checksum by table lookup. None of the
 * methods keep state. Every write goes into the caller's array at the given offset, and an array
 * that is too short throws ArrayIndexOutOfBoundsException. The split helpers are chained: each
 * call returns the unparsed rest in left, ready for the next call.
 */
package com.renrolor.xlwsuite;

public class XlwString {
	//================[ CRC8 ]==========================
    private final static byte[] __crc8_tbl = {
          0,(byte)145,(byte)227,   114,      7,(byte)150,(byte)228,   117,
         14,(byte)159,(byte)237,   124,      9,(byte)152,(byte)234,   123,
         28,(byte)141,(byte)255,   110,     27,(byte)138,(byte)248,   105,
         18,(byte)131,(byte)241,    96,     21,(byte)132,(byte)246,   103,
         56,(byte)169,(byte)219,    74,     63,(byte)174,(byte)220,    77,
         54,(byte)167,(byte)213,    68,     49,(byte)160,(byte)210,    67,
         36,(byte)181,(byte)199,    86,     35,(byte)178,(byte)192,    81,
         42,(byte)187,(byte)201,    88,     45,(byte)188,(byte)206,    95,
        112,(byte)225,(byte)147,     2,     119,(byte)230,(byte)148,     5,
        126,(byte)239,(byte)157,    12,    121,(byte)232,(byte)154,    11,
        108,(byte)253,(byte)143,    30,    107,(byte)250,(byte)136,    25,
         98,(byte)243,(byte)129,    16,    101,(byte)244,(byte)134,    23,
         72,(byte)217,(byte)171,    58,     79,(byte)222,(byte)172,    61,
         70,(byte)215,(byte)165,    52,     65,(byte)208,(byte)162,    51,
         84,(byte)197,(byte)183,    38,     83,(byte)194,(byte)176,    33,
         90,(byte)203,(byte)185,    40,     93,(byte)204,(byte)190,    47,
       (byte)224, 113,      3, (byte)146, (byte)231, 118,      4, (byte)149,
       (byte)238, 127,     13, (byte)156, (byte)233, 120,     10, (byte)155,
       (byte)252, 109,     31, (byte)142, (byte)251, 106,     24, (byte)137,
       (byte)242,  99,     17, (byte)128, (byte)245, 100,     22, (byte)135,
       (byte)216,  73,     59, (byte)170, (byte)223,  78,     60, (byte)173,
       (byte)214,  71,     53, (byte)164, (byte)209,  64,     50, (byte)163,
       (byte)196,  85,     39, (byte)182, (byte)195,  82,     32, (byte)177,
       (byte)202,  91,     41, (byte)184, (byte)205,  92,     46, (byte)191,
       (byte)144,   1,    115, (byte)226, (byte)151,   6,    116, (byte)229,
       (byte)158,  15,    125, (byte)236, (byte)153,   8,    122, (byte)235,
       (byte)140,  29,    111, (byte)254, (byte)139,  26,    104, (byte)249,
       (byte)130,  19,     97, (byte)240, (byte)133,  20,    102, (byte)247,
       (byte)168,  57,     75, (byte)218, (byte)175,  62,     76, (byte)221,
       (byte)166,  55,     69, (byte)212, (byte)161,  48,     66, (byte)211,
       (byte)180,  37,     87, (byte)198, (byte)179,  34,     80, (byte)193,
       (byte)186,  43,     89, (byte)200, (byte)189,  44,     94, (byte)207
    };
    /**
     * Each byte becomes two lowercase hex digits through %02x. The 0xff mask stops negative bytes
     * from sign-extending, so {0x0a, (byte)0xff} gives "0aff" and not a long run of f digits.
     */
    static public String Bin2HexStr(byte[] src,int off,int len) {
        String s="";

        for (int i=0; i<len; i++ ) {
            s=s+String.format("%02x", src[i+off]&0xff);
        }
        return s;
    }
    /**
     * Writes the bytes of src, starting at dst[off], so dst needs src.getBytes().length bytes of
     * room from off.
     */
    static public void String2Bytes(String src,byte[] dst,int off) {
    	// getBytes() uses the platform default charset, so a non-ASCII character may take more
    	// than one byte.
    	byte[] bSrc=src.getBytes();
    	int l=bSrc.length;
    	for(int i=0;i<l;i++) {
    		dst[off+i]=bSrc[i];
    	}

    }
    // 小端序写入 4 字节
    static public void Int2Bytes(int v,byte[] dst,int off) {
    	// For example, v = 0x12345678 writes 0x78, 0x56, 0x34 and 0x12 at off through off+3.
    	dst[off  ]=(byte)((v    )&0xFF);
    	dst[off+1]=(byte)((v>>8 )&0xFF);
    	dst[off+2]=(byte)((v>>16 )&0xFF);
    	dst[off+3]=(byte)((v>>24 )&0xFF);
    }
    static public void HexString2Bytes(String hexString, byte[] dst,int off) {
        int len = hexString.length();
        byte[] bSrc=hexString.getBytes();
    	// Characters are read in pairs, so an odd trailing character is ignored; "1aFf" writes
    	// 0x1a and (byte)0xff. Every character must be a hex digit, or Byte.decode in uniteBytes
    	// throws NumberFormatException.
    	for(int i=0;i<len/2;i++) {
    		dst[off+i]=uniteBytes(bSrc[i*2],bSrc[i*2+1]);
    	}

    }
    static public String int2Ip(int i) {
        return (i & 0xFF)+"." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Result of the split helpers. key and value hold the parsed head and left holds the rest for
     * the next call; all three start as empty strings rather than null.
     */
    static public class StrRet {
        String key="";
        String value="";
        String left="";
    }
    static public StrRet StrGetHeadAndCut(String src,String sep) {
        StrRet ret=new StrRet();
        // The input is split at the first sep, so "a:b:c" with ":" gives key "a" and left "b:c".
        // The rest begins one character past the match, which fits the one-character separators
        // used with it.
        int l=src.indexOf(sep);
        if(l<0) {
            ret.left="";
            ret.key=src;
        }
        else {
            ret.key 	= src.substring(0,l);
            ret.left	= src.substring(l+1);

        }
        return ret;
    }
    /**
     * 从 key=value,key=value 中取一个  key 与 value
     */
    static public StrRet StrGetKeyValueAndCut(String src,String sepKV,String sepTerm) {
        StrRet ret=new StrRet();

        String 	strTemp;
        // One term is cut at sepTerm, then split at sepKV. For example, "ret=0, x=1" gives key
        // "ret", value "0" and left "x=1". A term without sepKV becomes the key, with an empty
        // value. An empty src gives an empty key, and caller loops use that to stop.
        int l=src.indexOf(sepTerm);
        if(l<0) {
            strTemp=src;
            ret.left="";
        }
        else {
            strTemp = src.substring(0,l);
            ret.left = src.substring(l+1).trim();
        }
        l=strTemp.indexOf(sepKV);
        if(l<0) {
            ret.key = strTemp;
            ret.value="";
        }
        else {
            ret.key   =  strTemp.substring(0,l).trim();
            ret.value =  strTemp.substring(l+1).trim();
        }
        return ret;
    }
  //拼装
    static public byte uniteBytes(byte src0, byte src1) {
       // Each byte is one hex digit character. Shifting the high digit left by four and XORing in
       // the low digit joins the pair, so '1' and 'a' give 0x1a. The byte cast keeps the low eight
       // bits, so 'f','f' gives (byte)0xff.
       byte b0=Byte.decode("0x" + new String(new byte[]{src0}));
       b0 = (byte)(b0 << 4);
       byte b1=Byte.decode("0x" + new String(new byte[]{src1}));
       return (byte)(b0 ^ b1);
      }
    /**
     * Starts at 0. For each of the first len bytes, the running value is replaced by the table
     * entry at (running value XOR byte). len must not exceed data.length, and len 0 returns 0.
     */
    static public byte GetCrc8(byte[] data,int len) {
        int i;
        int    t;
        byte   crc8;

        crc8 = 0;

        for(i = 0; len != 0; i++) {
            len--;
            t = crc8 ^ data[i];
            // crc8 and data[i] are signed bytes, so t falls in -128..127; this maps it onto a 0..255
            // table index, for example -1 becomes 255.
            t = (t+256)%256;
            crc8 = __crc8_tbl[t];
        }
        return crc8;
    }
}
