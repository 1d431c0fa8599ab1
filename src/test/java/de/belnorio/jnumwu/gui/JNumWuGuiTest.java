/*
 * Drives the real JNumWuGui window through its private Swing fields. get reads a field by
 * reflection, enter types text and fires the field's action, text reads a label or field, and pick
 * right-clicks a field and clicks an item in a popup sub menu. Each test gets a new window, opened
 * before it and disposed after it. Every step runs inside edt, so components are touched only on
 * the event dispatch thread.
 */
package de.belnorio.jnumwu.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the real window on the event thread (run under xvfb-run). */
class JNumWuGuiTest {

	/**
	 * Assigned on the event thread in open and disposed in close.
	 */
	private JNumWuGui gui;

	/**
	 * Unlike Runnable, a Step may throw checked exceptions, which edt passes on.
	 */
	interface Step {
		void run() throws Exception;
	}

	private static void edt(Step step) throws Exception {
		// A lambda cannot assign a local, so the array carries the exception; invokeAndWait blocks
		// until the step ends, and the exception is rethrown on the test thread so JUnit reports
		// it.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) throws Exception {
		// The private field is read by name; a wrong expected type fails as ClassCastException at
		// the caller.
		Field f = JNumWuGui.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(gui);
	}

	private JTextField enter(String name, String text) throws Exception {
		JTextField field = get(name);
		field.setText(text);
		// Fires the action listeners as if Enter had been pressed.
		field.postActionEvent();
		return field;
	}

	private String text(String name) throws Exception {
		Object c = get(name);
		// Any component other than a label is cast to a text field.
		return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText();
	}

	/**
	 * Depth-first search of the component tree for the first popup that is showing.
	 */
	private static JPopupMenu popup(Component c) {
		if (c instanceof JPopupMenu && c.isShowing())
			return (JPopupMenu) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JPopupMenu found = popup(child);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Right-clicks the field and clicks the item with the given key in the given sub menu. */
	private void pick(JTextField field, int menu, String key) {
		// A synthetic right-button press at (5,5) with the popup trigger flag set.
		field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
		JPopupMenu shown = null;
		// Every window is searched and the first showing popup is kept; none found leaves shown
		// null.
		for (Window w : Window.getWindows())
			if (shown == null)
				shown = popup(w);
		// menu indexes the sub menu, and the item is matched by its action command.
		for (Component item : ((JMenu) shown.getComponent(menu)).getMenuComponents())
			if (key.equals(((JMenuItem) item).getActionCommand())) {
				((JMenuItem) item).doClick(0);
				break;
			}
		// The popup is hidden so the next pick finds its own popup, not this one.
		shown.setVisible(false);
	}

	@BeforeEach
	void open() throws Exception {
		edt(() -> {
			gui = new JNumWuGui();
			gui.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		edt(() -> gui.dispose());
	}

	@Test
	void convertTab() throws Exception {
		edt(() -> {
			enter("inputNumerator", "100 m");
			JTextField den = get("inputDenominator");
			den.setText("9.58 s");
			// focusLost is fired directly because no real focus change happens here.
			for (FocusListener l : den.getFocusListeners())
				l.focusLost(new FocusEvent(den, FocusEvent.FOCUS_LOST));
			enter("alignNumerator", "km");
			enter("alignDenominator", "h");
			// 100 m / 9.58 s ≈ 10.438 m/s, times 3.6 ≈ 37.578 km/h.
			assertTrue(text("outputNumerator").matches("37\\.57\\d*km"), text("outputNumerator"));
			assertEquals("h", text("outputDenominator"));

			// An unknown unit turns the field red, and the message names it.
			JTextField bad = enter("inputNumerator", "5 qq");
			assertEquals(Color.red, bad.getForeground());
			assertTrue(text("message").contains("qq"), text("message"));

			JTextField field = enter("inputNumerator", "");
			// Picks insert at the caret: k then m give "km", and c inserted at position 0 gives
			// "ckm".
			pick(field, 2, "k");
			pick(field, 0, "m");
			field.setCaretPosition(0);
			pick(field, 1, "c");
			assertEquals("ckm", field.getText());

			((AbstractButton) get("clear")).doClick(0);
			for (String f : new String[] { "inputNumerator", "inputDenominator", "alignNumerator", "alignDenominator" })
				assertEquals("", text(f));
			assertEquals("1", text("outputNumerator"));
		});
	}

	@Test
	void relationsTab() throws Exception {
		edt(() -> {
			JTable table = get("relations");
			// Column 2 holds the formula and column 3 the modification; 2x + x = 3x, doubled to
			// 6x, is appended as version 2 and selected.
			table.setValueAt("2 x + x", 0, 2);
			table.setValueAt("*2", 0, 3);
			table.setRowSelectionInterval(0, 0);
			((AbstractButton) get("applyModification")).doClick(0);
			assertEquals(2, table.getRowCount());
			assertEquals("Default", table.getValueAt(1, 0));
			assertEquals("2", table.getValueAt(1, 1));
			assertEquals("6x", table.getValueAt(1, 2));
			assertEquals(1, table.getSelectedRow());

			((AbstractButton) get("newRelation")).doClick(0);
			// newRelation appends row "New" with version "1", and deleteRelation removes it again.
			assertEquals("New", table.getValueAt(2, 0));
			assertEquals("1", table.getValueAt(2, 1));
			((AbstractButton) get("deleteRelation")).doClick(0);
			assertEquals(2, table.getRowCount());
		});
	}

	@Test
	void clearResetsRedFields() throws Exception {
		// Each field gets text that cannot be parsed, so all turn red before clear.
		String[] fields = { "inputNumerator", "inputDenominator", "alignNumerator", "alignDenominator" };
		edt(() -> {
			for (String f : fields)
				enter(f, "qq");
			((AbstractButton) get("clear")).doClick(0);
			for (String f : fields)
				assertNotEquals(Color.red, ((JTextField) get(f)).getForeground(), f);
		});
	}

	@Test
	void versionCollisionAlsoChecksRowZero() throws Exception {
		edt(() -> {
			JTable table = get("relations");
			// Versions 2 and 1.1.1 are both taken, row zero holding 1.1.1, so the next version
			// from row 1 is expected to be 1.2.1.
			table.setValueAt("1.1.1", 0, 1);
			((DefaultTableModel) table.getModel()).addRow(new Object[] { "Default", "1", "x", "" });
			((DefaultTableModel) table.getModel()).addRow(new Object[] { "Default", "2", "x", "" });
			table.setRowSelectionInterval(1, 1);
			((AbstractButton) get("applyModification")).doClick(0);
			assertEquals("1.2.1", table.getValueAt(2, 1));
		});
	}
}
