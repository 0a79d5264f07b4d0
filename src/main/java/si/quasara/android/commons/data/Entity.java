package si.quasara.android.commons.data;

import java.io.Serializable;

/**
 * Base of every stored entity: an id that stays null until the entity is saved.
 */
public abstract class Entity implements Serializable {

    private Long id;

    public Entity() {
    }

    public Entity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
