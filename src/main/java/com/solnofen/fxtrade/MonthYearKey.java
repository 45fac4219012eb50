package com.solnofen.fxtrade;

/*
 * Used as a key for each month and year in a date range
 */
class MonthYearKey {
    int mMonth;
    int mYear;

    MonthYearKey(int month, int year) {
        mMonth = month;
        mYear = year;
    }

    @Override
    public boolean equals(Object o) {
        // Keys are equal only when both month and year match.
        boolean eq = true;

        if (!(o instanceof MonthYearKey)) {
            eq = false;
        } else if (o != this) {
            MonthYearKey ok = (MonthYearKey)o;
            if (ok.mMonth != mMonth || ok.mYear != mYear) {
                eq = false;
            }
        }

        return eq;
    }

    @Override
    public int hashCode() {
        // The hash is consistent with equals but collides often, e.g. (3, 2014) and (6, 1007) both
        // give 102714, and any key with a zero part gives 0.
        return mMonth * 17 * mYear;
    }
}
