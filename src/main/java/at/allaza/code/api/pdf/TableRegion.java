package at.allaza.code.api.pdf;

/**
 * The region of a PDF page that holds a table, handed to a TableParser.
 */
public class TableRegion {
}
