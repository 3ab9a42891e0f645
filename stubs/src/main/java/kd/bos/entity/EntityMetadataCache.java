// Stand-in for the host platform: entity metadata; every entity is known, as the store needs no declaring.
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        return new MainEntityType(entity);
    }
}
