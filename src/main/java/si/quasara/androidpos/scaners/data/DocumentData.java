package si.quasara.androidpos.scaners.data;

/**
 * The person's data read from an ID document: given name, surname and personal number (EMŠO).
 */
public class DocumentData {

    private final String name;
    private final String surName;
    private final String emso;

    public DocumentData(String name, String surName, String emso) {
        this.name = name;
        this.surName = surName;
        this.emso = emso;
    }

    public String getName() {
        return name;
    }

    public String getSurName() {
        return surName;
    }

    public String getEmso() {
        return emso;
    }
}
