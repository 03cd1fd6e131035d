package dot.uet.edu.dotcontrol.feature.action;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

public class LastAppProvider {

    /**
     * The package used most recently before the one in front, over the last day; never this app.
     * Null when no usage stats come back, which is what happens without usage access; "" when
     * there is no other app.
     */
    public static String getLastApp(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 60 * 60 * 1000, now);
        if (stats == null || stats.isEmpty()) {
            return null;
        }
        String front = mostRecent(stats, context.getPackageName(), null);
        String last = mostRecent(stats, context.getPackageName(), front);
        return last == null ? "" : last;
    }

    /** The package used most recently, leaving out the two given ones; null when none is left. */
    private static String mostRecent(List<UsageStats> stats, String skip, String alsoSkip) {
        UsageStats recent = null;
        for (UsageStats usage : stats) {
            String name = usage.getPackageName();
            if (!name.equals(skip) && !name.equals(alsoSkip)
                    && (recent == null || usage.getLastTimeUsed() > recent.getLastTimeUsed())) {
                recent = usage;
            }
        }
        return recent == null ? null : recent.getPackageName();
    }
}
