/*
 * Converts between the Definition enum and byte codes 1 to 4, following the order in which the
 * enum constants are declared. Code 4 (AUTO_SELECT) is the fallback in both directions. toCode
 * maps an enum value to its code, fromCode maps a byte back to a constant, and the private
 * codeFromName maps a constant's name string to its code.
 */
package com.evlerio.airkan.common.media;

public final class DefinitionConverter {

    public enum Definition {
        STANDARD_DEFINITION,
        HIGH_DEFINITION,
        SUPER_HIGH_DEFINITION,
        AUTO_SELECT;
    }

    @SuppressWarnings("unused")
    private static byte codeFromName(String name) {
        byte definition = 4;

        if (name.equals(Definition.STANDARD_DEFINITION.name())) {
            definition = 1;
        } else if (name.equals(Definition.HIGH_DEFINITION.name())) {
            definition = 2;
        } else if (name.equals(Definition.SUPER_HIGH_DEFINITION.name())) {
            definition = 3;
        } else if (name.equals(Definition.AUTO_SELECT.name())) {
            definition = 4;
        }

        	return definition;
    }

    /**
     * For example, HIGH_DEFINITION gives 2 and AUTO_SELECT gives 4.
     */
    public static byte toCode(Definition src) {
        byte definition = 4;

        switch (src) {
            case STANDARD_DEFINITION:
                definition = 1;
                break;
            case HIGH_DEFINITION:
                definition = 2;
                break;
            case SUPER_HIGH_DEFINITION:
                definition = 3;
                break;
            case AUTO_SELECT:
                definition = 4;
                break;
            default:
                break;
        }

        	return definition;
    }

    /**
     * Any byte outside 1 to 4, such as 0 or 7, falls back to AUTO_SELECT. As a result,
     * fromCode(toCode(d)) returns d for every constant.
     */
    public static Definition fromCode(byte src) {
        Definition definition = Definition.AUTO_SELECT;

        if (1 == src) {
            definition = Definition.STANDARD_DEFINITION;
        } else if (2 == src) {
            definition = Definition.HIGH_DEFINITION;
        } else if (3 == src) {
            definition = Definition.SUPER_HIGH_DEFINITION;
        } else if (4 == src) {
            definition = Definition.AUTO_SELECT;
        }

        	return definition;
    }
}
