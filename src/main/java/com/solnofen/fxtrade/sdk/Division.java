package com.solnofen.fxtrade.sdk;

/**
 * The broker division an account or user belongs to, by its numeric id (the division segment of
 * a v20 account id, and the gateway's division code). Unknown ids read as NONE.
 */
public enum Division {
    NONE(-1),
    OC(1),
    OCAN(2),
    OAP(3),
    OEL(4),
    TEST(5),
    OC_ECP(6),
    OAP_CFD(7),
    OC_INT(8),
    OJ(9),
    OJ_CORP(10),
    OAU(11),
    OEM(12),
    OGM(13);

    private final int mId;

    Division(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public int getValue() {
        return mId;
    }

    /** The gateway's division code (the same number). */
    public int getCode() {
        return mId;
    }

    public static Division fromId(int id) {
        for (Division division : values()) {
            if (division.mId == id) {
                return division;
            }
        }
        return NONE;
    }

    public static Division fromValue(int value) {
        return fromId(value);
    }
}
