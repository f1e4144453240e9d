package app.lib.core.model.label;

import app.countrycode.BiMap;

/**
 * The labels of one kind of contact field (phone, email...) by their type code (a BiMap).
 */
public class LabelMap extends BiMap {
}
