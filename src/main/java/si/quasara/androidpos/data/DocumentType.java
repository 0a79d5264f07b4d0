/*
 * Lists the kinds of document, with NONE as an explicit value for no document.
 */
package si.quasara.androidpos.data;

public enum DocumentType {
    
    NONE,
    INVOICE,
    DISPATCH_DOCUMENT,
    REPRESENTATION;
    
}
