/*
 * Gathers signs of root access and of an emulator into text results. isRooted concatenates the
 * messages from findSuBinary, findSuperuserAPK and checkMagiskInstallation, each of which gives
 * either a sentence or an empty string. findFileInPaths appends a file name to each directory in a
 * list, keeps the paths that exist and joins them through joinNames; findSuBinary and
 * checkApkPackage both search through it. isEmulator tests Build fields for generic or emulator
 * values. Every method also reads and rewrites the shared static seed and counter, reduced with %
 * 128, and branches on their parity, so the order of calls changes the values they hold.
 */
package com.quavavio.threedsv2.core.util;

import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootChecker {
    // State counters; their parity guards deliberate exceptions along the code paths.
    private static int seed;
    private static int counter;

    /**
     * Each entry ends in "/" because findFileInPaths appends the file name directly to the
     * directory.
     */
    public static final List<String> BINARY_PATHS;

    public static final List<String> APK_PATHS;

    static {
        counter = 1;
        // Arrays.asList gives fixed-size lists, so adding to or removing from these public lists
        // throws UnsupportedOperationException.
        BINARY_PATHS = Arrays.asList("/sbin/", "/system/bin/",
                "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/");
        APK_PATHS = Arrays.asList("/system/app/");
        // Since ~x equals -x - 1, this is seed + 121; seed is still its default 0 here, so counter
        // starts at 121.
        counter = (-2 - ~(seed + 122)) % 128;
    }

    /**
     * Appends the first entry, then each later entry preceded by ", ". get(0) throws on an empty
     * list, so findFileInPaths calls this only with at least one path. The index step depends on
     * the parity of seed + 41: it is 1 when odd, and 165 followed by a subtraction of 88 (77 in
     * all) when even.
     */
    private static String joinNames(List<String> strings){
        StringBuilder sb = new StringBuilder();
        sb.append(strings.get(0));
        int current = counter;
        // (a ^ b) - ~(2 * (a & b)) - 1 equals a + b, so this is (counter + 0x7b) % 128; for
        // example, counter 5 gives 128 % 128 = 0.
        seed = ((current & ~0x7b | ~current & 0x7b) - ~((current & 0x7b) << 1) - 1) % 128;

        int i = 1;
        while (i < strings.size()){
            int next = seed + 41;
            counter = next % 128;
            if (next % 2 == 0){
                sb.append(", ");
                sb.append(strings.get(i));
                i += 165;
                i = ((i | 0xffffffa9) << 1) - (i ^ 0xffffffa9) - 1;
            }
            else {
                sb.append(", ");
                sb.append(strings.get(i));
                i++;
            }
            counter = (seed + 19) % 128;
        }
        String s  = sb.toString();
        int value = seed;
        int both = value & 0x2f;
        int shifted = (value ^ 0x2f | both) << 1;
        int negated = -((value | 0x2f) & ~both);
        int next = ((shifted | negated) << 1) - (negated ^ shifted);
        counter = next % 128;
        if (next % 2 == 0){
            int crash = 3 / 0;
        }
        return s;
    }

    /**
     * Returns an empty string when PackageManager.getPackageInfo throws NameNotFoundException, and
     * the Magisk sentence when the lookup succeeds.
     */
    public static String checkMagiskInstallation(PackageManager pm){
        int value = seed;
        int xored = value ^ 0x2b;
        counter = (((value & 0x2b | xored) << 1) - xored) % 128;
        try {
            pm.getPackageInfo("", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        int current = counter;
        seed = (((current | 0x4b) << 1) - (current ^ 0x4b)) % 128;
        return "Magisk is installed. ";
    }

    /**
     * Appends ".apk" when it is missing, so "Superuser" becomes "Superuser.apk", then searches
     * APK_PATHS. The result is the name, then "found in paths: ", then the joined paths when
     * anything matched, else an empty string.
     */
    private static String checkApkPackage(String packageName){
        int value = seed;
        int both = value & 0x35;
        int either = value ^ 0x35 | both;
        int next = (both & either) + (either | both);
        counter = next % 128;
        if (next % 2 == 0){
            packageName.endsWith(".apk");
            throw null;
        }
        if (!packageName.endsWith(".apk")){
            packageName += ".apk";
            int current = counter;
            seed = ((current ^ 0x55) + ((current & 0x55) << 1)) % 128;
        }
        String paths = findFileInPaths(packageName, APK_PATHS);
        if (paths != null){
            int current = counter;
            int anyBits = current | 0x27;
            int doubled = anyBits << 1;
            int negated = -(~(current & 0x27) & anyBits);
            int next2 = ((doubled | negated) << 1) - (negated ^ doubled);
            seed = next2 % 128;
            if (next2 % 2 != 0){
                paths.length();
                throw null;
            }
            if (paths.length() > 0){
                String result = packageName + "found in paths: " + paths;
                int current1 = counter;
                int next3 = ((current1 | 0x57) << 1) - ~-(~current1 & 0x57 | current1 & ~0x57) - 1;
                seed = next3 % 128;
                if (next3 % 2 != 0){
                    int crash = 10 / 0;
                }
                return result;
            }
        }
        int current = counter;
        int common = current & 0x37;
        int combined = current ^ 0x37 | common;
        seed = (((common | combined) << 1) - (combined ^ common)) % 128;
        return "";
    }

    /**
     * Builds each candidate by plain concatenation; for example, "/system/app/" + "Superuser.apk"
     * gives "/system/app/Superuser.apk". Existing files are collected in list order. With no hits
     * the result is an empty string, otherwise the joinNames string.
     */
    public static String findFileInPaths(String fileName, List<String> paths){
        List<String> paths1 = new ArrayList<>();
        int value = seed;
        int both = value & 0xf;
        // (value | 0xf) & ~both is value ^ 0xf, and adding 2 * both gives value + 15, so counter
        // becomes (seed + 15) % 128.
        counter = (((value | 0xf) & ~both) + (both << 1)) % 128;
        for (String p : paths){
            try {
                String fullPath = p + fileName;
                // File.exists can throw SecurityException when a security manager denies the read;
                // the catch below then moves on to the next directory.
                File f = new File(fullPath);
                if (f.exists()){
                    int current = counter;
                    int common = current & 0x7d;
                    int shifted = (current ^ 0x7d | common) << 1;
                    int negated = -((current | 0x7d) & ~common);
                    seed = ((shifted ^ negated) + ((negated & shifted) << 1)) % 128;
                    paths1.add(fullPath);
                    int current1 = counter;
                    int common1 = current1 & 0x4d;
                    int either1 = current1 | 0x4d;
                    seed = ((common1 ^ either1) + ((either1 & common1) << 1)) % 128;
                }
                int state = seed;
                int xored = state & ~0x37 | ~state & 0x37;
                int doubled = -(-((state & 0x37) << 1));
                counter = ((xored & doubled) + (doubled | xored)) % 128;
            } catch (Exception e){
                // paths that cannot be checked are skipped
            }
        }
        // size() is never negative, so this branch is the no-hit case.
        if (paths1.size() <= 0){
            int next = counter + 9;
            seed = next % 128;
            if (next % 2 != 0){
                throw null;
            }
            return "";
        }
        String joined = joinNames(paths1);
        int current = counter;
        int common = current & 0x1d;
        int either = current | 0x1d;
        seed = ((common & either) + (either | common)) % 128;
        return joined;
    }

    /**
     * When the BINARY_PATHS search gives a non-empty string, returns "su binary was found on
     * paths: " plus those paths plus ". ", else an empty string. The trailing ". " lets isRooted
     * concatenate messages directly.
     */
    public static String findSuBinary(){
        int value = seed;
        int xored = value & ~0x1b | ~value & 0x1b;
        int doubled = -(-((value & 0x1b) << 1));
        int next = ((xored | doubled) << 1) - (doubled ^ xored);
        counter = next % 128;
        if (next % 2 == 0){
            findFileInPaths("", BINARY_PATHS);
            throw null;
        }
        String paths = findFileInPaths("", BINARY_PATHS);
        if (paths != null){
            int current = counter;
            int next2 = ((current ^ 0x13 | current & 0x13) << 1)
                    - (~current & 0x13 | current & ~0x13);
            seed = next2 % 128;
            boolean hasPaths;
            if (next2 % 2 != 0){
                int length = paths.length();
                int crash = 90 / 0;
                hasPaths = length > 0;
            }
            else {
                hasPaths = paths.length() > 0;
            }
            if (hasPaths){
                String result = "su binary was found on paths: " + paths + ". ";
                int current1 = counter;
                int common = current1 & 9;
                int combined = current1 ^ 9 | common;
                seed = (((common | combined) << 1) - (combined ^ common)) % 128;
                return result;
            }
        }
        int current = counter;
        int common = current & 0x47;
        int next3 = common - ~(current ^ 0x47 | common) - 1;
        seed = next3 % 128;
        if (next3 % 2 != 0){
            int crash = 57 / 0;
        }
        return "";
    }

    /**
     * Wraps checkApkPackage("Superuser"), whose hit text already holds the file name and "found in
     * paths: ", so a hit gives one sentence that nests both texts.
     */
    public static String findSuperuserAPK(){
        int value = seed;
        counter = (((value | 0x3d) << 1) - (value ^ 0x3d)) % 128;
        String paths = checkApkPackage("Superuser");
        if (paths !=null){
            int next = counter + 81;
            seed = next % 128;
            boolean hasPaths;
            if (next % 2 != 0){
                int length = paths.length();
                int crash = 56 / 0;
                hasPaths = length > 0;
            }
            else {
                hasPaths = paths.length() > 0;
            }
            if (hasPaths){
                String result = "Superuser apk was found on paths: " + paths + ". ";
                int current = counter;
                int xored = current ^ 0xd;
                int doubled = -(-((current & 0xd) << 1));
                int next2 = ((xored | doubled) << 1) - (doubled ^ xored);
                seed = next2 % 128;
                if (next2 % 2 != 0){
                    throw null;
                }
                return result;
            }
        }
        int current = counter;
        seed = ((current ^ 0xf) + ((current & 0xf) << 1)) % 128;
        return "";
    }

    /**
     * Returns true as soon as any test matches. The tests are: FINGERPRINT starting with "generic"
     * or "unknown"; MODEL containing "google_sdk", "Emulator" or "Android SDK built for x86";
     * MANUFACTURER containing "Genymotion"; BRAND and DEVICE both starting with "generic"; PRODUCT
     * equal to "google_sdk"; or DEVICE containing "emulator". Only when every test fails does it
     * reach return false.
     */
    public static boolean isEmulator() {
        int value = seed;
        int both = value & 0x1d;
        int next = ((value ^ 0x1d | both) << 1) - ((value | 0x1d) & ~both);
        counter = next % 128;
        // Each break detected jumps past this block to the code that returns true, and so does
        // running off its end.
        detected:
        {
            if (next % 2 == 0){
                boolean generic = Build.FINGERPRINT.startsWith("generic");
                int crash = 32 / 0;
                if (generic){
                    break detected;
                }
            }
            else if (Build.FINGERPRINT.startsWith("generic")){
                break detected;
            }
            int current = counter;
            int next2 = ((current | 0x69) << 1) - (current ^ 0x69);
            seed = next2 % 128;
            if (next2 % 2 != 0){
                boolean unknown = Build.FINGERPRINT.startsWith("unknown");
                int crash = 9 / 0;
                if (unknown){
                    break detected;
                }
            }
            else if (Build.FINGERPRINT.startsWith("unknown")){
                break detected;
            }
            // MODEL is read without a null check, so a null MODEL throws NullPointerException on
            // contains.
            String a = Build.MODEL;
            if (!a.contains("google_sdk")){
                counter = (seed + 55) % 128;
                if (!a.contains("Emulator")){
                    int current1 = counter;
                    int common = current1 & 0x4d;
                    int shifted = (current1 ^ 0x4d | common) << 1;
                    int negated = -((current1 | 0x4d) & ~common);
                    int next3 = (shifted & negated) + (negated | shifted);
                    seed = next3 % 128;
                    if (next3 % 2 != 0){
                        boolean x86 = a.contains("Android SDK built for x86");
                        int crash = 5 / 0;
                        if (x86){
                            break detected;
                        }
                    }
                    else if (a.contains("Android SDK built for x86")){
                        break detected;
                    }
                    int next4 = seed + 63;
                    counter = next4 % 128;
                    if (next4 % 2 == 0){
                        Build.MANUFACTURER.contains("Genymotion");
                        throw null;
                    }
                    if (!Build.MANUFACTURER.contains("Genymotion")){
                        if (Build.BRAND.startsWith("generic")){
                            int current2 = counter;
                            seed = ((current2 ^ 0x59) - ~((current2 & 0x59) << 1) - 1) % 128;
                            if (Build.DEVICE.startsWith("generic")){
                                break detected;
                            }
                        }
                        // Calling equals on the constant means a null PRODUCT compares as unequal
                        // instead of throwing.
                        if (!"google_sdk".equals(Build.PRODUCT)){
                            int next5 = counter + 66;
                            seed = (~next5 + (next5 << 1)) % 128;
                            if (!Build.DEVICE.contains("emulator")){
                                int current2 = counter;
                                seed = ((current2 & 0x66) + (current2 | 0x66) - 1) % 128;
                                return false;
                            }
                        }
                    }
                }
            }
        }
        int state = seed;
        int next6 = ((state | 0x28) << 1) - (state ^ 0x28);
        counter = (~next6 + (next6 << 1)) % 128;
        return true;
    }

    /**
     * String concatenation runs left to right, so the checks run in the order su binary, Superuser
     * APK, Magisk. Each non-empty message ends in ". ", and when nothing is found the report is an
     * empty string.
     */
    public static String isRooted(PackageManager pm){
        String report = findSuBinary() + findSuperuserAPK() + checkMagiskInstallation(pm);
        counter = ((seed ^ 0x70)+((seed & 0x70)<<1)-1) % 128;
        return report;
    }

}
