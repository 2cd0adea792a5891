/*
 * Turns the hexadecimal text that JavaScript sends for printing into the bytes the printer gets.
 */
package mu.meituan.os.util;

public class HexDump {

    /**
     * Two digits, in either case, make one byte: "1b40" gives 0x1B 0x40.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
