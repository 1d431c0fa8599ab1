/*
 * Turns a table region into a grid of cells, failing with TableException.
 */
package at.allaza.code.pdf.utils.table;

import at.allaza.code.api.pdf.TableRegion;

public interface TableParser {
    TableCell[][] parseTable(TableRegion region) throws TableException;
}
