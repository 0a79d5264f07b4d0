package si.quasara.androidpos.data;

import si.quasara.android.commons.data.NamedEntity;

/**
 * A course of a meal (starter, main course, ...). The ordinal is the course number that order
 * lines carry, and courses sort by it.
 */
public class Course extends NamedEntity implements Comparable<Course> {

    private Integer ordinal;

    public Course(Long id, String name, Integer ordinal) {
        super(id, name);
        this.ordinal = ordinal;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    @Override
    public int compareTo(Course another) {
        return ordinal.compareTo(another.ordinal);
    }
}
