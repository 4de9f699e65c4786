package com.dalrerio.india;

/**
 * Database column names of an alarm host, the padding handed to the timer screens, and the default
 * zone labels of each host language (selected by the stored "language" code in MainMemu).
 */
public class Constants {

    /** Arm state column: "0" disarmed, "1" armed, "2" stay at home. */
    public static final String ARM = "arm";

    public static final String ZONE1 = "zone1";
    public static final String ZONE2 = "zone2";
    public static final String ZONE3 = "zone3";
    public static final String ZONE4 = "zone4";
    public static final String ZONE5 = "zone5";
    public static final String ZONE6 = "zone6";
    public static final String ZONE7 = "zone7";
    public static final String ZONE8 = "zone8";
    public static final String ZONE9 = "zone9";

    /** Set by MainMemu before it opens Delay, AloneDelay, VolAndTime or TimerArmDisarm. */
    public static int Padding = 10;

    // Default zone labels, at most 10 entries each (MainMemu copies them into a String[10]).
    public static final String[] arraych = zones("防区");      // 86 Chinese
    public static final String[] arrayen = zones("Zone ");     // 1 English
    public static final String[] arrayru = zones("Зона ");     // 7 Russian
    public static final String[] arrayfr = zones("Zone ");     // 33 French
    public static final String[] arrayde = zones("Zone ");     // 49 German
    public static final String[] arraynl = zones("Zone ");     // 31 Dutch
    public static final String[] arrayit = zones("Zona ");     // 39 Italian
    public static final String[] arrayes = zones("Zona ");     // 34 Spanish
    public static final String[] arraypt = zones("Zona ");     // 55 Portuguese (Brazil)
    public static final String[] arrayth = zones("โซน ");      // 66 Thai
    public static final String[] arrayptpt = zones("Zona ");   // 351 Portuguese (Portugal)
    public static final String[] arrayptgr = zones("Ζώνη ");   // 30 Greek
    public static final String[] arrayda = zones("Zone ");     // 45 Danish
    public static final String[] arrayptsw = zones("Zon ");    // 46 Swedish
    public static final String[] arrayptno = zones("Sone ");   // 47 Norwegian
    public static final String[] arrayptfi = zones("Vyöhyke "); // 358 Finnish
    public static final String[] arraypl = zones("Strefa ");   // 48 Polish
    public static final String[] arraysk = zones("Zóna ");     // 421 Slovak
    public static final String[] arraybg = zones("Зона ");     // 359 Bulgarian
    public static final String[] arrayhu = zones("Zóna ");     // 36 Hungarian
    public static final String[] arraycs = zones("Zóna ");     // 420 Czech
    public static final String[] arrayfa = zones("ناحیه ");    // 98 Persian

    /** "prefix1" .. "prefix9", one label per zone column. */
    private static String[] zones(String prefix) {
        String[] labels = new String[9];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = prefix + (i + 1);
        }
        return labels;
    }
}
