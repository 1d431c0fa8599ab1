/*
 * Tests for annotated objects: annotations are spans on a Text, and the tests look them up by key
 * type, by overlap with a range and by containment in a range. Feature values stored on an
 * annotation are also read back.
 */
package at.allaza.util.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import at.allaza.util.typedkey.TypedKey;
import org.junit.jupiter.api.Test;

class AnnotatedObjectTest {

  /**
   * Minimal concrete annotated object. The constructor argument 10 is an initial size, and the
   * second test shows that spans placed past it are still found.
   */
  static class Text extends AbstractAnnotatedObject<Text> {
    private static final long serialVersionUID = 1L;

    Text() {
      super(10);
    }
  }

  static final TypedKey<Text, String> TOKEN = TypedKey.createKey(Text.class, "token", String.class);
  static final TypedKey<Text, String> SENTENCE = TypedKey.createKey(Text.class, "sentence", String.class);
  static final TypedKey<Text, String> POS = TypedKey.createKey(Text.class, "pos", String.class);

  /**
   * Drains any Iterable into a list so whole result sequences can be compared with assertEquals.
   */
  private static List<Annotation<Text>> list(Iterable<Annotation<Text>> annotations) {
    List<Annotation<Text>> list = new ArrayList<Annotation<Text>>();
    annotations.forEach(list::add);
    return list;
  }

  @Test
  void spansAreFoundByTypeOverlapAndContainment() {
    Text text = new Text();
    Annotation<Text> first = text.newAnnotation(0, 5, TOKEN);
    Annotation<Text> second = text.newAnnotation(6, 10, TOKEN);
    Annotation<Text> sentence = text.newAnnotation(0, 10, SENTENCE);
    first.setFeature(POS, "NN");

    assertEquals("NN", first.getFeature(POS));
    assertEquals(List.of(first, second), list(text.getAnnotations(TOKEN)));
    // The range 4..7 overlaps all three spans (0..5, 6..10 and 0..10), so the type filter is not
    // applied here.
    assertEquals(List.of(first, second, sentence), list(text.getAnnotations(4, 7)));
    // Only first (0..5) lies fully inside 0..6. second starts at 6 but ends at 10, so it is left
    // out.
    assertEquals(List.of(first), list(text.getContainedAnnotations(0, 6, TOKEN)));
  }

  @Test
  void annotationsBeyondTheExpectedSizeAreFound() {
    Text text = new Text();
    Annotation<Text> far = text.newAnnotation(100, 105, TOKEN);
    assertEquals(List.of(far), list(text.getAnnotations(95, 110)));
  }

  @Test
  void typeIteratorReturnsOnlyMatchesWithoutHasNext() {
    Text text = new Text();
    text.newAnnotation(0, 10, SENTENCE);
    Annotation<Text> token = text.newAnnotation(0, 5, TOKEN);
    Iterator<Annotation<Text>> it = text.getAnnotations(TOKEN).iterator();
    assertSame(token, it.next());
    // Calling next without hasNext must skip the SENTENCE annotation and return the only TOKEN. A
    // second next then finds no match and throws.
    assertThrows(NoSuchElementException.class, it::next);
  }
}
