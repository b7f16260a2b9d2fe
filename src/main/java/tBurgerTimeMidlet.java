/*
 * Entry point of the MIDlet. The constructor reads application properties into statics. startApp,
 * on its first call only, creates the record store with a default record of 24 ints, loads it,
 * builds the canvas, timer and assets, and shows the splash screen. The settings methods each load
 * the shared int array, change some slots and write the whole array back as record 1 through
 * saveScores. Slots: 0-5 best scores, 6-11 levels reached, 12-17 continues, 18-20 last menu
 * choices, 21-22 last result, 23 language.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class tBurgerTimeMidlet extends MIDlet {
    public static tBurgerTimeMidlet instance;
    public GameCanvas gameScreen;
    public MessageQueue gameTimer;
    public boolean paused = false;
    public MessageBox menu;
    public boolean started = false;
    public static boolean cheatsEnabled = false;
    public static boolean logoEnabled = true;

    public static int selectedLanguage = -1;

    public static String version;
    public static String internalVersion;
    public static String vendor;

    public static int[] highScoreData = new int[24];
    public static boolean scoresLoaded = false;

    public tBurgerTimeMidlet() {
        instance = this;
        // Cheats turn on only when the property is exactly "enabled". The logo is disabled only by
        // exactly "true".
        String cheats = getAppProperty("GameCheats");
        if (cheats != null && cheats.equals("enabled")) {
            tBurgerTimeMidlet.cheatsEnabled = true;
        }
        String logoDisabled = getAppProperty("X-NamcoLogoDisabled");
        if (logoDisabled != null && logoDisabled.equals("true")) {
            tBurgerTimeMidlet.logoEnabled = false;
        }
        vendor = getAppProperty("MIDlet-Vendor");
        if (vendor == null) {
            vendor = "Example Vendor";
        }
        version = getAppProperty("MIDlet-Version");
        if (version == null) {
            version = "1.0.0";
        }
        internalVersion = getAppProperty("Internal-Version");
        if (internalVersion == null) {
            internalVersion = "";
        }
    }

    public final void startApp() {
        if (!started) {
            try {
                // The store is created if missing. The default record is added only when the store
                // is empty, so it becomes record id 1, which every later read and write uses.
                RecordStore store = RecordStore.openRecordStore("highScores", true);
                try {
                    // First run: create the record with its default values
                    if (store.getNumRecords() == 0) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        // Slots 0-5 and 6-11 start at zero, 12-17 at three, 20 at one, and 23 at
                        // -1 so no language is selected on first run.
                        int[] defaults = new int[24];
                        defaults[4] = 0;
                        defaults[5] = 0;
                        defaults[3] = 0;
                        defaults[1] = 0;
                        defaults[2] = 0;
                        defaults[0] = 0;
                        defaults[10] = 0;
                        defaults[11] = 0;
                        defaults[9] = 0;
                        defaults[7] = 0;
                        defaults[8] = 0;
                        defaults[6] = 0;
                        defaults[16] = 3;
                        defaults[17] = 3;
                        defaults[15] = 3;
                        defaults[13] = 3;
                        defaults[14] = 3;
                        defaults[12] = 3;
                        defaults[18] = 0;
                        defaults[19] = 0;
                        defaults[20] = 1;
                        defaults[21] = 0;
                        defaults[22] = 0;
                        defaults[23] = -1;
                        for (int i = 0; i < 24; ++i) {
                            dos.writeInt(defaults[i]);
                        }
                        byte[] data = baos.toByteArray();
                        store.addRecord(data, 0, data.length);
                    }
                } catch (Exception e) {
                }
                // Any failure here is ignored. loadScores then returns null if the store cannot be
                // opened, or zeros if record 1 cannot be read.
                store.closeRecordStore();
            } catch (Exception e) {
            }
            int[] scores = loadScores();
            // Slot 21, written by setLastResult, decides GameScreen.resetPending. Slot 23 restores
            // the language, with -1 meaning none chosen yet.
            GameScreen.resetPending = (scores[21] == 0);
            selectedLanguage = scores[23];
            Display display = Display.getDisplay(this);
            gameScreen = new GameCanvas(display);
            Settings.apply(gameScreen);
            gameTimer = new MessageQueue(gameScreen, 80);
            loadAssets();
            // started is set so a later startApp does not build a second canvas and timer.
            started = true;
            instance.gameTimer.show(1, new SplashScreen());
        }
    }

    public final void pauseApp() {
    }

    public static final void exitGame() {
        instance.notifyDestroyed();
        instance = null;
    }

    public final void destroyApp(boolean unconditional) {
    }

    /**
     * Stage 0 uses slots 0-2 and 12-14, stage 1 uses slots 3-5 and 15-17; any other stage falls
     * back to stage 0's slots, and difficulty is not range checked.
     */
    public final boolean updateEntry(int stage, int difficulty, int score, int[] continues,
            boolean useContinue) {
        // Example: stage 1, difficulty 2 uses slot 5 for the score and slot 17 for continues.
        // continues[0] receives the count before any use.
        int[] scores = loadScores();
        if (scores == null) {
            return false;
        }
        int highLevelIndex = 0;
        int continuesIndex = 0;
        switch (stage) {
            case 0:
                highLevelIndex = 0;
                continuesIndex = 12;
                break;
            case 1:
                highLevelIndex = 3;
                continuesIndex = 15;
                break;
        }
        int highIdx = highLevelIndex + difficulty;
        int continuesIdx = continuesIndex + difficulty;
        continues[0] = scores[continuesIdx];
        if (useContinue) {
            --scores[continuesIdx];
        }
        // Using a continue at 0 leaves -1, which is refilled to 3.
        switch (scores[continuesIdx]) {
            case -1:
                scores[continuesIdx] = 3;
                break;
        }
        // The stored score only ever rises.
        if (scores[highIdx] < score) {
            scores[highIdx] = score;
        }
        return saveScores(scores);
    }

    /**
     * Stage 0 writes slots 6-8 and stage 1 writes 9-11; nothing is saved unless the level rises,
     * and that case still returns true.
     */
    public final boolean recordLevel(int stage, int difficulty, int level) {
        int[] scores = loadScores();
        if (scores == null) {
            return false;
        }
        int base = 0;
        switch (stage) {
            case 0:
                base = 6;
                break;
            case 1:
                base = 9;
                break;
        }
        int idx = base + difficulty;
        if (level > scores[idx]) {
            scores[idx] = level;
            return saveScores(scores);
        }
        return true;
    }

    public final boolean setSelectedLanguage(int index) {
        int[] scores = loadScores();
        if (scores == null) {
            return false;
        }
        // Slot 23 is read at the next startApp to restore the language.
        scores[23] = index;
        return saveScores(scores);
    }

    public final boolean setLastResult(int state, int stage) {
        int[] scores = loadScores();
        if (scores == null) {
            return false;
        }
        scores[21] = state;
        scores[22] = stage;
        return saveScores(scores);
    }

    public final boolean saveScores(int[] source) {
        // Cleared first, so the next loadScores rereads the store even if this write fails.
        scoresLoaded = false;
        try {
            RecordStore store = RecordStore.openRecordStore("highScores", false);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                for (int i = 0; i < 24; ++i) {
                    dos.writeInt(source[i]);
                }
                byte[] data = baos.toByteArray();
                // Always overwrites record 1 with all 24 ints. Callers usually pass highScoreData
                // itself.
                store.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
                store.closeRecordStore();
                return false;
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean resetScores() {
        int[] scores = loadScores();
        if (scores == null) {
            return false;
        }
        scores[4] = 0;
        scores[5] = 0;
        scores[3] = 0;
        scores[1] = 0;
        scores[2] = 0;
        scores[0] = 0;
        // Only the six best scores and the in-game high score are cleared. Levels, continues and
        // settings are kept.
        GameScreen.highScore = 0;
        return saveScores(scores);
    }

    public final boolean setContinues(int stage, int difficulty, int count) {
        int[] scores = loadScores();
        if (scores == null) {
            return false;
        }
        int base = 0;
        switch (stage) {
            case 0:
                base = 12;
                break;
            case 1:
                base = 15;
                break;
        }
        // A stage other than 0 or 1 writes from slot 0, which holds best scores.
        scores[base + difficulty] = count;
        return saveScores(scores);
    }

    public final boolean saveLevelMenu(int stage, int difficulty, int players) {
        int[] scores = loadScores();
        if (scores == null) {
            return false;
        }
        scores[18] = stage;
        scores[19] = difficulty;
        scores[20] = players;
        return saveScores(scores);
    }

    public final int[] loadScores() {
        // Returns the shared array itself, not a copy. Callers change it in place, so the cache
        // holds their edits before they save.
        if (scoresLoaded) {
            return highScoreData;
        }
        try {
            RecordStore store = RecordStore.openRecordStore("highScores", false);
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                for (int i = 0; i < 24; ++i) {
                    highScoreData[i] = dis.readInt();
                }
            } catch (Exception e) {
                // A failed read zeroes all 24 slots, even ones already read, and the zeros are
                // cached as loaded.
                for (int i = 0; i < 24; ++i) {
                    highScoreData[i] = 0;
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // null only when the store cannot be opened. Every caller checks for null except
            // startApp.
            return null;
        }
        scoresLoaded = true;
        return highScoreData;
    }

    public final void loadAssets() {
        MenuManager.headerImage = ImageCache.instance.getImage("mmtop");
        MenuManager.footerImage = ImageCache.instance.getImage("mmbot");
        MenuManager.itemImage = ImageCache.instance.getImage("mmentry");
        MenuManager.arrowImage = ImageCache.instance.getImage("tgl_icons");
        MenuManager.arrowWidth = 8;
        MenuManager.arrowHeight = 16;
        MenuManager.menuVisible = true;
        MenuManager.selectedColor = -2203112;
        MenuManager.normalColor = -16777216;
        MenuManager.tileImage = ImageCache.instance.getImage("mmbox");
        MenuManager.backgroundImage = ImageCache.instance.getImage("mmbg");
        Backdrop.topImage = ImageCache.instance.getImage("helpt");
        Backdrop.tileImage = ImageCache.instance.getImage("helpm");
        Backdrop.bottomImage = ImageCache.instance.getImage("helpb");
        Backdrop.backgroundColor = -16777216;
        Backdrop.textColor = -1;
        // Language 0 also fills strings 86 to 97. A later language load replaces only the first
        // 86.
        Strings.loadLanguage(0);
    }
}
