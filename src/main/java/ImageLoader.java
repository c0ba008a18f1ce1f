/*
 * Loads images and other resources by numeric id from the classpath, and can recolour
 * indexed-colour PNG files by editing their palette bytes in memory before decoding them. An id
 * minus 1000 indexes both the name table and the byte-length table. loadTransformedImage reads
 * exactly the listed number of bytes, checks the PNG signature and the IHDR fields, finds the PLTE
 * chunk, and applies the palette edit chosen by params[0]. It then recomputes that chunk's CRC-32
 * with the table built in the constructor and passes the bytes to Image.createImage.
 * loadImageVariant picks those params per image from a flat lookup table, and the static palette
 * sets feed the palette-swap mode.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Each instance holds only a path prefix and a CRC table, so any instance can load any id; all
 * lookup data is static and shared.
 */
public final class ImageLoader {

    /**
     * Byte length of each resource, indexed by id minus 1000, for example id 1009 gives 15810.
     * loadTransformedImage uses this value both as the buffer size and as the length passed to
     * Image.createImage, so it has to match the real file length.
     */
    private final static long[] imageSizes = {
        145, 5394, 305, 473, 416, 1001, 1254, 953, 164, 15810,      // image0 - image9
        16481, 16867, 18503, 15276, 4370, 4997, 4694, 4692, 4444,   // image10 - image18
        3875, 2935, 3292, 2456, 1937, 1707, 18709, 1874, 1813,      // image19 - image27
        1782, 1853, 1777, 1531, 2824, 1356, 1392, 1362, 1368,       // image28 - image36
        1369, 1230, 1722, 2254, 1913, 3512, 1970, 3432, 1818,       // image37 - image45
        3468, 1914, 3582, 1903, 3410, 1904, 3662, 1867, 3247,       // image46 - image54
        1808, 3511, 3269, 1828, 1897, 3410, 2236, 6017, 1159,       // image55 - image63
        2446, 1321, 4411, 15899, 2210, 1952, 2375, 1979, 1637,      // image64 - image72
        1830, 1144, 1856, 1147, 2796, 1312, 1795, 3443, 3094,       // image73 - image81
        3183, 1206, 1479, 1316, 2448, 2917, 2828, 4746, 1411,       // image82 - image90
        1432, 1401, 1900, 1475, 1401, 2740, 17372, 5778, 6827,      // image91 - image99
        6767, 7003, 6902, 13, 13, 393, 561, 561, 561                // image100 - image108
    };

    // Not read by this class.
    private final static int[] imageParams = {
        0, 0, 104, 52, 48, 20, 32, 32, 80, 24,
        40, 24, 184, 11, 24, 20, 0, 0, 240, 163,
        240, 163, 240, 163, 240, 163, 240, 163, 120, 100,
        120, 100, 120, 100, 120, 100, 120, 100, 216, 38,
        33, 211, 40, 162, 191, 26, 145, 20, 31, 31,
        240, 320, 76, 24, 77, 24, 77, 23, 77, 24,
        21, 85, 34, 24, 80, 103, 21, 30, 21, 30,
        21, 30, 21, 30, 21, 30, 13, 20, 47, 41,
        67, 64, 79, 25, 71, 91, 78, 25, 71, 91,
        82, 25, 71, 91, 77, 24, 71, 91, 78, 24,
        71, 91, 22, 90, 71, 91, 83, 25, 71, 91,
        24, 88, 71, 91, 71, 91, 79, 25, 78, 23,
        71, 91, 87, 25, 182, 180, 9, 24, 83, 39,
        51, 7, 116, 122, 185, 320, 180, 18, 173, 17,
        19, 195, 154, 22, 78, 24, 80, 25, 39, 15,
        240, 35, 16, 4, 189, 24, 34, 24, 75, 15,
        117, 50, 210, 26, 194, 26, 35, 35, 90, 30,
        88, 13, 34, 105, 151, 34, 100, 41, 128, 66,
        71, 15, 84, 14, 63, 26, 240, 18, 94, 19,
        30, 24, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };

    // Ids of the images from arena_bg_archway.png to vs.png
    public final static int[] resourceIds = {
        1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1018,
        1019, 1020, 1021, 1022, 1023, 1024, 1025, 1026, 1027, 1028,
        1029, 1030, 1031, 1032, 1033, 1034, 1035, 1036, 1037, 1038,
        1039, 1040, 1041, 1042, 1043, 1044, 1045, 1046, 1047, 1048,
        1049, 1050, 1051, 1052, 1053, 1054, 1055, 1056, 1057, 1058,
        1059, 1060, 1061, 1062, 1063, 1064, 1065, 1066, 1067, 1068,
        1069, 1070, 1071, 1072, 1073, 1074, 1075, 1076, 1077, 1078,
        1079, 1080, 1081, 1082, 1083, 1084, 1085, 1086, 1087, 1088,
        1089, 1090, 1091, 1092, 1093, 1094, 1095
    };

    /**
     * Resource file names, indexed by id minus 1000 in step with imageSizes, for example id 1009
     * gives index 9, "arena_bg_archway.png", whose size entry is 15810.
     */
    private final static String[] resourceNames = {
        "punch.mid",
        "font_gunplay.png",
        "smallfont.png",
        "icon.png",
        "font.png",
        "font_ext.png",
        "font_gunplay_ext.png",
        "smallfont_ext.png",
        "roundbell.mid",
        "arena_bg_archway.png",
        "arena_bg_shed.png",
        "arena_bg_staples.png",
        "arena_bg_state_palace.png",
        "arena_bg_windy_city.png",
        "arena_render_archway.png",
        "arena_render_shed.png",
        "arena_render_staples.png",
        "arena_render_state_palace.png",
        "arena_render_windy_city.png",
        "arms1.png",
        "arms2.png",
        "arms3.png",
        "arms4.png",
        "arms5.png",
        "bell.png",
        "bg_generic.png",
        "boxer00_a_head.png",
        "boxer00_b_head.png",
        "boxer00_c_head.png",
        "boxer00_d_head.png",
        "boxer00_e_head.png",
        "boxer00_portrait_belt.png",
        "boxer00_portrait_bg.png",
        "boxer00_portrait_facea.png",
        "boxer00_portrait_faceb.png",
        "boxer00_portrait_facec.png",
        "boxer00_portrait_faced.png",
        "boxer00_portrait_facee.png",
        "boxer00_portrait_gloves.png",
        "boxer00_portrait_shorts.png",
        "boxer00_portrait_skin.png",
        "boxer01_gatti_head.png",
        "boxer01_gatti_portrait.png",
        "boxer02_hopkins_head.png",
        "boxer02_hopkins_portrait.png",
        "boxer04_delahoya_head.png",
        "boxer04_delahoya_portrait.png",
        "boxer05_jones_head.png",
        "boxer05_jones_portrait.png",
        "boxer07_hatton_head.png",
        "boxer07_hatton_portrait.png",
        "boxer08_toney_head.png",
        "boxer08_toney_portrait.png",
        "boxer09_barrera_head.png",
        "boxer09_barrera_portrait.png",
        "boxer10_manny_head.png",
        "boxer10_pacquiao_portrait.png",
        "boxer11_winky_portrait.png",
        "boxer11_wright_head.png",
        "boxer12_ward_head.png",
        "boxer12_ward_portrait.png",
        "boxer13_sparrer_head.png",
        "ea_logo.png",
        "effect.png",
        "fg_fightnight.png",
        "fg_fightstats.png",
        "fnr3_logo.png",
        "fnr3_splash_guy.png",
        "gloves.png",
        "gloves2.png",
        "gloves3.png",
        "gloves4.png",
        "head1.png",
        "head_custom.png",
        "highlight_square.png",
        "hud_bg_line.png",
        "hud_corners.png",
        "hudroundbanners.png",
        "ko.png",
        "rope_fore.png",
        "ropes.png",
        "shorts.png",
        "shorts2.png",
        "sweat.png",
        "tencount.png",
        "tencountcorners.png",
        "torso.png",
        "torso2.png",
        "torso3.png",
        "tournament_belt.png",
        "ui_bar.png",
        "ui_buttons.png",
        "ui_buttons_big.png",
        "ui_softkey.png",
        "ui_softkey_ingame.png",
        "vs.png",
        "animdata.mks",
        "animdata.mky",
        "strings_en.bin",
        "strings_fr.bin",
        "strings_it.bin",
        "strings_de.bin",
        "strings_es.bin",
        "font.mxf",
        "smallfont.mxf",
        "font_gunplay.mxf",
        "font_ext.mxf",
        "font_gunplay_ext.mxf",
        "smallfont_ext.mxf"
    };

