package at.allaza.code.api.pdf;

/**
 * A block of a PDF page; DocumentStructure uses it as a map key (identity equality).
 */
public class Block {
}
