/*
 * Computes the standard CRC-32 (reflected polynomial 0xEDB88320) of a byte range, building the
 * 256-entry table on first use.
 */
package unnamed;

public final class Crc32 {

    private static int[] crcTable;

    private static void buildCrcTable() {
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTable[n] = c;
        }
    }

    private static int crcUpdate(byte[] buffer, int offset, int length) {
        // Starts at all ones and crc32 inverts the result; for the ASCII bytes "123456789" this
        // yields 0xCBF43926.
        int c = -1;
        if (crcTable == null) {
            buildCrcTable();
        }
        for (int n = offset; n < length + offset; n++) {
            // Masking with 0xFF turns the sign-extended byte into a 0 to 255 index.
            c = crcTable[(c ^ buffer[n]) & 0xFF] ^ (c >>> 8);
        }
        return c;
    }

    public static int crc32(byte[] buffer, int offset, int length) {
        return ~crcUpdate(buffer, offset, length);
    }
}