    /**
     * Ids below 1000, or at or past 1000 plus the table length, throw
     * ArrayIndexOutOfBoundsException because no bounds check is made.
     */
    public final static long getImageSize(int imageId) {
        return imageSizes[imageId - 1000];
    }

    /**
     * Uses the same 1000 offset as getImageSize, so id 1000 gives "punch.mid" and its size entry
     * 145.
     */
    public final static String getResourceName(int imageId) {
        return resourceNames[imageId - 1000];
    }

    /**
     * Number of boxers currently defined.
     */
    public final static int getBoxerCount() {
        // The result is the row count of boxerStats, 20 as listed; boxerNames also has 20 rows, so
        // an index below this count is valid in both tables.
        return boxerStats.length;
    }

    // { name0, name1 }: boxer names, the first entry is empty
    public final static String[][] boxerNames = {
        { "", "\u5965\u65af\u5361" },
        { "", "\u7f57\u4f0a" },
        { "", "\u66fc\u5c3c" },
        { "", "\u9a6c\u514b" },
        { "", "\u4f2f\u7eb3\u5fb7" },
        { "", "\u8a79\u59c6\u65af" },
        { "", "\u963f\u56fe\u7f57" },
        { "", "\u7c73\u5947" },
        { "", "\u6587\u5947" },
        { "", "\u91cc\u5947" },
        { "", "\u4ea8\u7279" },
        { "", "\u65af\u6e29" },
        { "", "\u827e\u8428\u514b" },
        { "", "\u963f\u57fa\u62c9" },
        { "", "\u8a79\u59c6\u65af" },
        { "", "\u65af\u79d1\u7279" },
        { "", "\u7f57\u68ee\u591a" },
        { "", "\u7eb3\u5c14\u900a" },
        { "", "\u5185\u68ee" },
        { "", "\u5b89\u5fb7\u9c81" },
    };

    // Boxer attribute values, five per boxer
    public final static int[][] boxerStats = {
        {650, 750, 65, 85, 75},
        {750, 650, 80, 80, 65},
        {550, 850, 75, 85, 65},
        {700, 750, 70, 75, 75},
        {750, 700, 80, 70, 70},
        {800, 650, 75, 75, 70},
        {700, 800, 65, 70, 80},
        {850, 700, 80, 60, 75},
        {700, 850, 70, 85, 55},
        {600, 850, 70, 80, 70},
        {800, 800, 65, 68, 65},
        {800, 800, 75, 55, 65},
        {800, 800, 65, 68, 55},
        {800, 800, 60, 70, 60},
        {750, 750, 50, 55, 50},
        {750, 750, 40, 60, 40},
        {750, 750, 55, 55, 40},
        {650, 670, 50, 50, 40},
        {650, 670, 40, 50, 50},
        {650, 670, 45, 45, 45}
    };


    // Six values per row
    public final static int[][] roundSettings = {
        { 80, 30, 50, 50, 50, 20 },
        { 80, 40, 40, 50, 50, 20 },
        { 80, 30, 50, 50, 50, 20 },
        { 80, 30, 50, 50, 50, 20 },
        { 80, 30, 50, 50, 50, 20 },
        { 80, 40, 40, 50, 50, 20 },
        { 80, 40, 50, 50, 50, 20 },
        { 80, 10, 50, 50, 50, 20 },
        { 80, 30, 40, 50, 50, 20 },
        { 80, 30, 40, 50, 50, 20 },
        { 80, 40, 40, 40, 30, 15 },
        { 80, 40, 40, 40, 30, 15 },
        { 80, 50, 40, 40, 30, 15 },
        { 70, 50, 30, 30, 30, 15 },
        { 70, 60, 30, 30, 30, 15 },
        { 70, 60, 30, 30, 30, 15 },
        { 70, 60, 30, 30, 30, 15 },
        { 60, 60, 20, 20, 30, 15 },
        { 60, 60, 20, 20, 30, 15 },
        { 60, 60, 20, 20, 30, 15 }
    };

    /**
     * Prefix joined directly to the resource name with no separator added, so it must carry its
     * own trailing separator. For example "/res/" plus "icon.png" gives "/res/icon.png". It is
     * also used in error messages.
     */
    private String basePath;
    // CRC-32 lookup table used to rewrite the PLTE chunk checksum
    private int[] crcTable;
    /**
     * Reflected form of the standard CRC-32 polynomial that PNG uses for chunk checksums; the
     * table and computeCrc both assume least-significant-bit-first processing.
     */
    private final int crcPolynomial = 0xedb88320;

    /**
     * An empty prefix means resource names are used exactly as listed in resourceNames.
     */
    public ImageLoader() {
        this("");
    }

    /**
     * The CRC table is built here because loadTransformedImage calls computeCrc on every palette
     * edit, and computeCrc has no guard against a missing table.
     */
    public ImageLoader(String basePath) {
        this.basePath = basePath;

        initCrcTable();
    }

    /**
     * Each entry is the CRC of a single byte value n after eight shift-and-xor rounds, with no
     * pre- or post-inversion. For example, entry 0 stays 0 because no bit is ever set.
     */
    private void initCrcTable() {
        crcTable = new int[256];
        int crc;

        for (int n = 0; n <= 255; n++)
        {
          crc = n;
          for (int k = 8; k > 0; k--)
          {
            // The unsigned shift is required: once the polynomial sets the top bit, a signed shift
            // would copy ones into the high bits and corrupt every later entry.
            if ((crc & 1) == 1) crc = (crc >>> 1) ^ crcPolynomial;
            else                crc = crc >>> 1;
          }
          crcTable[n] = crc;
        }
    }

    /**
     * Table-driven CRC-32 over buffer[offset] to buffer[offset+length-1]. It starts from all ones,
     * folds in one byte per step, and inverts at the end. A length of 0 returns ~0xffffffff, which
     * is 0.
     */
    public int computeCrc(byte[] buffer, int offset, int length) {
        int crc = 0xffffffff;                               // initial CRC-value
        int index;
        for (int k = offset; k < offset + length; k++) {
            // The & 0xff turns a signed byte such as -1 into 255, so the index always falls in
            // 0..255.
            index = (buffer[k] & 0xff) ^ (crc & 0xff);
            crc = (crc >>> 8) ^ crcTable[index];
        }
        return ~crc;
    }

