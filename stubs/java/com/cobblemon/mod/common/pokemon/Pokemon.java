// Stand-in for Cobblemon's Pokemon: one Pokémon with species, form, level, HP, ball, held item, owner and moves.
package com.cobblemon.mod.common.pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.pokeball.PokeBall;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final int level;
    private FormData form;
    private int currentHealth;
    private Gender gender = Gender.GENDERLESS;
    private PokeBall caughtBall = new PokeBall("poke_ball");
    private String heldItem;
    private UUID ownerUUID;
    private final List<InBattleMove> moveSet = new ArrayList<>();

    /** Standard form, full HP. */
    public Pokemon(Species species, int level) {
        this.species = species;
        this.level = level;
        this.form = species.getStandardForm();
        this.currentHealth = getMaxHealth();
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public int getLevel() {
        return level;
    }

    public FormData getForm() {
        return form;
    }

    public void setForm(FormData form) {
        this.form = form;
    }

    public ElementalType getPrimaryType() {
        return form.getPrimaryType();
    }

    /** Null for a single-type Pokémon. */
    public ElementalType getSecondaryType() {
        return form.getSecondaryType();
    }

    /** HP stat from the species' base HP and the level (no IVs or EVs). */
    public int getMaxHealth() {
        return 2 * species.getBaseHp() * level / 100 + level + 10;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    /** Clamped to 0..max HP. */
    public void setCurrentHealth(int health) {
        this.currentHealth = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public PokeBall getCaughtBall() {
        return caughtBall;
    }

    public void setCaughtBall(PokeBall caughtBall) {
        this.caughtBall = caughtBall;
    }

    /** Held item id such as "cobblemon:heat_rock", or null. */
    public String heldItem() {
        return heldItem;
    }

    public void setHeldItem(String heldItem) {
        this.heldItem = heldItem;
    }

    /** The owning player's UUID, or null (wild). */
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    /** Up to four moves with their PP; add moves to this list. */
    public List<InBattleMove> getMoveSet() {
        return moveSet;
    }

    @Override
    public String toString() {
        return species.getName() + " Lv." + level;
    }
}
