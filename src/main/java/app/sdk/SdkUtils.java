/*
 * Static helpers that read hidden Android system properties by reflection, parse
 * semicolon-separated key={value} text, pick a vendor adapter from the device brand, append
 * size-capped lines to a log file, and find one entry inside a mapped table directory. Most
 * parsers catch every Throwable and return a default instead of throwing. The two log methods
 * share the static path and header and are synchronized on the class, so lines from concurrent
 * callers are written one at a time.
 */
package app.sdk;

import brand.BrandAdapter;

import common.Helpers;

import checks.ArgChecks;

import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import bizcontext.BizContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.ErrorLogger;

import metadata.MetadataTable;

import oem.OemAdapter;

import request.EmojiConfigHelper;

import rom.RomAdapter;

import stats.StatRecorder;

import vendors.LenovoAdapter;
import vendors.OppoAdapter;

public abstract class SdkUtils {
    /**
     * Log destination and line prefix; nothing is written while the file name or header is empty.
     */
    public static String logDir = "";
    public static String logFileName = "";
    public static String logHeader = "";

    /**
     * Reflects on the platform's hidden SystemProperties.get; any failure, such as a missing class
     * or method, yields an empty string.
     */
    public static String getSystemProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class).invoke(null, key);
        } catch (Throwable unused) {
            return "";
        }
    }

    /**
     * Returns the brace contents of the first key={...} pair that begins the string or follows a
     * semicolon, e.g. source a={1};b={2} with key b gives 2; no match or any error gives a
     * question mark.
     */
    public static String extractBracketValue(String source, String key) {
        try {
            Matcher matcher = Pattern.compile("(^|;)" + key + "=\\{([^}]*?)\\}").matcher(source);
            if (matcher.find()) {
                return matcher.group(2);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return "?";
    }

    /**
     * The fallback map holds the status and memo Helpers derives for a fixed code plus an empty
     * result; it is returned, after the exception is recorded, only if parsing throws.
     */
    public static HashMap parseAlipayResult(BizContext bizContext, String result) {
        int code = Helpers.resultOf(6001);
        HashMap hashMap = new HashMap();
        hashMap.put("resultStatus", Integer.toString(Helpers.statusOf(code)));
        hashMap.put("memo", Helpers.memoOf(code));
        hashMap.put("result", "");
        try {
            return parseKeyValueMap(result);
        } catch (Throwable e) {
            StatRecorder.recordException(bizContext, "biz", "FormatResultEx", e);
            return hashMap;
        }
    }

    /**
     * Splits at every semicolon, even inside braces; each key is the text before the entry's first
     * ={ and each value runs up to its last }, so a={x};b={y} gives a=x and b=y. An entry without
     * ={ throws, and a repeated key keeps its last value.
     */
    public static HashMap parseKeyValueMap(String text) {
        String[] entries = text.split(";");
        HashMap hashMap = new HashMap();
        for (String entry : entries) {
            String key = entry.substring(0, entry.indexOf("={"));
            String prefix = Helpers.concat(key, "={");
            int indexOf = entry.indexOf(prefix);
            hashMap.put(key, entry.substring(prefix.length() + indexOf, entry.lastIndexOf("}")));
        }
        return hashMap;
    }

    /**
     * Compares Build.BRAND case-insensitively with fixed brand groups in order, each mapped to an
     * adapter and mode number. A brand outside the earlier groups gets the first group's adapter
     * when either build property is non-empty, so the final brand group is only reached after that
     * probe. An empty or unknown brand gives null.
     */
    public static RomAdapter getRomAdapter() {
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            if (brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honor") || brand.equalsIgnoreCase("华为")) {
                return new BrandAdapter(1);
            }
            if (brand.equalsIgnoreCase("xiaomi") || brand.equalsIgnoreCase("redmi") || brand.equalsIgnoreCase("meitu") || brand.equalsIgnoreCase("小米") || brand.equalsIgnoreCase("blackshark")) {
                return new EmojiConfigHelper(2);
            }
            if (brand.equalsIgnoreCase("vivo")) {
                return new OemAdapter(2);
            }
            if (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("oneplus") || brand.equalsIgnoreCase("realme")) {
                OppoAdapter oppoAdapter = new OppoAdapter();
                oppoAdapter.enabled = false;
                return oppoAdapter;
            }
            if (brand.equalsIgnoreCase("lenovo") || brand.equalsIgnoreCase("zuk")) {
                LenovoAdapter lenovoAdapter = new LenovoAdapter();
                lenovoAdapter.enabled = false;
                lenovoAdapter.connected = false;
                return lenovoAdapter;
            }
            if (brand.equalsIgnoreCase("nubia")) {
                return new EmojiConfigHelper(1);
            }
            if (brand.equalsIgnoreCase("samsung")) {
                return new BrandAdapter(2);
            }
            String emuiVersion = getSystemProperty("ro.build.version.emui");
            String platformVersion = getSystemProperty("hw_sc.build.platform.version");
            if (!TextUtils.isEmpty(emuiVersion) || !TextUtils.isEmpty(platformVersion)) {
                return new BrandAdapter(1);
            }
            if (brand.equalsIgnoreCase("meizu") || brand.equalsIgnoreCase("mblu")) {
                return new OemAdapter(1);
            }
        }
        return null;
    }

    /**
     * A null throwable still writes a line, holding the header and one empty field.
     */
    public static synchronized void logException(Throwable throwable) {
        ArrayList arrayList = new ArrayList();
        String stackTrace = "";
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            stackTrace = stringWriter.toString();
        }
        arrayList.add(stackTrace);
        writeLogLines(arrayList);
    }

    /**
     * The line is the header, then a comma and space before each string, then a newline; the
     * directory and file are created on demand and any exception is swallowed.
     */
    public static synchronized void writeLogLines(ArrayList lines) {
        if (!textutil.StringHelper.isEmpty(logFileName) && !textutil.StringHelper.isEmpty(logHeader)) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(logHeader);
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                stringBuffer.append(", " + ((String) it.next()));
            }
            stringBuffer.append("\n");
            try {
                File file = new File(logDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file2 = new File(logDir, logFileName);
                FileWriter fileWriter;
                if (!file2.exists()) {
                    file2.createNewFile();
                }
                // The check adds the line's character count to the file's byte length: a
                // 51,000-byte file and a 300-character line make 51,300, over the limit, so the
                // file is replaced by this line alone.
                long length = file2.length();
                // Append while the file stays within 50 KB, otherwise start it over
                if (stringBuffer.length() + length <= 51200) {
                    fileWriter = new FileWriter(file2, true);
                } else {
                    fileWriter = new FileWriter(file2);
                }
                try {
                    fileWriter.write(stringBuffer.toString());
                    fileWriter.flush();
                } finally {
                    fileWriter.close();
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Splits at semicolons, then each entry at its first equals sign, trims both parts and, for
     * the key externalSdkData, drops the value's first and last characters, so
     * externalSdkData={abc} gives abc. The last match wins; none gives null.
     */
    public static String extractExternalSdkData(String text) {
        String sdkData = null;
        try {
            for (String entry : text.split(";")) {
                String[] split = entry.split("=", 2);
                if (split.length == 2) {
                    String key = split[0].trim();
                    String value = split[1].trim();
                    if (TextUtils.equals(key, "externalSdkData")) {
                        // A value under two characters throws here, and the catch returns the
                        // earlier match, if any.
                        sdkData = value.substring(1, value.length() - 1);
                    }
                }
            }
            return sdkData;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return sdkData;
        }
    }

    public static boolean hasInputType(EditText editText) {
        return editText.getInputType() != 0;
    }

    /**
     * Case-sensitive: only exactly GET or HEAD give false, so get or any other method gives true.
     */
    public static final boolean methodHasBody(String method) {
        ArgChecks.checkNotNull(method, "method");
        return (method.equals("GET") || method.equals("HEAD")) ? false : true;
    }

    /**
     * Works on a duplicate, so the caller's buffer position is untouched. The big-endian directory
     * holds a table count, rejected above 100, then 16-byte records of tag, unused field, offset
     * and unused field; inside the meta table, 12-byte entries give tag, offset and an ignored
     * length. Any miss ends in IOException.
     */
    public static MetadataTable parseMetadataBox(MappedByteBuffer mappedByteBuffer) throws IOException {
        long metaOffset;
        ByteBuffer duplicate = mappedByteBuffer.duplicate();
        duplicate.order(ByteOrder.BIG_ENDIAN);
        duplicate.position(duplicate.position() + 4);
        int tableCount = duplicate.getShort() & 65535;
        if (tableCount <= 100) {
            duplicate.position(duplicate.position() + 6);
            int tableIndex = 0;
            while (true) {
                if (tableIndex >= tableCount) {
                    metaOffset = -1;
                    break;
                }
                int tableTag = duplicate.getInt();
                duplicate.position(duplicate.position() + 4);
                // Offsets are unsigned 32-bit values, masked into a long.
                metaOffset = duplicate.getInt() & 4294967295L;
                duplicate.position(duplicate.position() + 4);
                // 'meta' table
                if (1835365473 == tableTag) {
                    break;
                }
                tableIndex++;
            }
            if (metaOffset != -1) {
                // Lands on metaOffset, counted from the buffer's start, then skips 12 header bytes
                // before the entry count.
                duplicate.position(duplicate.position() + ((int) (metaOffset - duplicate.position())));
                duplicate.position(duplicate.position() + 12);
                long entryCount = duplicate.getInt() & 4294967295L;
                int entryIndex = 0;
                while (entryIndex < entryCount) {
                    int entryTag = duplicate.getInt();
                    long dataOffset = duplicate.getInt() & 4294967295L;
                    duplicate.getInt();
                    // 'Emji' or 'emji' entry
                    if (1164798569 == entryTag || 1701669481 == entryTag) {
                        // Entry offsets are relative to the meta table's start.
                        duplicate.position((int) (dataOffset + metaOffset));
                        MetadataTable table = new MetadataTable();
                        duplicate.order(ByteOrder.LITTLE_ENDIAN);
                        // The int at the entry start is the root's offset from there: at position
                        // 1000 holding 24 the root is at 1024; the int at the root is subtracted
                        // to reach the vtable, whose first short is its size.
                        int rootPosition = duplicate.getInt(duplicate.position()) + duplicate.position();
                        table.buffer = duplicate;
                        table.position = rootPosition;
                        int vtableStart = table.vtableStart = rootPosition - duplicate.getInt(rootPosition);
                        table.vtableSize = ((ByteBuffer) table.buffer).getShort(vtableStart);
                        return table;
                    }
                    entryIndex++;
                }
            }
            throw new IOException("Cannot read metadata.");
        }
        throw new IOException("Cannot read metadata.");
    }
}
