/*
 * Encodes bytes as standard Base64 text using the '+' and '/' alphabet with '=' padding, split
 * into lines. encode walks the input 57 bytes at a time, so each full line holds 76 characters,
 * and appends the platform line separator after every line, including the last one. encodeChunk
 * turns each group of three bytes into four characters.
 */
package com.calralor.mobplate.ads.inner;

/**
 * Base64编码实现
 */
public final class Base64Encoder {

	private Base64Encoder() {
	}
	
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** 编码所用字符列表 */
    private static final char[] ALPHABET = new char[64];
    
    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; ++c) {
            ALPHABET[i++] = c;
        }
        for (char c = 'a'; c <= 'z'; ++c) {
            ALPHABET[i++] = c;
        }
        for (char c = '0'; c <= '9'; ++c) {
            ALPHABET[i++] = c;
        }
        ALPHABET[i++] = '+';
        ALPHABET[i++] = '/';
    }

    /** 解码所用字符表 */
    private static final byte[] DECODE_TABLE = new byte[128];
    static {
        // Every entry starts at -1, then each alphabet character maps back to its 6-bit index.
        for (int i = 0; i < DECODE_TABLE.length; ++i) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; ++i) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }
    
    /**
     * 编码方法
     * @param inbuf 源字节数组
     * @return 编码结果字符串
     */
    public static String encode(byte[] inbuf) {
    	int inlen = inbuf.length;
    	
		int linelen = 57;
    	
		String sep = LINE_SEPARATOR;
        // Capacity is 4 characters per started 3-byte group plus one separator per line; 100 bytes
        // give 136 characters and 2 separators. Empty input gives an empty string.
        int len = (inlen + 2) / 3 << 2;
        int lines = (inlen + linelen - 1) / linelen;
        len += lines * sep.length();
        StringBuilder out = new StringBuilder(len);
        
        for (int i = 0; i < inlen; i += linelen) {
        	int n = Math.min(inlen - i, linelen);
        	out.append(encodeChunk(inbuf, i, n));
	        out.append(sep);
        }
        
        return out.toString();
    }
    
    /**
     * 分块编码方法
     * @param inbuf 源字节数组
     * @param begin 编码源数据块的开始索引
     * @param size 编码源数据块的大小
     * @return 编码后的字符数组
     */
    private static char[] encodeChunk(byte[] inbuf, int begin, int size) {
    	
    	// outlen counts the characters that carry real bits, and slots past it become '='. One
    	// trailing byte gives outlen 2, so two '=' follow; two trailing bytes give 3, so one '='
    	// follows.
    	int outlen = (size * 4 + 2) / 3;
        char[] out = new char[(size + 2) / 3 << 2];
        
        // 三个字节一组循环编码
        int consumed = begin + size;
        for (int i = begin, ostart = 0; i < consumed; ostart += 4) {
            int b1;
            int b0 = inbuf[i++] & 0xFF;
            // Missing bytes in the last group count as zero so the bit splitting below still
            // works.
            if (i < consumed) {
                b1 = inbuf[i++] & 0xFF;
            } else {
                b1 = 0;
            }
            int b2;
            if (i < consumed) {
                b2 = inbuf[i++] & 0xFF;
            } else {
                b2 = 0;
            }
            
            /* 计算三字节的编码结果 */
            int o0 = b0 >>> 2;
            // The 24 bits are split into four 6-bit indices: the top six bits of b0, then the low
            // two bits of b0 joined with the top four of b1, and so on.
            int o1 = ((b0 & 0x03) << 4) | (b1 >>> 4);
            int o2 = ((b1 & 0x0f) << 2) | (b2 >>> 6);
            int o3 = b2 & 0x3F;

            /* 保存编码结果 */
            out[ostart] = ALPHABET[o0];
            out[ostart + 1] = ALPHABET[o1];
            out[ostart + 2] = ostart + 2 < outlen ? ALPHABET[o2] : '=';
            out[ostart + 3] = ostart + 3 < outlen ? ALPHABET[o3] : '=';
        }
        return out;
    }

}
