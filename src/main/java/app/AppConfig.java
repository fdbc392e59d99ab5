/*
 * Holds process-wide settings in one lazily created shared instance whose public volatile fields
 * any thread may read or write directly.
 */
package app;

public class AppConfig {

    public volatile String serverToken;

    public volatile String appKey;

    public volatile String appName;

    public volatile String userId;

    public volatile String currencyName;

    public volatile String signKey;

    public volatile boolean debugEnabled;

    public volatile String token;

    public volatile String appId;

    public volatile boolean openWithBrowser;

    public volatile String advertisingId;

    public volatile boolean guideDialogShowing;

    public static volatile AppConfig instance;

    /**
     * The second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

}
