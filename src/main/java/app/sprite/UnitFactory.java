/*
 * Maps an action id to a new unit. Id 1 gives a FrameEffect, every id from 2 through 26 gives a
 * TypedUnit whose kind is that id, and any other id gives null, so callers must check the result
 * before using it.
 */
package app.sprite;

import st.effect.FrameEffect;
import st.effect.TypedUnit;

public final class UnitFactory {

    public static Unit create(final int actionId) {
        switch (actionId) {
            case 1:
                return new FrameEffect();
            case 15:
            case 16:
            case 19:
                return new TypedUnit(actionId);
            case 23:
            case 24:
            case 6:
            case 7:
            case 12:
            case 5:
            case 8:
            case 18:
            case 17:
            case 4:
            case 21:
            case 3:
            case 13:
            case 11:
            case 20:
            case 9:
            case 14:
            case 26:
            case 2:
            case 25:
            case 10:
            case 22:
                return new TypedUnit(actionId);
            default:
                return null;
        }
    }
}
