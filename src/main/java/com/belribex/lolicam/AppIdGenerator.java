/*
 * Produces an identifier string for the running app. It joins the reordered package name, the
 * package name again, the installed package name, the first-install time and a caller-supplied
 * time into one text, hashes it with SHA-256 and formats the hex digest through HexFormatter.
 * Alongside, it collects two strings of one-character flags: one from package and cache-path
 * checks, and one from whether certain classes can be loaded. It reads each string as a base-2
 * number and writes its first hex digit into the id at indexes 17 and 27. decode builds every
 * class name, separator, pattern and date pattern from slices of keyTable, and hasClass reports
 * whether a class name resolves.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a hashed id from the package name, install and given times and a few environment checks.
 */
public final class AppIdGenerator {
    public static int sequenceA;
    public static int sequenceB = 1;
    /**
     * Source characters for decode; each call reads length entries from startIndex onward, so
     * every index it is given plus length must stay within this array.
     */
    public static char[] keyTable = {};
    /**
     * Mixed into each decoded character as i * xorKey, so the same stored character decodes
     * differently at each position.
     */
    public static long xorKey = -7912217104322400429L;

    /**
     * Returns a fixed decoded string instead of an id when the package's install time can't be
     * read; currentTimeMillis is formatted with the same pattern as the install time.
     */
    public static String generateId(Context context, long currentTimeMillis) {
        StringBuilder idBuffer = new StringBuilder();
        StringBuilder packageFlags = new StringBuilder();
        StringBuilder environmentFlags = new StringBuilder();
        String firstFlag;
        // The first package flag depends on whether the class named by this decoded string can be
        // loaded.
        if (hasClass(decode(0, '\0', 34).intern())) {
            firstFlag = decode(34, '\u104b', 1).intern();
            int firstStep = sequenceB + 29;
            sequenceA = firstStep % 128;
            if (firstStep % 2 != 0) {}
        } else {
            firstFlag = decode(35, '\0', 1).intern();
        }
        packageFlags.append(firstFlag);
        StringBuilder packageBuffer = new StringBuilder();
        String packageName = context.getPackageName();
        int packageStep = sequenceB + 97;
        sequenceA = packageStep % 128;
        int packageParity = packageStep % 2;
        String reversedName;
        // Only a name that contains the decoded separator is reordered; any other name is used as
        // is.
        if ((!packageName.contains(decode(86, '\0', 1).intern()) ? 9 : 90) != 9) {
            // reverses the order of the package name parts
            String[] parts = packageName.split(decode(87, '\0', 2).intern());
            int length = parts.length;
            StringBuilder reversed = new StringBuilder();
            int last = length - 1;
            // The last part goes first, the loop adds the middle parts in their original order,
            // and the first part comes last. For parts a, b, c, d on the branch that steps index
            // by one, this gives d, b, c, a joined by the separator.
            reversed.append(parts[last]);
            reversed.append(decode(86, '\0', 1).intern());
            int index = 1;
            while (index < last) {
                int loopStep = sequenceB + 31;
                sequenceA = loopStep % 128;
                if (loopStep % 2 != 0) {
                    reversed.append(parts[index]);
                    reversed.append(decode(49, '\0', 0).intern());
                    index += 119;
                    continue;
                }
                reversed.append(parts[index]);
                reversed.append(decode(86, '\0', 1).intern());
                index++;
            }
            reversedName = reversed.append(parts[0]).toString();
            int reverseStep = sequenceB + 113;
            sequenceA = reverseStep % 128;
            if ((reverseStep % 2 != 0 ? 24 : 69) != 69) {
                throw null;
            }
        } else {
            reversedName = packageName;
        }
        packageFlags.append(decode(34, '\u104b', 1).intern());
        packageBuffer.append(reversedName);
        int propertyStep = sequenceB + 93;
        sequenceA = propertyStep % 128;
        String cacheMatch = null;
        // The cache-path check runs only when a decoded system property key is present; which key
        // is tested depends on the parity of the step counter.
        if ((propertyStep % 2 != 0 ? 1 : 0) != 1 ? System.getProperties().containsKey(decode(89, '\0', 14).intern())
                : (System.getProperties().containsKey(decode(28, '\0', 104).intern()) ? 62 : 47) != 47) {
            int matchStep = sequenceA + 81;
            sequenceB = matchStep % 128;
            int matchParity = matchStep % 2;
            try {
                // Removes a decoded substring from the cache path and keeps the first capture
                // group of a decoded pattern. Any exception is logged and leaves cacheMatch null.
                String cachePath = context.getCacheDir().getPath().replace(decode(103, '\0', 6).intern(), "");
                Matcher matcher = Pattern.compile(decode(109, '\0', 10).intern()).matcher(cachePath);
                if (matcher.find()) {
                    int groupStep = sequenceB + 105;
                    sequenceA = groupStep % 128;
                    int groupParity = groupStep % 2;
                    cacheMatch = matcher.group(1);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().log(decode(119, '\0', 17).intern(), decode(136, '\u38e9', 41).intern() + e);
            }
        }
        // Whether or not the path matched, packageName is appended again; only the flag written
        // differs.
        if ((cacheMatch == null ? 0 : 1) != 1) {
            int missStep = sequenceB + 107;
            sequenceA = missStep % 128;
            int missParity = missStep % 2;
            packageFlags.append(decode(35, '\0', 1).intern());
            packageBuffer.append(packageName);
        } else {
            packageFlags.append(decode(34, '\u104b', 1).intern());
            packageBuffer.append(packageName);
        }
        int infoStep = sequenceA + 83;
        sequenceB = infoStep % 128;
        int infoFlags = infoStep % 2 == 0 ? 12 : 16;
        String installedName = null;
        try {
            // The flags argument, 1 or 0, is chosen by counter parity; only the returned
            // packageName is used.
            installedName = (infoFlags != 16 ? context.getPackageManager().getPackageInfo(context.getPackageName(), 1)
                    : context.getPackageManager().getPackageInfo(context.getPackageName(), 0)).packageName;
            int foundStep = sequenceB + 73;
            sequenceA = foundStep % 128;
            int foundParity = foundStep % 2;
        } catch (PackageManager.NameNotFoundException e) {
            // installedName stays null
        }
        // A failed lookup falls back to packageName and writes the other flag value.
        if ((installedName == null ? 70 : 96) != 96) {
            int unnamedStep = sequenceA + 35;
            sequenceB = unnamedStep % 128;
            int unnamedParity = unnamedStep % 2;
            packageFlags.append(decode(35, '\0', 1).intern());
            packageBuffer.append(packageName);
        } else {
            packageFlags.append(decode(34, '\u104b', 1).intern());
            packageBuffer.append(installedName);
        }
        idBuffer.append(packageBuffer.toString());
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            String datePattern = decode(36, '\u1649', 18).intern();
            // US locale and UTC keep the date text independent of the device's locale and time
            // zone.
            DateFormat format = new SimpleDateFormat(datePattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            idBuffer.append(format.format(new Date(firstInstallTime)));
        } catch (PackageManager.NameNotFoundException e) {
            return decode(54, '\u48aa', 32).intern();
        }
        String datePattern = decode(36, '\u1649', 18).intern();
        DateFormat format = new SimpleDateFormat(datePattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        idBuffer.append(format.format(new Date(currentTimeMillis)));
        // Four environment flags follow, each set by whether a decoded class name loads.
        environmentFlags.append((hasClass(decode(177, '\0', 25).intern()) ? decode(34, '\u104b', 1)
                : decode(35, '\0', 1)).intern());
        String secondFlag;
        if ((hasClass(decode(202, '\ufc73', 23).intern()) ? 48 : 13) != 48) {
            secondFlag = decode(35, '\0', 1);
        } else {
            int secondStep = sequenceB + 95;
            sequenceA = secondStep % 128;
            int secondParity = secondStep % 2;
            secondFlag = decode(34, '\u104b', 1);
        }
        environmentFlags.append(secondFlag.intern());
        String thirdFlag;
        if (hasClass(decode(225, '\0', 20).intern())) {
            int thirdStep = sequenceB + 61;
            sequenceA = thirdStep % 128;
            if ((thirdStep % 2 != 0 ? 62 : 19) == 62) {
                thirdFlag = decode(90, '\u104b', 0).intern();
            } else {
                thirdFlag = decode(34, '\u104b', 1).intern();
            }
        } else {
            thirdFlag = decode(35, '\0', 1).intern();
        }
        environmentFlags.append(thirdFlag)
                .append(((hasClass(decode(245, '\u6bc9', 15).intern()) ? 1 : 0) != 1 ? decode(35, '\0', 1)
                        : decode(34, '\u104b', 1)).intern());
        String idSource = idBuffer.toString();
        String sha;
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            instance.update(idSource.getBytes());
            byte[] bytes = instance.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                // Adding 256 forces three hex digits (100 to 1ff), and substring(1) keeps the last
                // two. So 0x0a becomes "0a" and 0xff becomes "ff", and the 32 digest bytes give 64
                // characters.
                stringBuffer.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
            }
            sha = stringBuffer.toString();
        } catch (Exception e) {
            ErrorLog.report("Error turning " + idSource.substring(0, 6) + ".. to SHA-256", e);
            // On failure a null digest is passed on to HexFormatter as is.
            sha = null;
        }
        String formatted = HexFormatter.format(sha);
        // the flag bits are written into the id as single hex digits
        String packageBits = packageFlags.toString();
        StringBuilder withPackageBits = new StringBuilder(formatted);
        // The flag string is parsed in base 2, and the first hex digit of the value replaces the
        // character at index 17. For example, bits 1011 give 11, written as "b". The formatted
        // text must be longer than 17 characters, and 27 for the next step.
        withPackageBits.setCharAt(17, Integer.toString(Integer.parseInt(packageBits, 2), 16).charAt(0));
        String partial = withPackageBits.toString();
        String environmentBits = environmentFlags.toString();
        StringBuilder result = new StringBuilder(partial);
        result.setCharAt(27, Integer.toString(Integer.parseInt(environmentBits, 2), 16).charAt(0));
        return result.toString();
    }

