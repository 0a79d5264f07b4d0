package si.quasara.android.commons.data;

/**
 * An entity with a name, which is what lists show and sort by.
 */
public abstract class NamedEntity extends Entity {

    private String name;

    public NamedEntity(Long id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
