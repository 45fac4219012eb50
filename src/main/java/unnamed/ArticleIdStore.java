package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the news articles opened from the headlines, kept in the application preferences
 * (as decimal strings under "news_article_read_ids") so that the list marks them after a restart.
 */
public final class ArticleIdStore {
    private static final String KEY = "news_article_read_ids";

    private ArticleIdStore() {
    }

    public static Set<Long> load() {
        Set<Long> ids = new HashSet<>();
        for (String id : PrefsHolder.INSTANCE.getPreferences().getStringSet(KEY, new HashSet<String>())) {
            ids.add(Long.valueOf(id));
        }
        return ids;
    }

    public static void save(Set<Long> ids) {
        Set<String> stored = new HashSet<>();
        for (Long id : ids) {
            stored.add(String.valueOf(id));
        }
        PrefsHolder.INSTANCE.getPreferences().edit().putStringSet(KEY, stored).apply();
    }
}