    /**
     * Reads four bytes as a big-endian int, the byte order PNG uses for chunk lengths. For
     * example, bytes 00 00 00 0D give 13. Values with the top bit set come out negative.
     */
    private int readInt(byte[] data, int offset) {
      return ((data[offset + 0] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
            | ((data[offset + 2] & 0xff) << 8) | ((data[offset + 3] & 0xff));
    }

    /**
     * Turns four bytes into a four-character string by casting each byte to char. A negative byte
     * becomes a char at or above 0xFF80, so it never matches an ASCII chunk name.
     */
    private String readChunkType(byte[] data, int offset) {
        try {
            return new String(new StringBuffer().append(new Character((char)data[ offset])
                      .toString()).append(new Character((char)data[offset + 1]).toString())
                      .append(new Character((char)data[offset + 2]).toString())
                      .append(new Character((char)data[offset + 3]).toString()).toString());
        } catch (Exception re) {
            // Any exception, such as an offset within three bytes of the array end, gives null
            // instead of a string.
            return null;
        }
    }

    /**
     * Maps -128..-1 to 128..255, for example (byte) 0x89, which is -119, becomes 137, so it can be
     * compared with the unsigned signature values.
     */
    private int unsignedByte(byte value) {
        return 0xff & value;
    }

    /**
     * Decodes the resource with no palette change. An IOException is reported and turned into
     * null, so callers must check the result, while an id outside the tables still throws.
     */
    public Image loadImage(int index) {
        try {
            return Image.createImage("" + basePath + getResourceName(index));
        } catch (IOException ioe) {
            System.err.println("" + basePath + getResourceName(index) + ": " + ioe);
            return null;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="loadImageVariant">
    /**
     * Loads an image with the transform listed for it in skinTable, or with the default transform.
     *
     * @param index image id
     * @param skinTable entries of five values: image id followed by four transform parameters
     * @param paramsDefault transform parameters used when skinTable has no entry for the image
     * @return the transformed image, or null on failure
     */
    public Image loadImageVariant(int index, int[] skinTable, int[] paramsDefault) {
        // Each skinTable entry is five ints in a row, an image id followed by the four params. The
        // scan steps from one id to the next and stops at the first match.
        boolean imageSkinFound = false;
        int index0, index1, param0, param1, param2, param3;

        // Build parameters from input
        // initial parameters
        param0 = 0;
        param1 = 0;
        param2 = 0;
        param3 = 0;

        // For example, with skinTable {1020, 3, 10, 0, 0, 1030, 1, 5, 5, 5} and index 1030, the
        // first id does not match, so i moves to 5. The next id matches and gives params {1, 5, 5,
        // 5}, the RGB offset mode.
        int i = 0;
        while (i < skinTable.length) {
            index0 = skinTable[i++];
            index1 = index;
            if (index0 == index1) {
                param0 = skinTable[i++];
                param1 = skinTable[i++];
                param2 = skinTable[i++];
                param3 = skinTable[i++];
                imageSkinFound = true;
                break;
            } else {
                // Skips the four params of a non-matching entry. The table length must be a
                // multiple of five, or a match in a short final group reads past the end.
                i += 4;
            }
        }

        int[] params = new int[4];
        params[0] = param0;
        params[1] = param1;
        params[2] = param2;
        params[3] = param3;
        // An empty skinTable, or one without this id, falls back to paramsDefault, whose first
        // value selects the mode the same way.
        if (imageSkinFound) {
            return loadTransformedImage(index, params);
        } else {
            // No entry for this image: use the default transform
            return loadTransformedImage(index, paramsDefault);
        }
    }
    // </editor-fold>

    /**
     * Load a transformed image using modifier functions and specified parameters
     *
     * @param index index to be transformed
     * @param params parameters which describe the transformation, params[0] selects the mode
     * @return the transformed image
     */
    public Image loadTransformedImage(int index, int[] params) {

        // PNG sizes and chunk lengths
        int headerLen = 8;
        // PNG layout: an 8-byte signature, then chunks each made of a 4-byte length, a 4-byte
        // type, the data, and a 4-byte CRC over the type and data.
        int chunkLenLength = 4;
        int chunkTypeLength = 4;
        int chunkCRCLength = 4;

        // The long size is cast to int; the table values are all small enough that this never
        // truncates.
        int totalImageLen = (int) getImageSize(index);
        InputStream transformIs = null;
        byte[] buffer = null;
        try {
            transformIs = openImageStream(index);
            buffer = new byte[totalImageLen];
            // The loop is needed because a single read may return fewer bytes than asked for. It
            // ends at the listed size or at end of stream, and a shorter file leaves the tail of
            // the buffer zero-filled.
            int bytesRead = 0;
            int n;
            while (bytesRead < totalImageLen && (n = transformIs.read(buffer, bytesRead, totalImageLen - bytesRead)) > 0) bytesRead += n;
        } catch (IOException ioe) {
            System.err.println("Error loading and transforming image: " + basePath + getResourceName(index) + ": " + ioe.toString());
            return null;
        } finally {
            // The stream is closed on both the success and failure paths; a failure while closing
            // is ignored because the bytes are already in memory.
            if (transformIs != null) {
                try { transformIs.close(); } catch (IOException e2) {}
            }
        }

        // Check the PNG signature
        if (unsignedByte(buffer[0]) == 0x89 && unsignedByte(buffer[1]) == 0x50 && unsignedByte(buffer[2]) == 0x4E &&
            unsignedByte(buffer[3]) == 0x47 && unsignedByte(buffer[4]) == 0x0D && unsignedByte(buffer[5]) == 0x0A &&
            unsignedByte(buffer[6]) == 0x1A && unsignedByte(buffer[7]) == 0x0A) {

        } else {
            // The eight bytes checked are the fixed PNG signature, 0x89, "PNG", CR, LF, 0x1A, LF;
            // any other resource returns null here before any parsing.
            System.out.println("PNG Signature not found");
            return null;
        }

        // Read header information
        int chunkLen = readInt(buffer, headerLen);
        // IHDR must be the first chunk, so its length sits at offset 8 and its type at offset 12.
        String chunkType = readChunkType(buffer, headerLen + chunkTypeLength);

        // Zero defaults make the format check below fail when the first chunk is not a non-empty
        // IHDR.
        byte bitDepth = 0;
        byte colorType = 0;
        if (chunkLen > 0 && chunkType.equals("IHDR")) {
            // IHDR data starts at offset 16. Width and height take its first 8 bytes, so bit depth
            // is at 24 and colour type at 25 in the file.
            int chunkIdx = headerLen + chunkLenLength + chunkTypeLength;
            bitDepth = buffer[chunkIdx + 8];
            colorType = buffer[chunkIdx + 9];
        }
        // Only indexed-colour images with 4 or 8 bit depth are supported
        if ((bitDepth == 4 || bitDepth == 8) && colorType == 3) {
            // Read through the file until we find the PLTE chunk
            int paletteOffset = 0;
            // The palette position stays 0 when no PLTE chunk is found. Since chunks start at
            // offset 8, 0 can serve as a "not found" marker for the CRC step below.
            int paletteLen = 0;

            // The chunk walk starts at the first chunk, IHDR. A 13-byte IHDR moves the offset to 8
            // + 4 + 4 + 13 + 4, which is 33.
            int chunkOffset = headerLen;
            int chunkLength;
            do {
                chunkLength = readInt(buffer, chunkOffset);
                String curChunkType = readChunkType(buffer, chunkOffset + chunkLenLength);
                // Check if we're at the palette chunk
                if (curChunkType.equals("PLTE")) {
                    // paletteOffset points at the PLTE length field; the RGB triples begin 8 bytes
                    // later, which is why each transform call adds the length and type sizes.
                    paletteOffset = chunkOffset;
                    paletteLen = chunkLength;
                    break;
                } else {  // Advance to the next chunk
                    chunkOffset = chunkOffset + chunkLenLength + chunkTypeLength + chunkLength + chunkCRCLength;
                }
            } while (chunkOffset < totalImageLen); // SanityCheck to prevent infinite loop

            // Every mode edits the palette in place as R,G,B byte triples and leaves pixel data
            // untouched. A missing PLTE gives a length of 0, so the loops do nothing.
            switch (params[0]) {  // Check if we are shifting or palette mapping
                // Mode 0 still goes through the CRC rewrite and byte-array decode, giving the same
                // picture as loadImage.
                case 0: // Plain image

                    break;
                case 1: // RGB offset, params = {mode, redChange, greenChange, blueChange}
                    applyRgbOffset(buffer, paletteOffset + chunkLenLength + chunkTypeLength, paletteLen, params);
                    break;
                case 2: // RGB multiply
                    applyRgbScale(buffer, paletteOffset + chunkLenLength + chunkTypeLength, paletteLen, params);
                    break;
                case 3:  // HSL channel adjust
                    applyHslShift(buffer, paletteOffset + chunkLenLength + chunkTypeLength, paletteLen, params);
                    break;
                case 4:  // Palette Swap

                    applyPaletteMap(buffer, paletteOffset + chunkLenLength + chunkTypeLength, paletteLen, params);
                    break;
                // An unknown mode returns null without decoding anything.
                default:
                    return null;
            }

            // The CRC is rewritten only when PLTE was found; without the new CRC, a decoder that
            // checks chunk checksums could reject the edited file.
            if (paletteOffset > 0) {
                // Recompute the chunk CRC code
                int crc = computeCrc(buffer, paletteOffset + chunkLenLength, paletteLen + chunkTypeLength);
                int chunkStart = paletteOffset + chunkLenLength + chunkTypeLength + paletteLen;
                // The CRC is written back big-endian, most significant byte first, into the four
                // bytes right after the palette data.
                buffer[chunkStart] = (byte) ((crc & 0xff000000) >>> 24);
                buffer[chunkStart + 1] = (byte) ((crc & 0x00ff0000) >>> 16);
                buffer[chunkStart + 2] = (byte) ((crc & 0x0000ff00) >>> 8);
                buffer[chunkStart + 3] = (byte) (crc & 0x000000ff);
            }

            Image transImage = null;
            try {
                // The whole buffer, including every chunk after PLTE, is decoded; a null result or
                // an exception falls through to the final null return.
                transImage = Image.createImage(buffer, 0, totalImageLen);
                if (transImage != null) {
                    return transImage;
                }
                System.out.println("FAIL: Image from shifted byte array is null");
            } catch (Exception me) {
                System.out.println("ERROR: Error loading Image with transform: " + basePath + getResourceName(index) + ": " + me.toString());
                me.printStackTrace();
            }
        } else {
            // This branch covers both a missing IHDR and an unsupported format, such as truecolour
            // or 2-bit indexed, so the message is printed in either case.
            System.out.println("Unable to read IHDR information");
            return null;
        }
        return null;
    }

    /*
    Clamp a colour component to 0..255
     */
    private int clampColor(int value) {
        // For example, 300 gives 255 and -20 gives 0, so the result always fits in an unsigned
        // byte.
        if (value < 0) {
            return 0;
        } else if (value > 255) {
            return 255;
        }
        return value;
    }

    // Returns the offset of the palette entry closest to the given colour
    private int findNearestColor(int[] palette, int red, int green, int blue) {
        // palette is a flat list of RGB triples. The result is the position of the red value of
        // the closest triple, always a multiple of 3, not the entry number.
        int dr, dg, db;
        int distance;
        // This start is larger than the maximum possible squared distance, 3 × 255² = 195075, so
        // the first triple is always taken when the palette is not empty. An empty palette returns
        // 0.
        int bestDistance = 16777215;
        int match = 0;

        for (int i = 0; i < palette.length; i += 3) {
            dr = palette[i] - red;
            dg = palette[i + 1] - green;
            db = palette[i + 2] - blue;
            // Squared Euclidean distance. For example, colour (200,200,200) is 120000 from black
            // and 9075 from white, so with palette {0,0,0, 255,255,255} the result is 3.
            distance = dr * dr + dg * dg + db * db;
            // The comparison is strict, so on a tie the earlier triple is kept; an exact match
            // returns at once, since nothing can be closer.
            if (distance < bestDistance) {
                match = i;
                bestDistance = distance;
                if (0 == distance) {
                    return i;
                }
            }
        }
        return match;
    }

    /*
    Swap palette
     */
    private void applyPaletteMap(byte[] buffer, int chunkStart, int chunkLen, int[] params) {
        // params[2] picks a palette set, and row 0 of that set is the reference palette that each
        // colour is matched against. params[1] picks the row whose triple at the same position
        // replaces the colour, so that row must be at least as long as row 0.
        int offset;
        int red, green, blue;
        int matchingIndex;
        int updatedRed, updatedGreen, updatedBlue;

        int[][] palette = paletteSets[params[2]];

        for (offset = 0; offset < chunkLen; offset += 3) {
            red = buffer[chunkStart + offset] & 0xff;
            green = buffer[chunkStart + offset + 1] & 0xff;
            blue = buffer[chunkStart + offset + 2] & 0xff;
            // Entries with red and blue above 253 and no green are left alone
            if (red <= 253 || green != 0 || blue <= 253) {
                // For example, (254,0,254) is left as it is, while (253,0,255) is matched and
                // replaced, because only one of red or blue is above 253.
                matchingIndex = findNearestColor(palette[0], red, green, blue);
                // Assign new color values
                updatedRed = palette[params[1]][matchingIndex] & 0xff;
                updatedGreen = palette[params[1]][matchingIndex + 1] & 0xff;
                updatedBlue = palette[params[1]][matchingIndex + 2] & 0xff;

                updatedRed = clampColor(updatedRed);
                updatedGreen = clampColor(updatedGreen);
                updatedBlue = clampColor(updatedBlue);

                buffer[chunkStart + offset] = (byte) (updatedRed & 0xff);
                buffer[chunkStart + offset + 1] = (byte) (updatedGreen & 0xff);
                buffer[chunkStart + offset + 2] = (byte) (updatedBlue & 0xff);
            }
        }
    }

    /**
     * Adds signed per-channel deltas from params[1..3] to every palette entry and clamps the
     * result. For example, (100,200,250) with +30 on each channel becomes (130,230,255). Unlike
     * the swap and HSL modes, no colour is skipped.
     */
    private void applyRgbOffset(byte[] buffer, int chunkStart, int chunkLen, int[] params) {
        int offset;
        int r, g, b;
        int rmod, gmod, bmod;

        int redChange = params[1];
        int greenChange = params[2];
        int blueChange = params[3];


        for (offset = 0; offset < chunkLen; offset += 3) {
            r = buffer[chunkStart + offset] & 0xff;
            g = buffer[chunkStart + offset + 1] & 0xff;
            b = buffer[chunkStart + offset + 2] & 0xff;

            rmod = clampColor(r + redChange);
            gmod = clampColor(g + greenChange);
            bmod = clampColor(b + blueChange);

            buffer[chunkStart + offset] = (byte) (rmod & 0xff);
            buffer[chunkStart + offset + 1] = (byte) (gmod & 0xff);
            buffer[chunkStart + offset + 2] = (byte) (bmod & 0xff);
        }

    }

    /**
     * The multipliers in params[1..3] are 8.8 fixed point, so 256 means 1.0; the shifts reduce
     * r*m/256. For example, red 200 with 128 gives 100, and with 384 gives 300, clamped to 255.
     */
    private void applyRgbScale(byte[] buffer, int offset, int chunkLen, int[] params) {
        int temp;

        int r, g, b;
        int r1, g1, b1;
        int rmod, gmod, bmod;
        int redMultiplier = params[1];
        int greenMultiplier = params[2];
        int blueMultiplier = params[3];

        for (temp = 0; temp < chunkLen; temp += 3) {
            r = buffer[offset + temp] & 0xff;
            g = buffer[offset + temp + 1] & 0xff;
            b = buffer[offset + temp + 2] & 0xff;

            r1 = r << 8;
            g1 = g << 8;
            b1 = b << 8;

            // A negative multiplier gives a negative product that the clamp turns into 0. The
            // product stays within int range only for multipliers below about 32896, since r<<8
            // can reach 65280.
            rmod = clampColor(r1 * redMultiplier >> 16);
            gmod = clampColor(g1 * greenMultiplier >> 16);
            bmod = clampColor(b1 * blueMultiplier >> 16);

            buffer[offset + temp] = (byte) (rmod & 0xff);
            buffer[offset + temp + 1] = (byte) (gmod & 0xff);
            buffer[offset + temp + 2] = (byte) (bmod & 0xff);
        }
    }

    /**
     * Class.getResourceAsStream resolves a relative name against this class's package and a name
     * starting with "/" from the classpath root. It returns null when nothing is found.
     */
    public InputStream openImageStream(int index) {
        return getClass().getResourceAsStream(basePath + getResourceName(index));
    }

    /*
    Convert RGB (0..255) to hue (0..359), saturation and lightness (0..100), in fixed point with 11 fraction bits
     */
    private void rgbToHsl(int red, int green, int blue, int[] hsl) {
        // Inputs are scaled so that 255 maps to 2048: 522240 is 255 × 2048, so (red<<22)/522240
        // equals red × 2048 / 255. Lightness is the mean of max and min in the same scale.
        int hue = 0;
        int saturation;
        int r = (red << 22) / 522240;
        int g = (green << 22) / 522240;
        int b = (blue << 22) / 522240;
        int min = Math.min(r, Math.min(g, b));
        int max = Math.max(r, Math.max(g, b));
        int delta = max - min;
        int lightness = max + min >> 1;
        if (delta == 0) {
            hue = 0;
            saturation = 0;
        } else {
            // This is the HSL saturation formula with 4096 standing for 2.0: delta/(max+min) at or
            // below half lightness, otherwise delta/(2 − max − min).
            if (lightness <= 1024) {
                saturation = (delta << 11) / (max + min);
            } else {
                saturation = (delta << 11) / (4096 - max - min);
            }
            // Each channel's distance from max is divided by 6 (12288 is 6 × 2048) and offset by
            // half of delta. 682 and 1365 are one third and two thirds of a turn, so the hue stays
            // in 0..2048.
            int halfDelta = (delta << 11) / 4096;
            int deltaRed = ((((max - r) << 11) / 12288 + halfDelta) << 11) / delta;
            int deltaGreen = ((((max - g) << 11) / 12288 + halfDelta) << 11) / delta;
            int deltaBlue = ((((max - b) << 11) / 12288 + halfDelta) << 11) / delta;
            if (r == max) {
                hue = deltaBlue - deltaGreen;
            } else if (g == max) {
                hue = 682 + deltaRed - deltaBlue;
            } else if (b == max) {
                hue = 1365 + deltaGreen - deltaRed;
            }
            if (hue < 0) {
                hue += 2048;
            }
            if (hue > 2048) {
                hue -= 2048;
            }
        }
        // 735232 is 359 × 2048 and 204800 is 100 × 2048. Adding 1024 before the shift rounds to
        // the nearest whole number. For example, pure red (255,0,0) becomes hue 0, saturation 2048
        // and lightness 1024, which gives (0, 100, 50).
        hsl[0] = hue * 735232 >> 11;
        hsl[1] = saturation * 204800 >> 11;
        hsl[2] = lightness * 204800 >> 11;
        hsl[0] += 1024;
        hsl[1] += 1024;
        hsl[2] += 1024;
        hsl[0] >>= 11;
        hsl[1] >>= 11;
        hsl[2] >>= 11;
    }

    /*
    Convert hue (0..359), saturation and lightness (0..100) back to RGB (0..255)
     */
    private void hslToRgb(int hue, int saturation, int lightness, int[] rgb) {
        // Uses the same scale factors as rgbToHsl in reverse, so (0,100,50) gives h 0, s 2048 and
        // l 1024, hence q 2048 and p 0. The channels come out as red 255, green 0 and blue 0,
        // matching the input of the rgbToHsl example.
        int h = (hue << 22) / 735232;
        int s = (saturation << 22) / 204800;
        int l = (lightness << 22) / 204800;
        int blue;
        int green;
        int red;
        // Zero saturation means a grey, so all three channels take the lightness scaled back to
        // 0..255 without using hue.
        if (s == 0) {
            int gray = l * 522240 >> 11;
            blue = gray;
            green = gray;
            red = gray;
        } else {
            int q;
            // q is the top of the channel range, l(1+s) below half lightness and l+s−ls above. p =
            // 2l − q is the bottom, and each channel is looked up a third of a turn apart.
            if (l < 1024) {
                q = l * (2048 + s) >> 11;
            } else {
                q = l + s - (s * l >> 11);
            }
            int p = (l << 1) - q;
            red = 522240 * hueToChannel(p, q, h + 682) >> 11;
            green = 522240 * hueToChannel(p, q, h) >> 11;
            blue = 522240 * hueToChannel(p, q, h - 682) >> 11;
        }
        // Adding 1024 before the shift rounds each channel to the nearest whole number, so 522240
        // becomes 255.
        rgb[0] = red + 1024 >> 11;
        rgb[1] = green + 1024 >> 11;
        rgb[2] = blue + 1024 >> 11;
    }

    /**
     * Works on a hue in 0..2048 fixed point and wraps once into range. It rises from p to q over
     * the first sixth, holds q up to half a turn, and falls back to p by two thirds (1365). After
     * that it returns p.
     */
    private int hueToChannel(int p, int q, int h) {
        if (h < 0) {
            h += 2048;
        }
        if (h > 2048) {
            h -= 2048;
        }
        int sixH = 12288 * h >> 11;
        if (sixH < 2048) {
            return p + ((q - p) * sixH >> 11);
        }
        if (4096 * h >> 11 < 2048) {
            return q;
        }
        if (6144 * h >> 11 < 4096) {
            return p + ((q - p) * ((1365 - h) * 12288 >> 11) >> 11);
        }
        return p;
    }

    /*
    Shift hue, saturation and lightness of each palette entry
     */
    private void applyHslShift(byte[] buffer, int chunkStart, int chunkLen, int[] params) {
        // params[1] is a hue shift in degrees, and params[2] and params[3] move saturation and
        // lightness by a percentage of the distance to 0 (when negative) or to 100 (when
        // positive). Entries matching the skip rule keep their bytes.
        int offset;
        int red, green, blue;
        int hueShift = params[1];
        int saturationShift = params[2];
        int lightnessShift = params[3];
        int[] rgb = {0, 0, 0};
        int[] hsl = {0, 0, 0};

        for (offset = 0; offset < chunkLen; offset += 3) {
            red = buffer[chunkStart + offset] & 0xff;
            green = buffer[chunkStart + offset + 1] & 0xff;
            blue = buffer[chunkStart + offset + 2] & 0xff;
            // Entries with red and blue above 253 and no green are left alone
            if (red <= 253 || green != 0 || blue <= 253) {
                rgbToHsl(red, green, blue, hsl);
                hueShift = clamp(hueShift, -180, 180);
                hsl[0] += hueShift;
                // The shifted hue wraps around the circle, so 350 + 30 gives 20, not 380.
                hsl[0] = wrap(hsl[0], 0, 359);
                saturationShift = clamp(saturationShift, -100, 100);
                int saturationDelta;
                if (saturationShift < 0) {
                    // Scales the current value by the shift fraction: with lightness 50 and shift
                    // −50, the result is 1024 × −102400, which after >>22 gives −25, so lightness
                    // becomes 25.
                    saturationDelta = (hsl[1] << 22) / 204800 * (saturationShift << 11);
                } else {
                    saturationDelta = ((204800 - (hsl[1] << 11)) << 11) / 204800 * (saturationShift << 11);
                }
                hsl[1] += saturationDelta >> 22;
                hsl[1] = clamp(hsl[1], 0, 100);
                lightnessShift = clamp(lightnessShift, -100, 100);
                int lightnessDelta;
                if (lightnessShift < 0) {
                    lightnessDelta = (hsl[2] << 22) / 204800 * (lightnessShift << 11);
                } else {
                    // This works toward 100. With lightness 50 and shift +50, the remaining range
                    // 50 gives 1024 × 102400, which after >>22 is 25, so lightness becomes 75.
                    lightnessDelta = ((204800 - (hsl[2] << 11)) << 11) / 204800 * (lightnessShift << 11);
                }
                hsl[2] += lightnessDelta >> 22;
                hsl[2] = clamp(hsl[2], 0, 100);
                hslToRgb(hsl[0], hsl[1], hsl[2], rgb);
                buffer[chunkStart + offset] = (byte) (rgb[0] & 0xff);
                buffer[chunkStart + offset + 1] = (byte) (rgb[1] & 0xff);
                buffer[chunkStart + offset + 2] = (byte) (rgb[2] & 0xff);
            }
        }
    }

    /**
     * Bounds are inclusive; a value already inside min..max is returned as it is.
     */
    private int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    // Wraps value into min..max by adding or subtracting the range size
    private int wrap(int value, int min, int max) {
        // Moves value by the range size (max − min + 1) until it falls inside. For example,
        // wrap(-10, 0, 359) gives 350 and wrap(380, 0, 359) gives 20; the loops handle values
        // several ranges away.
        if (value < min) {
            while (value < min) {
                value += max - min + 1;
            }
        } else if (value > max) {
            while (value > max) {
                value -= max - min + 1;
            }
        }
        return value;
    }

    /**
     * Set 0 of paletteSets. Each row is a flat RGB triple list, and row 0 is the reference that
     * palette-swap mode matches colours against.
     */
    public final static int[][] palettePlain = {{1, 106, 203, 2, 125, 239, 2, 82, 154, 238, 247, 255, 0, 64, 116, 0, 44, 80, 0, 25, 45, 7, 147, 253, 1, 12, 20, 50, 134, 187, 56, 180, 254, 8, 175, 254, 16, 214, 254, 72, 245, 254, 247, 255, 255, 255, 255, 255},
                                         {1, 106, 0, 2, 125, 0, 2, 82, 0, 238, 247, 255, 0, 64, 0, 0, 44, 0, 0, 25, 0, 7, 147, 0, 1, 12, 0, 50, 134, 51, 56, 180, 56, 8, 175, 3, 16, 214, 50, 72, 245, 137, 247, 255, 255, 255, 255, 255},
                                         {106, 89, 3, 125, 105, 2, 82, 69, 1, 238, 247, 255, 64, 53, 2, 44, 36, 2, 25, 21, 1, 147, 124, 0, 12, 10, 0, 134, 129, 0, 180, 168, 0, 175, 145, 0, 214, 176, 0, 245, 222, 0, 247, 255, 255, 255, 255, 255},
                                         {106, 77, 0, 125, 91, 0, 82, 60, 0, 238, 163, 0, 64, 46, 0, 44, 32, 0, 25, 18, 0, 147, 105, 0, 12, 9, 0, 132, 92, 0, 178, 124, 0, 175, 121, 0, 213, 144, 0, 242, 162, 0, 247, 255, 255, 255, 255, 255},
                                         {39, 37, 43, 68, 64, 74, 33, 31, 36, 127, 127, 127, 0, 0, 0, 0, 0, 0, 0, 0, 0, 98, 93, 107, 0, 0, 0, 108, 103, 112, 127, 127, 127, 124, 117, 127, 143, 143, 143, 175, 175, 175, 247, 255, 255, 255, 255, 255},
                                         {116, 13, 3, 137, 15, 2, 90, 10, 1, 255, 167, 0, 70, 7, 2, 48, 5, 2, 27, 3, 1, 161, 19, 0, 13, 2, 0, 147, 43, 0, 198, 51, 0, 192, 20, 0, 235, 25, 0, 255, 61, 0, 247, 255, 255, 255, 255, 255},
                                         {156, 148, 171, 185, 175, 202, 121, 115, 132, 255, 255, 255, 92, 87, 101, 63, 60, 70, 36, 34, 39, 216, 205, 235, 18, 17, 19, 232, 221, 240, 255, 255, 255, 248, 234, 255, 255, 255, 255, 255, 255, 255, 247, 255, 255, 255, 255, 255}
                                        };

    /**
     * Set 1 of paletteSets; mode 4 matches against row 0 and takes the replacement colours from
     * the row named by params[1].
     */
    public final static int[][] paletteWarm = {{24, 6, 1, 69, 5, 3, 55, 7, 35, 92, 3, 2, 37, 29, 26, 55, 26, 14, 109, 2, 1, 47, 40, 38, 71, 37, 22, 146, 6, 4, 112, 24, 19, 162, 4, 2, 76, 64, 56, 220, 7, 4, 108, 61, 38, 232, 7, 4, 159, 50, 32, 125, 73, 44, 143, 84, 53, 111, 101, 99, 0, 0, 0, 140, 108, 81, 173, 129, 93, 144, 138, 135, 195, 134, 91, 220, 147, 97, 233, 167, 116, 245, 204, 135, 253, 218, 160, 249, 229, 186, 251, 251, 215, 160, 160, 163},
                                        {10, 20, 1, 28, 57, 3, 22, 45, 35, 37, 75, 2, 37, 29, 26, 55, 26, 14, 44, 89, 1, 47, 40, 38, 71, 37, 22, 58, 120, 4, 112, 24, 19, 65, 133, 2, 76, 64, 56, 88, 180, 4, 108, 61, 38, 93, 190, 4, 159, 50, 32, 125, 73, 44, 143, 84, 53, 111, 101, 99, 0, 0, 0, 140, 108, 81, 173, 129, 93, 144, 138, 135, 195, 134, 91, 220, 147, 97, 233, 167, 116, 245, 204, 135, 253, 218, 160, 249, 229, 186, 251, 251, 215, 160, 160, 163},
                                        {10, 16, 25, 28, 39, 70, 22, 33, 57, 37, 51, 93, 37, 29, 26, 55, 26, 14, 44, 60, 109, 47, 40, 38, 71, 37, 22, 59, 81, 147, 112, 24, 19, 65, 89, 163, 76, 64, 56, 88, 122, 221, 108, 61, 38, 93, 128, 233, 159, 50, 32, 125, 73, 44, 143, 84, 53, 111, 101, 99, 0, 0, 0, 140, 108, 81, 173, 129, 93, 144, 138, 135, 195, 134, 91, 220, 147, 97, 233, 167, 116, 245, 204, 135, 253, 218, 160, 249, 229, 186, 251, 251, 215, 160, 160, 163},
                                        {24, 28, 25, 69, 69, 70, 55, 58, 57, 92, 88, 93, 37, 29, 26, 55, 26, 14, 109, 102, 109, 47, 40, 38, 71, 37, 22, 146, 140, 147, 112, 24, 19, 162, 153, 163, 76, 64, 56, 220, 210, 221, 108, 61, 38, 232, 221, 233, 159, 50, 32, 125, 73, 44, 143, 84, 53, 111, 101, 99, 0, 0, 0, 140, 108, 81, 173, 129, 93, 144, 138, 135, 195, 134, 91, 220, 147, 97, 233, 167, 116, 245, 204, 135, 253, 218, 160, 249, 229, 186, 251, 251, 215, 160, 160, 163},
                                        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 37, 29, 26, 55, 26, 14, 0, 0, 0, 47, 40, 38, 71, 37, 22, 44, 33, 46, 112, 24, 19, 75, 58, 77, 76, 64, 56, 187, 168, 189, 108, 61, 38, 211, 189, 213, 159, 50, 32, 125, 73, 44, 143, 84, 53, 111, 101, 99, 0, 0, 0, 140, 108, 81, 173, 129, 93, 144, 138, 135, 195, 134, 91, 220, 147, 97, 233, 167, 116, 245, 204, 135, 253, 218, 160, 249, 229, 186, 251, 251, 215, 160, 160, 163},
                                        {24, 28, 0, 69, 69, 0, 55, 58, 0, 92, 88, 0, 37, 29, 26, 55, 26, 14, 109, 102, 0, 47, 40, 38, 71, 37, 22, 146, 140, 0, 112, 24, 19, 162, 153, 0, 76, 64, 56, 220, 210, 0, 108, 61, 38, 232, 221, 0, 159, 50, 32, 125, 73, 44, 143, 84, 53, 111, 101, 99, 0, 0, 0, 140, 108, 81, 173, 129, 93, 144, 138, 135, 195, 134, 91, 220, 147, 97, 233, 167, 116, 245, 204, 135, 253, 218, 160, 249, 229, 186, 251, 251, 215, 160, 160, 163}
                                       };

    /**
     * Set 2 of paletteSets; each row lists colours in the same order as its row 0.
     */
    public final static int[][] paletteCool = {{31, 4, 0, 0, 30, 70, 69, 17, 0, 93, 30, 0, 103, 40, 9, 92, 54, 31, 119, 48, 11, 129, 57, 18, 105, 66, 43, 143, 66, 23, 157, 76, 32, 0, 0, 0, 173, 86, 37, 157, 97, 52, 185, 97, 48, 206, 111, 56, 219, 123, 67, 182, 145, 107, 233, 132, 68, 219, 140, 84, 244, 139, 74, 255, 151, 85, 255, 164, 93, 255, 187, 110, 255, 205, 124, 255, 213, 128, 255, 226, 137, 255, 238, 147, 255, 248, 153, 255, 255, 172, 255, 255, 210, 160, 160, 163},
                                        {90, 31, 4, 102, 39, 10, 107, 42, 13, 124, 52, 22, 136, 60, 28, 145, 65, 33, 148, 67, 35, 159, 74, 41, 160, 75, 41, 171, 81, 47, 183, 89, 53, 82, 27, 0, 193, 96, 59, 196, 97, 60, 205, 103, 65, 220, 113, 71, 230, 119, 75, 234, 122, 77, 236, 123, 78, 238, 125, 79, 241, 128, 81, 246, 136, 89, 249, 142, 96, 253, 156, 112, 254, 169, 127, 254, 174, 134, 254, 183, 144, 255, 190, 154, 255, 196, 160, 255, 200, 166, 255, 203, 169, 239, 126, 80},
                                        {110, 29, 9, 120, 36, 9, 124, 40, 10, 138, 50, 12, 148, 58, 14, 155, 64, 16, 157, 65, 17, 165, 72, 20, 165, 72, 20, 172, 77, 23, 180, 83, 27, 104, 24, 8, 188, 89, 31, 191, 91, 32, 197, 95, 35, 209, 104, 42, 218, 111, 48, 223, 115, 51, 225, 117, 52, 227, 119, 54, 231, 122, 57, 237, 129, 63, 241, 134, 68, 249, 148, 83, 253, 162, 100, 254, 168, 108, 254, 177, 120, 254, 185, 131, 254, 191, 139, 255, 196, 146, 255, 199, 149, 229, 120, 55},
                                        {97, 46, 30, 115, 55, 35, 123, 59, 37, 146, 71, 44, 159, 78, 48, 166, 83, 51, 168, 84, 51, 175, 90, 54, 176, 91, 55, 182, 97, 58, 188, 104, 61, 86, 41, 27, 193, 111, 65, 195, 113, 66, 199, 117, 68, 211, 127, 74, 224, 132, 76, 231, 136, 79, 234, 139, 83, 236, 141, 86, 239, 147, 92, 242, 154, 102, 244, 161, 111, 247, 175, 131, 249, 186, 147, 250, 191, 153, 251, 199, 164, 253, 205, 174, 253, 210, 180, 254, 214, 186, 255, 216, 189, 238, 145, 90},
                                        {109, 42, 13, 120, 49, 20, 125, 52, 23, 140, 62, 32, 151, 69, 39, 159, 75, 44, 161, 77, 46, 171, 83, 53, 172, 84, 53, 181, 90, 59, 191, 98, 67, 104, 39, 10, 200, 105, 74, 203, 107, 76, 209, 113, 81, 221, 123, 90, 229, 131, 98, 233, 135, 102, 235, 137, 104, 237, 138, 106, 240, 142, 110, 245, 150, 118, 249, 156, 125, 253, 169, 141, 254, 180, 155, 254, 185, 161, 255, 192, 170, 255, 199, 178, 255, 203, 184, 255, 207, 189, 255, 209, 192, 238, 140, 108},
                                        {131, 63, 26, 143, 70, 31, 149, 74, 33, 166, 84, 40, 178, 91, 45, 187, 97, 49, 190, 99, 50, 201, 106, 55, 202, 106, 55, 213, 114, 60, 225, 122, 66, 124, 58, 22, 236, 130, 72, 239, 132, 74, 245, 137, 78, 254, 149, 88, 254, 159, 97, 254, 163, 101, 254, 166, 104, 254, 167, 105, 254, 171, 110, 254, 179, 118, 254, 184, 124, 254, 194, 136, 254, 203, 149, 254, 207, 155, 254, 213, 165, 254, 218, 173, 253, 222, 180, 253, 225, 185, 253, 227, 188, 254, 169, 107},
                                        {117, 58, 25, 129, 65, 28, 134, 68, 29, 150, 77, 32, 161, 84, 35, 170, 90, 37, 173, 92, 37, 184, 99, 40, 185, 99, 41, 196, 107, 44, 208, 116, 49, 110, 53, 23, 219, 125, 55, 222, 128, 57, 228, 134, 61, 238, 146, 72, 243, 157, 83, 245, 163, 89, 246, 166, 93, 247, 168, 95, 248, 174, 102, 250, 185, 116, 251, 193, 126, 252, 208, 145, 253, 219, 160, 253, 224, 166, 253, 231, 175, 253, 237, 182, 253, 241, 188, 253, 244, 192, 254, 246, 195, 247, 171, 99},
                                        {92, 51, 34, 105, 58, 37, 111, 61, 38, 130, 70, 41, 143, 76, 44, 153, 81, 46, 157, 83, 47, 169, 90, 50, 170, 90, 50, 183, 97, 53, 197, 105, 57, 84, 47, 32, 209, 113, 61, 213, 115, 62, 220, 120, 65, 234, 133, 75, 243, 145, 86, 246, 152, 92, 247, 155, 95, 248, 158, 97, 249, 164, 103, 252, 175, 115, 253, 183, 123, 255, 196, 135, 255, 208, 145, 255, 213, 149, 255, 221, 154, 255, 227, 159, 255, 232, 162, 255, 236, 165, 255, 238, 166, 249, 160, 100},
                                        {123, 34, 7, 132, 43, 12, 137, 47, 14, 150, 59, 21, 159, 68, 27, 165, 74, 31, 167, 76, 32, 175, 84, 38, 176, 85, 38, 183, 92, 44, 192, 101, 53, 117, 28, 4, 202, 111, 62, 205, 114, 65, 212, 120, 72, 224, 133, 87, 233, 143, 100, 236, 149, 106, 238, 152, 110, 239, 154, 112, 242, 158, 118, 245, 167, 130, 247, 174, 139, 250, 187, 157, 252, 197, 171, 252, 201, 176, 253, 208, 185, 253, 214, 193, 254, 218, 199, 254, 221, 204, 255, 223, 206, 241, 156, 115},
                                        {58, 19, 10, 69, 26, 11, 73, 29, 11, 88, 38, 13, 99, 44, 14, 107, 49, 14, 109, 50, 15, 120, 57, 15, 120, 57, 16, 131, 64, 17, 143, 71, 18, 50, 15, 9, 155, 79, 20, 158, 81, 20, 166, 86, 22, 180, 95, 24, 189, 102, 27, 192, 105, 28, 195, 107, 30, 198, 109, 31, 204, 115, 36, 208, 124, 46, 208, 129, 55, 207, 140, 74, 211, 153, 94, 213, 160, 105, 219, 174, 125, 224, 188, 144, 227, 198, 159, 231, 206, 171, 232, 211, 178, 201, 112, 33},
                                        {128, 50, 19, 141, 59, 25, 146, 63, 28, 163, 75, 36, 175, 83, 41, 183, 89, 46, 186, 91, 47, 194, 97, 51, 195, 98, 52, 204, 105, 57, 215, 114, 64, 120, 45, 15, 225, 122, 70, 227, 124, 72, 233, 130, 77, 242, 140, 86, 247, 147, 92, 249, 150, 95, 250, 152, 96, 250, 153, 98, 252, 157, 101, 254, 165, 110, 255, 173, 118, 255, 189, 136, 255, 203, 153, 255, 210, 160, 255, 221, 173, 255, 230, 184, 255, 237, 192, 255, 243, 199, 255, 246, 202, 251, 155, 99},
                                        {94, 42, 31, 105, 49, 36, 110, 52, 39, 125, 62, 46, 136, 68, 51, 144, 74, 56, 147, 75, 57, 157, 82, 62, 158, 83, 63, 167, 90, 69, 177, 97, 75, 87, 38, 28, 188, 105, 83, 191, 108, 85, 199, 114, 91, 215, 126, 102, 227, 136, 111, 233, 141, 116, 235, 143, 118, 237, 145, 120, 242, 149, 124, 250, 158, 132, 254, 163, 137, 255, 176, 150, 255, 187, 161, 255, 191, 165, 255, 197, 172, 255, 203, 177, 255, 207, 182, 255, 210, 185, 255, 212, 187, 240, 147, 122}
                                       };

    /**
     * Set 3 of paletteSets; it has two rows, so params[1] must be 0 or 1 with this set.
     */
    public final static int[][] paletteDark = {{0, 0, 0, 14, 23, 40, 21, 37, 54, 34, 38, 47, 98, 36, 7, 37, 55, 76, 49, 69, 91, 73, 77, 85, 60, 81, 102, 69, 89, 111, 72, 92, 116, 154, 75, 36, 83, 102, 125, 0, 0, 0, 87, 109, 133, 97, 117, 142, 114, 114, 114, 114, 132, 154, 211, 111, 59, 127, 147, 169, 224, 121, 70, 140, 157, 177, 144, 162, 185, 247, 135, 80, 163, 171, 183, 252, 147, 88, 157, 177, 200, 165, 184, 208, 177, 196, 215, 255, 176, 114, 193, 215, 240, 254, 220, 162},
                                        {0, 0, 0, 48, 9, 2, 67, 15, 3, 60, 15, 3, 98, 36, 7, 95, 22, 5, 114, 28, 5, 111, 31, 5, 130, 32, 6, 141, 36, 7, 147, 37, 7, 154, 75, 36, 160, 41, 7, 0, 0, 0, 170, 44, 8, 182, 47, 8, 153, 46, 7, 199, 53, 9, 211, 111, 59, 219, 59, 10, 224, 121, 70, 230, 63, 11, 240, 65, 11, 247, 135, 80, 241, 68, 11, 252, 147, 88, 255, 71, 12, 255, 73, 12, 255, 78, 13, 255, 176, 114, 255, 86, 14, 254, 220, 162}
                                       };

    /**
     * Set 4 of paletteSets, with the same row layout as the other sets.
     */
    public final static int[][] paletteBright = {{2, 4, 1, 44, 30, 11, 61, 36, 18, 90, 53, 29, 114, 72, 44, 108, 81, 73, 138, 89, 63, 0, 0, 0, 151, 103, 83, 152, 110, 102, 172, 119, 86, 171, 120, 100, 183, 136, 108, 198, 143, 115, 195, 155, 127, 213, 157, 122, 213, 164, 134, 233, 173, 137, 212, 199, 183, 255, 182, 155, 254, 182, 158, 243, 193, 160, 236, 197, 177, 255, 194, 155, 255, 193, 168, 219, 214, 204, 255, 203, 178, 255, 212, 183, 255, 215, 172, 255, 219, 194, 255, 230, 203, 252, 252, 252},
                                          {70, 41, 26, 77, 51, 40, 81, 56, 46, 92, 67, 58, 111, 80, 67, 119, 84, 69, 137, 94, 72, 69, 40, 25, 158, 105, 77, 167, 110, 79, 180, 117, 83, 182, 119, 83, 197, 129, 90, 206, 136, 96, 212, 142, 102, 217, 146, 106, 221, 150, 110, 228, 158, 120, 236, 168, 131, 236, 168, 131, 236, 168, 131, 238, 171, 134, 239, 172, 136, 239, 173, 137, 240, 174, 138, 243, 179, 143, 244, 181, 145, 247, 188, 154, 247, 189, 155, 249, 195, 163, 251, 204, 174, 255, 221, 197},
                                          {34, 23, 15, 64, 40, 23, 72, 47, 27, 81, 60, 44, 95, 74, 56, 102, 78, 58, 118, 86, 58, 32, 22, 15, 137, 95, 60, 144, 99, 62, 152, 106, 67, 153, 107, 69, 159, 118, 83, 162, 126, 93, 167, 132, 100, 172, 136, 104, 177, 140, 106, 189, 149, 111, 204, 161, 119, 203, 160, 119, 203, 160, 119, 206, 163, 121, 208, 165, 123, 209, 166, 124, 210, 167, 125, 214, 172, 132, 215, 174, 133, 219, 180, 141, 219, 180, 141, 222, 185, 148, 226, 191, 156, 229, 196, 163},
                                          {29, 17, 10, 83, 51, 33, 92, 57, 38, 107, 69, 49, 120, 83, 62, 126, 88, 66, 142, 97, 71, 25, 15, 9, 165, 105, 74, 176, 110, 76, 186, 116, 81, 189, 119, 83, 200, 132, 95, 205, 140, 103, 210, 146, 108, 215, 150, 113, 219, 154, 117, 227, 161, 124, 235, 169, 132, 235, 169, 132, 235, 170, 132, 237, 171, 133, 238, 173, 135, 239, 174, 135, 239, 174, 136, 241, 177, 139, 242, 178, 139, 244, 181, 143, 244, 182, 143, 244, 185, 147, 243, 189, 155, 239, 198, 172},
                                          {71, 30, 9, 87, 56, 41, 96, 67, 53, 116, 85, 70, 144, 98, 75, 155, 101, 75, 176, 109, 76, 70, 28, 7, 196, 118, 78, 203, 120, 78, 213, 127, 84, 216, 130, 87, 223, 149, 114, 227, 159, 128, 231, 164, 132, 234, 166, 133, 237, 167, 133, 243, 171, 135, 248, 182, 149, 248, 182, 149, 249, 183, 149, 248, 185, 152, 249, 187, 155, 250, 188, 156, 250, 189, 158, 252, 193, 164, 252, 195, 166, 254, 199, 172, 253, 200, 173, 254, 203, 177, 255, 210, 185, 255, 221, 199},
                                          {2, 2, 1, 34, 25, 21, 49, 36, 30, 80, 57, 47, 108, 76, 63, 117, 82, 68, 140, 93, 77, 0, 0, 0, 165, 102, 85, 175, 105, 89, 188, 110, 93, 192, 111, 94, 209, 121, 103, 217, 128, 109, 223, 135, 114, 227, 140, 118, 231, 146, 123, 237, 156, 131, 243, 168, 142, 243, 168, 142, 243, 169, 143, 244, 171, 145, 245, 174, 148, 246, 175, 149, 246, 176, 150, 248, 181, 156, 248, 183, 157, 250, 189, 164, 250, 190, 165, 251, 195, 170, 252, 202, 179, 255, 215, 194}
                                         };


    /**
     * Indexed by params[2] in palette-swap mode: 0 plain, 1 warm, 2 cool, 3 dark, 4 bright; any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    public final static int[][][] paletteSets = {palettePlain, paletteWarm, paletteCool, paletteDark, paletteBright};

    /**
     * Fourteen rows of sixteen ints each.
     */
    public final static int[][] imageConfigs = {
        {1, 1, 80, 25, 66, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {1, 1, 80, 25, 71, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {1, 1, 80, 25, 66, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {1, 1, 80, 25, 71, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {1, 1, 120, 40, 66, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 120, 40, 71, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {4, 4, 120, 40, 66, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1},
        {4, 5, 120, 40, 71, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1},
        {5, 5, 250, 60, 72, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1},
        {5, 5, 250, 60, 74, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1},
        {7, 8, 400, 120, 70, 0, 1, 3000, 5, 9, 0, 10, 11, 0, 1, 1},
        {7, 7, 500, 120, 70, 1, 1, 3500, 5, 8, 0, 9, 11, 0, 1, 1},
        {2, 2, 250, 140, 48, 0, 1, 5500, 0, 2, 5000, 3, 5, 1, 1, 1},
        {5, 6, 250, 120, 48, 1, 1, 5000, 4, 6, 4000, 7, 9, 1, 1, 1}
    };

}
