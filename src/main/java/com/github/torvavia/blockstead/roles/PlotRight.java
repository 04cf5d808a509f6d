package com.github.torvavia.blockstead.roles;

/**
 * A right that a role can grant. A member without a role has every right.
 */
public enum PlotRight {
    /**
     * A role lacking a right denies it; having no role grants every right.
     */
    BUILD,
    CONTAINERS,
    DOORS,
    WORKSTATIONS,
    ENTITIES,
    HOME
}
