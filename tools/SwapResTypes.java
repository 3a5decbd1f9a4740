/*
 * Rewrites a zipped resource package in place so that resource types 1 and 2 of package 0x7f trade
 * places, then makes the same change to hex literals in Java sources. main copies each zip entry
 * to a sibling file and patches resources.arsc through swapTable, swapPackage and swapTypeEntries,
 * and binary XML through swapXml. Every path sends ids through swapId and typed values through
 * swapValue. All chunk readers rely on the little-endian order that main sets on the buffer. The
 * patched archive replaces the original before swapRFiles runs.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Swaps resource type ids 1 and 2 of package 0x7f in a resource package built by aapt1, and in the
 * R files it generated. aapt1 insists on attr being type 1, while the committed R classes have anim
 * as type 1 and attr as type 2; public.xml pins them the other way round and this puts them back.
 * Usage: java tools/SwapResTypes.java resources.ap_ generated-sources-dir
 */
public class SwapResTypes {
    /**
     * Values matched against the 16-bit type field at offset 0 of each chunk header.
     */
    private static final int RES_STRING_POOL = 0x0001;
    private static final int RES_TABLE = 0x0002;
    private static final int RES_XML = 0x0003;
    private static final int RES_XML_START_ELEMENT = 0x0102;
    private static final int RES_XML_CDATA = 0x0104;
    private static final int RES_XML_RESOURCE_MAP = 0x0180;
    private static final int RES_TABLE_PACKAGE = 0x0200;
    private static final int RES_TABLE_TYPE = 0x0201;
    private static final int RES_TABLE_TYPE_SPEC = 0x0202;

