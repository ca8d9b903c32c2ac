/*
 * Unpacks a tar archive bundled as a raw resource or asset into a private app directory. It reads
 * the settings from the archive's top-level app.sydalio record and writes per-language files for
 * the requested languages. unpackArchive opens the stream via openSettingsStream, sizes it with
 * available(), and passes it to extractArchive, which walks 512-byte header blocks using the
 * static readers and writeFile. Every static reader skips to an offset and then calls reset, so
 * offsets count from the point reset returns to, and the stream must support reset. The settings
 * and settingsLoaded fields persist across calls, and the settings version kept in PreferenceStore
 * decides whether existing files are rewritten.
 */
package com.sydalio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sydalio.android.util.JsonReader;
import com.sydalio.android.util.JsonToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class ArchiveLoader {

    /**
     * Tar header layout: a 512-byte block holds the name in bytes 0-99, the octal size in bytes
     * 124-135 and the one-byte type flag at 156, and file data follows in whole blocks.
     */
    public static final int BLOCK_SIZE = 512;
    public static final int NAME_OFFSET = 0;
    public static final int NAME_LENGTH = 100;
    public static final int TYPE_OFFSET = 156;
    public static final int SIZE_OFFSET = 124;
    public static final int SIZE_LENGTH = 12;
    public static final int LINK_NAME_LENGTH = 100;
    /**
     * Chunk size used for copying and gunzipping, 51200 bytes.
     */
    public static final int COPY_BUFFER_SIZE = 50 * 1024;

    @NonNull
    public final Context context;
    public final String resourceName;
    @NonNull
    public final ALDeviceUtil deviceUtil;
    public final File baseDir;
    @NonNull
    public final PreferenceStore preferences;
    /**
     * Null until extractArchive has parsed an app.sydalio record; the getters below and the
     * cleanup methods depend on it.
     */
    @Nullable
    public AppSettings settings;
    /**
     * Holds the name before the first dot of each language file that extractArchive reaches,
     * whether or not the file was written; nothing here clears it, and getLanguageNames hands out
     * this live set.
     */
    public final Set<String> languageNames = new HashSet<>();
    /**
     * Once true, later extractArchive calls neither re-read app.sydalio nor store its version
     * again, so upToDate stays true and only files missing on disk are written.
     */
    public boolean settingsLoaded = false;

    public ArchiveLoader(@NonNull Context context, @NonNull ALDeviceUtil deviceUtil, String resourceName) {
        this.context = context;
        this.resourceName = resourceName;
        this.deviceUtil = deviceUtil;

        // getDir returns the private directory, creating it if needed; every extracted path is
        // built under it.
        baseDir = context.getDir("Sydalio", Context.MODE_PRIVATE);

        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        preferences = new DefaultPreferenceStore(context);
    }

    /**
     * Same as the other constructor, but it uses the given preference store instead of creating a
     * DefaultPreferenceStore.
     */
    public ArchiveLoader(@NonNull Context context, @NonNull ALDeviceUtil deviceUtil, String resourceName, @NonNull PreferenceStore preferences) {
        this.context = context;
        this.resourceName = resourceName;
        this.deviceUtil = deviceUtil;

        baseDir = context.getDir("Sydalio", Context.MODE_PRIVATE);

        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        this.preferences = preferences;
    }

    /**
     * Decompresses a gzip file beside itself by dropping the last extension, so /dir/de.json.gz
     * becomes /dir/de.json; the input is left in place for the caller to delete. The path must
     * contain a dot. Any IOException, including a corrupt gzip stream, is reported as a
     * StorageException about free space.
     */
    public static void gunzipFile(File input) throws SydalioException {

        InputStream in;
        try {
            in = new FileInputStream(input);
            GZIPInputStream gzIn = new GZIPInputStream(in);
            String inName = input.getAbsolutePath();
            String outName = inName.substring(0, inName.lastIndexOf("."));
            byte[] buffer = new byte[COPY_BUFFER_SIZE];
            FileOutputStream out = new FileOutputStream(outName);

            int n;
            // read returns -1 at end of stream, and each pass writes only the n bytes actually
            // decompressed.
            while ((n = gzIn.read(buffer, 0, COPY_BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            gzIn.close();
        } catch (IOException e) {
            throw new StorageException("Error 180 - extractFile Exception. The device has not enough space left.");
        }
    }

    /**
     * offset is the header start. The field is cut at the first NUL, trimmed and parsed as base 8,
     * e.g. "00000001750" gives 1000. A blank or non-octal field throws NumberFormatException, not
     * SydalioException.
     */
    public static int readOctalField(InputStream is, int offset) throws SydalioException {
        // readBytes pads the result with a trailing zero, so the scan below stops at a NUL even
        // when all 12 bytes of the field are used.
        byte[] bytes = readBytes(is, SIZE_OFFSET + offset, SIZE_LENGTH);
        Charset ascii = Charset.forName("UTF-8");
        int len = 0;
        for (int n = 0; n < bytes.length; ++n) {
            if (bytes[n] == '\0') break;
            ++len;
        }
        String s = new String(bytes, 0, len, ascii);
        s = s.trim();
        return Integer.parseInt(s, 8);

    }

    /**
     * Returns the type flag of the header at offset. At end of stream read gives -1, the cast
     * keeps it as -1, and extractArchive rejects it in its default case.
     */
    public static byte readTypeFlag(InputStream is, int offset) throws SydalioMessageException {
        byte type;
        try {
            is.skip(TYPE_OFFSET + offset);
            type = (byte) is.read();
            is.reset();
        } catch (IOException e) {
            throw new SydalioMessageException("Error 180 - typeForFile Exception");
        }
        return type;
    }

    /**
     * Deletes each file in baseDir/appId whose name, minus its last extension, is marked deleted
     * in preferences; for example de.json is checked as de. That directory must exist, because
     * listFiles on a missing directory gives null. Failed deletions are only logged.
     */
    public final void deleteUnusedLanguageFiles() throws SydalioException {
        if (settings == null)
            throw new SydalioMessageException("Error 184 - cannot clean up languages. 'app.sydalio' not found.");
        final String newProjectId = settings.appId;
        File projDir = new File(baseDir.getAbsolutePath() + "/" + newProjectId);
        for (File file : projDir.listFiles()) {
            String code = file.getName().replaceFirst("[.][^.]+$", "");
            boolean markedDeleted = preferences.isLanguageDeleted(getAppId(), code);
            if (markedDeleted) {
                if (!file.delete()) {
                    SydalioLog.warn("Warning 31 - couldn't delete unused db: " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Deletes each file in the project directory whose code, the name minus its last extension, is
     * not in deviceLanguages. A file named de.json.gz yields the code de.json, so it is deleted
     * unless that exact string is in the set.
     */
    public final void deleteLanguagesNotIn(Set<String> deviceLanguages) throws SydalioException {
        if (settings == null)
            throw new SydalioMessageException("Error 184 - cannot clean up languages. 'app.sydalio' not found.");
        final String newProjectId = settings.appId;
        File projDir = new File(baseDir.getAbsolutePath() + "/" + newProjectId);
        for (File file : projDir.listFiles()) {
            String code = file.getName().replaceFirst("[.][^.]+$", "");
            if (!deviceLanguages.contains(code)) {
                if (!file.delete()) {
                    SydalioLog.warn("Warning 31 - couldn't delete unused db: " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Reads length bytes at offset from the reset point into a zero-filled array one byte longer
     * than asked, so the result always ends with a NUL. Bytes that read does not deliver stay
     * zero. The stream is reset afterwards so the next call can skip from the same point.
     */
    public static byte[] readBytes(InputStream inputStream, int offset, int length) throws SydalioException {
        byte[] data = new byte[length + 1];
        Arrays.fill(data, (byte) 0);
        try {
            inputStream.skip(offset);
            inputStream.read(data, 0, length);
            inputStream.reset();
        } catch (IOException e) {
            throw new SydalioMessageException("Error 180 - dataForFile Exception");
        }
        return data;
    }

    /**
     * Parses the JSON object at offset into AppSettings. Keys are matched by name: baseLanguage
     * and masterLanguage both fill baseLanguage, and unknown keys are skipped. A bad value for one
     * key is logged and leaves that field at its default (version -1, strings null, flags false).
     * Any failure outside those per-key reads becomes Error 110.
     */
    public static AppSettings readSettings(InputStream is, int offset) throws SydalioException {
        AppSettings result;
        try {
            is.skip(offset);
            InputStreamReader isr = new InputStreamReader(is);
            JsonReader jsonReader = new JsonReader(isr);

            jsonReader.expectToken(JsonToken.BEGIN_OBJECT);

            int version = -1;
            String baseLanguage = null;
            String appId = null;
            String branchId = null;
            String branchName = null;
            String apiSecret = null;
            boolean allowCollectMissing = false;
            boolean allowDraftModeMissing = false;

            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("__v")) {
                    try {
                        version = jsonReader.nextInt();
                    } catch (IOException e) {
                        SydalioLog.error("Error 113 - Missing Version Info.", e);
                    }
                } else if (name.equals("baseLanguage") || name.equals("masterLanguage")) {
                    try {
                        baseLanguage = jsonReader.nextString();
                    } catch (IOException e) {
                        SydalioLog.error("Error 114 - Missing Base Language Info.", e);
                    }
                } else if (name.equals("_id")) {
                    try {
                        appId = jsonReader.nextString();
                    } catch (IOException e) {
                        SydalioLog.error("Error 115 - Missing App Id Info.", e);
                    }
                } else if (name.equals("branchId")) {
                    try {
                        branchId = jsonReader.nextString();
                    } catch (IOException e) {
                        SydalioLog.debug("Missing Branch Id Info.", e);
                    }
                } else if (name.equals("branchName")) {
                    try {
                        branchName = jsonReader.nextString();
                    } catch (IOException e) {
                        SydalioLog.verbose("Missing Branch Name Info.", e);
                    }
                } else if (name.equals("apiSecret")) {
                    try {
                        apiSecret = jsonReader.nextString();
                    } catch (IOException e) {
                        SydalioLog.error("Error 117 - Missing API Secret Info.", e);
                    }
                } else if (name.equals("collectMissingEnabled")) {
                    try {
                        allowCollectMissing = jsonReader.nextBoolean();
                    } catch (IOException e) {
                        SydalioLog.error("Error 118 - Missing Collect Missing Enabled Info.", e);
                    }
                } else if (name.equals("draftModeEnabled")) {
                    try {
                        allowDraftModeMissing = jsonReader.nextBoolean();
                    } catch (IOException e) {
                        SydalioLog.error("Error 119 - Missing Draft Mode Enabled Info.", e);
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
            result = new AppSettings(baseLanguage, version, appId, branchId, branchName, apiSecret, allowCollectMissing, allowDraftModeMissing);
        } catch (IOException e) {
            throw new SydalioMessageException(String.format("Error 110 - Error reading Settings File. %s", e.getLocalizedMessage()));
        }
        // InputStreamReader can read ahead past the JSON, so reset returns the stream to its reset
        // point for the next offset-based read; a failure here is only printed.
        try {
            is.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the header's name field: up to 100 bytes, cut at the first NUL and decoded as UTF-8,
     * for example ./abc/de.json.
     */
    public static String readString(InputStream is, int offset) throws SydalioException {
        byte[] bytes = readBytes(is, NAME_OFFSET + offset, NAME_LENGTH);
        Charset ascii = Charset.forName("UTF-8");
        int len = 0;
        for (int n = 0; n < bytes.length; ++n) {
            if (bytes[n] == '\0') break;
            ++len;
        }
        String s = new String(bytes, 0, len, ascii);
        return s;
    }

    /**
     * Writes fileSize bytes, starting at offset, to outFilePath and replaces any existing file.
     * Data is copied in 51200-byte chunks, each read by skipping from the reset point; 120000
     * bytes, for example, go as 51200, 51200 and 17600. If createNewFile returns false, nothing is
     * written. A .gz target is gunzipped beside itself and the compressed copy is deleted, so
     * de.json.gz ends up as de.json.
     */
    public static void writeFile(InputStream is, int offset, int fileSize, String outFilePath) throws SydalioException {
        try {
            File file = new File(outFilePath);
            if (file.exists()) {
                file.delete();
            }

            if (file.createNewFile()) {
                FileOutputStream fos = new FileOutputStream(file);
                for (; fileSize > COPY_BUFFER_SIZE; fileSize -= COPY_BUFFER_SIZE) {
                    byte[] data = new byte[COPY_BUFFER_SIZE];
                    is.skip(offset);
                    is.read(data, 0, COPY_BUFFER_SIZE);
                    is.reset();
                    fos.write(data);
                    offset += COPY_BUFFER_SIZE;
                }
                byte[] data = new byte[fileSize];
                is.skip(offset);
                is.read(data, 0, fileSize);
                is.reset();
                fos.write(data);

                fos.close();
                if (outFilePath.endsWith(".gz")) {
                    gunzipFile(file);
                    file.delete();
                }
            }
        } catch (IOException e) {
            throw new SydalioMessageException("Error 180 - writeFileData Exception");
        }
    }

    // Walks the tar records of the settings archive and extracts the requested languages.
    @NonNull
    public final Set<String> extractArchive(InputStream is, int fileSize, @NonNull Set<String> languagesToExtract) throws SydalioException {
        // Steps through the headers until offset reaches fileSize and returns the languages whose
        // files were written. languagesToExtract is the caller's own set, and the languages from
        // deviceUtil are added to it.
        int offset = 0;
        int count = 0;
        // Starts true, so when an earlier call already loaded the settings, only missing files and
        // directories are written; when this call reads app.sydalio, it is set from the stored
        // version instead.
        boolean upToDate = true;
        Set<String> unpackedLanguages = new HashSet<>();

        while (offset < fileSize) {
            int blocks;
            byte type = readTypeFlag(is, offset);

            // Type bytes are ASCII: 48 is '0' and 53 is '5', handled here as file and directory
            // records. A zero flag byte is stepped over one block at a time.
            switch (type) {
                case 0:
                    blocks = 1;
                    break;
                // 'x' (120) records are stepped over as one header block plus one data block.
                case 120:
                    blocks = 2;
                    break;
                case 53:
                    count++;
                    // Directories are created only once the settings are known; the restart after
                    // app.sydalio visits them again.
                    if (!settingsLoaded) {
                        blocks = 1;
                        break;
                    }
                    String dirName = readString(is, offset);
                    if (dirName.contentEquals("./") || dirName.contentEquals(".")) {
                        blocks = 1;
                        break;
                    }
                    if (dirName.startsWith("./")) {
                        dirName = dirName.substring(2);
                    }
                    String outDirPath = baseDir.getAbsolutePath() + File.separator + dirName;
                    File outDir = new File(outDirPath);
                    // mkdirs on an existing directory is harmless; while settings are up to date,
                    // a nested directory that already exists is left alone.
                    if (!upToDate || !dirName.contains("/") || !outDir.isDirectory() || !outDir.exists()) {
                        outDir.mkdirs();
                    }
                    blocks = 1;
                    break;
                case 48:
                    count++;
                    String fileName = readString(is, offset);
                    if (fileName.startsWith("./")) {
                        fileName = fileName.substring(2);
                    }

                    String outFilePath = baseDir.getAbsolutePath() + File.separator + fileName;
                    int fileRecSize = readOctalField(is, offset);
                    // A zero-size file has only its header block.
                    if (fileRecSize == 0) {
                        SydalioLog.error("Error 104 - Archive empty_file - %s", outFilePath);
                        blocks = 1;
                        break;
                    }
                    // Counts the header plus the data rounded up to whole blocks: size 1000 gives
                    // 999/512 + 2 = 3 blocks, and size 512 gives 2.
                    blocks = (fileRecSize - 1) / BLOCK_SIZE + 2;

                    // Only the top-level app.sydalio matches, after the ./ prefix has been
                    // stripped.
                    if ("app.sydalio".equals(fileName)) {
                        if (!settingsLoaded) {
                            writeFile(is, BLOCK_SIZE + offset, fileRecSize, outFilePath);
                            // Parsed from the data block right after the header, which holds the
                            // same bytes just written to disk.
                            settings = readSettings(is, BLOCK_SIZE + offset);
                            if (settings == null) {
                                throw new SydalioMessageException("Error 181 - No app.sydalio found.");
                            }
                            int storedSettingsFileVersion = getStoredVersion(settings.appId);
                            int newSettingsFileVersion = settings.settingsVersion;
                            SydalioLog.debug(String.format("storedSettingsFileVersion = %s, newSettingsFileVersion = %s", storedSettingsFileVersion, newSettingsFileVersion));
                            // A missing stored version reads as -1, so on a first run any archive
                            // version of 0 or more counts as out of date and every requested
                            // language file is rewritten.
                            upToDate = storedSettingsFileVersion >= newSettingsFileVersion;
                            // Stored at once, so the next call, or a later run, compares against
                            // this version.
                            storeVersion(settings.appId, newSettingsFileVersion);
                            settingsLoaded = true;
                            if (count > 1) {
                                // restart from the first record now that the settings are known
                                offset = 0;
                                // blocks = 0 keeps offset at 0 after the step at the end of the
                                // loop. File and directory records seen before the settings were
                                // skipped and get read on this second pass.
                                blocks = 0;
                                break;
                            }
                        }
                        assert settings != null;
                        // put in all the languages when extracting the settings
                        Set<String> languages = deviceUtil.buildLanguageSetFor(settings.baseLanguage, settings.appId, null);
                        // addAll changes the caller's set. On a restarted pass this line runs when
                        // app.sydalio is met for the second time.
                        languagesToExtract.addAll(languages);
                    }

                    // Before the settings exist, no language can be chosen, so file records are
                    // only stepped over.
                    if (!settingsLoaded || languagesToExtract.isEmpty()) {
                        break;
                    }
                    // Only files inside a subdirectory are language files; top-level files such as
                    // app.sydalio, and names starting with a dot, are not extracted.
                    if (!fileName.contains("/") || fileName.startsWith(".")) {
                        break;
                    }

                    File file = new File(outFilePath);
                    // The language is the name before the first dot, so abc/de.json.gz gives de;
                    // the name must contain a dot.
                    String languageName = file.getName().substring(0, file.getName().indexOf('.'));
                    languageNames.add(languageName);

                    // A file is written when its language is requested and either the settings
                    // changed or the file is absent on disk. For a .gz entry, an already unzipped
                    // sibling counts as present, so abc/de.json.gz is skipped while abc/de.json
                    // exists and settings are up to date.
                    if (languagesToExtract.contains(languageName) && (!upToDate || (!file.exists() && !(outFilePath.endsWith(".gz") && new File(outFilePath.substring(0, outFilePath.lastIndexOf("."))).exists())))) {
                        writeFile(is, offset + BLOCK_SIZE, fileRecSize, outFilePath);
                        unpackedLanguages.add(languageName);
                    }
                    break;
                // skip unsupported record types
                case 103:
                case 49:
                case 50:
                case 51:
                case 52:
                case 54:
                case 55:
                    SydalioLog.error("Error 105 - Archive unsupported block");
                    // Steps over the header plus its data rounded up to whole blocks: size 1000
                    // gives ceil(1000/512) + 1 = 3, and size 0 gives 1.
                    blocks = (int) Math.ceil(readOctalField(is, offset) / (double) BLOCK_SIZE) + 1;
                    break;
                default:
                    // Any other flag, including -1 at end of stream, stops extraction.
                    throw new SydalioMessageException(String.format("Error 106 - Archive invalid block type %c", type));
            }

            // blocks is 0 only on the restart, which keeps offset at 0.
            offset += blocks * BLOCK_SIZE;
        }
        return unpackedLanguages;
    }

    /**
     * Version keys are per app id, so a new app id starts from the -1 default.
     */
    public final void storeVersion(@NonNull String appId, int settingsFileVersion) {
        preferences.setSettingsVersion(settingsFileVersion, appId);
    }

    public final int getStoredVersion(@NonNull String appId) {
        return preferences.getSettingsVersion(appId);
    }

    public boolean hasLanguage(String language) {
        return languageNames.contains(language);
    }

    public Set<String> getLanguageNames() {
        return languageNames;
    }

    /**
     * Walks the whole archive again to extract one language plus whatever deviceUtil adds for it,
     * so settings must already be loaded. Because settingsLoaded is then true, only files missing
     * on disk are written. Returns null when extraction fails.
     */
    public Set<String> loadLanguage(String language) {
        assert settings != null;
        Set<String> langs = new HashSet<>();
        langs.add(language);
        Set<String> languageSet = deviceUtil.buildLanguageSetFor(getBaseLanguage(), getAppId(), langs);
        try {
            return unpackArchive(false, languageSet);
        } catch (SydalioException e) {
            SydalioLog.error("Error 201 - failed to unpack language: %s", language);
            return null;
        }
    }

    /**
     * Each getter here asserts that settings are loaded; with assertions disabled, which is Java's
     * default, a null settings throws NullPointerException instead.
     */
    public String getBaseLanguage() {
        assert settings != null;
        return settings.baseLanguage;
    }

    public String getBranchName() {
        assert settings != null;
        return settings.branchName;
    }

    public String getBranchId() {
        assert settings != null;
        return settings.branchId;
    }

    public String getAppId() {
        assert settings != null;
        return settings.appId;
    }

    public String getApiSecret() {
        assert settings != null;
        return settings.apiSecret;
    }

    public boolean isCollectMissingEnabled() {
        assert settings != null;
        return settings.collectMissingEnabled;
    }

    public boolean isDraftModeEnabled() {
        assert settings != null;
        return settings.draftModeEnabled;
    }

    public File getBaseDir() {
        return baseDir;
    }

    /**
     * Starts from an empty set, so only the languages that deviceUtil builds from the settings are
     * extracted.
     */
    public Set<String> unpackAllLanguages(boolean delete) throws SydalioException {
        return unpackArchive(delete, new HashSet<>());
    }

    /**
     * Opens the bundled archive and takes available() as its total size, cast to int. With delete
     * set, it then removes other project directories and the language files marked deleted, which
     * needs settings loaded by this call or an earlier one. Returns the languages actually
     * written.
     */
    public Set<String> unpackArchive(boolean delete, @NonNull Set<String> languages) throws SydalioException {
        Set<String> languagesToExtract = new HashSet<>();

        InputStream is = openSettingsStream();

        long availableBytes;
        try {
            availableBytes = is.available();
        } catch (IOException e) {
            throw new MissingFileException(101, resourceName);
        }
        languagesToExtract = extractArchive(is, (int) availableBytes, languages);

        if (delete) {
            deleteOldProjectDirs();
            deleteUnusedLanguageFiles();
        }
        return languagesToExtract;
    }

    public boolean hasBranchName() {
        assert settings != null;
        // False for a null name and for an empty one.
        return settings.branchName != null && !settings.branchName.isEmpty();
    }

    /**
     * Recursively deletes every directory under baseDir except the one named after the current app
     * id; plain files at the top level, such as app.sydalio, are kept.
     */
    public final void deleteOldProjectDirs() throws SydalioException {
        if (settings == null)
            throw new SydalioMessageException("Error 183 - cannot clean up project directories. 'app.sydalio' not found.");
        final String newProjectId = settings.appId;
        File[] files = baseDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.exists() && file.isDirectory()) {
                    if (!file.getName().equals(newProjectId)) {
                        SydalioLog.verbose("Deleting folder " + file.getAbsolutePath());
                        deleteRecursively(file);
                    }
                }
            }
        }
    }

    /**
     * Deletes a file or directory tree depth-first. Failed deletes are ignored, and a directory
     * that can't be listed is left in place.
     */
    public static void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files == null)
                    return;
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }
            f.delete();
        }
    }

    /**
     * Each child is deleted by a recursive call that passes false for itself. The top path is
     * deleted only when deleteFolder is false, so deleteTree(dir, true) empties dir but keeps it.
     */
    public void deleteTree(String path, boolean deleteFolder) {
        File f = new File(path);

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteTree(child.getAbsolutePath(), false);
                }
            }
        }

        if (!deleteFolder) {
            f.delete();
        }
    }

    @NonNull
    public InputStream openSettingsStream() throws MissingFileException {
        // Tries, in order, a raw resource named resourceName, an asset named resourceName.sydalio
        // and a fixed Flutter asset path; if none opens, it throws MissingFileException 108.
        InputStream is;
        int id = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource has that name.
        if (id == 0) {
            SydalioLog.debug("Error 107 - Could not find %s file in raw folder!", resourceName);
            try {
                is = context.getAssets().open(resourceName + ".sydalio");
            } catch (IOException e) {
                try {
                    is = context.getAssets().open("flutter_assets/assets/sydalio_settings.sydalio");
                } catch (IOException ex) {
                    throw new MissingFileException(108, resourceName);
                }
            }
        } else {
            is = context.getResources().openRawResource(id);
        }
        return is;
    }
}
