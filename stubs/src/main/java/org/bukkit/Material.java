// Stands in for the Paper API: the blocks and items the plug-in and the stand-in worlds use.
package org.bukkit;

public enum Material {
    AIR, STONE, END_STONE, BEDROCK, END_PORTAL, CHEST,
    AMETHYST_SHARD, ANCIENT_DEBRIS, BOW, CHORUS_FRUIT, CROSSBOW, CRYING_OBSIDIAN, DIAMOND, DIAMOND_BLOCK,
    DIAMOND_AXE, DIAMOND_PICKAXE, DIAMOND_SHOVEL, DIAMOND_SWORD,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    DRAGON_BREATH, ELYTRA, EMERALD, ENCHANTED_BOOK, ENCHANTED_GOLDEN_APPLE, ENDER_PEARL, END_CRYSTAL, END_ROD,
    EXPERIENCE_BOTTLE, GOLDEN_APPLE, GOLD_BLOCK, NETHERITE_INGOT,
    NETHERITE_AXE, NETHERITE_PICKAXE, NETHERITE_SHOVEL, NETHERITE_SWORD,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS,
    OBSIDIAN, SHULKER_SHELL;

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return switch (this) {
            case STONE, END_STONE, BEDROCK, CHEST, ANCIENT_DEBRIS, CRYING_OBSIDIAN, DIAMOND_BLOCK, GOLD_BLOCK, OBSIDIAN -> true;
            default -> false;
        };
    }

    /** Here a block's data is its material alone. */
    public Material createBlockData() {
        return this;
    }
}