    public static void main(String[] args) throws IOException {
        Path apk = Paths.get(args[0]);
        // Writing to a sibling file keeps the input zip readable while entries are written; it
        // replaces the original only after both streams close.
        Path swapped = Paths.get(args[0] + ".swapped");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(swapped))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] data;
                try (InputStream stream = in.getInputStream(entry)) {
                    data = stream.readAllBytes();
                }
                // The buffer wraps data itself, so every patch made through buf lands in the bytes
                // written below.
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    swapTable(buf);
                } else if (entry.getName().endsWith(".xml") && data.length >= 8 && buf.getShort(0) == RES_XML) {
                    swapXml(buf);
                }
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream needs size, compressed size and CRC before putNextEntry for
                // STORED entries, while deflated entries have them computed as they are written.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(swapped, apk, StandardCopyOption.REPLACE_EXISTING);
        swapRFiles(Paths.get(args[1]));
    }

    /**
     * Only ids in package 0x7f with type 1 or 2 change; 3 - type maps 1 to 2 and 2 to 1, so
     * 0x7f010005 becomes 0x7f000005 after the mask and 0x7f020005 after the OR.
     */
    static int swapId(int id) {
        if ((id >>> 24) != 0x7f) {
            return id;
        }
        int type = (id >> 16) & 0xff;
        if (type == 1 || type == 2) {
            return (id & 0xff00ffff) | ((3 - type) << 16);
        }
        return id;
    }

    /** Res_value at pos: size(2) res0(1) dataType(1) data(4). */
    static void swapValue(ByteBuffer buf, int pos) {
        // Only the four reference-like data types hold a resource id in data; ints, colors and
        // string indexes must stay as they are.
        int dataType = buf.get(pos + 3) & 0xff;
        // TYPE_REFERENCE, TYPE_ATTRIBUTE, TYPE_DYNAMIC_REFERENCE, TYPE_DYNAMIC_ATTRIBUTE
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            buf.putInt(pos + 4, swapId(buf.getInt(pos + 4)));
        }
    }

    static void swapTable(ByteBuffer buf) {
        // The table's total size bounds the walk, which starts past the table header and moves
        // forward by each chunk's own size field, so the global string pool is passed over.
        int end = buf.getInt(4);
        for (int pos = buf.getShort(2) & 0xffff; pos < end; pos += buf.getInt(pos + 4)) {
            if (buf.getShort(pos) == RES_TABLE_PACKAGE && buf.getInt(pos + 8) == 0x7f) {
                swapPackage(buf, pos);
            }
        }
    }

    static void swapPackage(ByteBuffer buf, int pkg) {
        // The package header is type and header size (4), size (4), id (4) and a 128-char UTF-16
        // name (256), so the type-string offset sits at 268 from the package start.
        int typeStrings = pkg + buf.getInt(pkg + 268);
        // Index 0 names type 1 and index 1 names type 2; after one run the pool reads anim, attr,
        // so a second run throws here instead of swapping back.
        if (!"attr".equals(poolString(buf, typeStrings, 0)) || !"anim".equals(poolString(buf, typeStrings, 1))) {
            throw new IllegalStateException("type 1 is not attr or type 2 is not anim: check public.xml");
        }
        // Exchanging the first two string offsets makes type 1 read "anim" and type 2 read "attr"
        // without moving any string bytes.
        int offsets = typeStrings + (buf.getShort(typeStrings + 2) & 0xffff);
        int first = buf.getInt(offsets);
        buf.putInt(offsets, buf.getInt(offsets + 4));
        buf.putInt(offsets + 4, first);

        int end = pkg + buf.getInt(pkg + 4);
        // Type spec and type chunks keep their type id at byte 8; flipping it reassigns each chunk
        // to the other type, and then the values in every type chunk are rewritten because they
        // may refer to either type.
        for (int pos = pkg + (buf.getShort(pkg + 2) & 0xffff); pos < end; pos += buf.getInt(pos + 4)) {
            int type = buf.getShort(pos) & 0xffff;
            if (type == RES_TABLE_TYPE_SPEC || type == RES_TABLE_TYPE) {
                int id = buf.get(pos + 8) & 0xff;
                if (id == 1 || id == 2) {
                    buf.put(pos + 8, (byte) (3 - id));
                }
            }
            if (type == RES_TABLE_TYPE) {
                swapTypeEntries(buf, pos);
            }
        }
    }

    static void swapTypeEntries(ByteBuffer buf, int chunk) {
        // Flag bit 0 marks sparse entries and bit 1 marks 16-bit offsets; the offset table starts
        // right after the chunk header.
        int flags = buf.get(chunk + 9) & 0xff;
        int entryCount = buf.getInt(chunk + 12);
        int entriesStart = chunk + buf.getInt(chunk + 16);
        int offsets = chunk + (buf.getShort(chunk + 2) & 0xffff);
        boolean sparse = (flags & 0x01) != 0;
        boolean offset16 = (flags & 0x02) != 0;
        for (int i = 0; i < entryCount; i++) {
            int offset;
            if (sparse) {
                // A sparse pair is an entry index then an offset divided by 4, so a stored 5 means
                // byte 20 past entriesStart; absent entries are simply not listed.
                offset = (buf.getShort(offsets + i * 4 + 2) & 0xffff) * 4;
            } else if (offset16) {
                int half = buf.getShort(offsets + i * 2) & 0xffff;
                // 0xffff marks an absent entry, mapped to -1 to match the 32-bit form, where
                // getInt reads 0xffffffff as -1.
                offset = half == 0xffff ? -1 : half * 4;
            } else {
                offset = buf.getInt(offsets + i * 4);
            }
            if (offset == -1) {
                continue;
            }
            int entry = entriesStart + offset;
            int size = buf.getShort(entry) & 0xffff;
            int entryFlags = buf.getShort(entry + 2) & 0xffff;
            // A complex entry holds a parent id at 8 and a count at 12, then count items of 12
            // bytes each, a name id followed by a Res_value, starting after the entry header; a
            // simple entry holds one Res_value after its header.
            if ((entryFlags & 0x0001) != 0) {
                buf.putInt(entry + 8, swapId(buf.getInt(entry + 8)));
                int count = buf.getInt(entry + 12);
                for (int m = 0, map = entry + size; m < count; m++, map += 12) {
                    buf.putInt(map, swapId(buf.getInt(map)));
                    swapValue(buf, map + 4);
                }
            } else {
                swapValue(buf, entry + size);
            }
        }
    }

    static String poolString(ByteBuffer buf, int pool, int index) {
        // Pool flags at 16 (0x100 means UTF-8), string data offset at 20. A UTF-8 string begins
        // with its char length, which is skipped, then its byte length; a first byte with the high
        // bit set takes two bytes, so 0x81 0x05 gives (1 << 8) | 5 = 261.
        boolean utf8 = (buf.getInt(pool + 16) & 0x100) != 0;
        int offsets = pool + (buf.getShort(pool + 2) & 0xffff);
        int pos = pool + buf.getInt(pool + 20) + buf.getInt(offsets + index * 4);
        if (utf8) {
            pos += (buf.get(pos) & 0x80) != 0 ? 2 : 1;
            int length = buf.get(pos) & 0xff;
            if ((length & 0x80) != 0) {
                length = ((length & 0x7f) << 8) | (buf.get(pos + 1) & 0xff);
                pos++;
            }
            byte[] bytes = new byte[length];
            buf.get(pos + 1, bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
        int length = buf.getShort(pos) & 0xffff;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(buf.getChar(pos + 2 + i * 2));
        }
        return text.toString();
    }

    static void swapXml(ByteBuffer buf) {
        // The resource map is a run of 4-byte attribute ids. A start element's attribute extension
        // gives the attribute start, size and count at 8, 10 and 12, and each attribute keeps its
        // typed value 12 bytes in. CDATA has a 4-byte string reference before its value.
        int end = buf.getInt(4);
        for (int pos = buf.getShort(2) & 0xffff; pos < end; pos += buf.getInt(pos + 4)) {
            int type = buf.getShort(pos) & 0xffff;
            int header = buf.getShort(pos + 2) & 0xffff;
            int size = buf.getInt(pos + 4);
            if (type == RES_XML_RESOURCE_MAP) {
                for (int id = pos + header; id < pos + size; id += 4) {
                    buf.putInt(id, swapId(buf.getInt(id)));
                }
            } else if (type == RES_XML_START_ELEMENT) {
                int ext = pos + header;
                int attributeStart = buf.getShort(ext + 8) & 0xffff;
                int attributeSize = buf.getShort(ext + 10) & 0xffff;
                int attributeCount = buf.getShort(ext + 12) & 0xffff;
                for (int a = 0; a < attributeCount; a++) {
                    swapValue(buf, ext + attributeStart + a * attributeSize + 12);
                }
            } else if (type == RES_XML_CDATA) {
                swapValue(buf, pos + header + 4);
            }
        }
    }

    static void swapRFiles(Path dir) throws IOException {
        // Group 1 is the type digit and group 2 the four-digit entry, so 0x7f020010 becomes
        // 0x7f010010; the search covers every .java file under dir, and each file is rewritten
        // even when nothing matches.
        Pattern id = Pattern.compile("0x7f0([12])([0-9a-fA-F]{4})");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path file : files) {
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            Matcher m = id.matcher(text);
            StringBuffer swapped = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(swapped, "0x7f0" + (m.group(1).equals("1") ? "2" : "1") + m.group(2));
            }
            m.appendTail(swapped);
            Files.write(file, swapped.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
