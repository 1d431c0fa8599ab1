package at.allaza.code.pdf.utils.table;

/**
 * One cell of the grid a TableParser returns.
 */
public class TableCell {
}
