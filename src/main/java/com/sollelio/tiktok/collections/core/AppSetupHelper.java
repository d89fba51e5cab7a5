/*
 * Extracts a bundled zip resource into the cache "files" directory and reads its line-based data
 * files to pick per-country statistics, ringtone and notification lists. ensureDataFiles or
 * unzipDataFile must run before the loaders, because readDataLines reads only from that directory
 * and returns an empty list when a file is absent. Each loader reads the current country from
 * AppSettings, upper-cases it and takes that country's entry, falling back to the "OT" entry.
 * Notifications also try a region code from regionCountries between those two steps.
 */
package com.sollelio.tiktok.collections.core;

import android.content.Context;
import android.os.Build;

import com.sollelio.tiktok.collections.MainApplication;
import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.model.Notify;
import com.sollelio.tiktok.collections.model.Ringtone;
import com.sollelio.tiktok.collections.settings.AppSettings;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppSetupHelper {

    /**
     * Chunk size for copying each archive entry; the buffer allocation and each read both use it.
     */
    private static int bufferSize = 2048;

    // region code -> comma-delimited list of country codes that fall back to it
    private static Map<String, String> regionCountries = new HashMap<>();

    static {
        // Keys are the region codes that loadNotifies tries when a country has no entries of its
        // own, e.g. a country of "BR" falls back to "TP".
        regionCountries.put("TW", ",CN,HK,");
        regionCountries.put("TP", ",BR,AO,");
        regionCountries.put("ES", ",AR,CO,CR,MX,PA,UY,EC,");
        regionCountries.put("NL", ",BE,");
    }

    /**
     * Splits on ';' into items, then turns each item's '|' separators into ';' and splits again;
     * only items with exactly three fields become ringtones, so "a|b|c;d|e" yields one ringtone
     * and drops "d|e".
     */
    private static List<Ringtone> parseRingtones(String txt) {
        List<Ringtone> ringtones = new ArrayList<>();
        String[] arr = txt.split(";");
        for (String s : arr) {
            String[] fields = s.replace("|", ";").split(";");
            if (fields.length == 3)
                ringtones.add(Ringtone.newRingtone(fields[0], fields[1], fields[2]));
        }
        return ringtones;
    }

    /**
     * Removes every "code:" occurrence, then splits on commas and trims each part, so ("VN:1, 2",
     * "VN") gives [1, 2]; an empty text gives a one-element list holding an empty string.
     */
    public static List<String> parseValueList(String text, String code) {
        List<String> values = new ArrayList<>();
        String[] arr = text.replace(code + ":", "").split(",");
        for(String s : arr) values.add(s.trim());
        return values;
    }

    /**
     * Returns the key of the first entry whose list contains the code as a substring, e.g. "MX"
     * gives "ES"; an unmatched code comes back unchanged. HashMap iteration order decides which
     * entry is checked first.
     */
    private static String findRegionCode(String countryCode) {
        for (Map.Entry<String, String> entry : regionCountries.entrySet()) {
            if(entry.getValue().toString().contains(countryCode)) {
                countryCode = entry.getKey().toString();
                break;
            }
        }
        return countryCode;
    }

    public static void ensureDataFiles(Context context) {
        // topnew.d acts as the marker that the archive was already extracted; if it is missing,
        // the whole archive is unpacked again.
        File fileManager = RingtoneCache.ensureDirectory(context.getCacheDir(), "files");
        File topnew = new File(fileManager, "topnew.d");
        if (!topnew.exists())
            unzipDataFile(context);
    }

    /**
     * First entry of collection.d after the country, region and "OT" fallback of loadNotifies, or
     * null when nothing matches.
     */
    public static Notify findDefaultNotify(Context context) {
        List<Notify> notifies = loadNotifies(context, "collection.d");
        if (!notifies.isEmpty()) return notifies.get(0);
        return null;
    }

    private static List<String> readDataLines(Context context, String filename) {
        try {
            // A null context is replaced by the application's context, which is how the
            // no-argument getters work.
            context = context == null ? MainApplication.getInstance().getApplicationContext() : context;
            File fileManager = RingtoneCache.ensureDirectory(context.getCacheDir(), "files");
            File filePath = new File(fileManager, filename);
            // API 26 and later read through java.nio with the platform default charset; older
            // versions fall back to readLines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return Files.readAllLines(filePath.toPath(), Charset.defaultCharset());
            return readLines(new FileInputStream(filePath));
        }catch (Exception e) {
            RingtoneCache.logError(e, "DefaultDataManager", "loadDefaultData Error: " + filename);
            return new ArrayList<>();
        }
    }

    public static List<String> getStatistics() {
        return getStatisticList(null);
    }

    public static List<String> getStatisticList(Context context) {
        String countryCode = AppSettings.getInstance().getCountry().toUpperCase();
        String ot = "";
        List<String> lines = readDataLines(context, "statistic.d");

        // Lines match by prefix: the first line beginning with the country code is returned at
        // once. Otherwise the last "OT:" line is parsed; with no such line, ot stays empty and the
        // result is a single empty string.
        for (String line : lines) {
            if (line.startsWith("OT:")) ot = line.replace("OT:", "");
            if (line.startsWith(countryCode)) return parseValueList(line, countryCode);
        }
        return parseValueList(ot, "OT");
    }

    public static List<Notify> getNotifyList(Context context) {
        return loadNotifies(context, "notification.d");
    }

    /** The data file's entries for the exact country, else its region if that differs, else "OT". */
    private static List<Notify> loadNotifies(Context context, String filename) {
        String country = AppSettings.getInstance().getCountry().toUpperCase();
        String regionCode = findRegionCode(country);
        List<String> lines = readDataLines(context, filename);
        // parseNotifies keeps every line containing the code in double quotes, so the same lines
        // are rescanned for the region and then for "OT".
        List<Notify> notifies = parseNotifies(country, lines);
        // The region is tried only when it differs from the country, which avoids a second
        // identical scan.
        if (notifies.isEmpty() && !regionCode.equals(country))
            notifies = parseNotifies(regionCode, lines);
        if (notifies.isEmpty())
            return parseNotifies("OT", lines);
        return notifies;
    }

    private static List<Ringtone> loadRingtones(Context context, String fileName) {
        String countryCode = AppSettings.getInstance().getCountry().toUpperCase();
        List<String> lines = readDataLines(context, fileName);
        List<Ringtone> ringtones = new ArrayList<>();
        for (String line : lines) {
            // Each "OT:" line replaces the fallback list. The first line starting with the country
            // code returns its own ringtones instead, so a country line wins wherever it sits in
            // the file.
            if (line.startsWith("OT:")) ringtones = parseRingtones(line.replace("OT:", ""));
            if (line.startsWith(countryCode)) return parseRingtones(line.replace(countryCode + ":", ""));
        }
        return ringtones;
    }

    public static List<Ringtone> getTopDownRingtones() {
        return getTopDownRingtones(null);
    }

    public static List<Ringtone> getTopDownRingtones(Context context) {
        String fileName = "topdown.d";
        return loadRingtones(context, fileName);
    }

    public static List<Ringtone> getTopNewRingtones() {
        return getTopNewRingtones(null);
    }

    public static List<Ringtone> getTopNewRingtones(Context context) {
        String fileName = "topnew.d";
        return loadRingtones(context, fileName);
    }

    private static List<Notify> parseNotifies(String countryCode, List<String> lines) {
        List<Notify> notifies = new ArrayList<>();
        for (String line : lines) {
            // Each matching line is parsed whole as JSON of Notify.getFlType(); a matching line
            // that is not valid JSON makes Gson throw out of this method.
            if (line.contains("\"" + countryCode + "\"")) notifies.add(new Gson().fromJson(line, Notify.getFlType()));
        }
        return notifies;
    }

    /**
     * Reads with the platform default charset and closes the stream in every case; a read error is
     * logged and the lines read so far are returned. A null stream gives an empty list.
     */
    public static List<String> readLines(InputStream inputStream) {
        if (inputStream == null) return new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        List<String> lines = new ArrayList<>();
        try {
            String line = in.readLine();
            while (line != null) {
                lines.add(line);
                line = in.readLine();
            }
        } catch (IOException e) {
            RingtoneCache.logError(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                RingtoneCache.logError(e);
            }
        }
        return lines;
    }

    /**
     * Unpacks every entry of the raw resource dl into the cache files directory, overwriting any
     * file of the same name.
     */
    public static void unzipDataFile(Context context) {
        InputStream inputStream = null;
        try {
            /** make sure the files directory exists */
            File fileManager = RingtoneCache.ensureDirectory(context.getCacheDir(), "files");

            inputStream = context.getResources().openRawResource(R.raw.dl);
            // Canonical form of the target directory, compared against each entry's canonical path
            // below.
            String destPath = Objects.requireNonNull(fileManager).getCanonicalPath();
            ZipInputStream zin = new ZipInputStream(inputStream);
            while (true) {
                ZipEntry ze = zin.getNextEntry();
                if (ze == null) break;

                String fileName = ze.getName();
                File unzipFile = new File(destPath, fileName);

                /* prevent vulnerability path travel */
                if (!unzipFile.getCanonicalPath().startsWith(destPath))
                    throw new SecurityException("FileZip Invalid");

                if (!unzipFile.exists())
                    unzipFile.createNewFile();
                FileOutputStream fout = new FileOutputStream(unzipFile);
                BufferedOutputStream bufout = new BufferedOutputStream(fout);

                byte[] buffer = new byte[bufferSize];
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies exactly one entry.
                while (true) {
                    int byteCount = zin.read(buffer, 0, bufferSize);
                    if (byteCount == -1) break;
                    bufout.write(buffer, 0, byteCount);
                }
                zin.closeEntry();
                // Closing the buffered stream flushes its remaining bytes into fout before fout
                // itself is closed.
                bufout.close();
                fout.flush();
                fout.close();
            }
            zin.close();
            return;
        }catch (Exception e) {
            // Any error, the path check included, stops extraction; entries already written stay
            // on disk, and the raw resource stream is closed here.
            RingtoneCache.logError(e, "DefaultDataManager", "unzipDataFile Error");
            if (inputStream != null) {
                try {
                    inputStream.close();
                }catch (Exception ex){
                    RingtoneCache.logError(ex, "DefaultDataManager", "unzipDataFile Error");
                }
            }
        }
    }
}
