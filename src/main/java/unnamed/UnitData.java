package unnamed;

public class UnitData {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_CONSUMABLE = 3;
    public static final int TYPE_GEM = 4;
    public static final int TYPE_INLAY_STONE = 5;
    public int id;
    public int count;
    public int type;
    public int level;
    public int power;

    public int baseSpeed;
    public int baseRange;
    public byte[] slots;

    /**
     * The slot count comes from column 5 of the unit's statTable row, except unit 0, which always
     * gets exactly one slot. The type, level, count and power fields are left at 0.
     */
    public UnitData(int unitId) {
        slots = null;
        id = unitId;
        slots = new byte[unitId == 0 ? 1 : HeroActor.statTable[unitId][5]];
        for (int index = 0; index < slots.length; index++) {
            // The value -1 marks an empty slot, and fillSlot searches for it.
            slots[index] = -1;
        }
        baseRange = HeroActor.statTable[unitId][7];
        baseSpeed = HeroActor.statTable[unitId][6];
    }

    /**
     * The amount argument is stored in count. The level field stays 0, and slots stays null, so
     * calling fillSlot on a unit built here throws NullPointerException.
     */
    public UnitData(int unitId, int amount) {
        this.id = unitId;
        count = amount;
        // Ids 0 to 4 become TYPE_GEM, ids 5 to 7 become TYPE_CONSUMABLE, and ids 8 and up become
        // TYPE_INLAY_STONE, whose power is read from inlayStoneTable at id - 8.
        if (unitId < 8) {
            if (unitId < 5) {
                type = TYPE_GEM;
            } else {
                type = TYPE_CONSUMABLE;
            }
            power = EquipmentScreen.itemTable[unitId][1];
        } else {
            type = TYPE_INLAY_STONE;
            power = EquipmentScreen.inlayStoneTable[unitId - 8][3];
        }
        baseSpeed = HeroActor.statTable[unitId][6];
        baseRange = HeroActor.statTable[unitId][7];
    }

    public int attackAtLevel(int level) {
        // The stat rises by 10% per level, and the multiplication happens before the division. For
        // example, base 20 at level 5 gives 20 * 15 / 10 = 30, while base 7 at level 1 gives 77 /
        // 10 = 7.
        return HeroActor.statTable[id][0] * (level + 10) / 10;
    }

    public int defenseAtLevel(int level) {
        return HeroActor.statTable[id][1] * (level + 10) / 10;
    }

    // Stores the value in the first empty slot; empty slots hold -1.
    public void fillSlot(int slotValue) {
        // The value is cast to byte, so it must fit in -128..127 and must not be -1, which would
        // read as empty. When no slot is empty, the value is silently dropped.
        for (int index = 0; index < slots.length; index++) {
            if (slots[index] == -1) {
                slots[index] = (byte) slotValue;
                return;
            }
        }
    }

    public String getName() {
        String name = null;
        // Types 0 to 3 all read from equipTexts. Any type outside 0..5 returns null.
        if (type < TYPE_CONSUMABLE) {
            name = EquipmentScreen.equipTexts[id][0];
        } else if (type == TYPE_CONSUMABLE) {
            name = EquipmentScreen.equipTexts[id][0];
        } else if (type == TYPE_GEM) {
            name = EquipmentScreen.itemTexts[id][0];
        } else if (type == TYPE_INLAY_STONE) {
            name = EquipmentScreen.inlayStoneTexts[id][0];
        }
        return name;
    }

    /**
     * This applies the attackAtLevel formula to the stored level field.
     */
    public int attack() {
        return HeroActor.statTable[id][0] * (level + 10) / 10;
    }

    public int defense() {
        return HeroActor.statTable[id][1] * (level + 10) / 10;
    }

    /**
     * The cooldown is not scaled by level.
     */
    public int cooldown() {
        return HeroActor.statTable[id][2];
    }
}
