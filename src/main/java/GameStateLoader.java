/*
 * Fetches board and item data for the current load mode and stores it in numbered storage slots,
 * then signals that loading has finished. run() picks a branch from AppSupport.loadMode and the
 * network flags. Each request builds its key/value arguments with buildArgs, fetches bytes,
 * decodes them as UTF-8 and passes the text to checkRecord; the text goes into slot 6, 7, 8 or 9,
 * and an empty string goes there when the check fails. An accepted record makes loadEntries fetch
 * per-entry item bytes using the static slotArgs and entries arrays. Success and any exception
 * both end with loadFinished set, NetLoader.busy cleared and onLoadFinished(1).
 */
import java.util.Vector;

public final class GameStateLoader implements Runnable {
    /**
     * The six text fields each hold the decoded response of one request in run(), or "" when that
     * fetch returned null.
     */
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private String fifthText;
    private String sixthText;
    /**
     * Index 0 is sent as the "ca" argument and index 6 is parsed as the entry count in
     * loadEntries; after clearState this is null, and any read of it throws inside run's try.
     */
    public static String[] slotArgs = new String[8];
    /**
     * The online mode-1 branch makes one item fetch per id here, so it must be non-null there; an
     * empty array means no fetches and no saveAll call.
     */
    public static String[] itemIds;
    /**
     * loadEntries reads entries[i].elementAt(0) as a Vector whose element 0 is a numeric type
     * string and whose elements 2 and 3 are ids, with "-1" meaning absent.
     */
    public static Vector[] entries;
    public static String[] extraArgs;
    /**
     * Reused across loop iterations of loadEntries; auxBytes is reset for every entry so a missing
     * aux id never carries the previous entry's bytes forward.
     */
    private byte[] primaryBytes = null;
    private byte[] secondaryBytes = null;
    private byte[] auxBytes = null;
    /**
     * A new Vector for each saved entry, holding the item bytes first and the aux bytes second
     * when each is non-null.
     */
    private Vector pendingBytes;
    public static int loadPhase;
    public static int retryCount;

