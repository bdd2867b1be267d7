// Stands in for the Paper API: the effects an entity can play.
package org.bukkit;

public enum EntityEffect {
    HURT
}
