package com.solnofen.fxtrade;

/**
 * Where an action (a push, a deep link, the stored screen) leads on the phone screen: the tab
 * (by its title resource, as TabDefinition names tabs), the page inside that tab (-1: the tab
 * itself) and the action's argument (an instrument name, an id; may be null).
 */
public class TabTarget {
    private final int tabType;
    private final int index;
    private final String argument;

    public TabTarget(int tabType, int index, String argument) {
        this.tabType = tabType;
        this.index = index;
        this.argument = argument;
    }

    public int getTabType() {
        return tabType;
    }

    /** The page inside the tab; -1 when the target is the tab itself. */
    public int getIndex() {
        return index;
    }

    public String getArgument() {
        return argument;
    }

    /** True when the target names a page inside the tab, which the tab then opens. */
    public boolean hasDetails() {
        return index != -1;
    }
}
