/*
 * Loads the game's text for one language from the resource "/lang" plus its number into the shared
 * strings array. The array has room for 98 entries. Each entry in the file is an unsigned short
 * length followed by that many UTF-8 bytes, which decodeUtf8 converts to a String.
 */
import java.io.DataInputStream;

public final class Strings {
    public static String[] strings;

    public static final void loadLanguage(int language) {
        // Language numbers of 6 and above fall back to 0.
        if (language >= 6) {
            language = 0;
        }

        try {
            DataInputStream dis = new DataInputStream(Class.forName("java.lang.Object")
                    .getResourceAsStream((new StringBuffer()).append("/lang").append(language).toString()));
            // The array is kept across calls. Loading another language rewrites slots 0 to 85 and
            // leaves 86 to 97 as language 0 filled them.
            if (strings == null) {
                strings = new String[98];
            }

            // The file must start with the count 86. Otherwise the method returns with the
            // existing strings kept.
            if (dis.readShort() != 86) {
                return;
            }

            for (int i = 0; i < 86; ++i) {
                strings[i] = null;
                byte[] data = new byte[dis.readUnsignedShort()];
                dis.readFully(data);
                strings[i] = decodeUtf8(data, data.length);
            }

            // The first language file carries extra strings
            if (language == 0) {
                int index = 86;
                for (int i = 0; i < 12; ++i) {
                    strings[index] = null;
                    byte[] data = new byte[dis.readUnsignedShort()];
                    dis.readFully(data);
                    strings[index++] = decodeUtf8(data, data.length);
                }
            }

            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final String decodeUtf8(byte[] utf8, int length) {
        char[] chars = new char[length];
        int count = 0;

        for (int pos = 0; pos < length; ++pos) {
            int lead;
            // The top bits of the lead byte select a 1 to 4 byte sequence. Any other byte matches
            // no branch and is skipped. Example: 0xC3 0xA9 gives (3 << 6) | 41 = 233, one char.
            if ((lead = utf8[pos] & 255) <= 127) {
                chars[count++] = (char) lead;
            } else if (lead >> 3 == 30) {
                chars[count++] = (char) ((char) ((char) ((char) (lead & 7) << 6 | (char) (utf8[pos + 1] & 255 & 63)) << 6
                        | (char) (utf8[pos + 2] & 255 & 63)) << 6 | (char) (utf8[pos + 3] & 255 & 63));
                pos += 3;
            } else if (lead >> 4 == 14) {
                chars[count++] = (char) ((char) ((char) (lead & 15) << 6 | (char) (utf8[pos + 1] & 255 & 63)) << 6
                        | (char) (utf8[pos + 2] & 255 & 63));
                pos += 2;
            } else if (lead >> 5 == 6) {
                chars[count++] = (char) ((char) (lead & 31) << 6 | (char) (utf8[pos + 1] & 255 & 63));
                ++pos;
            }
        }

        // count can be smaller than length, because each multibyte sequence yields a single char.
        return new String(chars, 0, count);
    }
}