    public final void run() {
        try {
            // Offline mode 1 uses NetLoader.keys[0] as "ca": the "-1" board goes to slot 8 with
            // loadEntries kind 2, then the "0" board goes to slot 7 with kind 1.
            if (AppSupport.loadMode == 1 && (AppSupport.localOnly || !AppSupport.hasNetwork)) {
                String[] tmpArgs = buildArgs(NetLoader.keys[0], "-1");
                // With storageMode 1 the URL is built from secureBase and read through
                // storage.readBytes; otherwise it is built from baseUrl and fetched by
                // NetLoader.fetchBytes. Both use the same suffix and arguments, and this pattern
                // repeats for every request.
                byte[] bytes = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.boardSuffix).toString(), tmpArgs, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.boardSuffix).toString(), tmpArgs, false), "");
                // Reset before decoding so that a null fetch leaves "" for checkRecord rather than
                // the text from an earlier run.
                this.firstText = "";
                if (bytes != null) {
                    this.firstText = new String(bytes, "UTF-8");
                }
                boolean bl;
                // On rejection the slot is still written, but with an empty string, and no entries
                // are loaded.
                if (bl = AppSupport.storage.checkRecord(this.firstText, false, true)) {
                    // The first argument is true when writing is disabled, local-only is set or
                    // there is no network; inside this branch localOnly || !hasNetwork already
                    // holds, so it is always true here.
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, this.firstText, 8);
                    this.loadEntries(2, !AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork);
                } else {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, "", 8);
                }
                String[] tmpArgs2 = buildArgs(NetLoader.keys[0], "0");
                byte[] bytes2 = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.boardSuffix).toString(), tmpArgs2, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.boardSuffix).toString(), tmpArgs2, false), "");
                this.secondText = "";
                if (bytes2 != null) {
                    this.secondText = new String(bytes2, "UTF-8");
                }
                if (bl = AppSupport.storage.checkRecord(this.secondText, false, true)) {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, this.secondText, 7);
                    this.loadEntries(1, !AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork);
                } else {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, "", 7);
                }
            } else if (AppSupport.loadMode == 1) {
                String[] tmpArgs = buildArgs("0", "0");
                byte[] bytes = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.boardSuffix).toString(), tmpArgs, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.boardSuffix).toString(), tmpArgs, false), "");
                this.fourthText = "";
                if (bytes != null) {
                    this.fourthText = new String(bytes, "UTF-8");
                }
                boolean bl;
                // This is the only checkRecord call that passes true as the second argument.
                if (bl = AppSupport.storage.checkRecord(this.fourthText, true, true)) {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, this.fourthText, 6);
                    this.loadEntries(0, !AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork);
                } else {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, "", 6);
                }
                // insertElementAt(…, i) keeps each result at the same index as its id in itemIds,
                // and a null result is stored in that position as well.
                Vector vector = new Vector();
                for (int i = 0; i < itemIds.length; ++i) {
                    // Item requests here send the id under "in", whereas loadEntries sends "ii"
                    // and "ai".
                    String[] arrstring = new String[]{"cn", AppSupport.clientName, "ca", slotArgs[0], "in", itemIds[i], "w", AppSupport.screenWidth, "h", AppSupport.screenHeight};
                    vector.insertElementAt(AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.itemSuffix).toString(), arrstring, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.itemSuffix).toString(), arrstring, false), ""), i);
                }
                // The flag omits the hasNetwork term, but this branch only runs with hasNetwork
                // true, so it equals !writeEnabled just like the other calls in this branch.
                if (itemIds.length != 0) {
                    AppSupport.storage.saveAll(vector, !AppSupport.writeEnabled || AppSupport.localOnly);
                }
                // These two boards use slotArgs[0] as "ca", where the offline branch uses
                // NetLoader.keys[0].
                tmpArgs = buildArgs(slotArgs[0], "-1");
                bytes = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.boardSuffix).toString(), tmpArgs, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.boardSuffix).toString(), tmpArgs, false), "");
                this.sixthText = "";
                if (bytes != null) {
                    this.sixthText = new String(bytes, "UTF-8");
                }
                if (bl = AppSupport.storage.checkRecord(this.sixthText, false, true)) {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, this.sixthText, 8);
                    this.loadEntries(2, !AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork);
                } else {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, "", 8);
                }
                String[] arrstring = buildArgs(slotArgs[0], "0");
                byte[] bytes3 = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.boardSuffix).toString(), arrstring, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.boardSuffix).toString(), arrstring, false), "");
                this.fifthText = "";
                if (bytes3 != null) {
                    this.fifthText = new String(bytes3, "UTF-8");
                }
                if (bl = AppSupport.storage.checkRecord(this.fifthText, false, true)) {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, this.fifthText, 7);
                    this.loadEntries(1, !AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork);
                } else {
                    AppSupport.storage.saveText(!AppSupport.writeEnabled || AppSupport.localOnly || !AppSupport.hasNetwork, "", 7);
                }
            } else if (AppSupport.loadMode == 3) {
                // Mode 3 sends keys[0] and keys[1], stores into slot 9 with kind 3, and passes
                // writeEnabled itself, whereas the mode-1 branches pass true when writing is
                // disabled. Any other loadMode makes no request but still completes below.
                String[] arrstring = buildArgs(NetLoader.keys[0], NetLoader.keys[1]);
                byte[] bytes = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.boardSuffix).toString(), arrstring, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.boardSuffix).toString(), arrstring, false), "");
                this.thirdText = "";
                if (bytes != null) {
                    this.thirdText = new String(bytes, "UTF-8");
                }
                boolean bl;
                if (bl = AppSupport.storage.checkRecord(this.thirdText, false, true)) {
                    AppSupport.storage.saveText(AppSupport.writeEnabled, this.thirdText, 9);
                    this.loadEntries(3, AppSupport.writeEnabled);
                } else {
                    AppSupport.storage.saveText(AppSupport.writeEnabled, "", 9);
                }
            }
            // loadFinished is set before the retry check, and busy is cleared only after
            // startNextLoad returns.
            AppSupport.loadFinished = true;
            // Each mode-1 completion raises retries, so starting from 0 startNextLoad is called on
            // two runs; once retries reaches 2 no further call is made from here.
            if (AppSupport.loadMode == 1 && AppSupport.retries < 2) {
                ++AppSupport.retries;
                NetLoader.startNextLoad();
            }
            NetLoader.busy = false;
            AppSupport.onLoadFinished(1);
        }
        catch (Exception exception) {
            AppSupport.loadFinished = true;
            NetLoader.busy = false;
            AppSupport.onLoadFinished(1);
        }
    }

    /**
     * Nulls the shared arrays; a later run that reaches them throws and ends in run's catch block.
     */
    public static void clearState() {
        GameStateLoader.itemIds = null;
        GameStateLoader.extraArgs = null;
        GameStateLoader.slotArgs = null;
        GameStateLoader.entries = null;
    }

    /**
     * Fetches item and aux bytes for the first slotArgs[6] entries and saves them under kind n,
     * forwarding bl. The count must not exceed entries.length. Types other than 1 and 2 are
     * skipped. Only i == 0 passes true to saveEntries, so if entry 0 is skipped, for example with
     * count "3" and entry 0 of type 1 with item id "-1", entries 1 and 2 are saved with false and
     * no call gets true.
     */
    private void loadEntries(int n, boolean bl) {
        int count = Integer.parseInt(slotArgs[6]);
        for (int i = 0; i < count; ++i) {
            // each entry holds a vector of fields: type, ?, item id, aux id
            Vector vector = (Vector)entries[i].elementAt(0);
            String string = (String)vector.elementAt(0);
            // A non-numeric type string throws NumberFormatException here, which ends the whole
            // run.
            int n2 = Integer.valueOf(string);
            switch (n2) {
                case 1: {
                    // Type 1 skips an entry with item id "-1" entirely, including its aux fetch.
                    if (vector.elementAt(2).equals("-1")) break;
                    String[] arrstring = new String[]{"cn", AppSupport.clientName, "ca", slotArgs[0], "ii", (String)vector.elementAt(2), "w", AppSupport.screenWidth, "h", AppSupport.screenHeight};
                    this.primaryBytes = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.itemSuffix).toString(), arrstring, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.itemSuffix).toString(), arrstring, false), "");
                    // An entry without an aux id saves no aux bytes, not the previous entry's.
                    this.auxBytes = null;
                    if (!vector.elementAt(3).equals("-1")) {
                        String[] arrstring2 = new String[]{"cn", AppSupport.clientName, "ca", slotArgs[0], "ai", (String)vector.elementAt(3), "w", AppSupport.screenWidth, "h", AppSupport.screenHeight};
                        this.auxBytes = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.itemSuffix).toString(), arrstring2, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.itemSuffix).toString(), arrstring2, false), "");
                    }
                    // When both fetches return null, nothing is saved for this entry.
                    if (this.primaryBytes == null && this.auxBytes == null) break;
                    this.pendingBytes = new Vector();
                    if (this.primaryBytes != null) {
                        this.pendingBytes.addElement(this.primaryBytes);
                    }
                    if (this.auxBytes != null) {
                        this.pendingBytes.addElement(this.auxBytes);
                    }
                    if (i == 0) {
                        AppSupport.storage.saveEntries(bl, n, true, this.pendingBytes);
                        break;
                    }
                    AppSupport.storage.saveEntries(bl, n, false, this.pendingBytes);
                    break;
                }
                // Type 2 handles entries like type 1 but has no "-1" check, so it always requests
                // the item id, even "-1", and stores the result in secondaryBytes.
                case 2: {
                    String[] arrstring = new String[]{"cn", AppSupport.clientName, "ca", slotArgs[0], "ii", (String)vector.elementAt(2), "w", AppSupport.screenWidth, "h", AppSupport.screenHeight};
                    this.secondaryBytes = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.itemSuffix).toString(), arrstring, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.itemSuffix).toString(), arrstring, false), "");
                    this.auxBytes = null;
                    if (!vector.elementAt(3).equals("-1")) {
                        String[] arrstring3 = new String[]{"cn", AppSupport.clientName, "ca", slotArgs[0], "ai", (String)vector.elementAt(3), "w", AppSupport.screenWidth, "h", AppSupport.screenHeight};
                        this.auxBytes = AppSupport.storageMode == 1 ? AppSupport.storage.readBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.secureBase).append(AppSupport.itemSuffix).toString(), arrstring3, false), "") : NetLoader.fetchBytes(AppSupport.buildUrl(new StringBuffer().append(NetLoader.baseUrl).append(AppSupport.itemSuffix).toString(), arrstring3, false), "");
                    }
                    if (this.secondaryBytes == null && this.auxBytes == null) break;
                    this.pendingBytes = new Vector();
                    if (this.secondaryBytes != null) {
                        this.pendingBytes.addElement(this.secondaryBytes);
                    }
                    if (this.auxBytes != null) {
                        this.pendingBytes.addElement(this.auxBytes);
                    }
                    if (i == 0) {
                        AppSupport.storage.saveEntries(bl, n, true, this.pendingBytes);
                        break;
                    }
                    AppSupport.storage.saveEntries(bl, n, false, this.pendingBytes);
                    break;
                }
            }
        }
    }

    /**
     * Returns eight key/value pairs in key, value order for buildUrl: client name, hosts[0] under
     * "s", the two caller values under "ca" and "oi", a fixed "v", the screen width and height,
     * and the client id.
     */
    private static String[] buildArgs(String string, String string2) {
        String[] arrstring = new String[]{"cn", AppSupport.clientName, "s", NetLoader.hosts[0], "ca", string, "oi", string2, "v", "1896", "w", AppSupport.screenWidth, "h", AppSupport.screenHeight, "ci", AppSupport.clientId};
        return arrstring;
    }
}