    /**
     * Class.forName also initialises the class. Only ClassNotFoundException is mapped to false;
     * linkage or initialisation errors propagate to the caller.
     */
    public static boolean hasClass(String className) {
        int startStep = sequenceA + 55;
        sequenceB = startStep % 128;
        int startParity = startStep % 2;
        try {
            Class.forName(className);
        } catch (ClassNotFoundException ex1) {
            return false;
        }
        int endStep = sequenceB + 125;
        sequenceA = endStep % 128;
        int endParity = endStep % 2;
        return true;
    }

    /**
     * Builds a string of length characters. Each is the keyTable entry at startIndex + i, XORed
     * with i * xorKey and with mask, and truncated to a char. A length of 0 gives an empty string.
     */
    public static String decode(int startIndex, char mask, int length) {
        int startStep = sequenceA + 69;
        sequenceB = startStep % 128;
        int startParity = startStep % 2;
        char[] decoded = new char[length];
        int zero = 0;
        for (int i = 0; (i < length ? 0 : 1) != 1; i++) {
            int loopStep = sequenceB + 67;
            sequenceA = loopStep % 128;
            int loopParity = loopStep % 2;
            decoded[i] = (char) (int) (keyTable[startIndex + i] ^ i * xorKey ^ mask);
        }
        String result = new String(decoded);
        int endStep = sequenceA + 113;
        sequenceB = endStep % 128;
        if ((endStep % 2 != 0 ? 1 : zero) != 1) {
            throw null;
        }
        return result;
    }
}
