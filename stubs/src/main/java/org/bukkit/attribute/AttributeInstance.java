// Stands in for the Paper API: an entity's value of one attribute.
package org.bukkit.attribute;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    /**
     * The base value alone, where Paper also applies modifiers.
     */
    public double getValue() {
        return baseValue;
    }
}
