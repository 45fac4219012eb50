package unnamed;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A list adapter whose rows are grouped under sticky headers (getHeaderId, getHeaderView).
 */
public interface StickyHeaderAdapter extends StickyListHeadersAdapter {
}
