/*
 * Checked exception with neither message nor cause; only its type signals failure.
 */
package at.allaza.code.pdf.utils.table;

public class TableException extends Exception {
	private static final long serialVersionUID = 1L;
}
