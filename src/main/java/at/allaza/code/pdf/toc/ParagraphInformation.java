package at.allaza.code.pdf.toc;

/**
 * Paragraph information kept with a DocumentStructure.
 */
public class ParagraphInformation {
}
