package unnamed;

/**
 * A JSON patch of a user profile ({"patch": [...]}) against the revision it was made from.
 */
public final class ProfilePatch {
    private final String revisionId;
    private final String patchJson;

    public ProfilePatch(String revisionId, String patchJson) {
        this.revisionId = revisionId;
        this.patchJson = patchJson;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public String getPatchJson() {
        return patchJson;
    }
}
